/*
 * Stands in for a contributor declared in an Eclipse configuration element, creating the real one
 * only the first time it is used. Each call to contributeFilesToPackage first loads the delegate,
 * then forwards the call to it.
 */
package com.adobe.flexide.launching.multiplatform.packaging;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class MultiPlatformPackagingContributorProxy implements
		IMultiPlatformPackagingContributor 
{
	private IMultiPlatformPackagingContributor delegate;
	private IConfigurationElement element;

	public MultiPlatformPackagingContributorProxy(IConfigurationElement element) 
	{
		this.element = element;
	}

	public Collection<IFile> contributeFilesToPackage(IMultiPlatformActionScriptProject project, IFile[] filesToPackage, boolean isLaunchOnDevice) 
	{
		if (loadDelegate())
		{
			return delegate.contributeFilesToPackage(project, filesToPackage, isLaunchOnDevice);
		}
		
		// Reached when the delegate could not be created.
		return null;
	}

	private final boolean loadDelegate() 
	{
		// A delegate loaded once is reused for every later call.
		if (this.delegate != null)
			return true;
		
		try 
		{
			// Instantiates the class named by the element's "class" attribute.
			Object callback = this.element.createExecutableExtension("class");
			if (callback instanceof IMultiPlatformPackagingContributor) 
			{
				this.delegate = ((IMultiPlatformPackagingContributor) callback);
			} else 
			{
				String message = new StringBuilder(String.valueOf(callback.getClass().getName())).append(
					"' is not an IMultiPlatformPackagingContributor").toString();
				// Only CoreException is caught below, so this propagates out to the caller.
				throw new ClassCastException(message);
			}
		} catch (CoreException e) 
		{
			// Creation failures are logged and leave delegate null, so the caller gets false.
			GlobalLog.log(e.getMessage(), e);
		}
		
		if (this.delegate != null) 
		{
			return true;
		}
		
		return false;
	}
}
