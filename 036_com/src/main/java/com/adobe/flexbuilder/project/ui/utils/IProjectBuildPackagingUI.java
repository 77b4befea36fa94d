package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;

import java.util.Observer;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IProjectBuildPackagingUI
{
	
	// constants to indicate what "parent type" this
	// widget is
	public static final int PROJECT_PROPERTY_PAGE = 1;
	/**
	 * Values passed to setParentType to say which kind of container hosts this UI.
	 */
	public static final int EXPORT_RELEASE_WIZARD = 2;
	
	
	@SuppressWarnings("deprecation")
	public IAIRBasedProject getProject();
	
	@SuppressWarnings("deprecation")
	public void setProject(IAIRBasedProject project);
	
	public void setBuildTargetSettings(IMutableApolloBuildTargetSettings settings);
	
	public String getBuildTarget();
	
	public void setBuildTarget(String targetPlatform);
		
	
	/**
	 * Takes one of the PROJECT_PROPERTY_PAGE or EXPORT_RELEASE_WIZARD constants.
	 */
	public void setParentType(int parentType);

	// initialization step...
	// passes in a parent which is a "section" of the property page
	// ideally, this would be composed of 2 column grid layout
	// and this method will create the package type controls
	// and the build target controls
	public Control createPlatformPackagingContents(Composite parent);


	public Control getControl();
	
	
	public void setEnabled(boolean enabled);
	public void performDefaults();
	
	/**
	 * Observers are notified of control changes; validate needs one registered to report updates.
	 */
	public void addObserver(Observer observer);
	
	
	// Does all of the validation of controls. Must have an IObserver registered in order
	// to get updates about any changes to the controls
	@SuppressWarnings("deprecation")
	public IStatus validate(boolean checkControls);
	
	// Takes the configuration of all of the controls and applies the settings to the built in
	// settings object
	@SuppressWarnings("deprecation")
	public void applySettings(IMutableApolloActionScriptProjectSettings newProjectSettings);
	
	public IPath getCertificatePath();
	public String getCertificatePassword();
	public boolean getRememberSessionPassword();
	/**
	 * Gives the package type currently chosen in the controls.
	 */
	public IApolloBuildTargetSettings.IPackageType getPackageType();
	
	// used in exportWizard to remember the configurations
	public void setPackageType(IApolloBuildTargetSettings.IPackageType packageTypeToSave);
	/**
	 * Together with the setters below, these preset the controls from values remembered by the
	 * export wizard.
	 */
	public void setBuildOutputContainer(IContainer selectedFolder);
	public void setApplication(IFile fileToSelect);
	public void setCertificatePassword(String password);
	public void setRememberSessionPassword(boolean newRememberSessionPassword);
	
	
	// returns true ONLY if there is a difference between what's configured
	// in the controls and the build settings of the project
	public boolean isSettingsChanged();

	/**
	 * Whether the page differs from the given build target settings.
	 */
	public boolean isSettingsChanged(IActionScriptBuildTargetSettings settings);

}
