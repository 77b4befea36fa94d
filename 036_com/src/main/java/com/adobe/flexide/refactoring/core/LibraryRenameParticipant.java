/*
 * Joins a rename refactoring so that a class renamed inside a Flex library project is also renamed
 * in that project's included-classes list. initialize resolves the renamed element to a type and
 * works out its owning project, qualified name and package. It then builds a
 * LibraryProjectIncludedClassChange that maps the old qualified name to the new one, and
 * createChange hands that prepared change to the refactoring.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.CheckConditionsContext;
import org.eclipse.ltk.core.refactoring.participants.RenameArguments;
import org.eclipse.ltk.core.refactoring.participants.RenameParticipant;

public class LibraryRenameParticipant extends RenameParticipant
{
	private LibraryProjectIncludedClassChange fChange;

	@Override
	public RefactoringStatus checkConditions(IProgressMonitor pm, CheckConditionsContext context)
			throws OperationCanceledException
	{
        return null;
	}

	@Override
	public Change createChange(IProgressMonitor pm) throws CoreException, OperationCanceledException
	{
		return fChange;
	}

	@Override
	public String getName()
	{
		return Messages
				.getString("LibraryUpdater.name"); //$NON-NLS-1$
	}

	@Override
	protected boolean initialize(Object element)
	{
		RenameArguments arguments = getArguments();
		// Nothing is prepared when the rename does not update references, or when the element is
		// not a code model definition link.
		if (!arguments.getUpdateReferences())
			return false;

		if (!(element instanceof IDefinitionLink))
			return false;

		Path path = null;
		String projectName = null;
		String qualifiedType = null;
		String packageName = null;

		synchronized (CMFactory.getLockObject())
		{
			// Link resolution and definition reads happen while the code model lock is held; the
			// collected strings are used after the lock is released.
			element = ((IDefinitionLink)element).resolveLink();
			
			if (element != null)
			{
	            // Renaming a constructor renames its class, so the constructor is swapped for its
	            // return type.
	            if ((element instanceof IFunctionDefinition) && (((IFunctionDefinition)element).isConstructor()))
	            {
	                // If we're changing the constructor, resolve to the class declaration. 
	                element = ((IFunctionDefinition)element).resolveReturnType(CodeModelSupport.findCompilerProjectForDefinition(((IFunctionDefinition)element)));
	            }
				
	            if (element instanceof ITypeDefinition)
	            {
	            	IASNode fileNode = ((IDefinition)element).getNode().getAncestorOfType(IFileNode.class);
	            	if (fileNode instanceof IFileNode)
	            	{
	            		path = new Path(((IFileNode)fileNode).getSourcePath());
	            		// For a type from a compiled library, the project is taken to be named
	            		// after the library file, e.g. a source path ending in MyLib.swc gives
	            		// MyLib; any exception in that step makes initialize return false.
	            		if (path.getFileExtension().compareTo("swc") == 0) //$NON-NLS-1$
	            		{
	            			try
	            			{
	            				projectName = path.removeFileExtension().lastSegment();
	            			}
	            			catch (Exception e)
	            			{
	            				return false;
	            			}
	            		}
	            		else
	            		{
							// For source files, the project name comes from the code model project
							// that owns the file.
							IProject project = CMFactory.getManager().getProjectForFile(path);
							projectName = project.getSpecification().getProjectName();
	            		}
	            		qualifiedType = ((ITypeDefinition)element).getQualifiedName();
						packageName = ((ITypeDefinition)element).getPackageName();
						// packageName gets a trailing dot so it can prefix the new base name. For
						// example, com.x.Foo renamed to Bar maps to com.x.Bar, while a type in the
						// unnamed package maps Foo straight to Bar.
						if (packageName == null)
							return false;
						else if (packageName.length() > 0)
							packageName += "."; //$NON-NLS-1$
	            	}
	            }				
			}
		}
		
		if (projectName != null && packageName != null && qualifiedType != null)
		{
			IActionScriptProject fp = FlexProjectManager.getActionScriptOrFlexProject(projectName);
			// Only library projects carry an included-classes list, so other project kinds get no
			// change here.
			if (fp instanceof IFlexLibraryProject)
			{
				fChange = new LibraryProjectIncludedClassChange((IFlexLibraryProject)fp);
                fChange.addChange(qualifiedType, packageName + arguments.getNewName());
			}			
		}

		// Returning true means a change was prepared for createChange to return.
		if (fChange != null)
			return true;

		return false;
	}
}
