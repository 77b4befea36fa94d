package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IProperty;

import java.util.HashMap;

/**
 * Visitor that builds a stateful tree parallel to a base model, and a map from each base item to
 * its stateful item.
 */
class StTreeBuilder implements IMXMLModel.IMXMLModelVisitor {
    private StMXMLModel myModel;
    private StMXMLItem myRoot;
    private HashMap myItemMap;

    // If ignoreDepth == 0, we create stateful items for what we are visiting.
    // If ignoreDepth > 0, we ignore what we are visiting.
    // We increment it when we enter a "states" property, and decrement
    // it when we leave it.
    private int ignoreDepth = 0;

    public StTreeBuilder(StMXMLModel model) {
        myModel = model;
    }

    public StMXMLItem getRoot() {
        return myRoot;
    }

    public HashMap getItemMap() {
        return myItemMap;
    }

    /*
    // We'll use the visitor pattern to walk the model and create a stateful
    // model parallel to it.
     */
    public void buildFromItem(IMXMLItem item) {
        // The source must be a base model, not a stateful one.
        assert(!(item instanceof StMXMLItem));
        myRoot = null;
        // Each build starts from a fresh map and root, so the builder can be reused.
        myItemMap = new HashMap();
        ignoreDepth = 0;
        item.visit(this);
    }

    /*
    // IMXMLModelVisitor implementation
     */

    public void preVisit(IMXMLItem item) {
        StMXMLItem stItem;
        StMXMLItem stParent;

        // The depth is raised before the check below, so the states property itself is also
        // skipped.
        if (isStatesProperty(item)) {
            ignoreDepth++;
        }

        if (ignoreDepth == 0) {
            stItem = StMXMLItemFactory.getInstance().createStatefulItem(myModel, item);
            if (stItem == null) {
            	assert(false);
            	return;
            }
            // The first item created becomes the root, and every later item is attached to its
            // parent's stateful item.
            if (myRoot == null) {
                myRoot = stItem;
            }
            else
            {
            	// Pre-order visiting guarantees the parent was mapped first, unless the parent was
            	// skipped.
            	stParent = (StMXMLItem)myItemMap.get(item.getParent());
                if (stParent == null) {
					assert (false);
				}
                else {
                    stItem.setParent(stParent);
                    stParent.addChild(stItem);
                }
			}
            myItemMap.put(item, stItem);
        }
    }

    public void postVisit(IMXMLItem item) {
        // Lowered after the property's children are visited, which keeps the depth balanced with
        // preVisit.
        if (isStatesProperty(item)) {
        	ignoreDepth--;
        	assert(ignoreDepth >= 0);
        }
    }

    /*
    // Support methods
    */

    private boolean isStatesProperty(IMXMLItem item) {
        if (item instanceof IProperty && ((IProperty)item).getName().getName().equals("states")) {
        	return true;
        }
        return false;
    }
}
