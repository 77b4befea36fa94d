package com.adobe.flexbuilder.project.fxp.persist;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IPath;

/**
 * Models a list of resources added to the project.
 */
public class ResourceAddSetting extends RepeatingSetting {

    /**
     * ResourceAddition uses identity equality, so the set does not merge two additions with the
     * same path.
     */
    public class ResourceAddition {
        public ResourceAddition(IPath location) {
            this.path = location;
        }

        public IPath path;

    }

    private static final String TAG_ADDITIONS = "additions";

    private static final String TAG_ADD = "add";

    private LinkedHashSet<ResourceAddition> fItems;

    /**
     * One shared attribute is refilled for each item, both when writing and when reading.
     */
    private PathSetting fPath = new PathSetting("path", false);

    /**
     * Creates a new ResourceAddSetting.
     */
    public ResourceAddSetting() {
        super(TAG_ADDITIONS, TAG_ADD, true);
        fItems = new LinkedHashSet<ResourceAddition>();
    }

    /**
     * Adds a child of the additions container.
     * 
     * @param location
     *            A project-relative path.
     */
    public void addChild(IPath location) {

        ResourceAddition item = new ResourceAddition(location);
        fItems.add(item);
    }

    public boolean removeChild(IPath locationToRemove) {
        // Every matching entry is removed, not just the first, because the set can hold equal
        // paths more than once.
        boolean removed = false;
        Iterator<ResourceAddition> iter = fItems.iterator();
        while (iter.hasNext()) {
            IPath itemPath = iter.next().path;
            // Entries with a null path are skipped. A null argument matches nothing.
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

    private Iterator<ResourceAddition> iterator;

    /**
     * Called before any of the children are written out. Allocate new iterators
     * etc for writing.
     */
    protected void beginWrite() {
        // A new iterator is taken for each write pass.
        iterator = fItems.iterator();
    }

    /**
     * Each call writes one path and returns false once all entries have been written.
     */
    protected boolean beforeWriteItem() {
        if (iterator.hasNext()) {
            ResourceAddition item = iterator.next();
            fPath.value = item.path;

            return true;
        }

        return false;
    }

    /**
     * Reading replaces the current additions.
     */
    protected void beginRead(int nItems) {
        fItems = new LinkedHashSet<ResourceAddition>();
    }

    protected void afterReadItem() {
        fItems.add(new ResourceAddition(fPath.value));
    }

    /**
     * This is a shallow copy: the new set holds the same ResourceAddition objects.
     */
    public void copyTo(TagSetting dest) {
        ((ResourceAddSetting) dest).fItems = new LinkedHashSet<ResourceAddition>(
                fItems);
    }

    public ResourceAddition[] getItems() {
        return fItems.toArray(new ResourceAddition[0]);
    }

}
