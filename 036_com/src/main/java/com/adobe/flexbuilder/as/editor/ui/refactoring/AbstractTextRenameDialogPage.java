/*
 * Adds a check box to the rename dialog page that turns textual-match search on the
 * ASRenameRefactoring on or off. Ticking the box also forces the wizard to show its preview, so
 * textual edits get reviewed. The box's initial state comes from the constructor flag and is
 * pushed straight to the refactoring when the control is built. Subclasses get the box by calling
 * super.setAdditionalControls.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexide.refactoring.core.ASRenameRefactoring;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractTextRenameDialogPage extends ASRenameDialogPage {
    private Button fTextMatches;
    /**
     * Stays false when the two-argument constructor is used.
     */
    private boolean fTextOnByDefault= false;

    public AbstractTextRenameDialogPage(RefactoringWizard wizard, String name, boolean onByDefault) {
        super(wizard, name);
        fTextOnByDefault= onByDefault;
    }

    public AbstractTextRenameDialogPage(RefactoringWizard wizard, String name) {
        super(wizard, name);
    }

    protected void setAdditionalControls(Composite composite) {
        // The superclass controls are created first, so this box is placed after them and spans
        // two grid columns.
        super.setAdditionalControls(composite);
        fTextMatches= new Button(composite, SWT.CHECK);
        fTextMatches.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        fTextMatches.setText(Messages.getString("AbstractTextRenameDialogPage.RenameTextMatches"));
        fTextMatches.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e) {
                // Clicks on a disposed widget are ignored, because reading its selection would
                // fail.
                if (!fTextMatches.isDisposed()) {
                    final boolean selection= fTextMatches.getSelection();
                    ((ASRenameRefactoring)getRefactoring()).setFindTexualMatches(selection);
                    ((RefactoringWizard)getWizard()).setForcePreviewReview(selection);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        // In SWT, setSelection does not notify selection listeners, so the refactoring flag is set
        // explicitly. Preview forcing is left unchanged until the user clicks.
        fTextMatches.setSelection(fTextOnByDefault);
        ((ASRenameRefactoring)getRefactoring()).setFindTexualMatches(fTextOnByDefault);
    }
}
