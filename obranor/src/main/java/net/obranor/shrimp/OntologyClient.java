/*
 * Builds an i2b2 request as a JDOM tree, posts it to the cell's getCodeInfo service and reads
 * concept keys out of the XML answer. The constructor's credentials and project fill the security
 * and message_header parts of the request, and nothing else is kept between calls.
 * getParentFoldersPathsInKey asks the cell nothing and works on the key string alone. Connection
 * failures, unparsable answers and an ERROR status from the cell all become OntologyException.
 */
package net.obranor.shrimp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Asks an i2b2 ontology cell for concept keys.
 */
public class OntologyClient {
	private static final Namespace MSG = Namespace.getNamespace("ns3", "http://www.i2b2.org/xsd/hive/msg/1.1/");
	private static final Namespace ONT = Namespace.getNamespace("ns4", "http://www.i2b2.org/xsd/cell/ont/1.1/");

	private final String domain;
	private final String username;
	private final String password;
	private final String project;
	private final String baseURL;

	public OntologyClient(String domain, String username, String password, String project, String baseURL) {
		this.domain = domain;
		this.username = username;
		this.password = password;
		this.project = project;
		this.baseURL = baseURL;
	}

	/**
	 * The keys of the concepts whose code matches this one exactly, or null when the cell knows none.
	 */
	public List<String> getKeyByCode(String code) throws OntologyException {
		Element security = new Element("security").addContent(text("domain", domain))
				.addContent(text("username", username)).addContent(text("password", password));
		Element header = new Element("message_header").addContent(security).addContent(text("project_id", project));
		Element getCodeInfo = new Element("get_code_info", ONT)
				.addContent(text("match_str", code).setAttribute("strategy", "exact"));
		Element request = new Element("request", MSG).addContent(header)
				.addContent(new Element("message_body").addContent(getCodeInfo));

		Element response = post(baseURL + "getCodeInfo", request);
		Element status = response.getChild("response_header").getChild("result_status").getChild("status");
		if ("ERROR".equals(status.getAttributeValue("type")))
			throw new OntologyException("getCodeInfo " + code + ": " + status.getText());
		List<String> keys = new ArrayList<String>();
		// getDescendants walks the whole message body at any depth, so concept elements are found
		// inside their concepts wrapper as well.
		Iterator<?> concepts = response.getChild("message_body").getDescendants(new ElementFilter("concept"));
		while (concepts.hasNext())
			keys.add(((Element) concepts.next()).getChildText("key"));
		// Callers must check for null: an unknown code yields null, never an empty list.
		return keys.isEmpty() ? null : keys;
	}

	/**
	 * The paths of the folders above the concept, worked out from its key (\\TABLE\Folder\Sub\Concept\),
	 * nearest first; the table itself is no folder.
	 */
	public List<String> getParentFoldersPathsInKey(String key) {
		List<String> folders = new ArrayList<String>();
		// tableEnd is the backslash that closes the table name; starting the search at index 2
		// skips the two leading backslashes.
		int tableEnd = key.indexOf('\\', 2);
		// Starting at length-2 skips the key's own trailing backslash, so the concept itself is
		// never listed, and each pass steps back to the previous backslash. For
		// \\T\Dx\Diabetes\Type 1\ the loop adds \\T\Dx\Diabetes\ and then \\T\Dx\, and stops when
		// end reaches tableEnd, which is 3.
		for (int end = key.lastIndexOf('\\', key.length() - 2); end > tableEnd; end = key.lastIndexOf('\\', end - 1))
			folders.add(key.substring(0, end + 1));
		return folders;
	}

	private static Element text(String name, String value) {
		return new Element(name).setText(value);
	}

	private static Element post(String url, Element request) throws OntologyException {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			new XMLOutputter().output(new Document(request), connection.getOutputStream());
			return new SAXBuilder().build(connection.getInputStream()).getRootElement();
		} catch (IOException | JDOMException e) {
			throw new OntologyException("Could not ask the ontology cell at " + url + ": " + e);
		}
	}
}
