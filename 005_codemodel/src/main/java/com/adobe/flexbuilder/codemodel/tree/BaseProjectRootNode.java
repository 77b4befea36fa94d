package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.tree.as.IFileNode;

/**
 * This class contains the root node of the source tree in a Flex Project.
 */
public abstract class BaseProjectRootNode implements IProjectRootNode
{
	private IFlexProject compilerProject;
	
	/**
	 * The project is stored as given, null included, and nothing here reassigns it, so
	 * getCompilerProject always returns this same value.
	 */
	protected BaseProjectRootNode(IFlexProject project)
	{
        compilerProject = project;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.tree.IProjectRootNode#getCompilerProject()
	 */
	@Override
	public IFlexProject getCompilerProject()
	{
		return compilerProject;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.tree.IProjectRootNode#findFileNode(java.lang.String)
	 */
	@Override
	public abstract IFileNode findFileNode(String path);
	
    /**
     * Free the up memory held in the BaseProjectRootNode
     */
	public abstract void close(boolean waitOnAST);
}
