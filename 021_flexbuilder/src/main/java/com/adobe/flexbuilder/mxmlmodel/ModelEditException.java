/*
 * Signals a failed model edit and carries a reason string that callers can compare against the
 * reason constants. The message gets a fixed prefix, while getReason returns the bare reason.
 */
package com.adobe.flexbuilder.mxmlmodel;

/**
 * Exception thrown when a model edit cannot be done properly
 */

public class ModelEditException extends Exception {
	private String reason;

	public static final String REASON_READONLY = "Model is read-only";

	public static final String REASON_INVALID =	"Item is not valid";

	public static final String REASON_ILLEGAL_LOCATION = "Illegal location";

	public static final String REASON_DOESNT_SUPPORT_ID = "Unable to assign an ID to this kind of item.";

	public String getReason() {
		return reason;
	}

	public ModelEditException(String reason) {
		super("Model Edit failed: " + reason);
		this.reason = reason;
	}

	/**
	 * True only when the reason is exactly the read-only constant's text.
	 */
	public boolean isReadOnly() {
		return reason.equals(REASON_READONLY);
	}

	private static final long serialVersionUID = -4320118837291406071L;

}
