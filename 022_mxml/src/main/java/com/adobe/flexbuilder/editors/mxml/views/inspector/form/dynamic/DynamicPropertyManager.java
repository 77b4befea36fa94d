/*
 * A lazily created singleton caches one DynamicPropertyList per project. It registers with the
 * DesignManager so that a design change drops that project's cached list, and the next request
 * rebuilds the list from the current design XML.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.internal.design.DesignManager;
import com.adobe.flexbuilder.codemodel.internal.design.IDesignListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.HashMap;

public class DynamicPropertyManager implements IDesignListener
{
	private HashMap fProjectToPropertyList;
	private static DynamicPropertyManager fInstance;

	public static DynamicPropertyManager Instance()
	{
		// The first call creates the instance, and that also registers it as a design listener.
		if (fInstance == null)
			fInstance = new DynamicPropertyManager();
		return fInstance;
	}
	
	public static void stop()
	{
		// stop unregisters the listener but keeps the instance and its cache.
		if (fInstance != null)
			DesignManager.getDefault().removeListener(fInstance);
	}
	
	private DynamicPropertyManager()
	{
		fProjectToPropertyList = new HashMap();
		DesignManager.getDefault().addListener(this);		
	}
	
	/**
	 * A list is built only on a cache miss and is reused until designChanged evicts it.
	 */
	public synchronized DynamicPropertyList getPropertiesForProject(IActionScriptProject project)
	{
		DynamicPropertyList proplist = (DynamicPropertyList) fProjectToPropertyList.get(project);
		
		if (proplist == null)
		{
			proplist = new DynamicPropertyList(project);
			fProjectToPropertyList.put(project, proplist);
		}
		
		return proplist; 		
	}
	
	public void designChanged(IActionScriptProject project)
	{
		// remove the cached properties for this project
		fProjectToPropertyList.remove(project);
	}
}
