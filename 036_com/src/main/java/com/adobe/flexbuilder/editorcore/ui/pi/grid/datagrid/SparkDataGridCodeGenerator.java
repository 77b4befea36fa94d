package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;

import java.util.Iterator;
import java.util.List;

/**
 * Writes column edits into a Spark DataGrid. Spark columns sit in columns > ArrayList > source >
 * array of GridColumn.
 */
public class SparkDataGridCodeGenerator implements IDataGridCodeGenerator {

	/**
	 * Inner member representing the provided column config nodes
	 */
	private List<DataGridColumnConfigTreeNode> modifiedOrCreatedNodes;

	/**
	 * Inner member representing the provided column config nodes which have been deleted
	 */
	private List<DataGridColumnConfigTreeNode> deletedNodes;
	
	/**
	 * Inner member representing the columns list of MXMLItems
	 */
	private List<? extends IMXMLItem> columnList;

	/**
	 * Inner member representing the datagrid IComponentInstance that we will be modifying
	 */
	private IComponentInstance datagridItem;
	
	/**
	 * Inner interface storing the constants used within the generation
	 */
	interface Constants
	{
		String COLUMNS = "columns";
		String SOURCE = "source";
		String ITEMRENDERER = "itemRenderer";
		String DATAFIELD = "dataField";
		String EDITINCODE = "<edit in code>";
	}
	
	/**
	 * 	Creates the SparkDataGridCodeGenerator object
	 * 
	 * @param treeNodes - The modified or created nodes list
	 * @param deletedTreeNodes - The deleted nodes list
	 * @param dataGridItem - The parent item for the modified/created and deleted nodes
	 * @param columnList - The list of columns MXMLItems within the datagrid
	 * @param isADG - Whether this Spark Datagrid is an ADG
	 */
	public SparkDataGridCodeGenerator(final List<DataGridColumnConfigTreeNode> treeNodes,
			final List<DataGridColumnConfigTreeNode> deletedTreeNodes,
			IComponentInstance dataGridItem,
			List<? extends IMXMLItem> columnList,
			boolean isADG) {
		this.modifiedOrCreatedNodes = treeNodes;
		this.deletedNodes = deletedTreeNodes;
		this.datagridItem = dataGridItem;
				
		// A null list is resolved from the model here; if the structure is still missing, reorder
		// tries again after columns are added.
		this.columnList = columnList;

		if (columnList == null) 
		{
			setColumnList();
		}
	}
	
	/**
	 * Inner method to set the columnList member. This method is called when the columnList is null
	 */
	private void setColumnList()
	{
		// Get the columns property and ensure that the columns children items
		// are in the same order as the tree nodes
		Iterator<? extends IMXMLItem> itr = datagridItem.getProperties().iterator();
		
		// The grid's properties are scanned first, so getPropertyValue is only called when a
		// columns tag is present.
		boolean isColumnsNotNull = false;
		while (itr.hasNext())
		{
			IMXMLItem child = itr.next();
			if(child.getName().getName().equals(Constants.COLUMNS))
			{
				isColumnsNotNull = true;
				break;
			}
		}
		
		if(isColumnsNotNull)
		{
			//Get the columns property value
			Object columns = datagridItem.getPropertyValue(Constants.COLUMNS);
			if(columns instanceof IComponentInstance)
			{
				IComponentInstance columnsArrayList = (IComponentInstance) columns;
				IMXMLProperty columnsArrayListSource = columnsArrayList.getChildProperty(Constants.SOURCE);
				if(columnsArrayListSource != null)
				{
					// Only the first child of source is treated as the column array.
					IMXMLItem columnsGridArray = (IMXMLItem)columnsArrayListSource.getChildren().get(0);
					columnList = columnsGridArray.getChildren();
				}
			}
		}
	}

	/**
	 * Inner method to generate the code for the changes to the datagrid
	 */
	public void generate()
	{
		if (this.datagridItem == null)
		{
			return;
		}

		IMXMLModel model = this.datagridItem.getModel();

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
			FlexBuilderEditorCore.log(e.getMessage(), e);
		} finally {
			model.endEditBatch();
			// A refresh follows only when the edit both deleted and kept or added columns. This
			// throws NullPointerException if either list is null.
			if(deletedNodes.size() > 0 && modifiedOrCreatedNodes.size() > 0)
			{
				// Refresh the model when columns were both deleted and modified or created
				model.refresh();
			}		
		}
	}

	/**
	 * Loop through the marked as deleted tree nodes and delete any associated columns
	 * 
	 * @throws ModelEditException
	 */
	private void deleteColumns() throws ModelEditException
	{
		// Throws NullPointerException if the deleted list is null.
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
		String columnName = "spark.components.gridClasses.GridColumn";
		
		// Get the columns property value
		IComponentInstance columnsArrayList = (IComponentInstance) this.datagridItem.getPropertyValue(Constants.COLUMNS);
		// The first column on a grid with no columns also creates the ArrayList that holds it.
		if( columnsArrayList == null)
		{
			//There are no columns in the grid. We need to create an ArrayList and hook it up to grid
			XMLName arrayList = this.datagridItem.getModel().getNamespaceHelper().getTagForClass("mx.collections.ArrayList");
			columnsArrayList = (IComponentInstance) this.datagridItem.newPropertyValue("columns", arrayList, 2);
		}
		
		XMLName gridColumnXMLName = this.datagridItem.getDesignModel().getNamespaceHelper().getTagForClass(columnName);

		// newPropertyValue adds a GridColumn under source, and the new one is expected to be the
		// last child of the array.
		columnsArrayList.newPropertyValue("source", gridColumnXMLName, 2);
			
		//Now that we have added and hooked up the ArrayList and gridColumn we can get its source
		IMXMLProperty columnsArrayListSource = columnsArrayList.getChildProperty("source");
		// Only the first child of source is used as the column array.
		IMXMLItem arrayList = (IMXMLItem)columnsArrayListSource.getChildren().get(0);
		
		//Now that the Grid Column is hooked up properly we get the gridColumn we just added.
		List<? extends IMXMLItem> gridColumns = arrayList.getChildren();
		IComponentInstance column = (IComponentInstance) gridColumns.get(gridColumns.size() - 1);
			
		// Copy the attributes across to the newly created object
		for (DataGridColumnConfigTreeNode.DGColumnProperty property : data.getColumnProperties())
		{
			// For an inline item renderer the attributes are not copied here
			if (!property.getTagValue().equals("") && !data.isInlineItemRenderer())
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
		DataGridColumnConfigTreeNode[] tempTreeNode = this.modifiedOrCreatedNodes.toArray(new DataGridColumnConfigTreeNode[0]);

		// If the number of nodes is different from the number of columns then this is increasing
		// and therefore the method can't be called
		if (columnList == null)
		{
			setColumnList();
		}
		
		// Reordering goes by position, so it needs a resolved list with exactly as many columns as
		// nodes; otherwise property updates are skipped too.
		if(columnList == null || tempTreeNode.length != columnList.size())
		{
			//The node count does not match the column count, so nothing is reordered
			return;
		}
		
		// Spin through the nodes ensuring that the underlying XML matches the order of the nodes
		for (int i=0; i < tempTreeNode.length; i++)
		{
			DataGridColumnConfigTreeNode data = tempTreeNode[i];

			// Get the item that the model expected to see in this order
			IMXMLItem expectedOutputItem = data.getItem();

			// Get the item that is in this position in the XML
			//Get the columns property value
			IComponentInstance colp = (IComponentInstance) datagridItem.getPropertyValue(Constants.COLUMNS);
			//Get the grid column array
			IMXMLProperty gridColumns = colp.getChildProperty(Constants.SOURCE);
			//Get the array object
			IMXMLItem column = (IMXMLItem) gridColumns.getChildren().get(0);
			//Get the column item
			IMXMLItem existingOutputItem = column.getChildren().get(i);
			
			// If these two items aren't the same, then reorder the XML so that
			// the item the model expects is in the correct position
			if (existingOutputItem != expectedOutputItem)
			{
				DesignModelSelection selection = new DesignModelSelection(expectedOutputItem);
				// The expected item is moved to just before the item now at index i, so positions
				// 0 to i match node order.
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
						// An empty value removes the attribute, even on inline item renderer
						// columns.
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
						// Change the property, unless the column uses an
						// inline item renderer
						if (!data.isInlineItemRenderer())
						{
							column.setProperty(property.getTagName(),
							           property.getTagValue());
							updateDataGridProperty(property);
						}
					}
				}
			}
		}			
	}

	/**
	 * Update the data grid custom property called "variableRowHeight"
	 * 
	 * @param property - The DGColumnProperty to check the tag name against
	 * 
	 * @throws ModelEditException
	 */
	private void updateDataGridProperty(DataGridColumnConfigTreeNode.DGColumnProperty property) throws ModelEditException
	{
		// A wordwrap column needs variable row heights on the grid. The name match ignores case.
		if(property.getTagName() != null)
		{
			if(property.getTagName().equalsIgnoreCase("wordwrap"))
			{
				this.datagridItem.setProperty("variableRowHeight", "true");
			}
		}
	}
}
