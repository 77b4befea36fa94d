/*
 * Carries a configuration problem and the arguments for its message. The constructor rejects null
 * for either, so getLocalizedMessage can format the problem's message pattern with those
 * arguments.
 */
package com.adobe.flexbuilder.project.internal;

import java.text.MessageFormat;

public class ConfigurationException extends Exception
{
	private static final long serialVersionUID = 419554298481473939L;

	private final ConfigurationProblem problem;
	private final Object[] messageFormatArguments;
	
	public ConfigurationException(ConfigurationProblem problem, Object[] messageFormatArguments)
	{
		super("Project configuration exception"); //$NON-NLS-1$
		if (problem == null) throw new IllegalArgumentException();
		this.problem = problem;
		if (messageFormatArguments == null) throw new IllegalArgumentException();
		this.messageFormatArguments = messageFormatArguments;
	}
	
	public ConfigurationProblem getProblem() { return problem; }
	public Object[] getMessageFormatArguments() { return messageFormatArguments; }
	
	@Override
	public String getLocalizedMessage()
	{
        // Formatted on each call, so the fixed text given to super never reaches callers of this
        // method.
        return MessageFormat.format(problem.getMessage(), messageFormatArguments);
	}
}
