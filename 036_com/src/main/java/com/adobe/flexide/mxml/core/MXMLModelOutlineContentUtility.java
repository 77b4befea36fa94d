package com.adobe.flexide.mxml.core;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexide.mxml.core.ui.outliner.MXMLContentProvider;

/**
 * A utility class to get offsets and length of the MXML model content
 * 
 */
public class MXMLModelOutlineContentUtility
{
    /**
     * Get the offset of the MXML model item.
     * 
     * @param designItem the designItem from Outline selection
     * @return int the offset value, or -1 if it is not a design item
     * 
     */
    public static int getOffset(Object designItem)
    {
        // A non-design item yields -1 rather than an exception, so callers must check for a
        // negative result.
        int offset = -1;
        if (designItem instanceof IDesignItem)
        {
            IDesignItem elem = (IDesignItem)designItem;
            offset = elem.getOffset();
        }
        return offset;
    }

    /**
     * Get the length of the MXML model item.
     * 
     * @param designItem the designItem from Outline selection
     * @return int the length value, or -1 if it is not a design item
     * 
     */
    public static int getLength(Object designItem)
    {
        int length = -1;
        if (designItem instanceof IDesignItem)
        {
           IDesignItem elem = (IDesignItem)designItem;
           length = elem.getLength();
        }
        return length;
    }
    
    /**
     * Get if the DesignItem element has children.
     * 
     * @param element the designItem from Outline selection
     * @return boolean
     * 
     */
    public static boolean hasChildren(Object element) 
    {
        // A new content provider is built for MXMLVersion.CURRENT on every call. Nothing is cached
        // between calls.
        MXMLVersion mxmlVer = MXMLVersion.CURRENT;
        MXMLContentProvider mxmlProvider = new MXMLContentProvider(mxmlVer);
        return mxmlProvider.hasChildren(element);
    }


    /**
     * Gets the children of the given MXML model item selected in the outline. 
     * 
     * @param parentElement the selected item
     * @return Object[] the child array of selected Object
     * 
     */
    public static Object[] getMXMLModelChildren(Object parentElement) 
    {
        // A non-design item gets an empty array, never null, so callers can iterate the result
        // directly.
        Object[] children = new Object[0];
        if (parentElement instanceof IDesignItem) 
        {
            MXMLVersion mxmlVer = MXMLVersion.CURRENT;
            MXMLContentProvider mxmlProvider = new MXMLContentProvider(mxmlVer);
            children = mxmlProvider.getChildren(parentElement);
        } 
        return children; 
    }
}
