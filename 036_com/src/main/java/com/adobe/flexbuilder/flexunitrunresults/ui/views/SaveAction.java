package com.adobe.flexbuilder.flexunitrunresults.ui.views;

import org.eclipse.jface.action.Action;

/**
 *UI elements in the view
 */
public class SaveAction extends Action  
{
	/**
	 * Saving happens only through the drop-down entries built by the creator, not through run.
	 */
	public SaveAction(FlexUnitResultListView flexUnitResultListView2)
	{
		//displays a dropdown menu
		setMenuCreator(new SaveMenuCreator(flexUnitResultListView2));
	}
}
