/*
 * Runs FlexUnit tests for one whole workspace project by wrapping it in a structured selection and
 * handing that to the run delegate the context menu uses. The project comes from getActiveProject,
 * which tries the workbench selection first, then the active editor, then the active code model
 * project. FlexUnitLaunchDialogHandeller shares that lookup, which is why it is static and
 * package-visible.
 */
package com.adobe.flexbuilder.flexunit.launchers;

import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitContextMenuRunActionDelegate;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Runs FlexUnit tests for the active project.
 *
 */
public class FlexUnitProjectExecuteHandler extends AbstractHandler
{

	/* (non-Javadoc)
	 * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute( final ExecutionEvent event ) throws ExecutionException
	{
		IProject clicentProject = getActiveProject();
        if (clicentProject == null)
        {
            return null;
        }
        
        // The delegate reads its target from a selection, so the project is presented as if it had
        // been selected in a tree view.
        ISelection selection = new StructuredSelection(clicentProject);
        FlexUnitContextMenuRunActionDelegate runDelegate = new FlexUnitContextMenuRunActionDelegate();
        runDelegate.setSelection(selection);
        runDelegate.run();
        
        return null;
	}
	
	static IProject getActiveProject()
    {
        IProject project = null;
        ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();

        // A text selection comes from an editor, so the editor's project is used. For a structured
        // selection the selected element's project is tried first, and the editor's project is
        // used only when that is null.
        if (selection instanceof ITextSelection)
        {
            project = EditorUtility.getActiveProject();
        }
        else if (selection instanceof IStructuredSelection)
        {
            project = EditorUtility.getDefaultEclipseProject((IStructuredSelection) selection);
            if (project == null)
            {
                project = EditorUtility.getActiveProject();
            }
        }
        else // no selection?
        {
            project = EditorUtility.getActiveProject();
        }

        // fall back to the active code model project
        if (project == null)
        {
            com.adobe.flexbuilder.codemodel.project.IProject prj = EditorUtility.getActiveCodeModelProject(true);
            if (prj != null)
            {
                String name = prj.getSpecification().getProjectName();
                // The code model project is matched by name to a workspace project handle.
                project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
            }
            else
            {
                return null;
            }
        }

        return project;
    }


}
