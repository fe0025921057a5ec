/*
 * JAXB reads this class from XML whose element names match the fields, because field access is
 * used and the root name is shrimpETLConfig. The class has only getters, so its values can come
 * from unmarshalling alone. The five connection settings match the arguments of OntologyClient's
 * constructor.
 */
package net.obranor.shrimp;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The ontology cell to ask, and the SHRIMP fragments to map.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ShrimpETLConfig {
	private String domain;
	private String username;
	private String password;
	private String project;
	private String baseURL;
	/**
	 * Each repeated fragmentMapping element becomes one list entry, kept in document order.
	 */
	@XmlElement(name = "fragmentMapping")
	private List<FragmentMapping> fragments = new ArrayList<FragmentMapping>();

	public String getDomain() {
		return domain;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getProject() {
		return project;
	}

	public String getBaseURL() {
		return baseURL;
	}

	public List<FragmentMapping> getFragments() {
		return fragments;
	}
}
