package com.adobe.flexbuilder.project.internal;

/**
 * Problems found in a project's configuration before the compiler runs. Each one carries a
 * MessageFormat pattern that {@link ConfigurationException} fills with its arguments.
 */
public enum ConfigurationProblem
{
	/** {0}: the name of the main application file that does not exist. */
	MISSING_MAIN("ConfigurationProblem.MissingMain"), //$NON-NLS-1$
	/** {0}: the name of the main application, which is a folder rather than a file. */
	MAIN_FILE_IS_DIRECTORY("ConfigurationProblem.MainFileIsDirectory"); //$NON-NLS-1$

	/**
	 * A key into Messages, not the text; getMessage looks the text up on each call, and single
	 * quotes in it are MessageFormat quote characters.
	 */
	private final String messageKey;

	private ConfigurationProblem(String messageKey)
	{
		this.messageKey = messageKey;
	}

	/**
	 * @return the MessageFormat pattern describing this problem.
	 */
	public String getMessage()
	{
		return Messages.getString(messageKey);
	}
}
