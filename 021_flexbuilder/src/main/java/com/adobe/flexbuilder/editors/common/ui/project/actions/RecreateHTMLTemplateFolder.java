/*
 * Recreates the HTML template folder of the project that owns a selected HTML template problem
 * marker. selectionChanged keeps the first selected element in the marker field when it is a
 * marker and enables the action only for that problem type. run then looks up the project of the
 * marker's resource and asks it to rebuild the folder.
 */
package com.adobe.flexbuilder.editors.common.ui.project.actions;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.compiler.ProblemType;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Recreates the HTML Template folder of the project that the selected
 * HTML template problem marker belongs to.
 */

public class RecreateHTMLTemplateFolder implements IObjectActionDelegate {
	/**
	 * Set to null by the constructor and by each selectionChanged call, then to the first selected
	 * element if that element is an IMarker.
	 */
	private IMarker marker;
	
	public RecreateHTMLTemplateFolder ( ) {
		marker = null;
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

	public void run ( final IAction action ) {
		final ActionScriptProject actionScriptProject = ( ActionScriptProject )FlexProjectManager.getActionScriptOrFlexProject( marker.getResource() );
		if ( actionScriptProject == null )
			return;
		
		try {
			// Called with a null progress monitor; a CoreException is logged and not shown to the
			// user.
			actionScriptProject.recreateHtmlTemplateFolder( null );
		} catch ( CoreException e ) {
			CommonPlugin.log( "Error while recreating html-template folder", e); //$NON-NLS-1$
		}
	}
	
	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 * org.eclipse.jface.viewers.ISelection) 
	 */
	public void selectionChanged ( final IAction action, final ISelection selection ) {
		boolean isHtmlTemplateProblem = false;
		
		marker = null;
		
		if ( selection instanceof StructuredSelection  ) {
			Object o = ( ( StructuredSelection )selection ).getFirstElement();
			
			if ( o instanceof IMarker ) {
				marker = ( IMarker )o;
				// Only the first selected element is checked, so further selected markers do not
				// affect enablement.
				if ( ProblemType.HTML_TEMPLATE_PROBLEM.isTypeOf( marker ) )
					isHtmlTemplateProblem = true;
			}
		}

		action.setEnabled ( isHtmlTemplateProblem );
	}
}
