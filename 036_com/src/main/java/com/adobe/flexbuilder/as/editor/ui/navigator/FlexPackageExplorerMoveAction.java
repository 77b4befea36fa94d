package com.adobe.flexbuilder.as.editor.ui.navigator;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerDefaultPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerSourceRoot;
import com.adobe.flexbuilder.as.editor.ui.refactoring.FlexMoveFileAndPackageWizard;
import com.adobe.flexbuilder.as.editor.ui.refactoring.FlexRefactoringSaveHelper;
import com.adobe.flexide.refactoring.core.FlexMoveFileAndPackageRefactoring;
import com.adobe.flexide.refactoring.core.PackageFolder;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.MoveProjectAction;
import org.eclipse.ui.views.navigator.ResourceNavigatorMoveAction;

public class FlexPackageExplorerMoveAction extends
		ResourceNavigatorMoveAction
{

	protected TreeViewer fViewer;
	
	private IStructuredSelection fSelection;
	
    private MoveProjectAction fMoveProjectAction;

	public FlexPackageExplorerMoveAction(Shell shell, TreeViewer treeViewer)
	{
		super(shell, treeViewer);
		fViewer = treeViewer;
		fMoveProjectAction = new MoveProjectAction(shell);
		
	}
	
	public void run()
	{
		// updateSelection supplies the selection; before that, or when it is empty, there is
		// nothing to move.
		if(fSelection == null || fSelection.size() == 0)
		{
			return;
		}
		
        // If only one project is selected use the default mechanism.
		// Otherwise do our own refactoring by forwarding the query.
        if (fSelection.size() == 1 &&
            fSelection.getFirstElement() instanceof IProject)
        {
        	// A lone project goes to the platform project move, which relocates it on disk rather
        	// than changing packages.
        	fMoveProjectAction.run();    			
        }
		else
		{
			doMove(fSelection, null);
		}
		fViewer.refresh();
	}
	
	/**
	 * Saves dirty editors, builds a move refactoring from files, packages and folders in the
	 * selection, and opens its wizard. A null target means the user picks the destination in the
	 * wizard. Returns true only if the wizard ran and the refactoring status is OK.
	 */
	public static boolean doMove(IStructuredSelection selection, PackageFolder target)
	{
		// Get the active shell
        Shell activeShell =
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
        
		// Save all dirty editors
        FlexRefactoringSaveHelper saveHelper = new FlexRefactoringSaveHelper();
        boolean saved = saveHelper.saveEditors(activeShell);
        
        // If we couldn't save do not continue
        if (!saved)
        {
        	// Refactoring with unsaved editors could lose edits, so the move is abandoned.
        	return false;
        }
        FlexMoveFileAndPackageRefactoring refactoring = new FlexMoveFileAndPackageRefactoring(target);
        for(Object obj : selection.toArray())
        {
        	if(obj instanceof IFile)
        	{
        		IFile file = (IFile)obj;
        		refactoring.addSourceFile(file);        		
                // Check if the move is to the file's original location
        		// if so, then we must set the target package to the 
        		// original folder location
                // If target is set, then we are doing a move via DnD
        		// and default target has already been set.
                if(target == null)
                {
                	PackageFolder pf = new PackageFolder(file.getParent());
                	// Each file overwrites the default, so with several files the last one's
                	// folder becomes the preselected destination.
                	refactoring.setDefaultTargetPackage(pf);
                }        		
        	} 
        	else if(obj instanceof FlexPackageExplorerPackage)
        	{
        		IContainer container = (IContainer)((FlexPackageExplorerPackage)obj).getResource();
        		PackageFolder pf = new PackageFolder(container);
        		refactoring.addSourcePackage(pf);
                // Check if the move is to the folder's original path
                // If so, then we must set the target package to the 
                // original folder location
                // If target is set, then we are doing a move via DnD
        		// and default target has already been set.
                if(target == null)
                {
                	refactoring.setDefaultTargetPackage(pf);
                }      
        	}
        	else if(obj instanceof IFolder)
        	{
            	refactoring.addSourceFolder((IFolder)obj);
        	}
        }
        // process additional refactoring parameters
        refactoring.update();
        FlexMoveFileAndPackageWizard wiz = new FlexMoveFileAndPackageWizard(refactoring);
        RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wiz);
        boolean result = false;

        try
        {
			op.run(activeShell, "");
			result = refactoring.getStatus().isOK();
        } catch(InterruptedException e)
        {
        	//do nothing;
        }
        
        return result;
	}
	
	protected boolean updateSelection(IStructuredSelection selection)
	{
		fSelection = selection;
		
		// The delegate project action needs the same selection so run can forward to it.
		fMoveProjectAction.selectionChanged(selection);
		
		return isSelectionSingleProject(selection) || isSelectionMovable(selection);
	}
	
	public static boolean isSelectionSingleProject(IStructuredSelection selection)
	{
		if(selection.size() == 1 && selection.getFirstElement() instanceof IProject)
		{
			return true;
		}
		
		return false;
	}
		
	/**
	 * False for an empty selection or one containing a default package, source root or project,
	 * since those cannot be moved as packages. Other element types pass.
	 */
	public static boolean isSelectionMovable(IStructuredSelection selection)
	{
		if(selection.size() == 0)
		{
			return false;
		}
		
		for(Object obj : selection.toArray())
		{
			if(obj instanceof FlexPackageExplorerDefaultPackage)
			{
				return false;
			}
			if(obj instanceof FlexPackageExplorerSourceRoot)
			{
				return false;
			}
			if(obj instanceof IProject)
			{
				return false;
			}
		}
	
		return true;
	}
}
