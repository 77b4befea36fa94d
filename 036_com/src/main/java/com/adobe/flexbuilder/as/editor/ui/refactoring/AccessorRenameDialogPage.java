/*
 * Rename page for an accessor. Besides the inherited textual-match box, it offers a second box,
 * ticked by default, that also renames the paired accessor. The label names the setter when the
 * definition being renamed is a getter, and the getter in every other case. The choice goes to the
 * refactoring through setRenameCompliment, and the casts require that refactoring to be an
 * AccessorRenameRefactoring.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexide.refactoring.core.ASRenameRefactoring;
import com.adobe.flexide.refactoring.core.AccessorRenameRefactoring;

import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class AccessorRenameDialogPage extends AbstractTextRenameDialogPage {
    private Button fRenamePair;

    public AccessorRenameDialogPage(RefactoringWizard wizard, String name) {
        super(wizard, name);
    }

    protected void setAdditionalControls(Composite composite) {
        // The definition is used only to pick the label of the pair box.
        IDefinition definition= ((ASRenameRefactoring)getRefactoring()).getDefinition();
        super.setAdditionalControls(composite);
        fRenamePair= new Button(composite, SWT.CHECK);
        fRenamePair.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        // Anything that is not a getter, including a setter, gets the "matching getter" label.
        if (definition instanceof IFunctionDefinition && (((IFunctionDefinition)definition) instanceof IGetterDefinition)) fRenamePair.setText(Messages.getString("AccessorRenameDialogPage.MatchingSetter")); //$NON-NLS-1$
        else fRenamePair.setText(Messages.getString("AccessorRenameDialogPage.MatchingGetter")); //$NON-NLS-1$
        fRenamePair.addSelectionListener(new SelectionListener(){

            public void widgetSelected(SelectionEvent e) {
                if (!fRenamePair.isDisposed()) ((AccessorRenameRefactoring)getRefactoring()).setRenameCompliment(fRenamePair.getSelection());
            }

            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        // Setting the selection programmatically does not fire the listener, so the refactoring is
        // also told true directly.
        fRenamePair.setSelection(true);
        ((AccessorRenameRefactoring)getRefactoring()).setRenameCompliment(true);
    }
}
