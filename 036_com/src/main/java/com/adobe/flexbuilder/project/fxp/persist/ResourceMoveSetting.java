package com.adobe.flexbuilder.project.fxp.persist;

import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;

import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IPath;

/**
 * Models a list of resources moved from a given location (a.k.a. "from path")
 * to a given location (a.k.a. "to path").
 */
public class ResourceMoveSetting extends RepeatingSetting {
    
    /**
     * Moves are not chained, unlike renames. Moving A to B and then B to C keeps both entries.
     */
    public class ResourceMove {
        public ResourceMove(IPath from, IPath to) {
            this.from = from;
            this.to = to;
        }

        public IPath from;
        public IPath to;
    }

    private static final String TAG_MOVES = "moves";

    private static final String TAG_MOVE = "move";
    
    /**
     * The set uses identity equality and keeps insertion order, so moves are written in the order
     * they were recorded.
     */
    private LinkedHashSet<ResourceMove> fItems;

    /**
     * The from and to attributes are shared by every item and refilled for each one.
     */
    private PathSetting fFromPath = new PathSetting("from", false);
    
    private PathSetting fToPath = new PathSetting("to", false);
    
    /**
     * Creates a new ResourceMoveSetting.
     */
    public ResourceMoveSetting() {
        super(TAG_MOVES, TAG_MOVE, true);
        fItems = new LinkedHashSet<ResourceMove>();
    }

    /**
     * Adds a child of the moves container.
     * 
     * @param from
     *          A project-relative path.
     * @param to
     *          A project-relative path.
     */
    public void addChild(IPath from, IPath to) {

        ResourceMove item = new ResourceMove(from, to);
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

    private Iterator<ResourceMove> iterator;

    /**
     * Called before any of the children are written out. Allocate new iterators
     * etc for writing.
     */
    protected void beginWrite() {
        // A new iterator is taken on each write.
        iterator = fItems.iterator();
    }

    /**
     * Writes one move and returns false once all moves have been written.
     */
    protected boolean beforeWriteItem() {
        if (iterator.hasNext()) {
            ResourceMove item = iterator.next();

            fFromPath.value = item.from;
            fToPath.value = item.to;

            return true;
        }

        return false;
    }

    /**
     * Reading replaces the current moves.
     */
    protected void beginRead(int nItems) {
        fItems = new LinkedHashSet<ResourceMove>();
    }

    protected void afterReadItem() {
        fItems.add(new ResourceMove(fFromPath.value, fToPath.value));
    }

    /**
     * This is a shallow copy; the ResourceMove objects are shared.
     */
    public void copyTo(TagSetting dest) {
        ((ResourceMoveSetting) dest).fItems = new LinkedHashSet<ResourceMove>(
                fItems);
    }

    public ResourceMove[] getItems() {
        return fItems.toArray(new ResourceMove[0]);
    }

}
