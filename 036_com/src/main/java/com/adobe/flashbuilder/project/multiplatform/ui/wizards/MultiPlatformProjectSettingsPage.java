/*
 * Drives the settings page of the multi-platform project wizard. It offers one checkbox per target
 * platform, then the application-type controls, then the application descriptor settings. Each
 * checkbox change sends the selected platform IDs to the application-type control, which shows the
 * matching permissions and platform settings. Validation checks that at least one platform is
 * selected and that the project settings are valid, and it warns when the main application file or
 * its descriptor already exists, in which case the related controls are disabled. When the
 * descriptor is written, onApplicationDescriptorCreation collects permissions and extra settings
 * for every registered platform and passes them to that platform.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flexbuilder.mxml.editor.ui.wizards.AIRApplicationDescriptorSettingsControl;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.IPlatformPermissionsControl;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.IPlatformSpecificSettingsControl;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.MXMLMobileApplicationControl;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.ui.utils.IPlatformChangedListener;
import com.adobe.flexbuilder.project.ui.wizards.AbstractActionScriptProjectWizard;
import com.adobe.flexbuilder.project.ui.wizards.AbstractFlexProjectWizard;
import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardContainer2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class MultiPlatformProjectSettingsPage extends FlexBuilderWizardPage 
{
	/**
	 * Resizes the wizard dialog when the platform shown in the permissions or platform-settings
	 * area changes. Content of a different size would otherwise be clipped or leave gaps.
	 */
	private class TargetPlatformChangedListener implements IPlatformChangedListener
	{
		public TargetPlatformChangedListener() {}
		
		public void platformChanged(String newPlatformID) 
		{
			IWizardContainer container = getWizard().getContainer();
			// Only containers that support updateSize are resized; other containers keep their
			// size.
			if (container instanceof IWizardContainer2)
			{
				IWizardContainer2 container2 = (IWizardContainer2)container;
				container2.updateSize();
			}
		}
	}
	
	/**
	 * One checkbox per platform, in name order; each button's data holds its platform.
	 */
	private Button[] fPlatforms;
	private AIRApplicationDescriptorSettingsControl fApplicationSettings;
    private MXMLMobileApplicationControl         fApplicationTypeControl;
    
    /**
     * Also decides which project type's platforms are listed, and whether the getters below return
     * values or null.
     */
    private boolean hasApplicationTypeControls;
    private boolean hasScalingOptions;

	public MultiPlatformProjectSettingsPage(String pageName, boolean has_AppControls, boolean has_ScalingOPtions) 
	{
		super(pageName);
		
		setTitle(Messages.getString("MultiPlatformProjectSettingsPage.title")); //$NON-NLS-1$
        setDescription(Messages.getString("MultiPlatformProjectSettingsPage.description")); //$NON-NLS-1$
        // The page stays incomplete until createControl runs validation.
        setPageComplete(false);    
        
        hasApplicationTypeControls = has_AppControls;
        hasScalingOptions = has_ScalingOPtions;
	}

	public String getPageName() {
		return Messages.getString("MultiPlatformProjectSettingsPage.pageInfo.name");
	}

	public void createControl(Composite parent) 
	{
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        
        composite.setFont(parent.getFont());
        initializeDialogUnits(composite);
				
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout());
		
		// The platform checkboxes must exist before updateApplicationControl reads their state.
		createPlatformSelectionGroup(composite);
		
		fApplicationTypeControl = new MXMLMobileApplicationControl();
		fApplicationTypeControl.setHasApplicationTypeControl(hasApplicationTypeControls);
		fApplicationTypeControl.createControl(composite);
		// Either subcontrol may be absent, so a resize listener is added only to the ones that
		// exist.
		if (fApplicationTypeControl.getPermissionsControl() != null)
			fApplicationTypeControl.getPermissionsControl().addPlatformChangedListener(new TargetPlatformChangedListener());
		if (fApplicationTypeControl.getPlatformSettingsControl() != null)
			fApplicationTypeControl.getPlatformSettingsControl().addPlatformChangedListener(new TargetPlatformChangedListener());
		
        fApplicationSettings = new AIRApplicationDescriptorSettingsControl();
        fApplicationSettings.setHasScalingOptions(hasScalingOptions);
        fApplicationSettings.createControl(composite);
        
        
        // Every checkbox starts checked, so this first call sends all platform IDs.
        updateApplicationControl();
        
        Dialog.applyDialogFont(composite);
        setPageComplete(validatePage());		
	}
	
	 private void createPlatformSelectionGroup(Composite parentComp) {
	        Group group = new Group(parentComp, SWT.NONE);
	        group.setText(Messages.getString("MultiPlatformProjectSettingsPage.platformGroup")); //$NON-NLS-1$
	        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
	        group.setLayoutData(gridData);
	        GridLayout gridLayout = new GridLayout(3, true);
	        group.setLayout(gridLayout);
	        
	        // With application-type controls, lists the platforms for full application projects;
	        // without them, lists the platforms for script-only projects.
	        IPlatform[] allPlatforms = MultiPlatformManager.getManager().getPlatformsForProjectType(hasApplicationTypeControls ? IMultiPlatformProject.class :  IMultiPlatformActionScriptProject.class);

            ArrayList<IPlatform> platformsList = new ArrayList<IPlatform>(allPlatforms.length);
            
            for (IPlatform platform : allPlatforms)
            {
            	platformsList.add(platform);
            }
            
            // Sorts by display name with String.compareTo, which is case-sensitive, so "iOS" sorts
            // after "Android".
            Collections.sort(platformsList, new Comparator<IPlatform> ()
            		{
						@Override
						public int compare(IPlatform o1, IPlatform o2) 
						{
							return o1.getName().compareTo(o2.getName());
						}
            			
            		});
	        
	        fPlatforms = new Button[platformsList.size()];
	        for (int i = 0; i < platformsList.size(); ++i) {
	            fPlatforms[i] = new Button(group, SWT.CHECK);
	            IPlatform platform = platformsList.get(i);
	            fPlatforms[i].setText(MultiPlatformManager.getManager().getPlatformMnemonicName(platform));	            
	            fPlatforms[i].setData(platform);
	            fPlatforms[i].setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	            // Every platform starts selected.
	            fPlatforms[i].setSelection(true);
	            fPlatforms[i].addSelectionListener(new SelectionListener() {
	                @Override
	                public void widgetDefaultSelected(SelectionEvent e) {
	                    // A default selection, such as pressing Enter, forces the box back to
	                    // checked, so that gesture can never deselect a platform.
	                    if (e.widget != null)
	                    {
	                        ((Button)e.widget).setSelection(true);
	                    }
	                    updateApplicationControl();
	                }   
	                
	                @Override
	                public void widgetSelected(SelectionEvent e) {
	                	updateApplicationControl();
	                	// Validation runs after the application control is updated, so an empty
	                	// selection shows its error right away.
	                	setPageComplete(validatePage());
	                }    
	            });
            }
	        
        }
	    
    /**
     * Converts the checked platforms to IDs in checkbox order and sends them to the
     * application-type control, which may not exist yet.
     */
    public void updateApplicationControl() {
    	IPlatform[] platforms = getSelectedPlatforms();
    	String[] platformIDs = new String[platforms.length];
    	for (int i = 0; i < platforms.length; i++)
    	{
    		platformIDs[i] = platforms[i].getPlatformId();
    	}
    	if (fApplicationTypeControl != null) {
    		fApplicationTypeControl.selectedPlatformsChanged(platformIDs);
        }
    }
	
	public IPlatform[] getSelectedPlatforms() {
		ArrayList<IPlatform> selectedPlatforms = new ArrayList<IPlatform>();
        // Returns an empty array before the checkboxes are created, and also once the first
        // checkbox is disposed.
        if (fPlatforms != null && !fPlatforms[0].isDisposed() ) {
            for (Button platformButton : fPlatforms) {
                if (platformButton.getSelection()) {
                    selectedPlatforms.add((IPlatform)(platformButton.getData()));
                }
            }
        }
        return selectedPlatforms.toArray(new IPlatform[selectedPlatforms.size()]);
    }
	
	/**
     * {@inheritDoc}
     */
    @Override
    public void setVisible(boolean visible) {
        // The base page's visibility is changed only once its control exists.
        if (getControl() != null) {
            super.setVisible(visible);
        }
        
        // Re-checks the disk every time the page is shown, because earlier pages may have changed
        // the project location or the main file name.
        boolean mainFileExists = doesMainApplicationExist();
        boolean mainFileXmlExists = doesMainApplicationXmlExist();

        if (hasApplicationTypeControls)
        {
	        // An existing main file locks the application type. An existing descriptor locks
	        // permissions and platform settings, because those settings are written into the
	        // descriptor.
	        fApplicationTypeControl.setEnabled(!mainFileExists);
			fApplicationTypeControl.setPermissionsEnabled(!mainFileXmlExists);
			fApplicationTypeControl.setPlatformSettingsEnabled(!mainFileXmlExists);
        }
        
        fApplicationSettings.setEnabled(!mainFileExists);
        
        // The result is not used here; the call is made so that error and warning messages are
        // refreshed.
        validatePage();
    }
    
    /**
     * Validates on this page.
     * 
     * @return <code>true</code> if validation succeeded, <code>false</code> otherwise.
     */
    protected boolean validatePage() {
        // Clears the messages left by the previous run, since each check below sets at most one
        // message.
        setErrorMessage(null);
        setMessage(null, IMessageProvider.WARNING);
        setMessage(null, IMessageProvider.INFORMATION);
        
        if (getSelectedPlatforms().length == 0) {
            setErrorMessage(Messages.getString("MultiPlatformProjectSettingsPage.error.noPlatformSelected")); //$NON-NLS-1$
            return false;
        }

        // Project settings are validated only for a new project, and the first status that fails
        // stops validation.
        if (getASWizard().isNewProject()) {
            IMutableActionScriptProjectSettings description =
                getASWizard().createProjectSettings();
            if (!validateStatus(description.validate(true))) {
                return false;
            }
        }
        
        // When both files exist, only the main-file warning appears, because it is checked first.
        // Warnings do not make the page incomplete.
        if (doesMainApplicationExist()) 
        {
            IPath mainApplicationPath = getASWizard().createProjectSettings().getMainApplicationPath();
            String message = Messages.formatString("MultiPlatformProjectSettingsPage.warning.applicationExists", //$NON-NLS-1$
                new String[] {mainApplicationPath.lastSegment()});
            setMessage(message, IMessageProvider.WARNING);
        }
        else if (doesMainApplicationXmlExist())
        {
            IPath mainApplicationXmlPath = getMainApplicationXmlPath();
            String message = Messages.formatString("MultiPlatformProjectSettingsPage.warning.applicationXmlExists", //$NON-NLS-1$
                new String[] {mainApplicationXmlPath.lastSegment()});
            setMessage(message, IMessageProvider.WARNING);
        }

        setPageComplete(true);        
        return true;
    }
    
    /**
     * Builds the path as project location, then main source folder, then main application path.
     * For example, /ws/App with src and Main.mxml gives /ws/App/src/Main.mxml. Wizards for richer
     * project types use their own project settings instead of the basic ones.
     */
    private IPath getMainAppFilePath()
    {
        AbstractActionScriptProjectWizard asWizard = getASWizard();
        IActionScriptProjectSettings description = asWizard.createProjectSettings();
        if (asWizard instanceof AbstractFlexProjectWizard) {
        	description = ((AbstractFlexProjectWizard) asWizard).createFlexProjectSettings();
        }
        IPath mainSrcPath = description.getProjectLocation().append(description.getMainSourceFolder());
        return mainSrcPath.append(description.getMainApplicationPath());
    }
    
    private boolean doesMainApplicationExist()
    {
    	IPath mainApplicationPath = getMainAppFilePath();
    	return mainApplicationPath.toFile().exists();
    }
    
    /**
     * The descriptor path is derived from the main file path, so both files are always looked for
     * in the same source folder.
     */
    private IPath getMainApplicationXmlPath()
    {
    	IPath mainFilePath = getMainAppFilePath();
    	if (mainFilePath != null)
    	{
    		return ApolloProjectCore.getSourceApplicationXmlPath(mainFilePath);
    	}
    	
    	return null;
    }

    private boolean doesMainApplicationXmlExist()
    {
    	IPath appXmlPath = getMainApplicationXmlPath();
    	if (appXmlPath != null)
    	{
    		return appXmlPath.toFile().exists();
    	}
    	
    	return false;
    }
    
    /**
     * The cast requires that this page is hosted in a script project wizard.
     */
    protected AbstractActionScriptProjectWizard getASWizard() {
        return (AbstractActionScriptProjectWizard)getWizard();
    }
    
    public boolean isAutoOrients() {
    	return fApplicationSettings.isAutoOrients();
    }
    
    public boolean isFullScreen(){
    	return fApplicationSettings.isFullScreen();
    }
  
    public int getAutoScalingApplicationDPI(){
    	return fApplicationSettings.getAutoScalingApplicationDPI();
    }
    
   
	/**
	 * Retrieves the application type value from the ApplicationType control.
	 * 
	 * @return String - the type of the application, or null if there are no application type controls.
	 */
    public String getApplicationType(){
    	// The getters in this group return null when the page was built without application-type
    	// controls.
    	return hasApplicationTypeControls ?
    			fApplicationTypeControl.getApplicationType() : null;
    }
    
    /**
     * Returns the labels of the views the user has chosen to generate.
     * 
     * @return  String[] views
     */
    public String[] getSectionLabels() {
    	return hasApplicationTypeControls ? fApplicationTypeControl.getViewLabels() : null;
    }
    
    /**
     * Returns the application type and its related information.
     * 
     * @return ApplicationTypeInfo object, or null if there are no application type controls.
     */
    public MXMLMobileApplicationControl.ApplicationTypeInfo getApplicationTypeInfo() {
    	return hasApplicationTypeControls ? fApplicationTypeControl.getApplicationTypeInfo() : null;
    }
    
    /**
     * Returns a package name, to which the generated view classes will be placed.
     * 
     * @return the views package name, or null if there are no application type controls.
     */
    public String getViewsPackageName() {
    	return hasApplicationTypeControls ? fApplicationTypeControl.getViewsPackageName() : null;
    }
    
    /**
     * Called while the application descriptor is being written. It remembers the control's state
     * first, then lets each registered platform, not only the selected ones, add its entries.
     */
    public void onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project, IApplicationXMLModelWriter appXmlModelWriter) 
    {
    	IPlatformPermissionsControl permissionsControl = fApplicationTypeControl.getPermissionsControl();
    	IPlatformSpecificSettingsControl platformSettingsControl = fApplicationTypeControl.getPlatformSettingsControl();
    	fApplicationTypeControl.rememberState();
    	
    	if (fPlatforms != null)
    	{
	    	List<IPlatformPermissions> permissions = null;
	    	Object additionalSettingsData = null;
	    	for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms())
	    	{
	    		// Values are reset for each platform so none carry over from the previous one.
	    		permissions = null;
	    		if (permissionsControl != null)
	    		{
	    			// The control returns null for unselected platforms, so those platforms fall
	    			// back to their saved permissions below.
	    			permissions = permissionsControl.getPlatformPermissions(platform);
	    		}
	    		// If the control gave no permissions, fall back to the persisted ones
	    		if (permissions == null)
	    		{
	    			permissions = MultiPlatformPlugin.getDefault().getPlatformPermissions(platform.getPlatformId());
	    		}
	    		
	    		if (platformSettingsControl != null)
	    		{
	    			additionalSettingsData = platformSettingsControl.getAdditionalSettingsData(platform);	    			
	    		}
	    		else
	    		{
	    			additionalSettingsData = null;
	    		}
	    		
	    		IStatus status = platform.onApplicationDescriptorCreation(project, appXmlModelWriter, permissions, additionalSettingsData);
	    		if (!status.isOK())
	    		{
	    			// A platform that fails gets an error dialog, and the loop goes on to the
	    			// remaining platforms.
	    			MessageDialog.openError(getShell(), Messages.getString("MultiPlatformProjectSettingsPage.error.title"), status.getMessage());
	    		}
	    	}
    	}
    	
    	// Listeners are told about the XML file even if some platforms reported errors.
    	project.informXMLFileCreationListerners(appXmlModelWriter);    	
    }    
}
