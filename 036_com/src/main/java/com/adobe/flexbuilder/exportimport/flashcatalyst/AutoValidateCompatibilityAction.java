package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Auto runs the FC compatibility checks while building
 * a project.
 *
 */
public class AutoValidateCompatibilityAction implements IWorkbenchWindowActionDelegate,
													IActionScriptProjectListener,
													IObjectActionDelegate
{
	// member vars
	private IWorkbenchWindow myWindow;
	private IActionScriptProject project;
	private IAction autoValidateAction;

	/**
	 * Cleanup when workbench window is disabled
	 */
	public void dispose()
	{
		// Pairs with the registration in init so a disposed window stops getting project
		// notifications.
		FlexProjectCore.getDefault().removeProjectListener(this);
	}

	/**
	 * Window init, remember the window
	 * @param window
	 */
	public void init(IWorkbenchWindow window)
	{
		myWindow = window;
		FlexProjectCore.getDefault().addProjectListener(this);
	}

	/**
	 * Toggle the compatibility validation setting of the selected project
	 * @param action
	 */
	public void run(IAction action)
	{
		// Captured before the runnable because the runnable may execute later on the UI thread,
		// where only final locals can be read.
		final boolean actionChecked = action.isChecked();
		final IAction myaction = action;
	
		if (myWindow == null)
			return;
	
		// run on the UI thread
		Runnable r = new Runnable()
		{
			public void run()
			{
				// Reads project at run time, so it acts on whatever selectionChanged cached last;
				// a null project here would throw inside the runnable.
				IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
				
				settings.setValidateFlashCatalystCompatibility(actionChecked);

				myaction.setChecked(actionChecked);
				
				// now set the new settings on the project
				try
				{
					project.setProjectDescription(settings, null);
				}
				catch (CoreException e)
				{

				}				
			}
		};
		
		Display display = Display.getCurrent();
		if (display == null) 
		{
			// No display on this thread means it is not the UI thread, so the work is passed to
			// the workbench display and this call waits for it.
			PlatformUI.getWorkbench().getDisplay().syncExec(r);
		} 
		else 
		{
			 r.run();
		}		
	}

	/**
	 * Translate the selection to a project and cache it
	 * @param action
	 * @param selection
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		project = FCWorkflowUtility.getProjectFromSelection(selection);
		autoValidateAction = action;	
		// The action only works with a resolved project, so it is disabled and unchecked when the
		// selection yields none.
		action.setEnabled(project != null);
		
		if (project != null)
		{
			action.setChecked(project.getProjectSettings().isValidateFlashCatalystCompatibility());
		}
		else
			action.setChecked(false);
	}

	/**
	 * Notification that the project changed
	 */
	public void projectDescriptionChanged(IActionScriptProject project, IActionScriptProjectSettings oldSettings)
	{
		// instantly update check mark
		if (autoValidateAction != null && this.project != null && this.project.equals(project))
		{
			// Every project that changes fires this, so only a change to the project cached
			// from the selection updates the check mark.
			autoValidateAction.setChecked(project.getProjectSettings().isValidateFlashCatalystCompatibility());
		}
	}

	/**
	 * From IObjectActionDelegate
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		myWindow = targetPart.getSite().getWorkbenchWindow();
	}
}
