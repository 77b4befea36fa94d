/*
 * A single process-wide cache maps project names to DependencyOrderInfo.
 * getDependencyOrderInfoManager creates it lazily under a static lock and registers a workspace
 * listener at that time. Callers store an order with addDependencyOrerInfo and read it back with
 * getDependencyOrerInfo, passing the current library files; null means there is no usable entry.
 * The listener drops entries for projects changed in a post-change delta or about to be closed or
 * deleted, so the next read misses. Map access is synchronized on the manager instance.
 */
package com.adobe.flexbuilder.project.actionscript.internal;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;

public class DependencyOrderInfoManager
{
	private static DependencyOrderInfoManager managerObj = null;
	private static Object lockObject = new Object();
	/**
	 * Created on the first add and null until then; reads treat null as empty.
	 */
	private Map<String, DependencyOrderInfo> dependencyOrderInfo = null;
	
	private IResourceChangeListener resourceChangeListener = null;

	private DependencyOrderInfoManager()
	{
	}

	public static DependencyOrderInfoManager getDependencyOrderInfoManager()
	{
		synchronized (lockObject)
		{
			if (managerObj == null)
			{
				managerObj = new DependencyOrderInfoManager();
				// The listener is registered only when the instance is created.
				managerObj.registerResourceChangeListener();
			}

			return managerObj;
		}
	}

	public synchronized void addDependencyOrerInfo( String projectName, File[] libs, List<String> orderedList )
	{
		if ( dependencyOrderInfo == null )
		{
			dependencyOrderInfo = new HashMap<String, DependencyOrderInfo> ();
		}

		// An existing entry for the same project is replaced by the new one.
		if ( dependencyOrderInfo.containsKey ( projectName ) )
			dependencyOrderInfo.remove ( projectName );
		
		DependencyOrderInfo infoObj = new DependencyOrderInfo ( libs, orderedList );
		dependencyOrderInfo.put ( projectName, infoObj );
	}

	public synchronized List<String> getDependencyOrerInfo(String projectName,File[] libs)
	{
		if(dependencyOrderInfo!=null)
		{			
			DependencyOrderInfo dependencyOrderInfoObj = dependencyOrderInfo.get ( projectName );
			
			if (dependencyOrderInfoObj != null )
			{
				// Returns null when libs include a file that was not recorded for this project.
				return dependencyOrderInfoObj.getOrderedList(libs);
			}
		}
		
		return null;
	}
	
	private synchronized void clearProjectDetails(String projectName)
	{
		// Null or blank names are ignored.
		if (projectName==null || projectName.trim ().length()==0)
			return;
		
		if ( dependencyOrderInfo != null )
		{
			dependencyOrderInfo.remove ( projectName );
		}
	}
	
	private void registerResourceChangeListener()
	{
		if(resourceChangeListener==null)
		{
			resourceChangeListener = new ResourceChangeListener();
			ResourcesPlugin.getWorkspace ().addResourceChangeListener ( resourceChangeListener );
		}
	}

	private class ResourceChangeListener implements IResourceChangeListener
	{

		public void resourceChanged(IResourceChangeEvent event)
		{
			IResource project = event.getResource ();
			IResourceDelta delta = event.getDelta ();

			if (event.getType() == IResourceChangeEvent.POST_CHANGE && delta != null)
			{
				// Each project named in a post-change delta has its cached order dropped.
				for (IResourceDelta child : delta.getAffectedChildren ())
				{
					// The root delta's direct children are the changed projects, so any change
					// inside a project clears that project's entry.
					DependencyOrderInfoManager.this.clearProjectDetails ( child.getResource ().getName () );
				}
			}

			if (project != null && project instanceof IProject )
			{
				// A project that is about to be closed or deleted has its cached order dropped.
				if ( ((event.getType() & IResourceChangeEvent.PRE_CLOSE ) != 0) || 
						((event.getType() & IResourceChangeEvent.PRE_DELETE ) != 0 ))
				{
					String projectName = project.getName ();				        
					DependencyOrderInfoManager.this.clearProjectDetails ( projectName );
				}
			}
		}		
	}
}
