// Stand-in for an i2b2 ontology cell, which does not run here: a small HTTP server on localhost that
// answers getCodeInfo from a concepts file (one concept a line: key, a tab, basecode).
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import com.sun.net.httpserver.HttpServer;

public class OntologyCellStandIn {
	private static final Namespace MSG = Namespace.getNamespace("ns5", "http://www.i2b2.org/xsd/hive/msg/1.1/");
	private static final Namespace ONT = Namespace.getNamespace("ns6", "http://www.i2b2.org/xsd/cell/ont/1.1/");

	/** Arguments: port, concepts file. */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Ontology cell stand-in at http://localhost:" + args[0] + "/");
	}

	/** Serves until stopped; port 0 takes a free one. */
	public static HttpServer start(int port, File conceptsFile) throws IOException {
		List<String[]> concepts = new ArrayList<String[]>();
		for (String line : Files.readAllLines(conceptsFile.toPath()))
			if (line.contains("\t"))
				concepts.add(line.trim().split("\t"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Credentials and project in the request are never checked here, whereas an i2b2 ontology
		// cell validates the user before answering.
		server.createContext("/", exchange -> {
			String status = "DONE";
			Element body = new Element("message_body");
			try {
				if (!exchange.getRequestURI().getPath().endsWith("getCodeInfo"))
					throw new IOException("no such service");
				Iterator<?> matchStr = new SAXBuilder().build(exchange.getRequestBody())
						.getDescendants(new ElementFilter("match_str"));
				// The strategy attribute is ignored and basecodes must equal the code exactly,
				// while an i2b2 ontology cell also supports strategies such as left and contains.
				String code = ((Element) matchStr.next()).getTextTrim();
				Element found = new Element("concepts", ONT);
				for (String[] concept : concepts)
					if (concept[1].equals(code))
						found.addContent(new Element("concept").addContent(new Element("key").setText(concept[0]))
								.addContent(new Element("basecode").setText(concept[1])));
				body.addContent(found);
			} catch (Exception e) {
				status = "ERROR";
			}
			Element statusElement = new Element("status").setAttribute("type", status).setText(status);
			Element response = new Element("response", MSG).addContent(new Element("response_header")
					.addContent(new Element("result_status").addContent(statusElement))).addContent(body);
			byte[] bytes = new XMLOutputter().outputString(response).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		return server;
	}
}
