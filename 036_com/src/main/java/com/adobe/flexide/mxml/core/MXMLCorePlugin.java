/*
 * Acts as the plugin's lifecycle object and as a lazy holder of shared MXML editing services. The
 * constructor publishes the instance through a static field and loads an optional resource bundle.
 * start registers an MXML lookup processor, a label provider and a format preferences provider
 * with other plugins. stop shuts down whichever document providers were created and clears the
 * format provider hook. Document providers, template context registries and the code template
 * store are each built on first request and then cached in fields, and the static logging and
 * string helpers all reach the instance through getDefault, so they need the constructor to have
 * run.
 */
package com.adobe.flexide.mxml.core;

import com.adobe.flexbuilder.editors.derived.editor.DerivedContributionTemplateStore;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASDefinitionLabelProvider;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.fxg.core.document.FXGDocumentProvider;
import com.adobe.flexide.mxml.core.editor.MXMLCoreDocumentProvider;
import com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplatesProvider;
import com.adobe.flexide.mxml.core.editor.lookup.MXMLLookupProcessor;
import com.adobe.flexide.mxml.core.filetemplates.MXMLFileTemplateContextType;
import com.adobe.flexide.mxml.core.ui.preferences.MXMLFormatPreferencesProvider;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.texteditor.DocumentProviderRegistry;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.osgi.framework.BundleContext;

public class MXMLCorePlugin extends AbstractUIPlugin
{

	/**
	 * Set by the constructor; the static helpers below dereference getDefault, so calling them
	 * before construction throws NullPointerException.
	 */
	static private MXMLCorePlugin plugin;
	private ResourceBundle resourceBundle;
	private IDocumentProvider fProvider;
	private IDocumentProvider fFXGProvider;
	/**
	 * Shared by the whole process rather than one instance, starting as true and changed only
	 * through the static accessors below.
	 */
	private static boolean useStatefulModel = true;

	private ContributionContextTypeRegistry fFileTemplatesRegistry;
	private ContributionContextTypeRegistry fCodeTemplatesRegistry;
	private DerivedContributionTemplateStore fCodeTemplatesStore;

	public MXMLCorePlugin()
	{
		plugin = this;
		try
		{
			// A missing bundle is tolerated: the field stays null and getResourceString then hands
			// keys back unchanged.
			resourceBundle = ResourceBundle.getBundle("com.adobe.flexide.mxml.core.MXMLCorePluginResources");
		}
		catch (MissingResourceException e)
		{
			resourceBundle = null;
		}
	}

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);

		// the document tracker class gets from the LookupManager the lookup processors appropriate for the 
		// file types we are editing.
		LookupManager.Instance().registerProcessor("mxml", new MXMLLookupProcessor());

	    // Register the label provider with the plugin that will deploy it at the right time.
	    ASDefinitionLabelProvider.getProvider().addLabelProvider(new MXMLLabelProvider());
	    
	    // Register with misc. other plugins.
	    FlexProjectCore.mxmlFormatPreferencesProvider = new MXMLFormatPreferencesProvider();
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		try
		{
			// The instanceof test also covers a null field, when the provider was never requested,
			// and any provider type that has no shutdown method.
			if (fProvider instanceof MXMLCoreDocumentProvider)
			{
				((MXMLCoreDocumentProvider)fProvider).shutdown();
			}
			fProvider = null;

			if (fFXGProvider instanceof FXGDocumentProvider)
			{
				((FXGDocumentProvider)fFXGProvider).shutdown();
			}
			fFXGProvider = null;
			
			// clean up any external service registrations
			FlexProjectCore.mxmlFormatPreferencesProvider = null;
		}
		finally 
		{
			// Kept in finally so the superclass stop still runs if a provider shutdown throws.
			super.stop(context);
		}
	}

	static public MXMLCorePlugin getDefault()
	{
		return plugin;
	}
	
	public IDocumentProvider getDocumentProvider()
	{
	    if (fProvider == null)
	    {
	        // A provider registered for the mxml extension takes precedence, with a private
	        // MXMLCoreDocumentProvider as the fallback. The choice is cached, so later registry
	        // changes are not seen until stop clears the field.
	        fProvider = DocumentProviderRegistry.getDefault().getDocumentProvider("mxml");
	        if (fProvider == null)
	                fProvider = new MXMLCoreDocumentProvider();
	    }
	    return fProvider;
	}
    
    public IDocumentProvider getFXGDocumentProvider()
    {
        if (fFXGProvider == null)
        {
            // Same lookup-then-fallback rule as getDocumentProvider, keyed on the fxg extension.
            fFXGProvider = DocumentProviderRegistry.getDefault().getDocumentProvider("fxg");
            if (fFXGProvider == null)
                fFXGProvider = new FXGDocumentProvider();
        }
        return fFXGProvider;
    }

	static public String getResourceString(String key)
	{	
		ResourceBundle bundle = MXMLCorePlugin.getDefault().getResourceBundle();
		try
		{
			// Falls back to the key itself both when no bundle loaded and when the key is absent,
			// so an unknown key comes back exactly as passed in.
			return (bundle != null) ? bundle.getString(key) : key;
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}

	public ResourceBundle getResourceBundle()
	{
		return resourceBundle;
	}


    public static boolean isUseStatefulModel()
    {
        return useStatefulModel;
    }

    public static void setUseStatefulModel(boolean useStatefulModel)
    {
        MXMLCorePlugin.useStatefulModel = useStatefulModel;
    }
    
    public ContextTypeRegistry getFileTemplatesContextTypeRegistry()
    {
    	if(fFileTemplatesRegistry == null)
    	{
    		fFileTemplatesRegistry = new ContributionContextTypeRegistry();
    		// Context types are added only when the registry is created; later calls return the
    		// same populated registry.
    		MXMLFileTemplateContextType.registerFileTemplateContextTypes(fFileTemplatesRegistry);
    	}
    	
    	return fFileTemplatesRegistry;
    }
    
    public ContextTypeRegistry getCodeTemplatesContextTypeRegistry()
    {
    	if(fCodeTemplatesRegistry == null)
    	{
    		fCodeTemplatesRegistry = new ContributionContextTypeRegistry();
    		MXMLCodeTemplatesProvider.registerCodeTemplateContextTypes(fCodeTemplatesRegistry);
    	}
    	
    	return fCodeTemplatesRegistry;
    }
    
	public DerivedContributionTemplateStore getTemplateStore()
	{
		if(fCodeTemplatesStore == null)
		{
			// The store is built on the cached code-template registry, so both see the same
			// context types.
			final ContextTypeRegistry codeTemplatesContextRegistry = getCodeTemplatesContextTypeRegistry();
			fCodeTemplatesStore = new DerivedContributionTemplateStore(codeTemplatesContextRegistry, 
					getDefault().getPreferenceStore(), 
					MXMLCodeTemplatesProvider.MXML_CODE_TEMPLATES_ID);
			try
			{
				// A load failure is only logged, and the store is still cached and returned, so
				// loading is not retried on later calls.
				fCodeTemplatesStore.load();
			}
			catch(IOException e)
			{
				MXMLCorePlugin.getDefault().getLog().log(new Status(IStatus.ERROR, "com.adobe.flexide.mxml.core", 0, "MXML code templates load failed...", e));
			}
		}
		
		return fCodeTemplatesStore;
	}

	public static void log(String message, Throwable e)
	{
		MXMLCorePlugin plugin = MXMLCorePlugin.getDefault();
		// Uses status code 1 and the bundle's symbolic name, whereas getTemplateStore logs with
		// code 0 and a literal plug-in id.
		plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), 
				1, message, e));
	}

	public static void warn(String message, Throwable e)
	{
		MXMLCorePlugin plugin = MXMLCorePlugin.getDefault();
		plugin.getLog().log(new Status(IStatus.WARNING, plugin.getBundle().getSymbolicName(), 
				1, message, e));
	}
}
