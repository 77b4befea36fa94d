package com.adobe.flexbuilder.mxml.editor;

import com.adobe.flexbuilder.as.editor.ui.refactoring.ChangeRegionLookupManager;
import com.adobe.flexbuilder.designmodel.DesignModelPlugin;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;
import com.adobe.flexbuilder.editorcore.ui.pi.ValueCommitParticipantManager;
import com.adobe.flexbuilder.mxml.editor.code.ui.refactoring.MXMLChangeRegionProvider;
import com.adobe.flexbuilder.mxml.editor.views.inspector.PropertiesManager;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic.DynamicPropertyManager;
import com.adobe.flexbuilder.mxml.editor.views.inspector.refactor.IdRenameParticipant;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.ui.preferences.CorePreferencesBridge;
import com.adobe.flexide.mxml.core.MXMLCorePlugin;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class MXMLPlugin extends AbstractUIPlugin {
    /**
     * Public and non-final, so any code can reassign it.
     */
    public static String PLUGIN_ID = "com.adobe.flexbuilder.mxml.editor"; //$NON-NLS-1$
    
    /** The shared instance */
    private static MXMLPlugin plugin;
    /** Resource bundle */
    private ResourceBundle     resourceBundle;

    private CorePreferencesBridge bridge;
    
    /** Default plugin constructor */
    public MXMLPlugin() {
        // The shared instance is set during construction, so getDefault() returns null before the
        // framework creates the plug-in.
        plugin = this;
        try {
            // A missing resources file is tolerated; getResourceString() then falls back to
            // returning the key.
            resourceBundle = ResourceBundle
                    .getBundle("com.adobe.flexbuilder.mxml.editor.MXMLPluginResources"); //$NON-NLS-1$
        }
        catch (MissingResourceException ex) {
            resourceBundle = null;
        }
    }

    /** This method is called upon plug-in activation */
    @Override
    public void start(BundleContext context) throws Exception {
        // The superclass must start first, before any registration that may use the plug-in.
        super.start(context);
        
        PropertiesManager.register();
        
        /*
         * Register our change region provider for rename (move) refactoring
         */
        ChangeRegionLookupManager.getManager().addChangeRegionProvider(new MXMLChangeRegionProvider());
        
        /*
         * Register our value commit participant for id rename
         */
        ValueCommitParticipantManager.getManager().addParticipant(new IdRenameParticipant());
        
        // Adds a load-time error message only for Flex 3 compatibility projects whose document
        // uses MXML 2009 or later; any other case returns null.
        DesignModelPlugin.getDefault().setAdditionalErrorMessageProvider(
                new DesignModelPlugin.IAdditionalErrorMessageProvider()
                {
                    public String getAdditionalErrorMessageOnLoad(IDesignModelContext designModelContext)
                    {
                        IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(designModelContext.getProject());
                        // Documents outside an ActionScript or Flex project get no extra message.
                        if ( asProject == null )
                        {
                            return null;
                        }
                        
                        boolean isFlex3CompatibilityMode = asProject.getProjectSettings().isFlex3CompatibilityMode();
                        if (isFlex3CompatibilityMode)
                        {
                            // Report the error if the document's MXML
                            // version is 2009 or later.
                            boolean documentIs2009 = designModelContext.getNamespaceHelper().isMXML4orLater();
                            if (documentIs2009)
                            {
                                return Messages.getString("MXMLPlugin.Flex3CompatibilityMXML2009DocErrorMsg"); //$NON-NLS-1$
                            }
                        }
                        
                        return null;
                    }
                });
    }

    /** This method is called when the plug-in is stopped */
    @Override
    public void stop(BundleContext context) throws Exception {
        try
        {
            // Done inside try so that super.stop() runs even if this step throws.
            DynamicPropertyManager.stop();
        }
        finally
        {
            super.stop(context);
        }
    }

    /**
     * Returns the shared instance of this plug-in.
     */
    public static MXMLPlugin getDefault() {
        return plugin;
    }

    /**
     * Returns the localized String corresponding to <code>key</code> or
     * <code>key</code> if not found.
     * 
     * @return The localized String corresponding to <code>key</code>
     * @param key
     *            The specified String key.
     */
    public static String getResourceString(String key) {
        String val;
        // Assumes the plug-in has been constructed; otherwise getDefault() returns null and this
        // line throws.
        ResourceBundle bundle = getDefault().getResourceBundle();
        try {
            // Returns the key itself when there is no bundle or the key is missing, so callers
            // always get a non-null string when the key is non-null.
            val = (bundle != null) ? bundle.getString(key) : key;
        }
        catch (MissingResourceException ex) {
            val = key;
        }
        return val;
    }

    /**
     * returns the bundle that contains the resource data files
     * 
     * @return the resource bundle for this plugin
     */
    public ResourceBundle getResourceBundle() {
        return resourceBundle;
    }
    
	/**
	 * Get the plugin's preference store. This bridges the preferences in several
	 * plugins in a combined read-only view.
	 * 
	 * @see AbstractUIPlugin#getPreferenceStore()
	 * @see CorePreferencesBridge
	 */
	@Override
	public IPreferenceStore getPreferenceStore()
	{
		// Built once on first use. Reads go through both the MXML core store and this plug-in's
		// own store, and the MXML core store is also the first constructor argument.
		if (bridge == null)
			bridge = new CorePreferencesBridge(
					MXMLCorePlugin.getDefault().getPreferenceStore(),
					new IPreferenceStore[] {
							super.getPreferenceStore(),
							MXMLCorePlugin.getDefault().getPreferenceStore() });
		return bridge;
	}
    
	/**
	 * Log an error status to the error log with an optional debug trace message. This
	 * does not stop further program execution flow.
	 */
	public static void log(String errorMessage, Throwable exception)
	{
		// Both logging methods require the plug-in to be constructed; before that getDefault()
		// returns null.
		MXMLPlugin plugin = getDefault();
		// Logs with severity ERROR and code 1 under this bundle's symbolic name; the exception may
		// be null.
		plugin.getLog().log(
			new Status(Status.ERROR, plugin.getBundle().getSymbolicName(), 1, errorMessage, exception));

	}
	
	/**
	 * Log a warning status to the error log with an optional debug trace message. This
	 * does not stop further program execution flow.
	 */
	public static void warn(String message, Throwable exception)
	{
		// Same as log() but with WARNING severity and the same code 1.
		MXMLPlugin plugin = getDefault();
		plugin.getLog().log(
			new Status(Status.WARNING, plugin.getBundle().getSymbolicName(), 1, message, exception));
	}  
}
