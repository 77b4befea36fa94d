/*
 * Runs the code model's plugin lifecycle. start records this instance for getDefault, reads the
 * debug options, looks up the ICMActivator service and activates it with a new
 * FlexIDEProductBridge, then initializes the visible-component index and installs a lock asserter.
 * stop looks up the same service and deactivates it, shuts down the registrar (cast to
 * EclipseProjectListener), and clears the instance before stopping the plugin. getDefault returns
 * null before start and after stop.
 */
package com.adobe.flexbuilder.codemodel.internal.bridge;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.ICMActivator;
import com.adobe.flexbuilder.codemodel.internal.as.indices.VisibleComponentIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.project.EclipseProjectListener;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.util.PluginProperties;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class CMBridge extends Plugin
{
	
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.codemodel";
	
	private static CMBridge plugin;
	
	/**
	 * Static, so it can be read without an instance; start sets it from the plugin's debug option.
	 */
	public static boolean m_debug = false;
	/**
	 * Read from its option only when m_debug is on, so it stays false otherwise.
	 */
	private boolean m_debugDesignDotXml = false;
	
	public boolean getDebugDesignDotXml()
	{
		return m_debugDesignDotXml;
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);

		// Set before activation, so getDefault returns this instance to code that runs during the
		// rest of start.
		plugin = this;
		initializeOptions();

		//this acquires a handle for the singleton activator
		ServiceReference reference =
			context.getServiceReference(ICMActivator.class.getName());

		ICMActivator service = (ICMActivator) context.getService(reference);

		//and this kickstarts the code model machinery
		service.activate(new FlexIDEProductBridge());

		VisibleComponentIndexFactory.initialize();

		// The workspace counts as safe to lock only while CMFactory reports that it holds no lock
		// object.
		FlexWorkspaceRunner.setLockAsserter(new FlexWorkspaceRunner.ILockAsserter()
		{
			public boolean isSafe()
			{
				return !CMFactory.hasLockObject();
			}
		});
	}

	private void initializeOptions()
	{
		PluginProperties props = new PluginProperties(getBundle());
		String pluginIdentifier = getBundle().getSymbolicName();
		// Each option key is the bundle's symbolic name followed by a suffix, and an option that
		// is not set reads as false.
		m_debug = props.getBooleanOption(pluginIdentifier + "/debug", false);
			
		if(m_debug)
		{
			m_debugDesignDotXml = props.getBooleanOption(pluginIdentifier + "/debug_design.xml", false);
		}
	}

	public void stop(BundleContext context) throws Exception
	{

		//this acquires a handle for the singleton activator
		ServiceReference reference =
			context.getServiceReference(ICMActivator.class.getName());

		ICMActivator service = (ICMActivator) context.getService(reference);

		//and this shuts down the code model machinery
		service.deactivate();

		((EclipseProjectListener) CMFactory.getRegistrar()).shutdown();

		// Cleared before super.stop, so getDefault returns null once stopping has begun.
		plugin = null;
		super.stop(context);

	}

	public static CMBridge getDefault()
	{
		return plugin;
	}
}
