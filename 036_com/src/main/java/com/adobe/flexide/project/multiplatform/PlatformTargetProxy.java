/*
 * Stands in for a platform contributed through an extension element. The platform ID and the
 * supported project types are read eagerly in the constructor. The real IPlatform named by the
 * element's "class" attribute is only created when first needed. Each forwarding method first
 * fills the delegate field through getDelegate when that field is null, then passes the call on.
 * Methods from the IPlatform2 and IPlatform3 extensions check the delegate's type at runtime and
 * return a fixed fallback answer when the delegate does not implement them.
 */
package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PluginProperties;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

public class PlatformTargetProxy extends AbstractPlatform implements IPlatform3 {

	private IConfigurationElement		element;
	private String						platformId;
	private IPlatform					delegate 				= null;
	/**
	 * Created lazily by getSupportedProjectTypes, so it is never null once that getter has run.
	 */
	private Set<Class<?>>				supportedProjectTypes 	= null; 


	public PlatformTargetProxy(IConfigurationElement element) {
		this.element = element;
		this.platformId = element.getAttribute("platformId"); //$NON-NLS-1$
		
		// Add supported Project Types
		Bundle bundle = Platform.getBundle(element.getContributor().getName());

		if (bundle != null)
		{
			PluginProperties options = new PluginProperties(bundle);
			
			// The option key is the contributor name plus "/supportedProjectTypes". For example, a
			// value of " as-air , flex-air" yields both project interfaces.
			final String ss = options.getOption(element.getContributor().getName() + "/supportedProjectTypes"); //$NON-NLS-1$
			
			if (ss != null && ss.length() > 0)
			{
				// Comma-separated list of project type keys
				String[] allTypes = ss.split(","); //$NON-NLS-1$
				for (String type : allTypes)
				{
					// Entries are trimmed and compared case-insensitively. Any key other than
					// "as-air" or "flex-air" is skipped, and a repeated key adds nothing because
					// the target is a set.
					if (type.trim().equalsIgnoreCase("as-air")) //$NON-NLS-1$
					{
						getSupportedProjectTypes().add(IMultiPlatformActionScriptProject.class);
						
					}
					else if(type.trim().equalsIgnoreCase("flex-air")) //$NON-NLS-1$
					{
						getSupportedProjectTypes().add(IMultiPlatformProject.class);
					}
				}
			}
		}
	}

	/**
	 * Returns the live set, so callers that add to it change what this proxy reports from then on.
	 */
	public Set<Class<?>> getSupportedProjectTypes() {
		if (supportedProjectTypes == null) {
			supportedProjectTypes = new HashSet<Class<?>>();
		}
		
		return supportedProjectTypes;
	}
	
	public String getPlatformId() {
		return platformId;
	}

	public String getName() {
		if (delegate == null)
			getDelegate();

		return delegate.getName();
	}

	public int getDeviceChromeHeightDelta() {
		if (delegate == null)
			getDelegate();

		return delegate.getDeviceChromeHeightDelta();
	}

	public int getDeviceChromeWidthDelta() {
		if (delegate == null)
			getDelegate();

		return delegate.getDeviceChromeWidthDelta();
	}

	public String getShortName() {
		if (delegate == null)
			getDelegate();

		return delegate.getShortName();
	}

	public void initializeSettingsDefaults(IMutableMultiPlatformBuildTargetSettings settings) {
		if (delegate == null)
			getDelegate();

		delegate.initializeSettingsDefaults(settings);
	}

	public void onProjectLoaded(IMutableMultiPlatformBuildTargetSettings settings) {
		if (delegate == null)
			getDelegate();

		delegate.onProjectLoaded(settings);
	}

	public Set<String> getBuildAutoExcludeExtensions() {
		if (delegate == null)
			getDelegate();

		return delegate.getBuildAutoExcludeExtensions();
	}

	public int getDeviceChromeHeightDeltaLandscape() {
		if (delegate == null)
			getDelegate();

		return delegate.getDeviceChromeHeightDeltaLandscape();
	}

	public int getDeviceChromeWidthDeltaLandscape() {
		if (delegate == null)
			getDelegate();

		return delegate.getDeviceChromeWidthDeltaLandscape();
	}

	public IMultiPlatformExportReleaseHandler getExportReleaseHandler() {
		if (delegate == null)
			getDelegate();

		return delegate.getExportReleaseHandler();
	}

	public List<IClassPathEntry> getPlatformSpecificLibraryPath(IActionScriptProjectSettings context) {
		if (delegate == null)
			getDelegate();

		return delegate.getPlatformSpecificLibraryPath(context);
	}

	public boolean hasPlatformSpecificLibraries() {
		if (delegate == null)
			getDelegate();

		return delegate.hasPlatformSpecificLibraries();
	}

	public String getPackageExtension() {
		if (delegate == null)
			getDelegate();

		return delegate.getPackageExtension();
	}

	public IStatus validateProjectSettings(IMultiPlatformActionScriptProjectSettings settings) {
		if (delegate == null)
			getDelegate();

		return delegate.validateProjectSettings(settings);
	}

	public boolean validateFileName(String name) {
		if (delegate == null)
			getDelegate();

		return delegate.validateFileName(name);
	}

	public IStatus onApplicationDescriptorCreation(IMultiPlatformActionScriptProject project,
			IApplicationXMLModelWriter appXmlModelWriter, List<IPlatformPermissions> permissions,
			Object additionalSettings) {
		if (delegate == null)
			getDelegate();

		return delegate.onApplicationDescriptorCreation(project, appXmlModelWriter, permissions, additionalSettings);
	}

	/**
	 * Creates a new extension instance on every call and overwrites the field, which is why each
	 * caller only invokes it when the field is null. If creation throws CoreException, the message
	 * is logged and the field keeps its previous value.
	 */
	private final IPlatform getDelegate() {
		try {
			delegate = (IPlatform) element.createExecutableExtension("class");
		} catch (CoreException ex) {
			FlexProjectCore.log(ex.getMessage(), ex);
		}

		return delegate;
	}


	public Object getDefaultAdditionalSettingsData() {
		if (delegate == null) {
			getDelegate();
		}

		return delegate.getDefaultAdditionalSettingsData();
	}

	public String getURLForOnlineHelp(IMultiPlatformActionScriptProject project, String keyword) {

		if (delegate == null)
			getDelegate();

		return delegate.getURLForOnlineHelp(project, keyword);
	}

	/**
	 * Unlike the other forwarders, this one skips the call when no delegate could be created. It
	 * reports OK whatever the delegate did, because the delegate's result is not passed on.
	 */
	public IStatus onProjectCreation(IMultiPlatformActionScriptProject project) {

		if (delegate == null)
			getDelegate();
		if (delegate != null) {
			delegate.onProjectCreation(project);
		}
		return Status.OK_STATUS;
	}

	@Override
	public String getNativeExtensionPlatformName() {
		if (delegate == null)
			getDelegate();
		// Delegates that implement only IPlatform get the native extension platform name
		// "default".
		if (delegate instanceof IPlatform2) {
			return ((IPlatform2) delegate).getNativeExtensionPlatformName();
		}
		return "default"; //$NON-NLS-1$
	}

	@Override
	public boolean doesSupportMultiplePlatformNames() {
		if (delegate == null)
			getDelegate();
		if (delegate instanceof IPlatform2) {
			return ((IPlatform2) delegate).doesSupportMultiplePlatformNames();
		}
		// Without IPlatform2 support, the proxy reports that only a single platform name is
		// supported.
		return false;
	}

	@Override
	public String[] getMultipleNativeExtensionPlatformNames() {
		if (delegate == null)
			getDelegate();
		if (delegate instanceof IPlatform2) {
			return ((IPlatform2) delegate).getMultipleNativeExtensionPlatformNames();
		}
		// A null array here means the delegate lacks IPlatform2, so callers must handle null
		// rather than an empty array.
		return null;
	}

	@Override
	public void validateAppXml(IMultiPlatformActionScriptProject project, IFile application, IApolloXMLBuilderContext2 context) {
		if (delegate == null)
			getDelegate();
		
		// Delegates without IPlatform3 get no extra application descriptor validation, and the
		// call simply returns.
		if (delegate instanceof IPlatform3)
		{
			((IPlatform3)delegate).validateAppXml(project, application, context);
		}
	}
}
