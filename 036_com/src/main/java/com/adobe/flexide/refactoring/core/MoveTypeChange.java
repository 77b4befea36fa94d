package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;

/**
 * MoveTypeChange: Normal MoveFileChange plus status
 */
public class MoveTypeChange
	extends MoveFileChange
{
	protected RefactoringStatus fStatus;
	/**
	 * Renames the file within its own folder and keeps the extension: src/p/Old.as with newName
	 * New gives src/p/New.as.
	 */
	public MoveTypeChange(IDefinition mainDefinition, IPath src, String newName)
	{
		super(src, null);
		IPath dest = fSrc.removeLastSegments(1);
		dest = dest.append(newName);
		fDest = dest.addFileExtension(fSrc.getFileExtension());
		// Only a definition inside a package is checked for a name clash with another class or
		// interface.
		IASNode type = ((IASNode)mainDefinition).getAncestorOfType(IPackage.class);
		if (type instanceof IPackage)
		{
			String path = ((IFileNode)((IASNode)mainDefinition).getAncestorOfType(IFileNode.class)).getPath();
			IProject project = CMFactory.getManager().getProjectForFile(new Path(path));
			IPackageNameIndex pIndex = (IPackageNameIndex)project.getIndex("packageName");
			IPackage byQualifiedName = pIndex.getByQualifiedName(((IPackage)type).getQualifiedName());
			if (byQualifiedName != null)
			{
				IDefinition member = byQualifiedName.getMemberByName(newName, ASDefinitionFilter.createAllClassesAndInterfacesFilter(byQualifiedName));
				if (member != null)
				{
					// The error is kept and only reported when isValid runs.
					fStatus=new RefactoringStatus();
					fStatus.addFatalError(Messages.getString("TypeRenameProcessor.TypeExists"));
				}
			}
		}
	}

	/**
	 * Adds any name clash found in the constructor to the usual move checks.
	 */
	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		RefactoringStatus valid = super.isValid(pm);
		if(fStatus!=null)
			valid.merge(fStatus);
		return valid;
	}
}
