package com.adobe.flexbuilder.mxmlmodel;

import java.util.List;

/**
 * This class is created to provide a tag implementation of the IDataElement interface.
 * @behavior<p>Refer to {@link Tag} for behaviors inherited from super classes.</p>
 * @prereq <p>N/A</p>
 */
class DataElement extends Tag implements IDataElement
{

	/**
	 * @eventmodel
	 * 
	 * @prereq <p>N/A</p>
	 *
	 * @see IDesignModel#getAttributes()
	 * 
	 * @behavior Reuse the parent class logic.
	 * 
	 */
	@Override
	public List<IAttribute> getAttributes()
	{
		// The raw cast exposes the tag attribute list as IAttribute elements without copying it.
		return (List)getTagAttributes();
	}
	
	/**
	 * @eventmodel
	 * 
	 * @prereq <p>N/A</p>
	 *
	 * @see ITag#supportsIncludeExcludeAttributes()
	 * 
	 * @behavior IDataElement does not support includeexclude attribute.
	 * 
	 */
	@Override
	public boolean supportsIncludeExcludeAttributes()
	{
		return false;
	}
	
	/**
	 * Data elements may hold character data between their tags.
	 */
	@Override
	boolean canHaveCharacterData() { return true; }
}
