/*
 * Backs a checkable menu action that adds a selected CSS file to a Flex project's list of CSS
 * files built to SWF, or removes it. selectionChanged stores the selection and sets the enabled
 * and checked state from the file's project, location, extension and current membership in the
 * build-CSS map. run then calls toggleCompileToSWF under the workbench busy cursor, so it depends
 * on selectionChanged having stored a selection first. The toggle edits the map, hands it to a
 * cloned settings object and commits that clone through setProjectDescription.
 */
package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * 
 * Toggles whether the selected CSS files are compiled to SWF. 
 * 
 */
public class CompileCSSToSWF implements IObjectActionDelegate {
	
	/**
	 * Last selection passed to selectionChanged; run and toggleCompileToSWF read it instead of
	 * querying the workbench again.
	 */
	private ISelection selection;

	public CompileCSSToSWF() {
		super();
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	public void run(IAction action) {
    	if (selection.isEmpty()) return;

    	IWorkbench wb = PlatformUI.getWorkbench();
    	IProgressService ps = wb.getProgressService();
    	try {
    		// busyCursorWhile shows a busy cursor and may open a progress dialog if the work takes
    		// long; exceptions from the runnable come back wrapped as InvocationTargetException.
    		ps.busyCursorWhile(new IRunnableWithProgress() {
    			public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
    				IStatus status = toggleCompileToSWF(pm);
    				// Non-OK statuses are only logged, not shown to the user.
    				if (!status.isOK()) FlexProjectCore.log(status);
    			}
    		});
    	} catch (InvocationTargetException e) {
    		FlexProjectCore.log("Encountered problems while compiling CSS file to SWF", e);
    	} catch (InterruptedException e) { }
	}
	
	/**
	 * Walks every selected element, skips anything that is not an IFile, and flips each file's
	 * membership in its project's build-CSS map.
	 */
	protected IStatus toggleCompileToSWF(IProgressMonitor pm) {
		
     	if (selection instanceof StructuredSelection) {
    		StructuredSelection structuredSelection = (StructuredSelection)selection;
    		for(Iterator i = structuredSelection.iterator(); i.hasNext();) {
				Object sel = i.next();
    			IFile file = getFileFor(sel);
    			if (file != null) {
    				IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(file);
    				
					// Keys are project-relative paths of CSS sources, values are destination
					// paths.
					Map<IPath, IPath> cssMap = asProject.getProjectSettings().getBuildCSSFiles();
					// Falls back to the project root when the project has no separate output
					// container.
					IContainer outputDir = (asProject.getOutputContainer() != null) ? asProject.getOutputContainer() : asProject.getProject();
					IPath destPath = outputDir.getProjectRelativePath();
					destPath.append(file.getName());

					// The change goes into a clone of the settings, and the project only sees it
					// when the clone is committed below.
					IMutableActionScriptProjectSettings projectSettings = asProject.getProjectSettingsClone();
					// Membership is flipped: for example, src/a.css absent from the map is added
					// with destPath, and on the next run it is removed.
					if (!cssMap.containsKey(file.getProjectRelativePath())) {
						
						cssMap.put(file.getProjectRelativePath(), destPath);
						projectSettings.setBuildCSSFiles(cssMap);
					} else {
						
						cssMap.remove(file.getProjectRelativePath());
						projectSettings.setBuildCSSFiles(cssMap);
					}
					
					// commit the changes to the project description 
					try {
						asProject.setProjectDescription(projectSettings, new SubProgressMonitor(pm, 100));
					} catch (CoreException e) {			
						e.printStackTrace();
					}
					
				}
    		}
    	}
    	return Status.OK_STATUS;
	}

    /**
     * Enables the action only for a single .css file in a Flex project outside the output folder,
     * and checks it when that file is already in the build-CSS map.
     */
    public void selectionChanged(IAction action, ISelection sel) {
    	this.selection = sel;
 
    	// if more than one element is selected, turn the action off
    	if (sel instanceof StructuredSelection) {
    		StructuredSelection structuredSelection = (StructuredSelection)sel;
    		// A multi-selection disables the action but leaves its checked state unchanged.
    		if (structuredSelection.size() > 1) {
    			action.setEnabled(false);
    		} else {
    			for(Iterator i = structuredSelection.iterator(); i.hasNext();) {
    				Object obj = i.next();
    				IFile file = getFileFor(obj);
    				if (file != null) {
   	    				IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(file);
    					
   	    				if (asProject == null) {
   	    					action.setEnabled(false);
   	    					continue;
   	    				}
   	    				
     					// if this file is inside the output directory, turn the action off.
    					// grab either the configurable output folder or project root directory
   	    				IContainer outputDir = (asProject.getOutputContainer() != null) ? asProject.getOutputContainer() : asProject.getProject();
    					// get file full path 
    					IPath path = file.getLocation();    					
    					// getLocation is null when the file's location on disk cannot be
    					// determined; the action is disabled and the loop stops.
    					if (path == null) {
    						action.setEnabled(false);
    						return;
    					}
    					// A file is inside the output folder when every output segment matches.
    					// For example, output /ws/p/bin-debug has 3 segments, so
    					// /ws/p/bin-debug/a.css matches 3 and is excluded, while /ws/p/src/a.css
    					// matches 2. When outputDir is the project root, any file in the project
    					// matches fully and is disabled.
    					int matchCount = path.matchingFirstSegments(outputDir.getLocation());
    					int outputDirSegments = outputDir.getLocation().segmentCount();
    					
    					// only Flex projects, and only files not inside the output directory
    					if (asProject instanceof IFlexProject && matchCount != outputDirSegments) {
    						action.setEnabled(true);
    						Map<IPath, IPath> cssMap = asProject.getProjectSettings().getBuildCSSFiles();
    						if (cssMap.containsKey(file.getProjectRelativePath()))
    							action.setChecked(true);
    						else
    							action.setChecked(false);
    					} else {
    						action.setEnabled(false);
    						action.setChecked(false);
    					}
    					
   						// disable menu invocation if file extension is not the proper one
   						String fileExt = file.getFileExtension(); 
   						// This runs after the enable decision and overrides it; a file with no
   						// extension (null) is not disabled here.
   						if (fileExt != null && fileExt.compareToIgnoreCase("css") != 0)
   							action.setEnabled(false);
    				}
    			}
    			
			}
    	}
    }
    
    /**
     * Only direct IFile instances count; every other selected element maps to null and is skipped
     * by both callers.
     */
    protected IFile getFileFor(Object firstElem) {
    	if (firstElem instanceof IFile) {
    	    return (IFile)firstElem;
    	}
    	return null;
    }
}
