package net.obranor.adapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Maps each core concept key to the local keys it stands for.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class AdapterMappings {
	private Map<String, LocalKeys> mappings = new TreeMap<String, LocalKeys>();

	public Map<String, LocalKeys> getMappings() {
		return mappings;
	}

	/**
	 * Adds a local key under a core key, each local key once per core key.
	 */
	public void addMapping(String core, String local) {
		List<String> locals = mappings.computeIfAbsent(core, key -> new LocalKeys()).getLocals();
		if (!locals.contains(local))
			locals.add(local);
	}

	public void combine(AdapterMappings other) {
		for (Map.Entry<String, LocalKeys> entry : other.getMappings().entrySet())
			for (String local : entry.getValue().getLocals())
				addMapping(entry.getKey(), local);
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class LocalKeys {
		@XmlElement(name = "local")
		private List<String> locals = new ArrayList<String>();

		public List<String> getLocals() {
			return locals;
		}
	}
}
