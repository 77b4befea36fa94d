package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Root AST Item
 *
 */
public interface IBaseMXMLModel extends IMXMLModel
{
	/**
	 * The simple answer if we use overrides or not.
	 * At a piece by piece level this can be even more specific, thought that gets
	 * more complicated, since how the information is represented in the document can vary
	 * 
	 * @return if the document used override states
	 */
	public boolean usesOverrideStates();
	
	/**
	 * @return root item found for this model or null if not found
	 */
	@Override
	public IBaseMXMLItem getRoot();
	
	/**
	 * rebuild with root element if the passed in XMLName is for a Declarations element
	 * this is because it may need to create the decls block in order to have room
     * build a brand new root from the XMLName qname
	 * @throws ModelEditException 
	 */
	public void newRoot( XMLName rootQName ) throws ModelEditException;
	
}
