package com.adobe.flexbuilder.codemodel.indices;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.definitions.IClass;

/**
 * This index is to force the contract that all the relevant ITagInformation's
 * have been loaded into the index, that way all query requests
 * can be answered through 1 index lookup the ITagInformationStore
 *
 */
public interface ITagInformationIndex extends ITagInformationStore, IIndex
{
	/**
	 * Registration key for the tag information index, which answers every tag query through the
	 * store contract it extends.
	 */
	public static final String ID = "tagInfo";
	
	/**
	 * This gets all XMLNames that are associated with the provided classDefinition
	 * @param classDefinition
	 * @return
	 */
	public XMLName[] getTagsForClass(IClass classDefinition);
	
	/**
	 * This returns all tags that do not have a mapped namespace
	 * @param dataProvider
	 * @return
	 */
	public XMLName[] getUnmappedTagNames(IMXMLDataProvider dataProvider);
	
	/**
	 * Add a listener in case you need to know when ITagInformation's are added or deleted
	 * @param listener
	 */
	public void addListener(ITagInformationIndexListener listener);
	
	/**
	 * Remove a listener in case you want to stop receiving notifications of ITagInformation's that are
	 * added or deleted
	 * @param listener
	 */
	public void removeListener(ITagInformationIndexListener listener);
	
	/**
	 * Used for possibly adding extra tag information
	 * @return
	 */
	public ITagInformationStore getExtraTags();
}
