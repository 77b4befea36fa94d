package com.adobe.flexbuilder.launching.ui.internal;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * UI plugin class for Flex launching: the launch configuration tabs, shortcuts and launch status
 * prompts. Holds their preferences and icons.
 */
public class FlexLaunchingUIPlugin extends AbstractUIPlugin
{
	/** Plugin ID. */
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.launching.ui"; //$NON-NLS-1$

	/** The single instance of this plugin. */
	private static FlexLaunchingUIPlugin plugin;

	public FlexLaunchingUIPlugin()
	{
		super();
	}

	public static FlexLaunchingUIPlugin getDefault()
	{
		return plugin;
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set only after super.start succeeds, so getDefault gives null before start and after
		// stop.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop, so no caller gets a plugin that is shutting down.
		plugin = null;
		super.stop(context);
	}

	/**
	 * The shell of the active workbench window, or null when there is none.
	 */
	public static Shell getShell()
	{
		IWorkbenchWindow window = getActiveWorkbenchWindow();
		if (window != null)
		{
			return window.getShell();
		}
		return null;
	}

	/**
	 * The active workbench window, or null when there is none.
	 */
	public static IWorkbenchWindow getActiveWorkbenchWindow()
	{
		// PlatformUI.getWorkbench throws when no workbench is running, so that case gives null
		// instead.
		if (!PlatformUI.isWorkbenchRunning())
		{
			return null;
		}
		IWorkbench workbench = PlatformUI.getWorkbench();
		return workbench.getActiveWorkbenchWindow();
	}
}
