/*
 * Keeps an ordered list of MetaAttributeNode tags, created on the first addAttribute or when a
 * non-empty stream record is read, and answers lookups by tag name against it. Equality ignores
 * order: both lists are sorted with MetaAttributeNode.Comparator and then compared element by
 * element. Serialization writes a count followed by each tag's own record, and reading rebuilds
 * the tags through the MetaAttributeNode stream constructor.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A wrapper class around the meta-attributes list.
 */
public class MetaAttributesNode 
	implements ISerializable, IMetaAttributes, IAdaptableNode
{
    public MetaAttributesNode() {
    }

    public MetaAttributesNode(ObjectInputStream anInputStream) throws IOException {
        readObjectData(anInputStream);
    }

    
    // ------------------------------------------------------------
	// PUBLIC -- IMetaAttributes interface
	// ------------------------------------------------------------

    /** @see IMetaAttributes#getFirstMetaAttributeByName(String) **/
    public IMetaAttribute getFirstMetaAttributeByName(String metaName) {
        // Returns the earliest-added tag with that name, or null when none matches.
        IMetaAttribute[] attributes = getMetaAttributesByName(metaName);
        if(attributes.length > 0)
            return attributes[0];
        else
            return null;
    }

    /** @see IMetaAttributes#getMetaAttributesByName(String) **/
    public IMetaAttribute[] getMetaAttributesByName(String metaName) {
        // Linear scan in insertion order with exact, case-sensitive name matching; an absent list
        // or no match yields an empty array rather than null.
        if (fAttributes != null) {
            ArrayList matchingAttributes = new ArrayList();

            for (int i = 0; i < fAttributes.size(); i++) {
                MetaAttributeNode attribute = (MetaAttributeNode)fAttributes.get(i);

                if (attribute.fName.equals(metaName)) {
                    matchingAttributes.add(attribute);
                }
            }

            return (IMetaAttribute[]) matchingAttributes.toArray(new IMetaAttribute[0]);
        }
        // otherwise
        return new IMetaAttribute[0];
    }

    /** @see IMetaAttributes#getAllMetaAttributes() **/
    public IMetaAttribute[] getAllMetaAttributes() {
        if (fAttributes != null) {
            // Unlike getMetaAttributesByName, returns null rather than an empty array when the
            // list has never been created.
            return (IMetaAttribute[])fAttributes.toArray(new IMetaAttribute[0]);
        }
        // otherwise
        return null;
    }

    // ------------------------------------------------------------
    // PUBLIC -- Simple accesssors/mutators 
    // ------------------------------------------------------------

    protected int getInitialChildCount() {
        return 0;
    }

    /**
     * Adds a metaattribute.
     */
    public void addAttribute(MetaAttributeNode attribute) {
        // The list is created even when attribute is null, but a null is never stored, so isEmpty
        // stays true in that case.
        if (fAttributes == null) {
            fAttributes = new ArrayList();
        }

        if (attribute != null) {
            fAttributes.add(attribute);
        }
    }

    public void removeAttribute(MetaAttributeNode attribute){
    	if(attribute != null){
    		if(fAttributes != null){
    			// ArrayList.remove(Object) uses MetaAttributeNode.equals, so this removes the
    			// first tag that is equal by name and values, which need not be the same object;
    			// nothing changes if none matches.
    			fAttributes.remove(attribute);
    		}
    	}
    }
    
    public boolean isEmpty(){
    	// An absent list and an empty one both count as empty.
    	if(fAttributes != null){
    		return fAttributes.isEmpty();
    	}
    	return true;
    }
    
    /**
     * Compares two sets of metaattributes to see if they're identical.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MetaAttributesNode)) {
            return false;
        }

        MetaAttributesNode other = (MetaAttributesNode)obj;
        MetaAttributeNode attributes[];
        MetaAttributeNode otherAttributes[];

        // An absent list counts as zero tags, so a node with no list equals one whose list has
        // become empty.
        int attributesCount = fAttributes != null ? fAttributes.size() : 0;
        int otherAttributesCount = other.fAttributes != null ? other.fAttributes.size() : 0;

        if (attributesCount != otherAttributesCount) {
            return false;
        }

        if (attributesCount == 0) {
            return true;
        } else {
            // Sorting copies by rendered text lets lists that hold the same tags in a different
            // order compare equal, for example [A][B] against [B][A]; the lists themselves keep
            // their order.
            attributes = (MetaAttributeNode[])fAttributes.toArray(new MetaAttributeNode[0]);
            Arrays.sort(attributes, new MetaAttributeNode.Comparator());
            otherAttributes = (MetaAttributeNode[])other.fAttributes.toArray(new MetaAttributeNode[0]);
            Arrays.sort(otherAttributes, new MetaAttributeNode.Comparator());
            
            for (int i = 0; i < attributes.length; i++) {
                if (!attributes[i].equals(otherAttributes[i])) {
                    return false;
                }
            }

            return true;
        }
    }
    	
    // ------------------------------------------------------------
    // PUBLIC -- ISerializable interface
    // ------------------------------------------------------------

    /** @see ISerializable#writeObjectData(ObjectOutputStream) **/
    public void writeObjectData(ObjectOutputStream anOutputStream) throws IOException {
        if (fAttributes != null) {
            // Layout: the tag count, then each tag's record in list order; with no list, only a
            // count of 0 is written.
            anOutputStream.writeInt(fAttributes.size());

            for (int i = 0; i < fAttributes.size(); i++) {
                MetaAttributeNode attribute = (MetaAttributeNode)fAttributes.get(i);
                attribute.writeObjectData(anOutputStream);
            }
        } else {
            anOutputStream.writeInt(0);
        }
    }

    /** @see ISerializable#readObjectData(ObjectInputStream) **/
    public void readObjectData(ObjectInputStream anInputStream) throws IOException {
        // Cleared first, so a count of zero or less leaves the node with no list, just as a
        // freshly constructed one has.
        fAttributes = null;

        int attributeCount = anInputStream.readInt();

        if (attributeCount > 0) {
            fAttributes = new ArrayList();

            for (int i = 0; i < attributeCount; i++) {
                MetaAttributeNode attribute = new MetaAttributeNode(anInputStream);
                fAttributes.add(attribute);
            }
        }
    }

    // ------------------------------------------------------------
    // PUBLIC -- IAdaptableNode interface
    // ------------------------------------------------------------

    /** @see IAdaptableNode#getAdaptableName() **/
    public String getAdaptableName() {
        return "MetaAttributesNode";
    }
    
    /** @see IAdaptableNode#getAdaptableAttributes() **/
    public String[] getAdaptableAttributes() {
        return new String[0];
    }

    /** @see IAdaptableNode#getAdaptableAttribute(String) **/
    public String getAdaptableAttribute(String attrName) {
        return null;
    }
    
    /** @see IAdaptableNode#getAdaptableChildren() **/
    public IAdaptableNode[] getAdaptableChildren() {
        IAdaptableNode[] ret = null;

        if (fAttributes != null) {
            // Each element is a MetaAttributeNode, which is an IAdaptableNode, so the list
            // converts directly; with no list an empty array is returned instead of null.
            ret = (IAdaptableNode[])fAttributes.toArray(new IAdaptableNode[0]);
        } else {
            ret = new IAdaptableNode[0];
        }

        return ret;
    }

    // ----------------------------------------------------------------
    // PROTECTED INSTANCE VARIABLES
    // ----------------------------------------------------------------

    /**
     * A list of MetaAttribute objects.
     */
    protected ArrayList fAttributes = null;
}
