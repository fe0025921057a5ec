// Stand-in for the org.jalvivik tools library, which is not served.
package org.jalvivik.tools.config;

public class ConfigException extends Exception {
	public ConfigException(String message) {
		super(message);
	}
}
