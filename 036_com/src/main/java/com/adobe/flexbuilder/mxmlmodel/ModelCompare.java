/*
 * Compares two design-model trees and returns a message for the first difference, or null when
 * they match. The public entry points pass both roots to a recursive walk. For each level, that
 * walk runs every type check that fits the first item, then matches names, then pairs up children
 * by position and recurses. Constructor options can skip Private and Style tags and ignore named
 * properties. They can also let child lists of unequal length match when the surplus properties
 * only hold geometry defaults. A failure message is wrapped once with its parents at the level
 * where it first surfaces, and an instance flag shared across the recursion tracks this.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ISelectorSourceName;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ModelCompare
{
    
    /**
     * When true, child lists of unequal length get a second chance: surplus geometry properties
     * that hold their default value are removed, then the counts are compared again.
     */
    private boolean allowEquivalentGeometryProperties = false;
    /**
     * When true, two items whose local names are both "Private" count as equal without their
     * contents being looked at.
     */
    private boolean skipPrivateTag = false;
    /**
     * Works like skipPrivateTag for items both locally named "Style"; it is changed only through
     * setSkipStyleTag.
     */
    private boolean skipStyleTag = false;
    
    /**
     * Comma-separated property names whose values are not compared. Matching is case-insensitive
     * against the local name but does no trimming, so "x, y" ignores "x" and " y" but not "y".
     * Null means every property is compared.
     */
    private String propertiesToIgnore = null;
    
    public ModelCompare(String propertiesToIgnore, boolean allowEquivalentGeometryProperties, boolean skipPrivateTag)
    {
        this.propertiesToIgnore = propertiesToIgnore;
        this.allowEquivalentGeometryProperties = allowEquivalentGeometryProperties;
        this.skipPrivateTag = skipPrivateTag;
    }
    
    /**
     * Leaves every option off: no tags are skipped, no properties are ignored and no geometry
     * adjustment is made.
     */
    public 
    ModelCompare()
    {
        
    }
    
    public void setSkipStyleTag(boolean skip)
    {
        skipStyleTag = skip;
    }
    
    /**
     * Returns null when the trees match; otherwise returns a message for the first difference
     * found, which may print the actual and expected items through their toString.
     */
    public
    String compare(IDesignItem actual, IDesignItem expected)
    {
        return doIsEquivalent(actual, expected);
    }
    
    /**
     * Only a null message means equivalent.
     */
    public
    boolean isEquivalent(IDesignItem a, IDesignItem b)
    {
        String result = compare(a, b);
        if (result == null)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /** Overridable in a subclass to ignore differences between two properties. */
    protected boolean ignorePropertyDifference(IDesignItem a, IDesignItem b)
    {
        // Returning true skips only the value check; the name check and the child comparison in
        // doIsEquivalent still run. It is consulted only when both items are properties or both
        // are private attributes.
        return false;
    }
    
    /**
     * Steps run in a fixed order: skipped tags, then each type check that applies to a, then
     * names, then children. The type checks are chosen by a's interfaces, so an item implementing
     * several must pass all of them, while interfaces that only b implements are not checked.
     */
    private String doIsEquivalent(IDesignItem a, IDesignItem b)
    {
        String temp = null;
        
        // Both sides must carry the name; a Private tag paired with any other tag falls through to
        // the normal checks.
        if(this.skipPrivateTag)
        {
            if(a.getName().getName().equals("Private") && b.getName().getName().equals("Private"))
                return null;
        }
        
        if(this.skipStyleTag)
        {
            if(a.getName().getName().equals("Style") && b.getName().getName().equals("Style"))
                return null;
        }
        
        if (a instanceof IComponentInstance) {
            temp = isEquivalent((IComponentInstance)a, b);
            if (temp != null) return temp;
        }
        
        if (a instanceof IData) {
            temp = isEquivalent((IData)a, b);
            if (temp != null) return temp;
        }
        
        if (a instanceof IProperty) {
            // If b is not a property, the hook is bypassed so that the type mismatch is still
            // reported.
            if (!(b instanceof IProperty) || !ignorePropertyDifference(a, b))
                temp = isEquivalent((IProperty)a, b);
            if (temp != null) return temp;
        }

        if (a instanceof IPrivateAttribute) {
            if (!(b instanceof IPrivateAttribute) || !ignorePropertyDifference(a, b))
                temp = isEquivalent((IPrivateAttribute)a, b);
            if (temp != null) return temp;
        }

        if (a instanceof IStringData) {
            temp = isEquivalent((IStringData)a, b);
            if (temp != null) return temp;
        }
        
        if (a instanceof IStyle) 
        {
            temp = isEquivalent((IStyle)a, b);
            if (temp != null) return temp;
        }
        
        if (a instanceof IStyleProperty) {
            temp = isEquivalent((IStyleProperty)a, b);
            if (temp != null) return temp;
        }
        
        if (a instanceof IStyleRule) {
            temp = isEquivalent((IStyleRule)a, b);
            if (temp != null) return temp;
        }
        
        if (a instanceof IOtherTag) {
            temp = isEquivalent((IOtherTag)a, b);
            if (temp != null) return temp;
        }
        
        if (a instanceof IUnknownTag) {
            temp = isEquivalent((IUnknownTag)a, b);
            if (temp != null) return temp;
        }
        
        if (a instanceof IMixedContentString) {
            temp = isEquivalent((IMixedContentString)a, b);
            if (temp != null) return temp;
        }

        // For properties, only the string from XMLName.getName() is compared, while other items
        // compare the whole XMLName with equals; a null name on either side fails.
        if (a instanceof IProperty)
        {
            if (!a.getName().getName().equals(b.getName().getName()))
                return toResult("IProperty mismatch: " + a.getName().getName() + " vs " + b.getName().getName());
        } else
        {
            XMLName aName = a.getName();
            XMLName bName = b.getName();
            if (aName == null || bName == null || !aName.equals(b.getName()))
                return toResult("default case" + (aName) + " vs " + (bName));            
        }
        
        // Copies are needed because the geometry adjustment removes entries, and that must not
        // change the items' own child lists.
        List<? extends IDesignItem> aChildren = copyof(a.getChildren());
        List<? extends IDesignItem> bChildren = copyof(b.getChildren());
            
        // Example: a has children [P, label] and b has [label], where P is a geometry property
        // holding its default; the adjustment removes P, both lists have one entry, and the walk
        // goes on. Without such a property, this is a mismatch.
        if (aChildren.size() != bChildren.size())
        {
            if (!allowEquivalentGeometryProperties || !adjustForEquivalentGeometryProperties(aChildren, bChildren))
            {
                // Setting the flag stops enclosing levels from wrapping this message, which
                // already prints both parents.
                haveDecorated = true;
                return describe("two items with different child counts", a, b);
            }
        }
        
        Iterator<? extends IDesignItem> aIter = aChildren.iterator();
        Iterator<? extends IDesignItem> bIter = bChildren.iterator();
        // Children are paired by position; the size check above ensures b has as many as a, which
        // the assert restates.
        while (aIter.hasNext())
        {
            assert bIter.hasNext();
            IDesignItem aChild = aIter.next();
            IDesignItem bChild = bIter.next();
            String s = doIsEquivalent(aChild, bChild);
            if (s != null)
            {
                // The first level that sees a child failure wraps it once with its own two items
                // and sets the flag; each level above returns the message as it is.
                if (haveDecorated)
                    return s;
                haveDecorated = true;
                return " Innermost comparison error is: " + s + describe("\n------- Parents of inner error -------", a, b);
            }
        }
        
        return null;
    }
    
    /**
     * Shared by every recursive call on this instance; once true, failure messages pass upward
     * without further wrapping.
     */
    private boolean haveDecorated = false;

    /**
     * Returns a new modifiable list with the same elements, so callers can remove entries from it.
     */
    static List<IDesignItem> copyof(List<? extends IDesignItem> m) {
        List<IDesignItem> result = new ArrayList<IDesignItem>();
        result.addAll(m);
        return result;
    }
    
    // Compare two items with different properties, to allow for the case where one design item has additional properties equivalent to default settings.
    private static int findPropertyIndex(String propertyName, List<? extends IDesignItem> designItems)
    {
        // Scans in order and returns the first property with that local name; non-property items
        // are skipped, and -1 means none matched.
        for (int i = 0; i < designItems.size(); i++)
        {
            IDesignItem designItem = designItems.get(i);
            if (designItem instanceof IProperty)
            {
                String name = designItem.getName().getName();
                if  (name.equals(propertyName))
                    return i;
            }
        }
        return -1;
    }

    private static boolean removePropertyIfEquivalentToNull(int leftPropertyIndex, int rightPropertyIndex, List<? extends IDesignItem> leftDesignItems, Double defaultValue) {
        // Acts only when the property is on the left and missing on the right. The value is parsed
        // as a double, so a non-numeric value throws NumberFormatException, while "0" and "0.0"
        // both match a default of 0. Only the left list changes, and later entries shift down by
        // one.
        if (leftPropertyIndex != -1 && rightPropertyIndex == -1)
        {
            IProperty leftProperty = (IProperty) leftDesignItems.get(leftPropertyIndex);
            String value = leftProperty.getStringValue();
            if (Double.parseDouble(value) == defaultValue)
            {
                leftDesignItems.remove(leftPropertyIndex);
                return true;
            }
        }
        return false;
    }
    
    /** This method removes an additional property equal to the default value when one of the design item lists lacks
     * the property, considering all property names that map to the given base property name. */
    private static void adjustForEquivalentProperty(List<? extends IDesignItem> leftDesignItems, List<? extends IDesignItem> rightDesignItems, String basePropertyName, Double defaultValue)
    {
    	// Names are gathered from both sides, so a variant present on only one side is still
    	// considered.
    	Set<String> propertyNames = new HashSet<String>();
        addRelevantProperties(propertyNames, leftDesignItems, basePropertyName);
        addRelevantProperties(propertyNames, rightDesignItems, basePropertyName);
        
        // Base property index in left and right design items, to recognize the case where an additional property equivalent to the default value is set.
        int leftBasePropertyIndex = ModelCompare.findPropertyIndex(basePropertyName, leftDesignItems);
        int rightBasePropertyIndex = ModelCompare.findPropertyIndex(basePropertyName, rightDesignItems);
        for (String propertyName : propertyNames)
        {
            // Indexes are looked up again for each name because an earlier removal may have
            // shifted entries.
            int leftPropertyIndex = ModelCompare.findPropertyIndex(propertyName, leftDesignItems);
            int rightPropertyIndex = ModelCompare.findPropertyIndex(propertyName, rightDesignItems);
            // Skip a non-base property that is missing on one side while that side has the base property set.
            if (!propertyName.equals(basePropertyName) && (leftPropertyIndex == -1 && leftBasePropertyIndex != -1 && rightPropertyIndex != -1 ||
                                                           leftPropertyIndex != -1 && rightPropertyIndex == -1 && rightBasePropertyIndex != -1))
                continue;
                
            // The left-only case is tried first, then the mirrored right-only case; a name present
            // on both sides or on neither is left alone.
            if (removePropertyIfEquivalentToNull(leftPropertyIndex, rightPropertyIndex, leftDesignItems, defaultValue))
                continue;
            removePropertyIfEquivalentToNull(rightPropertyIndex, leftPropertyIndex, rightDesignItems, defaultValue);
        }
    }

	/**
	 * Adds the local names of property items that InlineStatesEncoder.getPropertyName maps to the
	 * base name; other item types are ignored.
	 */
	private static void addRelevantProperties(Set<String> propertyNames, List<? extends IDesignItem> propertyList, String basePropertyName) {
		for (IDesignItem propertyItem : propertyList)
		{
		    XMLName itemName = propertyItem.getName();
		    if (propertyItem instanceof IProperty)
		    {
		        if (InlineStatesEncoder.getPropertyName(itemName).equals(basePropertyName))
		            propertyNames.add(itemName.getName());
		    }
		}
	}

    /**
     * Edits both lists in place. True means only that the counts now agree, so the pairwise
     * comparison can proceed; it says nothing about whether the remaining children match.
     */
    static boolean adjustForEquivalentGeometryProperties(List<? extends IDesignItem> leftDesignItems, List<? extends IDesignItem> rightDesignItems)
    {
        for (Map.Entry<String, GeometryProperties.DefaultPropertyInfo> entry : GeometryProperties.defaultPropertyValues.entrySet())
        {
        	GeometryProperties.DefaultPropertyInfo dpi = entry.getValue();
        	// Entries with no default value cannot be judged equivalent and are skipped.
        	if (dpi.value != null)
        		adjustForEquivalentProperty(leftDesignItems, rightDesignItems, entry.getKey(), dpi.value);
        }
        
        if (leftDesignItems.size() == rightDesignItems.size())
            return true;
        return false;
    }
    
    /**
     * Builds a block that prints both items through their toString between separator lines.
     */
    private String describe(String info, Object a, Object b) {
        String s = info + "\n===== Actual =====\n" + a + "\n===== Expected =====\n" + b
        + "\n===== end item compare =====";
        return toResult(s);
    }
    
    /**
     * Returns the message unchanged.
     */
    private String toResult(String s) 
    {
        return s;
    }
    
    private
    String isEquivalent(IComponentInstance a, IDesignItem b)
    {
        String ret;
        // Only the kind is checked here; names and children are compared later in doIsEquivalent.
        if (!(b instanceof IComponentInstance))
        {
            ret = describe("items compared are not both IComponentInstance", a, b);
        }else{
            ret = null;
        }
        return ret;
    }
    
    private
    String isEquivalent(IData a, IDesignItem b)
    {
        String ret;
        if (!(b instanceof IData))
        {
            ret = describe("Items compared are not both IData", a, b);
        }else{
            ret = null;
        }
        return ret;
    }

    private
    String isEquivalent(IOtherTag a, IDesignItem b)
    {
        String ret;
        if (!(b instanceof IOtherTag))
        {
            ret = describe("items compared are not both IOtherTag", a, b);
        }else{
            ret = null;
        }
        return ret;
    }

    private
    String isEquivalent(IProperty a, IDesignItem b)
    {
        if (!(b instanceof IProperty))
            return describe("Items compared are not both IProperty", a, b);
        
        // An ignored name skips only the value check; doIsEquivalent still checks names and
        // children afterward.
        if(propertiesToIgnore != null)
        {
            for(String prop : propertiesToIgnore.split(","))
            {
                if(prop.equalsIgnoreCase(a.getName().getName()))
                    return null;
            }
        }
        
        Object aValue = a.getValue();
        Object bValue = ((IProperty)b).getValue();
        // The same reference, including both null, counts as equal.
        if (aValue == bValue)
            return null;
        // Non-string values are compared recursively when both are design items; any other mix,
        // such as a string against null, is reported as not comparable.
        if (!(aValue instanceof String) || !(bValue instanceof String))
        {
            if (aValue instanceof IDesignItem && (bValue instanceof IDesignItem))
                return doIsEquivalent((IDesignItem)aValue, (IDesignItem)bValue);
            else
                return describe("IProperty can't be compared", aValue, bValue);
        }
        
        // Both values are strings here and are compared exactly, case included.
        if (!aValue.equals(bValue))
            return toResult("Property Value difference: " + aValue + " vs " + bValue);
        
        return null;
    }

    private
    String isEquivalent(IPrivateAttribute a, IDesignItem b)
    {
        if (!(b instanceof IPrivateAttribute))
            return describe("Items compared are not both IPrivateAttribute", a, b);
        
        if(propertiesToIgnore != null)
        {
            for(String prop : propertiesToIgnore.split(","))
            {
                if(prop.equalsIgnoreCase(a.getName().getName()))
                    return null;
            }
        }
        
        Object aValue = a.getStringValue();
        Object bValue = ((IPrivateAttribute)b).getStringValue();
        // String values are compared; both null match, while one null fails with "null" printed in
        // the message.
        if (aValue == null && bValue == null)
            return null;
        if (aValue != null && aValue.equals(bValue))
            return null;
        
        return toResult("Private attribute value difference: " + (aValue == null ? "null" : aValue) + " vs " + (bValue == null ? "null" : bValue));
    }

    private
    String isEquivalent(IStringData a, IDesignItem b)
    {
        if (!(b instanceof IStringData))
        {
            return toResult(a + " and " + b + " are not both IStringData");
        }else 
        {
            // The string data must be exactly equal.
            if (a.getStringData().equals(((IStringData)b).getStringData()))
                return null;
            else
            {
                return toResult("IStringData mismatch: " + a.getStringData() + " vs " + ((IStringData)b).getStringData());
            }
        }
    }
    
    
    private String isEquivalent(IStyle a, IDesignItem b) 
    {
        return b instanceof IStyle ? null : describe("Items compared are not both IStyle", a, b);
    }
    
    private
    String isEquivalent(IStyleProperty a, IDesignItem b)
    {
        if (!(b instanceof IStyleProperty))
            return describe("Items compared are not both IStyleProperty", a, b);
        
        IStyleProperty bb = (IStyleProperty)b;
        // Both the name and the value must be equal under equals.
        if ((a.getName().equals(bb.getName()) && a.getValue().equals(bb.getValue())))
            return null;
        
        return toResult("IStyleProperty mismatch: " + a.getName() + ":" + a.getValue() + " vs " + bb.getName() + ":" + bb.getValue());
    }

    // Compares the source selectors of both style rules.
    private
    String isEquivalent(IStyleRule a, IDesignItem b)
    {
        if (!(b instanceof IStyleRule))
            return describe("Items compared are not both IStyleRule", a, b);
        
        // Only the source selectors decide this check; everything else about the rule is left to
        // the name and child checks.
        return isEquivalent(a.getSourceSelectors(), ((IStyleRule)b).getSourceSelectors());
    }
    
    private
    String isEquivalent(ISelectorSourceName[] a, ISelectorSourceName[] b)
    {
        // The arrays must have the same length and be equal element by element, in order.
        if (a.length != b.length)
            return toResult("String length mismatch: " + a + " vs " + b);
        
        for (int i = 0; i < a.length; i++)
        {
            if (!a[i].equals(b[i]))
                return toResult("String compare fail: " + a + " vs " + b);
        }
        
        return null;
    }
    
    
    private
    String isEquivalent(IUnknownTag a, IDesignItem b)
    {
        // Only the kind is checked here.
        return b instanceof IUnknownTag ? null : describe("Items compared are not both IUnknownTag", a, b);
    }

    private
    String isEquivalent(IMixedContentString a, IDesignItem b)
    {
        if (!(b instanceof IMixedContentString))
            return describe("Items compared are not both IMixedContentString", a, b);
        // Unlike IStringData, a mismatch here prints both whole items.
        if (a.getStringData().equals(((IMixedContentString)b).getStringData()))
            return null;
        return describe("Mixed content string data is not the same", a, b);
    }
}
