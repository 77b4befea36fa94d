package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;

import java.util.ArrayList;
import java.util.List;

/**
 * Component instance whose child instances are held in the array of its
 * default property.
 */
class ContentHolder 
	extends ComponentInstance
	implements IContentHolder, IBaseInstance
{	
	/**
	 * Get all of the instances in this instance holder.
	 * @see com.adobe.flexbuilder.designmodel.IArrayRelationHolder#getInstances()
	 */
	public List<? extends IInstance> getInstances()
	{
		// All instance operations delegate to the default property's array.
		return getContentArrayAccessor().getInstances();
	}
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IArrayRelationHolder#canInsert()
	 */
	public boolean canInsert()
	{
		// A definition with visual children blocks insertion even if the array would allow it.
		if (ModelUtils.definitionHasVisibleChildren(this))
			return false;
		return getContentArrayAccessor().canInsert();
	}

	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignModel.IPositionFactory#getInsertionPosition(int)
	 */
	public IDesignModel.IModelPosition getInsertionPosition(int relationship)
	{
		return getContentArrayAccessor().getInsertionPosition(relationship);
	}
	
	/**
	 * @see com.adobe.flexbuilder.designmodel.IDesignModel.IPositionFactory#makeInsertionPosition()
	 */
	public void makeInsertionPosition() throws ModelEditException
	{
		getContentArrayAccessor().makeInsertionPosition();
	}
	
	/**
	 * Make a new instance in the instance holder and return it.
	 * @param before May be null to indicate the last position in the instance holder, or
	 * a specific item, either a property or an instance.
	 * @param name Name of the tag.
	 */
	public IInstance newInstance(XMLName name, IMXMLItem before, int parts)
		throws ModelEditException
	{
		return getContentArrayAccessor().newInstance(name, before, parts);
	}

	/**
	 * Cached accessor for the array of the default property.
	 */
	private IArray contentArrayAccessor;
	private IArray getContentArrayAccessor()
	{
		// Cached on first use; a later change of the default property name is not picked up.
		if (contentArrayAccessor == null)
		{
			// A ContentHolder can have only one array, the default.
			contentArrayAccessor = getArrayAccessor(getDefaultPropertyName());
		}
		return contentArrayAccessor;
	}
	
	/**
	 * Get an ordered copy of the items in the default property's array.
	 * @return content items.
	 */
	public List<? extends IMXMLItem> getContent()
	{
		// A copy, so callers may edit the model while iterating the result.
		List<IMXMLItem> result = new ArrayList<IMXMLItem>();
		for (IMXMLItem item : getContentArrayAccessor())
		{
			result.add(item);
		}
		return result;
	}
}
