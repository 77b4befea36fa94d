/*
 * Supplies the Eclipse-side parts the code model runs on: a class path bridge, a
 * WorkspaceSpecification, an EclipseProjectListener as the registrar, an EclipseProjectManager,
 * and the configuration. Each create method builds a new object on every call. getConfiguration
 * looks at the configuration extension point and otherwise uses StandardConfiguration.
 */
package com.adobe.flexbuilder.codemodel.internal.bridge;

import com.adobe.flexbuilder.codemodel.ICMConfiguration;
import com.adobe.flexbuilder.codemodel.internal.bridge.ICMClassPathBridge;
import com.adobe.flexbuilder.codemodel.ICMProductBridge;
import com.adobe.flexbuilder.codemodel.StandardConfiguration;
import com.adobe.flexbuilder.codemodel.internal.project.EclipseProjectListener;
import com.adobe.flexbuilder.codemodel.internal.project.EclipseProjectManager;
import com.adobe.flexbuilder.codemodel.internal.project.IWorkspaceSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectManager;
import com.adobe.flexbuilder.codemodel.project.IRegistrar;
import com.adobe.flexbuilder.util.ContextClassLoaderFixerUpper;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class FlexIDEProductBridge implements ICMProductBridge
{

	public ICMClassPathBridge createClassPathBridge()
	{
		return new ICMClassPathBridge()
		{
			// Holds the object made by bridgeContext until unbridgeContext disposes it, so each
			// unbridgeContext must follow a bridgeContext on the same bridge.
			private ContextClassLoaderFixerUpper fLoader;

			public void unbridgeContext(ClassLoader loader)
			{
				fLoader.dispose();
				fLoader = null;
			}

			public void bridgeContext(ClassLoader loader)
			{
				fLoader = new ContextClassLoaderFixerUpper(loader);
			}
		};
	}

	public IWorkspaceSpecification createWorkspaceSpecification()
	{
		return new WorkspaceSpecification();
	}

	public ICMConfiguration getConfiguration()
	{
		// The fallback, returned when no extension supplies a configuration.
		ICMConfiguration rv = new StandardConfiguration();

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] configElements =
			registry.getConfigurationElementsFor("com.adobe.flexbuilder.codemodel.configuration");
		// Takes the first Configuration element whose data extension creates an ICMConfiguration
		// and stops there. Elements with another name, data of another type, or a CoreException
		// while creating it are passed over.
		for(int i=0;i<configElements.length;i++)
		{
			if(configElements[i].getName().equals("Configuration"))
			{
				try
				{
					Object data = configElements[i].createExecutableExtension("data");
					if(data instanceof ICMConfiguration)
					{
						rv = (ICMConfiguration)data;
						break;
					}
				}
				catch(CoreException ce)
				{

				}
			}
		}

		return rv;
	}

	public IRegistrar createRegistrar()
	{
		return new EclipseProjectListener();
	}

	public ProjectManager createProjectManager()
	{
		return new EclipseProjectManager();
	}
}
