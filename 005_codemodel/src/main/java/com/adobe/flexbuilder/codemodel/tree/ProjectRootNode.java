/*
 * A project root node bound to a code-model Project. Its compiler project is taken from that
 * Project at construction, and it exposes that compiler project's scope. findFileNode maps an
 * absolute path to the syntax tree of a compilation unit rooted at that file. close has no effect.
 */
package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.internal.projects.FlexProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.ASTNodeID;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.requests.ISyntaxTreeRequestResult;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.internal.project.Project;

import java.io.File;
import java.util.ArrayList;

public class ProjectRootNode extends BaseProjectRootNode
{	
	public ProjectRootNode(IWorkspace w, Project parentProject)
	{
		super(parentProject.getCompilerProject());
		// getProject and toString read this field, so toString needs the Project's specification
		// to be available.
		fParentProject = parentProject;
	}
	
	public ASTNodeID getNodeID()
	{
		return ASTNodeID.ProjectRootID;
	}
	
	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder();
		result.append("ProjectRootNode"); //$NON-NLS-1$
		result.append(": "); //$NON-NLS-1$
		result.append(getProject().getSpecification().getProjectName());
		return result.toString();
	}
	
	@Override
	public Project getProject()
	{
		return fParentProject;
	}
	
	@Override
	public void close(boolean allClosing)
	{
	}
	
    /**
     * Given an absolute pathname, find the file node corresponding to it.
     * @param sPathName
     * @return file node of specified .as/.mxml file
     */
	@Override
	public IFileNode findFileNode(String sPathName)
	{
		// Precondition: the compiler project must be a FlexProject, or this cast throws
		// ClassCastException.
		FlexProject compilerProject = (FlexProject) getCompilerProject();
		IFileNode fileNode = null;
		File f = new File(sPathName);
        ArrayList<ICompilationUnit> cuList = new ArrayList<ICompilationUnit>(1);
        compilerProject.collectionCompilationUnitsForRootSourceFile(f, cuList);
        // When no compilation unit has this file as its root source file, no tree is requested and
        // null is returned.
        if (cuList.size() > 0)
        {
            boolean done = false;
            // Retry the syntax tree request until it is not interrupted
        	while(!done)
    		{	
            	try
            	{
                    // Only the first collected unit is used. get() blocks until the tree is built,
                    // and an InterruptedException makes the loop issue the request again.
                    ISyntaxTreeRequestResult result = cuList.get(0).getSyntaxTreeRequest().get();
                    IASNode rootNode = result.getAST();
                    done = true;
                    // A root that is not an IFileNode still ends the loop but leaves the result
                    // null.
                    if (rootNode instanceof IFileNode)
                    	fileNode = (IFileNode) rootNode;
            	} catch (InterruptedException e) {}
            }
        }
		return fileNode;
	}

	@Override
	public IASScope getProjectScope()
	{
		return getCompilerProject().getScope();
	}
	
	/*
	 * Instance vars
	 */
    protected final Project fParentProject;
}
