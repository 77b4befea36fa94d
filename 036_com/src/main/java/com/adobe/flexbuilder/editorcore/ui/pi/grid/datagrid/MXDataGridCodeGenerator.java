package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

import java.util.List;

/**
 * Writes column edits from the configuration tree into an mx DataGrid or AdvancedDataGrid in the
 * MXML model, as one edit batch.
 */
public class MXDataGridCodeGenerator implements IDataGridCodeGenerator {

	/**
	 * Inner member representing the provided column config nodes
	 */
	private List<DataGridColumnConfigTreeNode> modifiedOrCreatedNodes;

	/**
	 * Inner member representing the provided column config nodes which have been deleted
	 */
	private List<DataGridColumnConfigTreeNode> deletedNodes;

	/**
	 * Inner member representing the editable column array
	 */
	private IArray columnArray;

	/**
	 * Inner member representing the datagrid IComponentInstance that we will be modifying
	 */
	private IComponentInstance datagridItem;
	
	
	/**
	 * Inner member representing whether the datagrid that is going to be edited
	 * is a advanced datagrid or not.
	 */
	private boolean isADG;

	public MXDataGridCodeGenerator(final List<DataGridColumnConfigTreeNode> treeNodes,
			final List<DataGridColumnConfigTreeNode> deletedTreeNodes,
			IComponentInstance dataGridItem, IArray columnArray, boolean isADG) {
		this.modifiedOrCreatedNodes = treeNodes;
		this.deletedNodes = deletedTreeNodes;
		this.columnArray = columnArray;

		// Without a supplied array the grid's own columns accessor is used, so new columns are
		// created inside the grid.
		if (columnArray == null)
		{
			// The column array must be an editable column array, so
			// if one hasn't been supplied, use the datagrid's columns
			this.columnArray = dataGridItem.getArrayAccessor(Constants.COLUMNS);
		}

		this.datagridItem = dataGridItem;
		this.isADG = isADG;
	}
	
	public void generate()
	{
		// A null grid means there is nothing to edit, and no edit batch is opened.
		if (this.datagridItem == null)
		{
			return;
		}

		IMXMLModel model = this.datagridItem.getModel();

		// Order matters: deletes run first so that removed columns do not count towards the size
		// check in reorder, and new columns must exist and be attached to their nodes before
		// reorder compares items.
		try {
			// Start an edit batch on the model
			model.beginEditBatch();

			// If there are any columns to delete then delete them
			deleteColumns();

			// If there are any columns to add then add them
			addColumns();

			// Update the model to match the formatter order within the supplied nodes
			reorder();
		} catch (final Exception e) {
			// Any failure is only logged; the finally block still closes the batch, so edits made
			// before the failure stay in the model.
			FlexBuilderEditorCore.log(e.getMessage(), e);
		} finally {
			model.endEditBatch();
		}
	}
	
	/**
	 * Loop through the marked as deleted tree nodes and delete any associated columns
	 * 
	 * @throws ModelEditException
	 */
	private void deleteColumns() throws ModelEditException
	{
		// Throws NullPointerException if the deleted list is null, unlike addColumns, which
		// tolerates a null list.
		for (DataGridColumnConfigTreeNode data : deletedNodes)
		{
			if (data != null)
			{
				IMXMLItem column = data.getItem();
				
				if (column != null)
				{
					// Remove the column of the deleted node
					column.remove();
				}
			}
		}
	}

	/**
	 * Loop through the tree nodes adding any new columns that they contain but that don't currently have
	 * an associated column
	 * 
	 * @throws ModelEditException
	 */
	private void addColumns() throws ModelEditException
	{
		if (modifiedOrCreatedNodes != null)
		{
			for (DataGridColumnConfigTreeNode data : modifiedOrCreatedNodes)
			{
				if (data != null)
				{
					IMXMLItem item = data.getItem();
					
					if (item == null)
					{
						// This MXMLItem needs to be created and added in
						createNewItem(data);
					}
				}
			}
		}
	}

	/**
	 * Create a new dataGrid column and associate it with the specified tree node.
	 * 
	 * @param data - The data grid column configuration tree node
	 * @throws ModelEditException
	 */
	private void createNewItem(DataGridColumnConfigTreeNode data) throws ModelEditException
	{
		// Create a new dataGridColumn
		String columnName = "mx.controls.dataGridClasses.DataGridColumn";
		
		if(this.isADG)
		{
			columnName = "mx.controls.advancedDataGridClasses.AdvancedDataGridColumn";
		}
		
		// The new column is created inside the column array and then set up from the node's
		// non-empty properties.
		IComponentInstance column = (IComponentInstance) columnArray.newInstance(columnName, null, 1);

		// Copy the properties across to the newly created object
		for (DataGridColumnConfigTreeNode.DGColumnProperty property : data.getColumnProperties())
		{
			// Empty values are skipped so that no empty attributes are written, and the grid-level
			// side effect is checked only for the properties written.
			if (!property.getTagValue().equals(""))
			{
				column.setProperty(property.getTagName(),
									property.getTagValue());
				updateDataGridProperty(property);
			}
		}
		
		// Associate the new item
		data.setItem(column);
	}

	/**
	 * Ensure that the model is in the same order as the tree nodes
	 * 
	 * @throws ModelEditException
	 */
	private void reorder() throws ModelEditException
	{
		// Throws NullPointerException if the node list is null, even though addColumns allows it.
		DataGridColumnConfigTreeNode[] tempTreeNode = this.modifiedOrCreatedNodes.toArray(new DataGridColumnConfigTreeNode[0]);

		// If the number of nodes is different from the number of columns then this is increasing
		// and therefore the method can't be called
		if (tempTreeNode.length != this.columnArray.size())
		{
			return;
		}

		// Spin through the nodes ensuring that the underlying XML matches the order of the nodes
		for (int i=0; i < tempTreeNode.length; i++)
		{
			DataGridColumnConfigTreeNode data = tempTreeNode[i];

			// Get the item that the model expected to see in this order
			IMXMLItem expectedOutputItem = data.getItem();

			// Get the item that is in this position in the XML
			IMXMLItem existingOutputItem = this.columnArray.get(i);

			// If these two items aren't the same, then reorder the XML so that
			// the item the model expects is in the correct position
			if (existingOutputItem != expectedOutputItem)
			{
				DesignModelSelection selection = new DesignModelSelection(expectedOutputItem);
				// The expected item is moved to just before the item now at index i, so positions
				// 0 to i end up in node order.
				IDesignModel.IModelPosition position = existingOutputItem.getPosition(0);

				// Move the selection inside of the root item
				datagridItem.getModel().moveSelection(selection, null, position);
			}
			// Update the properties to match the supplied node
			updateProperties(data);
		}
	}

	/**
	 * Update the attributes of the column item to match the node in order
	 * to achieve the correct code generation
	 * 
	 * @param data - The node to use to update the attributes of the item
	 * 
	 * @throws ModelEditException
	 */
	private void updateProperties(DataGridColumnConfigTreeNode data) throws ModelEditException
	{
		IComponentInstance column = (IComponentInstance) data.getItem();

		// Loop through all the properties on the node
		for (DataGridColumnConfigTreeNode.DGColumnProperty property : data.getColumnProperties())
		{
			// If the property is dirty then make sure that the correct value is
			// reflected within the XML
			if (property.isDirty())
			{
				// Look up the value currently set on the column
				IMXMLProperty oldProperty = column.getProperty(property.getTagName());
				// The property has a value on it that needs changing
				if (oldProperty == null ||
					oldProperty.getStringValue() == null ||
					!oldProperty.getStringValue().equals(property.getTagValue()))
				{
					// If the value has been set to empty then delete the properties
					// if they exist
					if (property.getTagValue().equals(""))
					{
						// An empty value means remove the attribute, which is only needed when the
						// attribute exists.
						if (oldProperty != null)
						{
							IProperty prop = column.getProperty(property.getTagName());
							if (prop != null)
							{
								prop.remove();
							}
						}
					}
					else
					{
						// Change the property
						column.setProperty(property.getTagName(),
						       property.getTagValue());
						
						updateDataGridProperty(property);
					}
				}
			}
		}
	}
	
	/**
	 * A wordwrap column needs variable row heights on the grid, so setting it forces
	 * variableRowHeight to true. The name match ignores case.
	 */
	private void updateDataGridProperty(DataGridColumnConfigTreeNode.DGColumnProperty property) throws ModelEditException
	{
		if(property.getTagName() != null)
		{
			if(property.getTagName().equalsIgnoreCase("wordwrap"))
			{
				this.datagridItem.setProperty("variableRowHeight", "true");
			}
		}
	}

	/**
	 * Inner interface storing the constants used within the generation
	 */
	interface Constants
	{
		String COLUMNS = "columns";
	}
}
