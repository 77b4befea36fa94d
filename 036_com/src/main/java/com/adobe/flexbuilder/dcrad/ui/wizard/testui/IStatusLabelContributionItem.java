package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

/**
 * Viewers can implement this interface and push the messages which would be placed in the Status label in the wizard
 * page
 */
public interface IStatusLabelContributionItem {

	/**
	 * Returns the Severity level
	 */
	public Severity getSeverity();

	/**
	 * Returns the message which would be displayed in the Status label of the Wizard
	 */
	public String getMessage();

	/**
	 * Returns the additional details which would be placed in the 'details' button of the status label
	 */
	public String getDetails();

	/**
	 * Returns a unique key which can be used by the consumer of this type to identify the type of message
	 */
	public String getMessageKey();

	/**
	 * The constant order runs from most to least severe; reordering them changes ordinal() and
	 * compareTo results.
	 */
	enum Severity {
		ERROR,

		WARNING,

		INFO;

	}
}
