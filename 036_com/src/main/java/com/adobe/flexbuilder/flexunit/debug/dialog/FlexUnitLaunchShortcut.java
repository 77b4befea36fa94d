/*
 * Acts as an Eclipse launch shortcut that opens the FlexUnit run dialog for the project behind
 * what the user launched from. Both launch entry points reduce their input to an ActionScript or
 * Flex project. One takes it from the first element of a structured selection, the other from the
 * file behind an editor. Each passes the project and the launch mode to launchInternal, which goes
 * on only when the Pro features check passes. The project handed on is null when no resource can
 * be found.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

public class FlexUnitLaunchShortcut implements ILaunchShortcut 
{
	/**
	 * Method is passed the selection
	 * 
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.jface.viewers.ISelection, java.lang.String)
	 * 
	 */
	public void launch(ISelection selection, String mode) {
		IActionScriptProject actionScriptProject = getActionScriptProject(selection);
		launchInternal(actionScriptProject, mode);
	}

	/**
	 * Method is passed the editor
	 * 
	 * @see org.eclipse.debug.ui.ILaunchShortcut#launch(org.eclipse.ui.IEditorPart, java.lang.String)
	 * 
	 */
	public void launch(IEditorPart editor, String mode) {
		
		IActionScriptProject actionScriptProject = null;
		
		IEditorInput input = editor.getEditorInput();
		
		// An editor whose input does not adapt to a workspace file yields null here, and
		// launchInternal then receives a null project.
		IFile file = input.getAdapter(IFile.class);
		if (file != null) {
			actionScriptProject = getActionScriptProject(file.getProject());
		}
		
		launchInternal(actionScriptProject, mode);
	}
	
	private void launchInternal(IActionScriptProject asProject, String mode) {

		// The dialog opens only when this check passes; otherwise the launch silently does
		// nothing.
		if (ASNUIBridge.areFlexBuilderProFeaturesEnabled(true))
		{
			FlexUnitUtil.launchApplicationRunDialog(asProject, mode);			
		}
		
	}

	private IActionScriptProject getActionScriptProject(ISelection selection) {
		
		IActionScriptProject actionScriptProject = null;
		
		// Retrieve the selection.
		if ((selection != null) && (!selection.isEmpty()) && (selection instanceof IStructuredSelection))
		{
			IStructuredSelection ss = (IStructuredSelection) selection;
			// Always true once the outer isEmpty check has passed.
			if (!ss.isEmpty())
			{
				Object firstElement = ss.getFirstElement();
				
				IResource resource = null;
				
				// A resource is used directly, other adaptable elements are asked for an
				// IResource, and any other element leaves resource null.
				if (firstElement instanceof IResource)
				{
					resource = (IResource) firstElement;
				}
				else if (firstElement instanceof IAdaptable)
				{
					IAdaptable adaptable = (IAdaptable) firstElement;
					resource = adaptable.getAdapter(IResource.class);
				}
				
				if (resource != null)
				{
					actionScriptProject = getActionScriptProject(resource.getProject());
				}
			}
		}
		
		return actionScriptProject;
	}
	
	private IActionScriptProject getActionScriptProject(IProject project) {
		return FlexProjectManager.getActionScriptOrFlexProject(project);
	}
	
}
