package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;

/**
 * Manages a list of applications for a project.
 * 
 * Applications are any mxml file that has a top-level Application tag, ie &lt;mx:Application&gt;.
 *
 */
public class ApplicationList
{
	/**
	 * When application paths are added to a project by user interaction, this
	 * interface will be called to process values. Applications for which this method
	 * returns false will not be added to the project. 
	 * 
	 * Useful when programmatically adding application paths to projects on which you 
	 * are not certain that the file referenced by this paths actually contains an application
	 * as a top level tag (ie &lt;mx:Application&gt;).
	 *
	 */
	public static interface IAddedApplicationProcessor
	{
		/**
		 * 
		 * @param project project that is referenced
		 * @param applicationPath path of application
		 * @return true if the application path should be added to the project's application list
		 */
		public boolean exec(IActionScriptProject project, IPath applicationPath);
	}
		
	/**
	 * Adds an application to the list of applications of a project. 
	 * 
	 * If the application is already there, this method will not change anything about the project. If the application path
	 * is already there but the <code>makeDefaultApp</code> is true, then the app will be set as the default app.
	 * 
	 * @param project
	 * @param appPath
	 * @param makeDefaultApp whether the application should also be marked as default application
	 * @param monitor
	 * @throws CoreException
	 */
	public static void addApplication(IActionScriptProject project,	IPath appPath, boolean makeDefaultApp, IProgressMonitor monitor) throws CoreException
	{
		// The path is resolved against the main source folder, so appPath must be relative to it.
		IFile appFile = project.getMainSourceContainer().getFile(appPath);

		// Returning early keeps the settings from being cloned and written back when nothing would
		// change.
		if (makeDefaultApp)
		{
			if (project.isMainApplication(appFile))
			{
				// no change necessary, is already default app
				return;
			}
		}
		else
		{
			if (project.isApplication(appFile))
			{
				// no change necessary, is already app
				return;
			}
		}

		IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
		
		// An app that is already listed and is only being made the default is not added a second
		// time.
		if (!project.isApplication(appFile))
		{
			IPath[] oldList = settings.getApplicationPaths();
			IPath[] newList = new IPath[oldList.length + 1];
			// New applications go at the front of the list, and the existing entries follow in
			// their old order.
			newList[0] = appPath;	// add the old list after the new path
			System.arraycopy(oldList, 0, newList, 1, oldList.length);		
			settings.setApplicationPaths(newList);
		}
		
		if (makeDefaultApp)
		{
			settings.setMainApplicationPath(appPath);
		}
		
		// Changes apply only to the clone until they are set here, and a single write covers both
		// the list and the default app.
		project.setProjectDescription(settings, monitor);
	}
	
	/**
	 * Calls registered {@link IAddedApplicationProcessor}s to process that given application.
	 * 
	 * @param project project to add the application to
	 * @param applicationPath path to file that may contain an application
	 * @return true if the path was already an application or was accepted for adding, false 
	 *         if any of the processors rejected the application for adding
	 */
	public static boolean preUserAddApplication(IActionScriptProject project, IPath applicationPath)
	{
		// Apps that are already registered skip the processors entirely, so processors are only
		// asked about new paths.
		if (project.isApplication(project.getMainSourceContainer().getFile(applicationPath)))
		{
			return true;	// already in list, dont add again
		}
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("com.adobe.flexbuilder.project.addedApplicationProcessor");
		
		if (point != null)
		{
			// get configurations for all contributed processors
			IExtension[] extensions = point.getExtensions();
			
			for (int i = 0; i < extensions.length; i++)
			{
				try
				{
					// Only the first configuration element of each extension is read; any further
					// processors in the same extension are ignored.
					IConfigurationElement topElem = extensions[i].getConfigurationElements()[0];
					// Java assertions are normally disabled, so the tag name usually goes
					// unchecked.
					assert(topElem.getName().equals("processor"));
					// A class that does not implement the interface throws ClassCastException,
					// which is not caught here and aborts the whole check.
					IAddedApplicationProcessor processor = (IAddedApplicationProcessor) topElem.createExecutableExtension("class");
					// Processors run in registry order, and the first one to reject stops the
					// loop, so later processors are not called.
					if (!processor.exec(project, applicationPath))
						return false;	// one of the processors rejected the application to add	
				}
				catch (CoreException e)
				{
					// Error loading the extension
					FlexProjectCore.log("Error loading projectType extension point " + extensions[i].getLabel(), e);
				}
			}
			
			return true;
		}
		
		// With no extension point present, every application is accepted.
		return true;
	}
	
}
