/*
 * Swaps the Resource Navigator's rename action, at run time through reflection, for a subclass
 * that expands a renamed ActionScript project once the rename is done. ensureFixInstalled() queues
 * installFix() on the SWT UI thread, and installFix() walks private fields from the navigator down
 * to its rename action. It then puts the new action into the refactor group and registers it as
 * the view's global rename handler. A static flag keeps the swap from running more than once.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;

import java.lang.reflect.Field;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.WorkspaceAction;
import org.eclipse.ui.views.navigator.MainActionGroup;
import org.eclipse.ui.views.navigator.RefactorActionGroup;
import org.eclipse.ui.views.navigator.ResourceNavigator;
import org.eclipse.ui.views.navigator.ResourceNavigatorRenameAction;

/**
 * Replaces the rename action of the Resource Navigator, through reflection,
 * with one that expands a renamed ActionScript project after the rename.
 */
public class ProjectRenameFix
{

	private static boolean fixInstalled = false;

	public static void ensureFixInstalled()
	{
		// Several calls can queue installFix() before the first one runs, which is why
		// installFix() checks the flag again.
		if (fixInstalled)
			return;

		// asyncExec runs installFix() later on the UI thread, where the workbench and its views
		// can be reached.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				installFix();
			}
		});
	}
	
	private static void installFix()
	{
		// Each early return below leaves fixInstalled false, so a later call retries once a
		// window, page and navigator exist; only a completed attempt, failed or not, sets the
		// flag.
		if (fixInstalled)
			return;

		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench == null)
			return;

		final IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null)
			return;

		final IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return;

		final ResourceNavigator navigator = (ResourceNavigator) page.findView("org.eclipse.ui.views.ResourceNavigator"); //$NON-NLS-1$
		if (navigator == null)
			return;

		try
		{
			// Follows the chain navigator to actionGroup to refactorGroup to renameAction, then
			// takes the shell and viewer the old action used, so the new action works on the same
			// tree.
			MainActionGroup actionGroup = (MainActionGroup) getField(navigator, "actionGroup", ResourceNavigator.class); //$NON-NLS-1$
			RefactorActionGroup refactorGroup = (RefactorActionGroup) getField(actionGroup, "refactorGroup", MainActionGroup.class); //$NON-NLS-1$
			ResourceNavigatorRenameAction renameAction = (ResourceNavigatorRenameAction) getField(refactorGroup, "renameAction", RefactorActionGroup.class); //$NON-NLS-1$
			Shell shell = (Shell)getField(renameAction, "shell", WorkspaceAction.class); //$NON-NLS-1$
			TreeViewer viewer = (TreeViewer) getField(renameAction, "viewer", ResourceNavigatorRenameAction.class); //$NON-NLS-1$
			
			// now replace the rename action next to the action group
			RenameActionWithWorkaround realRename = new RenameActionWithWorkaround(
				shell, viewer);
			
			// replace the rename action in the action group member
			Field f = RefactorActionGroup.class.getDeclaredField("renameAction"); //$NON-NLS-1$
			f.setAccessible(true);
			// The refactor group now holds the new action, so its menu entries call the new
			// runWithNewPath.
			f.set(refactorGroup, realRename);
			
			// update the handler for the global rename action
			navigator.getViewSite().getActionBars()
				.setGlobalActionHandler(ActionFactory.RENAME.getId(), realRename);
		}
		catch (NoSuchFieldException e)
		{
			FlexProjectCore.log("Error installing fix for rename crash", e); //$NON-NLS-1$
		}
		catch (IllegalAccessException e)
		{
			FlexProjectCore.log("Error installing fix for rename crash", e); //$NON-NLS-1$
		}

		// don't try again, even if installing failed
		fixInstalled = true;
	}

	/**
	 * clazz must be the class that declares the field, since getDeclaredField does not search
	 * superclasses; that is why "shell" is read through WorkspaceAction.class.
	 */
	private static Object getField(Object target, String fieldName, Class clazz) throws NoSuchFieldException, IllegalAccessException
	{
		Field actionGroupField = clazz.getDeclaredField(fieldName);
		actionGroupField.setAccessible(true);
		return actionGroupField.get(target);
	}
	
	private static class RenameActionWithWorkaround extends ResourceNavigatorRenameAction
	{
		/**
		 * The viewer used to expand the renamed project node.
		 */
		protected TreeViewer treeViewer;
		
		public RenameActionWithWorkaround(Shell shell, TreeViewer treeViewer)
		{
			super(shell, treeViewer);
			
			this.treeViewer = treeViewer;
		}
		
		/**
		 * Calls super first so the resource exists at newPath before it is looked up; only
		 * projects are expanded, and only those ActionScriptCore recognizes.
		 */
		@Override
		protected void runWithNewPath(IPath newPath, IResource oldResource)
		{
			super.runWithNewPath(newPath, oldResource);
			
			try
			{
				// expand newPath for the provider
				if (oldResource.getType() == IResource.PROJECT)
				{
					// findMember returns null when nothing is found at newPath, and no expansion
					// happens then.
					IWorkspaceRoot root = oldResource.getProject().getWorkspace().getRoot();
					if (treeViewer != null)
					{
						IResource newResource = root.findMember(newPath);
						if (newResource != null && ActionScriptCore.hasProject(newResource))
							treeViewer.setExpandedState(newResource, true);
					}
				}
			}
			catch (Exception e)
			{
				// Any failure while expanding is only logged, and the rename itself is already
				// done.
				FlexProjectCore.log("Error expanding renamed tree node", e); //$NON-NLS-1$
			}
		}
	}
}
