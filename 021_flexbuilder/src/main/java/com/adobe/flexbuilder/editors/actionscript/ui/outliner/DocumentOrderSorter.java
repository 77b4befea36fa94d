/*
 * Sorter that puts the outline into the order given by TreeElementComparator, both for whole
 * subtrees and for single comparisons. It is the quick outliner's sorter and the default for
 * AlphaSorterAction.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexide.editorcore.ui.outliner.TreeElement;
import com.adobe.flexbuilder.editors.common.ui.outliner.TreeElementComparator;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class DocumentOrderSorter extends ViewerSorter{
    /**
     * Treats elements[0] as the root and sorts every children list beneath it in place, so the
     * model itself keeps the new order.
     */
    public void sort(Viewer viewer, Object[] elements) {
        if(elements.length>0 && elements[0] instanceof ActionScriptTreeElement){
            ActionScriptTreeElement root = (ActionScriptTreeElement)elements[0];
            sortAllChildren(root);            	
        	
        }

    }
    
    private void sortAllChildren(TreeElement root){
        Collections.sort(root.children, new TreeElementComparator());
        Iterator it = root.children.iterator();
        while(it.hasNext()){
            TreeElement next = (TreeElement) it.next();
            if(next.children.size()>0){
                sortAllChildren(next);
            }
        }            	
    }
    
    public int compare(Viewer viewer, Object e1, Object e2) {
        TreeElementComparator comp = new TreeElementComparator();
        return comp.compare(e1,e2);
    }

}
