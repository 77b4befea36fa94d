package com.adobe.flexbuilder.mxml.editor;

import com.adobe.flexide.editorcore.extensions.IContentAssistProcessorFactory;
import com.adobe.flexide.editorcore.extensions.IContentFormatterFactory;
import com.adobe.flexide.editorcore.extensions.IEditorAdapter;
import com.adobe.flexide.editorcore.extensions.ITextHoverFactory;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Manages the loading of extension points for the MXML editor. Content assist
 * and text hover factories are wrapped in proxies so their classes are
 * lazy-loaded.
 */
public class MXMLExtensionPointManager
{
	/**
	 * the one and only one instance of this manager.
	 */
	private static MXMLExtensionPointManager fInstance = null;
	
	/**
	 * returns an instance of the manager, creating it on first use.
	 * 
	 * @return the one and only one instance of this manager
	 */
	public static MXMLExtensionPointManager getInstance()
	{
		// Lazy creation with no synchronization; the first call reads the extension registry and
		// creates the adapter and formatter instances.
		if (fInstance == null)
			fInstance = new MXMLExtensionPointManager();
		return fInstance;
	}
	
	/**
	 * Constructs a <code>MXMLExtensionPointManager</code> and loads the
	 * contributions of its extension points. Note that this class should never
	 * be explicitly instantiated, this is used via <code>getInstance()</code>.
	 */
	private MXMLExtensionPointManager()
	{
		// The field initializers run before this constructor body, so the lists already exist when
		// they are passed in here.
		loadExtensionPoint(fContentAssistFactories, IMXMLExtensionPointConstants.CONTENTASSIST_EXTENSION_POINT, IMXMLExtensionPointConstants.CONTENTASSIST_FACTORY, IMXMLExtensionPointConstants.CONTENTASSIST_CLASS);
        loadExtensionPoint(fEditorAdapters, IMXMLExtensionPointConstants.ADAPTER_EXTENSION_POINT, IMXMLExtensionPointConstants.ADAPTER_ELEMENT, IMXMLExtensionPointConstants.ADAPTER_CLASS);
        loadExtensionPoint(fFormatters, IMXMLExtensionPointConstants.FORMATTER_EXTENSION_POINT, IMXMLExtensionPointConstants.FORMATTER_FACTORY, IMXMLExtensionPointConstants.FORMATTER_CLASS);
        loadExtensionPoint(fTextHovers, IMXMLExtensionPointConstants.TEXTHOVER_EXTENSION_POINT, IMXMLExtensionPointConstants.TEXTHOVER_FACTORY, IMXMLExtensionPointConstants.TEXTHOVER_CLASS);
	}
	
	/**
     * Stores a list of instances of IContentAssistProcessorFactory
     */
    private ArrayList<Object> fContentAssistFactories = new ArrayList<Object>();
    
    /**
     * Stores a list of instances of IEditorAdapter
     */
    private ArrayList<Object> fEditorAdapters = new ArrayList<Object>();
    
    /**
     * Stores a list of IContentFormatterFactory
     */
    private ArrayList<Object> fFormatters = new ArrayList<Object>();
    
    /**
     * Stores a list of ITextHoverFactory
     */
    private ArrayList<Object> fTextHovers = new ArrayList<Object>();
    
	/**
     * A generic method to load any extension point, read its name, and create
     * instances of the values in the given extension attribute. Text hover and
     * content assist contributions are wrapped in proxies; for all others this
     * calls <code>createExecutableExtension()</code> on each desired extension.
     * 
     * @param store
     *            the array to add the created objects in the extension point to
     * @param extPoint
     *            the extension point name to load
     * @param element
     *            the XML element within the extension point to read
     * @param attr
     *            the attribute within elements to call
     *            <code>createExecutableExtension()</code> on
     */
	private void loadExtensionPoint(ArrayList<Object> store, String extPoint, String element, String attr)
	{
		// Contributions are read once per manager; plug-ins added later are not picked up by this
		// instance.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(extPoint);
		for(int j = 0; j < elements.length; j++)
		{
			// Elements with any other name under the extension point are ignored.
			if (elements[j].getName().equals(element))
			{
				Object provider = null;
			    // Text hover and content assist contributions are chosen by extension point and
			    // wrapped in proxies, so their plug-ins are not activated here.
			    if (extPoint.equals(IMXMLExtensionPointConstants.TEXTHOVER_EXTENSION_POINT))
			        provider = new TextHoverProxy(elements[j]);
			    else if (extPoint.equals(IMXMLExtensionPointConstants.CONTENTASSIST_EXTENSION_POINT))
			        provider = new ContentAssistProcessorProxy(elements[j]);
			    else if (elements[j].getName().equals(element))
			    {
			        // Every other extension point instantiates its class now, which can activate
			        // the contributing plug-in.
			        try
                    {
                        provider = elements[j].createExecutableExtension(attr);
                    }
                    catch (CoreException ex)
                    {
                        // One failing contribution is logged and skipped, so the remaining ones
                        // still load.
                        MXMLPlugin.log("Couldn't register extentension point", ex); //$NON-NLS-1$
                    }
			    }
			    // Failed creations are left out, so the getters never return null entries.
			    if( provider != null)
		            store.add(provider);
			}
		}
	}
	
	/**
     * Returns the created instances of IContentAssistProcessorFactory
     * objects registered on the contentAssistFactories extension point.
     * 
     * @return the factories contributed to the extension point registry
     */
    public IContentAssistProcessorFactory[] getFactories()
    {
        // Returns a new array on each call; an element of another type in the list would cause an
        // ArrayStoreException here.
        return fContentAssistFactories.toArray(new IContentAssistProcessorFactory[0]);
    }
    
    /**
     * Returns the created instances of IEditorAdapter
     * objects registered on the editorAdapters extension point.
     * 
     * @return the adapters contributed to the extension point registry
     */
    public IEditorAdapter[] getAdapters()
    {
        // Returns a new array on each call; the array is empty when nothing is contributed.
        return fEditorAdapters.toArray(new IEditorAdapter[0]);
    }
    
    /**
     * Returns the created instances of ITextHoverFactory objects registered on the
     * textHoverFactories extension point.
     * 
     * @return the factories contributed to the extension point registry  
     */
    public ITextHoverFactory[] getTextHoverFactories()
    {
        return fTextHovers.toArray( new ITextHoverFactory[0] );
    }
    
    /**
     * Returns the created instances of IContentFormatterFactory objects registered on the
     * contentFormatter extension point.
     * 
     * @return the formatters contributed to the extension point registry
     */
    public IContentFormatterFactory[] getFormatterFactories()
    {
        return fFormatters.toArray(new IContentFormatterFactory[0]);
    }
}
