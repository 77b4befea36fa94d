package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.editorcore.ui.pi.ColumnConfigContentManager;
import com.adobe.flexbuilder.editorcore.ui.pi.IColumnConfigContentProvider;

/**
 * Warns when a column would be sortable on a grid whose dataProvider has paging enabled.
 */
class SortableValidator extends Validator
{
	public static String DG_SORTABLE_PROP = "sortableColumns";
	public static String DG_DATAPROVIDER  = "dataProvider";
	
	public void validate(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, DataGridColumnConfigTreeNode dataColumnConfigTreeNode)
	{
		String sortable = dgColumnProperty.getTagValue();
		
		IColumnConfigContentProvider contentProvider = ColumnConfigContentManager.getContentProvider();
		
		//We only want to process this iff we know paging is enabled on the grid. If not we ignore this test
		if(contentProvider ==  null)
			return;
		
		boolean isPagingEnabled = contentProvider.isPagingEnabled(dgColumnProperty.getComponentInstance(), DG_DATAPROVIDER);
		
		//We only want to process this iff paging is enabled on the grid. If not we ignore this test
		if(!isPagingEnabled)
			return;
		
		
		// An unset grid sortableColumns is treated as empty, which means the default of true.
		String dataGridProperty = "";
		String message = null;
		
		// If a value exists for the property in the data grid property, use that as the value
		if(dgColumnProperty.getComponentInstance().getProperty(DG_SORTABLE_PROP) != null)
			dataGridProperty = dgColumnProperty.getComponentInstance().getPropertyStringValue(DG_SORTABLE_PROP);
		
		// Warns only when both the grid and the column are sortable, whether set explicitly to
		// "true" or left empty.
		if(sortable != null && dataGridProperty != null && (dataGridProperty.equals("") || dataGridProperty.equals(Boolean.TRUE.toString())) && (sortable.equals("")||sortable.equals(Boolean.TRUE.toString())))
			message = ViewMessages.getString("DgColumnProperty.sortable.warningErrorMessage");
			
		setWarning(message);
	}
}
