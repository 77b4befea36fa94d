/*
 * Builds typed AttributeItem objects for tag attributes. determineFormat turns a format name into
 * an AttributeFormat code through two parallel tables. createAttribute switches on that code to
 * construct an EnumAttribute, ColorAttribute, FloatAttribute, IntegerAttribute,
 * ColorArrayAttribute, CollectionAttribute or StringAttribute. Along the way it applies extra
 * range limits or format overrides chosen by the tag name. The factory keeps no instance state, so
 * one instance can serve any number of calls.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.model;

public class AttributeFactory
{
    /**
     * Parallel to FormatTypes: determineFormat returns FormatTypes[i] for the name at index i, so
     * both arrays must keep the same length and order or lookups shift or run past the end.
     */
    private static final String FormatNames[] =
    {   // names of the formats, in the same order as FormatTypes
        "Boolean", "Color", "Number", "Length", "uint", "Time",
        "File", "EmbeddedFile", "int", "ICollectionView", "Array", "Class"
    };

    /**
     * Several names share one code; for example "Number", "Length" and "Time" all map to Float,
     * and "ICollectionView" and "Array" both map to Collection.
     */
    private static final int FormatTypes[] = 
    {   // the types associated with each format available
        AttributeFormat.Boolean, AttributeFormat.Color, AttributeFormat.Float, AttributeFormat.Float, AttributeFormat.UnsignedInt, AttributeFormat.Float,
        AttributeFormat.File,    AttributeFormat.EmbeddedFile,  AttributeFormat.Integer, AttributeFormat.Collection, AttributeFormat.Collection, AttributeFormat.EmbeddedFile
    };

    /**
     * Used as the enumeration of every Boolean attribute, so only these two exact strings get a
     * valid index; "True" does not.
     */
    private static final String BooleanNames[] = {
        "false", "true" // must match Boolean attribute format above
    };

    public AttributeFactory()
    {
        super();
     
    }

    /**
     * Every branch constructs a new item, so the result is never null; inValueData and
     * inActualValueData are read only for Enumeration.
     */
    public AttributeItem createAttribute(String inTagName, String inCategory, int inFormat, Object inValue, Object inValueData, boolean inIsBindable, Object inActualValueData)
    {
        AttributeItem theAttrItem = null;
        // A value that is not a String is passed on as null, so the item is built as if no value
        // were given.
        String theStringValue = (inValue instanceof String) ? (String)inValue : null;
        FloatAttribute theFloatAttr;
        IntegerAttribute theIntAttr;
        EnumAttribute theEnumAttr;

        switch (inFormat)
        {
            case AttributeFormat.Boolean:
                theEnumAttr = new EnumAttribute(inTagName, inCategory, theStringValue, BooleanNames, inIsBindable);
                theAttrItem = theEnumAttr;
                break;

            case AttributeFormat.Color:
                theAttrItem = new ColorAttribute(inTagName, inCategory, theStringValue, inIsBindable);
                break;

            case AttributeFormat.Float:
            case AttributeFormat.Length:
                theFloatAttr = new FloatAttribute(inTagName, inCategory, theStringValue, inIsBindable);
                theAttrItem = theFloatAttr;
                // Tag names ending in lowercase "alpha" are limited to 0 through 1, so "1.5"
                // parses but is reported out of range.
                if (inTagName.endsWith("alpha")) {
                    theFloatAttr.setMinMax(0.0f, 1.0f);
                }
                break;

            case AttributeFormat.Integer:
                theIntAttr = new IntegerAttribute(inTagName, inCategory, theStringValue, inIsBindable);
                theAttrItem = theIntAttr;
                break;
            
            case AttributeFormat.UnsignedInt:
                theIntAttr = new IntegerAttribute(inTagName, inCategory, theStringValue, inIsBindable);
                theIntAttr.setMinMax(0, Integer.MAX_VALUE);
                theAttrItem = theIntAttr;
                break;

            case AttributeFormat.Enumeration:
                String[] theEnums = null;
                // Data that is not a String[] is passed as null, and EnumAttribute then uses an
                // empty list, so any non-empty value has no valid index.
                if (inValueData instanceof String[]) {
                    theEnums = (String[]) inValueData;
                }
                String[] theActualValues = null;
                if (inActualValueData instanceof String[]) {
                    theActualValues = (String[])inActualValueData;
                }
                theEnumAttr = new EnumAttribute(inTagName, inCategory, theStringValue, theEnums, inIsBindable, theActualValues);
                theAttrItem= theEnumAttr;
                break;

            default:
                // Collection has no case label of its own, so it is tested here inside default.
                if (inFormat == AttributeFormat.Collection)
                {
                    // Only these exact tag names get a ColorArrayAttribute; any other Collection
                    // gets a CollectionAttribute.
                    if (inTagName.equals("fillColors") || inTagName.equals("fillAlphas")
                    		|| inTagName.equals("highlightAlphas") 
                    		|| inTagName.equals("alternatingItemColors") 
                    		|| inTagName.equals("headerColors")
                    		|| inTagName.equals("trackColors")
                    		|| inTagName.equals("backgroundGradientAlphas")
                    		|| inTagName.equals("backgroundGradientColors"))
                    {
                        theAttrItem = new ColorArrayAttribute(inTagName, inCategory, inFormat, theStringValue, inIsBindable);
                    }
                    else  // all other collections
                    theAttrItem = new CollectionAttribute(inTagName, inCategory, inFormat, theStringValue, inIsBindable);
                }
                else  // all other string attributes
                {
                	// Overrides the passed format so "backgroundImage" is stored as EmbeddedFile,
                	// whatever format name it was declared with.
                	if(inTagName.equals("backgroundImage"))
                		inFormat = AttributeFormat.EmbeddedFile;
                    theAttrItem = new StringAttribute(inTagName, inCategory, inFormat, theStringValue, inIsBindable);
                }
                break;
        }

        return theAttrItem;
    }

    /**
     * Matching is exact and case-sensitive, and null, empty or unknown names fall back to String;
     * for example "uint" sits at index 4 and yields UnsignedInt, while "Uint" yields String.
     */
    public static int determineFormat(String inFormatName)
    {
    	if(inFormatName == null || inFormatName.length() <= 0)
    		return AttributeFormat.String;

        int theIndex = 0;
        while (theIndex < FormatNames.length)
        {
            if ( inFormatName.equals(FormatNames[theIndex]) )
                break;
            theIndex++;
        }

        // theIndex reaches FormatNames.length only when the loop found no match.
        if(theIndex >= FormatNames.length)
        	return AttributeFormat.String;

        return FormatTypes[theIndex];
    }
}
