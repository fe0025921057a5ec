// Stand-in for the org.jalvivik tools library, which is not served.
package org.jalvivik.tools.filter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class FileFilterTool {
	/**
	 * Every file below dir, at any depth, that the filter accepts.
	 */
	public List<File> recursiveFilter(File dir, FileFilter filter) {
		List<File> found = new ArrayList<File>();
		File[] children = dir.listFiles();
		if (children != null)
			for (File child : children) {
				if (child.isDirectory())
					found.addAll(recursiveFilter(child, filter));
				else if (filter.accept(child))
					found.add(child);
			}
		return found;
	}
}
