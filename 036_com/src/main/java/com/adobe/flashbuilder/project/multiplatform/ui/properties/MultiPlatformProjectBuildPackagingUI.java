/*
 * Provides the packaging settings UI for one build target of a multi-platform ActionScript
 * project, extending the base packaging UI with optional deployment, permissions and
 * native-extension tabs. Callers switch each tab on through its setter, and this has to happen
 * before createTabs runs, because that is when the flags are read. Tab building inserts the
 * deployment tab first, then the base tabs with native-extension creation suppressed, then
 * permissions and the native-extension tab, and finally selects the deployment tab. Validation
 * runs the base checks first, then copies the UI values into cloned project settings and lets the
 * target's platform validate them.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.properties;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.ui.utils.IProjectBuildPackagingUI;
import com.adobe.flexbuilder.project.ui.utils.Messages;
import com.adobe.flexbuilder.project.ui.utils.ProjectBuildPackagingUI;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Mobile project specific build packaging UI settings.
 *
 */
public class MultiPlatformProjectBuildPackagingUI
	extends ProjectBuildPackagingUI implements IProjectBuildPackagingUI
{
	// Deployment tab
	protected boolean hasDeploymentTab;
	/**
	 * Set only by createDeploymentTab, so it stays null unless hasDeploymentTab was true when the
	 * tabs were built.
	 */
	protected TabItem deploymentTab;


	/**
	 * Only read in createTabs, so changing it after the tabs exist has no effect.
	 */
	protected boolean hasPermissionsTab = false;
	protected TabItem permissionsTab;
	/**
	 * When true, the native-extension tab is created by this class rather than by the base
	 * createTabs call.
	 */
	protected boolean hasANETab;


	public MultiPlatformProjectBuildPackagingUI()
	{
		super();
	}

	/**
	 * The build target string doubles as the platform id returned by getPlatformId.
	 */
	public MultiPlatformProjectBuildPackagingUI(IMultiPlatformActionScriptProject airProject, String buildTarget)
	{
		super(airProject, buildTarget);
	}

	/**
	 * Gets the platform id.
	 * @return the platform id
	 */
	public String getPlatformId()
	{
		return getBuildTarget();
	}

	/**
	 * Sets whether there should be a deployment tab.
	 * @param hasTab true to have the deployment tab, false otherwise.
	 */
	public void setHasDeploymentTab(boolean hasTab)
	{
		hasDeploymentTab = hasTab;
	}

	/**
	 * Sets whether the permissions tab should be created. This is false by default.
	 */
	public void setHasPermissionsTab(boolean hasTab)
	{
		hasPermissionsTab = hasTab;
	}

	public void setHasAneTab(boolean hasTab)
	{
		hasANETab = hasTab;
	}

	@Override
	protected void createTabs(TabFolder tabFolder, boolean createANETabs)
	{
		if (hasDeploymentTab)
		{
			createDeploymentTab(tabFolder);
		}

		// Passing false stops the base class from building the native-extension tab, whatever
		// createANETabs holds; this class adds it itself below, guarded by isANETabCreated so it
		// is never built twice.
		super.createTabs(tabFolder, false);

		if (hasPermissionsTab)
		{
			createPermissionsTab(tabFolder);
		}
		
		if (hasANETab && !isANETabCreated())
		{
			createANETab(tabFolder);
		}
		
		
		// Makes the deployment tab the one shown first, rather than whichever base tab would
		// otherwise be selected.
		if (hasDeploymentTab)
		{
			packagingTabFolder.setSelection(deploymentTab);
		}

	}

	protected void createDeploymentTab(TabFolder tabFolder)
	{
		// Index 0 keeps the deployment tab at the front of the folder.
		deploymentTab = new TabItem(tabFolder, SWT.NONE, 0);
		deploymentTab.setText(Messages.getString("ProjectBuildPackagingUI.deploymentTabTitle")); //$NON-NLS-1$

		deploymentTab.setControl(this.createDeploymentControls(tabFolder));
	}


	protected void createPermissionsTab(TabFolder tabFolder)
	{
		permissionsTab = new TabItem(tabFolder, SWT.NONE);
		permissionsTab.setText(Messages.getString("ProjectBuildPackagingUI.permissionsTabTitle")); //$NON-NLS-1$

		permissionsTab.setControl(this.createPermissionsControls(tabFolder));
	}

	/**
	 * Creates the permissions controls for the permissions tab.
	 */
	protected Control createPermissionsControls(Composite parent)
	{
		// The base version returns null, so the permissions tab gets no control unless a subclass
		// overrides this.
		return null;
	}


	/**
	 * Creates the controls for the deployment tab.
	 */
	protected Control createDeploymentControls(TabFolder deploymentTab)
	{
		return null;
	}

	/**
	 * @return Gets the mobile project.
	 */
	public IMultiPlatformActionScriptProject getMultiPlatformProject()
	{
		// The cast fails with ClassCastException if the project is not a multi-platform project.
		return (IMultiPlatformActionScriptProject)this.getProject();
	}

	@Override
	protected Set<String> getAutoExcludeExtensions()
	{
		// Each registered platform's extensions are added to the base set; because it is a Set, an
		// extension listed by several platforms appears once.
		Set<String> autoExcludes = super.getAutoExcludeExtensions();
		for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms())
		{
			autoExcludes.addAll(platform.getBuildAutoExcludeExtensions());
		}
		return autoExcludes;
	}

	/// Gets whether the application should be deployed
	public boolean isDeployApplication()
	{
		return false;
	}

	/// Gets whether the captive runtime should be included
	public boolean isIncludeCaptiveRuntime()
	{
		return false;
	}

	/**
	 * Falls back to newBuildTargetSettings when the project's settings clone has no entry for this
	 * build target.
	 */
	protected IMutableApolloBuildTargetSettings getCurrentBuildTargetSettingsClone()
	{
		IAIRBasedProject airProject = this.getProject();
		assert airProject instanceof IMultiPlatformActionScriptProject;

		IMutableMultiPlatformActionScriptProjectSettings mpSettings = ((IMultiPlatformActionScriptProject)airProject).getMultiPlatformProjectSettingsClone();
		IMutableApolloBuildTargetSettings targetSettings = (IMutableApolloBuildTargetSettings)mpSettings.getBuildTargetSettingsClone(this.getBuildTarget());
		if (targetSettings != null)
		{
			return targetSettings;
		}

		return newBuildTargetSettings;
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.ui.utils.ProjectBuildPackagingUI#validate(boolean)
	 */
	@Override
	public IStatus validate(boolean requireCertificate)
	{
		IStatus status = super.validate(requireCertificate);
		// Platform validation is skipped when the base checks already failed, so the base error is
		// what gets reported.
		if (status.isOK())
		{
			IAIRBasedProject airProject = this.getProject();
			// Works on a clone, so applying the UI values for validation does not change the
			// project's stored settings.
			IMutableMultiPlatformActionScriptProjectSettings mpSettings = ((IMultiPlatformActionScriptProject)airProject).getMultiPlatformProjectSettingsClone();
			IMutableMultiPlatformBuildTargetSettings buildTargetSettings = (IMutableMultiPlatformBuildTargetSettings)this.getCurrentBuildTargetSettingsClone(mpSettings);
	
			IPlatform platform = buildTargetSettings.getPlatform();
			if (platform != null)
			{
				// The UI values are written into the target settings and stored back in the clone,
				// so the platform validates what the user has entered rather than the saved state;
				// with no platform, the base status is returned unchanged.
				this.doApplySettings(buildTargetSettings);
				mpSettings.setBuildTargetSettings(this.getBuildTarget(), buildTargetSettings);
				status = platform.validateProjectSettings(mpSettings);
			}
		}

		return status;
	}
}
