package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexide.refactoring.core.ASRenameRefactoring;

import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.widgets.Composite;

public class RenameElementWizard extends RefactoringWizard
{
    /**
     * 
     * true if we allow renaming comments and strings
     */
    private boolean fEnableRenameText = false;

    /**
     * 
     * A suggested new name
     */
    private String  fNameHint;

    /**
     * 
     * true if we should validate that	the name has correct 
     * syntax for an identifier
     */
    private boolean fValidate         = true;

    /** true to rename comments and strings by default */
    private boolean fTextByDefault    = false;

    /**
     * Constructor
     */
    public RenameElementWizard(Refactoring refactoring)
    {
        // wizard flags as a raw bit mask
        super(refactoring, 37);
    }

    /**
     * Constructor
     */
    public RenameElementWizard(Refactoring refactoring, boolean enableTextRename)
    {
        // Runs the one-argument constructor first so the wizard flags are set before the
        // text-rename option is stored.
        this(refactoring);
        fEnableRenameText = enableTextRename;
    }

    /**
     *
     * @param enable true to allow renaming comments and strings.
     */
    public void setEnableRenameText(boolean enable)
    {
        fEnableRenameText = enable;
    }

    /**
     * 
     *
     * @param renameByDefault true to rename comments and strings if possible
     */
    public void setRenameTextByDefault(boolean renameByDefault)
    {
        fTextByDefault = renameByDefault;
    }

    /**
     *
     * @param validate true if we should validate identifier syntax
     */
    public void setValidateIdentifierName(boolean validate)
    {
        fValidate = validate;
    }

    /**
     * @see org.eclipse.ltk.ui.refactoring.RefactoringWizard#addUserInputPages()
    */
    @Override
    protected void addUserInputPages()
    {
        // Set the page title
        setDefaultPageTitle(getRefactoring().getName());

        // Setup the user input page
        ASRenameDialogPage renameDialogPage = getRenameDialog();
        // A supplied hint counts as a valid new name, so preview is allowed at once; otherwise the
        // field starts with the current short name, and preview waits for input.
        if (fNameHint != null)
        {
            renameDialogPage.setInitialTextData(fNameHint);
            renameDialogPage.setCanPreviewWithoutInput(true);
        }
        else
        {
            // This cast assumes every refactoring that reaches this path without a name hint is an
            // ASRenameRefactoring.
            ASRenameRefactoring renameRefactoring = (ASRenameRefactoring)getRefactoring();
            renameDialogPage.setInitialTextData(renameRefactoring.getDefinition().getBaseName());
            renameDialogPage.setCanPreviewWithoutInput(false);
        }
        addPage(renameDialogPage);
    }

    /**
     * 
     *
     * @param nameHint suggested new name
     */
    public void setNameHint(String nameHint)
    {
        fNameHint = nameHint;
    }

    /**
     * 
     *
     * @return User input page
     */
    protected ASRenameDialogPage getRenameDialog()
    {
        // With text renaming enabled, the page also offers the comments-and-strings option,
        // pre-set from fTextByDefault.
        if (fEnableRenameText)
        {
            // An anonymous subclass that only defers to the parent's extra controls.
            AbstractTextRenameDialogPage abstractTextRenameDialogPage = new AbstractTextRenameDialogPage(
                this, getRefactoring().getName(), fTextByDefault)
            {
                @Override
                protected void setAdditionalControls(Composite composite)
                {
                    super.setAdditionalControls(composite);
                }
            };
            // Both branches copy the validation flag onto the page, so setValidateIdentifierName
            // must be called before the pages are created.
            abstractTextRenameDialogPage.setValidateIdentifierName(fValidate);
            return abstractTextRenameDialogPage;
        }
        else
        {
            ASRenameDialogPage dialogPage = new ASRenameDialogPage(this, getRefactoring().getName());
            dialogPage.setValidateIdentifierName(fValidate);
            return dialogPage;
        }
    }

}
