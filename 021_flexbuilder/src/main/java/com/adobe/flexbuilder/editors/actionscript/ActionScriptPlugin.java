/*
 * The ActionScript editor plugin's activator. The constructor records the shared instance and
 * loads an optional resource bundle. start hooks up perspective tracking and registers "as"
 * processors with the smart-import and lookup managers, and stop undoes the listener and trigger
 * registrations and releases the document provider and color set. Perspective events show or hide
 * a navigation action set: activating the development or debug perspective shows it, and a change
 * in any other perspective hides it, with fIsSetVisible keeping show and hide paired. getColorSet
 * and getDocumentProvider build their objects on first call, so stop finds them null if they were
 * never requested.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.editors.actionscript.imports.ActionScriptSmartImportProcessor;
import com.adobe.flexbuilder.editors.actionscript.imports.SmartImportManager;
import com.adobe.flexbuilder.editors.actionscript.lookup.ActionScriptLookupProcessor;
import com.adobe.flexbuilder.editors.actionscript.lookup.LookupManager;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.FlexScopePerspectiveListener;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

public class ActionScriptPlugin extends AbstractUIPlugin implements IPerspectiveListener
{
	/** The shared instance */
	private static ActionScriptPlugin plugin;

	/** Resource bundle */
	private ResourceBundle resourceBundle;
	/**
	 * True from the moment perspectiveActivated shows the navigation action set until
	 * perspectiveChanged hides it; both listener methods read and flip it so each call is made
	 * once per transition.
	 */
	private boolean fIsSetVisible = false;
	/**
	 * Created lazily by getColorSet and disposed in stop only if it was ever created.
	 */
	private GraphicsManager colorSet;

	/** DocumentProvider */
	private IDocumentProvider fProvider;

	/**
	 * Constructor
	 */
	public ActionScriptPlugin()
	{
		super();
		// Set before anything else so getDefault returns this instance for code that runs later,
		// including the asyncExec runnable and getResourceString.
		plugin = this;
		try
		{
			// If the properties bundle cannot be found, resourceBundle stays null and
			// getResourceString then returns every key unchanged.
			resourceBundle = ResourceBundle.getBundle(
				"com.adobe.flexbuilder.editors.actionscript.ActionScriptPluginResources");
		}
		catch (MissingResourceException x)
		{
			resourceBundle = null;
		}
	}

	public void start(BundleContext context) throws Exception
	{
		super.start(context);

		// Only added when an active workbench window exists at start; otherwise no listener is
		// added here.
		IWorkbenchWindow activeWindow = getWorkbench().getActiveWorkbenchWindow();
		if (activeWindow != null)
		{
			activeWindow.addPerspectiveListener(this);
		}

		// Trigger registration is posted to the display thread with asyncExec instead of running
		// inline; the runnable reaches the plugin through getDefault, which the constructor has
		// already set.
		getWorkbench().getDisplay().asyncExec(
			new Runnable()
			{
				public void run()
				{
					// Register this perspective listener to the FlexScopePerspectiveListener
					// Register the debug and development perspectives as activation triggers
					// This will activate FlexScopePerspectiveListener when the user
					// enters one of these perspectives
					FlexScopePerspectiveListener.Instance().addFlexScopeTrigger(getDefault(),
						"com.adobe.flexbuilder.debug.ui.perspectives.debug");
					FlexScopePerspectiveListener.Instance().addFlexScopeTrigger(getDefault(),
						"com.adobe.flexbuilder.editors.mxml.ui.perspectives.development");
				}
			});

		//register the ActionScript smart import processor
		SmartImportManager.Instance().registerProcessor(
			"as", new ActionScriptSmartImportProcessor());

		//register the ActionScript lookup processor
		LookupManager.Instance().registerProcessor(
			"as", new ActionScriptLookupProcessor());
	}

	public void stop(BundleContext context) throws Exception
	{
		try
		{
			// Only a provider that getDocumentProvider created itself as an
			// ActionScriptDocumentProvider is shut down; one obtained from
			// DocumentProviderRegistry is left alone, and the field is cleared in both cases.
			if (fProvider instanceof ActionScriptDocumentProvider)
			{
				((ActionScriptDocumentProvider)fProvider).shutdown();			
			}
			
			fProvider = null;
			
			IWorkbench workbench = getWorkbench();
			// Either the workbench or its active window may be absent at shutdown, so each is
			// checked before the listener added in start is removed.
			if (workbench != null)
			{
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window != null)
				{
					window.removePerspectiveListener(this);
				}
			}

			// Stop Flex Scope monitoring...
			// Unregister this perspective listener from the FlexScopePerspectiveListener
			// This will turn off FlexScopePerspectiveListener if this is the only
			// registered listener
			FlexScopePerspectiveListener.Instance().removeFlexScopeTrigger(this,
				"com.adobe.flexbuilder.debug.ui.perspectives.debug");
			FlexScopePerspectiveListener.Instance().removeFlexScopeTrigger(this,
				"com.adobe.flexbuilder.editors.mxml.ui.perspectives.development");
			if (colorSet != null)
			{
				colorSet.dispose();
			}
		}

		catch (Exception e)
		{
			// shutdown errors are ignored
		}
		finally
		{
			// Runs in finally so the base class stops even when a cleanup step above throws.
			super.stop(context);
		}
	}

	/**
	 * Returns the ColorSet singleton
	 */
	public GraphicsManager getColorSet()
	{
		if (colorSet == null)
		{
			colorSet = new GraphicsManager();
		}
		return colorSet;
	}

	/**
	 * Returns the shared instance.
	 */
	public static ActionScriptPlugin getDefault()
	{
		return plugin;
	}

	public IDocumentProvider getDocumentProvider()
	{
		// The first call asks DocumentProviderRegistry for the provider registered for "as" and
		// builds its own ActionScriptDocumentProvider only when none is registered; the result is
		// cached until stop clears it.
		if (fProvider == null)
		{
			fProvider =
				DocumentProviderRegistry.getDefault().
				getDocumentProvider("as");
			if(fProvider == null)
			{
				fProvider = new ActionScriptDocumentProvider();
			}
		}

		return fProvider;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not found.
	 */
	public static String getResourceString(String key)
	{
		// Example: with a null bundle, or a bundle lacking the key, a call with "foo" returns
		// "foo"; a present key returns its bundle text.
		ResourceBundle bundle = ActionScriptPlugin.getDefault().getResourceBundle();
		try
		{
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}

	public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspective)
	{
		String partID = null;
		// partID becomes non-null only for the development or debug perspective id; activating any
		// other perspective does nothing here.
		if (perspective.getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development")
			|| perspective.getId().equals("com.adobe.flexbuilder.debug.ui.perspectives.debug"))
		{
			partID = perspective.getId();
		}

		if (partID != null)
		{
			IWorkbenchPage activePage = EditorUtility.getActivePage();
			if (activePage != null)
			{
				// Uses the active page from EditorUtility rather than the page argument, and shows
				// the action set only while the flag is false, so repeated activations do not show
				// it again.
				if(!fIsSetVisible)
				{
					fIsSetVisible = true;
					activePage.showActionSet("com.adobe.flexbuilder.editors.actionscript.ui.NavigationActions");
				}
			}
		}
	}

	public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective,
		String changeId)
	{
		// A change inside the development or debug perspective leaves the action set as it is; a
		// change in any other perspective hides it, but only if the flag says it is showing.
		if (perspective.getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development") ||
			perspective.getId().equals("com.adobe.flexbuilder.debug.ui.perspectives.debug"))
		{
			return;
		}

		IWorkbenchPage activePage = EditorUtility.getActivePage();
		if (activePage != null)
		{
			if(fIsSetVisible)
			{
				fIsSetVisible = false;
				activePage.hideActionSet("com.adobe.flexbuilder.editors.actionscript.ui.NavigationActions");
			}
		}
	}
}
