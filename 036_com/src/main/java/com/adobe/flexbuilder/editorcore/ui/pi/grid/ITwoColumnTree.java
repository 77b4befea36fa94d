/*
 * Contract for a two-column property tree that is built from a parent composite, a properties
 * model and editor actions, and exposes its JFace viewer and SWT control.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.editorcore.ui.pi.EditorActions;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ITwoColumnTree
{
	void initialize(Composite parent, IPropertiesModel model, EditorActions actions);
	public AbstractTreeViewer getTreeViewer();
	public Control getControl();

	void updateItemWithData(Object data);
	/**
	 * Settings are saved into and restored from a dialog settings section the caller supplies.
	 */
	void saveSettings(IDialogSettings inSection);
	void restoreSettings(IDialogSettings inSection);
	
	/**
	 * Widths come back as an array, while setColumnWidths takes the two widths as separate
	 * arguments.
	 */
	int[] getColumnWidths();
	public void setColumnWidths(int columnOne, int columnTwo);
	
	public void setColumnNames(String Column1, String column2);
	public void setColumnProperties(String Column1, String column2);
	public void applyEditorValue();
	
	public void saveScrollPosition();
	public void restoreScrollPosition();
}
