/*
 * Checks that the Spring context in derbySetupContext.xml creates the five tables in an empty
 * Derby home. It also checks that opening the context a second time keeps existing rows. The first
 * context queries each table and inserts q1 into MASTER_QUERY, and the second, on the same home,
 * must read that row back.
 */
package net.obranor.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class DerbySetupTest {
	private static final String[] TABLES = { "REQUEST_RESPONSE_DATA", "MASTER_QUERY", "INSTANCE_IDS", "RESULT_IDS",
			"USERS_TO_MASTER_QUERY" };

	@Test
	public void openingTheContextCreatesTheFiveTablesAndReopeningKeepsThem() throws Exception {
		// A new temporary folder serves as the Derby home, so the run starts with no databases
		// there; both contexts below use it.
		System.setProperty("derby.system.home", Files.createTempDirectory("derby").toString());
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("derbySetupContext.xml");
				Connection connection = context.getBean(DataSource.class).getConnection()) {
			for (String table : TABLES)
				connection.createStatement().executeQuery("select count(*) from " + table).close();
			PreparedStatement insert = connection.prepareStatement("insert into MASTER_QUERY (MASTER_ID) values (?)");
			insert.setString(1, "q1");
			insert.executeUpdate();
		}
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("derbySetupContext.xml");
				Connection connection = context.getBean(DataSource.class).getConnection()) {
			ResultSet masters = connection.createStatement().executeQuery("select MASTER_ID from MASTER_QUERY");
			assertTrue(masters.next());
			assertEquals("q1", masters.getString(1));
		}
	}
}
