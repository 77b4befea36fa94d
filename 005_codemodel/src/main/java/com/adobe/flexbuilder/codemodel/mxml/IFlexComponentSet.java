package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IDefinition;

/**
 * This is an interface you can implement to adapt additional information to the model. For example
 * an interface about web service tags.
 * 
 */
public interface IFlexComponentSet
{
    /**
     * The unique identifier of the information store. Frequently this is the root namespace.
     * 
     * @return The uri
     */
    public String getComponentURI();

    /**
     * This is the target version of MXML the info store is defined by. If the info store is defined
     * by or requires a specific compiler version it can be specified here. This is also used in
     * version 2 Project Model code to determine which information store to use.
     * 
     * @return A MXML version that this store is valid for.
     */
    public MXMLVersion getTargetMXMLVersion();

    public ExtraTagInformation getTagInformationWithContext(XMLName tagName, XMLName contextTag,
            IMXMLDataProvider provider);
    
    public IDefinition getLanguageEventDefinition(String eventName);
}
