package com.adobe.flexide.css.core;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSItem;
import com.adobe.flexide.editorcore.ui.outliner.DesignItemLabelProvider;

/**
 * Offsets, lengths, names and children of the items of a CSS model, as shown in outlines.
 */
public class CSSModelOutlineContentUtility
{
    /**
     * @return the offset of the item, or -1 if it is not a design item
     */
    public static int getOffset(Object designItem)
    {
        if (designItem instanceof IDesignItem)
            return ((IDesignItem)designItem).getOffset();
        return -1;
    }

    /**
     * @return the length of the item, or -1 if it is not a design item
     */
    public static int getLength(Object designItem)
    {
        if (designItem instanceof IDesignItem)
            return ((IDesignItem)designItem).getLength();
        return -1;
    }

    /**
     * @return the label of the item, as the CSS outline shows it
     */
    public static String getName(Object designItem)
    {
        // A label provider is created for each call and disposed in finally, so none outlives the
        // lookup, even when getText throws.
        DesignItemLabelProvider labelProvider = new DesignItemLabelProvider();
        try
        {
            return labelProvider.getText(designItem);
        }
        finally
        {
            labelProvider.dispose();
        }
    }

    /**
     * Only CSS items (rules) expand.
     */
    public static boolean hasChildren(Object element)
    {
        // The cast relies on every ICSSItem also being an IDesignItem; getCSSModelChildren relies
        // on the same.
        return element instanceof ICSSItem && ((IDesignItem)element).hasChildren();
    }

    /**
     * @return the children of a CSS item, an empty array for anything else
     */
    public static Object[] getCSSModelChildren(Object parentElement)
    {
        if (parentElement instanceof ICSSItem)
            return ((IDesignItem)parentElement).getChildren().toArray();
        return new Object[0];
    }

    /**
     * @return the top level items (rules) under the root item of a CSS model
     */
    public static Object[] getCSSModelRootChildren(Object root)
    {
        // Any design item is accepted as the root, not only CSS items; anything else yields an
        // empty array.
        if (root instanceof IDesignItem)
            return ((IDesignItem)root).getChildren().toArray();
        return new Object[0];
    }
}
