/*
 * Wizard page for a move of files and packages. A tree of workspace projects and source folders
 * picks the destination, and check boxes control reference, subpackage and textual-reference
 * updates. Each control writes its value into the FlexMoveFileAndPackageRefactoring. Apart from
 * the textual box, each then calls refactoring.update() and the page's update(), which refreshes
 * the destination label and message and decides from the refactoring's status whether the page is
 * complete. The references box's listener enables or disables the textual box and syncs its effect
 * on the refactoring and on preview forcing.
 */
package com.adobe.flexbuilder.as.editor.ui.refactoring;

import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersLabelProvider;
import com.adobe.flexbuilder.project.ui.utils.ProjectsAndSourceFoldersTreeContentProvider;
import com.adobe.flexide.refactoring.core.FlexMoveFileAndPackageRefactoring;
import com.adobe.flexide.refactoring.core.PackageFolder;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FlexMoveFileAndPackageWizardPage extends UserInputWizardPage {
    private Label fDestinationLabel;
    private Button fIncludeSubpackagesCheck;
    private Button fUpdateReferencesCheck;
    private Button fUpdateTextReferencesCheck;
    private TreeViewer fTreeViewer;

    public FlexMoveFileAndPackageWizardPage() {
        super(FlexMoveFileAndPackageWizardPage.class.getName());
    }

    /*
	 * @see org.eclipse.ui.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
    public void createControl(Composite parent) {
        Composite topLevel= createRootComposite(parent);
        // Controls must exist before update() runs, because it writes to fDestinationLabel.
        createControls(topLevel);
        setControl(topLevel);
        update();
    }

    private Composite createRootComposite(Composite parent) {
        Composite root= new Composite(parent, SWT.NONE);
        GridLayout layout= new GridLayout();
        layout.marginTop= 10;
        GridData gd= new GridData(SWT.FILL, SWT.FILL, true, true);
        root.setLayoutData(gd);
        root.setLayout(layout);
        // Dialog units must be initialised here, before convertWidthInCharsToPixels and
        // convertHeightInCharsToPixels size the tree.
        initializeDialogUnits(root);
        Dialog.applyDialogFont(root);
        return root;
    }

    /**
	 * Instantiate controls. The following instance fields are assigned:
	 * <ul>
	 * <li><code>fDestinationLabel</code>
	 * <li><code>fTreeViewer</code>
	 * <li><code>fUpdateReferencesCheck</code>
	 * <li><code>fIncludeSubpackagesCheck</code> (only when there are source packages or folders)
	 * <li><code>fUpdateTextReferencesCheck</code>
	 * </ul>
	 * Event listeners are installed. There is no 2-phase setup.
	 * 
	 * @param parent
	 *            the parent control
	 */
    private void createControls(Composite parent) {
        fDestinationLabel= new Label(parent, SWT.NONE);
        fDestinationLabel.setData("name", "destinationLabel"); //$NON-NLS-1$ //$NON-NLS-2$
        // Single selection, so the listener only ever needs the first element.
        fTreeViewer= new TreeViewer(parent, SWT.SINGLE | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd= new GridData(GridData.FILL_BOTH);
        gd.widthHint= convertWidthInCharsToPixels(40);
        gd.heightHint= convertHeightInCharsToPixels(15);
        fTreeViewer.getTree().setLayoutData(gd);
        // Tree labels are sorted case-insensitively.
        fTreeViewer.setComparator(new ViewerComparator(String.CASE_INSENSITIVE_ORDER));
        fTreeViewer.setLabelProvider(new ProjectsAndSourceFoldersLabelProvider());
        fTreeViewer.setContentProvider(new ProjectsAndSourceFoldersTreeContentProvider(true));
        fTreeViewer.setInput(ResourcesPlugin.getWorkspace().getRoot());
        fTreeViewer.setData("name", "destinationTree"); //$NON-NLS-1$ //$NON-NLS-2$
        fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener(){
            public void selectionChanged(SelectionChangedEvent event) {
                FlexMoveFileAndPackageRefactoring refactoring= (FlexMoveFileAndPackageRefactoring)getRefactoring();
                // An empty selection, or a selected element that is not a PackageFolder, clears
                // the destination.
                if (event.getSelection().isEmpty()) refactoring.setDestinationPackage(null);
                else if (event.getSelection() instanceof IStructuredSelection) {
                    IStructuredSelection selection= (IStructuredSelection)event.getSelection();
                    Object firstElement= selection.getFirstElement();
                    if (firstElement instanceof PackageFolder) refactoring.setDestinationPackage((PackageFolder)firstElement);
                    else refactoring.setDestinationPackage(null);
                }
                // The refactoring is updated first, so the page's update() reads the status for
                // the new destination.
                refactoring.update();
                update();
            }
        });
        FlexMoveFileAndPackageRefactoring refactoring= (FlexMoveFileAndPackageRefactoring)getRefactoring();
        PackageFolder selectMe= refactoring.getDefaultTargetPackage();
        // The listener is already registered, and a JFace setSelection fires it. Preselecting the
        // default target therefore stores it in the refactoring and refreshes the page.
        if (selectMe != null) fTreeViewer.setSelection(new StructuredSelection(selectMe), true);
        fUpdateReferencesCheck= new Button(parent, SWT.CHECK);
        fUpdateReferencesCheck.setText(Messages.getString("FlexMoveFileAndPackageWizardPage.updateReferences")); //$NON-NLS-1$
        // The box starts from the refactoring's current setting.
        fUpdateReferencesCheck.setSelection(refactoring.getUpdateReferences());
        fUpdateReferencesCheck.setData("name", "updateReferencesCheck"); //$NON-NLS-1$ //$NON-NLS-2$
        fUpdateReferencesCheck.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                boolean selected= fUpdateReferencesCheck.getSelection();
                fUpdateTextReferencesCheck.setEnabled(selected);
                FlexMoveFileAndPackageRefactoring refactoring= (FlexMoveFileAndPackageRefactoring)getRefactoring();
                refactoring.setUpdateReferences(selected);
                updateUpdateTextReferences();
                refactoring.update();
                update();
            }
        });
        // The subpackages box is only created when the move has source packages or folders.
        // Otherwise the field stays null, and only its own listener reads it.
        if (refactoring.sourcePackageCount() > 0 || refactoring.sourceFolderCount() > 0) {
            fIncludeSubpackagesCheck= new Button(parent, SWT.CHECK);
            fIncludeSubpackagesCheck.setText(Messages.getString("FlexMoveFileAndPackageWizardPage.includeSubpackages")); //$NON-NLS-1$
            fIncludeSubpackagesCheck.setSelection(refactoring.getIncludeSubpackages());
            fIncludeSubpackagesCheck.setData("name", "includeSubpackagesCheck"); //$NON-NLS-1$ //$NON-NLS-2$
            fIncludeSubpackagesCheck.addSelectionListener(new SelectionAdapter(){
                public void widgetSelected(SelectionEvent e) {
                    boolean selected= fIncludeSubpackagesCheck.getSelection();
                    FlexMoveFileAndPackageRefactoring refactoring= (FlexMoveFileAndPackageRefactoring)getRefactoring();
                    refactoring.setIncludeSubpackages(selected);
                    refactoring.update();
                    update();
                }
            });
        }
        // This box starts unchecked. Its listener does not call update(), so the page status is
        // not recomputed when it changes.
        fUpdateTextReferencesCheck= new Button(parent, SWT.CHECK);
        fUpdateTextReferencesCheck.setText(Messages.getString("FlexMoveFileAndPackageWizardPage.updateTextualOccurrences")); //$NON-NLS-1$
        fUpdateTextReferencesCheck.setData("name", "updateTextReferencesCheck"); //$NON-NLS-1$ //$NON-NLS-2$
        fUpdateTextReferencesCheck.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent e) {
                final FlexMoveFileAndPackageRefactoring refactoring= (FlexMoveFileAndPackageRefactoring)getRefactoring();
                final boolean selected= fUpdateTextReferencesCheck.getSelection();
                refactoring.setUpdateTextReferences(selected);
                getRefactoringWizard().setForcePreviewReview(selected);
            }
        });
    }

    /**
     * Keeps the textual box in step with the references box. When references are updated, the box
     * is enabled and its current tick is pushed to the refactoring and to preview forcing. When
     * they are not, the box is disabled and both are forced false, but its tick is kept. For
     * example, with text ticked, unticking references sends false, and ticking references again
     * sends true.
     */
    private void updateUpdateTextReferences() {
        final boolean selected= fUpdateReferencesCheck.getSelection();
        final FlexMoveFileAndPackageRefactoring refactoring= (FlexMoveFileAndPackageRefactoring)getRefactoring();
        if (selected) {
            fUpdateTextReferencesCheck.setEnabled(true);
            final boolean textSelected= fUpdateTextReferencesCheck.getSelection();
            refactoring.setUpdateTextReferences(textSelected);
            getRefactoringWizard().setForcePreviewReview(textSelected);
        } else {
            fUpdateTextReferencesCheck.setEnabled(false);
            refactoring.setUpdateTextReferences(false);
            getRefactoringWizard().setForcePreviewReview(false);
        }
    }

    /**
	 * Updates the message line and the enable state of the page's buttons.
	 */
    private void update() {
        FlexMoveFileAndPackageRefactoring refactoring= (FlexMoveFileAndPackageRefactoring)getRefactoring();
        // Update message.
        fDestinationLabel.setText(Messages.format("FlexMoveFileAndPackageWizardPage.chooseDestination", new String[] { refactoring.describeSources() })); //$NON-NLS-1$
        IStatus status= refactoring.getStatus();
        setMessageToStatus(status);
        int sev= status.getSeverity();
        // Next and Finish are allowed for OK, INFO and WARNING, while ERROR and CANCEL leave the
        // page incomplete.
        setPageComplete(sev == IStatus.OK || sev == IStatus.INFO || sev == IStatus.WARNING);
    }

    /**
	 * Sets (or unsets) the error/info message displayed at the top of the page to the text of the given status.
	 * 
	 * @param status
	 *            the status as computed by the refactoring
	 */
    private void setMessageToStatus(IStatus status) {
        int messageType= IMessageProvider.NONE;
        String message= status.getMessage();
        // An empty message keeps the type NONE. A CANCEL severity matches no case and also stays
        // NONE.
        if (message.length() > 0) {
            switch(status.getSeverity()) {
                case IStatus.OK:
                    messageType= IMessageProvider.NONE;
                    break;
                case IStatus.INFO:
                    messageType= IMessageProvider.INFORMATION;
                    break;
                case IStatus.WARNING:
                    messageType= IMessageProvider.WARNING;
                    break;
                case IStatus.ERROR:
                    messageType= IMessageProvider.ERROR;
                    break;
            }
        }
        // Called even for an empty message, which clears any earlier message from the page.
        setMessage(status.getMessage(), messageType);
    }
}
