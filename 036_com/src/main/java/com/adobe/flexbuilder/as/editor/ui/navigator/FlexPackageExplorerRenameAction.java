package com.adobe.flexbuilder.as.editor.ui.navigator;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.links.DefinitionLinkFactory;
import com.adobe.flexbuilder.as.editor.ui.actions.refactoring.RenameRefactorAction;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerDefaultPackage;
import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerPackage;
import com.adobe.flexbuilder.as.editor.ui.refactoring.FlexRefactoringSaveHelper;
import com.adobe.flexbuilder.as.editor.ui.refactoring.RenamePackageWizard;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.editors.derived.refactoring.FlexOpenRefactoringWizardOperation;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerCodeFileOutlineContent;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;
import com.adobe.flexide.refactoring.core.FlexRenamePackageRefactoring;
import com.adobe.flexide.refactoring.core.PackageFolder;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.navigator.ResourceNavigatorRenameAction;

/**
 * Rename that prefers a code model rename refactoring, then a package rename, then the plain
 * resource rename.
 */
public class FlexPackageExplorerRenameAction extends ResourceNavigatorRenameAction
{
	// Vars
	private TreeViewer fViewer;
	/**
	 * When true, only code model refactorable selections enable the action, and anything else
	 * shows an error instead of falling back.
	 */
	private boolean fRefactorOnly;
	
	// Cached Selection
	private Object fSelection;
	private IFile fSelectedFile;
	/**
	 * Refreshed on every selection change and cleared whenever the selection is not one file or
	 * outline element.
	 */
	private IDefinitionLink fSelectedDefinition;
	private boolean fSelectionAppearsRefactorable;
	
	public FlexPackageExplorerRenameAction(Shell shell, TreeViewer treeViewer, boolean refactorOnly)
	{
		super(shell, treeViewer);
		fViewer = treeViewer;
		fRefactorOnly = refactorOnly;
		setText(Messages.getString("FlexPackageExplorerRenameAction.RenameLabel"));		
	}
	
	public void run()
	{
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		
		// Save all dirty editors
		FlexRefactoringSaveHelper saveHelper = new FlexRefactoringSaveHelper();
		
		boolean saved = saveHelper.saveEditors(shell);

		// If we couldn't save do not continue
		if (!saved)
		{
			return;
		}
		
		// Loads the file's project into the code model so a definition can be found for a project
		// that was not yet registered.
		registerSelectedProject();
		
		// Attempt CM Refactor
		RefactoringWizard wizard = null;
		// Definition lookup and wizard creation touch the shared code model, so they run under its
		// lock.
		synchronized( CMFactory.getLockObject())
		{
			if (fSelectedDefinition == null)
			{
				// The definition may be missing because the project was unregistered at selection
				// time; after registration it is looked up again.
				updateSelectionInfo();
			}
			// May still be true with a null definition when the unregistered-project case set the
			// flag and the lookup found nothing.
			if(fSelectionAppearsRefactorable && fSelectedDefinition != null)
			{
				wizard = RenameRefactorAction.getWizardForDefinition(fSelectedFile, fSelectedDefinition, fSelectedDefinition.resolveLink(), false);
			}
		
			// Check for user error
			if (wizard == null && fRefactorOnly)
			{
				//show error and return
				MessageDialog.openError(shell, Messages.getString("FlexPackageExplorerRenameAction.cannotPerformRenameRefactor"),
						Messages.getString("FlexPackageExplorerRenameAction.currentSelectionCannotBeRenamed"));
				return;
			}
		}
		
		// If we have a CM refactor, start it
		if (wizard != null)
		{
			FlexOpenRefactoringWizardOperation op = new FlexOpenRefactoringWizardOperation(wizard);
			try
			{
				// Shell is taken from the display here, unlike the workbench window shell used for
				// saving.
				op.run(PlatformUI.getWorkbench().getDisplay().getActiveShell(),wizard.getRefactoring().getName());
			}
			catch (InterruptedException e)
			{
				// Do Nothing
			}
		}
		else if (fSelection instanceof FlexPackageExplorerPackage) { // Else if we are trying to rename a package
			renamePackage(shell);
		}
		else // Otherwise fallback to regular rename
		{
			super.run();
		}
		fViewer.refresh();
	}
	
	private void renamePackage(Shell shell) {
		FlexPackageExplorerPackage pkg = (FlexPackageExplorerPackage) fSelection;
		
			FlexRenamePackageRefactoring refactoring = new FlexRenamePackageRefactoring();
			IResource resource = pkg.getResource();
			if (resource instanceof IContainer) {
			PackageFolder sourcePackage = new PackageFolder(
					(IContainer) resource);
			refactoring.setSourcePackage(sourcePackage);
			// The wizard starts with the current name, which the user edits.
			refactoring.setNewName(sourcePackage.getDisplayname());
			refactoring.update();
			RenamePackageWizard wiz = new RenamePackageWizard(refactoring);
			RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(
					wiz);

			try {
				op.run(shell, "");
			} catch (InterruptedException e) {

			}
		}
	}
	
	@Override
	protected boolean updateSelection(IStructuredSelection selection)
	{
		// Called first so the inherited action keeps its own state for the super.run fallback.
		boolean superResult = super.updateSelection(selection);
		
		// Cache Selection
		if(selection.size()==1)
			fSelection = selection.getFirstElement();
		else
			fSelection = null;
		
		updateSelectionInfo();
		
		// If we only handle refactored objects, check definition
		if(fRefactorOnly)
		{
			return fSelectionAppearsRefactorable;
		}
		else if(!superResult && !fSelectionAppearsRefactorable)
		{
			// Neither the super nor we found anything to rename
			return false;
		}
		return true;
	}
	
	/**
	 * Derives the file, definition and refactorable flag from the cached selection. Packages are
	 * left to renamePackage.
	 */
	private void updateSelectionInfo()
 	{
		// Reset all selection vars
		fSelectionAppearsRefactorable = false;
		fSelectedFile = null;
		fSelectedDefinition = null;
		if (fSelection == null)
		{
			return;
		}
		if (fSelection instanceof FlexPackageExplorerPackage || fSelection instanceof FlexPackageExplorerDefaultPackage)
		{
			return;
		}
		
		// Minus one marks a whole file rather than a position inside it.
		int offset = -1;
		// Check for single selected file
		if (fSelection instanceof IFile)
		{
			fSelectedFile = (IFile) fSelection;
		}
		else if (fSelection instanceof IFlexPackageExplorerCodeFileOutlineContent)
		{
			IFlexPackageExplorerCodeFileOutlineContent ifpecfoc = (IFlexPackageExplorerCodeFileOutlineContent) fSelection;
			fSelectedFile = ifpecfoc.getFile();
			offset = ifpecfoc.getOffset();
		}
		
		if (fSelectedFile != null)
		{
			String extension = fSelectedFile.getFileExtension();
			
			// Only actionscript/mxml files can be refactored
			boolean isMXML = "mxml".equalsIgnoreCase(extension);
			boolean isAS = "as".equalsIgnoreCase(extension);

			// Other file types keep a null definition and are not refactorable.
			if(!isMXML && !isAS)
			{
				return;
			}
			
			// Look up the project for this file
			IProject eclipseProject = fSelectedFile.getProject();
			if (eclipseProject != null)
			{
				// Is the project registered with the code model yet
				if (CMFactory.getRegistrar().isProjectRegistered(eclipseProject.getLocation()))
				{
					// If no offset, check for package member in file
					if(offset == -1)
					{
						fSelectedDefinition = getDefinitionLinkForFile(fSelectedFile);
					}
					else if(offset == 0 && isMXML)
					{
						fSelectedDefinition = getDefinitionLinkForFile(fSelectedFile);
					}
					else // has an offset
					{
						// If we have an offset, find the symbol in the definition
						fSelectedDefinition = LookupManager.Instance().getDefinitionLink(fSelectedFile, offset);
					}
					
					if(fSelectedDefinition != null)
					{
						// We have a definition, check for refactorable
						synchronized (CMFactory.getLockObject()) {
							fSelectionAppearsRefactorable = RenameRefactorAction.canRenameDefinition(fSelectedDefinition.resolveLink());	
						}
					}
				}
				else // we have a project, but it is not registered yet
				{
					// Optimistic: the project is not indexed yet, so rename is offered and run
					// registers the project first.
					fSelectionAppearsRefactorable = true;
				}
			}
		}
	}
	
	/**
	 * Returns a link to the first package-level class, interface, namespace, function or variable
	 * in the file. Returns null for a null file, a file outside any code model project, a missing
	 * file node or no such definition.
	 */
	public static IDefinitionLink getDefinitionLinkForFile(IFile file)
	{
		// Null check
		if(file == null)
		{
			return null;
		}
		
		// Get the location of the file
		IPath location = file.getLocation();
		
		// Get the project
		synchronized (CMFactory.getLockObject()) {
			com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectForFile(location);
			
			if(cmProject == null)
			{
				return null;
			}
			
			// Lookup the file node
			IFileNode node = cmProject.findFileNodeInProject(location);
			
			// Null check
			if(node == null)
			{
				return null;
			}
			
			// Get the top level definitions
			IDefinition[] topLevelDefinitions = node.getTopLevelDefinitions(true, true);
			
			// Iterate through the definitions
			for( IDefinition curDef : topLevelDefinitions)
			{
				// If its a package member, return it
				if( (curDef instanceof IClassDefinition && ((IClassDefinition)curDef).getClassClassification() == IClassDefinition.ClassClassification.PACKAGE_MEMBER) ||
					(curDef instanceof IInterfaceDefinition && ((IInterfaceDefinition)curDef).getInterfaceClassification() == IInterfaceDefinition.InterfaceClassification.PACKAGE_MEMBER) ||
					(curDef instanceof INamespaceDefinition && ((INamespaceDefinition)curDef).getNamespaceClassification() == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER) ||
					(curDef instanceof IFunctionDefinition && ((IFunctionDefinition)curDef).getFunctionClassification() == IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER) ||
					(curDef instanceof IVariableDefinition && ((IVariableDefinition)curDef).getVariableClassification() == IVariableDefinition.VariableClassification.PACKAGE_MEMBER))
				{
					// The adapter is assumed to be a definition link; another type would fail the
					// cast.
					Object adapter = DefinitionLinkFactory.createLink(CodeModelSupport.findCompilerProjectForDefinition(curDef), curDef);
					IDefinitionLink link = (IDefinitionLink) adapter;
					return link;
				} 
			}
		}
		
		// Nothing found
		return null;
	}
	
	private void registerSelectedProject()
	{
		// if we have a selected file
		if (fSelectedFile != null)
		{
			// load the project for the file
			CMLoadServiceProvider.getLoadService().loadProjectsForFile(fSelectedFile);
		}
	}	
}
