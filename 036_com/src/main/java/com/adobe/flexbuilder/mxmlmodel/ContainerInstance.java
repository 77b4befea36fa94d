/*
 * Models a container tag whose child instances are its non-property children that implement
 * IInstance. New children are inserted through newChild, using a selection on the container or a
 * sibling. Insertion is refused when the tag's component definition already declares visual
 * children. That definition comes from getComponentDefinition, which ComponentInstance caches.
 * Insertion positions come straight from getPosition, and makeInsertionPosition has nothing to
 * prepare.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.Iterator;
import java.util.List;

class ContainerInstance
	extends ComponentInstance
	implements IContainerInstance, IBaseInstance
{
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.designmodel.IArrayRelationHolder#getInstances()
	 */
	public List<? extends IInstance> getInstances()
	{
		return CollectionsUtil.filter(
			getNonPropertyChildren(), IInstance.class);
	}
	
	/**
	 * Add a new component instance to the container component.
	 * @param name Name of the new component instance
	 * @exception ModelEditException Thrown to report problems when the model cannot
	 * create a new component for the given name.
	 * @return The new component.
	 */
	public IComponentInstance newComponentInstance(XMLName name)
		throws ModelEditException
	{
		// A null position with 0 parts is passed to newChildTag, and the result is cast to
		// IComponentInstance.
		return (IComponentInstance)newChildTag(name, (IDesignModel.IModelPosition)null, 0);
	}
	
	public IInstance newInstance(XMLName name, IMXMLItem before, int aParts)
		throws ModelEditException
	{
		// When given, before must be a direct child of this container.
		assert before == null || before.getParent() == this;
		DesignModelSelection insertSel;
		if (before == null)
		{
			List<? extends IMXMLItem> children = getChildren();
			if (children == null || children.size() == 0)
			{
				insertSel = new DesignModelSelection(this, false);
			}
			else
			{
				// With no before, the new child goes after the last child, so with three children
				// the selection is on index 2.
				insertSel = new DesignModelSelection(children.get(children.size() - 1), true);
			}
		}
		else
		{
			// Otherwise the new child goes just before the given sibling.
			insertSel = DesignModelSelection.selectionBefore(before);
		}
		return (IInstance)newChild(name, insertSel, aParts);
	}
	
	
	private boolean definitionHasVisibleChildren()
	{
		IBaseMXMLModel definitionModel = getComponentDefinition();
		
		// A null definition means the tag's class has no MXML file, so nothing blocks insertion.
		if (definitionModel == null)
			return false;
		
		IMXMLItem definitionRoot = definitionModel.getRoot();
		if (definitionRoot == null)
			return false;
		
		Iterator i = definitionRoot.getChildren().iterator();
		while (i.hasNext())
		{
			IMXMLItem child = (IMXMLItem)i.next();
			// The first visual component instance found among the definition root's direct
			// children makes the method return true.
			if (child instanceof IComponentInstance && ((IComponentInstance)child).isVisual())
				return true;
		}
		return false;
	}
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignModel.IPositionFactory#getInsertionPosition(int)
	 */
	public IDesignModel.IModelPosition getInsertionPosition(int relationship)
	{
		return getPosition(relationship);
	}
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IArrayRelationHolder#makeInsertionPosition()
	 */
	public void makeInsertionPosition() throws ModelEditException
	{
		// already a position
	}

	public boolean canInsert()
	{
		// Children cannot be added where the component's own definition already lays out visual
		// children.
		return !definitionHasVisibleChildren();
	}

}
