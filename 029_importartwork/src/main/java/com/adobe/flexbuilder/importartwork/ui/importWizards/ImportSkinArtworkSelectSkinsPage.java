/*
 * Wizard page that lists the importer's skin items in a checkable table, with check-all and
 * uncheck-all buttons. Each check change, table edit or button press re-runs validatePage.
 * validatePage validates the checked items and sets the page's message and completion state.
 * createControl fills the table from the wizard's importer and records the project and artwork
 * file path used. setVisible compares those recorded values with the importer's current ones and
 * rebuilds the table when either has changed. getSelectedSkins gives the checked items to the
 * wizard on finish.
 */
package com.adobe.flexbuilder.importartwork.ui.importWizards;

import com.adobe.flexbuilder.importartwork.Messages;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkImporter;
import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class ImportSkinArtworkSelectSkinsPage extends WizardPage implements ICheckStateListener, ISkinTableModifyListener {

	private static final int SKINS_TABLE_INITIAL_HEIGHT = 360;
	private static final int SKINS_TABLE_NAME_COLUMN_WIDTH = 260;
	private static final int SKINS_TABLE_STYLE_COLUMN_WIDTH = 140;
	private static final int SKINS_TABLE_PART_COLUMN_WIDTH = 180;
	private SkinArtworkTable skinsTable;
	private Button checkAll;
	private Button uncheckAll;
	/**
	 * Set to true only by validatePage when nothing is checked. createControl reads it right after
	 * its first validation.
	 */
	private boolean noItemsToImport;

	/**
	 * The project and artwork file the table was last filled from. setVisible compares them to
	 * decide whether to rebuild.
	 */
	private IProject currentProject;
	private IPath skinArtworkFilePath;
	
	public ImportSkinArtworkSelectSkinsPage(String pageName) {
		super(pageName);
		this.setTitle(pageName);
		this.setDescription(Messages.getString("ImportSkinArtworkSelectSkinsPage.description")); //$NON-NLS-1$
		// The page stays incomplete until validatePage approves at least one checked item.
		this.setPageComplete(false);
		noItemsToImport = false;
	}
	
    /**
     * Returns true and leaves the messages alone if the table does not exist yet or has been
     * disposed. Otherwise it stops at the first checked item whose status is ERROR, shows that
     * message and marks the page incomplete. With no errors, only the last item's status is kept:
     * its warning, if any, is shown and the page is marked complete. With nothing checked, it
     * shows the "must select" error.
     */
    protected boolean validatePage() {       
        if (skinsTable == null || skinsTable.getTable() == null || skinsTable.getTable().isDisposed())
            return true;
        ISkinArtworkItem[] checkedItems = skinsTable.getCheckedItems();
        if (checkedItems != null && checkedItems.length != 0) {
            IStatus status = Status.OK_STATUS;
            for ( int i=0; i < checkedItems.length; i++) {
                status = checkedItems[i].validate();
                if (status.matches(IStatus.ERROR))
                    break;
            }
            if (status.matches(IStatus.ERROR)) {
                this.setErrorMessage(status.getMessage());
                this.setPageComplete(false);
            } else {
                this.setErrorMessage(null);
                if (status.getSeverity() == IStatus.WARNING)
                    this.setMessage(status.getMessage(), IMessageProvider.WARNING);
                this.setPageComplete(true);                
            }
            return !(status.matches(IStatus.ERROR));
        } else {
            this.setErrorMessage(Messages.getString("ImportSkinArtworkSelectSkinsPage.error.mustSelecItemsToImport")); //$NON-NLS-1$
            this.setPageComplete(false);
            noItemsToImport = true;
            return false;
        }
    }	

	private void createButtonsArea(Composite parent) {
		Composite buttonsArea = new Composite(parent, SWT.NONE);
		RowLayout rowLayout  = new RowLayout();
		buttonsArea.setLayout(rowLayout);
		checkAll = new Button(buttonsArea, SWT.PUSH);
		checkAll.setText(Messages.getString("ImportSkinArtworkSelectSkinsPage.checkAll")); //$NON-NLS-1$
		// Both buttons change every check state and then call validatePage directly.
		checkAll.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected(SelectionEvent e) {
		        skinsTable.setAllChecked(true);	
				validatePage();
		    }
		});
		uncheckAll = new Button(buttonsArea, SWT.PUSH);
		uncheckAll.setText(Messages.getString("ImportSkinArtworkSelectSkinsPage.uncheckAll")); //$NON-NLS-1$
		uncheckAll.addSelectionListener(new SelectionAdapter () {
		    public void widgetSelected(SelectionEvent e) {
				skinsTable.setAllChecked(false);		
				validatePage();
		    }
		});
	}

	
	/**
	 * Reads the project and skins from the wizard's importer, so the importer's target source
	 * folder and artwork file must already be set when the page controls are created.
	 */
	private void createSkinsTable(Composite parent) {
		ImportSkinArtworkWizard wizard = (ImportSkinArtworkWizard)this.getWizard();
		IProject project = wizard.getSkinImporter().getTargetSourceFolder().getProject();
		
		Composite skinsTableArea = new Composite(parent, SWT.NONE);
		GridData skinsTableData = new GridData(GridData.FILL_BOTH);
		skinsTableData.heightHint = SKINS_TABLE_INITIAL_HEIGHT;		
		skinsTableArea.setLayoutData(skinsTableData);

		GridLayout skinsTableLayout = new GridLayout();
		skinsTableLayout.numColumns = 1;
		skinsTableLayout.makeColumnsEqualWidth = false;
		skinsTableLayout.marginWidth = 0;
		skinsTableLayout.marginHeight = 0;	
		skinsTableArea.setLayout(skinsTableLayout);

		skinsTable = new SkinArtworkTable(skinsTableArea, project, wizard.getSkinImporter().getSkins());
		skinsTable.setColumnWidths(SKINS_TABLE_NAME_COLUMN_WIDTH, SKINS_TABLE_STYLE_COLUMN_WIDTH, SKINS_TABLE_PART_COLUMN_WIDTH);
		// Listens for both check changes and cell edits, so any change in the table re-runs
		// validation.
		skinsTable.addCheckStateListener(this);
		skinsTable.addModifyListener(this);
		// Records the inputs this table was built from, for the comparison in setVisible.
		this.currentProject = project;
		this.skinArtworkFilePath = wizard.getSkinImporter().getSkinArtworkFile().getPath();
	}

	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite topLevel = new Composite(parent, SWT.NONE);
		topLevel.setLayout(new GridLayout());
		topLevel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL));
		topLevel.setFont(parent.getFont());
		PlatformUI.getWorkbench().getHelpSystem().setHelp(topLevel, "com.adobe.flexbuilder.help.ImportSkinArtworkWizard");  //$NON-NLS-1$

		Label skinsLabel = new Label(topLevel, SWT.NONE);
		skinsLabel.setText(Messages.getString("ImportSkinArtworkSelectSkinsPage.skins"));  //$NON-NLS-1$
		
		createSkinsTable(topLevel);
		createButtonsArea(topLevel);

		// First validation sets the completion state. If some items are checked, the messages are
		// then cleared, so the page does not open showing item errors while it stays incomplete.
		// If nothing is checked, the "must select" error stays visible.
		validatePage();	// set completion state
		if (!noItemsToImport) {
		    this.setErrorMessage(null);
		    this.setMessage(null);
		}
		setControl(topLevel);
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		ImportSkinArtworkWizard wizard = ((ImportSkinArtworkWizard)this.getWizard());
        ISkinArtworkImporter importer = wizard.getSkinImporter();
        IProject project = importer.getTargetSourceFolder().getProject();
        
		// Rebuilds the table only when the target project or the artwork file path differs from
		// what the table was built from.
		if (!this.currentProject.equals(project) || !importer.getSkinArtworkFile().getPath().equals(this.skinArtworkFilePath)) {
            ISkinArtworkItem[] items = (ISkinArtworkItem [])null;
            // Earlier check states are carried over only when the artwork file is unchanged, that
            // is, when only the project changed. A new file starts with the table's own initial
            // check states.
            if (importer.getSkinArtworkFile().getPath().equals(this.skinArtworkFilePath)) {
                items = skinsTable.getCheckedItems();
            }
	        // Clears the old rows before the table is refilled with the importer's current skins.
	        skinsTable.getTable().clearAll();
			skinsTable.initialize(project, importer.getSkins());
			this.currentProject = project;
			if (items != null)
			    skinsTable.setCheckedItems(items);
			this.skinArtworkFilePath = importer.getSkinArtworkFile().getPath();
			// Revalidates because the set of checked items may have changed.
			this.validatePage();
		}
	}
	
	public void checkStateChanged(CheckStateChangedEvent event) {
		validatePage();
	}

	public void tableModified(SkinTableModifyEvent event) {
		validatePage();		
		
	}

	/**
	 * Returns null if the table was never created or has been disposed; otherwise returns the
	 * checked items.
	 */
	public ISkinArtworkItem[] getSelectedSkins() {
		if (skinsTable == null || skinsTable.getTable() == null || skinsTable.getTable().isDisposed())
			return null;
		return skinsTable.getCheckedItems();
	}

}
