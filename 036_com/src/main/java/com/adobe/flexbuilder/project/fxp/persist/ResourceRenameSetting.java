package com.adobe.flexbuilder.project.fxp.persist;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IPath;

/**
 * Models a list of resource renames, written as a &lt;renames&gt; container
 * holding entries such as &lt;rename from="foo.as" to="bar.as"/&gt;. Only
 * renames that keep the resource in the same parent folder are supported.
 */
public class ResourceRenameSetting extends RepeatingSetting {
    
    public class ResourceRename {
        public IPath from;
        public IPath to;
        
        public ResourceRename(IPath from, IPath to) {
            this.from = from;
            this.to = to;
        }
    }
    
    private static final String TAG_RENAMES = "renames";
    private static final String TAG_RENAME = "rename";

    private LinkedHashSet<ResourceRename> fItems;

    private PathSetting fFromPath = new PathSetting("from", false);
    private PathSetting fToPath = new PathSetting("to", false);
    
    /**
     * Creates a new ResourceRenameSetting. 
     */
    public ResourceRenameSetting() {
        super(TAG_RENAMES, TAG_RENAME, true);
        fItems = new LinkedHashSet<ResourceRename>();
    }
    
    /**
     * Records a rename within the same parent folder. A rename from A to B
     * followed by a rename from B to C is recorded as a single rename from
     * A to C.
     * 
     * @param from project relative old resource path
     * @param to project relative new resource path
     */
    public void addChild(IPath from, IPath to) {
        // Only enforced when assertions are enabled. Both paths must share the same parent folder.
        assert (from.removeLastSegments(1)).equals(to.removeLastSegments(1));
        ArrayList<ResourceRename> renamesToRemove = new ArrayList<ResourceRename>();
        // Every earlier rename that ended at from is folded in. With A to B recorded, adding B to
        // C gives the single entry A to C.
        Iterator<ResourceRename> iter = fItems.iterator();
        while (iter.hasNext()) {
            ResourceRename nextRename = iter.next();
            if (nextRename.to.equals(from)) {
                // If more than one earlier rename ends at from, the last one iterated sets the
                // origin.
                from = nextRename.from;
                renamesToRemove.add(nextRename);
            }
        }

        ResourceRename item = new ResourceRename(from, to);
        // Removal happens after iteration ends, because changing the set during the loop would
        // throw ConcurrentModificationException.
        fItems.removeAll(renamesToRemove);
        fItems.add(item);
    }
    
    /**
     * Returns the sub-attributes that specify the type(s) of array this setting
     * can handle.
     * 
     * @return The attributes.
     */
    protected AttrSetting[] getAttributes() {
        return new AttrSetting[] { fFromPath, fToPath };
    }

    private Iterator<ResourceRename> iterator;

    /**
     * Called before any of the array is written out. Allocate new iterators
     * etc.
     */
    protected void beginWrite() {
        iterator = fItems.iterator();
    }

    protected boolean beforeWriteItem() {
        if (iterator.hasNext()) {
            ResourceRename item = iterator.next();
            fFromPath.value = item.from;
            fToPath.value = item.to;
            return true;
        }

        return false;
    }

    /**
     * Reading replaces the current renames without chaining them, so read entries are kept exactly
     * as stored.
     */
    protected void beginRead(int nItems) {
    	fItems = new LinkedHashSet<ResourceRename>();
    }

    protected void afterReadItem() {
        fItems.add(new ResourceRename(fFromPath.value, fToPath.value));
    }

    /**
     * This is a shallow copy; the rename objects are shared with the destination.
     */
    public void copyTo(TagSetting dest) {
        ((ResourceRenameSetting) dest).fItems = new LinkedHashSet<ResourceRename>(fItems);
    }

    public ResourceRename[] getItems() {
        return fItems.toArray(new ResourceRename[0]);
    }
}
