package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.util.CollectionsUtil;

import java.util.List;

/**
 * This class is created to provide a tag implementation of the IDeclarations interface.
 * @behavior Refer to {@link Tag} for behaviors inherited from super classes.
 */
public class Declarations extends Tag implements IDeclarations
{
	/**
	 * This method implements interface function to get the declared instances.
	 * 
	 * @see IDeclarations#getInstances()
	 * 
	 * @behavior Get non-property child nodes which are of IInstance type.
	 * 
	 */
	public List<? extends IInstance> getInstances()
    {
        // Property children are excluded, and any other non-property child that is not an
        // IInstance is filtered out too.
        return CollectionsUtil.filter(getNonPropertyChildren(), IInstance.class);
    }
    
	/**
	 * This method implements interface function to check if Declarations can accept insertion.
	 * 
	 * @see IDeclarations#canInsert()
	 * 
	 * @behavior Declarations always accepts insert.
	 * 
	 */
    public boolean canInsert()
    {
        return true;
    }
    
	/**
	 * This method implements interface function to determine insertion position.
	 * 
	 * @see IDeclarations#getInsertionPosition(int)
	 * 
	 * @behavior Reuse the logic of getting insertion position in {@link Tag}.
	 * 
	 */
    public IDesignModel.IModelPosition getInsertionPosition(int index)
    {
        // An insertion index maps directly onto the tag's child positions. No separate container
        // has to be created first.
        return getPosition(index);
    }

	/**
	 * This method implements interface function to finalize a position of insertion.
	 * 
	 * @see IDeclarations#makeInsertionPosition()
	 * 
	 * @behavior Do nothing in Declarations class.
	 * 
	 */
    public void makeInsertionPosition() throws ModelEditException
    {

    }

	/**
	 * This method implements interface function to create an instance tag inside the declarations.
	 * 
	 * @see IDeclarations#newInstance(XMLName, IMXMLItem, int)
	 * 
	 * @prereq <p>Should get instance name and parts for tag generation.</p>
	 * 
	 * @behavior Call newChild tag function to create.
	 * 
	 */
    public IInstance newInstance(XMLName classname, IMXMLItem before, int creationFlag) throws ModelEditException
    {
        // A null before means no selection, which leaves placement to newChildTag. Otherwise the
        // new tag goes before that item.
        DesignModelSelection sel = before == null ? null : new DesignModelSelection(before, true);
        return (IInstance) newChildTag(classname, sel, creationFlag);
    }
    
	/**
	 * This method implements interface function to check if Declarations support include exclude attributes.
	 * 
	 * @see IDeclarations#supportsIncludeExcludeAttributes()
	 * 
	 * @behavior Override Tag implementation.
	 * 
	 */
	@Override
	public boolean supportsIncludeExcludeAttributes()
	{
		return false;
	}
}
