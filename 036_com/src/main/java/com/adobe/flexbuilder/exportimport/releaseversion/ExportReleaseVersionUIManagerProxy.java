/*
 * Defers creating the release-version export UI manager that an Eclipse extension contributes,
 * instantiating it from the element's "uimanager" attribute on first use and forwarding each call
 * to it. The three forwarding methods check the cached delegate and call getDelegate when it is
 * missing. They then return the delegate's result unchanged.
 */
package com.adobe.flexbuilder.exportimport.releaseversion;

import com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionBuildPackagingPageContent;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionMainPageContent;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionUIManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexide.editorcore.EditorCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public class ExportReleaseVersionUIManagerProxy implements IExportReleaseVersionUIManager
{
	/**
	 * Cached UI manager; null until getDelegate succeeds, then reused for every later call.
	 */
	private IExportReleaseVersionUIManager delegate = null;
	/**
	 * Configuration element read lazily by getDelegate; its "uimanager" attribute names the class
	 * to create.
	 */
	private IConfigurationElement element;
	
	public ExportReleaseVersionUIManagerProxy(IConfigurationElement element)
	{
		this.element = element;
	}


	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionUIManager#getMainPageContent()
	 */
	@Override
	public IExportReleaseVersionMainPageContent getMainPageContent()
	{
		if (delegate == null)
			getDelegate();
		
		return delegate.getMainPageContent();
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionUIManager#getBuildPackagingPageContent(com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType)
	 */
	@Override
	public IExportReleaseVersionBuildPackagingPageContent getBuildPackagingPageContent(IPackageType packageType)
	{
		if (delegate == null)
			getDelegate();
		
		return delegate.getBuildPackagingPageContent(packageType);
	}

	/**
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionUIManager#preExportCheck(com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager, 
	 * com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType, org.eclipse.core.runtime.IPath,
	 *						com.adobe.flexbuilder.project.actionscript.IActionScriptProject, org.eclipse.core.resources.IFile, java.lang.String, 
	 *						org.eclipse.swt.widgets.Shell, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean preExportCheck(IExportReleaseVersionManager manager, IPackageType packageType,
			IPath outputFilePath, IActionScriptProject asproject, IFile applicationFile,
			String outputFilename, Shell shell, IProgressMonitor monitor)
	{
		if (delegate == null)
			getDelegate();
		
		// The export manager passed in is handed to the UI delegate as is, so the check can use
		// the same manager that will perform the export.
		return delegate.preExportCheck(manager, packageType, outputFilePath, asproject, applicationFile, outputFilename, shell, monitor);
	}

	/**
	 * Gets the UI manager contributed by the extension element, creating it on first use
	 * @return the contributed release version UI manager
	 */
	final public IExportReleaseVersionUIManager getDelegate() 
	{
		// After a successful creation this returns the cached instance; after a failed one the
		// field is still null, so creation is retried.
		if (this.delegate != null)
			return this.delegate;
		
		try
		{
			// Creates the class named by the "uimanager" attribute through the contributing
			// plug-in; a failure surfaces as CoreException.
			Object callback = element.createExecutableExtension("uimanager"); //$NON-NLS-1$
			if (callback instanceof IExportReleaseVersionUIManager)
			{
				this.delegate = (IExportReleaseVersionUIManager)callback;
			}
			else 
			{
				// A contribution of the wrong type raises an unchecked ClassCastException naming
				// its class, which the CoreException handler does not catch.
				String message = callback.getClass().getName() + "' is not an IExportReleaseVersionUIManager"; //$NON-NLS-1$
	            throw new ClassCastException(message);
			}
		}
		catch(CoreException e)
		{
			 // A CoreException is logged rather than rethrown, so the method falls through and
			 // returns null.
			 EditorCore.log(e.getMessage(), e);
		}
		
		return this.delegate;
	}
}
