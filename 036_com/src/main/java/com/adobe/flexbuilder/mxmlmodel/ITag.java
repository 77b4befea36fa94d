package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.Range;

import java.util.List;

/**
 * All NON-property-value nodes in the MXMLModel, including Array and ArrayPropertyValue
 */
public interface ITag extends IMXMLItem
{
    /**
     * Returns the prefixes declared on this tag.
     */
    public List<PrefixInfo> getPrefixes();
    
    public void addPrefix(PrefixInfo prefixInfo) throws ModelEditException;
    
    /**
     * The new tag is placed relative to the given selection.
     */
    public ITag newChildTag(final XMLName name, final DesignModelSelection relativeTo, final int targetVersion) throws ModelEditException;
    
    /**
     * Generic insert. This might be a property, i.e. <button:label>
     */
    public ITag newChildTag(final XMLName name, IDesignModel.IModelPosition insertionPosition, final int targetVersion) throws ModelEditException;

    /**
     * Gets prefix of an ITag, defined in one of 3 places:
     * 1) An attribute of this tag that looks like xmlns:prefix="namespace"
     * 2) An attribute of the parent ITag
     * 3) The child has a namespace that matches a namespace defined in one of
     *    its ancestors
     * @return The prefix--null if none
     */
    public String findPrefix(String namespace);

    /**
     * Return the QName recursively by walking up parents until a prefix is found.
     */
    public String getQName();    
    /**
     * Convenience method for getChildren().get(0)
     * @return The first child of this Tag
     */
    public ITag getFirstChildTag();
    
    /**
     * Convenience method for getChildren().get(0).getCharacterData()-- this can
     * only be performed when the countChildElements() == 0.
     * @return The un-escaped and entity-expanded string contained with this
     * tag. Returns null of there are no character data or countChildElements() > 0.
     */
    public String getCharacterData();
    
    /**
     * Replaces the tag's text. Throws when the edit is refused.
     */
    public void setCharacterData(String text) throws ModelEditException;
    
    /**
     * Get the range of the close tag, which may be in invalid range (i.e. IF
     * the tag self-closes
     */
    public Range getCloseRange();
    
    /**
     * Get the range of the open tag, includes '<' and '>'
     */
    public Range getOpenRange();
    
    /**
     * Returns the attribute as a property, looked up by name.
     */
    public IMXMLProperty getAttribute(String name);
    
    public String getAttributeStringValue(String name);

    public String getAttributeStringValue(XMLName name);
    
    public void setAttribute(String name, String value) throws ModelEditException;
    
    /**
     * True when this tag allows the includeIn and excludeFrom attributes.
     */
    public boolean supportsIncludeExcludeAttributes();
    
    /**
     * Inspects a definition to get the actual prefix for the namespace. This will add the namespace
     * with that prefix to the model if it is not already there.
     * @param qName who we are inspecting
     * @param model contains included libraries and other references
     * @param featureNamespace the namespace we need
     */
    public String ensureNamespaceHasPrefix(
            final XMLName qName,
            final IMXMLModel model,
            final String featureNamespace,
            boolean forceNewPrefix);

    /**
     * Private attributes are keyed by both a namespace and a key.
     */
    public void setPrivateAttribute(String namespace, String key, String value) throws ModelEditException;
    
    public String getPrivateAttribute(String namespace, String key);

    public List<IPrivateAttribute> getPrivateAttributes();

    public void removePrivateAttribute(String xmlns, String name) throws ModelEditException;
    
    /**
     * May turn an empty open and close pair into a self-closing tag.
     */
    public void maybeOptimizeCloseTag() throws ModelEditException;
    
    /**
     * A pair of a prefix and a namespace. Both fields are public and can be changed.
     */
    public class PrefixInfo
    {
        public String prefix;
        public String nameSpace;
        
        /**
         * Leaves both fields null. equals() then throws NullPointerException because it calls
         * prefix.equals().
         */
        public PrefixInfo()
        {
            
        }
        
        public PrefixInfo(String p, String ns)
        {
            prefix = p;
            nameSpace = ns;
        }
        
        /**
         * Two PrefixInfo objects are equal only when both the prefix and the namespace match.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof PrefixInfo == false)
                return false;
            
            // Relies on this object's prefix and nameSpace being non-null.
            if (prefix.equals(((PrefixInfo)obj).prefix) && nameSpace.equals(((PrefixInfo)obj).nameSpace))
                return true;
            
            return false;
        }
    }
}
