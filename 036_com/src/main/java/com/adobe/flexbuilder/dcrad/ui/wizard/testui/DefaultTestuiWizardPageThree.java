package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.dcrad.Messages;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Third page with a fixed choice: create a new type or add to an existing one, followed by a tree
 * of existing types.
 */
public final class DefaultTestuiWizardPageThree extends AbstractTestuiWizardPageThree {

	public DefaultTestuiWizardPageThree(String pageName) {
		super(pageName);
	}
	
	@Override
	protected void createComplexResultComposite(Composite parent) {

		// Create the group composite
		Group optionsGroup = new Group(parent, SWT.NONE);
		optionsGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		optionsGroup.setLayout(new GridLayout(2, false));
		optionsGroup.setText(Messages.getString("DefaultTestuiWizardPageThree.TopGroupName")); //$NON-NLS-1$

		// Create the Create new Input type option
		createCreateNewTypeOptionControls(optionsGroup);

		// Create the Add to existing Input type option
		createAddToExistingTypeOptionControls(optionsGroup);

		// Create the separater
		SWTUtil.createSeperator(parent, 1, 10, 2, 1);

		// Add the tree viewer to select the existing complex object
		Group resultGroup = new Group(parent, SWT.NONE);
		resultGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		resultGroup.setLayout(new GridLayout(1, false));
		resultGroup.setText(Messages.getString("DefaultTestuiWizardPageThree.BottomGroupName")); //$NON-NLS-1$
		
		// Create the generic tree
		createTreeViewer(resultGroup, false);

		// Go back and check later with reading the state
		setPageComplete(false);
	}
	
	@Override
	public void doSetVisible(boolean visible) {

	}

	@Override
	public void setWizard(IWizard newWizard) {
		super.setWizard(newWizard);
	}

	
	

}
