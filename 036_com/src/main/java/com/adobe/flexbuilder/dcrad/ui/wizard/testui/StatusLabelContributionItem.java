/*
 * Holds one status message with its severity, an optional message key and optional details; each
 * constructor sets whichever of these it receives.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

/**
 * A class for status label contribution items
 * 
 */
public class StatusLabelContributionItem implements IStatusLabelContributionItem {
	
	/**
	 * Severity defaults to INFO, and the other fields stay null unless a constructor or setter
	 * fills them.
	 */
	private Severity _severity = Severity.INFO;
	private String _message = null;
	private String _messageKey = null;
	private String _details = null;

	public StatusLabelContributionItem() {
		super();
	}

	public StatusLabelContributionItem(Severity severity, String message) {
		super();
		// Severity and message go through the public setters, so a subclass that overrides them
		// also sees the values passed at construction.
		setSeverity(severity);
		setMessage(message);
	}

	public StatusLabelContributionItem(Severity severity, String message,
			String messageKey) {
		super();
		setSeverity(severity);
		setMessage(message);
		_messageKey = messageKey;
	}

	public StatusLabelContributionItem(Severity severity, String message,
			String messageKey, String details) {
		super();
		setSeverity(severity);
		setMessage(message);
		_messageKey = messageKey;
		_details = details;
	}

	public void setMessage(String message) {
		_message = message;	
	}
	
	public String getMessage() {
		return _message;
	}

	public void setSeverity(Severity severity) {
		_severity = severity;
	}
	
	public Severity getSeverity() {
		return _severity;
	}

	public void setMessageKey(String key) {
		_messageKey = key;
	}

	public String getMessageKey() {
		return _messageKey;
	}

	/**
	 * Protected, so only subclasses and this package can change details after construction.
	 */
	protected void setDetails(String message) {
		_details = message;
	}

	public String getDetails() {
		return _details;
	}
}
