/*
 * Filter action whose filter drops every ActionScriptTreeElement flagged static, whatever its
 * type; other objects pass.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFilterAction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * 
 *  Filter action to exclude static members from the tree
 */
public class ExcludeStaticsAction extends AbstractFilterAction {
    
    public ExcludeStaticsAction(String text) {
        super(text);
    }

    public ViewerFilter getFilter(){
        return new ViewerFilter(){
            public boolean select(Viewer viewer, Object parentElement, Object element) {
		        if(element instanceof ActionScriptTreeElement){
		        	// A viewer filter is asked only about children of shown nodes, so dropping a
		        	// static element also hides all of its children.
		        	return ((ActionScriptTreeElement)element).isStatic != true;
		        }
		        return true;
		    }
        };
    }
}
