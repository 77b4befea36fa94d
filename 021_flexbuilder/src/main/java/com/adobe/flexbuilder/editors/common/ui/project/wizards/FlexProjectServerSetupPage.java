/*
 * Abstract wizard page that hosts a ServerProperties control for the server root folder, URL and
 * context root, and copies those values into the wizard's server configuration whenever the
 * control notifies its observers. Subclasses must set the protected default and last-used strings
 * before createControl runs, because they are read only when the config is built. Subclasses may
 * also override the two example hooks, which return null here. The page leads to the wizard's
 * project location page, and the control reports validity through isValid and setValid, which map
 * to page completion.
 */
package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexbuilder.editors.common.ui.project.utils.IDialogOrWizardPage;
import com.adobe.flexbuilder.editors.common.ui.project.utils.ServerProperties;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public abstract class FlexProjectServerSetupPage extends FlexProjectWizardPage  implements IDialogOrWizardPage
{
	private ServerProperties serverProperties;
	
	protected String lastPathSetting;
	protected String lastURLSetting;
	protected String lastContextSetting;
	protected String originalDefaultServerStr;
	protected String originalDefaultURLStr;
	protected String originalDefaultContextStr;
	protected String useDefaultLabel;
	    
	protected EnablingComposite createFolderExamples(Composite parent) {
		return null;
	}
	
	protected EnablingComposite createURLExamples(Composite parent) {
		return null;
	}

	public FlexProjectServerSetupPage(String pageName)
	{
		super(pageName);

		setTitle(FlexProjectUI.getString("wizard.createFlexProjectTitle"));
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
			initializeDialogUnits(parent);

			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayoutData(new GridData(GridData.FILL_BOTH));
			composite.setFont(parent.getFont());
			composite.setLayout(new GridLayout(1, false));


			// The anonymous config passes the example callbacks back to this page's overridable
			// hook methods, so subclasses supply the example composites.
			serverProperties = new ServerProperties(composite, this, new ServerProperties.ServerPropertiesConfig(false, false, true, originalDefaultServerStr, originalDefaultURLStr, originalDefaultContextStr, lastPathSetting, lastURLSetting, lastContextSetting, useDefaultLabel)
			{
				public EnablingComposite configCreateFolderExamples(Composite parent) {
					return FlexProjectServerSetupPage.this.createFolderExamples(parent);
				};
				public EnablingComposite configCreateURLExamples(Composite parent) {
					return FlexProjectServerSetupPage.this.createURLExamples(parent);
				};					
			});

			// Copy the server settings over to the server configuration
			Observer settingsUpdater;
			serverProperties.addObserver(settingsUpdater = new Observer(){
				public void update(Observable o, Object arg)
				{
					getServerConfiguration().setServerRootFolder(serverProperties.getServerRootFolderPath());
					getServerConfiguration().setServerRootURL(serverProperties.getServerURL());
					getServerConfiguration().setServerContextRoot(serverProperties.getContextRoot());
				}				
			});
			
			setControl(composite);
			
			// Calls the observer once directly so the server configuration holds the initial
			// values even if the user changes nothing.
			settingsUpdater.update(serverProperties, null);
			Dialog.applyDialogFont(composite);
	}

    /**
     * Returns the project location page of the wizard, or null when there is no wizard.
    */
	public IWizardPage getNextPage()
	{
        if (getWizard() == null)
            return null;
        
        return getFlexProjectWizard().getProjectLocationPage();	
	}
	
    /**
     * Returns the given layout unchanged and ignores margins.
     */
    public GridLayout initGridLayout(GridLayout layout, boolean margins)
    {
        return layout;
    }
	
    public boolean isValid()
	{
		return isPageComplete();
	}
	
	public void setValid(boolean valid)
	{
		setPageComplete(valid);
	}
}
