/*
 * Emits a remove-child override for a surface item, naming as its parent the Flex parent that
 * findFlexParent resolves past array wrappers and layers.
 */
package com.adobe.flexide.designitems.states;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexide.designitems.surface.DesignCommander;

public class RemoveChildOverride implements IStateOverride
{
	private IMXMLItem myItemToRemove;
	
	public RemoveChildOverride(IMXMLItem inItemToRemove)
	{
		myItemToRemove = inItemToRemove;
	}
	
	public void apply(DesignCommander inCommander)
	{		
		IMXMLItem parent = StateBuilder.findFlexParent(myItemToRemove);
		
		inCommander.addRemoveChildOverride(myItemToRemove, parent);
	}

}
