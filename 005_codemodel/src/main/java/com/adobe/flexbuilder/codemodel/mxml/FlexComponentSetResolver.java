package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IDefinition;

import java.util.HashMap;

/**
 * Resolves components for Flex. It stores the set of information stores available and chooses one
 * when a query comes in.
 */
public class FlexComponentSetResolver
{
    private static FlexComponentSetResolver fResolver = null;
    
    private HashMap<String, IFlexComponentSet> fStores;

    public static FlexComponentSetResolver getResolver()
    {
        // Lazy creation without synchronization; concurrent first calls could create separate
        // instances.
        if (fResolver == null)
        {
            fResolver = new FlexComponentSetResolver();
        }
        return fResolver;
    }

    /**
     * Constructor for FlexComponentSetResolver MXML Resolver.
     */
    private FlexComponentSetResolver()
    {
        fStores = new HashMap<String, IFlexComponentSet>(3);
    }

    public void addInformationStore(IFlexComponentSet store)
    {
        // Stores are keyed by component URI; a second store with the same URI replaces the first.
        fStores.put(store.getComponentURI(), store);
    }

    /**
     * Request information about the specified tag.
     * 
     * @param tagName The name of the tag to match.
     * @param contextTag The 'context' tag that contains the first tag.
     * @param provider The data provider for this MXML.
     * @return A TagInformation or null if it can not be determined locally.
     */
    public ExtraTagInformation getTagInformation(XMLName tagName,
            XMLName contextTag, IMXMLDataProvider provider)
    {
        // The tag's own namespace is tried first. The containing tag's namespace is used only when
        // no store owns the tag's namespace.
        IFlexComponentSet informationStore = fStores.get(tagName.getXMLNamespace());
        if (informationStore != null)
        {
            return informationStore.getTagInformationWithContext(tagName, contextTag, provider);
        }
        if (contextTag != null)
        {
            IFlexComponentSet componentSet = fStores.get(contextTag.getXMLNamespace());
            if (componentSet != null)
            {
                return componentSet.getTagInformationWithContext(tagName, contextTag, provider);
            }
        }
        return null;
    }
    
    IDefinition getLanguageEventDefinition(String componentURI, String eventName)
    {
        IFlexComponentSet componentSet = fStores.get(componentURI);
        // An unregistered URI makes componentSet null and throws here.
        return componentSet.getLanguageEventDefinition(eventName);
    }
}
