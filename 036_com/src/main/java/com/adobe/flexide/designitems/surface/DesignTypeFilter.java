/*
 * Records replacement type info for design items and hands it back when those items are drawn,
 * using two weakly-keyed maps: one of permanent filters and one of temporary filters. When an
 * item's layout fails, itemLayoutFailed stores placeholder info in one of the maps, and
 * getInfoForItem checks the permanent map before the temporary one. A temporary entry is removed
 * the first time shouldRefreshChangedItem sees its item, while itemRefreshing clears the item from
 * both maps. The static factory builds whichever filter class was last set, shared process-wide.
 */
package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexide.designitems.Activator;
import com.adobe.flexide.designitems.types.DesignTypeInfo;
import com.adobe.flexide.designitems.types.IDesignTypeFilter;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DesignTypeFilter implements IDesignTypeFilter
{
    // =======================================================================
    //  Factory
    // =======================================================================
    
    private static Class<? extends IDesignTypeFilter> ourFilterClass = DesignTypeFilter.class;
    
    public static void setFilterClass(Class<? extends IDesignTypeFilter> inFilterClass)
    {
        ourFilterClass = inFilterClass;
    }
    
    public static IDesignTypeFilter create()
    {
        try {
            // newInstance needs an accessible no-argument constructor. Any failure is logged, and
            // the code falls back to this base class.
            return ourFilterClass.newInstance();
        } catch(Exception e) {
            Activator.log("Error creating IDesignTypeFilter", e);
        }
        
        return new DesignTypeFilter();
    }
    
    // =======================================================================
    //  Filtering Interfaces
    // =======================================================================
    
    public void addPermanentFilter(IMXMLItem inItem, DesignTypeInfo inInfo)
    {
        // The map is created on first use, so a null map simply means no permanent filter has been
        // added yet.
        if (myPermanentFilters == null)
        {
            myPermanentFilters = new WeakHashMap<IMXMLItem, DesignTypeInfo>();
        }
        // A second put for the same item replaces the earlier info. Because this is a WeakHashMap,
        // the entry vanishes once the item key is no longer strongly reachable.
        myPermanentFilters.put(inItem, inInfo);
    }
    
    public void addTemporaryFilter(IMXMLItem inItem, DesignTypeInfo inInfo)
    {
        if (myTemporaryFilters == null)
        {
            myTemporaryFilters = new WeakHashMap<IMXMLItem, DesignTypeInfo>();
        }
        myTemporaryFilters.put(inItem, inInfo);
    }
    
    /**
     * Removing the item from both maps means a rebuilt item is looked up with no filter until one
     * is added again.
     */
    public void itemRefreshing(IMXMLItem inItem)
    {
        if (myPermanentFilters != null)
        {
            myPermanentFilters.remove(inItem);
        }
        if (myTemporaryFilters != null)
        {
            myTemporaryFilters.remove(inItem);
        }
    }
    
    public DesignTypeInfo getInfoForItem(IMXMLItem inItem, boolean inItemIsOffscreen)
    {
        DesignTypeInfo theInfo = null;
        
        if (myPermanentFilters != null)
        {
            theInfo = myPermanentFilters.get(inItem);
            // The permanent map takes precedence. For example, an item held in both maps yields
            // its permanent info.
            if (theInfo != null)
            {
               return theInfo; 
            }
        }
        if (myTemporaryFilters != null)
        {
            theInfo = myTemporaryFilters.get(inItem);
        }
        return theInfo;
    }
    
    public DesignTypeInfo filterTypeInfo(IMXMLItem inItem, DesignTypeInfo ioInfo, boolean inItemIsOffscreen)
    {
        // The base filter returns the given info unchanged.
        return ioInfo;
    }
    
    public boolean shouldRefreshChangedItem(IMXMLItem inItem)
    {
        // A temporary filter is used only once: the first change to its item removes the entry and
        // returns true so the caller refreshes the item. Permanent entries are left in place.
        if (myTemporaryFilters != null && myTemporaryFilters.containsKey(inItem))
        {
            myTemporaryFilters.remove(inItem);
            return true;
        }
        return false;
    }
    
    public String checkSelectionFilters(IMXMLItem inItem)
    {
        // The base filter returns null for every item.
        return null;
    }
    
    public void itemLayoutFailed(IMXMLItem inItem, boolean inIsPermanent)
    {
        // Each failure gets its own fresh info object.
        DesignTypeInfo info = getInfoForLayoutFailureReplacement();
        IMXMLItem itemToFilter = inItem;
        
        // For a component instance that has a definition model, the filter is stored under that
        // model's root rather than under the instance. Lookups therefore have to use that root
        // item.
        if (inItem instanceof IComponentInstance)
        {
            IMXMLModel customModel = ((IComponentInstance) inItem).getComponentDefinition();
            if (customModel != null)
            {
                itemToFilter = customModel.getRoot();
            }
        }
        
        if (inIsPermanent)
        {
            addPermanentFilter(itemToFilter, info);
        }
        else
        {
            addTemporaryFilter(itemToFilter, info);
        }
    }
    
    public DesignTypeInfo getInfoForNotLoadedComponent()
    {
        // The info describes a placeholder that ignores children. Its single badge entry differs
        // from the layout-failure version only in the last comma-separated field.
        DesignTypeInfo info = new DesignTypeInfo();
        info.typeToCreate = "com.adobe.flexide.support.PlaceholderComponent";
        info.extensionClassName = "com.adobe.flexide.extensions.components.ide.PlaceholderComponentExtension";
        info.ignoreChildren = true;
        info.designData = new HashMap<String, String>();
        info.designData.put("PlaceholderComponent_ColorAlphaBadge", "0xD0D0D0,1.0,notLoadedBadge");
        return info;
    }
    
    // =======================================================================
    //  Object Members
    // =======================================================================
    
    private Map<IMXMLItem, DesignTypeInfo> myTemporaryFilters;
    private Map<IMXMLItem, DesignTypeInfo> myPermanentFilters;
    
    // =======================================================================
    //  Internals
    // =======================================================================

    protected DesignTypeInfo getInfoForLayoutFailureReplacement()
    {
        DesignTypeInfo info = new DesignTypeInfo();
        info.typeToCreate = "com.adobe.flexide.support.PlaceholderComponent";
        info.extensionClassName = "com.adobe.flexide.extensions.components.ide.PlaceholderComponentExtension";
        info.ignoreChildren = true;
        info.designData = new HashMap<String, String>();
        info.designData.put("PlaceholderComponent_ColorAlphaBadge", "0xD0D0D0,1.0,badLayoutBadge");
        return info;
    }
}
