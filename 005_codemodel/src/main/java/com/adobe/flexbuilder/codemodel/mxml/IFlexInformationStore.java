package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;

/**
 * This is an interface you can implement to adapt additional information to the model. For example
 * an interface about web service tags.
 */
public interface IFlexInformationStore
{
    /**
     * Request information about the specified tag.
     * 
     * @param tagName The name of the tag to match.
     * @param contextTag The 'context' tag that contains the first tag.
     * @param provider The data provider for this MXML.
     * @return A ITagInformation or null if it can not be determined locally.
     */
    public ITagInformation getTagInformation(XMLName tagName, XMLName contextTag,
            IMXMLDataProvider provider);

    /**
     * Request information about the specified file. In MXML this will return the EM tag.
     * 
     * @param uri The name of the tag to match.
     * @param provider The data provider for this MXML.
     * @return A ITagInformation or null if it can not be determined locally.
     */
    public ITagInformation getTagInformation(String uri, IMXMLDataProvider provider);
}
