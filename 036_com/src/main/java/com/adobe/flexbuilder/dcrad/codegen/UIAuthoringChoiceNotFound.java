/*
 * Checked exception that carries only a message string.
 */
package com.adobe.flexbuilder.dcrad.codegen;

/**
 * @exclude
 */
public class UIAuthoringChoiceNotFound extends Exception
{
	static final long serialVersionUID = 1L;

	public UIAuthoringChoiceNotFound(String msg)
	{
		super(msg);
	}
}
