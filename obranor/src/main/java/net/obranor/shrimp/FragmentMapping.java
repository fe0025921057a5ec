package net.obranor.shrimp;

/**
 * One SHRIMP fragment: its name, its XML file, and the prefix joined to each of its codes.
 */
public class FragmentMapping {
	public String fragment;
	public String filename;
	public String prefix = "";
}
