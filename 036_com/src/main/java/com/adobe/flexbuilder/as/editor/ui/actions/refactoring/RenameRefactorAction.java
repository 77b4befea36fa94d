package com.adobe.flexbuilder.as.editor.ui.actions.refactoring;

import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import com.adobe.flexbuilder.as.editor.ui.refactoring.RenameAccessorElementWizard;
import com.adobe.flexbuilder.as.editor.ui.refactoring.RenameElementWizard;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.mxml.IStateDefinitionBase;
import com.adobe.flexide.as.core.document.IASModel;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.actions.SelectionAwareAction;
import com.adobe.flexide.refactoring.core.ASRenameProcessor;
import com.adobe.flexide.refactoring.core.ASRenameRefactoring;
import com.adobe.flexide.refactoring.core.AccessorRenameProcessor;
import com.adobe.flexide.refactoring.core.AccessorRenameRefactoring;
import com.adobe.flexide.refactoring.core.FunctionRenameProcessor;
import com.adobe.flexide.refactoring.core.MetaTagRenameProcessor;
import com.adobe.flexide.refactoring.core.MetaTagRenameRefactoring;
import com.adobe.flexide.refactoring.core.NamespaceRenameProcessor;
import com.adobe.flexide.refactoring.core.StateRenameProcessor;
import com.adobe.flexide.refactoring.core.TypeRenameProcessor;
import com.adobe.flexide.refactoring.core.VariableRenameProcessor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

/**
 * Rename refactor action.
 */
public class RenameRefactorAction extends SelectionAwareAction
{

	/**
	 * IDefinitionLink found by handleSelectionChanged(), and resolved at the time of run().
	 */
	protected IDefinitionLink fDefinitionLink;

	/**
	 * Rename Refactor Action constructor.
	 */
	public RenameRefactorAction()
	{
		setText(Messages.getString("RenameRefactorAction.Rename")); //$NON-NLS-1$
	}

	/**
	 * Start the refactoring process.
	 */
	@Override
	public void run()
	{
		if (fDefinitionLink == null)
		{
			return;
		}

		SimpleRenameRefactorAction renameRefactorAction = new SimpleRenameRefactorAction(
				fDefinitionLink, getFile());
		renameRefactorAction.run();
	}

	/**
	 * Determine whether the refactoring can be performed on the selection and enable the action if
	 * it can.
	 * 
	 * @param selection the document selection which identifies where the rename will be performed,
	 * or null.
	 * @see SelectionAwareAction#handleSelectionChanged(ISelection)
	 */
	@Override
	public void handleSelectionChanged(final ISelection selection)
	{
		// Both fields are reset first so that a failed lookup leaves the action disabled with no
		// stale link from an earlier selection.
		fDefinitionLink = null;
		fOffset = -1;
		TextSelection textSelection = null;

		if (selection instanceof TextSelection)
		{
			textSelection = (TextSelection)selection;
		}

		boolean enabled = false;
		IFlexDocument document = fEditor.getCurrentActiveDocument();

		if (document != null)
		{
			// If the selection is good, use it. Otherwise just use the cursor.
			if ((textSelection == null) || (textSelection.isEmpty())
					|| (textSelection.getLength() == 0))
			{
				// With no real selection the caret position is used; a non-empty selection starts
				// the lookup at its first character.
				fOffset = fEditor.getInsertionPointOffset();
			}
			else
			{
				fOffset = textSelection.getOffset();
			}

			// We lock on code model here since document access is not protected.
			synchronized (CMFactory.getLockObject())
			{
				// if the next char is a valid identifier char we need to add
				// to the offset. The calculated offset is wrong for the
				// definition link lookup.
				try
				{
					// getChar throws BadLocationException when the offset is at or past the end of
					// the document, for example a caret after the last character; the catch below
					// then keeps the offset unchanged.
					char ch = document.getChar(fOffset);

					if (CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(ch))
					{
						// Stepping one character forward when an identifier character follows the
						// offset makes a caret placed just before a name resolve to that name. For
						// example, a caret at offset 10 in front of "foo" is looked up at 11.
						fOffset += 1;
					}
				}
				catch (BadLocationException ble)
				{
				}

				// The cast assumes every active document here is also an IASModel; any other
				// document type would throw ClassCastException.
				fDefinitionLink = LookupManager.Instance().getDefinitionLink((IASModel)document,
						fOffset);

				if (fDefinitionLink != null)
				{
					// The link is resolved here only to decide enablement; run() hands the
					// unresolved link on, and it is resolved again later.
					IDefinition definition = fDefinitionLink.resolveLink();
					enabled = canRenameDefinition(definition);
				}
			}
		}

		setEnabled(enabled);
	}

	/**
	 * Determine if the given definition can be renamed.
	 */
	public static boolean canRenameDefinition(IDefinition definition)
	{
		if (definition instanceof INamespaceDefinition)
		{
			String qName = ((INamespaceDefinition)definition).getQualifiedName();
			// built-in namespaces cannot be renamed
			if (TextUtilities.equals(INamespaceConstants.BUILTINS, qName) == -1)
			{
				return true;
			}
		}
		else if ((definition instanceof ITypeDefinition) || definition instanceof IFunctionDefinition
				|| definition instanceof IVariableDefinition || definition instanceof IStyleDefinition
				|| definition instanceof IEventDefinition || definition instanceof IEffectDefinition)
		{
			return true;
		}

		return false;
	}

	/**
	 * Choose the rename wizard that fits the kind of the given definition, or null if none does.
	 */
	public static RefactoringWizard getWizardForDefinition(IFile file, IDefinitionLink link,
			IDefinition definition, boolean inlineMode)
	{
		// Handle the various kind of definition values we may see and choose the right operation in
		// each case.
		RefactoringWizard wizard = null;

		if (definition instanceof ITypeDefinition)
		{
			wizard = getTypeRefactoringWizard(link, file, inlineMode);
		}
		else if (((definition instanceof IFunctionDefinition) == false)
				&& ((definition instanceof IVariableDefinition) == false))
		{
			if ((definition instanceof IStyleDefinition) || (definition instanceof IEventDefinition)
					|| (definition instanceof IEffectDefinition))
			{
				wizard = getMetaTagRefactoringWizard(link, file);
			}
			else if (definition instanceof INamespaceDefinition)
			{
				// namespace
				ASRenameProcessor renameProcessor = new NamespaceRenameProcessor();
				renameProcessor.setParameters(link, file);
				ASRenameRefactoring refactor = new ASRenameRefactoring(renameProcessor);
				wizard = new RenameElementWizard(refactor);
			}
		}
		else if (definition instanceof IFunctionDefinition && ((IFunctionDefinition)definition).isConstructor())
		{
			// constructors are like class definitions
			wizard = getTypeRefactoringWizard(link, file, inlineMode);
		}
		else
		{
			wizard = getNonTypeRefactoringWizard(link, file);
		}

		return wizard;
	}

	/**
	 * Create the rename wizard for a type.
	 */
	private static RefactoringWizard getTypeRefactoringWizard(IDefinitionLink link, IFile file,
			boolean inlineMode)
	{
		TypeRenameProcessor typeRenameProcessor = new TypeRenameProcessor();
		typeRenameProcessor.setParameters(link, file);
		typeRenameProcessor.setInlineMode(inlineMode);

		ASRenameRefactoring refactor = new ASRenameRefactoring(typeRenameProcessor);
		RenameElementWizard renameElementWizard = new RenameElementWizard(refactor, true);
		// An insane type, whatever the processor decides that means, forces the preview page so
		// the user reviews the changes before they are applied.
		boolean typeSane = typeRenameProcessor.isTypeSane();
		try
		{
			// A NullPointerException from setForcePreviewReview is swallowed, so the wizard is
			// still returned without a forced preview.
			renameElementWizard.setForcePreviewReview(!typeSane);
		}
		catch (NullPointerException npe)
		{
		}

		if (!typeSane && typeRenameProcessor.isPackageSane())
		{
			// set the component name as name hint for new qualified name
			IPath fullPath = file.getFullPath();
			fullPath = fullPath.removeFileExtension();
			renameElementWizard.setNameHint(link.resolveLink().getBaseName());
		}
		return renameElementWizard;
	}

	/**
	 * Create the rename wizard for accessors, functions, states and variables.
	 */
	private static RefactoringWizard getNonTypeRefactoringWizard(IDefinitionLink link, IFile file)
	{
		// handle non-type kind of elements
		IDefinition definition = link.resolveLink();
		RefactoringWizard wizard = null;

		// Getters and setters are tested before plain functions because they are also IFunction
		// instances and need the accessor wizard.
		if ((definition instanceof IFunctionDefinition) && ((((IFunctionDefinition)definition) instanceof IGetterDefinition)
			|| (((IFunctionDefinition)definition) instanceof ISetterDefinition)))
		{
			AccessorRenameProcessor accessorProccesor = new AccessorRenameProcessor();
			accessorProccesor.setParameters(link, file);
			AccessorRenameRefactoring refactor = new AccessorRenameRefactoring(accessorProccesor);
			wizard = new RenameAccessorElementWizard(refactor);
		}
		else if (definition instanceof IFunctionDefinition)
		{
			// method
			ASRenameProcessor renameProcessor = new FunctionRenameProcessor();
			renameProcessor.setParameters(link, file);
			ASRenameRefactoring refactor = new ASRenameRefactoring(renameProcessor);
			wizard = new RenameElementWizard(refactor);
		}
		else if (definition instanceof IStateDefinitionBase)
		{
			// state
			ASRenameProcessor renameProcessor = new StateRenameProcessor();
			renameProcessor.setParameters(link, file);
			ASRenameRefactoring refactor = new ASRenameRefactoring(renameProcessor);
			// States turn off forced preview, text renaming by default and identifier validation,
			// unlike the other wizards.
			wizard = new RenameElementWizard(refactor, true);
			((RenameElementWizard)wizard).setForcePreviewReview(false);
			((RenameElementWizard)wizard).setRenameTextByDefault(false);
			((RenameElementWizard)wizard).setValidateIdentifierName(false);
		}
		else if (definition instanceof IVariableDefinition)
		{
			// variable
			ASRenameProcessor renameProcessor = new VariableRenameProcessor();
			renameProcessor.setParameters(link, file);
			ASRenameRefactoring refactor = new ASRenameRefactoring(renameProcessor);
			wizard = new RenameElementWizard(refactor, true);
		}

		// Returns null for a definition that matches none of these kinds, and callers must handle
		// that.
		return wizard;
	}

	/**
	 * Create the rename wizard for style, event and effect metadata tags.
	 */
	private static RefactoringWizard getMetaTagRefactoringWizard(IDefinitionLink link, IFile file)
	{
		MetaTagRenameProcessor metaProcessor = new MetaTagRenameProcessor();
		metaProcessor.setParameters(link, file);
		MetaTagRenameRefactoring refactor = new MetaTagRenameRefactoring(metaProcessor);

		return new RenameElementWizard(refactor, true);
	}

	/**
	 * Releases the definition link before uninstalling.
	 */
	@Override
	public void uninstall()
	{
		// Dropping the link lets run() return early if it is invoked after uninstall.
		fDefinitionLink = null;
		super.uninstall();
	}

	/*
	 * ===========================================================================
	 * Public/private member access.
	 * ===========================================================================
	 */

	/**
	 * Get the file corresponding to the action UI component.
	 * <p>
	 * The file to be returned by this method should correspond to the file in the active editor
	 * composite user interface component.
	 */
	private IFile getFile()
	{
		// Stays null when the editor input is not file-backed, and that null is passed on to the
		// rename wizard.
		IFile file = null;
		IEditorInput input = fEditor.getEditorInput();

		if (input instanceof IFileEditorInput)
		{
			file = ((IFileEditorInput)input).getFile();
		}

		return file;
	}

	/*
	 * ===========================================================================
	 * Private members.
	 * ===========================================================================
	 */

	/**
	 * Code offset from which to start looking for a definition.
	 */
	private int fOffset;
}
