package com.adobe.flexbuilder.mxmlmodel;

/** 
 * A simple override action to remove a component from the component tree.
 * The 'target' property indicates the name of the component to be removed.
 */
public class RemoveChild extends ComponentInstance implements IRemoveChild
{
    /**
     * The reference reads and writes this override's "target" property.
     */
    private ItemRef targetRef = new ItemRef(this, "target");   

	public RemoveChild()
	{	
	}
	
    /**
     * Returns the 'target" property of this override. In this
     * case, this is a reference to the component to be removed.
     */
	public IItemRef getTarget()
	{
		return targetRef;
	}
}
