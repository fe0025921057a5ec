/*
 * Command-line tool that picks one of four commands from its first argument and reads a file or
 * directory path from the second. The map command reads a ShrimpETLConfig, walks each fragment's
 * XML concept list, looks up every mapped code through OntologyClient, and gathers core-to-local
 * key pairs (plus parent folder paths) in the instance's adapterMappings, with failed lookups
 * going to adapterErrors. Both buffers collect across all fragments and are written once, as
 * AdapterMappings.xml and AdapterMappings.err, in the working directory. The count command writes
 * per-key mapping counts, and merge combines all XML files under a directory. Only the config
 * constructor sets ontClient, which doMapping(FragmentMapping) needs.
 */
package net.obranor.shrimp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBException;

import net.obranor.adapter.AdapterMappings;

import org.apache.log4j.Logger;
import org.jaxen.JaxenException;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jalvivik.extension.JDOMTool;
import org.jalvivik.tools.FileUtils;
import org.jalvivik.tools.Guard;
import org.jalvivik.tools.JAXBUtils;
import org.jalvivik.tools.StringTools;
import org.jalvivik.tools.config.ConfigException;
import org.jalvivik.tools.config.ConfigTool;
import org.jalvivik.tools.filter.FileFilterTool;
import org.jalvivik.tools.filter.XMLFileFilter;

public class ShrimpETL {
	protected static Logger log = Logger.getLogger(ShrimpETL.class);
	/**
	 * Both flags are read once when the class loads, so later changes to the log level are not
	 * seen.
	 */
	protected static boolean DEBUG = log.isDebugEnabled();
	protected static boolean INFO = log.isInfoEnabled();

	public enum Command {
		merge, map, count, help
	};

	private OntologyClient ontClient = null;
	private AdapterMappings adapterMappings = new AdapterMappings();
	/**
	 * Gets one "fragment---> core_key , " entry for each code the ontology lookup returned null
	 * for.
	 */
	private StringBuffer adapterErrors = new StringBuffer(); // written to
																														// AdapterMappings.err

	public static void main(String[] args) {
		// Stays help when valueOf rejects args[0], so an unknown command prints its message and
		// then the usage.
		Command command = Command.help;
		if (args.length < 1)
			showUsage();
		else {
			try {
				command = Command.valueOf(args[0]);
			} catch (Exception e) {
				System.out.println("Invalid command " + args[0]);
			}

			switch (command) {
			case help:
				showUsage();
				break;
			case count:
				// Count up the number of mappings in each concept.
				File inputFile = null;
				StringBuffer output = new StringBuffer();

				try {
					// The AdapterMappings file path is taken from the second argument.
					inputFile = new File(args[1]);
					AdapterMappings input = (AdapterMappings) JAXBUtils.unmarshal(
							inputFile, AdapterMappings.class);

					// outputs count,key
					for (String core_key : input.getMappings().keySet()) {
						// Writes one "count,key" line per core key, so a key with three locals
						// becomes "3," followed by the key.
						output.append(input.getMappings().get(core_key).getLocals()
								.size());
						output.append(",");
						output.append(core_key);
						output.append(StringTools.CRLF());
					}
				} catch (FileNotFoundException e) {
					System.out.println("File not found" + inputFile.getAbsolutePath());
				} catch (JAXBException e) {
					System.out.println("Failed to read AdapterMappings file");
				}

				// Runs even when reading failed, and then writes an empty summary.
				try {
					FileUtils.write(new File("AdapterMappingSummary.txt"),
							output.toString());
				} catch (IOException e) {
					System.out.println("Could not output counts " + e.getMessage());
				}

				break;
			case map:
				ShrimpETLConfig config = null;
				try {
					config = (ShrimpETLConfig) JAXBUtils.unmarshal(new File(args[1]),
							ShrimpETLConfig.class);
				} catch (Exception e) {
					System.out.println("Invalid config file :" + args[1]);
					showUsage();
				}

				try {
					// If the config could not be read, config is null here and the resulting
					// exception is caught below.
					ShrimpETL etl = new ShrimpETL(config);
					etl.doMapping(config.getFragments());
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Unchecked exception");
					showUsage();
				}
				break;
			case merge:
				try {
					ShrimpETL pipeline = new ShrimpETL();
					pipeline.doMerge(new File(args[1]));
				} catch (Exception e) {
					System.out.println("Could not merge " + e);
					showUsage();
				}
				break;
			}
		}
	}

	public ShrimpETL() {
	}

	public ShrimpETL(ShrimpETLConfig config) {
		ontClient = new OntologyClient(config.getDomain(), config.getUsername(),
				config.getPassword(), config.getProject(), config.getBaseURL());
	}

	public static void showUsage() {
		System.out.println("map ShrimpETLConfig.xml");
		System.out.println("count AdapterMappings.xml");
		System.out.println("merge /my/xml/files/");
		System.out.println("merge /my/xml/files/ output.xml");
	}

	public void doMapping(List<FragmentMapping> mappings) {
		// Each fragment's exception is caught on its own, so later fragments still run and the
		// results are still saved.
		for (FragmentMapping fm : mappings) {
			try {
				doMapping(fm);
			} catch (ConfigException e) {
				System.out.println("Error loading resource for fragment "
						+ fm.fragment);
				// TODO: store fragment name in output errors
			} catch (JDOMException e) {
				System.out.println("Error reading SHRIMP input file " + fm.filename);
				// TODO: store fragment name in output errors
			} catch (Exception e) {

				System.out.println("General exception during mapping of "
						+ fm.fragment);
				e.printStackTrace();
				// TODO: store fragment name in output errors
			}
		}

		try {
			FileUtils.write(new File("AdapterMappings.xml"),
					JAXBUtils.marshalToString(adapterMappings));
			// Any appended entry is longer than one character, so the .err file is written only
			// when at least one lookup failed.
			if (adapterErrors.length() > 1)
				FileUtils.write(new File("AdapterMappings.err"),
						adapterErrors.toString());
		} catch (Exception e) {
			System.out.println("Could not save AdapterMappings.xml or "
					+ "AdapterMappings.err , reason: " + e.getMessage());
			e.printStackTrace();
		}
	}

	public void doMapping(FragmentMapping mapping) throws ConfigException,
			JDOMException, JaxenException, IOException, OntologyException {
		// Guard.notNull rejects a file that ConfigTool could not resolve.
		File chbMeds = ConfigTool.getConfigFileWithFailover(mapping.filename);
		Guard.notNull(chbMeds);

		JDOMTool jdom = new JDOMTool(chbMeds);
		Element root = jdom.getRootElement();
		Guard.notNull(root);

		// Expects root/concepts/concept, each with a local_key and a mappings/concept list whose
		// inner local_key is the core code. A missing concepts or mappings child makes getChild
		// return null, and the exception from the chained call reaches the general catch in
		// doMapping(List).
		List<Element> concepts = root.getChild("concepts")
				.getChildren("concept");
		for (Element concept : concepts) {
			String local_key = concept.getChildText("local_key");
			List<Element> mappings = concept.getChild("mappings").getChildren(
					"concept");
			for (Element core2local : mappings) {
				String core_key = core2local.getChildText("local_key");

				// The lookup code is the fragment prefix joined to the core key, so prefix "X:"
				// and key "123" look up "X:123". One code may resolve to several keys, and each
				// one is mapped.
				List<String> multipleMappings = ontClient.getKeyByCode(mapping.prefix
						+ core_key);
				if (multipleMappings == null) {
					// this is an errant mapping
					adapterErrors.append(mapping.fragment + "---> " + core_key + " , ");
				} else {
					for (String fullyQualifiedCoreConcept : multipleMappings) {
						adapterMappings.addMapping(fullyQualifiedCoreConcept, local_key);

						// now get core path's parent containers, if any, and add those
						// parents too
						for (String coreParentFolder : ontClient
								.getParentFoldersPathsInKey(fullyQualifiedCoreConcept)) {
							if (INFO)
								log.info("coreParentFolder " + coreParentFolder);
							adapterMappings.addMapping(coreParentFolder, local_key);
						}
					}
				}
			}
		}
	}

	/**
	 * Given a directory loaded with AdapterMapping.xml files, combine them into a
	 * master AdapterMapping document
	 * 
	 * @param path directory searched recursively for XML files
	 * @throws JAXBException
	 * @throws IOException
	 * @throws OntologyException
	 */
	public void doMerge(File path) throws JAXBException, IOException,
			OntologyException {
		FileFilterTool filter = new FileFilterTool();
		AdapterMappings completeMap = new AdapterMappings();
		// Files are combined in the order the recursive filter returns them. A file that fails to
		// unmarshal throws, which ends the merge before anything is written.
		for (File xmlFile : filter.recursiveFilter(path, new XMLFileFilter())) {
			System.out.println("Combining " + xmlFile.getAbsolutePath());
			AdapterMappings singleMap = (AdapterMappings) JAXBUtils.unmarshal(
					xmlFile, AdapterMappings.class);
			completeMap.combine(singleMap);
		}
		// Overwrites AdapterMappings.xml in the working directory.
		JAXBUtils.marshalToFile(completeMap, new File("AdapterMappings.xml"));
	}
}
