/*
 * Extends a component-instance tag with creation of child component tags, and with a check of
 * whether the component's separate definition model holds visual children. Both insertion
 * overloads build an MXMLSelection and hand it to newChild. definitionHasVisibleChildren gets the
 * definition through the cached getComponentDefinition and releases it afterwards.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.XMLName;

import java.util.Iterator;
import java.util.List;

/**
 * Corresponds to an instance of a class which can contain children.
 */
class ContainerInstance extends ComponentInstance implements IContainerInstance {
	//////////////////////////////////////////////////////////////////////////
	// New child support
	//////////////////////////////////////////////////////////////////////////
	public IComponentInstance newComponentInstance(XMLName name) throws ModelEditException {
		return (IComponentInstance)newChildTag(name,null,0);
	}

	// Without 'before', the new child goes after the last existing child.
	public IComponentInstance newComponentInstance(XMLName name, IMXMLItem before, int op) throws ModelEditException {
		// Callers must pass a direct child of this container as 'before', or null.
		assert before==null || before.getParent()==this;
		MXMLSelection insertSel;
		if (before==null) {
			List children = getChildren();
			if (children == null || children.size() == 0) {
				// An empty container anchors the insertion on this tag itself. Otherwise the
				// selection is built from the last child, so with three children it is taken from
				// children.get(2).
				insertSel = new MXMLSelection(this,false);
			} else {
				insertSel = new MXMLSelection((IMXMLItem)children.get(children.size()-1),true);
			}
		} else {
			insertSel = MXMLSelection.selectionBefore(before);	
		}
		return (IComponentInstance)newChild(name, insertSel, op);
	}
	
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.mxmlmodel.IComponentInstance#definitionHasVisibleChildren()
     */
    public boolean definitionHasVisibleChildren() {
    	IMXMLModel definitionModel = null;
        
        try
        {
	    	// The finally block releases the model obtained here on every return path, including
	    	// the early false returns below.
	    	definitionModel = getComponentDefinition();
	    	if(definitionModel == null)
	            return false;
	        
	    	// root might be null
	        IMXMLItem definitionRoot = definitionModel.getRoot();
	        if(definitionRoot == null)
	        	return false;
	            
	        // Only direct children of the definition root are examined. Non-component children are
	        // skipped, and the first visual component found ends the search with true.
	        for(Iterator iter = definitionRoot.getChildren().iterator(); iter.hasNext(); )
	        {
	            Object child = iter.next();
	            if(child instanceof IComponentInstance)
	            {
	                if(((IComponentInstance)child).isVisual())
	                    return true;
	            }
	        }
	        
	        return false;
        }
        finally
        {
        	// release the acquired model
        	if(definitionModel != null)
        		definitionModel.release();
        }
    }
}
