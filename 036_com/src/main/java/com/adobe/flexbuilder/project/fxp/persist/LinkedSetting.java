package com.adobe.flexbuilder.project.fxp.persist;

import com.adobe.flexbuilder.project.fxp.FXPUtility;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

/**
 * Semantic behavior for linked folders and files.
 */
public class LinkedSetting extends RepeatingSetting {

    /**
     * An item's fields are public and can change after it is added; the list holds the same
     * objects.
     */
    public class LinkedItem {
        public LinkedItem(IPath location, IPath path, String uuid,
                int position) {
            this.location = location;
            this.path = path;
            this.uuid = uuid;
            this.position = position;
        }

        public IPath location;

        public IPath path;

        public String uuid;

        public int position;
    };

    /**
     * This is a list, not a set, so duplicates and insertion order are kept; subclasses may store
     * LinkedSrcItem here.
     */
    protected ArrayList<LinkedItem> fItems;

    protected PathSetting fLocation = new PathSetting("location", false);

    protected PathSetting fPath = new PathSetting("path", false);

    /**
     * A missing uuid attribute falls back to null.
     */
    protected StringSetting fUUID = new StringSetting("uuid", null);

    protected IntSetting fPosition = new IntSetting("position");

    /**
     * Creates a new LinkedSetting.
     * 
     * @param containerName
     *            The name of the container to group these items within.
     * @param childName
     *            The name of the item tag.
     */
    public LinkedSetting(String containerName, String childName) {
        super(containerName, childName, true);
        fItems = new ArrayList<LinkedItem>();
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
     */
    public void addChild(IPath location, IPath path, String uuid,
            int position) {

        LinkedItem item = new LinkedItem(location, path, uuid, position);
        fItems.add(item);
    }
    
    /**
     * Remove a linked item from the array of items.
     * 
     * @param path
     *            The path of the linked item. (relative to the project)
     *            
     * @return true if removal succeeded, false otherwise.
     */
    public boolean removeChild(IPath path) {
    	// Leading separators are stripped from both sides, so "/src" and "src" match. Only the
    	// first match is removed.
    	int i;    	
        for (i = 0; i < fItems.size(); i++) {
            IPath linkedPath = fItems.get(i).path;
        	linkedPath = FXPUtility.removeLeadingSeparator(linkedPath);
        	// A null argument or a null stored path makes this line throw.
        	if(linkedPath.equals(FXPUtility.removeLeadingSeparator(path))) {
        		fItems.remove(i);
        		return true;
        	}
        }
    	return false;
    }

    /**
     * Retrieves the linked files/folders enclosed by this setting.
     * 
     * @return A LinkedItem[] of all the children of this container
     */
    public LinkedItem[] getItems() {
        return fItems.toArray(new LinkedItem[0]);
    }

    /**
     * Returns the sub-attributes that specify the type(s) of array this setting
     * can handle.
     * 
     * @return The attributes.
     */
    protected AttrSetting[] getAttributes() {
        return new AttrSetting[] { fLocation, fPath, fUUID, fPosition };
    }

    /**
     * The subclass shares this iterator and refills it in its own beginWrite.
     */
    protected Iterator<LinkedItem> iterator;

    /**
     * Called before any of the array is written out. Allocate new iterators etc
     */
    protected void beginWrite() {
        iterator = fItems.iterator();
    }

    /**
     * Copies one item into the shared attributes, in the same order that getAttributes lists them.
     */
    protected boolean beforeWriteItem() {
        if (iterator.hasNext()) {
            LinkedItem item = iterator.next();

            fLocation.value = item.location;
            fPath.value = item.path;
            fUUID.value = item.uuid;
            fPosition.value = item.position;

            return true;
        }

        return false;
    }

    /**
     * Reading replaces any items that were there before.
     */
    protected void beginRead(int nItems) {
        fItems = new ArrayList<LinkedItem>();
    }

    protected void afterReadItem() {
        fItems.add(new LinkedItem(fLocation.value, fPath.value, fUUID.value,
                fPosition.value));
    }

    /**
     * This is a shallow copy: the new list holds the same LinkedItem objects.
     */
    public void copyTo(TagSetting dest) {
        ((LinkedSetting) dest).fItems = new ArrayList<LinkedItem>(fItems);
    }
}
