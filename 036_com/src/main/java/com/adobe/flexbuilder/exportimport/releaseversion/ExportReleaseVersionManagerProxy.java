/*
 * Defers creating the release-version export manager that an Eclipse extension contributes until
 * one of its methods is first called, then forwards each overridden call to that manager. Each
 * forwarding method checks the cached delegate and calls getDelegate when it is missing. It then
 * passes its arguments straight through and returns the delegate's result. The only state is the
 * configuration element given to the constructor and the cached delegate, which is reused for the
 * life of the proxy once created. No call order is required, because any method can trigger
 * creation.
 */
package com.adobe.flexbuilder.exportimport.releaseversion;

import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexbuilder.project.air.export.IPackager;
import com.adobe.flexide.editorcore.EditorCore;

import java.util.HashMap;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableContext;

public class ExportReleaseVersionManagerProxy implements IExportReleaseVersionManager
{
	/**
	 * Cached manager built from the extension; stays null until getDelegate succeeds and is never
	 * replaced after that.
	 */
	private IExportReleaseVersionManager delegate = null;
	/**
	 * Extension configuration element whose "manager" attribute names the class to instantiate;
	 * kept so that creation can wait until first use.
	 */
	private IConfigurationElement element;
	
	public ExportReleaseVersionManagerProxy(IConfigurationElement element)
	{
		this.element = element;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager#init(com.adobe.flexbuilder.project.actionscript.IActionScriptProject, com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType, java.util.HashMap)
	 */
	@Override
	public void init(IActionScriptProject project, IPackageType packageType, HashMap<String, String> otherParams)
			throws CoreException
	{
		// The null check only skips a call once the delegate exists; getDelegate makes the same
		// check itself, and its return value is ignored here because it also stores the delegate
		// in the field.
		if (delegate == null)
			getDelegate();
		
		delegate.init(project, packageType, otherParams);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager#doBuild(org.eclipse.jface.operation.IRunnableContext, com.adobe.flexbuilder.project.actionscript.IActionScriptProject, org.eclipse.core.resources.IFile[], org.eclipse.core.runtime.IPath, java.lang.String, boolean, org.eclipse.core.resources.IFile, org.eclipse.core.runtime.IPath, boolean, com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSet, java.lang.String)
	 */
	@Override
	public IStatus doBuild(IRunnableContext runnableContext, IActionScriptProject asProject, IFile[] applications,
			IPath outputPath, String locale, boolean publishSource,
			IFile publishSourceApp, IPath publishSourceOutputFolder,
			boolean overwritePublishSourceURL, SourcePublishSet publishSet, String advnacedTelemetryPassword)
	{
		if (delegate == null)
			getDelegate();
		
		// All eleven arguments, including the telemetry password, go to the delegate unchanged and
		// in the same order.
		return delegate.doBuild(runnableContext, asProject, applications, outputPath, locale, publishSource, publishSourceApp, publishSourceOutputFolder, overwritePublishSourceURL, publishSet, advnacedTelemetryPassword);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager#doExport(com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType, org.eclipse.core.runtime.IPath, com.adobe.flexbuilder.project.actionscript.IActionScriptProject, org.eclipse.core.resources.IFile, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public IStatus doExport(IPackageType packageType, IPath outputFileLocation,
			IActionScriptProject asproject, IFile applicationFile,
			String outputFileName, IProgressMonitor progressMonitor)
	{
		if (delegate == null)
			getDelegate();
		
		return delegate.doExport(packageType, outputFileLocation, asproject, applicationFile, outputFileName, progressMonitor);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager#getOutputContainer()
	 */
	@Override
	public IContainer getOutputContainer()
	{
		if (delegate == null)
			getDelegate();
		
		return delegate.getOutputContainer();
	}

	/**
	 * Gets the manager contributed by the extension element, creating it on first use
	 * @return the contributed release version manager
	 */
	final public IExportReleaseVersionManager getDelegate() 
	{
		// Returning early means a successful creation happens at most once per proxy; a failed
		// attempt leaves the field null, so the next call tries again.
		if (this.delegate != null)
			return this.delegate;
		
		try
		{
			// createExecutableExtension loads and instantiates the class named by the element's
			// "manager" attribute through the contributing plug-in, and throws CoreException when
			// that fails.
			Object callback = element.createExecutableExtension("manager"); //$NON-NLS-1$
			// Checking the type before the cast means a contribution of the wrong type is rejected
			// with a message naming its actual class.
			if (callback instanceof IExportReleaseVersionManager)
			{
				this.delegate = (IExportReleaseVersionManager)callback;
			}
			else 
			{
				String message = callback.getClass().getName() + "' is not an IExportReleaseVersionManager"; //$NON-NLS-1$
	            // ClassCastException is unchecked, so the CoreException handler below does not
	            // catch it and it reaches whoever called the proxy method.
	            throw new ClassCastException(message);
			}
		}
		catch(CoreException e)
		{
			 // A creation failure is only logged; the method then returns null and the delegate
			 // field stays unset.
			 EditorCore.log(e.getMessage(), e);
		}
		
		return this.delegate;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager#getAIRFileCreator(com.adobe.flexbuilder.project.actionscript.IActionScriptProject, java.lang.Class)
	 */
	@Override
	@SuppressWarnings("rawtypes")
	public <T extends IPackager> T getAIRFileCreator(IActionScriptProject project,
			Class<T> implementedInterface) throws CoreException
	{
		// The Class argument fixes T, so the delegate's result comes back typed as the packager
		// interface the caller asked for.
		if (delegate == null)
			getDelegate();
		
		return delegate.getAIRFileCreator(project, implementedInterface);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager#getAIRPackager(com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType)
	 */
	@Override
	public Class<? extends IPackager> getAIRPackager(IPackageType packageType)
	{
		if (delegate == null)
			getDelegate();
		
		return delegate.getAIRPackager(packageType);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager#initPackager(com.adobe.flexbuilder.project.air.export.IPackager, com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType, org.eclipse.core.runtime.IPath, com.adobe.flexbuilder.project.actionscript.IActionScriptProject, org.eclipse.core.resources.IFile, java.lang.String, org.eclipse.core.resources.IFile)
	 */
	@Override
	public void initPackager(IPackager airPackager, IPackageType packageType,
			IPath outputFilePath, IActionScriptProject asproject,
			IFile applicationFile, String outputFileName, IFile applicationXml)
			throws CoreException
	{
		// Forwards the packager setup; any CoreException from the delegate propagates through this
		// method's throws clause.
		if (delegate == null)
			getDelegate();
		
		delegate.initPackager(airPackager, packageType, outputFilePath, asproject, applicationFile, outputFileName, applicationXml);
	}

}
