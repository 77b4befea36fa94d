/*
 * Lets a user toggle whether a CSS file is listed among its Flex project's build CSS files for
 * compiling to SWF. selectionChanged stores the selection in a shared field and sets the action's
 * enabled and checked state. run later reads the same field and, under a busy cursor, passes
 * control to toggleCompileToSWF, which adds or removes each selected file's entry and writes the
 * changed settings back to the project.
 */
package com.adobe.flexbuilder.editors.common.ui.project.actions;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Map;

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

public class CompileCSSToSWF implements IObjectActionDelegate {

	/**
	 * Set by selectionChanged and read by run and toggleCompileToSWF, so it must be set before run
	 * is invoked.
	 */
	private ISelection selection;
	public CompileCSSToSWF()
	{
		
	}
	
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart) 
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {		
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction) 
	 */
	public void run(IAction action) {
		if(selection.isEmpty())
		{
			return;
		}
		
		IWorkbench workbench = PlatformUI.getWorkbench();
		IProgressService progressService = workbench.getProgressService();
		try
		{
			// busyCursorWhile shows a busy cursor while the runnable works; exceptions the
			// runnable throws arrive here wrapped in InvocationTargetException.
			progressService.busyCursorWhile(new IRunnableWithProgress()
			{
					public void run(IProgressMonitor monitor) 
						throws
							InvocationTargetException,
							InterruptedException
					{
						IStatus status = toggleCompileToSWF(monitor);
						if(!status.isOK())
						{
							FlexProjectCore.log(status);
						}
					}
			});
		}
		catch(InvocationTargetException ite)
		{
			FlexProjectCore.log("Encountered problems while compiling CSS file to SWF",ite); //$NON-NLS-1$
		}
		catch(InterruptedException ie)
		{
			// Ignore - the operation was cancelled
		}
	}
	
	/**
	 * Flips each selected file's entry in the build CSS map: an absent project-relative path is
	 * mapped to the output folder location, and a present one is removed. The result is saved
	 * through a settings clone. A CoreException from the save is printed and the loop continues;
	 * OK_STATUS is returned on every path.
	 */
	protected IStatus toggleCompileToSWF(IProgressMonitor monitor)
	{
			if(selection instanceof StructuredSelection)
			{
				StructuredSelection structuredSelection = (StructuredSelection)selection;
						
				for(Iterator i = structuredSelection.iterator(); i.hasNext(); )
				{
					Object element = i.next();
					IFile file = getFileFor(element);
					if(file != null)
					{
						IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(file);
						
						Map cssMap = asProject.getProjectSettings().getBuildCSSFiles();
						IPath destPath = asProject.getOutputContainer().getLocation();
						destPath.append(file.getName());
						
						IMutableActionScriptProjectSettings ppSet = asProject.getProjectSettingsClone();
						
						
						
						
						if( !cssMap.containsKey(file.getProjectRelativePath()) )	
						{
							cssMap.put(file.getProjectRelativePath(), destPath);
							ppSet.setBuildCSSFiles(cssMap);
						}
						else
						{
							cssMap.remove(file.getProjectRelativePath());
							ppSet.setBuildCSSFiles(cssMap);
						}
						try{
							asProject.setProjectDescription(ppSet,new SubProgressMonitor(monitor,100));
						}
						catch(CoreException coreEx){coreEx.printStackTrace();}
						
						
					}
				}
			}
			return Status.OK_STATUS;
	}
	
	

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 * org.eclipse.jface.viewers.ISelection) 
	 */
	public void selectionChanged(IAction action, ISelection _selection) {
			
			this.selection = _selection;
			if(_selection instanceof StructuredSelection)
			{
				StructuredSelection structuredSelection = (StructuredSelection)_selection;
				// More than one selected element disables the action, so the loop below sees at
				// most one element.
				if(structuredSelection.size() > 1)
				{
					action.setEnabled(false);
					return;
				}
						
				for(Iterator i = structuredSelection.iterator(); i.hasNext(); )
				{
					Object element = i.next();
					IFile file = getFileFor(element);
					if(file != null)
					{
						IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(file);
						if( asProject == null )
						{
							action.setEnabled(false);
							continue;
						}
						// The counts match when the output folder location is a prefix of the file
						// location. With output /ws/p/bin (3 segments), /ws/p/bin/style.css
						// matches 3 segments and is disabled, while /ws/p/src/style.css matches
						// only 2.
						int i_from_start = file.getLocation().matchingFirstSegments( asProject.getOutputContainer().getLocation() );
						int i_from_swf = asProject.getOutputContainer().getLocation().segmentCount();
						
						if( !(asProject instanceof IFlexProject)	||
							(i_from_start == i_from_swf)||
							!asProject.isToolCompile()
						  )
						{
							action.setEnabled(false);
							action.setChecked(false);
						}
						else
						{
							action.setEnabled(true);
							Map cssMap = asProject.getProjectSettings().getBuildCSSFiles();
							// The check mark shows whether the file is already in the build CSS
							// map, in which case toggleCompileToSWF will remove it.
							if( cssMap.containsKey( file.getProjectRelativePath() ) )
							{
								action.setChecked( true );
							}
							else
							{
								action.setChecked( false );
							}
						}
						
						// disable the action for files that are not CSS files
						String ext = file.getFileExtension();
						// Runs after the branch above, so a non-CSS extension overrides an enable,
						// while a file with no extension passes this test.
						if( ext != null && (ext.compareToIgnoreCase("css") != 0) )
						{
							action.setEnabled(false);
						}
					}	
				}
			}
	}
	
	/**
	 * Returns only elements that are IFile instances; anything else, adaptables included, gives
	 * null and is skipped by both loops.
	 */
	protected IFile getFileFor(Object element)
	{
		if(element instanceof IFile)
		{
			return (IFile)element;
		}
		return null;
	}
}
