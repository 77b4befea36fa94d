/*
 * Answers questions about one character offset in an MXMLData tree. The constructor looks up the
 * tag containing the offset once. The attribute under the offset and the enclosing tag are worked
 * out only on first request, and each is cached behind a flag. The IAdaptableNode methods expose
 * these answers as named string attributes. getAdaptableAttribute("container") reads the cached
 * enclosing tag, so it only returns a name after getContainingTag or getAdaptableAttributes has
 * run.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

import java.util.ArrayList;

public class MXMLOffsetInformation implements IAdaptableNode
{
    // initialized at construction
    protected int fOffset;
    protected MXMLData fData;
    protected String fDescription;
    /**
     * Null when the offset falls in a text unit, between units or past the last unit, so every
     * getter below first checks for null.
     */
    protected MXMLTagData fTagData;
    
    // computed lazily
    protected boolean fIsTagAttributeComputed;
    protected MXMLTagAttributeData fTagAttributeData;

    /**
     * The flags separate "not yet computed" from "computed and found nothing", so a null result is
     * not searched for again.
     */
    protected boolean fIsContainingTagComputed;
    protected MXMLTagData fContainingTag;
    
    public MXMLOffsetInformation(int offset, String description, MXMLData mxmlData) {
        init(offset, mxmlData, description);
    }
	
    public MXMLOffsetInformation(int offset, MXMLData mxmlData) {
        init(offset, mxmlData, "");
    }
	
	public MXMLOffsetInformation(int offset, IMXMLDataProvider document) {
        init(offset, document.getMXMLData(), "");
	}
	
	protected void init(int offset, MXMLData mxmlData, String description) {
        fOffset = offset;
        fDescription = description;
        fData = mxmlData;

        fTagData = null;
        fTagAttributeData = null;
        fContainingTag = null;
       
        // The lookup moves the cursor that MXMLData shares between searches. Objects built for
        // rising offsets therefore scan forward from the last match, while a smaller offset
        // restarts the scan at unit 0.
        fTagData = mxmlData.findTagContainingOffset(offset);

        fIsTagAttributeComputed = false;
        fIsContainingTagComputed = false;
	}

    public int getOffset() {
        return fOffset;
    }

    public MXMLTagData getTagData() {
        return fTagData;
    }
    
    public MXMLData getFileData() {
        return fData;
    }
    
    public MXMLTagAttributeData getTagAttributeData() {
        if (!fIsTagAttributeComputed) {
            // The attribute search runs only inside the attribute list, so an offset within the
            // tag name leaves the result null even though the tag is known.
            if (fTagData != null && fTagData.isOffsetInAttributeList(fOffset)) {
                fTagAttributeData = fTagData.findAttributeContainingOffset(fOffset);
            }
            fIsTagAttributeComputed = true;
        }
        return fTagAttributeData;
    }

    public boolean isInsideTag() {
        if (fTagData != null) {
            return true;
        }
        return false;
    }
    
    public boolean isInsideOpenTag() {
        return (fTagData != null) ? fTagData.isOpenTag() : false;
    }
    
    public boolean isInsideCloseTag() {
        return (fTagData != null) ? fTagData.isCloseTag() : false;
    }
    
    /**
     * Computed on every call rather than cached, unlike the attribute and containing-tag results.
     */
    public boolean isInsideAttributeList() {
        return (fTagData != null) ? fTagData.isOffsetInAttributeList(fOffset) : false;
    }
        
    public boolean isInsideAttribute() {
        if (getTagAttributeData() != null) {
            return true;
        }
        return false;   
    }
    
    /**
     * The containment test is start < offset <= end. For a name token spanning 5..10, offset 5
     * gives false and offsets 6 through 10 give true.
     */
    public boolean isInsideAttributeName() {
        return (getTagAttributeData() != null) ? getTagAttributeData().isInsideName(fOffset) : false;
    }

    public boolean isInsideAttributeValue() {
        return (getTagAttributeData() != null) ? getTagAttributeData().isInsideValue(fOffset) : false;
    }



    /**
     * Returns an empty string rather than null when no tag contains the offset, and the attribute
     * getters below do the same.
     */
    public String getTagName() {
        return (fTagData != null) ? fTagData.getName() : "";
    }

    public String getAttributeName() {
        return (getTagAttributeData() != null) ? getTagAttributeData().getName() : "";
    }

    public String getAttributeValue() {
        return (getTagAttributeData() != null) ? getTagAttributeData().getValue() : "";
    }

    public String getRawAttributeValue() {
        return (getTagAttributeData() != null) ? getTagAttributeData().getRawValue() : "";
    }

    
    
    public MXMLTagData getContainingTag() {
        if (!fIsContainingTagComputed) {
            // The reference unit is the unit containing the offset, or else the next unit after
            // it. Past the last unit it is null, and the result stays null once the flag is set.
            MXMLUnitData unit = fData.findContainmentReferenceUnit(fOffset);
            if (unit != null) {
                fContainingTag = unit.getContainingTag(fOffset);
            }
            fIsContainingTagComputed = true;
        }
        return fContainingTag;
    }



	// -----------------------------------------
    //
    // IAdaptableNode
    //
    // -----------------------------------------
	public String getAdaptableName() {
		return "item";
	}

	public IAdaptableNode[] getAdaptableChildren() {
	    return null;
	}

	/**
	 * Names are added in a fixed order, and each is included only when its test holds. Calling
	 * getContainingTag here also fills the cache that the "container" lookup reads.
	 */
	public String[] getAdaptableAttributes() {
	    ArrayList attributes = new ArrayList();

	    attributes.add(new String("offset"));
	    attributes.add(new String("description"));

	    if (isInsideTag()) {
	        attributes.add(new String("inTag"));
	        attributes.add(new String("tagName"));
	    }

	    if (isInsideAttributeList()) {
	        attributes.add(new String("inAttributeList"));
	    }

	    if (isInsideAttribute()) {
	        attributes.add(new String("inAttribute"));
	        attributes.add(new String("attributeName"));
	    }

	    if (isInsideAttributeName()) {
	        attributes.add(new String("inAttributeName"));
	    }

	    if (isInsideAttributeValue()) {
	        attributes.add(new String("inAttributeValue"));
	    }
	    
	    if (getContainingTag() != null) {
	        attributes.add(new String("container"));
	    }

	    
	    String[] attributeArray = new String[attributes.size()];
	    for (int i = 0; i < attributes.size(); i++) {
	        attributeArray[i] = (String) attributes.get(i);
	    }
	    
	    return attributeArray;
	}
	
	/**
	 * Returns null for any name not handled below, including names that getAdaptableAttributes
	 * never lists.
	 */
	public String getAdaptableAttribute(String name) {
	    if (name.equals("offset")) {
	        return String.valueOf(getOffset());
	    } 
	    else if (name.equals("description")) {
	        return String.valueOf(fDescription);
	    } 
	    else if (name.equals("inTag")) {
	        return String.valueOf(isInsideTag());
	    } 
	    else if (name.equals("inAttributeList")) {
	        return String.valueOf(isInsideAttributeList());
	    } 
	    else if (name.equals("inAttribute")) {
	        return String.valueOf(isInsideAttribute());
	    } 
	    else if (name.equals("inAttributeName")) {
	        return String.valueOf(isInsideAttributeName());
	    } 
	    else if (name.equals("inAttributeValue")) {
	        return String.valueOf(isInsideAttributeValue());
	    } 
	    else if (name.equals("tagName")) {
	        return getTagName();
	    } 
	    else if (name.equals("attributeName")) {
	        return getAttributeName();
	    } 
	    else if (name.equals("attributeValue")) {
	        return getAttributeValue();
	    } 
	    else if (name.equals("container")) {
	        // Returns an empty string when getContainingTag has not yet run or when it found no
	        // tag.
	        return (fContainingTag != null) ? fContainingTag.getName() : "";
	    }
	    
	    return null;
	}
}
