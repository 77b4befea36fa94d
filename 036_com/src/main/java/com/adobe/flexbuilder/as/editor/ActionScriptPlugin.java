/*
 * Acts as the bundle's activator and shared singleton. The constructor records the instance and
 * loads an optional resource bundle. start hooks perspective listening into the active workbench
 * window and registers a change region provider, and stop removes those window hooks. The two
 * perspective callbacks share fIsSetVisible, so the navigation action set is shown once when one
 * of two perspectives activates and hidden once on a change in another perspective. The static
 * helpers go through getDefault, so they need the constructor to have run.
 */
package com.adobe.flexbuilder.as.editor;

import com.adobe.flexbuilder.as.editor.ui.refactoring.ASChangeRegionProvider;
import com.adobe.flexbuilder.as.editor.ui.refactoring.ChangeRegionLookupManager;
import com.adobe.flexbuilder.ui.perspectives.FlexScopePerspectiveListener;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.preferences.CorePreferencesBridge;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The ActionScript bundle's main class.
 *
 */
public class ActionScriptPlugin extends AbstractUIPlugin implements IPerspectiveListener
{
	public static final String PLUGIN_ID = "com.adobe.flexbuilder.as.editor";
		
	// The shared instance.
	private static ActionScriptPlugin plugin;

	/** The ResourceBundle for this plugin
	 */
	private ResourceBundle resourceBundle;

	/**
	 * True while this plugin has shown the navigation action set; it keeps perspectiveActivated
	 * from showing the set again and perspectiveChanged from hiding a set it never showed.
	 */
	private boolean fIsSetVisible = false;

	public ActionScriptPlugin( )
	{
		super();
		// The instance is stored before the bundle lookup, so getDefault is set even when the
		// lookup fails.
		plugin = this;		
		try
		{
			resourceBundle = ResourceBundle.getBundle( "com.adobe.flexbuilder.as.editor.ActionScriptPluginResources" );
		}
		catch ( MissingResourceException exception )		
		{
			// A missing bundle is tolerated, and getResourceString then returns each key
			// unchanged.
			resourceBundle = null;
		}				
	}
	
	public void start( BundleContext context ) throws Exception
	{
		super.start( context );	
		
		// Only the window that is active at start gets the listener; with no running workbench or
		// no active window, no perspective listener is added.
		if( PlatformUI.isWorkbenchRunning() && getWorkbench().getActiveWorkbenchWindow() != null )
		{
			getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(this);
			FlexScopePerspectiveListener.Instance().install( getWorkbench().getActiveWorkbenchWindow() );
		}
		
		/*
		 * Register the change region Provider with the ChangeLookupManager.
		 */
		ChangeRegionLookupManager.getManager().addChangeRegionProvider(new ASChangeRegionProvider());
	}
	
	public void stop( BundleContext context ) throws Exception
	{
		// The finally block makes super.stop run even if detaching the listener throws.
		try 
		{
			if(PlatformUI.isWorkbenchRunning())
			{
				IWorkbench workbench = getWorkbench();
				if(workbench != null)
				{
					IWorkbenchWindow wbw = workbench.getActiveWorkbenchWindow();
					if(wbw != null)
					{
						wbw.removePerspectiveListener(this);
						FlexScopePerspectiveListener.Instance().dispose(wbw);
					}						
				}
			}
		}
		finally 
		{
			super.stop(context);
		}
	}
	
	/**
	 * Builds a new CorePreferencesBridge on every call, over the core plugin's store and an array
	 * holding this plugin's own store followed by the core store.
	 */
	@Override
	public IPreferenceStore getPreferenceStore()
	{
		// Bridge this plugin's preference store with the core one
		return new CorePreferencesBridge(
			ASCorePlugin.getDefault().getPreferenceStore(),
			new IPreferenceStore[] {
				super.getPreferenceStore(),
				ASCorePlugin.getDefault().getPreferenceStore() } );
	}

	/**
	 * Returns the shared instance.
	 */
	public static ActionScriptPlugin getDefault( )
	{
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle, or 'key' if not
	 * found.
	 */
	public static String getResourceString( String key )
	{
		ResourceBundle bundle = ActionScriptPlugin.getDefault().getResourceBundle();
		try
		{
			// Example: with no bundle, getResourceString("x") returns "x"; with a bundle that
			// lacks "x", getString throws and the catch also returns "x".
			return ( bundle != null ) ? bundle.getString( key ) : key;
		}
		catch ( MissingResourceException exception )
		{
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle( )
	{
		return resourceBundle;
	}

	public void perspectiveActivated(IWorkbenchPage page,
			IPerspectiveDescriptor perspective) 
	{
		String indiePerspectiveID = null;
		// Only the two listed perspective IDs count; for any other perspective, indiePerspectiveID
		// stays null and nothing happens.
		if(perspective.getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development"))
			indiePerspectiveID = perspective.getId();
		else if(perspective.getId().equals("com.adobe.flexbuilder.debug.ui.perspectives.debug"))
			indiePerspectiveID = perspective.getId();
		
		if(indiePerspectiveID != null)
		{
        	IWorkbenchPage activePage = EditorUtility.getActivePage();
        	// The flag check makes showActionSet run only once until perspectiveChanged clears the
        	// flag.
        	if(activePage != null && !fIsSetVisible)
        	{
        		fIsSetVisible = true;
        		activePage.showActionSet("com.adobe.flexbuilder.as.editor.ui.NavigationActions");
        	}
		}
	}
	public void perspectiveChanged(IWorkbenchPage page,
			IPerspectiveDescriptor perspective, String changeId) {
		// Hides the set only on changes in perspectives other than the two handled in
		// perspectiveActivated, and only if this plugin showed it.
		if(!perspective.getId().equals("com.adobe.flexbuilder.editors.mxml.ui.perspectives.development") &&
				!perspective.getId().equals("com.adobe.flexbuilder.debug.ui.perspectives.debug"))
		{
			IWorkbenchPage activePage = EditorUtility.getActivePage();
			if(activePage != null)
			{
				if(fIsSetVisible)
				{
					fIsSetVisible = false;
					activePage.hideActionSet("com.adobe.flexbuilder.as.editor.ui.NavigationActions");
				}
			}
		}
	}

	// Logger
	//----------------------------------
	public static void log( String msg, Throwable t )
	{
		// Log an exception
		if( msg == null )
		{
			// Falls back first to the throwable's message and then to a fixed text, so a non-null
			// message reaches the Status.
			msg = t.getLocalizedMessage();
		}
		if( msg == null )
		{
			msg = "Error";
		}
		ActionScriptPlugin plugin = getDefault();
		// Logged at ERROR severity under the bundle's symbolic name with code 0.
		plugin.getLog().log( new Status( IStatus.ERROR, plugin.getBundle().getSymbolicName(), 0, msg, t ) );
	}
}
