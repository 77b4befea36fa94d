package com.adobe.flexbuilder.editors.derived.refactoring;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;

/**
 * Opens the wizard of a Flex refactoring after its initial condition checks.
 */
public class FlexOpenRefactoringWizardOperation extends RefactoringWizardOpenOperation
{
	public FlexOpenRefactoringWizardOperation(RefactoringWizard wizard)
	{
		// Runs as the platform operation does; the initial conditions are checked before the
		// wizard opens.
		super(wizard);
	}
}
