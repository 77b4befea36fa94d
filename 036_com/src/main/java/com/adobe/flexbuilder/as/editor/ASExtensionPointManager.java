package com.adobe.flexbuilder.as.editor;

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
 * The purpose of the Extension Point Manager is to lookup extensions using the Eclipse extension mechanism.
 */

public class ASExtensionPointManager
{
	/**
	 * Created on the first call to getInstance; there is no synchronization, so two threads racing
	 * on the first call could each build an instance.
	 */
	private static ASExtensionPointManager fInstance = null;
	
	/**
	 * Each list holds only providers that were created or proxied successfully; an extension that
	 * fails to load is logged and left out.
	 */
	private ArrayList<Object> fContentAssistFactories = new ArrayList<Object>();
	private ArrayList<Object> fEditorAdapters = new ArrayList<Object>();
	private ArrayList<Object> fFormatters = new ArrayList<Object>();
	private ArrayList<Object> fTextHovers = new ArrayList<Object>();
		
	public static ASExtensionPointManager getInstance()
	{
		if( fInstance == null )
			fInstance = new ASExtensionPointManager();
	
		return fInstance;
	}
	
	/**
	 *  Loads the content assist, editor adapter, formatter and text hover extensions.
	 */
	private ASExtensionPointManager() 
	{
		// Every extension is loaded here, once, when the singleton is built, so extensions
		// contributed later are not seen.
		loadExtensionPoint(fContentAssistFactories, "com.adobe.flexbuilder.as.editor.contentAssistFactories", "factory", "class");
		loadExtensionPoint(fEditorAdapters, "com.adobe.flexbuilder.as.editor.editorAdapters", "adapter", "class");
		loadExtensionPoint(fFormatters, "com.adobe.flexbuilder.as.editor.contentFormatter", "factory", "class");
		loadExtensionPoint(fTextHovers, "com.adobe.flexbuilder.as.editor.textHoverFactories", "factory", "class");
	}
	
	/**
	 * Keeps only configuration elements whose tag equals element. An extension point with no
	 * contributions leaves store empty rather than failing.
	 */
	private void loadExtensionPoint(ArrayList<Object> store, String extPoint, String element, String attr)
	{
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = reg.getConfigurationElementsFor(extPoint);
		Object provider = null;

		for (int j=0; j<elements.length; j++)
		{
			if (elements[j].getName().equals(element))
			{
				// Reset on each match so a failed creation cannot add the previous element's
				// provider a second time.
				provider = null;

				// text hover factories are instantiated lazily through a proxy
				if (extPoint.equals("com.adobe.flexbuilder.as.editor.textHoverFactories"))
				{
					provider = new TextHoverProxy(elements[j]);
				}
				else
				{
					try
					{
						// Only a CoreException is caught; an error of any other kind stops the
						// loop and the constructor.
						provider = elements[j].createExecutableExtension(attr);
					}
					catch (CoreException e)
					{
						ActionScriptPlugin.log("Couldn't register extension point", e);
					}
				}

				// add the provider to the list
				if (provider != null)
					store.add(provider);
			}
		}
	}
	

	/**
	 * Return a list of content assist factories
	 */
	public IContentAssistProcessorFactory[] getFactories()
	{
		// Storing as Object means a contributed class of the wrong type only fails here, with an
		// ArrayStoreException from toArray.
		return fContentAssistFactories.toArray(new IContentAssistProcessorFactory[0]);
	}
	

	/**
	 * Return text hover factories
	 */
    public ITextHoverFactory[] getTextHoverFactories()
    {
    	// The entries are TextHoverProxy instances, not the contributed classes.
    	return fTextHovers.toArray(new ITextHoverFactory[0]);
    }

	
    /**
     * Get the editor adapters
     */
    public IEditorAdapter[] getAdapters()
    {
    	IEditorAdapter[] result = fEditorAdapters.toArray(new IEditorAdapter[0]);
		return(result);
    }
    
    
    /**
	 * Return a list of content formatter factories
	 */
	public IContentFormatterFactory[] getFormatterFactories()
	{
		return fFormatters.toArray(new IContentFormatterFactory[0]);
	}
    
}
