// Stand-in for the org.jalvivik tools library, which is not served.
package org.jalvivik.tools;

public class StringTools {
	public static String CRLF() {
		return "\r\n";
	}
}
