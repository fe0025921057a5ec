/*
 * On bean start-up, ensures that five tables exist. It opens a connection from the SQL map
 * client's data source, reads the database metadata with SchemaCrawler, and notes which of the
 * named tables appear in any schema. It then runs the mapped create statement for each table not
 * found, then closes the connection.
 */
package net.obranor.dao;

import com.ibatis.sqlmap.client.SqlMapClient;

import java.sql.Connection;
import java.sql.SQLException;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import schemacrawler.schema.Database;
import schemacrawler.schema.Schema;
import schemacrawler.schema.Table;
import schemacrawler.schemacrawler.SchemaCrawlerException;
import schemacrawler.schemacrawler.SchemaCrawlerOptions;
import schemacrawler.utility.SchemaCrawlerUtility;

public class DerbySetup {
	/**
	 * Supplies both the data source used for metadata and the mapped create statements.
	 */
	@Resource
	private SqlMapClient sqlMapClient;
	
	/**
	 * Runs once after injection; any SQL or crawl exception propagates and fails bean
	 * initialization.
	 */
	@PostConstruct
	public void createRequestResponseDataTableIfNotExists() throws SQLException, SchemaCrawlerException {
		Connection connection = null;
		try {
			connection = sqlMapClient.getDataSource().getConnection();
			SchemaCrawlerOptions options = new SchemaCrawlerOptions();
			// Default options crawl every schema visible to this connection, not one fixed schema.
			Database database = SchemaCrawlerUtility.getDatabase(connection, options);
			boolean requestResponseDataExists = false;
			boolean mastersExists = false;
			boolean instanceIdsExists = false;
			boolean resultIdsExists = false;
			boolean usersToMasterDefsExists = false;

			// A flag, once set by any schema, stays true, so a table found in any schema counts as
			// present.
			for(Schema schema : database.getSchemas()) {
				Table requestResponseTable = schema.getTable("REQUEST_RESPONSE_DATA");
				if(requestResponseTable != null ){
					requestResponseDataExists = true;
				}
				
				Table masterQueryTable = schema.getTable("MASTER_QUERY");
				if(masterQueryTable != null ){
					mastersExists = true;
				}

				Table instanceIdTable = schema.getTable("INSTANCE_IDS");
				if(instanceIdTable != null ){
					instanceIdsExists = true;
				}

				Table resultIdsTable = schema.getTable("RESULT_IDS");
				if(resultIdsTable != null ){
					resultIdsExists = true;
				}
				
				Table usersToMasterDefsTable = schema.getTable("USERS_TO_MASTER_QUERY");
				if(usersToMasterDefsTable != null ){
					usersToMasterDefsExists = true;
				}

                // Stops scanning further schemas once all five tables have been seen.
                if (requestResponseDataExists && mastersExists && instanceIdsExists && resultIdsExists && usersToMasterDefsExists) {
                    break;
                }
			}
			
			// Each missing table is created independently, so a partial schema gets only its
			// absent tables.
			if(!requestResponseDataExists) {
				createSchema("createRequestResponseDataSchema");
			}
			if (!mastersExists) {
				createSchema("createMasterQuerySchema");
			}
			if (!instanceIdsExists) {
				createSchema("createInstanceIDsSchema");
			}
			if (!resultIdsExists) {
				createSchema("createResultIDsSchema");
			}
			if (!usersToMasterDefsExists) {
				createSchema("createUsersToMasterQuerySchema");
			}
		} finally {
			// The metadata connection is released even when a create statement fails.
			if(connection !=null) connection.close();
		}
	}

	/**
	 * Runs one create statement of the SQL map in its own committed transaction.
	 */
	private void createSchema(String statementId) throws SQLException {
		sqlMapClient.startTransaction();
		try {
			sqlMapClient.update(statementId);
			// Commit must come before endTransaction, since ending an uncommitted iBATIS
			// transaction rolls it back.
			sqlMapClient.commitTransaction();
		} finally {
			sqlMapClient.endTransaction();
		}
	}
}
