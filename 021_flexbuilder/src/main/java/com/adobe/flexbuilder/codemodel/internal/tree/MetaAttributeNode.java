/*
 * Holds one ActionScript metadata tag as an interned name plus either a single unnamed value or a
 * table of named values, both filled through addAttribute. addAttribute sends an empty or null
 * attribute name to the single value and any other name into a Hashtable that is created on first
 * use. Lookups fall back from the named table to the single value and then to the caller's
 * default. The same state is written to and read from an object stream in a fixed layout, and is
 * rendered by toString, whose text the nested Comparator uses to order tags. The adaptable-node
 * methods expose the state to a model explorer, with AttrPair wrapping each named value as a
 * child.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.IMetaAttribute;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * An AS3 metaAttribute like:
 * <code>[Name("argh")]</code>.
 */
public class MetaAttributeNode 
	implements ISerializable, IAdaptableNode, IMetaAttribute
{
    /**
     * A comparator so we can more easily compare two sets of
     * metaAttributes to see if they're equal.
     */
    public static class Comparator implements java.util.Comparator {
        /**
         * Orders two tags by their toString text, so tags with the same name sort by their
         * rendered values; if either side is not a MetaAttributeNode, the pair counts as equal
         * (0).
         */
        public int compare(Object o1, Object o2) {
            if (o1 instanceof MetaAttributeNode &&
                o2 instanceof MetaAttributeNode) {
                return ((MetaAttributeNode)o1).toString().compareTo(((MetaAttributeNode)o2).toString());
            }

            return 0;
        }
    }

    /**
     * For exposure to the model explorer.
     */
    public static class AttrPair implements IAdaptableNode {
        protected String fName;
        protected String fValue;

        /**
         * Name/value pair shown as a child of a tag in the model explorer; both strings are
         * interned through the setters, and null stays null.
         */
        public AttrPair(String name, String value) {
            setName(name);
            setValue(value);
        }

        public String getName() {
            return fName;
        }

        public void setName(String name) {
            fName = name != null ? name.intern() : null;
        }

        public String getValue() {
            return fValue;
        }

        public void setValue(String value) {
            fValue = value != null ? value.intern() : null;
        }

        // -------------------------------------------------------------
        // PUBLIC -- IAdaptableNode interface
        // -------------------------------------------------------------

        /** @see IAdaptableNode#getAdaptableName() **/
        public String getAdaptableName() {
            return "AttrPair";
        }

        /** @see IAdaptableNode#getAdaptableChildren() **/
        public IAdaptableNode[] getAdaptableChildren() {
            return null;
        }

        /** @see IAdaptableNode#getAdaptableAttributes() **/
        public String[] getAdaptableAttributes() {
            String[] ret = { "name", "value" };
            return ret;
        }

        /** @see IAdaptableNode#getAdaptableAttribute(String) **/
        public String getAdaptableAttribute(String attrName) {
            // Only "name" and "value" are recognised, matching getAdaptableAttributes; any other
            // name gives null. attrName must not be null, since equals is called on it.
            if (attrName.equals("name")) {
                return getName();
            } else if (attrName.equals("value")) {
                return getValue();
            } else {
                return null;
            }
        }
    }

    // ------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------

    public MetaAttributeNode(String name) {
        // The table starts absent and is created only when the first named attribute is added.
        fValueMap = null;
        setName(name);
        setSingleValue(null);
    }

    /**
     * Fields are reset to an empty name and no value, then readObjectData overwrites them, so the
     * stream must hold a record in the layout that writeObjectData produces.
     */
    public MetaAttributeNode(ObjectInputStream anInputStream) throws IOException {
        setName("");
        setSingleValue(null);
        fValueMap = null;
        readObjectData(anInputStream);
    }

    /**
     * Copies the name and the single value, but the value table is the same Hashtable object as in
     * other, so named attributes added later through either node appear in both.
     */
    public MetaAttributeNode(MetaAttributeNode other) {
    	setName(other.getName());
    	setSingleValue(other.getSingleValue(null));
    	fValueMap = other.fValueMap;
    }

    // ------------------------------------------------------------------
    // PUBLIC -- Accessors/Mutators
    // ------------------------------------------------------------------

    public String getName() {
        return fName;
    }

    /**
     * Sets the metaattribute name.
     */
    public void setName(String name) {
        fName = name != null ? name.intern() : null;
    }

    public String getSingleValue(String defaultValue) {
        return fSingleValue != null ? fSingleValue : defaultValue;
    }

    public void setSingleValue(String value) {
        fSingleValue = value != null ? value.intern() : null;
    }

    /** 
     * Adds an attribute value for this metaattribute.
     */
    public void addAttribute(String attrName, String value) {
        // An empty or null attribute name, as in [Name("x")], replaces the single value instead of
        // creating a table entry. Named values go into a Hashtable, which throws
        // NullPointerException for a null value; a repeated name overwrites the earlier value.
        if (attrName == null || attrName.length() == 0) {
            setSingleValue(value);
        } else {
            if (fValueMap == null) {
                fValueMap = new Hashtable();
            }

            fValueMap.put(attrName, value);
        }
    }

    /**
     * Gets the value for the given attribute name.
     */
    public String getValue(String attrName, String defaultValue) {
        // Consults only the named table and never the single value, so getValue("name", "d") on
        // [Name("x")] returns "d".
        String ret = defaultValue;

        if (fValueMap != null) {
            String val = (String)fValueMap.get(attrName);

            if (val != null) {
                ret = val;
            }
        }
        
        return ret;
    }
    
    /** 
     * Gets the default value for a specified atttribute of this metaattribute.
     * If there is no value for an attribute whose name is passed in, then the
     * method "getSingleValue" is called in order to retrieve the default
     * attribute of the metaattribute.
     */
    public String getDefaultValue(String attrName, String defaultValue) {
        // Falls back in two steps. For a tag with the entry name="click" and the single value "x",
        // getDefaultValue("name", "d") gives "click" and getDefaultValue("type", "d") gives "x";
        // with no single value the second call gives "d".
        String ret = getValue(attrName, null);

        if (ret == null) {
            ret = getSingleValue(defaultValue);
        }

        return ret;
    }

    /**
     * Compares two metaattributs to determine if they're identical.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof MetaAttributeNode)) {
            return false;
        }

        MetaAttributeNode other = (MetaAttributeNode)obj;

        // Names must match exactly, and this tag's name must not be null here.
        if (!this.getName().equals(other.getName())) {
            return false;
        }

        // A table that exists but is empty counts the same as no table. Named values therefore
        // take precedence, and single values are compared only when neither side has any named
        // entry.
        boolean hasAttributeSet = fValueMap != null && !fValueMap.isEmpty();
        boolean otherHasAttributeSet = other.fValueMap != null && !other.fValueMap.isEmpty(); 

        if (hasAttributeSet != otherHasAttributeSet) {
            return false;
        }

        if (hasAttributeSet) {
            return fValueMap.equals(other.fValueMap);
        } else {
            String singleAttr = getSingleValue(null);
            String otherSingleAttr = other.getSingleValue(null);

            // Null and empty single values are treated alike, so a tag read back from a stream
            // with "" compares equal to one that never had a value.
            boolean hasSingleAttribute = singleAttr != null && !singleAttr.equals("");
            boolean otherHasSingleAttribute = otherSingleAttr != null && !otherSingleAttr.equals("");

            if (hasSingleAttribute != otherHasSingleAttribute) {
                return false;
            }

            if (hasSingleAttribute) {
                return singleAttr.equals(otherSingleAttr);
            } else {
                return true;
            }
        }
    }

    // ------------------------------------------------------------------
    // PUBLIC -- ISerializable interface
    // ------------------------------------------------------------------

    /** @see ISerializable#writeObjectData(ObjectOutputStream) **/
    public void writeObjectData(ObjectOutputStream anOutputStream) throws IOException {
        // Record layout: the name, a flag for whether the table exists, then either an entry count
        // followed by key/value pairs in the table's iteration order, or the single value with ""
        // standing for none. When the table exists, the single value is not written.
        anOutputStream.writeUTF(getName());
        anOutputStream.writeBoolean(fValueMap != null);

        if (fValueMap != null) {
            anOutputStream.writeInt(fValueMap.size());
            
            Iterator keys = fValueMap.keySet().iterator();

            while (keys.hasNext()) {
                String key = (String)keys.next();
                String value = (String)fValueMap.get(key);

                anOutputStream.writeUTF(key);
                // writeUTF throws NullPointerException on null, hence the "" substitute for a null
                // value.
                anOutputStream.writeUTF(value != null ? value : "");
            }
        } else {
            anOutputStream.writeUTF(getSingleValue(""));
        }
    }

    /** @see ISerializable#readObjectData(ObjectInputStream) **/
    public void readObjectData(ObjectInputStream anInputStream) throws IOException {
        // Reads the fields in the order writeObjectData wrote them. A stored "" single value comes
        // back as "" rather than null, so toString then renders it as Name("").
        setName(anInputStream.readUTF());
        boolean hasMultipleAttributes = anInputStream.readBoolean();

        if (hasMultipleAttributes) {
            // A fresh table replaces any earlier one; with a count of zero the table exists but
            // stays empty.
            fValueMap = new Hashtable();

            int attributeCount = anInputStream.readInt();

            for (int i = 0; i < attributeCount; i++) {
                String key = anInputStream.readUTF();
                String value = anInputStream.readUTF();

                fValueMap.put(key, value);
            }
        } else {
            setSingleValue(anInputStream.readUTF());
        }
    }

    // ------------------------------------------------------------------
    // PUBLIC -- Override of Object
    // ------------------------------------------------------------------

    /** @see Object#toString() **/
    public String toString() {
        String ret;

        // A single value wins over the table when both are set. With named values the keys are
        // sorted and each entry ends in a comma, so entries type=T and name=click render as
        // [Event(name=click,type=T,)]; with neither, the result is just [Event].
        if (fSingleValue != null) {
                ret = "[" + fName + "(\"" + fSingleValue + "\")]";
        } else if (fValueMap != null) {
            ret = "[" + fName + "(";
                String[] names = (String[])fValueMap.keySet().toArray(new String[0]);
                Arrays.sort(names);

                for (int i = 0; i < names.length; i++) {
                    ret += names[i] + "=" + fValueMap.get(names[i]) + ",";
                }

                ret += ")]";
        } else {
            ret = "[" + fName + "]";
        }
        
        return ret;
    }

    // ------------------------------------------------------------------
    // PUBLIC -- IAdaptablNode interface
    // ------------------------------------------------------------------

    /** @see IAdaptableNode#getAdaptableName() **/
    public String getAdaptableName() {
        return "MetaAttribute";
    }

    /** @see IAdaptableNode#getAdaptableChildren() **/
    public IAdaptableNode[] getAdaptableChildren() {
        IAdaptableNode[] ret = null;

        // Children are built only when there is no single value and a table exists, one AttrPair
        // per entry sorted by key; in every other case the result is null.
        if (fSingleValue == null && fValueMap != null) {
            String[] names = (String[])fValueMap.keySet().toArray(new String[0]);
            Arrays.sort(names);
            ret = new IAdaptableNode[names.length];

            for (int i = 0; i < names.length; i++) {
                ret[i] = new AttrPair(names[i], (String)fValueMap.get(names[i]));
            }
        }

        return ret;
    }

    /** @see IAdaptableNode#getAdaptableAttributes() **/
    public String[] getAdaptableAttributes() {
        String[] ret;
        
        // "value" is advertised only when a single value exists, although getAdaptableAttribute
        // answers "value" with "" in either case.
        if (fSingleValue != null) {
            ret = new String[] { "name", "value" };
        } else {
            ret = new String[] { "name" };
        }

        return ret;
    }

    /** @see IAdaptableNode#getAdaptableAttribute(String) **/
    public String getAdaptableAttribute(String attrName) {
        String ret = null;

        if (attrName.equals("name")) {
            ret = getName();
        } else if (attrName.equals("value")) {
            ret = getSingleValue("");
        }

        return ret;
    }

    // ------------------------------------------------------------------
    // PROTECTED -- member variables
    // ------------------------------------------------------------------

    protected String fName;
    /**
     * Interned unnamed value, or null when none is set.
     */
    protected String fSingleValue;
    /**
     * Keys and values are Strings; stays null until the first named attribute is added or a stream
     * record with the table flag set is read.
     */
    protected Hashtable fValueMap;
}
