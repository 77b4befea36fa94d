/*
 * Declares a single-method callback that takes an ActionScript project, one of its files and a
 * string array.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;

public interface IFlexProjectBuilderListener
{
    void projectIsBuilt(IActionScriptProject project, IFile appFile, String[] swc);
}
