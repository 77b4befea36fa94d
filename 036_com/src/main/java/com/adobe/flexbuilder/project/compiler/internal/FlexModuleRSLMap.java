package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Tracks, per project and module key, the RSLs that only a module needs, apart from those the main
 * application already loads.
 */
public class FlexModuleRSLMap 
{
	// keep track of all of the RSLs required by each module (if any)
	private Map<String, Set<String>> moduleRSLMap;
	// keep track of all of the RSLs required by the main application and each module
	private Map<String, Set<String>> moduleAppRSLMap;
	// use this map to purge the moduleRSLMap of the required RSLs if the corresponding
	// Flex project gets closed or deleted
	private Map<String, Set<String>> projectModuleMap;
		
	// resources listener to catch Flex projects that get closed or deleted in the workspace
	private static FlexModuleRSLMapListener resourceListener;
	
	private class FlexModuleRSLMapListener implements IResourceChangeListener
	{
		// use this Map as a weak collection to prevent memory leaks by removing
		// any FlexModuleRSLMap that have been disposed.
		private WeakHashMap<FlexModuleRSLMap, String> flexModuleRSLMapCollection;
		
		public void resourceChanged(IResourceChangeEvent event)
		{
			// if we don't have anything to listen to, then just return
			if (flexModuleRSLMapCollection == null)
				return;
			
			// we only care if a project is being closed or deleted
			if (((event.getType() & IResourceChangeEvent.PRE_DELETE) != 0 ||
				(event.getType() & IResourceChangeEvent.PRE_CLOSE) != 0))
			{
				IResource resource = event.getResource();
				if (resource != null && resource instanceof IProject)
				{
					// if this is a Flex project, then remove any associated
					// RSL resources from the module list
					IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(resource);
					if (project != null)
					{
						String projName = ((IProject)resource).getName();

						// iterate through all of the FlexModuleRSLMap (referenced inside of the
						// weak map) and clear the Flex project's associated modules from each
						for (FlexModuleRSLMap storedMap : flexModuleRSLMapCollection.keySet())
							storedMap.clear(projName);
					}
				}
			}
		}
		
		public void addModuleRSLMap(FlexModuleRSLMap moduleRSLMap)
		{
			if (flexModuleRSLMapCollection == null)
				flexModuleRSLMapCollection = new WeakHashMap<FlexModuleRSLMap, String>();
			
			// Only the keys matter; the empty string value is a filler.
			flexModuleRSLMapCollection.put(moduleRSLMap, "");
		}
	}
	
	public FlexModuleRSLMap()
	{
		moduleRSLMap = new HashMap<String, Set<String>>();
		moduleAppRSLMap = new HashMap<String, Set<String>>();
		projectModuleMap = new HashMap<String, Set<String>>();
		
		// create the resources listener so that we can keep track of the
		// Flex projects and their associated modules/RSLs
		if (resourceListener == null)
		{
			resourceListener = new FlexModuleRSLMapListener();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceListener);
		}
		
		// add this FlexModuleRSLMap to the weak map so we can clean up when
		// projects are closed/deleted
		resourceListener.addModuleRSLMap(this);
	}
	
	public static boolean isMXMLModule(Module module)
	{
		// check to see if this is an MXML module or an AS module
		IPath moduleOutput = module.getOutputSwf().removeLastSegments(1);
		// An output SWF with no parent folder is treated as an ActionScript module; any folder in
		// the path makes it count as MXML.
		if (moduleOutput.isRoot() || moduleOutput.isEmpty())
			return false;
		
		return true;
	}
	
	public void addRSLsUsedByApp(String projectName, Module module, Set<String> swcs)
	{
		// we don't care about the RSLs of an AS module
		if (!isMXMLModule(module))
			return;

		// The app's RSL set must be stored before addRSLsUsedByModule runs for the same key, since
		// the module step subtracts it and then throws it away.
		moduleAppRSLMap.put(computeKeyForModule(projectName, module), swcs);
	}
	
	private String computeKeyForModule(String projName, Module module)
	{
		// Key is project name, a slash, then module.toString(), such as "proj/" plus that string;
		// clear relies on the same keys.
		return projName + "/" + module.toString();
	}
	
	public boolean addRSLsUsedByModule(String projectName, Module module, Set<String> swcs)
	{
		// we don't care about the RSLs of an AS module
		if (!isMXMLModule(module))
			return false;

		// the key is made of the project name and the module
		String keyForModule = computeKeyForModule(projectName, module);
		
		// purge the module's previous RSLs from the map and
		// recompute the ones only this module needs
		purgeModuleFromMap(keyForModule);
		// A module whose RSLs are all shared with the app gets no entry at all, so
		// getRSLsRequiredForModule then returns null, not an empty set.
		computeModuleOnlyRSLs(keyForModule, swcs);
		
		// now that we've computed the module only RSLs, we don't need the report of
		// which RSLs the whole app uses so remove it since we don't care anymore
		moduleAppRSLMap.remove(keyForModule);

		// update the project to module mapping
		Set<String> modulesInProject = null;
		if (projectModuleMap.containsKey(projectName))
			modulesInProject = projectModuleMap.get(projectName);
		else
			modulesInProject = new HashSet<String>();
		
		modulesInProject.add(keyForModule);
		projectModuleMap.put(projectName, modulesInProject);
		
		return true;
	}
	
	private void purgeModuleFromMap(String keyForModule)
	{
		if (moduleRSLMap.containsKey(keyForModule))
			moduleRSLMap.remove(keyForModule);
	}
	
	private void computeModuleOnlyRSLs(String keyForModule, Set<String> swcs)
	{
		Set<String> appSwcs = moduleAppRSLMap.get(keyForModule);
		
		// iterate through all of the RSLs for the specific module and
		// keep only the ones that are unique to that module; i.e. they aren't
		// shared with the main application
		for (String rslName : swcs)
		{
			// if the RSL is in the main application swc list, then
			// just skip this entry since it's not unique to the module
			if (appSwcs != null && appSwcs.contains(rslName))
				continue;
			
			Set<String> rslsWithModule = null;
			if (moduleRSLMap.containsKey(keyForModule))
				rslsWithModule = moduleRSLMap.get(keyForModule);
			else
				rslsWithModule = new HashSet<String>();
			
			rslsWithModule.add(rslName);
			
			moduleRSLMap.put(keyForModule, rslsWithModule);
		}
	}
	
	public Set<String> getRSLsRequiredForModule(String projectName, Module module)
	{
		String keyForModule = computeKeyForModule(projectName, module);
		
		// Returns null for an unknown module or one with no module-only RSLs.
		return moduleRSLMap.get(keyForModule);
	}
	
	public void clear(String projName)
	{
		if (projectModuleMap.containsKey(projName))
		{
			Set<String> modulesInRSLs = projectModuleMap.get(projName);
			if (modulesInRSLs != null)
			{	
				// remove the reference to all of the modules in the project and any
				// reference to the main application and the individual modules
				projectModuleMap.remove(projName);
				// Removes every module entry recorded for the project; app sets that were stored
				// but never followed by a module call are not in this list and stay.
				for (String moduleName : modulesInRSLs)
				{
					moduleRSLMap.remove(moduleName);
					if (moduleAppRSLMap.containsKey(moduleName))
						moduleAppRSLMap.remove(moduleName);
				}
			}
		}
	}
}
