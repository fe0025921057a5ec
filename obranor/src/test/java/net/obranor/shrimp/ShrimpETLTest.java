/*
 * Drives ShrimpETL.main through its help, count, map and merge commands, writing input files into
 * the working folder and checking the files and console text that result. System.out is swapped
 * for a buffer before each test and restored after it. The map test starts OntologyCellStandIn on
 * a free port, so requests to the baseURL in config.xml are answered locally.
 */
package net.obranor.shrimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import net.obranor.adapter.AdapterMappings;

import org.jalvivik.tools.JAXBUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.OntologyCellStandIn;

/**
 * Runs ShrimpETL.main as its users do; the working folder is a scratch one (see the pom).
 */
public class ShrimpETLTest {
	private static final String NL = System.lineSeparator();
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void captureOutput() {
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	/**
	 * The reset keeps output from an earlier call in the same test out of the returned text.
	 */
	private String run(String... args) {
		out.reset();
		ShrimpETL.main(args);
		return out.toString();
	}

	/**
	 * getAbsoluteFile gives even a bare name like count.xml a parent, and mkdirs creates folders
	 * such as merge/deep/er.
	 */
	private static void write(String name, String text) throws IOException {
		File file = new File(name).getAbsoluteFile();
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Builds a minimal SHRIMP file: one concept with the given local key, whose mappings hold one
	 * child concept for each code.
	 */
	private static String shrimp(String local, String... codes) {
		StringBuilder mappings = new StringBuilder();
		for (String code : codes)
			mappings.append("<concept><local_key>" + code + "</local_key></concept>");
		return "<shrimp><concepts><concept><local_key>" + local + "</local_key><mappings>" + mappings
				+ "</mappings></concept></concepts></shrimp>";
	}

	@Test
	public void helpNoArgumentAndUnknownCommandPrintTheUsage() {
		String usage = run("help");
		assertTrue(usage, usage.startsWith("map ShrimpETLConfig.xml" + NL + "count AdapterMappings.xml" + NL));
		assertEquals(usage, run());
		assertEquals("Invalid command bogus" + NL + usage, run("bogus"));
	}

	@Test
	public void countWritesACountForEachCoreKey() throws IOException {
		// The XML uses JAXB's default form for a Map, entry with key and value, which fills the
		// TreeMap field of AdapterMappings.
		write("count.xml", "<adapterMappings><mappings><entry><key>A</key><value><local>1</local><local>2</local></value>"
				+ "</entry><entry><key>B</key><value><local>3</local></value></entry></mappings></adapterMappings>");
		run("count", "count.xml");
		assertEquals("2,A\r\n1,B\r\n", read("AdapterMappingSummary.txt"));

		assertEquals("File not found" + new File("missing.xml").getAbsolutePath() + NL, run("count", "missing.xml"));
	}

	@Test
	public void mapMapsEachKeyTheCellGivesAndItsFoldersToTheLocalKey() throws Exception {
		// Each line holds a key, a tab and a basecode; the first key is \\T\Dx\Diabetes\Type 1\,
		// and its basecode ICD9:250.01 is the dx prefix joined to 250.01.
		write("concepts.tsv", "\\\\T\\Dx\\Diabetes\\Type 1\\\tICD9:250.01\n\\\\T\\Dx\\Diabetes\\Type 2\\\tICD9:250.00\n"
				+ "\\\\T\\Meds\\Insulin\\\tNDC:1\n");
		// No concept in the file has the basecode ICD9:999, so the cell returns no keys and 999 is
		// expected in AdapterMappings.err.
		write("dx.xml", shrimp("DM", "250.01", "250.00", "999"));
		write("meds.xml", shrimp("INSULIN", "1"));
		// The error file from an earlier run is removed so that the exact-content check below sees
		// only this run.
		new File("AdapterMappings.err").delete();
		HttpServer cell = OntologyCellStandIn.start(0, new File("concepts.tsv"));
		try {
			write("config.xml", "<shrimpETLConfig><domain>d</domain><username>u</username><password>p</password>"
					+ "<project>SHRINE</project><baseURL>http://localhost:" + cell.getAddress().getPort() + "/ont/</baseURL>"
					+ "<fragmentMapping><fragment>dx</fragment><filename>dx.xml</filename><prefix>ICD9:</prefix></fragmentMapping>"
					+ "<fragmentMapping><fragment>meds</fragment><filename>meds.xml</filename><prefix>NDC:</prefix></fragmentMapping>"
					+ "</shrimpETLConfig>");
			run("map", "config.xml");
		} finally {
			cell.stop(0);
		}
		AdapterMappings result = (AdapterMappings) JAXBUtils.unmarshal(new File("AdapterMappings.xml"), AdapterMappings.class);
		StringBuilder found = new StringBuilder();
		// The TreeMap copy fixes the key order whatever map JAXB fills. Each line is a core key
		// followed by its list of locals. Dx and Diabetes appear once each, although both Type
		// keys yield them, because addMapping skips duplicates.
		for (Map.Entry<String, AdapterMappings.LocalKeys> entry : new TreeMap<>(result.getMappings()).entrySet())
			found.append(entry.getKey() + entry.getValue().getLocals() + "\n");
		assertEquals("\\\\T\\Dx\\[DM]\n\\\\T\\Dx\\Diabetes\\[DM]\n\\\\T\\Dx\\Diabetes\\Type 1\\[DM]\n"
				+ "\\\\T\\Dx\\Diabetes\\Type 2\\[DM]\n\\\\T\\Meds\\[INSULIN]\n\\\\T\\Meds\\Insulin\\[INSULIN]\n", found.toString());
		assertEquals("dx---> 999 , ", read("AdapterMappings.err"));

		// with the cell gone, each fragment is reported and skipped
		assertTrue(run("map", "config.xml").contains("General exception during mapping of dx" + NL));
	}

	@Test
	public void mergeCombinesEveryXmlFileBelowTheFolder() throws IOException {
		// one.xml and the nested two.xml both carry A, so the merged A has locals 1 and 2 and
		// counts 2; notes.txt must not disturb the merge.
		write("merge/one.xml", "<adapterMappings><mappings><entry><key>A</key><value><local>1</local></value></entry>"
				+ "</mappings></adapterMappings>");
		write("merge/deep/er/two.xml", "<adapterMappings><mappings><entry><key>A</key><value><local>2</local></value></entry>"
				+ "<entry><key>B</key><value><local>3</local></value></entry></mappings></adapterMappings>");
		write("merge/deep/notes.txt", "no mappings");
		run("merge", "merge");
		run("count", "AdapterMappings.xml");
		assertEquals("2,A\r\n1,B\r\n", read("AdapterMappingSummary.txt"));
	}
}
