/*
 * Adds a lookup from an Eclipse workspace project resource to its code-model IProject.
 */
package com.adobe.flexbuilder.codemodel.project;

public interface IEclipseProjectManager extends IProjectManager
{
    public IProject getProjectFor(org.eclipse.core.resources.IProject projectResource);
}
