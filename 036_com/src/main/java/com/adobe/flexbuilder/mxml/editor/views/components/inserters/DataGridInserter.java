/*
 * Inserts a data grid tag through the insertion manager, selects it and seeds its columns array
 * with three DataGridColumn children. Each column gets a localized header text and a dataField of
 * col1, col2 or col3. All edits run inside one model edit batch, and the batch is closed in a
 * finally block on every path.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

public class DataGridInserter implements IComponentInserter
{

	public DataGridInserter()
	{
	}
	
	@SuppressWarnings("nls")
	public void insertComponent(IComponentInsertionManager tagInserter, IComponentInsertParams params,
			boolean bAutoApply) {
		IMXMLModel model = params.getModel();		
		IComponentInstance gridTag = null;
		// The batch opens before the base insert, so the grid tag and its columns are grouped in
		// one batch; endEditBatch in finally pairs with it even when an edit throws.
		model.beginEditBatch();
		try
		{
			gridTag = tagInserter.doBaseTagInsert(params);
			// create a couple of items in the grid
			IArray columns = null;
			if (gridTag != null) {
				columns = gridTag.getArrayAccessor("columns");
				model.getSelectionProvider().setSelection(new DesignModelSelection(gridTag));
			}
			// If the base insert returned null or the tag has no columns accessor, columns stays
			// null and the grid is left with no columns.
			if (columns != null) {
				IComponentInstance datagridColumn = (IComponentInstance) columns.newInstance("mx.controls.dataGridClasses.DataGridColumn", null, 0);
				// A null from newInstance skips only that column's properties; the next column is
				// still created.
				if (datagridColumn != null) {
					datagridColumn.setProperty("headerText", Messages.getString("DataGridInserter.DefaultColumn1Label"));
					datagridColumn.setProperty("dataField", "col1");
				}
				datagridColumn = (IComponentInstance) columns.newInstance("mx.controls.dataGridClasses.DataGridColumn", null, 0);
				if (datagridColumn != null) {
					datagridColumn.setProperty("headerText", Messages.getString("DataGridInserter.DefaultColumn2Label"));
					datagridColumn.setProperty("dataField", "col2");
				}
				datagridColumn = (IComponentInstance) columns.newInstance("mx.controls.dataGridClasses.DataGridColumn", null, 0);
				if (datagridColumn != null) {
					datagridColumn.setProperty("headerText", Messages.getString("DataGridInserter.DefaultColumn3Label"));
					datagridColumn.setProperty("dataField", "col3");
				}
			}
		}
		catch (ModelEditException e)
		{
			// Read-only failures are swallowed silently, other edit failures are logged and
			// printed, and the method returns normally in both cases.
			if (!e.isReadOnly())
			{
				MXMLPlugin.log("DataGridInserter.insertComponent ", e); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
		finally
		{
			model.endEditBatch();
		}
	}

}
