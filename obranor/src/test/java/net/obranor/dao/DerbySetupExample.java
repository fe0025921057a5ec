package net.obranor.dao;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Hosts DerbySetup in Spring: opening the context creates the missing tables.
 */
public class DerbySetupExample {
	public static void main(String[] args) {
		new ClassPathXmlApplicationContext("derbySetupContext.xml").close();
	}
}
