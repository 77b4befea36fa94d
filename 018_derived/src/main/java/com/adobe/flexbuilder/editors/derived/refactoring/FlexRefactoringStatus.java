package com.adobe.flexbuilder.editors.derived.refactoring;

import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * The status of a Flex refactoring's condition checks.
 */
public class FlexRefactoringStatus extends RefactoringStatus
{
	public FlexRefactoringStatus()
	{
		super();
	}

	/**
	 * Adds a warning the user is prompted with before the refactoring goes on.
	 */
	public void addPromptWarning(String msg)
	{
		// Recorded as an ordinary warning, so the severity of the status becomes at least WARNING.
		addWarning(msg);
	}
}
