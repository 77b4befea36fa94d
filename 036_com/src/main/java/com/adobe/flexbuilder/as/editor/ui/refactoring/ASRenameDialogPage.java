package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexide.refactoring.core.ASRenameRefactoring;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * UserInputWizard page used as the default source for new names
 * when performing a rename refactoring.
 *
 */
public class ASRenameDialogPage extends UserInputWizardPage {

	protected String fName;
	private boolean fHasTyped = false;
	private String fInitialName;
	private boolean fValidateName = true;
	/**
	 * Stays true from the constructor until createControl finishes, so isPageComplete reports
	 * false before the controls exist.
	 */
	private boolean fInitializing;

	/**
	 * Creates a new ASRenameDialogPage
	 *
	 * @param wizard parent wizard for this page
	 * @param name name for this UserInputWizardPage
	 */
	public ASRenameDialogPage(RefactoringWizard wizard, String name) {
		super(name);

		setWizard(wizard);
		fInitializing = true;
	}

	/**
	 * Sets the initial value for the text data used for renaming
	 * @param s default value
	 */
	public void setInitialTextData(String s){
		fInitialName = s;
	}

	/**
	 * @see UserInputWizardPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		Composite c = new Composite(parent, SWT.NULL);
		// Two columns: the label and the text field. The separator spans both.
		c.setLayout(new GridLayout(2, false));

		Label l = new Label(c, SWT.NULL);
		l.setText(Messages.getString("ASRenameDialogPage.NewName")); //$NON-NLS-1$
		l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		final Text fText = new Text(c, SWT.BORDER);
		if (fInitialName != null) {
			fText.setText(fInitialName);
			fText.selectAll();
		}
		fText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The listener is added after the initial text is set, so filling in the initial name does
		// not count as typing.
		fText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Every edit sends the new name to the refactoring, even when validation rejects
				// it.
				fHasTyped = true;

				fName  = ((Text)e.widget).getText();
				setPageComplete(isPageComplete());

				((ASRenameRefactoring)getRefactoring()).setNewName(fName);
			}
		});

		setAdditionalControls(c);

		setControl(c);
		// Reset so no "enter new name" error appears before the user edits.
		fHasTyped = false;

		fInitializing = false;
	}

	/**
	 * Adds the separator and the "update references" check box.
	 * @param c parent composite
	 */
	protected void setAdditionalControls(Composite c) {

		// line that seperates the check box out
		Label l = new Label(c, SWT.SEPARATOR);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd.heightHint = 1;
		l.setLayoutData(gd);

		Button b = new Button(c, SWT.CHECK);
		b.setText(Messages.getString("ASRenameDialogPage.UpdateReferences")); //$NON-NLS-1$
		// The box starts checked, and the refactoring is told the setting only when the box is
		// toggled.
		b.setSelection(true);

		b.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e){
				widgetSelected(e);
			}

			public void widgetSelected(SelectionEvent e){
				Button b = (Button)e.widget;
				((ASRenameRefactoring)getRefactoring()).setUpdateReferences(b.getSelection());
			}

		});
	}

	
	/**
	 * Sets whether the page can preview without input text box
	 * filled in
	 * @param canPreview true if ready to preview
	 * false otherwise
	 */
	public void setCanPreviewWithoutInput(boolean canPreview) {
		// When true, the initial name becomes the new name on the refactoring, and an empty-name
		// error can show without typing.
		fHasTyped = canPreview;
		if(fHasTyped){
			fName = fInitialName;
			((ASRenameRefactoring)getRefactoring()).setNewName(fName);
		}
	}
	
	/**
	 * @see UserInputWizardPage#isPageComplete()
	 */
	@Override
	public boolean isPageComplete() {
		if (fInitializing)
			return false;

		// An empty, blank or unchanged name leaves the page incomplete.
		if (fName == null || fName.trim().length() == 0 || fName.equals(fInitialName)) {
			String message = null;
			// Only show the error message once the user has typed
			if (fHasTyped)
				message = Messages.getString("ASRenameDialogPage.EnterNewName"); //$NON-NLS-1$
			setErrorMessage(message);
			return false;
		}
		// Both identifier checks are skipped when validation is turned off.
		if(fValidateName){
			if(!CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(fName)){
				setErrorMessage(Messages.getString("ASRenameDialogPage.NotValidASName")); //$NON-NLS-1$
				return false;
			}
	
			if(((ASRenameRefactoring)getRefactoring()).getDefinition() instanceof ITypeDefinition){
				// Renaming a type also renames its .as file, so the name must be a valid file
				// name; any non-zero result rejects it.
				if(CMFactory.getASIdentifierAnalyzer().isValidFileName(fName, "as") != 0){
					setErrorMessage(Messages.getString("ASRenameDialogPage.NotValidASName")); //$NON-NLS-1$
					return false;
				}
			}
		}

		setErrorMessage(null);
		return true;
	}

	/**
	 * @see org.eclipse.ltk.ui.refactoring.UserInputWizardPage#dispose()
	 */
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Sets whether the identifier name should be validated or not.
	 * By default, it validates.  Set to false to turn off any
	 * validation 
	 * @param validate true if the name should be validated, false otherwise.
	 */
	public void setValidateIdentifierName(boolean validate){
		fValidateName = validate;
	}
}
