/*
 * Eclipse plug-in activator for the code model bridge. On start it registers the metadata, design
 * and component-category managers as OSGi services, keeps itself as the shared instance, reads its
 * debug options and installs a lock check for FlexWorkspaceRunner. On stop it shuts down the
 * project registrar and clears the shared instance.
 */
package com.adobe.flexide.codemodel.internal.bridge;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.components.IComponentCategoryManager;
import com.adobe.flexbuilder.codemodel.components.IDesignManager;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentConfigManager;
import com.adobe.flexbuilder.codemodel.internal.design.DesignManager;
import com.adobe.flexbuilder.codemodel.internal.metadata.MetadataManager;
import com.adobe.flexbuilder.codemodel.internal.project.EclipseProjectListener;
import com.adobe.flexbuilder.codemodel.metadata.IMetadataManager;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.util.PluginProperties;

import java.util.Hashtable;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class CMBridgeActivator extends AbstractUIPlugin {

	/** The plug-in ID */
    public static final String PLUGIN_ID = "com.adobe.flexide.codemodel.bridge"; //$NON-NLS-1$

	/** The shared instance */
	private static CMBridgeActivator plugin;

	private boolean m_debug;
	private boolean m_debugDesignDotXml;

	public CMBridgeActivator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Each service is registered with an empty property table.
		context.registerService(IMetadataManager.class.getName(), MetadataManager.getDefault(), new Hashtable<>());
		context.registerService(IDesignManager.class.getName(), DesignManager.getDefault(), new Hashtable<>());
		context.registerService(IComponentCategoryManager.class.getName(), ComponentConfigManager.getInstance(), new Hashtable<>());
		// The shared instance must be set before initializeOptions, which reads the bundle through
		// the static plugin field and would fail on null.
		plugin = this;
		
		initializeOptions();
		
		// it's only safe for the workspace runner to proceed while no code model lock is held
		FlexWorkspaceRunner.setLockAsserter(new FlexWorkspaceRunner.ILockAsserter()
		{
			public boolean isSafe()
			{
				return !CMFactory.hasLockObject();
			}
		});
	}
	
	private void initializeOptions() {
		// Option keys are the bundle symbolic name followed by "/debug" or "/debug_design.xml",
		// and each defaults to false when unset.
		PluginProperties props = new PluginProperties(plugin.getBundle());
		String pluginIdentifier = plugin.getBundle().getSymbolicName();
		// Configure plug-in behavior.
		m_debug = props.getBooleanOption(pluginIdentifier + "/debug", false); //$NON-NLS-1$
		// The design.xml option is read only when general debugging is on, so it otherwise stays
		// false.
		if (m_debug) {
		  m_debugDesignDotXml= props.getBooleanOption(pluginIdentifier + "/debug_design.xml", false); //$NON-NLS-1$
		}
	}
	
	public boolean getDebugDesignDotXml() {
	  return m_debugDesignDotXml;
	}

	@Override
	public void stop(BundleContext context) throws Exception 
	{
		((EclipseProjectListener)CMFactory.getRegistrar()).shutdown();
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static CMBridgeActivator getDefault() {
		// Null before start has run and again after stop.
		return plugin;
	}
}
