package com.adobe.flexbuilder.project.fxp.persist;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;

/**
 * Semantic behavior for source folders.
 */
public class LinkedSrcSetting extends LinkedSetting {

    /**
     * This adds the main-folder flag to a linked item. Items created with it default to not main.
     */
    public class LinkedSrcItem extends LinkedItem {
        public LinkedSrcItem(IPath location, IPath path, String uuid,
                int position) {
            super(location, path, uuid, position);
        }
        
        public boolean isMain = false;
    };

    protected BoolSetting fIsMain = new BoolSetting("isMain");
    
    /**
     * Creates a new LinkedSrcSetting.
     * 
     * @param containerName
     *            The name of the container to group these items within.
     * @param childName
     *            The name of the item tag.
     */
    public LinkedSrcSetting(String containerName, String childName) {
        super(containerName, childName);
    }
    
    /**
     * Adds an item to the array of items.
     * 
     * @param location
     *            The location of the linked item. (absolute)
     * @param path
     *            The path of the linked item. (relative to the project)
     * @param uuid
     *            uuid of the container that role as the binding for all real
     *            resources linking to the location
     * @param position
     *            the logical position in the list of the linked items
     * @param isMain
     * 			  whether this is the main source folder or not
     */
    public void addChild(IPath location, IPath path, String uuid,
            int position, boolean isMain) {
        // Items must be added through this overload. The inherited addChild stores a plain
        // LinkedItem, and the cast in beforeWriteItem and the array store in getItems would then
        // fail.
        LinkedSrcItem item = new LinkedSrcItem(location, path, uuid, position);
        item.isMain = isMain;
        fItems.add(item);
    }

    /**
     * Retrieves the linked files/folders enclosed by this setting.
     * 
     * @return A LinkedSrcItem[] of all the children of this container
     */
    public LinkedSrcItem[] getItems() {
        // toArray into a LinkedSrcItem array throws ArrayStoreException if any plain LinkedItem is
        // in the list.
        return fItems.toArray(new LinkedSrcItem[0]);
    }
    
    /**
     * Returns the sub-attributes that specify the type(s) of array this setting
     * can handle.
     * 
     * @return The attributes.
     */
    protected AttrSetting[] getAttributes() {
        // The isMain attribute is added after the inherited ones, so the inherited attribute order
        // stays the same.
        return new AttrSetting[] { fLocation, fPath, fUUID, fPosition, fIsMain };
    }

    protected boolean beforeWriteItem() {
        if (iterator.hasNext()) {
            // This cast relies on every stored item being a LinkedSrcItem.
            LinkedSrcItem item = (LinkedSrcItem) iterator.next();

            fLocation.value = item.location;
            fPath.value = item.path;
            fUUID.value = item.uuid;
            fPosition.value = item.position;
            fIsMain.value = item.isMain;

            return true;
        }

        return false;
    }

    protected void beginRead(int nItems) {
        fItems = new ArrayList<LinkedItem>();
    }

    /**
     * A LinkedSrcItem is always built here, so read data always satisfies the cast used when
     * writing.
     */
    protected void afterReadItem() {
        LinkedSrcItem item = new LinkedSrcItem(fLocation.value, fPath.value, fUUID.value,
                fPosition.value);
        item.isMain = fIsMain.value;
        fItems.add(item);
    }

    /**
     * Called before any of the array is written out. Allocate new iterators etc
     */
    protected void beginWrite() {
        iterator = fItems.iterator();
    }
    
}
