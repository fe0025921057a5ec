// Stand-in for the org.jalvivik tools library, which is not served.
package org.jalvivik.tools;

public class Guard {
	public static void notNull(Object value) {
		if (value == null)
			throw new IllegalArgumentException("value must not be null");
	}
}
