package com.adobe.flexbuilder.ajaxbridge.ui.browser;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Utility to quickly check writeability
 * and create folders along a given path, and
 * then delete them if we cancel
 * 
 *
 */
public class PathWriter {

	/**
	 * Design:
	 * 	We receive a full path
	 *  From the end, going back, keep removing segments until we
	 *  find a path that is accessible, ie, that can be written to
	 *  From there, going forward, the rest are folders to create
	 *  
	 *  
	 */
	
	private ArrayList<IFolder> newlyCreated;
	
	public PathWriter() {
		newlyCreated = new ArrayList<IFolder>();
	}
	
	public boolean checkTarget(IPath path) {
    	IProject currProject = (IProject)AjaxBridge.getCurrentProject().getSource();
    	
    	// An empty path means the project itself, which is always treated as a usable target.
    	if (path.segmentCount() == 0)
    		return true;
    	IFolder givenFolder = currProject.getFolder(path);
        if (givenFolder != null) {
        	// The workspace is refreshed first, so folders created outside Eclipse are seen as
        	// accessible.
        	AjaxBridge.refreshProjectResource(givenFolder.getLocation());
        	
        	if (givenFolder.isAccessible()) {
        		ResourceAttributes attr = givenFolder.getResourceAttributes();
        		if (!(attr.isReadOnly())) {
        			return true;
        		}
        	}        	
        }
        return false;
	}
	
	public void deleteTempFolders() {
		// Folders are deleted newest first, so children go before their parents.
		while (!newlyCreated.isEmpty()) {
			IFolder folder = newlyCreated.get(newlyCreated.size() - 1);
			try {
				folder.delete(true, null);
			} catch (CoreException e) {
				e.printStackTrace();
			} finally {
				newlyCreated.remove(newlyCreated.size() - 1);
			}
		}
	}
	
	public boolean writeMultiSegmentPath(IPath path, boolean keepResult) {
		boolean ret = true;
		IContainer[] containers = containersFromPath(path);
		
		for (int i = 0; i < containers.length; i++) {
			if (containers[i].getType() == IResource.FOLDER) {
				IFolder folder = (IFolder)containers[i];
				try {
					if (!folder.exists()) {
						folder.create(true, true, null);
						// Only folders created here are tracked, so a later delete leaves
						// folders that existed before.
						newlyCreated.add(folder);
					}
				} catch (CoreException e) {
					ret = false;
					e.printStackTrace();
					deleteTempFolders();
				}
			}
		}
		// With keepResult false this is a trial run: the folders prove writeable, then are
		// removed.
		if (!keepResult)
			deleteTempFolders();
		return ret;
	}

	private IContainer[] containersFromPath(IPath path) {
		/****
		 * steps :
		 * 		Until we find a writable folder
		 * 			go up 1 segment
		 *		then for each remaining segment of the original
		 *			build up the folder to be created
		 * 		
		 */
		IPath testPath = path;
		// Walks upward until a writeable ancestor is found, or until the project root is reached
		// (zero segments).
		while (testPath.segmentCount() > 0) {
			testPath = testPath.removeLastSegments(1);
			if (checkTarget(testPath)) {
				break;
			}
		}
		// Example: path a/b/c with writeable a gives 3 - 1 = 2 folders, b and b/c under a.
		int exportItemsCount = path.segmentCount() - testPath.segmentCount();
		IContainer[] ret = new IContainer[exportItemsCount];
		IContainer currProject =  (IProject)AjaxBridge.getCurrentProject().getSource();
		IContainer creationBase = (testPath.segmentCount() > 0) ? 
				currProject.getFolder(testPath) : currProject;
		int startIndex = testPath.segmentCount();
		for (int i = startIndex; i < path.segmentCount(); i++) {
			IPath creationTestPath = path.removeFirstSegments(startIndex).
							uptoSegment(i - startIndex + 1);
			IFolder creationTestFolder = creationBase.getFolder(creationTestPath);
			ret[i - startIndex] = creationTestFolder;
		}
		for (int i = 0; i < ret.length; i++ ) {}
		return ret;
	}
}
