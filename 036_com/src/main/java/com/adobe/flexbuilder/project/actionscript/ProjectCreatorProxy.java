/*
 * Stands in for a project creator declared by a plugin extension, loading the real creator the
 * first time one of its three overridden methods is called and then forwarding that call and later
 * ones to it. The loaded instance is cached in a field that all three methods share.
 */
package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectCreatorProxy extends ActionScriptCore.ProjectCreator
{
	private ActionScriptCore.ProjectCreator delegate = null;
	private IConfigurationElement element = null;
	
	public ProjectCreatorProxy(IConfigurationElement elem)
	{
		this.element = elem;
	}
	
	@Override
	protected IActionScriptProject doCreate() throws CoreException
	{
		if (delegate == null)
			getDelegate();
		
		return delegate.doCreate();
	}

	@Override
	public IActionScriptProject safeGetOrCreate(IProject eclipseProj)
			throws CoreException {
		if (delegate == null)
			getDelegate();
		
		return delegate.safeGetOrCreate(eclipseProj);
	}

	@Override
	public void run(IProgressMonitor monitor) throws CoreException {
		if (delegate == null)
			getDelegate();
		
		delegate.run(monitor);
	}

	private final ActionScriptCore.ProjectCreator getDelegate()
	{
		try
		{
			// Instantiates the class named by the element's creator attribute; on failure the
			// exception is logged and delegate keeps its previous value.
			delegate = (ActionScriptCore.ProjectCreator) element.createExecutableExtension("creator");
		} catch (CoreException ex)
		{
			FlexProjectCore.log(ex.getMessage(), ex);
		}
		
		return delegate;
	}
	
}
