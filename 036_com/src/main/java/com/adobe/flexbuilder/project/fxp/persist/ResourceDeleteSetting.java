package com.adobe.flexbuilder.project.fxp.persist;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IPath;

/**
 * Models a list of resources that have been deleted from the project.
 */
public class ResourceDeleteSetting extends RepeatingSetting {
    
    /**
     * ResourceDeletion uses identity equality, so deleting the same path twice gives two entries.
     */
    public class ResourceDeletion {
        public ResourceDeletion(IPath location) {
            this.path = location;
        }

        public IPath path;

    }
    
    private static final String TAG_DELETIONS = "deletions";
    private static final String TAG_DELETE = "delete";

    private LinkedHashSet<ResourceDeletion> fItems;
    
    /**
     * One shared attribute carries the path of whichever entry is currently being written or read.
     */
    private PathSetting fPath = new PathSetting("path", false);
    
    /**
     * Creates a new ResourceDeleteSetting.
     */
    public ResourceDeleteSetting() {
        super(TAG_DELETIONS, TAG_DELETE, true);
        fItems = new LinkedHashSet<ResourceDeletion>();
    }

    /**
     * Adds a child of the deletions container.
     * 
     * @param location
     *            A project-relative path.
     */
    public void addChild(IPath location) {

        ResourceDeletion item = new ResourceDeletion(location);
        fItems.add(item);
    }
    
    public boolean removeChild(IPath locationToRemove) {
    	// All matching entries are removed, because the same path can appear more than once.
    	boolean removed = false;
    	Iterator<ResourceDeletion> iter = fItems.iterator();
    	while (iter.hasNext()) {
    		IPath itemPath = iter.next().path;
    		// Null stored paths are skipped, and a null argument never matches.
    		if (itemPath != null && itemPath.equals(locationToRemove)) {
    			iter.remove();
    			removed = true;
    		}
    	}
    	return removed;
    }

    /**
     * Returns the sub-attributes that specify the type(s) of array this setting
     * can handle.
     * 
     * @return The attributes.
     */
    protected AttrSetting[] getAttributes() {
        return new AttrSetting[] { fPath };
    }

    private Iterator<ResourceDeletion> iterator;

    /**
     * Called before any of the children are written out. Allocate new iterators
     * etc for writing.
     */
    protected void beginWrite() {
        // A new iterator on each write lets the setting be written again.
        iterator = fItems.iterator();
    }

    /**
     * Returns false once every deletion has been written.
     */
    protected boolean beforeWriteItem() {
        if (iterator.hasNext()) {
            ResourceDeletion item = iterator.next();

            fPath.value = item.path;

            return true;
        }

        return false;
    }

    /**
     * Reading replaces any deletions recorded earlier.
     */
    protected void beginRead(int nItems) {
        fItems = new LinkedHashSet<ResourceDeletion>();
    }

    protected void afterReadItem() {
        fItems.add(new ResourceDeletion(fPath.value));
    }

    /**
     * This is a shallow copy, so deletion objects are shared.
     */
    public void copyTo(TagSetting dest) {
        ((ResourceDeleteSetting) dest).fItems = new LinkedHashSet<ResourceDeletion>(
                fItems);
    }

    public ResourceDeletion[] getItems() {
        return fItems.toArray(new ResourceDeletion[0]);
    }

}
