/*
 * Builds six package explorer search actions: find references or find declarations, each in file,
 * project or workspace scope. It hooks them into key bindings, global action handlers and the
 * context menu. All six share one rule for when they apply: the viewer selection must hold exactly
 * one element, and that element must be a source file with a searchable extension or an outline
 * item. updateActionBars applies this rule to the enabled state of every action, and
 * fillContextMenu checks it again so the search submenus appear only when it holds.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.actions;

import com.adobe.flexbuilder.codemodel.search.SearchScope;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerASOutlineContent;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionGroup;
import org.eclipse.ui.views.navigator.IResourceNavigator;

public class FlexPackageExplorerSearchActionGroup extends ActionGroup
{
	/**
	 * There is one action per scope for each search kind; each keeps the scope it was constructed
	 * with and is never replaced.
	 */
	private FlexPackageExplorerFindAllReferencesAction fFindReferencesInProject;
	private FlexPackageExplorerFindAllReferencesAction fFindReferencesInWorkspace;
	private FlexPackageExplorerFindAllReferencesAction fFindReferencesInFile;
	
	private FlexPackageExplorerFindAllDeclarationsAction fFindDeclarationsInProject;
	private FlexPackageExplorerFindAllDeclarationsAction fFindDeclarationsInWorkspace;
	private FlexPackageExplorerFindAllDeclarationsAction fFindDeclarationsInFile;
	
	private IResourceNavigator fNavigator;
	
	public FlexPackageExplorerSearchActionGroup(IResourceNavigator navigator )
	{
		fNavigator = navigator;
		
		fFindReferencesInFile = new FlexPackageExplorerFindAllReferencesAction(navigator, SearchScope.FILE_CONTEXT);
		// The definition id ties the action to a command so a key binding can trigger it.
		fFindReferencesInFile.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.references.in.file"); //$NON-NLS-1$
		
		fFindReferencesInProject = new FlexPackageExplorerFindAllReferencesAction(navigator, SearchScope.PROJECT_CONTEXT);
		fFindReferencesInProject.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.references.in.project"); //$NON-NLS-1$
		
		fFindReferencesInWorkspace = new FlexPackageExplorerFindAllReferencesAction(navigator, SearchScope.WORKSPACE_CONTEXT);
		fFindReferencesInWorkspace.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.references.in.workspace"); //$NON-NLS-1$
		
		fFindDeclarationsInFile = new FlexPackageExplorerFindAllDeclarationsAction(navigator, SearchScope.FILE_CONTEXT);
		fFindDeclarationsInFile.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.declarations.in.file"); //$NON-NLS-1$
		
		fFindDeclarationsInProject = new FlexPackageExplorerFindAllDeclarationsAction(navigator, SearchScope.PROJECT_CONTEXT);
		fFindDeclarationsInProject.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.declarations.in.project"); //$NON-NLS-1$
		
		fFindDeclarationsInWorkspace = new FlexPackageExplorerFindAllDeclarationsAction(navigator, SearchScope.WORKSPACE_CONTEXT);
		fFindDeclarationsInWorkspace.setActionDefinitionId("com.adobe.flexbuilder.as.editor.find.all.declarations.in.workspace"); //$NON-NLS-1$
	}
	
	@Override
	public void fillActionBars(IActionBars actionBars) {
		// Registers each action in the view's action bars under a global action id; these ids are
		// separate from the definition ids set in the constructor.
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.ui.FindReferencesInWorkspaceAction", fFindReferencesInWorkspace); //$NON-NLS-1$
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.ui.FindReferencesInProjectAction", fFindReferencesInProject); //$NON-NLS-1$
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.ui.FindReferencesInFileAction", fFindReferencesInFile); //$NON-NLS-1$
		
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInWorkspaceAction", fFindDeclarationsInWorkspace); //$NON-NLS-1$
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInProjectAction", fFindDeclarationsInProject); //$NON-NLS-1$
		actionBars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.ui.FindDeclarationsInFileAction", fFindDeclarationsInFile); //$NON-NLS-1$
	}
	
	@Override
	public void updateActionBars()
	{
		// The selection is checked once and the same result goes to all six actions, so they are
		// always enabled or disabled together.
		boolean actionsEnabled = isActionsApplyToSelection();
		
		fFindReferencesInProject.setEnabled(actionsEnabled);
		fFindReferencesInWorkspace.setEnabled(actionsEnabled);
		fFindReferencesInFile.setEnabled(actionsEnabled);
		
		fFindDeclarationsInProject.setEnabled(actionsEnabled);
		fFindDeclarationsInWorkspace.setEnabled(actionsEnabled);
		fFindDeclarationsInFile.setEnabled(actionsEnabled);
	}
	
	@Override
	public void fillContextMenu(IMenuManager menu)
	{
		//only add the search menus when the selection can be searched
		if( !isActionsApplyToSelection() )
			return;
		
		super.fillContextMenu(menu);
		
		IMenuManager searchMenu;
		
		//Search for References
		searchMenu = new MenuManager(Messages.getString("FlexPackageExplorerSearchActionGroup.References"), "references.contextMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		menu.appendToGroup("group.search", searchMenu); //$NON-NLS-1$

		searchMenu.add(fFindReferencesInWorkspace);
		searchMenu.add(fFindReferencesInProject);
		searchMenu.add(fFindReferencesInFile);
		
		//Search for Declarations
		searchMenu = new MenuManager(Messages.getString("FlexPackageExplorerSearchActionGroup.Declarations"), "declarations.contextMenu"); //$NON-NLS-1$ //$NON-NLS-2$
		menu.appendToGroup("group.search", searchMenu); //$NON-NLS-1$

		searchMenu.add(fFindDeclarationsInWorkspace);
		searchMenu.add(fFindDeclarationsInProject);
		searchMenu.add(fFindDeclarationsInFile);
	}
	
	private boolean isActionsApplyToSelection()
	{
		 //Get the current selection from the view
		IStructuredSelection structuredSelection = (IStructuredSelection) fNavigator.getViewer().getSelection();
		
		if (structuredSelection == null || structuredSelection.size() != 1)
		{
			return false;
		}
	     
	    // && binds tighter than ||, so a file must also pass the extension test, while an outline
	    // item qualifies by its type alone; for example "readme.txt" gives false and "Main.as"
	    // gives true.
	    if (structuredSelection.getFirstElement() instanceof IFile && isFileSearchable((IFile) structuredSelection.getFirstElement()) || structuredSelection.getFirstElement() instanceof IFlexPackageExplorerASOutlineContent)
	    {
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }
	}
	
	/**
	 * Accepts only the exact lower-case extensions mxml, as and fxg. A name with no extension
	 * yields null and false, and "Main.AS" is rejected because equals is case-sensitive.
	 */
	private boolean isFileSearchable(IFile file)
	{
		String fileExtension = file.getFileExtension();
		
		if (fileExtension != null && (fileExtension.equals("mxml") || fileExtension.equals("as") || fileExtension.equals("fxg"))) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
			return true;
		}
		return false;
	}
}
