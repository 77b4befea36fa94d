package com.adobe.flexbuilder.project.fxp;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Buffers file adds, deletes, moves and renames for each project in static maps shared by all
 * instances, until commitResourceChangesForProject hands them to FXPChanges.
 */
public class FXPChangesResourceListener implements IResourceChangeListener
{
	private static final String PATENT_MARKING = "AdobePatentID = \"B896\"";

	/**
	 * The inner map goes from original path to current path. A null value means deleted, and a key
	 * equal to its value means added.
	 */
	private static Map<IProject, Map<IPath, IPath>> fResourceChanges = new LinkedHashMap<IProject, Map<IPath, IPath>>();
	/**
	 * Maps a file's current path to its path before the first recorded move, so a chain of moves
	 * collapses into one change. A null value means the file was added in this session.
	 */
	private static Map<IPath, IPath> fOriginalResourceLocations = new LinkedHashMap<IPath, IPath>();	
	private static Set<IPath> fResourceDeletions = new LinkedHashSet<IPath>();

	/*
	 * Method commitResourceChangesForProject
	 * @param project - the project affected by the resource changes
	 * @param saveToDisc - should changes be written to disc immediately
	 */
	public static void commitResourceChangesForProject(IProject project, boolean saveToDisc)
	{
		if (FlexBuilderInstallation.isThermo())
		{
			FXPChanges changes = new FXPChanges(project);

			// Projects with nothing buffered are skipped, and no file is written for them.
			Map<IPath, IPath> resourceChanges = fResourceChanges.get(project);
			if (resourceChanges != null)
			{
				changes.commitChanges(resourceChanges);
				// The buffer is cleared even when saveToDisc is false, so those changes survive
				// only if the FXPChanges instance here writes them out.
				resourceChanges.clear();
				
				if (saveToDisc)
				{
					// Now write out the changes to the file
					changes.writeToDisk(false);
				}
			}
		}
	}

	/*
	 * Method resourceChanged
	 * @param event - an IResourceChangeEvent that contains a resource delta to be processed
	 * 
	 * Process an IResouceChangeEvent and record any changes (file delete, add, move or rename) into the 
	 * buffered resource changes of the affected projects.
	 */
	public void resourceChanged(IResourceChangeEvent event)
	{
		// Only POST_CHANGE events are handled, because the delta is complete only after the change
		// has been made.
		if (!FlexBuilderInstallation.isThermo() || event.getType() != IResourceChangeEvent.POST_CHANGE)
			return;
		
		IResourceDelta[] affectedResources = event.getDelta().getAffectedChildren();
		
		/* internal moved to TO paths are used to tie together inter-project moves that are delete/add combinations
		  let's say: full fooBar/src path moves to fooBlah/src path.  We will see a delete from fooBar/src and an 
		 add to fooBlah/src.  We correlate these by the original full path.			 
		 */
		HashMap<String, IPath> interProjectMovedToPaths = new HashMap<String, IPath>();
		
		/* internal moved from FROM paths are used to tie together inter-project moves that are delete/add combinations
		  let's say: full fooBar/src path moves to fooBlah/src path.  We will see a delete from fooBar/src and an 
		 add to fooBlah/src.  We correlate these by the original full path.			 
		 */		
		HashMap<String, IPath> interProjectMovedFromPaths = new HashMap<String, IPath>();		
		
		for (int i = 0; i < affectedResources.length; i++)
		{
			IResource resource = affectedResources[i].getResource();
			if (!(resource instanceof IProject))
				continue;
			
			IProject affectedProject = (IProject)resource;
			Map<IPath, IPath> resourceChanges = getResourceChangesForProject(affectedProject);
		
			if (resourceChanges == null)
				continue; 
		
			IResourceDelta[] deltas = getFileDeltas(affectedResources[i].getAffectedChildren());
			
			/* internally moved to TO paths are used to tie together intra-project moves that are delete/add combinations
			  let's say: full fooBar/src path moves to  fooBar/bin path.  We will see a delete from fooBar/src and an 
			 add to fooBar/bin.  We correlate these by the original full path.			 
			 */
			HashMap<String, IPath> movedToPaths = new HashMap<String, IPath>();

			/* internally moved from FROM paths are used to tie together intra-project moves that are delete/add combinations
			  let's say: full fooBar/src path moves to  fooBar/bin path.  We will see a delete from fooBar/src and an 
			 add to fooBar/bin.  We correlate these by the original full path.			 
			 */		
			HashMap<String, IPath> movedFromPaths = new HashMap<String, IPath>();		

			for (int j = 0; j < deltas.length; j++)
			{
				IResource deltaResource = deltas[j].getResource();
				int kind = deltas[j].getKind();
				
				// A move shows up as a pair of deltas, a REMOVED one carrying the moved-to path
				// and an ADDED one carrying the moved-from path. Both halves are keyed by the
				// original full path, and the pairs are matched after the loop.
				if (deltas[j].getMovedToPath() != null)
				{
					// The project prefix of the target decides whether this is a move inside one
					// project or a move between projects.
					if (deltas[j].getResource().getProject().getFullPath().isPrefixOf(deltas[j].getMovedToPath()))
						movedToPaths.put(deltas[j].getResource().getFullPath().toString(), deltas[j].getMovedToPath());
					else
						interProjectMovedToPaths.put(deltas[j].getResource().getFullPath().toString(), deltas[j].getMovedToPath());
				}
				else // Not a move - handle deletes and adds separately
				{
					if (kind == IResourceDelta.REMOVED)
					{
						// Ensure that if a project was deleted, we axe the buffered changes
						if (deltaResource instanceof IProject)
							fResourceChanges.remove(deltaResource);
								
						deleteFile(deltaResource.getFullPath(), deltaResource.getProject());
					}
				}
				
				if (deltas[j].getMovedFromPath() != null)
				{
					if (deltas[j].getResource().getProject().getFullPath().isPrefixOf(deltas[j].getMovedFromPath()))
						movedFromPaths.put(deltas[j].getMovedFromPath().toString(), deltas[j].getMovedFromPath());
					else
						interProjectMovedFromPaths.put(deltas[j].getMovedFromPath().toString(), deltas[j].getMovedFromPath());
				}
				else // Not a move - handle deletes and adds separately
				{
					if (kind == IResourceDelta.ADDED)
						addFile(deltaResource.getFullPath(), deltaResource.getProject());
				}
			}
			
			// Only moves inside this project are matched here. Moves between projects are
			// collected across all projects and matched after the outer loop, because their two
			// halves show up under different projects.
			Iterator<String> itcorrelatedMovePaths = movedFromPaths.keySet().iterator();
			while (itcorrelatedMovePaths.hasNext())
			{
				// Correlate moves from and too paths internally
				String path = itcorrelatedMovePaths.next();
				IPath movedFromPath = movedFromPaths.get(path);
				IPath movedToPath = movedToPaths.get(path);
				
				// This expects every moved-from entry to have a matching moved-to entry. When
				// asserts are disabled, a missing partner passes null on to be recorded.
				assert(movedFromPath != null  && movedToPath != null);

				moveFileIntraProject(movedFromPath, movedToPath, resourceChanges);
			}						
		}
		
		// Correlate moves from and too paths between projects
		Iterator<String> itCorrelatedMovePaths = interProjectMovedFromPaths.keySet().iterator();
		while (itCorrelatedMovePaths.hasNext())
		{
			String path = itCorrelatedMovePaths.next();
			IPath movedFromPath = interProjectMovedFromPaths.get(path);
			IPath movedToPath = interProjectMovedToPaths.get(path);
			
			assert(movedFromPath != null  && movedToPath != null);
			
			// Get the project of a move from and two path
			IProject movedFromProject = ResourcesPlugin.getWorkspace().getRoot().getProject(movedFromPath.segment(0));
			IProject movedToProject = ResourcesPlugin.getWorkspace().getRoot().getProject(movedToPath.segment(0));
			
			moveFileInterProject(movedFromPath, movedToPath, movedFromProject, movedToProject);
		}		
		
	}
	
	/*
	 * Method moveFileIntraProject
	 * @param - movedFromPath - IPath representing the full path of the file as it was originally
	 * @param - movedToPath - IPath representing the full path of the file as it is now
	 * @param - projectResourceChanges - Map<IPath, IPath> to which we will add our move change
	 */
	private void moveFileIntraProject(IPath movedFromPath, IPath movedToPath, Map<IPath, IPath> projectResourceChanges)
	{
		// A file added in this session keeps its add entry, now under its new path.
		if (fOriginalResourceLocations.containsKey(movedFromPath) && fOriginalResourceLocations.get(movedFromPath) == null)
		{
			fOriginalResourceLocations.remove(movedFromPath);
			projectResourceChanges.remove(movedFromPath);
			projectResourceChanges.put(movedToPath, movedToPath);
			fOriginalResourceLocations.put(movedToPath, null);
		}
		// If the source has no recorded origin, this is the file's first move.
		else if(fOriginalResourceLocations.get(movedFromPath) == null)
		{
			projectResourceChanges.put(movedFromPath, movedToPath);
			fOriginalResourceLocations.put(movedToPath, movedFromPath);
		}
		else
		{		
			IPath originalLocation = fOriginalResourceLocations.get(movedFromPath);
			assert(originalLocation != null);
				
			fOriginalResourceLocations.remove(movedFromPath);
			if (!originalLocation.equals(movedToPath))
			{
				projectResourceChanges.put(originalLocation, movedToPath);
				fOriginalResourceLocations.put(movedToPath, originalLocation);
			}
			else // moved back to its original location, so the recorded change is dropped
			{
				projectResourceChanges.remove(originalLocation);
			}
		}				
	}
	
	/*
	 * Method moveFileInterProject
	 * @param - movedFromPath - IPath representing the full path of the file as it was originally
	 * @param - movedToPath - IPath representing the full path of the file as it is now
	 * @param - movedFromProject - IProject representing the project the file was moved from
	 * @param - movedToProject - IProject representing the project the file was moved to
	 */
	private void moveFileInterProject(IPath movedFromPath, IPath movedToPath, IProject movedFromProject, IProject movedToProject)
	{
		assert(movedFromProject != null && movedToProject != null);
		
		// If the moved-from resource is from or to a Flex Library Project that the other project depends on 
		// then the move is recorded in both projects
		IActionScriptProject movedFromASProject = FlexProjectManager.getActionScriptOrFlexProject(movedFromProject);
		IActionScriptProject movedToASProject = FlexProjectManager.getActionScriptOrFlexProject(movedToProject);
			
		Map<IPath, IPath> movedFromProjectResourceChanges = getResourceChangesForProject(movedFromProject); 
		Map<IPath, IPath> movedToProjectResourceChanges = getResourceChangesForProject(movedToProject); 
		
		boolean movedFromIsDependedOn = false;
		boolean movedToIsDependendOn = false;
				
		// When neither project is a Flex library that the other project depends on, the move is
		// treated as a delete plus an add. Each side is checked, and both projects' buffers record
		// the move.
		if (movedFromASProject instanceof IFlexLibraryProject && movedToASProject != null)
		{
			IClassPathEntry[] libraryPathEntries = movedToASProject.getProjectSettings().getLibraryPath();
			for (int i = 0; i < libraryPathEntries.length; i++)
			{
				if (libraryPathEntries[i].getFlexLibraryProject() != null && libraryPathEntries[i].getFlexLibraryProject().equals(movedFromASProject))
				{
					if (movedFromProjectResourceChanges != null)
						movedFromProjectResourceChanges.put(movedFromPath, movedToPath);
						
					if (movedToProjectResourceChanges != null)
						movedToProjectResourceChanges.put(movedFromPath, movedToPath);
					
					movedFromIsDependedOn = true;
				}
			}
		}
		
		if (movedToASProject instanceof IFlexLibraryProject && movedFromASProject != null)
		{
			IClassPathEntry[] libraryPathEntries = movedFromASProject.getProjectSettings().getLibraryPath();
			for (int i = 0; i < libraryPathEntries.length; i++)
			{
				if (libraryPathEntries[i].getFlexLibraryProject() != null && libraryPathEntries[i].getFlexLibraryProject().equals(movedToASProject))					
				{
					if (movedFromProjectResourceChanges != null)
						movedFromProjectResourceChanges.put(movedFromPath, movedToPath);
						
					if (movedToProjectResourceChanges != null)
						movedToProjectResourceChanges.put(movedFromPath, movedToPath);
					
					movedToIsDependendOn = true;
				}
			} 	
		}
		
		// Otherwise the file has simply been moved
		if (!movedFromIsDependedOn && !movedToIsDependendOn)
		{
			deleteFile(movedFromPath, movedFromProject);
			addFile(movedToPath, movedToProject);
		}									
	}
	
	/*
	 * Method deleteFile
	 * @param - deletedPath - IPath representing the path of the file to be deleted.
	 * @param - fromProject - the project from which the file is being deleted
	 * 
	 * Pending deletes are tracked so that a resource which is added again later in the same session
	 * cancels its delete record instead of being recorded as an add.
	 */
	private void deleteFile(IPath deletedPath, IProject fromProject)
	{
		assert(deletedPath != null);
		
		Map<IPath, IPath> projectResourceChanges = fResourceChanges.get(fromProject);
		
		// Deleting the project root throws away all buffered changes for that project instead of
		// recording a delete.
		if (fromProject.getFullPath().equals(deletedPath))
		{
			// Don't keep track of deletions for the project root
			fResourceChanges.remove(fromProject);
		}
		else if (projectResourceChanges != null)
		{
			// The deleted path is remembered so that a later re-add of the same path cancels out,
			// leaving no change.
			fResourceDeletions.add(deletedPath);
			projectResourceChanges.put(deletedPath, null);
		}
	}
	
	/*
	 * Method addFile
	 * @param addedToPath - an IPath representing the new location of the resource
	 * @param addedToProject - the affected project
	 */	
	private void addFile(IPath addedToPath, IProject addedToProject)
	{
		assert(addedToProject != null);
		
		Map<IPath, IPath> projectResourceChanges = fResourceChanges.get(addedToProject);
		
		if (fResourceDeletions.contains(addedToPath))
		{
			// This is an added file that was deleted earlier
			fResourceDeletions.remove(addedToPath);
			// projectResourceChanges is not checked for null here or below, so addFile assumes the
			// project already has a buffer.
			projectResourceChanges.remove(addedToPath);
		}
		else
		{
			projectResourceChanges.put(addedToPath, addedToPath);
			fOriginalResourceLocations.put(addedToPath, null);
		}
	}	
	
	/*
	 * Method getResourceChangesForProject
	 * @param - project - the affected project
	 * @return Map<IPath, IPath> - A map of the resource changes for this particular session recorded for the particlar project.
	 */	
	private Map<IPath, IPath> getResourceChangesForProject(IProject project)
	{
		Map<IPath, IPath> projectResourceChanges = fResourceChanges.get(project);
		// Workspace getFile returns a handle even for a missing file, so in practice this creates
		// a buffer for every project.
		if (projectResourceChanges == null && project.getFile(".fxpChanges") != null)
		{
			projectResourceChanges = new HashMap<IPath, IPath>();
			fResourceChanges.put(project, projectResourceChanges);
		}
		
		return projectResourceChanges;
	}
	
	/*
	 * Method getFileDeltas
	 * @param - delta - IResourceDelta[] to be disected
	 * @return IResourceDelta[] - An array of only the file deltas (projects, folders and directories filtered out)
	 */	
	private IResourceDelta[] getFileDeltas(IResourceDelta[] delta)
	{
		ArrayList<IResourceDelta> affected = new ArrayList<IResourceDelta>();
		for (int i = 0; i < delta.length; i++)
		{
			// This recurses through folders and projects so that only file deltas are returned.
			if (!(delta[i].getResource() instanceof IFile))
			{
				IResourceDelta[] affectedGrandchildren = getFileDeltas(delta[i].getAffectedChildren());
				for (int j = 0; j < affectedGrandchildren.length; j++)
					affected.add(affectedGrandchildren[j]);
			}
			else
				affected.add(delta[i]);
		}
		
		return affected.toArray(new IResourceDelta[0]);
	}	
}
