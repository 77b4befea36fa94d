package com.adobe.flexbuilder.testing.host;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferencesWorkingCopy;
import com.adobe.flexbuilder.project.sdks.IFlexSDKWorkingCopy;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Runs inside the program's runtime (see RunningProgram#hostClass): installs an SDK folder in the
 * program's installed-SDK list and creates projects through the program's project API, as the
 * SDK preference page and the new-project wizards do. Tests reach it through TestProjects.
 */
public final class ProjectsHost
{
	private ProjectsHost()
	{
	}

	/** Adds the SDK folder under the name (if not yet there), makes it the default; its status message. */
	public static synchronized String installSdk(String name, String location)
	{
		// An existing name is kept as it is: its location is not changed and it is not made the
		// default again.
		IFlexSDK sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getItem(name);
		if (sdk == null)
		{
			IFlexSDKPreferencesWorkingCopy wc = FlexProjectCore.getDefault().getFlexSDKPreferences().getWorkingCopy();
			IFlexSDKWorkingCopy item = wc.addItem();
			item.setName(name);
			item.setLocation(new Path(location));
			// The item is committed into the working copy before the default is set by its name.
			// The working copy's commit then stores the list.
			item.commit();
			wc.setDefaultFlexSDK(name);
			wc.commit();
			// The item is read again after the commit to get the stored entry.
			sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getItem(name);
		}
		// The status is returned for a new or existing entry alike.
		return sdk.validate().getMessage();
	}

	/** A web application project with its main application, on the default SDK. */
	public static IProject flexProject(String name) throws Exception
	{
		// The project goes in the workspace's default location for the name and uses no server
		// type.
		IMutableFlexProjectSettings settings = FlexProjectManager.createFlexProjectDescription(name,
				ActionScriptCore.getDefaultProjectLocation(name), false, FlexServerType.NO_SERVER);
		return FlexProjectManager.createFlexProject(settings, true, new NullProgressMonitor()).getProject();
	}

	/** An ActionScript project with its main application class. */
	public static IProject actionScriptProject(String name) throws Exception
	{
		IMutableActionScriptProjectSettings settings = ActionScriptCore.createProjectDescription(name,
				ActionScriptCore.getDefaultProjectLocation(name), false);
		return ActionScriptCore.createProject(settings, true, new NullProgressMonitor()).getProject();
	}

	/** A component-library project. */
	public static IProject libraryProject(String name) throws Exception
	{
		IMutableFlexLibraryProjectSettings settings = FlexProjectManager.createFlexLibraryProjectDescription(name,
				ActionScriptCore.getDefaultProjectLocation(name), false);
		return FlexProjectManager.createFlexLibraryProject(settings, new NullProgressMonitor()).getProject();
	}
}
