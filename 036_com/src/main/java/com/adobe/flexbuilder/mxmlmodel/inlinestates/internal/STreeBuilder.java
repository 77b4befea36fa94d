/*
 * Builds the stateful tree in one pre-order walk of a base tree. For each base item it creates a
 * stateful item through SItemFactory and links it under the stateful item of its base parent.
 * Inline state language properties and everything beneath them are left out, using a depth counter
 * that preVisit raises and postVisit lowers. The results are read afterwards through getRoot and
 * getItemMap.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.InlineStatesEncoder;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Class for building up the stateful tree.
 * 
 */
class STreeBuilder implements IDesignModel.IDesignModelVisitor
{
	public STreeBuilder(SMXMLModel model, IBaseMXMLItem baseRoot)
	{
		this.model = model;
		// If the base root or any of its ancestors is a state language property, nothing is
		// visited, so getRoot returns null and the map stays empty.
		if (!alwaysIgnoreItem(baseRoot))
			ModelUtils.visit(baseRoot, this);
	}
	
	/**
	 * Returns true if the item or any of its ancestors is an inline state language property.
	 */
	static boolean alwaysIgnoreItem(IMXMLItem item)
	{
		while (item != null)
		{
			if (ignoreItem(item))
				return true;
			item = item.getParent();
		}
		return false;
	}

	private static boolean ignoreItem(IMXMLItem item)
	{
		return  InlineStatesEncoder.isStateLanguageProperty(item);
	}

	public SMXMLItem<?> getRoot()
	{
		return root;
	}
	
	public Map<IBaseMXMLItem, SMXMLItem<?>> getItemMap()
	{
		return base2stateful;
	}

	public void preVisit(IDesignItem designItem)
	{
		IBaseMXMLItem item = (IBaseMXMLItem)designItem;
		/*
		 * Suppress inline state properties.
		 */
		if (ignoreItem(item))
			++ignoreDepth;
		// Inside an ignored subtree the descendants get no stateful item; for example, the depth
		// is 1 after entering one state property and drops back to 0 when postVisit leaves it.
		if (ignoreDepth > 0)
			return;

		SMXMLItem<?> sItem = SItemFactory.getInstance().createStatefulItem(model, item);
		assert sItem != null;
		// The first item created becomes the root. Later items find their stateful parent in the
		// map, which works because a parent is visited before its children.
		if (root == null)
			root = sItem;
		else
		{
			// We know parent came before item.
			SMXMLItem<?> sParent = base2stateful.get(item.getParent());
			assert sParent != null;
			sItem.setParent(sParent);
			sParent.addChildRaw(sItem);
		}
		base2stateful.put(item, sItem);
	}
	
	public void postVisit(IDesignItem item)
	{
		if (ignoreItem((IMXMLItem)item))
		{
			--ignoreDepth;
			assert ignoreDepth >= 0;
		}
	}

	private SMXMLModel model;
	private SMXMLItem<?> root;
	private HashMap<IBaseMXMLItem, SMXMLItem<?>> base2stateful = new HashMap<IBaseMXMLItem, SMXMLItem<?>>();
	private int ignoreDepth = 0;
}
