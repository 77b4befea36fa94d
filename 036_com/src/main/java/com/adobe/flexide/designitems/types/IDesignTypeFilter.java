package com.adobe.flexide.designitems.types;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

/**
 * Lets a design view override how items are typed, refreshed, selected and rendered.
 */
public interface IDesignTypeFilter
{
  /**
   * Allow specific items to be modified as they are being specified...
   */
  public DesignTypeInfo getInfoForItem(IMXMLItem inItem, boolean inItemIsOffscreen);
  
  /**
   * Allow for a top-level filtering if a non-null value was not returned
   * by getInfoForItem().
   */
  public DesignTypeInfo filterTypeInfo(IMXMLItem inItem, DesignTypeInfo inInfo, boolean inItemIsOffscreen);
  
  /**
   * Return true if an item that changed, based on its current properties, should be refreshed. 
   */
  public boolean shouldRefreshChangedItem(IMXMLItem inComponent);

  /**
   * Execute special processing for a selection operation.
   */
  public String checkSelectionFilters(IMXMLItem inItemToSelect);
  
  /**
   * Tell the filter to handle the rendering for an item that is being refreshed...
   */
  public void itemRefreshing(IMXMLItem inItem);
  
  /**
   * Tell the filter when layout fails, so it can handle rendering.
   */
  public void itemLayoutFailed(IMXMLItem inItem, boolean inItemIsOffscreen);

  /**
   * Get the DesignTypeInfo to use for a NotLoadedComponent 
   */
  public DesignTypeInfo getInfoForNotLoadedComponent();
}
