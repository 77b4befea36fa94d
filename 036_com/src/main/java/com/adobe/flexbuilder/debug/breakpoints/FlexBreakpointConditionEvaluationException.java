/*
 * Wraps a failure from evaluating a breakpoint condition and keeps the original exception, so that
 * getMessage can swap in a localized wording when that exception was a NoSuchVariableException.
 */
package com.adobe.flexbuilder.debug.breakpoints;

import flash.tools.debugger.expression.NoSuchVariableException;

import java.text.MessageFormat;

/**
 * Indicates an error produced by the evaluation of a breakpoint condition.
 */
public class FlexBreakpointConditionEvaluationException extends Exception
{
	private static final long serialVersionUID = 1L;

	private Exception fActualException;

	public FlexBreakpointConditionEvaluationException(Exception exception)
	{
		// The wrapped exception's message and its cause are passed on, not the wrapped exception
		// itself.
		super(exception.getMessage(), exception.getCause());
		fActualException = exception;
	}

	public FlexBreakpointConditionEvaluationException(String exMessage)
	{
		super(exMessage);
		fActualException = null;
	}

	@Override
	public String getMessage()
	{
		String defaultMessage = super.getMessage();
		if (fActualException instanceof NoSuchVariableException)
		{
			// The default message fills the placeholder of the localized pattern.
			return MessageFormat.format(
				Messages.getString(
					"FlexLineBreakpoint.ConditionEvaluationErrorMessages.NoSuchVariableError"),
						defaultMessage);
		}
		return defaultMessage;
	}
}
