package com.adobe.flexbuilder.editors.mxml;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.extensions.IContentAssistProcessorFactory;
import com.adobe.flexbuilder.editors.common.extensions.IContentFormatterFactory;
import com.adobe.flexbuilder.editors.common.extensions.IEditorAdapter;
import com.adobe.flexbuilder.editors.common.extensions.ITextHoverFactory;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Lazily created singleton that loads every contributed factory and adapter once, when first
 * requested.
 */
public class MXMLExtensionPointManager
{
	private static MXMLExtensionPointManager fInstance = null;	

	private ArrayList fContentAssistFactories  	= new ArrayList();	
	private ArrayList fEditorAdapters			= new ArrayList();
	private ArrayList fFormatters 				= new ArrayList();
	private ArrayList fTextHovers 				= new ArrayList();
	
	/**
	 * Not synchronized, so two threads calling at first use could each build an instance.
	 */
	public static MXMLExtensionPointManager getInstance(){
		if (fInstance == null)
			fInstance = new MXMLExtensionPointManager();
		
		return fInstance;
	}//end getInstance
	
	/**
	 * Each list is filled exactly once here; contributions added to the registry later are not
	 * picked up.
	 */
	private MXMLExtensionPointManager(){	
		
		//init extention points
		
		//content asst
		loadExtentionPoint(fContentAssistFactories,	IMXMLExtentionPointConstants.CONTENTASSIST_EXTENSION_POINT, 
													IMXMLExtentionPointConstants.CONTENTASSIST_FACTORY,
													IMXMLExtentionPointConstants.CONTENTASSIST_CLASS);
		//editor adapters
		loadExtentionPoint(fEditorAdapters, 		IMXMLExtentionPointConstants.ADAPTER_EXTENSION_POINT,
													IMXMLExtentionPointConstants.ADAPTER_ELEMENT,
													IMXMLExtentionPointConstants.ADAPTER_CLASS);
		//formatter
		loadExtentionPoint(fFormatters, 			IMXMLExtentionPointConstants.FORMATTER_EXTENSION_POINT,
													IMXMLExtentionPointConstants.FORMATTER_FACTORY,
													IMXMLExtentionPointConstants.FORMATTER_CLASS);
		
		//text hover
		loadExtentionPoint(fTextHovers, 			IMXMLExtentionPointConstants.TEXTHOVER_EXTENSION_POINT,
													IMXMLExtentionPointConstants.TEXTHOVER_FACTORY,
													IMXMLExtentionPointConstants.TEXTHOVER_CLASS);
	}//end MXMLExtensionPointManager

	/**
	 * Load up the given extention points
	 * 
	 * extPoint 		- String name of the extension point to get info for
	 * targetList 	- The list set with extension point data 
	 * elementName 	- The child element node to look for objects to be added to the list
	 * elementTag	- The tag in the elementName node to get the value to be added to the list  
	 */
	private void loadExtentionPoint(ArrayList targetList, String extPoint, String elementName, String elementTag){
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		
		//get all the extensions for the extension point
		IExtensionPoint point = registry.getExtensionPoint(extPoint);
		
		// An unregistered extension point is treated as having no contributions rather than as an
		// error.
		if(point != null){
			IExtension[] extensions = point.getExtensions();
			
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement [] elements = extensions[i].getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					// Elements with other names are skipped, so a contribution that misspells the
					// element name is silently ignored.
					if(elements[j].getName().equals(elementName)){
						try {
							// Instantiates the class named by the attribute; a failure is logged
							// and the remaining contributions still load.
							Object provider = elements[j].createExecutableExtension(elementTag);
							if(provider != null){
								targetList.add(provider);							
							}							
						} catch (CoreException e) {
							CommonPlugin.log("Couldn't register extentension point", e); //$NON-NLS-1$
						}
					}
				}			
			}//end for
		}
	}//end loadExtentionPoint	
	
	/**
	 * Return all content assist factories for AS in an MXML
	 */
	public IContentAssistProcessorFactory[] getFactories(){
		// The cast in toArray throws ArrayStoreException if a contribution does not implement the
		// expected interface.
		return (IContentAssistProcessorFactory[]) fContentAssistFactories.toArray(new IContentAssistProcessorFactory[0]);		
	}//end getFactories
	
	/**
	 * Return all editor adapters
	 */
	public IEditorAdapter[] getAdapters(){
		return (IEditorAdapter[]) fEditorAdapters.toArray(new IEditorAdapter[0]);		
	}//end getAdapters
	
	/*
	 * Return the list of text hover factories
	 */
	public ITextHoverFactory[] getTextHoverFactories(){
		return (ITextHoverFactory[]) fTextHovers.toArray(new ITextHoverFactory[0]);
	}//end getTextHoverFactories
	
	/*
	 * Return the list of formatters
	 */
	public IContentFormatterFactory[] getFormatterFactories(){
		return (IContentFormatterFactory[]) fFormatters.toArray(new IContentFormatterFactory[0]);
	}//end getFormatterFactories
}//end MXMLExtensionPointManager
