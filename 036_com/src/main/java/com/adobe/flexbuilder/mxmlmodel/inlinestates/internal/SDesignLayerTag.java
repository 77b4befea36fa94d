/*
 * Wraps a design-layer item of the base MXML model for the inline-states view, reading and writing
 * the layer name directly on the base item. Its instances are its non-property children that are
 * IInstance items. newInstance asks the base layer to create the item inside a beginEdit/endEdit
 * pair. It then passes the new base item to finishCreateBaseObject, which limits it to the viewed
 * state and returns its stateful wrapper.
 */
package com.adobe.flexbuilder.mxmlmodel.inlinestates.internal;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.List;

class SDesignLayerTag extends SPropertyHolder<IDesignLayer> implements IDesignLayer
{

    public List<? extends IInstance> getInstances()
    {
    	return CollectionsUtil.filter(getNonPropertyChildren(), IInstance.class);
    }
    
    public boolean canInsert()
    {
    	return true;
    }

    public IDesignModel.IModelPosition getInsertionPosition(int relationship)
    {
    	return getPosition(relationship);
    }
    
	public void makeInsertionPosition() throws ModelEditException {};

    public IInstance newInstance(XMLName className, IMXMLItem position, int relationship) throws ModelEditException
    {
    	beginEdit();
		try
		{
			// A null position stays null. Any other position must be an SMXMLItem, since the cast
			// unwraps it to the base item that the base layer expects as its anchor.
			IMXMLItem beforeBaseItem = (position == null) ? 
					null : ((SMXMLItem<?>) position).getBaseItem();
			IBaseMXMLItem baseResult = 
					(IBaseMXMLItem) getBaseItemAsType().newInstance(className, beforeBaseItem, relationship);
			return (IInstance) finishCreateBaseObject(baseResult);
		}
		finally
		{
			endEdit();
		}
    }

	public String getLayerName()
	{
		return getBaseItemAsType().getLayerName();
	}

	public void setLayerName(String name) throws ModelEditException
	{
		getBaseItemAsType().setLayerName(name);
	}

}
