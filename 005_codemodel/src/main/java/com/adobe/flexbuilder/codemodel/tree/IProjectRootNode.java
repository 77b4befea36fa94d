package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.scopes.IASScope;
import org.apache.flex.compiler.tree.as.IFileNode;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * This exists in order to get the correct handle to the compiler run's parse.
 */
@Deprecated
public interface IProjectRootNode
{
    /**
     * @param path
     *            the full path to the source file
     * @return return the AST for the file or null if the file is not part of the project
     */
    public IFileNode findFileNode(String path);

    /**
     * Return the project that contains this node
     */
    public IProject getProject();

    /**
     * Return the Project Scope for this AST.
     */
    public IASScope getProjectScope();

    /**
     * @return return the compilerProject
     */
    public IFlexProject getCompilerProject();
}
