/*
 * Supplies an alphabetical sorter for the ActionScript outline and names DocumentOrderSorter as
 * the default to return to. AlphaSorter reorders the model's children lists in place with
 * AlphaElementComparator, recursing through every subtree of the first element the viewer passes
 * in. Its compare method delegates to the same comparator for single comparisons.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractSortAction;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class AlphaSorterAction extends AbstractSortAction {

    private class AlphaElementComparator implements Comparator {

        /**
         * Ordering: the element with id "0importTreeElem" comes first, then elements sort by type
         * number ascending, so with CLASS 0 and FUNCTION 4, classes precede functions. Elements of
         * equal type compare their text ignoring case, so "apple" sorts before "Banana".
         */
        public int compare(Object o1, Object o2) {
            ActionScriptTreeElement left = (ActionScriptTreeElement)o1; 
            ActionScriptTreeElement right = (ActionScriptTreeElement)o2; 
            // The import group is ordered before every other element.
            boolean leftImport = left.id.equals("0importTreeElem");
            boolean rightImport = right.id.equals("0importTreeElem");
            if(leftImport && rightImport){
            	return 0;
            }else if(leftImport){
            	return -1;
            }else if(rightImport){
            	return 1;
            }
            
            if(left.type==right.type){
                if(left.text.equals(right.text)){
                    return 0;
                }else if(left.text.compareToIgnoreCase(right.text) < 0){
                    return -1;
                }else if(left.text.compareToIgnoreCase(right.text) > 0){
                    return 1;
                }else{
                    // Reached only when the texts differ just in case: "Foo" sorts before "foo"
                    // because "F" is lower than "f".
                    return left.text.compareTo(right.text) < 0 ? -1 : 1;
                }
            }else if(left.type>right.type){
                return 1;
            }else{
                return -1;
            }
        }    
            
    }
    
    private class AlphaSorter extends ViewerSorter{
        public void sort(Viewer viewer, Object[] elements) {
            // The first element is taken as the root; its children lists are sorted in place, and
            // the elements array itself is not reordered here.
            if(elements.length>0 && elements[0] instanceof ActionScriptTreeElement){
	            ActionScriptTreeElement root = (ActionScriptTreeElement)elements[0];
	            sortAllChildren(root);            	
            }
        }
            
        private void sortAllChildren(TreeElement root){
            Collections.sort(root.children, new AlphaElementComparator());
            Iterator it = root.children.iterator();
            while(it.hasNext()){
                TreeElement next = (TreeElement) it.next();
                if(next.children.size()>0){
                    sortAllChildren(next);
                }
            }            	
        }
            
        public int compare(Viewer viewer, Object e1, Object e2) {
            AlphaElementComparator comp = new AlphaElementComparator();
            return comp.compare(e1,e2);
        }
            
    }
    
    /**
     *  Constructor for action
     */
    public AlphaSorterAction(String text) {
        super(text);
    }

    public ViewerSorter getSorter() {
        return new AlphaSorter();
    }
    
    public ViewerSorter getDefaultSorter(){
        return new DocumentOrderSorter();
    }
}
