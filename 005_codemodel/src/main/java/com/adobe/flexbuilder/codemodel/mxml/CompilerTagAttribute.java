package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flexbuilder.codemodel.indices.ILanguageAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;

/**
 * An "attribute" tag used by the compiler at compile time. An example of this
 * is s:library
 */
public class CompilerTagAttribute implements ILanguageAttribute
{
    private String fAttrName;

    /**
     * Starts as an empty array rather than null, so a caller that never sets values gets a
     * zero-length array; only setDefaultValues can make it null.
     */
    private String[] fValues = new String[0];

    private MXMLVersion fVersion;

    private boolean fIsValidOnRoot;

    /**
     * Creates a Compiler Attribute.
     * 
     * @param attrName The name.
     */
    public CompilerTagAttribute(String attrName, MXMLVersion version)
    {
        this.fAttrName = attrName;
        this.fVersion = version;
        // The two-argument form always treats the attribute as allowed on the root tag.
        this.fIsValidOnRoot = true;
    }

    /**
     * Creates a compiler attribute with one constructor
     * 
     * @param attrName the name
     * @param isValidOnRoot indicates whether the attribute is valid on the root
     *        tag
     */
    public CompilerTagAttribute(String attrName, MXMLVersion version,
            boolean isValidOnRoot)
    {
        this.fAttrName = attrName;
        this.fVersion = version;
        this.fIsValidOnRoot = isValidOnRoot;
    }

    @Override
    public String toString()
    {
        return fAttrName;
    }

    /**
     * Define the values, if any for this attribute.
     * 
     * @param values The values.
     */
    public void setDefaultValues(String[] values)
    {
        // The array is kept as given and not copied, so later changes by the caller show through,
        // and a null argument is stored as is.
        this.fValues = values;
    }

    /**
     * Returns the values for this attribute. This could be null when there are
     * no values. In some cases the string values may be an encoded portion of
     * MXML.
     * 
     * @return Returns the values, if there are any.
     */
    public String[] getDefaultValues()
    {
        return fValues;
    }

    /**
     * Returns the name of this attribute. This is a non-qualified name, it just
     * identifies the attributes own name.
     */
    public String getName()
    {
        return this.fAttrName;
    }

    @Override
    public int compareTo(ITagAttribute o)
    {
        // Ordering is by name, reversed: the argument's name is compared against this one, so "b"
        // sorts before "a". Any attribute that is not a CompilerTagAttribute compares as -1.
        if (o instanceof CompilerTagAttribute)
        {
            return ((CompilerTagAttribute) o).fAttrName.compareTo(fAttrName);
        }
        return -1;
    }

    /**
     * Returns the attribute as as string where a user might see it. Example:
     * 
     * <pre>
     * mx:xmlns
     * </pre>
     * 
     * @param prefix The namespace
     * @return The string label
     */
    public String getTagName(String prefix)
    {
        // Unlike the same method in ExtraTagInformation, a null prefix is not checked here and
        // throws on length().
        String myPrefix = prefix;

        if (myPrefix.length() > 0)
        {
            // Only the part before the first colon is kept, so "mx:foo" with name "frameRate"
            // gives "mx:frameRate". An empty prefix returns the bare name.
            int pos = myPrefix.indexOf(':');
            if (pos != -1)
            {
                myPrefix = myPrefix.substring(0, pos);
            }
            return new StringBuilder(myPrefix).append(":").append(fAttrName)
                    .toString();
        }
        return fAttrName;
    }

    @Override
    public MXMLVersion getVersion()
    {
        return fVersion;
    }

    /**
     * Update whether or not the compiler attribute is valid on the root tag
     * 
     * @param isValid value indicating whether or not the compiler attribute is
     *        valid on the root tag
     */
    public void setIsValidOnRootTag(boolean isValid)
    {
        this.fIsValidOnRoot = isValid;
    }

    /**
     * Returns whether this attribute is valid for the root tag of the MXML
     * file/module.
     * 
     */
    public boolean isValidOnRootTag()
    {
        return this.fIsValidOnRoot;
    }
}
