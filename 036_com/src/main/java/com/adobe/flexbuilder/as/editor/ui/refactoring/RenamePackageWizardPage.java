/*
 * Builds the single input page of the package-rename wizard and keeps it in step with a
 * FlexRenamePackageRefactoring. createControl lays out a name field and three check boxes. Each
 * edit stores the new value in the refactoring, calls the refactoring's update, then runs update,
 * which reads the refactoring's status to set the page message and whether the page is complete.
 * The text-occurrences box depends on the update-references box: it is disabled and its flag
 * forced off when references are not updated, and when checked it also forces the wizard to show
 * the preview.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexide.refactoring.core.FlexRenamePackageRefactoring;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RenamePackageWizardPage extends UserInputWizardPage
{
    /**
     * Holds the new package name; its first text comes from the refactoring and each key release
     * copies it back.
     */
    private Text   fNewPackageName;
    private Button fIncludeSubpackagesCheck;
    private Button fUpdateTextReferencesCheck;
    private Button fUpdateReferencesCheck;

    RenamePackageWizardPage()
    {
        super(RenamePackageWizardPage.class.getName());
    }

    @Override
    public void createControl(Composite parent)
    {
        Composite topLevel = createRootComposite(parent);
        createControls(topLevel);
        setControl(topLevel);
        // Runs once after the controls exist, so the refactoring's current status is shown and
        // page completeness is set before any input.
        update();
    }

    private void createControls(Composite parent)
    {           
        // Two-column row with the label on the left and the name field filling the rest; the check
        // boxes below go straight into the one-column parent, so each takes its own row.
        Composite newNameComposite = new Composite(parent, SWT.NONE);
        newNameComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayout newNameLayout = new GridLayout(2, false);
        newNameLayout.marginHeight = 10;
        newNameLayout.marginWidth = 5;
        newNameLayout.verticalSpacing = 10;
        newNameComposite.setLayout(newNameLayout);

        FlexRenamePackageRefactoring refactoring = 
            (FlexRenamePackageRefactoring)getRefactoring();

        Label newNameLabel = new Label(newNameComposite, SWT.NONE);
        newNameLabel.setText(Messages.getString("RenamePackageWizardPage.NewName"));

        fNewPackageName = new Text(newNameComposite, SWT.BORDER);
        fNewPackageName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        fNewPackageName.setText(refactoring.getNewName());
        fNewPackageName.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                FlexRenamePackageRefactoring refactoring = 
                    (FlexRenamePackageRefactoring)getRefactoring();
                // The name is trimmed before it is stored, so "  a.b " is set as "a.b";
                // refactoring.update must run before update so the status read there reflects the
                // new name.
                refactoring.setNewName(fNewPackageName.getText().trim());
                refactoring.update();
                update();
            }
        });

        fUpdateReferencesCheck = new Button(parent, SWT.CHECK);
        fUpdateReferencesCheck.setText(Messages.getString("RenamePackageWizardPage.UpdateReferences")); //$NON-NLS-1$
        // Starts from the refactoring's current update-references setting; the widget is also
        // tagged under the data key "name".
        fUpdateReferencesCheck.setSelection(refactoring.getUpdateReferences());
        fUpdateReferencesCheck.setData("name", "updateReferencesCheck"); //$NON-NLS-1$ //$NON-NLS-2$
        fUpdateReferencesCheck.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                boolean selected = fUpdateReferencesCheck.getSelection();
                // This listener reads fUpdateTextReferencesCheck, which is assigned further down;
                // that works because selection events only arrive after createControls has
                // finished.
                fUpdateTextReferencesCheck.setEnabled(selected);
                
                FlexRenamePackageRefactoring refactoring = 
                    (FlexRenamePackageRefactoring)getRefactoring();
                
                refactoring.setUpdateReferences(selected);
                
                // Syncs the text-occurrences box and its refactoring flag before
                // refactoring.update recomputes the status.
                updateUpdateTextReferences();
                refactoring.update();
                
                update();
            }
        });
        
        fIncludeSubpackagesCheck = new Button(parent, SWT.CHECK);
        fIncludeSubpackagesCheck.setText(Messages.getString("RenamePackageWizardPage.IncludeSubpackages"));
        fIncludeSubpackagesCheck.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                boolean selection = fIncludeSubpackagesCheck.getSelection();
                FlexRenamePackageRefactoring refactoring = 
                    (FlexRenamePackageRefactoring)getRefactoring();
                // Same pattern as the other boxes: store the setting, recompute the refactoring,
                // then refresh the message and completeness.
                refactoring.setIncludeSubpackages(selection);
                refactoring.update();
                update();
            }
        });
        
        fUpdateTextReferencesCheck = new Button(parent, SWT.CHECK);
        fUpdateTextReferencesCheck.setText(Messages.getString("RenamePackageWizardPage.UpdateTextOccurrences")); //$NON-NLS-1$
        fUpdateTextReferencesCheck.addSelectionListener(new SelectionAdapter()
        {
            /**
             * @see SelectionAdapter#widgetSelected(SelectionEvent)
             */
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                boolean selected = fUpdateTextReferencesCheck.getSelection();
                
                FlexRenamePackageRefactoring refactoring = 
                    (FlexRenamePackageRefactoring)getRefactoring();
                refactoring.setUpdateTextReferences(selected);
                // Checking text occurrences forces the preview page to be reviewed; unchecking
                // lifts that requirement.
                getRefactoringWizard().setForcePreviewReview(selected);
                refactoring.update();
                update();
            }
        });

        // Puts the cursor in the name field so the user can type the new name at once.
        fNewPackageName.setFocus();
    }
    
    /**
     * Full-size one-column container; initializeDialogUnits must run on a control before
     * dialog-unit conversions are used, and applyDialogFont sets the dialog font on the root.
     */
    private Composite createRootComposite(Composite parent)
    {
        Composite root = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginTop = 10;
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        root.setLayoutData(gd);
        root.setLayout(layout);
        initializeDialogUnits(root);
        Dialog.applyDialogFont(root);
        return root;
    }
    
    /**
     * Mirrors the update-references box onto the text-occurrences box. When references are
     * updated, the box is enabled and its current check state is copied to the refactoring and to
     * the forced preview; otherwise the box is disabled and both are set false, while the box's
     * own check mark is left as it was.
     */
    private void updateUpdateTextReferences()
    {
        boolean selected = fUpdateReferencesCheck.getSelection();
        
        FlexRenamePackageRefactoring refactoring = 
            (FlexRenamePackageRefactoring)getRefactoring();
        
        if (selected == true)
        {
            fUpdateTextReferencesCheck.setEnabled(true);
            boolean textSelected = fUpdateTextReferencesCheck.getSelection();
            refactoring.setUpdateTextReferences(textSelected);
            getRefactoringWizard().setForcePreviewReview(textSelected);
        }
        else
        {
            fUpdateTextReferencesCheck.setEnabled(false);
            refactoring.setUpdateTextReferences(false);
            getRefactoringWizard().setForcePreviewReview(false);
        }
    }
    
    /**
     * Maps the status severity to a message icon type. An empty message always yields NONE
     * whatever the severity, and severities not listed here, such as CANCEL, also stay NONE; for
     * example, a WARNING status with text is shown as a warning.
     */
    private void setMessageToStatus(IStatus status)
    {
        int messageType = IMessageProvider.NONE;
        String message = status.getMessage();

        if (message.length() > 0)
        {
            switch (status.getSeverity())
            {
                case IStatus.OK:
                {
                    messageType = IMessageProvider.NONE;
                    break;
                }
                case IStatus.INFO:
                {
                    messageType = IMessageProvider.INFORMATION;
                    break;
                }
                case IStatus.WARNING:
                {
                    messageType = IMessageProvider.WARNING;
                    break;
                }
                case IStatus.ERROR:
                {
                    messageType = IMessageProvider.ERROR;
                    break;
                }
                default:
                {
                    // keep the plain message type
                }
            }
        }

        setMessage(status.getMessage(), messageType);
    }
    
    private void update()
    {
        FlexRenamePackageRefactoring refactoring = 
            (FlexRenamePackageRefactoring)getRefactoring();
        
        IStatus status = refactoring.getStatus();
        setMessageToStatus(status);
        
        int sev = status.getSeverity();
        // ERROR and any other unlisted severity, such as CANCEL, mark the page incomplete so the
        // wizard cannot go on; OK, INFO and WARNING let it proceed.
        setPageComplete(sev == IStatus.OK || sev == IStatus.INFO || sev == IStatus.WARNING);
    }
}
