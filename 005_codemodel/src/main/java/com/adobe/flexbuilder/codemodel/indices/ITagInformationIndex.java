package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import com.adobe.flexbuilder.codemodel.mxml.IFlexInformationStore;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;

/**
 * Gives access to the indexed tag information about MXML descriptors.
 * 
 *  @see ITagInformation
 */
public interface ITagInformationIndex extends IIndex, IFlexInformationStore {
	/**
	 * Key under which this index is registered.
	 */
	static final String ID = "tagInfo"; //$NON-NLS-1$
	
	/**
	 * Listeners receive tagInformationChanged, tagInformationReset and tagInformationClosed for a
	 * project.
	 */
	void addListener(ITagInformationIndexListener listener);
	void removeListener(ITagInformationIndexListener listener);
	
	/**
	 * One class can map to several tags, for example under different namespaces.
	 */
	XMLName[] getTagsForClass(IClassDefinition cls);
	/**
	 * Picks one tag for the class in the context of the given MXML document.
	 */
	XMLName getTagForClass(IClassDefinition cls, IMXMLDataProvider mxml);
	XMLName[] getUnmappedTagNames(IMXMLDataProvider mxmlData);
	/**
	 * The insertionMode flag changes which names are offered while a tag is being inserted.
	 */
	XMLName[] getUnmappedTagNames(IMXMLDataProvider mxmlData, boolean insertionMode);
	String[] getTagNames(IMXMLDataProvider mxmlData, boolean insertionMode);
	
	/**
	 * Assume that we don't know which language is currently used. To avoid potential conflicts
	 * we are not allowing to return a tag information for a tag name that may be interpreted as
	 * an ActionScript class or MXML tag.
	 *
	 * See {@link #getTagInformation(XMLName, XMLName, IMXMLDataProvider)}
	 * 
	 * @param classTag The class tag that we are looking for.
	 * @param parentTag The containing class tag.
	 * @param mxmlData The MXML data provider.
		@return ITagInformation The information about this tag.
	 */
	@Override
	@Deprecated
	ITagInformation getTagInformation(XMLName classTag, XMLName parentTag, IMXMLDataProvider mxmlData);
	
	/**
	 * Locates the tag with the given name, using the specified URI as a tag prefix
	 * for namespace lookups.  If the namespace is null then the namespace
	 * is ignored during the search.
	 */
	@Deprecated
	ITagInformation getTagInformation(String uri, String localName, IMXMLDataProvider mxmlData);
	
	/**
	 * Deprecated like the overloads above; prefer getTagInformation(MXMLTagData) or
	 * getTagInformationForClass.
	 */
	@Deprecated
	ITagInformation getTagInformation(XMLName tagName, IMXMLDataProvider mxmlData);
	
	/**
	 * Like getTagNames(IMXMLDataProvider, boolean), but the flag decides whether metadata tags are
	 * listed too.
	 */
	String[] getTagNames(IMXMLDataProvider mxmlData, boolean insertionMode, boolean includeMetaTags);
    
	/**
	 * The searching rules on the class name tag is the same as the one in above method.
	 */
	ITagInformation getTagInformation(MXMLTagData tagData);
	
	/**
	 * When we pass in a tagData, we get the tag information that explicitly matches a specified tagName and classDefinition,
	 * unlike getTagInformation(MXMLTagData tagData) function which may return tag information of another class if the @classDefinition
	 * is null or cannot be resolved.
	 */
	ITagInformation getTagInformationForClass(XMLName className, IClassDefinition classDefinition, IMXMLDataProvider dataProvider);
}
