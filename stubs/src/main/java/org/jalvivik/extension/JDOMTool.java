// Stand-in for the org.jalvivik tools library, which is not served.
package org.jalvivik.extension;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class JDOMTool {
	private final Document document;

	public JDOMTool(File file) throws JDOMException, IOException {
		document = new SAXBuilder().build(file);
	}

	public Element getRootElement() {
		return document.getRootElement();
	}
}
