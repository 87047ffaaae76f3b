/*
 * Checked exception carrying only a message; the tests show it for unknown engines, unknown
 * blocking methods and absent fields.
 */
package edu.torrirex.kcr.recordlinkage;

/**
 * Thrown when a linkage cannot be set up or carried out.
 *
 */
public class LinkageException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor with a message.
	 * @param message
	 */
	public LinkageException(String message) {
		super(message);
	}
}
