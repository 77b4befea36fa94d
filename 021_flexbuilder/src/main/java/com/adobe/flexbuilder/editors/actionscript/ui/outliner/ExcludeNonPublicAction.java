/*
 * Filter action whose filter hides outline elements that are not public. Containers, imports and
 * objects that are not ActionScriptTreeElements always stay.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFilterAction;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ExcludeNonPublicAction extends AbstractFilterAction {
    
    public ExcludeNonPublicAction(String text) {
        super(text);
    }

    public ViewerFilter getFilter(){
        return new ViewerFilter(){
            public boolean select(Viewer viewer, Object parentElement, Object element) {
		        if(element instanceof ActionScriptTreeElement){
		        	ActionScriptTreeElement elm = (ActionScriptTreeElement)element;
		        	// Containers are kept even when not public so that their public members can
		        	// still appear beneath them.
		        	if(elm.isContainer||elm.type==ActionScriptTreeElement.IMPORT){
		        		return true;
		        	}
		        	return elm.isPublic;
		        }
		        return true;
		    }
        };
    }
}
