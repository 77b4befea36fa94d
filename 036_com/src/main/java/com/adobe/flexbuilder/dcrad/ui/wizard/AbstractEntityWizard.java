package com.adobe.flexbuilder.dcrad.ui.wizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * Holds the elements checked in the introspection page so the wizard's later pages can read them.
 */
public abstract class AbstractEntityWizard extends Wizard
{
	protected Object[] checkedElements;
	
	/**
	 * Set the elements that were checked in the introspection page's tree.
	 * 
	 * @param selectedNodes The elements that were checked in the introspection page.
	 */
	public void setCheckedElements(Object [] selectedNodes)
	{
		// Stores the caller's array itself; null is accepted.
		checkedElements = selectedNodes;
	}
	
	/**
	 * Get the elements that were checked in the introspection page. 
	 * @return the checked elements
	 */
	public Object[] getCheckedElements()
	{
		return checkedElements;
	}
}
