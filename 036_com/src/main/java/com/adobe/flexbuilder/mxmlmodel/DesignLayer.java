/*
 * Models a layer element that groups declared instances, much like a declarations block, inside a
 * property holder. Instances are its non-property children that are IInstance objects, and new
 * ones are inserted before a given item. The layer's name is kept in a private userLabel attribute
 * under a design-time namespace.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.List;

public class DesignLayer extends PropertyHolder implements IDesignLayer, IBaseInstance
{

	public DesignLayer()
	{
		super();
	}

    public List<? extends IInstance> getInstances()
    {
        return CollectionsUtil.filter(getNonPropertyChildren(), IInstance.class);
    }
    
    public boolean canInsert()
    {
        return true;
    }
    
    public IDesignModel.IModelPosition getInsertionPosition(int index)
    {
        return getPosition(index);
    }

    public void makeInsertionPosition() throws ModelEditException
    {

    }

    /**
     * A null before is passed through to selectionBefore, which decides where the new tag goes.
     */
    public IInstance newInstance(XMLName classname, IMXMLItem before, int creationFlag) throws ModelEditException
    {
        return (IInstance) newChildTag(classname, DesignModelSelection.selectionBefore(before), creationFlag);
    }
    
	@Override
	public boolean supportsIncludeExcludeAttributes()
	{
		return false;
	}
	
   public String getLayerName() 
    {
        return getPrivateAttribute("http://ns.adobe.com/fxg/2008/dt", "userLabel");
    }
    
    /**
     * A null name removes the userLabel attribute rather than storing an empty value.
     */
    public void setLayerName(String layerName) throws ModelEditException
    {
        if(layerName != null)
            setPrivateAttribute("http://ns.adobe.com/fxg/2008/dt", "userLabel", layerName);
        else
            removePrivateAttribute("http://ns.adobe.com/fxg/2008/dt", "userLabel");
    }
	
}
