/*
 * Opens the FlexUnit launch dialog for the project found by
 * FlexUnitProjectExecuteHandler.getActiveProject. It converts that workspace project to its
 * ActionScript or Flex project model and passes the launch mode configured in preferences.
 */
package com.adobe.flexbuilder.flexunit.launchers;

import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;

/**
 * Opens the Run dialog for FlexUnit tests of the active project.
 *
 */
public class FlexUnitLaunchDialogHandeller extends AbstractHandler
{

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute( final ExecutionEvent event ) throws ExecutionException
	{
		// The lookup returns null when neither the selection, the active editor nor the active
		// code model yields a project, and then the command does nothing.
		IProject clicentProject = FlexUnitProjectExecuteHandler.getActiveProject();
        if (clicentProject == null)
        {
            return null;
        }

        IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(clicentProject);
        
        FlexUnitUtil.launchApplicationRunDialog(project, FlexUnitUtil.getPreferenceConfiguredFlexUnitLaunchMode());
        return null;
	}
}
