package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.Iterator;
import java.util.List;

/**
 * A stateful array is a pseudo-array that encompasses both a base array and an 
 * override array.  Since arrays really only conceptually exist as containers of 
 * ordered children, then this class just distills the overridden properties into
 * an array.
 */
class StArray extends StData implements IArray
{
	public StArray()
	{
		super();
	}
	
	public IInstance newInstance(XMLName name, IMXMLItem before, int position) throws ModelEditException
	{
		return (IInstance) newChild(name, before, position);
	}
	
	public IMXMLItem newChild(XMLName name, IMXMLItem before, int position) throws ModelEditException
	{
		beginEdit();
		try
		{
			// delegate down to the owning component's array accessor
			IMXMLItem parent = this.getParent();
			// Children can only be added when the array is the value of a property on a stateful
			// component; the component's array accessor then records the edit.
			if (!(parent instanceof StProperty)
					|| !(parent.getParent() instanceof StComponentInstance) )
				throw new UnsupportedOperationException("Can't add items to non-property arrays"); //$NON-NLS-1$
			
			StProperty owningProperty = (StProperty)parent;
			StComponentInstance owningComponent = (StComponentInstance)parent.getParent();
			return owningComponent.getArrayAccessor(owningProperty.getName().getName()).newChild(name, before, position);
		}
		finally
		{
			endEdit();
		}
	}
	
    public int size()
    {
    	// Only non-property children count as array elements, so indexes from get() and size()
    	// skip property children.
    	return getNonPropertyChildren().size();
    }

    public IMXMLItem get(int idx)
        throws IndexOutOfBoundsException
    {
    	return (IMXMLItem)getNonPropertyChildren().get(idx);
    }
        
    public Iterator<IMXMLItem> iterator()
    {
    	return (Iterator<IMXMLItem>)getNonPropertyChildren().iterator();
    }
   
	@Override
	public String toShortString() 
	{
		return "StArray"; //$NON-NLS-1$
	}
	
	public IMXMLItem getItem()
	{
		return this;
	}
	
	public void makeItem()
		throws ModelEditException
	{
		// The array always exists as this pseudo item, so it never needs to be created.
		assert false;
	}
	
	public List<? extends IInstance> getInstances() 
	{ 
		return	CollectionsUtil.filter(getNonPropertyChildren(), IInstance.class);
	}
	
	public boolean canInsert() {
		return true;	
	}
	
	public IDesignModel.IModelPosition getInsertionPosition(int where)
	{
		return getPosition(where);
	}

	public void makeInsertionPosition()
		throws ModelEditException
	{
	}
}
