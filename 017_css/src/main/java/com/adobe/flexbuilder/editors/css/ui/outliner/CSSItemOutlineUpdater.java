/*
 * Decides which design-model item events make the CSS outline tree refresh, and starts the tree
 * collapsed.
 */
package com.adobe.flexbuilder.editors.css.ui.outliner;

import com.adobe.flexbuilder.designmodel.DesignModelEvent.ItemEvent;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSRoot;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemOutlineUpdater;

class CSSItemOutlineUpdater extends DesignItemOutlineUpdater 
{

	public CSSItemOutlineUpdater(AbstractFlexOutliner outliner) {
		super(outliner);
        super.setIsCollapsed(true);
	}
	
	protected boolean refreshTreeHook(ItemEvent event,IDesignItem parent) 
	{
	    // event types 5 and 6 always refresh the tree
	    if (event.type == 5
	            || event.type == 6)
	        return true;
	    
        // event types 1 and 2 refresh only for top level items
        if (event.type == 1
                || event.type == 2)
        {
            // Refreshes only when the given parent sits directly under the CSS root, so the parent
            // is itself a top-level item.
            if (parent.getParentItem() instanceof ICSSRoot)
            {
                return true;
            } 
        }
        // Every other event type, and types 1 and 2 deeper in the tree, leaves the tree as it is.
        return false;
	}

}
