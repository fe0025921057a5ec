// Stand-in for the org.jalvivik tools library, which is not served.
package org.jalvivik.tools.config;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public class ConfigTool {
	/**
	 * The file at that path when it exists, else the classpath resource of that name.
	 */
	public static File getConfigFileWithFailover(String name) throws ConfigException {
		File file = new File(name);
		if (file.exists())
			return file;
		URL resource = ConfigTool.class.getClassLoader().getResource(name);
		if (resource == null)
			throw new ConfigException("No file or classpath resource " + name);
		try {
			return new File(resource.toURI());
		} catch (URISyntaxException e) {
			throw new ConfigException(e.getMessage());
		}
	}
}
