/*
 * Builds the stateful tree by walking a base item with visitor callbacks. preVisit creates a
 * stateful item for each base item, links it under the stateful item already built for its base
 * parent, and records the pair in a map. A property named "states" and everything beneath it are
 * skipped. Call buildFromItem before reading getRoot or getItemMap.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

import java.util.HashMap;

class StTreeBuilder implements IDesignModel.IDesignModelVisitor
{
	private StMXMLModel myModel;
	private StMXMLItem myRoot;
	private HashMap<IBaseMXMLItem, StMXMLItem> myItemMap;
	/**
	 * Counts how many "states" properties enclose the current item; items are built only while
	 * this count is zero.
	 */
	private int ignoreDepth = 0;
	
	public StTreeBuilder(StMXMLModel model) {
		myModel = model;
	}
	
	public StMXMLItem getRoot() {
		return myRoot;
	}
	
	public HashMap<IBaseMXMLItem, StMXMLItem> getItemMap() {
		return myItemMap;
	}

	public void buildFromItem(IMXMLItem item) {
		assert !(item instanceof StMXMLItem);
		myRoot = null;
		myItemMap = new HashMap<IBaseMXMLItem, StMXMLItem>();
		ignoreDepth = 0;
		item.visit(this);
	}

	public void preVisit(IDesignItem designItem) {
		if (isStatesProperty((IMXMLItem)designItem)) {
			// Don't include any states information in our tree
			// That includes ignoring the <states> tag
			ignoreDepth++;
		}
		
		if (ignoreDepth == 0) {
			StMXMLItem stItem = StMXMLItemFactory.getInstance().createStatefulItem(myModel, (IBaseMXMLItem)designItem);
				
			if (stItem == null) {
				assert (false);
				return;
			}
			
			if (myRoot == null) {
				myRoot = stItem;
			} else {
				// This lookup succeeds only if the parent's preVisit has already stored the
				// parent; on a miss the item is left out of the tree.
				StMXMLItem stParent = myItemMap.get(designItem.getParentItem());
				
				if (stParent == null) {
					assert (false);
					return;
				}
				stItem.setParent(stParent);
				stParent.addChild(stItem);
			}
			myItemMap.put((IBaseMXMLItem)designItem, stItem);
		}
	}

	public void postVisit(IDesignItem designItem) {
		// This decrement pairs with the increment in preVisit, so nesting is tracked. For example,
		// the count goes to 1 on entering "states" and back to 0 on leaving it.
		if (isStatesProperty((IMXMLItem)designItem)) {
			ignoreDepth--;
			assert ignoreDepth >= 0;
		}
	}

	private boolean isStatesProperty(IMXMLItem designItem) {
		if (designItem instanceof IProperty && 
				((IProperty)designItem).getName().getName().equals("states")) {
			return true;
		} else {
			return false;
		}
	}
}
