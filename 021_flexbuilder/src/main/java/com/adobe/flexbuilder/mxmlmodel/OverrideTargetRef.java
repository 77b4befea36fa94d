/*
 * Item reference for a state override's target property, where an empty or missing binding
 * expression stands for the component owning the enclosing state. Reading and writing keep to that
 * convention: getItem maps an empty expression to the owner, and setItem given the owner removes
 * the property instead of writing it.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;

class OverrideTargetRef extends ItemRef {
	public OverrideTargetRef(IComponentInstance host, String property) {
		super (host, property);
	}

	public IMXMLItem getItem() {
		String expr = getBindingExpression();
		
		if (expr == null || expr.equals(IMXMLConstants.emptyString)) {
			return getOwningComponent();
		}
		else {
			return super.getItem();
		}
	}
	
	public void setItem(IMXMLItem item)
	throws ModelEditException
    {
		if (item == getOwningComponent()) {
			IProperty property = 
				myHost.getProperty(myProperty);
			
			if (property != null) {
				property.remove();
			}
			
		}
		else {
			super.setItem(item);
		}		
    }
	
	/**
	 * Find the component that contains the nearest state enclosing the host,
	 * or null if the host is not inside a state.
	 */
	public IComponentInstance getOwningComponent() {
		IMXMLItem parent = myHost.getParent();
		while (parent != null && !(parent instanceof IState)) {
			parent = parent.getParent();
		}
		if (parent != null) {
			// Starts the component search from the state's parent so the state itself is skipped.
			parent = parent.getParent();
		}
		while (parent != null && !(parent instanceof IComponentInstance)) {
			parent = parent.getParent();
		}
		return (IComponentInstance)parent;
	}
};
