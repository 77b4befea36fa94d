package com.adobe.flexide.mxml.core.document.internal;

import org.apache.flex.compiler.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.mxml.IMXML4Language;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import org.apache.flex.compiler.mxml.IMXMLTagData;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

/**
 * Get the ordering number for a particular MXML tag, used to compare where
 * tags belong relative to each other in an MXML document.
 */
public class MXMLTagOrderUtility
{
    /**
     * Lower numbers sort earlier in a tag's children. 12 is not used, and PRIVATE comes after
     * TRANSITIONS.
     */
    public static int TAG_ORDER_MASK = 1;

    public static int TAG_ORDER_LIBRARY = 2;

    public static int TAG_ORDER_LAYOUT = 3;

    public static int TAG_ORDER_METADATA = 4;

    public static int TAG_ORDER_STYLE = 5;

    public static int TAG_ORDER_SCRIPT = 6;

    public static int TAG_ORDER_STATES = 7;

    public static int TAG_ORDER_DECLARATIONS = 8;

    public static int TAG_ORDER_BINDING = 9;

    public static int TAG_ORDER_OTHER_PROPERTY = 10;

    public static int TAG_ORDER_OTHER_TAG = 11;

    public static int TAG_ORDER_TRANSITIONS = 13;

    public static int TAG_ORDER_PRIVATE = 14;

    /**
     * Get a magic number related to the MXML tag that indicates where in the
     * "standard" construction of an MXML tag, it would appear.
     * @param mxmlDocument The MXML document we are referencing
     * @param item The item to get a number for
     *
     * @return Get a number indicating the relative order that this item would
     * appear in an MXML document. Tags that are not recognized, and a null item,
     * get TAG_ORDER_OTHER_TAG.
     */
    public static int getItemOrderNumber(MXMLDocument mxmlDocument, IMXMLTagData item)
    {
        if (item != null)
        {
            String fullTagName = item.getName();
            PrefixedXMLName prefixXMLNameForTag = new PrefixedXMLName(fullTagName, mxmlDocument.getPrefixToXmlNamespaceMap());
            IMXMLCoreLanguage lang = mxmlDocument.getCoreMXMLLanguage();
            // Library, Declarations and Private exist only in MXML 4 languages, so those checks
            // are skipped for older language versions.
            IMXML4Language lang4 = (lang instanceof IMXML4Language)? (IMXML4Language)lang : null;
            if(lang4 != null && lang4.resolveLibrary().equals(prefixXMLNameForTag))
            {
                return TAG_ORDER_LIBRARY;
            }

            if (lang.resolveMetadata().equals(prefixXMLNameForTag))
            {
                return TAG_ORDER_METADATA;
            }

            if (lang.resolveStyle().equals(prefixXMLNameForTag))
            {
                return TAG_ORDER_STYLE;
            }

            if (lang.resolveScript().equals(prefixXMLNameForTag))
            {
                return TAG_ORDER_SCRIPT;
            }

            if(lang4 != null && lang4.resolveDeclarations().equals(prefixXMLNameForTag))
            {
                return TAG_ORDER_DECLARATIONS;
            }

            if(lang.resolveBinding().equals(prefixXMLNameForTag))
            {
                return TAG_ORDER_BINDING;
            }

            if(lang4 != null && lang4.resolvePrivate().equals(prefixXMLNameForTag))
            {
                return TAG_ORDER_PRIVATE;
            }

            // Mask, layout, states and transitions are only recognised in these three namespaces;
            // the same names in other namespaces fall through to TAG_ORDER_OTHER_TAG.
            String namespace = prefixXMLNameForTag.getXMLNamespace();
            String tagName = prefixXMLNameForTag.getName();
            // other mask, states and transitions
            if (namespace.equals("http://www.adobe.com/2006/mxml") ||
                namespace.equals("library://ns.adobe.com/flex/mx") ||
                namespace.equals("library://ns.adobe.com/flex/spark"))
            {
                if (tagName.equals("mask"))
                {
                    return TAG_ORDER_MASK;
                }
                if (tagName.equals("layout"))
                {
                    return TAG_ORDER_LAYOUT;
                }
                if (tagName.equals("states"))
                {
                    return TAG_ORDER_STATES;
                }
                if (tagName.equals("transitions"))
                {
                    return TAG_ORDER_TRANSITIONS;
                }
            }
        }

        return TAG_ORDER_OTHER_TAG;
    }
}
