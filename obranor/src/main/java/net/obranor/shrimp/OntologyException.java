/*
 * Checked failure raised by OntologyClient, with a message and no cause.
 */
package net.obranor.shrimp;

public class OntologyException extends Exception {
	public OntologyException(String message) {
		super(message);
	}
}
