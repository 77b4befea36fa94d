/* Stand-in for the installer runtime API (custom installer actions; not served on Maven Central): plain
 * stand-in that lets the custom actions run outside an installer. */
package com.zerog.ia.api.pub;

public class CustomError {
	private final StringBuilder errors = new StringBuilder();
	private String description;

	public void appendError(String error, int severity) {
		errors.append(error).append(" (severity ").append(severity).append(")\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void setLogDescription(String description) {
		this.description = description;
	}

	public void log() {
		System.err.print(errors);
		if (description != null)
			System.err.println(description);
	}
}
