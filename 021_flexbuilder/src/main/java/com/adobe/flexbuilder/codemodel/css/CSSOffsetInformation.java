/*
 * Resolves one character offset in parsed CSS to the rule set, declaration and token around it,
 * and exposes them as a node with named attributes. Both constructors delegate to init, which does
 * every lookup once, so the getters only return stored results.
 */
package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

import java.util.ArrayList;

/**
 * Handles offset information relative to CSS
 */
public class CSSOffsetInformation implements IAdaptableNode {
    public CSSOffsetInformation(int offset, CSSData cssData) {
        // Passes an empty description, so the description attribute reads as empty text rather
        // than null.
        init(offset, "", cssData);
    }
    public CSSOffsetInformation(int offset, String description, CSSData cssData) {
    	init(offset, description, cssData);
    }

    /**
     * Each lookup narrows the one before it: no rule set means no declaration, and no declaration
     * means no token. A null cssData throws a NullPointerException.
     */
    protected void init(int offset, String description, CSSData cssData) {
    	fOffset = offset;
        fDescription = description;
    	fData = cssData;
        fRuleSet = fData.findRuleSetContainingOffset(offset);
        fDeclaration = (fRuleSet != null) ? fRuleSet.findDeclarationContainingOffset(offset) : null;
        // Takes the last token that starts strictly before the offset: for color:red; with name at
        // 10, colon at 15 and value at 16, offset 16 yields the colon, since the value does not
        // start before 16.
        fClosestToken = (fDeclaration != null) ? fDeclaration.findClosestTokenToOffset(offset) : null;
    }

    public CSSRuleSetData getRuleSet() {
        return fRuleSet;
    }

    public CSSDeclarationData getDeclaration() {
        return fDeclaration;
    }

    public CSSToken getClosestToken() {
        return fClosestToken;
    }

    public IAdaptableNode[] getAdaptableChildren() {
        // Returns null rather than an empty array, so code that walks children must check for
        // null.
        return null;
    }

    public String getAdaptableName() {
        return new String("item");
    }

    public String getAdaptableAttribute(String attribute) {
        // A null attribute throws a NullPointerException here, and any name not handled below
        // yields null.
        if (attribute.equals("offset")) {
            return String.valueOf(fOffset);
        }
        if (attribute.equals("description")) {
            return fDescription;
        }
        if (attribute.equals("selector")) {
            return (fRuleSet != null) ? fRuleSet.getSelector() : null;
        }
        if (attribute.equals("propertyName")) {
            return (fDeclaration != null) ? fDeclaration.getName() : null;
        }
        if (attribute.equals("token")) {
            return (fClosestToken != null) ? fClosestToken.getText() : null;
        }

        return null;
    }

    public String[] getAdaptableAttributes() {
        // Lists only the attributes whose backing object was found, so selector, propertyName and
        // token are absent whenever their lookup returned null.
        ArrayList attributes = new ArrayList();
        attributes.add("offset");
        attributes.add("description");
        if (fRuleSet != null) {
            attributes.add("selector");
        }
        if (fDeclaration != null) {
            attributes.add("propertyName");
        }
        if (fClosestToken != null) {
            attributes.add("token");
        }
        return (String[]) attributes.toArray(new String[0]);
    }

    protected CSSData fData;
    protected int fOffset;
    protected CSSRuleSetData fRuleSet;
    protected CSSDeclarationData fDeclaration;
    protected CSSToken fClosestToken;
    protected String fDescription;
}
