package com.adobe.flexbuilder.codemodel.internal.design;

import com.adobe.flexbuilder.codemodel.components.IComponentCategoryManager;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Single shared manager holding one category list per project and forwarding list changes to its
 * own listeners.
 */
public class ComponentConfigManager implements IComponentListChangeListener, IComponentCategoryManager
{
	private static ComponentConfigManager myInstance = null;
	
	private Map<IActionScriptProject, ComponentCategoryList> myComponentCategoryLists = new HashMap<IActionScriptProject, ComponentCategoryList>();
	private ArrayList<IComponentListChangeListener> myListeners = new ArrayList<IComponentListChangeListener>();

	/**
	 * Lazy creation is not synchronized, so first use should come from one thread.
	 */
	public static ComponentConfigManager getInstance()
	{
		if (myInstance == null)
			myInstance = new ComponentConfigManager();

		return myInstance;
	}

	private ComponentConfigManager()
	{
	}
	
	/**
	 * Duplicates are ignored; the manager subscribes to the category lists only while at least one
	 * listener exists.
	 */
	public void addComponentListChangeListener(IComponentListChangeListener listener)
	{
		if (!myListeners.contains(listener))
		{
			myListeners.add(listener);
			if (myListeners.size() == 1)
			{
				// we are going from no listeners to one listener, tell the
				// component lists that
				// we care about them
				Iterator<ComponentCategoryList> iter = myComponentCategoryLists.values().iterator();
				while (iter.hasNext())
				{
					ComponentCategoryList componentCategoryList = iter.next();
					componentCategoryList.addComponentListChangeListener(this);
				}
			}
		}
	}
	
	/**
	 * Removing an unknown listener while none remain still unsubscribes from every list.
	 */
	public void removeComponentListChangeListener(IComponentListChangeListener listener)
	{
		myListeners.remove(listener);
		if (myListeners.size() == 0)
		{
			// we are going from one or more listeners to zero listeners, tell the
			// component lists that
			// we don't care about them
			Iterator<ComponentCategoryList> iter = myComponentCategoryLists.values().iterator();
			while (iter.hasNext())
			{
				ComponentCategoryList componentCategoryList = iter.next();
				componentCategoryList.removeComponentListChangeListener(this);
			}
		}
	}
	
	/**
	 * Creates and caches a list on first request; a null project returns null and creates nothing.
	 */
	public ComponentCategoryList getComponentCategoryList(IActionScriptProject project)
	{
		ComponentCategoryList retval = null;
		if (project != null)
		{
			// New lists are subscribed immediately, even when the manager has no listeners.
			retval = myComponentCategoryLists.get(project);
			if (retval == null)
			{
				retval = new ComponentCategoryList(project);
				retval.addComponentListChangeListener(this);
				myComponentCategoryLists.put(project, retval);
			}
		}
		return retval;
	}

	/**
	 * The list of the ActionScript project of an Eclipse project; null when it is none.
	 */
	public ComponentCategoryList getComponentCategoryList(org.eclipse.core.resources.IProject project)
	{
		return getComponentCategoryList(ActionScriptCore.getProject(project));
	}

	/**
	 * Unlike getComponentCategoryList, this never creates a list and returns null when none is
	 * cached.
	 */
	public ComponentCategoryList findComponentCategoryList(IActionScriptProject project)
	{
		return myComponentCategoryLists.get(project);
	}

	/**
	 * Call this to delete the component category list for the specified project.
	 *
	 * @param project
	 * @return true if the project had a component category list to delete, false if not
	 */
	public boolean deleteComponentCategoryList(IActionScriptProject project)
	{
		ComponentCategoryList componentCategoryList = myComponentCategoryLists.get(project);
		if (componentCategoryList != null)
		{
			// The list is detached from both this manager and the design manager before being
			// dropped, so it receives no later events.
			componentCategoryList.removeComponentListChangeListener(this);
			DesignManager designManager = (DesignManager)DesignManager.getDefault();
			designManager.removeListener(componentCategoryList);
			myComponentCategoryLists.remove(project);
			return true;
		}
		return false;
	}
	
	/**
	 * Forwards in registration order to every current listener.
	 */
	public void notifyComponentsChanged(IActionScriptProject project)
	{
		Iterator<IComponentListChangeListener> iter = myListeners.iterator();
		while (iter.hasNext())
			iter.next().notifyComponentsChanged(project);
	}	
}
