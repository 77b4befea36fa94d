/*
 * Holds the error, warning and info messages and the exceptions from one validation run, each in
 * its own list that starts empty and only grows. Callers add through the add methods and read back
 * through the getters and has checks; an added exception also counts as an error.
 */
package com.adobe.flexbuilder.project.datamodel.validations;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class is a container for info, error and warning messages that are
 * encountered by rules while processing the object that these rules are bound
 * to. Also collects exceptions
 * 
 */
public class ValidationContext implements IValidationContext
{
	/**
	 * Each list keeps insertion order and accepts duplicates and nulls, so a message added twice
	 * appears twice.
	 */
	private Collection<String> errorMessages = new ArrayList<String>();
	private Collection<String> infoMessages = new ArrayList<String>();
	private Collection<String> warningMessages = new ArrayList<String>();
	private Collection<Exception> exceptions = new ArrayList<Exception>();

	/**
	 * The field itself is returned, so a caller's changes to it show up in this context.
	 */
	public Collection<String> getErrorMessages()
	{
		return errorMessages;
	}

	public Collection<String> getInfoMessages()
	{
		return infoMessages;
	}

	public Collection<String> getWarningMessages()
	{
		return warningMessages;
	}

	public boolean hasError()
	{
		if (errorMessages.size() > 0)
		{
			return true;
		}
		else
			return false;
	}

	public boolean hasInfo()
	{
		if (infoMessages.size() > 0)
			return true;
		else
			return false;
	}

	public boolean hasWarning()
	{
		if (warningMessages.size() > 0)
			return true;
		else
			return false;
	}

	public Collection<Exception> getExceptions()
	{
		return exceptions;
	}

	public void addErrorMessage(String errorMessage)
	{
		errorMessages.add(errorMessage);
	}

	public void addException(Exception ex)
	{
		exceptions.add(ex);
		// Because the exception's message is recorded as an error, hasError becomes true for any
		// added exception, even one whose message is null.
		addErrorMessage(ex.getMessage());
	}

	public void addInfoMessage(String infoMessage)
	{
		infoMessages.add(infoMessage);
	}

	public void addWarningMessage(String warningMessage)
	{
		warningMessages.add(warningMessage);
	}

}
