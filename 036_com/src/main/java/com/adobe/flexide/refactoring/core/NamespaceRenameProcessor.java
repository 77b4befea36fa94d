/*
 * Renames a namespace definition, and for package-level namespaces also renames the file that
 * declares it. determineScope picks a file or workspace search according to the namespace's
 * classification. checkFinalConditions finds the declaring source file, including the attached
 * source for definitions from a .swc. For a package member it creates a MoveTypeChange and reports
 * an error if the target file exists. The two createChange methods use that move: each occurrence
 * in the moved file is flagged as a type change, and the move is appended to the composite change.
 * checkFinalConditions must therefore run before createChange, since it sets fMoveChange.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchScope;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;

public class NamespaceRenameProcessor
	extends ASRenameProcessor
{
	/**
	 * Set only by checkFinalConditions and only for package-member namespaces; null means no file
	 * rename.
	 */
	private MoveTypeChange fMoveChange;

	public NamespaceRenameProcessor()
	{
		// Conscious nothing
	}

	public String getProcessorName()
	{
		return "Rename namespace";
	}

	/**
	 * True only for namespace definitions classified as package members; every other definition
	 * gives false.
	 */
	@Override
	protected boolean isPackageLevelDefinition() 
	{
		IDefinition definition = getDefinition();
		
		if (definition instanceof INamespaceDefinition) 
		{
			if (((INamespaceDefinition)definition).getNamespaceClassification() == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER)
			{
				return true;
			}
			return false;
		}
		
		return false;
	}

	@Override
	protected SearchScope determineScope(IDefinition definition) 
	{
		// Private class members are searched in their own file unless that file has
		// includes; local namespaces are searched in their own file; every other case searches the
		// workspace.
		if (definition instanceof INamespaceDefinition) 
		{
			INamespaceDefinition.NamespaceClassification classification = ((INamespaceDefinition)definition).getNamespaceClassification();
			
			if (classification == INamespaceDefinition.NamespaceClassification.CLASS_MEMBER)
			{
				if (definition.isPrivate()) 
				{
					// Get the file node ancestor of the definition.
					IASNode fileNode = definition.getNode().getAncestorOfType(IFileNode.class);
					
					// A file with includes may see the member from other files,
					// so search the whole workspace.
					if (fileNode instanceof IFileNode && ((IFileNode)fileNode).hasIncludes())
					{
						return SearchScope.createWorkspaceScope(getFilePath());
					}
					
					// Otherwise a private member is only referenced in its own file.
					return SearchScope.createFileScope(getFilePath());
				}
				
				// Other class members may be referenced from anywhere.
				return SearchScope.createWorkspaceScope(getFilePath());
			}
			else if(classification == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER)
			{
				return SearchScope.createWorkspaceScope(getFilePath());
			}
			else if(classification == INamespaceDefinition.NamespaceClassification.LOCAL)
			{
				return SearchScope.createFileScope(getFilePath());
			}
			else if(classification == INamespaceDefinition.NamespaceClassification.FILE_MEMBER)
			{
				return SearchScope.createWorkspaceScope(getFilePath());
			}
		}
		
		return SearchScope.createWorkspaceScope(getFilePath());
	}
	
	public RefactoringStatus checkFinalConditions(IProgressMonitor pm,
			CheckConditionsContext context) throws CoreException,
			OperationCanceledException {
		RefactoringStatus status = super.checkFinalConditions(pm, context);
		// Code-model reads happen under the shared code-model lock so that the model is not
		// changed meanwhile.
		synchronized(CMFactory.getLockObject())
		{
			IDefinition mainDefinition = this.getDefinition();
			IASNode ancestorOfType = mainDefinition.getNode().getAncestorOfType(IFileNode.class);
			if (ancestorOfType instanceof IFileNode)
			{ 
				String path = ((IFileNode)ancestorOfType).getSourcePath();
				// A path ending in swc means the definition came from a library, so the path is
				// replaced by the library's attached source file.
				if (path.endsWith("swc"))
				{
					path = mainDefinition.getContainingSourceFilePath(CodeModelSupport.findCompilerProjectForDefinition(mainDefinition));
					
					if (path == null)
					{
						// Returns a fresh status holding only this error, without the results
						// gathered by the superclass.
						status = new RefactoringStatus();
						status.addError(Messages.getString("ASRenameProcessor.SwcNoSourceDefinition"));
						return status;
					}
				}
				
				// Maps the absolute path back to a workspace resource; without one there is
				// nothing to rename.
				IResource resourceFromAbsolutePath = CMFactory.getResourceFromAbsolutePath(path);
				if (resourceFromAbsolutePath == null)
				{
					status.addFatalError(Messages.getString("ASRenameProcessor.NoRefsError"));
					return status;
				}									
				if (((INamespaceDefinition)mainDefinition).getNamespaceClassification() == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER)
				{
					// The file is renamed to the new namespace name, so its source path is the
					// namespace's declaring file.
					fMoveChange = new MoveTypeChange(mainDefinition, resourceFromAbsolutePath.getFullPath(), this.fName);
				}
			}
		}
		if (fMoveChange!=null)
		{
			// A file already at the destination path blocks the rename with a fatal error.
			IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(fMoveChange.getDestinationPath());
			if (resource != null && resource.exists())
			{
				status.addFatalError(MessageFormat.format(Messages.getString("TypeRenameProcessor.TypeExists"), resource.getFullPath().toOSString()));
			}
		}
		return status;
	}

	@Override
	protected IFlexDocumentChange createChange(IOccurrence reference, IFile file)
	{
		IFlexDocumentChange createChange = super.createChange(reference, file);
		if(changeWillMoveType())
		{
			// Only the occurrence inside the file being moved is flagged, so the edit is applied
			// to the file that the move renames.
			createChange.setIsTypeChange(file.getFullPath().equals(fMoveChange.getSourcePath()));
		}
		return createChange;
	}

	private boolean changeWillMoveType()
	{
		// When the new name already equals the file's base name the source and destination match
		// and no move is needed.
		if (fMoveChange!=null && !fMoveChange.getSourcePath().equals(fMoveChange.getDestinationPath()))
			return true;
		return false;
	}

	public Change createChange(IProgressMonitor pm) throws CoreException,
			OperationCanceledException
	{
		Change change = super.createChange(pm);
		// The move is added only when the superclass returns a composite, after all text edits.
		if (change instanceof CompositeChange)
		{
			if (changeWillMoveType())
			{
					((CompositeChange)change).add(fMoveChange);
			}
		}
		return change;
	}
}
