package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.IProjectBuildPackagingUI;
import com.adobe.flexbuilder.project.ui.utils.ProjectBuildPackagingUI;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class BuildPackagingPropertyPage extends AbstractFlexProjectPropertyPage
{
	protected IProjectBuildPackagingUI buildPackagingUI;
	
	@Override
	protected Control createContents(Composite parent)
	{
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.BuildPackagingPropertyPage"); //$NON-NLS-1$
		
        buildPackagingUI = new ProjectBuildPackagingUI(getAIRProject(), getCurrentBuildTargetPlatformId(), getCurrentBuildTargetName());
        // The parent type is a numeric code passed through unchanged to the packaging UI.
        buildPackagingUI.setParentType(1);
        buildPackagingUI.createPlatformPackagingContents(parent);
        // The package type is forced to AIR after the contents are built; performDefaults does the
        // same again.
        buildPackagingUI.setPackageType(IApolloBuildTargetSettings.IPackageType.AIR);
        
        buildPackagingUI.addObserver(new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// Every change in the packaging UI validates the page again right away.
				validate();
			}
		});

		// Make sure we clear out any messages left over.
        setMessage(null);
        setErrorMessage(null);

		// No wrapper composite is made; the packaging UI builds directly into the parent.
		return parent;
	}
	
	protected void validate()
	{
		IStatus status = buildPackagingUI.validate(false);
		// Warnings still allow Apply and OK; only errors make the page invalid.
		setValid(status.isOK() || status.getSeverity() == IStatus.WARNING);
       
        setMessage(null);
        if(status.getSeverity() == IStatus.WARNING)
        {
        	// A warning is shown as a message, and the error message is cleared so it does not
        	// hide the warning.
        	setMessage(status.getMessage(), IMessageProvider.WARNING);
        	setErrorMessage(null);
        }
        else
        {        
        	setErrorMessage(status.isOK() ? null : status.getMessage());
        }
	}

	protected IAIRBasedProject getAIRProject()
	{
		// We should only be displaying this page if our project is an apollo project.
		IActionScriptProject project = getActionScriptProject();
		assert project instanceof IAIRBasedProject; 
		// The cast fails with ClassCastException if the project is not AIR-based and assertions
		// are off.
		return (IAIRBasedProject)project;
	}
	
	/**
	 * Provides the ID of the current build target platform.  By default it returns "default";
	 * subclasses may override this method to return another platform ID.
	 *@return String 
	 */
	protected String getCurrentBuildTargetPlatformId()
	{
		return "default";
	}

	/**
	 * Provides the name of the current build target.  By default it returns "default";
	 * subclasses may override this method to return another build target name.
	 *@return String 
	 */
	protected String getCurrentBuildTargetName()
	{
		return "default";
	}
	
	/**
	 * Returns the appropriate standard build target name when one is not using a custom build.  This is a modified
	 * version of {@link #getCurrentBuildTargetName()} which ALWAYS returns the build target name for the standard
	 * build target (i.e., NOT the custom name).
	 * 
	 * @param currentPlatformId The build target platform ID IF this page is being used as part of a 
	 * "Platform Package" tab in a dialog. Otherwise, the default platform ID is used.
	 * @param currentBuildTargetName The build target name IF this page is being used as part of a "Platform Package"
	 * tab in a dialog.  Otherwise, the default build target name is used.
	 * @return String The name of the standard AIR build target for the specified build target platform ID and custom
	 * build name.
	 */
	protected String getCurrentStandardBuildTargetName(String currentPlatformId, String currentBuildTargetName)
	{
		// Default to null.  Subclasses may override this.
		return null;
	}
	
	/**
	 * Convenience method to obtain a new mutable settings object for the build target.  By default this functionality
	 * will behave as if this parent (or container) class is being used standalone.  But for subclasses (used as part
	 * of the Platform Packaging tab of a dialog) this will return a settings object for the platform ID and build target
	 * name being used within the tab.
	 */
	protected IMutableApolloBuildTargetSettings createNewBuildTargetSettings()
	{
		// Note that we need to consider custom build targets. Otherwise, if we create a settings object
		// using a custom build target, then we can lose the custom build target info.
		String platformId = getCurrentBuildTargetPlatformId();
		String buildTargetName = getCurrentBuildTargetName();
		// The standard build target name is null by default; subclasses supply it for custom
		// targets.
		return ApolloProjectCore.createBuildTargetSettings(platformId, buildTargetName, getCurrentStandardBuildTargetName(platformId, buildTargetName));
	}

	protected IApolloBuildTargetSettings getCurrentBuildTargetSettings()
	{
		// Check the current project settings for the settings and return it.  By default, this will return the settings
		// for the default platform and default build target name.
		IMutableApolloActionScriptProjectSettings projectSettings = (IMutableApolloActionScriptProjectSettings)getActionScriptProject().getProjectSettingsClone();
		// Get the existing settings.
		IApolloBuildTargetSettings buildTargetSettings = (IApolloBuildTargetSettings)projectSettings.getBuildTargetSettings(getCurrentBuildTargetPlatformId(), getCurrentBuildTargetName());
		
		// If the settings exists, then return it.  Otherwise, create a new one
		if(buildTargetSettings != null)
			return buildTargetSettings;
		else
			return createNewBuildTargetSettings();
	}
	
	protected IMutableApolloBuildTargetSettings getCurrentBuildTargetSettingsClone()
	{
		// Check the current project settings for the settings and return it.  By default, this will return the settings
		// for the default platform and default build target name.
		IMutableApolloActionScriptProjectSettings projectSettings = (IMutableApolloActionScriptProjectSettings)getActionScriptProject().getProjectSettingsClone();
		// Get the existing settings.
		IMutableApolloBuildTargetSettings buildTargetSettings = (IMutableApolloBuildTargetSettings)projectSettings.getBuildTargetSettingsClone(getCurrentBuildTargetPlatformId(), getCurrentBuildTargetName());
		
		// If the settings exists, then return it.  Otherwise, create a new one
		if(buildTargetSettings != null)
			return buildTargetSettings;
		else
			return createNewBuildTargetSettings();
	}
	
	protected IMutableApolloActionScriptProjectSettings getCurrentProjectSettingsClone()
	{
		return (IMutableApolloActionScriptProjectSettings) getActionScriptProject().getProjectSettingsClone();
	}

	@Override
	protected boolean applyProjectSettings()
	{
		IMutableApolloActionScriptProjectSettings projectSettings = getCurrentProjectSettingsClone();
		
		// Apply the settings edited in the UI to the project settings immediately
		buildPackagingUI.applySettings(projectSettings);
		if(projectSettings == null)
			return false;
		
		// Allow subclasses the opportunity to apply additional settings to the settings clone
		applyAdditionalSettings(projectSettings);
		
		// and apply.
		return setProjectDescription(getAIRProject(), projectSettings);
	}
	
	/**
	 * Method used to apply additional settings to the project settings object before it is saved.
	 * Subclasses should override this method when they need to persist additional panel-specific
	 * attributes which are not part of the basic packaging settings.
	 */
	protected void applyAdditionalSettings(IMutableApolloActionScriptProjectSettings projectSettings)
	{
		// By default, additional settings are just ignored.
	}
	
	@Override
	protected void performDefaults()
	{
		// The base defaults run first. Then the packaging UI, which is null before createContents,
		// resets itself and forces AIR again.
		super.performDefaults();
		
		if(buildPackagingUI != null)
		{
			buildPackagingUI.performDefaults();
			buildPackagingUI.setPackageType(IApolloBuildTargetSettings.IPackageType.AIR);
		}
	}

	@Override
	public void setVisible(boolean visible)
	{
		if(!visible)
		{
			// Hiding the page prompts the user only when a subclass reports that the settings need
			// it. The base class never prompts.
			IMutableApolloBuildTargetSettings settings = getCurrentBuildTargetSettingsClone();
			if(needToPromptApplyDialog(settings))
			{
				int result = promptUnsavedChanges(getUnsavedChangesDialogTitle(), getPropertyPageName());
				// 0 is the first ("apply") choice of the prompt.
				if(result == 0)
				{
					// The settings are saved before the page is hidden by the call below.
					performOk();
				}
			}
		}
		super.setVisible(visible);
	}
	
	/**
	 * This method should be overriden by subclasses that wish to be prompted to apply changes.  Otherwise, we cannot prompt if
	 * certain changes are available if this method is not implemented.
	 */
	protected boolean needToPromptApplyDialog(IMutableApolloBuildTargetSettings settings)
	{
		return false;
	}
	
	/**
	 * Convenience method to get the appropriate property page name to display in the unsaved changes dialog.  Subclasses
	 * wishing to provide custom names should override this method.
	 */
	protected String getPropertyPageName()
	{
		return FlexProjectUI.getString("BuildPackagingPropertyPage.name");
	}
	
	/**
	 * Convenience method to get the title of the unsaved changes dialog.  Subclasses should override this method IF they
	 * wish to display a different title.
	 */
	protected String getUnsavedChangesDialogTitle()
	{
		return FlexProjectUI.getString("BuildPackagingPropertyPage.settingsChangedTitle");
	}
	
	protected boolean isSettingsChanged(IMutableApolloBuildTargetSettings settings)
	{
		return buildPackagingUI.isSettingsChanged(settings);
	}

	@Override
	public boolean performCancel()
	{
		// The base result is ignored; cancel always returns true.
		super.performCancel();
		if(buildPackagingUI instanceof ProjectBuildPackagingUI)
			((ProjectBuildPackagingUI)buildPackagingUI).performCancel();
		
		return true;
	}

	@Override
	public void dispose()
	{
		// The packaging UI is disposed after the page.
		super.dispose();
		if(buildPackagingUI instanceof ProjectBuildPackagingUI)
			((ProjectBuildPackagingUI)buildPackagingUI).dispose();
	}
}
