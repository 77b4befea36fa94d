/*
 * Opens the ActionScript call hierarchy view in the active workbench page and fills it from the
 * active editor. It works both as a plain Action and as a window action delegate, and both entry
 * points run the same code.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexbuilder.as.editor.ui.views.CallHierarchyView;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class OpenCallHierarchyAction extends Action implements IWorkbenchWindowActionDelegate
{
    public OpenCallHierarchyAction()
    {
        super();
        setText(Messages.getString("OpenCallHierarchy.Name"));
    }
    
    public void run()
    {
        try
        {
            IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.adobe.flexbuilder.as.editor.CallHierarchyView");
            // showView returns whatever part is registered under that ID, so only a
            // CallHierarchyView is updated.
            if (part instanceof CallHierarchyView)
                ((CallHierarchyView)part).update(EditorUtility.getActiveEditor());
        }
        catch (PartInitException e)
        {
            // A view that cannot be created is only logged; the user sees no dialog.
            ActionScriptPlugin.log("Failed to open ActionScript Call Hierarchy", e);
        }
    }
    
    public void run(IAction action)
    {
        run();
    }

    /**
     * The delegate keeps no window or selection state, so these callbacks do nothing.
     */
    public void selectionChanged(IAction action, ISelection selection) {}
    public void dispose() {}
    public void init(IWorkbenchWindow window) {}
}
