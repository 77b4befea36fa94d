package com.adobe.flexbuilder.as.editor.ui.actions.refactoring;

import com.adobe.flexbuilder.as.editor.ui.refactoring.FlexRefactoringSaveHelper;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.editors.derived.refactoring.FlexOpenRefactoringWizardOperation;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.Action;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This action performs a rename and does not require a text editor.
 * <p>
 * The primary responsibility of this action is to resolve the definition link to an
 * {@link IDefinition}, and start the process to get a relevant refactoring wizard.
 * 
 * @see RenameRefactorAction
 */
public class SimpleRenameRefactorAction extends Action
{

	public SimpleRenameRefactorAction(IDefinitionLink definitionLink, IFile file)
	{
		fDefinitionLink = definitionLink;
		fFile = file;
	}

	/**
	 * Save the open editors, then compute a rename wizard for the definition and open it.
	 */
	@Override
	public void run()
	{
		// Short circuit this process if users are unable to
		// save in one of their open editors.
		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		FlexRefactoringSaveHelper saveHelper = new FlexRefactoringSaveHelper();
		// If saving fails or the user cancels it, the rename stops before the code model is
		// touched.
		boolean saved = saveHelper.saveEditors(activeShell);
		if (!saved)
		{
			return;
		}

		// Get a wizard ready.
		RefactoringWizard wizard = null;
		// The link is resolved and the wizard built under the code model lock, so the model cannot
		// change between resolution and processor setup.
		synchronized (CMFactory.getLockObject())
		{
			IDefinition definition = fDefinitionLink.resolveLink();
			// The definition may have vanished since the selection was made, for example after an
			// edit, and then nothing is opened.
			if (definition == null)
			{
				return;
			}

			// inlineMode is always true on this path.
			wizard = RenameRefactorAction.getWizardForDefinition(fFile, fDefinitionLink, definition,
					true);
		}
		if (wizard == null)
		{
			return;
		}

		// Run the chosen wizard.
		FlexOpenRefactoringWizardOperation op = new FlexOpenRefactoringWizardOperation(wizard);
		try
		{
			// The refactoring's name serves as the dialog title, and the display's active shell is
			// used rather than the one captured for saving.
			op.run(PlatformUI.getWorkbench().getDisplay().getActiveShell(), wizard
					.getRefactoring().getName());
		}
		catch (InterruptedException e)
		{
			return;
		}
	}

	/**
	 * IDefinitionLink which backs the refactoring we're looking to perform.
	 */
	private IDefinitionLink fDefinitionLink;

	/**
	 * IFile which contains the definition to be refactored.
	 */
	private IFile fFile;
}
