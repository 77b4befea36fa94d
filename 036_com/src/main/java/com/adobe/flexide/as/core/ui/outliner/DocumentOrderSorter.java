/*
 * Keeps the outline in the order given by TreeElementComparator. sort reorders the children lists
 * of the first top-level element's subtree in place, and compare hands each pair to a fresh
 * comparator. ActionScriptOutliner installs this sorter on creation, and AlphaSorterAction returns
 * it as its default sorter.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexide.editorcore.ui.outliner.TreeElement;
import com.adobe.flexide.editorcore.ui.outliner.TreeElementComparator;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class DocumentOrderSorter extends ViewerSorter
{
	public void sort(Viewer viewer, Object[] elements)
    {
        if (elements.length > 0)
        {
        	// An empty array, or a first element that is not an ActionScript element, leaves the
        	// tree as it is; the elements array itself is not reordered here.
        	if (elements[0] instanceof ActionScriptTreeElement)
        	{
        		ActionScriptTreeElement top = (ActionScriptTreeElement)elements[0];
	            sortAllChildren(top);
	        }
        }
    }

    /**
     * Recursively sorts all elements in the tree
     * @param parent The parent to sort all children below
     */
    private void sortAllChildren(TreeElement parent)
    {
        Collections.sort(parent.children, new TreeElementComparator());

        Iterator<TreeElement> it = parent.children.iterator();
        while (it.hasNext())
        {
            TreeElement kid = it.next();

            if (kid.children.size() > 0)
            {
                sortAllChildren(kid);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object e1, Object e2)
    {
    	TreeElementComparator comp = new TreeElementComparator();
        return comp.compare((TreeElement) e1, (TreeElement) e2);
    }
}
