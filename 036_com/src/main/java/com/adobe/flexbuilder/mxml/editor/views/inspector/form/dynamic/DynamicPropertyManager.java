package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.internal.design.DesignManager;
import com.adobe.flexbuilder.codemodel.internal.design.IDesignListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.HashMap;

/**
 * Caches one DynamicPropertyList per project and drops it when the project's design changes.
 */
public class DynamicPropertyManager implements IDesignListener
{
	private static DynamicPropertyManager fInstance;
	
	private HashMap<IActionScriptProject, DynamicPropertyList> fProjectToPropertyList =
		new HashMap<IActionScriptProject, DynamicPropertyList>();
	
	/**
	 * Returns the singleton DynamicPropertyManager instance, creating it on
	 * first use.  The static method 'stop' removes the listener for design
	 * changes on all projects.
	 * @return DynamicPropertyManager
	 */
	public static DynamicPropertyManager Instance()
	{
		// Not synchronized: concurrent first calls could create two instances, each registering a
		// listener.
		if (fInstance == null)
		{
			fInstance = new DynamicPropertyManager();
		}
		
		return fInstance;
	}
	
	/**
	 * Removes the listener on all projects for design changes.
	 */
	public static void stop()
	{
		if (fInstance != null)
		{
			DesignManager.getDefault().removeListener(fInstance);
		}
	}
	
	/**
	 * The singleton interface is defined as private so that no one
	 * can create instances.  You must use the Instance() method.
	 */
	private DynamicPropertyManager()
	{
		// Do not instantiate any property objects in the constructor
		// For the PI to come up fast, we create property objects on demand
		DesignManager.getDefault().addListener(this);
	}

	/**
	 * Built lazily on first request, then reused until designChanged drops it.
	 */
	public synchronized DynamicPropertyList getPropertiesForProject(IActionScriptProject project)
	{
		DynamicPropertyList proplist = fProjectToPropertyList.get(project);
		if (proplist == null)
		{
			proplist = new DynamicPropertyList(project);
			fProjectToPropertyList.put(project, proplist);
		}
		
		return proplist;
	}
	
	
	public void designChanged(IActionScriptProject project)
	{
		// The next request rebuilds the list from the current design files.
		fProjectToPropertyList.remove(project);
	}

}
