/*
 * Shows a wizard page with two radio buttons that choose whether the SWF is built by the tool or
 * compiled on the server, and writes that choice into the wizard's server configuration as a
 * build-SWF flag. The configuration is written only from the selection listener, so the
 * preselected buildSwf state is not recorded until the user clicks a button. The page is always
 * complete, and Next always leads to the project location page.
 */
package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 *  This page asks whether the user wants the tool to compile the SWF
 *  or if they want the server to compile for them.
 * 
 * 
 */
public class FlexProjectAskToolCompilePage extends FlexProjectWizardPage {

	private Button buildSwf;
	private Button serverCompile;
		

	protected FlexProjectAskToolCompilePage(String pageName)
	{
		super(pageName);
		this.setTitle(FlexProjectUI.getString("wizard.createFlexProjectTitle")); //$NON-NLS-1$ 
		this.setDescription(FlexProjectUI.getString("wizard.FlexProjectAskToolCompilePage.pageDescription"));
	}

	public void createControl(Composite parent)
	{	
        this.initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        // Four vertical dialog units become the pixel gap FormLayout leaves between attached
        // controls, using the font metrics that initializeDialogUnits set up.
        int spacing = convertVerticalDLUsToPixels(4);
        layout.spacing = spacing;
        composite.setLayout(layout);

        // label
        Label label = new Label(composite, SWT.LEFT);
        label.setText(FlexProjectUI.getString("wizard.FlexProjectAskToolCompilePage.askHowToCompile"));
        FormData data = new FormData();
        
        label.setLayoutData(data);

        buildSwf = new Button(composite, SWT.RADIO);
        buildSwf.setText(FlexProjectUI.getString("wizard.FlexProjectAskToolCompilePage.compileWithTool"));
        // Tool compilation is preselected; SWT radio buttons in the same composite are mutually
        // exclusive, so checking either one unchecks the other.
        buildSwf.setSelection(true);
        data = new FormData();
        data.left = new FormAttachment(2, 0);
        data.top = new FormAttachment(label, 0, SWT.BOTTOM);
        buildSwf.setLayoutData(data);
        
        
        serverCompile = new Button(composite, SWT.RADIO);
        serverCompile.setText(FlexProjectUI.getString("wizard.FlexProjectAskToolCompilePage.compileOnServer"));
        // One listener serves both buttons and always reads buildSwf, so whichever button fires,
        // the flag is true exactly when tool compilation is checked.
        SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				getServerConfiguration().setBuildSWFFile(buildSwf.getSelection());
			}
        };
        buildSwf.addSelectionListener(listener);
        serverCompile.addSelectionListener(listener);
        
        data = new FormData();
        data.left = new FormAttachment(2, 0);
        data.top = new FormAttachment(buildSwf, 0, SWT.BOTTOM);
        serverCompile.setLayoutData(data);
        
        
        setControl(composite);
        Dialog.applyDialogFont(composite);
        setPageComplete(true);
	}
	
	public IWizardPage getNextPage()
	{
		// Returns null while the page has no wizard; otherwise the cast requires the owning wizard
		// to be a FlexProjectWizard.
		if (getWizard() == null)
			return null;		
		
		return ((FlexProjectWizard)getWizard()).getProjectLocationPage();
	}
}
