/*
 * Shows a wizard page for choosing no server, CF server or enterprise server integration, plus a
 * nested choice of tool or server compilation for the enterprise option when
 * hasServerCompileOption allows it. One selection listener on every radio button recomputes the
 * server type and build-SWF flag from the current button states and writes both into the wizard's
 * server configuration. getNextPage then reads that configuration to send the wizard either to the
 * server setup page or straight to the project location page.
 */
package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.ui.widgets.RadioGroup;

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
 *  This page asks whether the user wants no server integration, CFRS support
 *  or FDS support.
 * 
 *
 */
public class FlexProjectAskUseServerPage extends FlexProjectWizardPage {

	protected Button noServer;
	
	/**
	 * These two buttons exist only when hasServerCompileOption returns true and stay null
	 * otherwise, so each use is guarded by that same check.
	 */
	protected Button toolCompileWithServer;
	protected Button serverCompile;
	
	protected Button cfrsServer;
	protected Button fdsServer;
	
	protected RadioGroup fdsCompileGroup;

	public FlexProjectAskUseServerPage(String pageName) {
		
		super(pageName);
		this.setTitle(FlexProjectUI.getString("wizard.createFlexProjectTitle"));
		this.setDescription(FlexProjectUI.getString("wizard.askServerPageDescription"));
		
		// Marked complete up front because any combination of checked buttons is a valid answer,
		// with no server selected by default.
		this.setPageComplete(true);
		
	}
	public void createControl(Composite parent)
	{
        this.initializeDialogUnits(parent);
        Composite composite = new Composite(parent, SWT.NONE);
        FormLayout layout = new FormLayout();
        int spacing = convertVerticalDLUsToPixels(4);
        layout.spacing = spacing;
        composite.setLayout(layout);

        // label
        Label label = new Label(composite, SWT.LEFT);
        label.setText(getHeaderLabel());
        FormData data = new FormData();
        label.setLayoutData(data);

        noServer = new Button(composite, SWT.RADIO);
        noServer.setText(FlexProjectUI.getString("wizard.askServerNo"));
        noServer.setSelection(true);
        data = new FormData();
        data.left = new FormAttachment(2, 0);
        data.top = new FormAttachment(label, 0, SWT.BOTTOM);
        noServer.setLayoutData(data);

        cfrsServer = new Button(composite, SWT.RADIO);
        cfrsServer.setText(FlexProjectUI.getString("wizard.cfrs"));
        data = new FormData();
        data.left = new FormAttachment(2, 0);
        data.top = new FormAttachment(noServer, 0, SWT.BOTTOM);
        cfrsServer.setLayoutData(data);
        
        fdsServer = new Button(composite, SWT.RADIO);
        fdsServer.setText(FlexProjectUI.getString("wizard.fds"));
        data = new FormData();
        data.left = new FormAttachment(2, 0);
        data.top = new FormAttachment(cfrsServer, 0, SWT.BOTTOM);
        fdsServer.setLayoutData(data);
        
        // The compile choices are indented to 6% of the width under the enterprise button and
        // start disabled because no server is preselected; the listener enables them only while
        // fdsServer is checked.
        if (hasServerCompileOption()) {
            fdsCompileGroup = new RadioGroup(composite);
            data = new FormData();
            data.left = new FormAttachment(6, 0);
            data.top = new FormAttachment(fdsServer, 0, SWT.BOTTOM);
            fdsCompileGroup.setLayoutData(data);

            layout = new FormLayout();
            spacing = convertVerticalDLUsToPixels(4);
            layout.spacing = spacing;
            fdsCompileGroup.setLayout(layout);
            
            toolCompileWithServer = fdsCompileGroup.addRadioButton(FlexProjectUI.getString("wizard.askServerStandard"));
            toolCompileWithServer.setText(FlexProjectUI.getString("wizard.askServerStandard"));
            data = new FormData();
            toolCompileWithServer.setLayoutData(data);
            // Tool compilation is the nested default, so choosing enterprise for the first time
            // yields a build flag of true.
            toolCompileWithServer.setSelection(true);
            
            serverCompile = fdsCompileGroup.addRadioButton(FlexProjectUI.getString("wizard.askServerEnterprise"));
            serverCompile.setText(FlexProjectUI.getString("wizard.askServerEnterprise"));
            data = new FormData();
            data.top = new FormAttachment(toolCompileWithServer, 0, SWT.BOTTOM);
            serverCompile.setLayoutData(data);
            
            fdsCompileGroup.setEnabled(false);
        }
        // Ignores the event and recomputes from the checked states on every click. Example:
        // fdsServer checked with serverCompile checked gives ENTERPRISE_SERVER and build flag
        // false; cfrsServer checked gives CF_SERVER and true whatever the nested buttons show.
        SelectionListener listener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FlexServerType st;
				boolean bsf;
				
				FlexServerConfiguration config = ((FlexProjectWizard)getWizard()).getServerConfiguration();
				
				if (fdsServer.getSelection())
				{
					st = FlexServerType.ENTERPRISE_SERVER;
					if (hasServerCompileOption()) {
						assert (toolCompileWithServer.getSelection() || serverCompile.getSelection()); 
						bsf = toolCompileWithServer.getSelection();
					}
					else
						bsf = true;
				}
				else if (cfrsServer.getSelection())
				{
					st = FlexServerType.CF_SERVER;
					bsf = true; // cf doesn't have this option
				}
				else
				{
					st = FlexServerType.NO_SERVER;
					bsf = true;
				}
				
				config.setFlexServerType(st);
				config.setBuildSWFFile(bsf);
				
				// A disabled nested choice keeps its checked state, and that state counts again as
				// soon as enterprise is reselected.
				if (hasServerCompileOption())
					fdsCompileGroup.setEnabled(fdsServer.getSelection());
			}
        	
        };
        noServer.addSelectionListener(listener);
        cfrsServer.addSelectionListener(listener);
        fdsServer.addSelectionListener(listener);
        if (hasServerCompileOption()) {
            toolCompileWithServer.addSelectionListener(listener);
            serverCompile.addSelectionListener(listener);
        }
        
        setControl(composite);
        Dialog.applyDialogFont(composite);
	}
	
	/**
	 * Overridable hook for the header text above the radio buttons.
	 */
	protected String getHeaderLabel() {
		return FlexProjectUI.getString("wizard.askServer");
	}
	
	/**
	 * Overridable switch; when it returns false, the nested compile buttons are never created and
	 * enterprise integration always builds the SWF with the tool.
	 */
	protected boolean hasServerCompileOption() {
		return true;
	}
	
	public IWizardPage getNextPage()
	{
		if (getWizard() == null)
			return null;
		
		// Called on every Next before routing, whichever page is chosen next.
		getFlexProjectWizard().resetPages();
		
		// Skip the server setup page if there isn't a server
		if (getServerConfiguration().getFlexServerType() == FlexServerType.NO_SERVER)
			return getFlexProjectWizard().getProjectLocationPage();
		else
		{
			// CF and enterprise types both lead to the setup page, which the assert expects the
			// wizard to supply.
			assert (getFlexProjectWizard().getServerSetupPage() != null);
			return getFlexProjectWizard().getServerSetupPage();
		}
	}
}
