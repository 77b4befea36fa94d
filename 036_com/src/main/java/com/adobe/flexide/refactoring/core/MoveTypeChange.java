/*
 * Renames a type's file in the same folder so that the file name matches a new type name. A check
 * for a clashing type is added to the inherited file move. The constructor computes the
 * destination and looks up the package in the project's package-name index. If a class or
 * interface with the new name already exists there, it stores a fatal status. isValid later merges
 * that status into the inherited result, so the clash surfaces when the change is validated.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import com.adobe.flexbuilder.codemodel.indices.IPackageNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;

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
	/**
	 * Stays null unless the constructor found a clashing type; isValid merges it only when set.
	 */
	protected RefactoringStatus fStatus;
	public MoveTypeChange(IDefinition mainDefinition, IPath src, String newName)
	{
		// The destination is unknown until the new name is applied below, so null is passed and
		// fDest is set afterwards.
		super(src, null);
		IPath dest = fSrc.removeLastSegments(1);
		dest = dest.append(newName);
		// Keeps the folder and extension and swaps only the base name, e.g. /p/src/a/Foo.as
		// renamed to Bar becomes /p/src/a/Bar.as.
		fDest = dest.addFileExtension(fSrc.getFileExtension());
		IDefinition type = mainDefinition.getAncestorOfType(IPackageDefinition.class);
		// The instanceof test also rejects a null ancestor, so definitions outside a package skip
		// the clash check.
		if (type instanceof IPackageDefinition)
		{
			String path = ((IFileNode)mainDefinition.getNode().getAncestorOfType(IFileNode.class)).getSourcePath();
			IProject project = CMFactory.getManager().getProjectForFile(new Path(path));
			IPackageNameIndex pIndex = (IPackageNameIndex)project.getIndex("packageName");
			IPackageDefinition byQualifiedName = pIndex.getByQualifiedName(((IPackageDefinition)type).getQualifiedName());
			if (byQualifiedName != null)
			{
				// Looks only for classes and interfaces named newName inside the same package.
				IDefinition member = MemberedDefinitionUtils.getMemberByName(byQualifiedName, CodeModelSupport.findCompilerProjectForDefinition(byQualifiedName), newName, ASDefinitionFilter.createAllClassesAndInterfacesFilter(byQualifiedName));
				if (member != null)
				{
					fStatus=new RefactoringStatus();
					fStatus.addFatalError(Messages.getString("TypeRenameProcessor.TypeExists"));
				}
			}
		}
	}

	public RefactoringStatus isValid(IProgressMonitor pm) throws CoreException, OperationCanceledException {
		RefactoringStatus valid = super.isValid(pm);
		if(fStatus!=null)
			valid.merge(fStatus);
		return valid;
	}
}
