/*
 * Hosts the refactoring in a wizard with one input page. It saves the user's choices from the data
 * model when Finish is pressed, then lets the superclass finish. Context help is attached to the
 * dialog.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class GenerateGetterSetterWizard extends RefactoringWizard
{
	public GenerateGetterSetterWizard( Refactoring refactoring )
	{
		super( refactoring, 4 );
		setNeedsProgressMonitor( false );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.ui.refactoring.RefactoringWizard#getMessageLineWidthInChars()
	 */
	@Override
	public int getMessageLineWidthInChars()
	{
		// Width hint, in characters, for the wizard's message line.
		return 40;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.ui.refactoring.RefactoringWizard#addUserInputPages()
	 */
	@Override
	protected void addUserInputPages()
	{
		setDefaultPageTitle( getRefactoring().getName() );
		GenerateGetterSetterWizardPage page = new GenerateGetterSetterWizardPage();
		addPage( page );
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ltk.ui.refactoring.RefactoringWizard#performFinish()
	 */
	@Override
	public boolean performFinish()
	{
		// persist user's changes here
		GenerateGetterSetterData model = ( (GenerateGetterSetterRefactoring) getRefactoring() ).get_getsetModel();
		// Preferences are saved before the superclass finishes, so they are kept whatever the
		// refactoring then does.
		model.persistPreferences();

		return super.performFinish();
	}

	@SuppressWarnings("nls")
	@Override
    public void createPageControls( Composite pageContainer )
	{
		super.createPageControls( pageContainer );

		// Help is registered on the parent composite of the page container, under the given
		// context id.
		PlatformUI.getWorkbench().getHelpSystem().setHelp( pageContainer.getParent(), "com.adobe.flexbuilder.help.GenerateGetterSetterDialog" );
	}
}
