/*
 * Waits for the build-paths-complete callback of the project named at construction, then opens the
 * class for editing with editClassForProject and unregisters itself from the plugin so that it
 * acts only once. Callbacks for other projects are ignored, and the listener stays registered.
 */
package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IProject;

/**
 * Listener for opening a new AS file once the project has finished loading.
 */
public class FlashProEditClassBuildPathsListener implements IFlashProBuildPathsListener
{
	private String asProjectName;
	private String className;
	private String baseClassName;
	private boolean isInterface;
	
	public FlashProEditClassBuildPathsListener(String asProjectName, String className, String baseClassName, boolean isInterface)
	{
		this.asProjectName = asProjectName;
		this.className = className;
		this.baseClassName = baseClassName;
		this.isInterface = isInterface;
	}
	
	public void onSetBuildPathsComplete(IActionScriptProject asProject) 
	{
		IProject project = asProject.getProject();
		// Project names are matched without regard to case.
		if (project != null && asProjectName.equalsIgnoreCase(project.getName()))
		{
			FlashProProjectUtils.editClassForProject(asProject, className, baseClassName, isInterface);
			
			FlashBridgePlugin plugin = FlashBridgePlugin.getDefault();
			if (plugin != null)
			{
				plugin.removeBuildPathsListener(this);
			}
		}
	}
}
