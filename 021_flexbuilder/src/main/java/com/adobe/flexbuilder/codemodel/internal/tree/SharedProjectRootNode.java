package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.project.BaseProjectSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.FileSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectManager;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectSource;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.SharedProject;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectManager;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A root node for a shared project
 * 
 * Shared projects have no actual list of files, that are
 * determined dynamically. As a result, we use this no-op
 * class that simply holds a reference to the project that put
 * it there and all the roots parsed by that project
 */
public class SharedProjectRootNode extends BaseProjectRootNode
{
	/** Our parent shared project */
	protected SharedProject fParentProject;
	
	/** Current (active) project root node */
	protected ProjectRootNode fCurrentProjectRoot;
	
	/** Map of available units */
	protected HashMap fUnits;	// Map<String, ProjectUnitNode>
	
	/**
	 * Constructor
	 */
	public SharedProjectRootNode(SharedProject parentProject)
	{		
		// The current root starts unset and the unit map starts empty; units are only added
		// through getOrAddUnit.
		this.fParentProject = parentProject;
		this.fCurrentProjectRoot = null;
		this.fUnits = new HashMap();
	}

	/**
	 * @return the relevant Project instance
	 */
	public Project getProject()
	{
		// This node reports no project of its own; callers needing one go through the shared
		// parent project.
		return null;
	}
	
	/**
	 * Set the current project root
	 * @param projectRoot the current project root
	 */
	public void setCurrentProjectRoot(IProjectRootNode projectRoot)
	{
		// A null argument clears the current root. Any other IProjectRootNode that is not a
		// ProjectRootNode is ignored, leaving the previous root in place.
		if(projectRoot instanceof ProjectRootNode || (projectRoot == null))
		{
			fCurrentProjectRoot = (ProjectRootNode)projectRoot;
		}
	}
	
	/**
	 * @return the currently active project root
	 */
	public ProjectRootNode getCurrentProjectRoot()
	{
		return fCurrentProjectRoot;
	}
	
	/**
	 * @return an IFileNode by name
	 * @param sPathName the full path name of the file being sought
	 */
	public IFileNode findFileNode(String sPathName)
	{
		if(fParentProject != null)
		{
			// Lookup needs a base specification. Without a parent or with another specification
			// type, the result is null.
			IProjectSpecification ispec = fParentProject.getSpecification();
			if(ispec instanceof BaseProjectSpecification)
			{
				FileSpecification spec = new FileSpecification(sPathName);
				// The false flag is passed on to getProjectUnitForFile. The returned unit is
				// dereferenced directly, so this path relies on a non-null unit.
				ProjectUnitNode unit = spec.getProjectUnitForFile(fParentProject, false);
				return unit.findFileNode(sPathName);
			}
		}
		return null;
	}
	
	/**
	 * Get a unit node from our list. It will be automatically added to the list.
	 * @param owningSource the source that owns this unit under our project
	 * @return the existing or newly added unit
	 */
	public ProjectUnitNode getOrAddUnit(ProjectSource owningSource) 
	{
		// Units are keyed by the source key, so two sources with the same key share one unit node.
		String key = owningSource.getKey();
		if(fUnits.containsKey(key))
		{
			return (ProjectUnitNode)fUnits.get(key);
		}
		else
		{
			// A new unit is both recorded in the map and attached as a child. The map and child
			// list must stay in step for removeUnit to undo both.
			ProjectUnitNode node = new ProjectUnitNode(owningSource, true);
			fUnits.put(key, node);
			addChild(node);
			return node;
		}
	}
	
	/**
	 * Remove a unit from our list, and close it
	 * @param key the key of the unit to remove
	 */
	private void removeUnit(String key)
	{
		ProjectUnitNode unit = (ProjectUnitNode)fUnits.get(key);
		if(unit != null)
		{
			// The unit is closed before it is detached, and the map entry and child are dropped
			// together. An unknown key does nothing.
			unit.close();
			fUnits.remove(key);
			removeChild(unit);
		}	
	}
	
	/**
	 * Close and un-parent all our units. If allClosing is false,
	 * check for any of our units that are still needed by other
	 * projects in the cache that might still need them
	 * @param allClosing if true, close everything
	 */
	public void close(boolean allClosing)
	{
		// This stays empty on a close-all, so every unit is removed.
		HashSet keptSourcePaths = new HashSet();
		if(allClosing == false)
		{
    		// If this is not a close-all, then see which sources might still be needed
    		// Check for referenced source roots in any project in the cache
    		IProjectManager imanager = CMFactory.getManager();
    		// Only sources listed by ProjectSpecification-based projects known to the manager are
    		// kept. Their units stay open for reuse.
    		if(imanager instanceof ProjectManager)
    		{
    			ProjectManager manager = (ProjectManager)imanager;
    			Iterator projects = manager.getProjects();
    			while(projects.hasNext())
    			{
    				IProject iproject = (IProject)projects.next();
    				if(iproject instanceof Project)
    				{
    					Project project = (Project)iproject;
    					IProjectSpecification ispec = project.getSpecification();
    					if(ispec instanceof ProjectSpecification)
    					{
    						ProjectSpecification spec = (ProjectSpecification)ispec;
    						ProjectSource[] sources = spec.getAllSources();
    						for(int i = 0; i < sources.length; ++i)
    						{
    							keptSourcePaths.add(sources[i].getKey());
    						}
    					}
    				}
    			}
    		}
		}

		// Get a list of sources to remove
		ArrayList allSources = new ArrayList(fUnits.keySet());
		
		// Remove them
		Iterator iterator = allSources.iterator();		
		while(iterator.hasNext())
		{
			String key = (String)iterator.next();
			if(!keptSourcePaths.contains(key))
			{
				removeUnit(key);
			}
		}
	}
}
