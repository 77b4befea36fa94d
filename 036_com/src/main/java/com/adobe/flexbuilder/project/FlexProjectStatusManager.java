/*
 * Keeps one shared listener list behind a single lock and passes project-creation finish and
 * cancel events to each listener in the order it was added.
 */
package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;

public class FlexProjectStatusManager {
	
	/**
	 * Stays null until the first addListener call, so notifying or removing before any
	 * registration does nothing.
	 */
	private static ArrayList<IFlexProjectStatusListener> listeneres = null;
	private static Object lockObj = new Object();
	
	public static void onProjectCreationFinish(IActionScriptProject project)
	{
		// Listeners are called while the lock is held, so registration from other threads waits
		// until every listener has been notified.
		synchronized (lockObj)
		{
			if (listeneres == null)
				return;
			
			for (IFlexProjectStatusListener listener : listeneres)
			{
				listener.onProjectCreationFinish(project);
			}
		}
	}
	
	public static void onProjectCreationCancel(IActionScriptProject project)
	{
		synchronized (lockObj)
		{
			if (listeneres == null)
				return;
			
			for (IFlexProjectStatusListener listener : listeneres)
			{
				listener.onProjectCreationCancel(project);
			}
		}
	}
	
	public static void addListener(IFlexProjectStatusListener listener)
	{
		synchronized (lockObj)
		{
			if (listeneres == null)
			{
				listeneres = new ArrayList<IFlexProjectStatusListener>();
			}
			
			// A listener already in the list, judged by equals, is not added a second time.
			if (!listeneres.contains(listener))
				listeneres.add(listener);
		}
	}
	
	public static void removeListener(IFlexProjectStatusListener listener)
	{
		synchronized (lockObj)
		{
			if (listeneres != null)
				listeneres.remove(listener);
		}
	}
}
