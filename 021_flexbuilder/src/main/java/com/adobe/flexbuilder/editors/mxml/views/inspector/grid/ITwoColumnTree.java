package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.EditorActions;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A common interface for two-column tree views.
 */
public interface ITwoColumnTree
{	
	/**
	 * Initializes the tree within the given parent container.
	 * 
	 * @param inParent the parent composite to use when constructing
	 * the tree.
	 * @param inModel the model.
	 * @param inActionAdapter the action provider.
	 */
	public void initialize(Composite inParent, IPropertiesModel inModel, EditorActions inActionAdapter);
	
	/**
	 * Return the {@link AbstractTreeViewer}
	 * of consequence to the implementing element.
	 * 
	 * @return the {@link AbstractTreeViewer}
	 * of consequence to the implementing element.
	 */
	public AbstractTreeViewer getTreeViewer();
	
	/**
	 * Returns the control of consequence to the implementing element.
	 * 
	 * @return the control of consequence to the implementing element.
	 */
	public Control getControl();
	
	/**
	 * Refreshes the data contained within the specified {@code inElement}.
	 * 
	 * @param inElement the element to refresh.
	 */
	public void updateItemWithData(Object inElement);
	
	/**
	 * 
	 * @param inDialogSettings the dialog settings to persist any state to.
	 */
	public void saveSettings(IDialogSettings inDialogSettings);
	
	/**
	 * 
	 * @param inDialogSettings the dialog settings that hold any persisted state to this
	 * class.
	 */
	public void restoreSettings(IDialogSettings inDialogSettings);
	
	/**
	 * 
	 * @return the column widths.
	 */
	public int[] getColumnWidths();
	
	/**
	 * Sets the width to use for both columns.
	 * 
	 * @param inFirstWidth the width to use for the first column.
	 * @param inSecondWidth the width to use for the second column.
	 */
	public void setColumnWidths(int inFirstWidth, int inSecondWidth);
	
	/**
	 * Sets the names for explicit, individual columns.
	 * 
	 * @param inFirstName the name to use for the first column.
	 * @param inSecondName the name to use for the second column.
	 */
	public void setColumnNames(String inFirstName, String inSecondName);
	
	/**
	 * Sets the properties to display for column 1 and 2 in the TwoColumnTree
	 * @param inColumn1 the property for the first column.
	 * @param inColumn2 the property for the second column.
	 */
	public void setColumnProperties(String inColumn1, String inColumn2);
	
	/**
	 * Applies the value, if any, found in the current editor.
	 */
	public void applyEditorValue();
	
	/**
	 * Remembers the current scroll position.
	 */
	public void saveScrollPosition();
	
	/**
	 * Restores the scroll position if one was previously recorded.
	 */
	public void restoreScrollPosition();
}
