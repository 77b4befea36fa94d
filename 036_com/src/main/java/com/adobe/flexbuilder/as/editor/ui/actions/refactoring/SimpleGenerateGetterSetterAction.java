package com.adobe.flexbuilder.as.editor.ui.actions.refactoring;

import com.adobe.flexbuilder.as.editor.ui.refactoring.GenerateGetterSetterData;
import com.adobe.flexbuilder.as.editor.ui.refactoring.GenerateGetterSetterRefactoring;
import com.adobe.flexbuilder.as.editor.ui.refactoring.GenerateGetterSetterWizard;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexide.as.core.document.internal.BaseASModel;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.action.Action;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * This action is responsible for launching a wizard to create ActionScript getter and setter
 * methods.
 */
public class SimpleGenerateGetterSetterAction extends Action
{

	/**
	 * Create a new action with an underlying ActionScript document and an offset into it.
	 */
	public SimpleGenerateGetterSetterAction(IFlexDocument document, int offset)
	{
		fDocument = document;
		fOffset = offset;
	}

	/**
	 * Opens the Generate Getter/Setter wizard.
	 */
	@Override
	public void run()
	{
		// Only BaseASModel documents can supply the member variable and the getter/setter model,
		// so any other document does nothing.
		if ((fDocument instanceof BaseASModel) == false)
		{
			return;
		}

		GenerateGetterSetterData getsetModel = new GenerateGetterSetterData((BaseASModel)fDocument,
				fOffset);

		// The code model lock guards the variable lookup and the data initialization; the wizard
		// is opened outside it so the lock is not held while the dialog is up.
		synchronized (CMFactory.getLockObject())
		{
			IVariableDefinition surroundingVar = ((BaseASModel)fDocument)
					.getMemberVariableDeclarationAroundOffset(fOffset);

			// Nothing opens unless the offset is inside a member variable declaration.
			if (surroundingVar == null)
			{
				return;
			}

			// initialize() runs before update(), and both run only after a variable has been
			// found.
			getsetModel.initialize();
			getsetModel.update();
		}

		GenerateGetterSetterRefactoring refactoring = new GenerateGetterSetterRefactoring(
				getsetModel);
		GenerateGetterSetterWizard wiz = new GenerateGetterSetterWizard(refactoring);
		RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wiz);

		Shell activeShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		// Dialog message title
		String titleForFailedChecks = ""; //$NON-NLS-1$
		try
		{
			op.run(activeShell, titleForFailedChecks);
		}
		catch (InterruptedException e)
		{
			// Thrown when the user cancels opening the wizard; that is treated as a normal exit.
			return;
		}

	}

	// The document which has the AST to operate on.
	private IFlexDocument fDocument;

	// Offset into the document from which to generate a property.
	private int fOffset;
}
