package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;

/**
 * Interface that specifies API for all Flex Project builder listeners
 * to implement.
 */
public interface IFlexProjectBuiderListener
{
    /**
     * Called after a project's application is built, with the error messages the build reported
     * for it.
     */
    public void projectIsBuilt(IActionScriptProject iProject, IFile iApp, String[] errorMessages);
}
