/*
 * Turns a component that a state adds into an add-child override. First the component's subtree is
 * walked into an anonymous component block. Then the override is recorded against the surface
 * parent and the next surface sibling to insert before. A component that sits in a design layer
 * gets a layer-specific override instead. Instances compare by source tag offset, which sorts a
 * state's adds into document order.
 */
package com.adobe.flexide.designitems.states;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.NullMXMLItem;
import com.adobe.flexide.designitems.modeltree.IItemVisitor;
import com.adobe.flexide.designitems.modeltree.ModelWalker;
import com.adobe.flexide.designitems.surface.DesignCommander;
import com.adobe.flexide.designitems.surface.DesignVisitor;

import java.util.ArrayList;

public class AddChildOverride implements IStateOverride, Comparable<AddChildOverride>
{
	private IMXMLItem myItemToAdd;
	private ModelWalker myModelWalker;
	private StateBuilder myStateBuilder;
	/**
	 * Captured once at construction; compareTo relies only on this value.
	 */
	private int myTagOffset;
	
	public AddChildOverride(IMXMLItem inItemToAdd, ModelWalker inModelWalker, StateBuilder inStateBuilder)
	{
		myItemToAdd = inItemToAdd;
		myModelWalker = inModelWalker;
		myStateBuilder = inStateBuilder;
		myTagOffset = inItemToAdd.getTag().getOffset();
	}
	
	public void apply(DesignCommander inCommander)
	{
		boolean saveAddStateOverrides = false;
		// The visitor's add-state-overrides flag is switched off for the subtree walk and restored
		// at the end; other visitor types are left untouched.
		IItemVisitor visitor = myModelWalker.getVisitor();
		if (visitor instanceof DesignVisitor)
		{
			saveAddStateOverrides = ((DesignVisitor)visitor).getAddStateOverrides();
			((DesignVisitor)visitor).setAddStateOverrides(false);
		}
		
		// findFlexParent skips array wrappers and design layers; the result is mapped from the
		// transition model to the surface model.
		IMXMLItem parent = myStateBuilder.transitionToSurfaceItem(StateBuilder.findFlexParent(myItemToAdd));
		// Walk the add child override to get an id for it (blockID)
		IMXMLItem componentBlock = new NullMXMLItem();
		// The returned block ID links the walked subtree to the add override emitted below, so
		// begin, visit and end must precede it.
		String blockID = inCommander.beginComponentBlock(componentBlock, IMXMLConstants.emptyString, parent);
		myModelWalker.visitMXMLItem(myItemToAdd, componentBlock);
		inCommander.endComponentBlock(componentBlock, IMXMLConstants.emptyString);
		
		// Find the item we could insert the child before (could be null)
		IMXMLItem nextSibling = findNextSibling();
		if (myItemToAdd.getParent() instanceof IDesignLayer)
		{
			inCommander.addAddLayerItemsOverride(blockID, parent, nextSibling, myStateBuilder.transitionToSurfaceItem(myItemToAdd.getParent()));
		}
		else
		{
			inCommander.addAddChildOverride(blockID, parent, nextSibling);
		}
		if (visitor instanceof DesignVisitor)
		{
			((DesignVisitor)visitor).setAddStateOverrides(saveAddStateOverrides);
		}
	}

	public int compareTo(AddChildOverride inOther)
	{
		// Offsets 120 and 45 give 75, so the later tag sorts after.
		return myTagOffset - inOther.myTagOffset;
	}
	
	/**
	 * Scans the effective parent's layered sub-items and matches this item by identity. It returns
	 * the first later sibling that has a surface item: for A, this, B, C where B has none, it
	 * returns C's. It returns null if nothing later maps.
	 */
	private IMXMLItem findNextSibling()
	{
		IMXMLItem effectiveParent = findEffectiveParent();
		ArrayList<IMXMLItem> siblings = new ArrayList<IMXMLItem>();
		ModelWalker.gatherLayeredSubItems(effectiveParent, siblings);
		IMXMLItem nextSibling = null;
		boolean targetFound = false;
		for (IMXMLItem child : siblings)
		{
			if (targetFound)
			{
				nextSibling = myStateBuilder.transitionToSurfaceItem(child);
				if (nextSibling != null)
				{
					break;
				}
			}
			else if (child == myItemToAdd)
			{
				targetFound = true;
			}
		}
		return nextSibling;
	}

	private IMXMLItem findEffectiveParent()
	{
		// Climbs past any chain of nested design layers to the first non-layer ancestor.
		IMXMLItem effectiveParent = myItemToAdd.getParent();
		if (effectiveParent instanceof IDesignLayer)
		{
			while (effectiveParent instanceof IDesignLayer)
			{
				effectiveParent = effectiveParent.getParent();
			}
		}
		return effectiveParent;
	}

}
