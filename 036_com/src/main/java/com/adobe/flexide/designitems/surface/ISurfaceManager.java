package com.adobe.flexide.designitems.surface;

/**
 * Interface to allow listening to sync up design surfaces with Design Model or
 * vice-versa.
 */
public interface ISurfaceManager
{

    /**
     * Sync up design surfaces with Design Model or vice-versa.
     */
    public void syncDesignSurfaces();

    /**
     * Sync root item's size.
     */
    public void syncRootItemSize();

    
    /**
     * Called when modifications to dummy data need to be synced
     */
    public void needsSyncDummyData();


    /**
     * Called when styles have been refreshed
     */
    public void stylesRefreshed();


    /**
     * Returns the surface in this SurfaceManager which contains the given itemId within it.
     * @param itemId The item id (as a string) of the component to find. 
     * @return The surface containing the item id.
     */
    public DesignSurface findSurfaceForItemID(String itemId);
}
