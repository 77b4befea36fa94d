/*
 * Resolves a grid's data property through a grouping collection. When the property's value names a
 * GroupingCollection2 or GroupingCollection item in the model, that item's "source" property is
 * used instead of the grid's own value. getPropertyValue returns the source value, so the
 * inherited responder lookup finds the CallResponder behind the grouping.
 * getPropertyAndComponentInstance returns the pair ("source", grouping item), so the base class's
 * entity lookup retries on the grouping collection. Both methods turn the bound value into an id
 * with getGroupingCollectionItem.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

public class AdvancedDataGridDescriptor extends BaseComponentDescriptor
{
	private static final String SOURCE = "source";
	
	/**
	 * Override super class implementation. If the super class implementation returns property value 
	 * that points to a GroupingCollection, return the value of the "source" property. 
	 */
	@Override
	protected String getPropertyValue(IComponentInstance componentInstance, String propertyName)
	{
		String propertyValue = super.getPropertyValue(componentInstance, propertyName);
		
		if (propertyValue != null && propertyValue.length() > 0)
		{            
			MXMLDocument document = CodeGenerationUtility.getDocument(componentInstance);
			// If the value does not name a grouping collection item that is a component instance,
			// the grid's own value is returned unchanged.
			IMXMLItem groupingCollectionItem = getGroupingCollectionItem(componentInstance, propertyValue); 
            if (groupingCollectionItem == null || !(groupingCollectionItem instanceof IComponentInstance))
            {
            	return propertyValue;
            }   
            
            // The source is read from the item's string value first; only when that is null or
            // empty does DCRADUtility.getPropertyValue read it through the document.
            propertyValue = ((IComponentInstance)groupingCollectionItem).getPropertyStringValue(SOURCE);
            if (propertyValue == null || propertyValue.length() == 0)
            {
            	propertyValue = DCRADUtility.getPropertyValue(document, (IComponentInstance)groupingCollectionItem, SOURCE);
            }
		}
		
		return propertyValue;
	}


    private IMXMLItem getGroupingCollectionItem(IComponentInstance componentInstance, String propertyValue)
    {
		//is it a GroupingCollection? 
        String gcId = propertyValue;
        // Turning braces into spaces and trimming maps "{gc1}" to "gc1", and leaves an unbraced
        // "gc1" as it is.
        gcId = gcId.replace('{', ' ');
        gcId = gcId.replace('}', ' ');
        gcId = gcId.trim();
        IMXMLModel model = componentInstance.getModel();
		// GroupingCollection2 is tried first, and GroupingCollection is tried only when no such
		// item exists.
		IMXMLItem groupingCollectionItem = DCRADUtility.getItemByName(model, gcId, 
				"mx.collections.GroupingCollection2");
		if (groupingCollectionItem == null)
		{
			groupingCollectionItem = DCRADUtility.getItemByName(model, gcId, 
					"mx.collections.GroupingCollection");
		}
        return groupingCollectionItem;
    }
    
	@Override
	protected Pair<String, IComponentInstance> getPropertyAndComponentInstance(IComponentInstance componentInstance, String propertyName)
	{
		String propertyValue = super.getPropertyValue(componentInstance, propertyName);
		
		if (propertyValue != null && propertyValue.length() > 0)
		{            
            
            IMXMLItem groupingCollectionItem = getGroupingCollectionItem(componentInstance, propertyValue); 
            if (groupingCollectionItem == null || !(groupingCollectionItem instanceof IComponentInstance))
            {
            	// The value does not point at a grouping collection, so the base pair of the same
            	// property and component is used.
            	return super.getPropertyAndComponentInstance(componentInstance, propertyName);
            }   

            // For a grid bound to "{gc1}", this gives ("source", gc1), which differs from the
            // requested property and so makes the base entity lookup run again on gc1.
            return new Pair<String, IComponentInstance>(SOURCE, (IComponentInstance)groupingCollectionItem);
		}
		
		return super.getPropertyAndComponentInstance(componentInstance, propertyName);
	}
}
