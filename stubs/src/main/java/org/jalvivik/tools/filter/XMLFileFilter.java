// Stand-in for the org.jalvivik tools library, which is not served.
package org.jalvivik.tools.filter;

import java.io.File;
import java.io.FileFilter;

public class XMLFileFilter implements FileFilter {
	public boolean accept(File file) {
		return file.isFile() && file.getName().endsWith(".xml");
	}
}
