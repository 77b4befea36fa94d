package com.adobe.flexbuilder.editors.common.ui.outliner;


import com.adobe.flexide.editorcore.ui.outliner.TreeElement;
import java.util.Comparator;

/**
 * Orders TreeElements by ascending offset, e.g. 10 before 25. Both arguments must be TreeElements
 * or a ClassCastException follows.
 */
public class TreeElementComparator
    implements Comparator
{
    /**
     * Compare the TreeElements offsets, so that we can order them by ascending offset.
     */
    public int compare(Object o1, Object o2)
    {
        TreeElement element1 = (TreeElement)o1;
        TreeElement element2 = (TreeElement)o2;
        
        // Equal offsets compare as 0, so a stable sort keeps their original order.
        if (element1.offset == element2.offset)
        {
            return 0;
        }
        else if (element1.offset > element2.offset)
        {
            return 1;
        }
        
        return -1;
    }
}
