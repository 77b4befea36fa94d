/*
 * Inserts a Spark DataGrid into an MXML model, already filled with sample content. Inside one edit
 * batch it inserts the base tag, sets requestedRowCount to 4 and selects the new tag. It then adds
 * three grid columns, an inline data provider of four objects and a typical item. Column N binds
 * to the field "dataFieldN", and the sample objects fill those same field names, so the
 * placeholder rows show in every column.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters.spark;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.views.components.inserters.Messages;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

import java.util.List;

public class DataGridInserter implements IComponentInserter
{
	
	/**
	 * The showDialog flag is ignored; insertion always proceeds without a dialog.
	 */
	public void insertComponent (IComponentInsertionManager componentInsertionManager, IComponentInsertParams params, boolean showDialog)
	{
		IMXMLModel model = params.getModel();
		// The batch groups all of the edits below, and the finally block ends it even if an edit
		// throws.
		model.beginEditBatch();
		try
		{			
			IComponentInstance dataGridTag = generateDataGridSimpleProperties(componentInsertionManager, params);
			
			model.getSelectionProvider().setSelection(new DesignModelSelection(dataGridTag));
			
			//set properties based on const values 
			if(dataGridTag != null)
			{							
				generateGridColumns(dataGridTag);
				generateInlineDataProvider(dataGridTag);
				generateInlineTypicalItem(dataGridTag);
			}
		}
		catch (ModelEditException e)
		{
			// Edits refused because the model is read-only are dropped silently; other edit
			// failures are logged and printed.
			if (!e.isReadOnly())
			{
				MXMLPlugin.log("DataGridInserter.insertComponent ", e); //$NON-NLS-1$
				e.printStackTrace();
			}
			// If it is read-only no need to let the user know
		}
		finally
		{				
			model.endEditBatch();
		}
	}
	
	/**
	 * Builds the dataProvider as an ArrayList holding four Object entries, each with dataField1,
	 * dataField2 and dataField3 set to the localized sample text plus a running number.
	 */
	private void generateInlineDataProvider(IComponentInstance dataGridTag) throws ModelEditException
	{
		XMLName ArrayListXMLName = dataGridTag.getModel().getNamespaceHelper().getTagForClass("mx.collections.ArrayList"); //$NON-NLS-1$
		IComponentInstance dataProviderArrayList = (IComponentInstance) dataGridTag.newPropertyValue(Constants.DATAPROVIDER, ArrayListXMLName, 2);
		
		XMLName objectXmlName = dataGridTag.getDesignModel().getNamespaceHelper().getTagForClass(Constants.OBJECT);
		// Each call adds one Object under the ArrayList's "source" property, four in all.
		for(int i = 0; i < 4; i++)
			dataProviderArrayList.newPropertyValue("source", objectXmlName, 2); //$NON-NLS-1$
		
		// The new objects are read back as the children of the first child of the "source"
		// property.
		List<? extends IMXMLItem> objectList = ((IMXMLItem) dataProviderArrayList.getChildProperty("source").getChildren().get(0)).getChildren(); //$NON-NLS-1$
				
		// The counter goes up only for component instances, so the values run 1 to 4 in order; the
		// second object gets the sample text plus 2 in all three fields.
		int i = 1;
		String dataString = Messages.getString("SparkDataGridInserter.DataProviderDataString");
		for(IMXMLItem object : objectList)
		{
			if(object instanceof IComponentInstance)
			{
				IComponentInstance objectComponentInstance = (IComponentInstance)object;			
				objectComponentInstance.setProperty(Constants.DATAFIELD_1, dataString + i);
				objectComponentInstance.setProperty(Constants.DATAFIELD_2, dataString + i);
				objectComponentInstance.setProperty(Constants.DATAFIELD_3, dataString + i);
				i++;
			}
		}
	}
	
	/**
	 * Adds one Object as the typicalItem, with the same three field names all set to the localized
	 * typical-item text.
	 */
	private void generateInlineTypicalItem(IComponentInstance dataGridTag) throws ModelEditException
	{
		XMLName objectXmlName = dataGridTag.getDesignModel().getNamespaceHelper().getTagForClass(Constants.OBJECT);
		IComponentInstance objectComponentInstance = (IComponentInstance) dataGridTag.newPropertyValue(Constants.TYPICALITEM, objectXmlName, 2);
		
		String typicalDataString = Messages.getString("SparkDataGridInserter.TypicalItemDataString");
		objectComponentInstance.setProperty(Constants.DATAFIELD_1, typicalDataString);
		objectComponentInstance.setProperty(Constants.DATAFIELD_2, typicalDataString);
		objectComponentInstance.setProperty(Constants.DATAFIELD_3, typicalDataString);
	}
	
	/**
	 * Builds the columns property as an ArrayList of three GridColumn entries, read back the same
	 * way as the data provider objects.
	 */
	private void generateGridColumns(IComponentInstance dataGridTag) throws ModelEditException
	{
		XMLName arrayList = dataGridTag.getModel().getNamespaceHelper().getTagForClass("mx.collections.ArrayList"); //$NON-NLS-1$
		IComponentInstance columnsArrayList = (IComponentInstance) dataGridTag.newPropertyValue(Constants.COLUMNS, arrayList, 2);
		
		XMLName gridColumnXMLName = dataGridTag.getDesignModel().getNamespaceHelper().getTagForClass("spark.components.gridClasses.GridColumn"); //$NON-NLS-1$		
		for(int i = 0; i < 3; i++)
			columnsArrayList.newPropertyValue("source", gridColumnXMLName, 2); //$NON-NLS-1$
		
		List<? extends IMXMLItem> gridColumns = ((IMXMLItem) columnsArrayList.getChildProperty("source").getChildren().get(0)).getChildren(); //$NON-NLS-1$
				
		int i = 1;
		String columnString = Messages.getString("SparkDataGridInserter.DefaultColumnLabel");
		for(IMXMLItem gridColumn : gridColumns)
		{
			if(gridColumn instanceof IComponentInstance)
			{
				IComponentInstance gridColumnInstance = (IComponentInstance)gridColumn;			
				// Headers are the localized label, a space and the number, e.g. the label plus "
				// 1" for the first column.
				gridColumnInstance.setProperty(Constants.HEADERTEXT, columnString + " " + i);
				// Produces "dataField1" to "dataField3", the same keys as DATAFIELD_1 to
				// DATAFIELD_3 set on the sample objects.
				gridColumnInstance.setProperty(Constants.DATAFIELD, Constants.DATAFIELD + i);
				i++;
			}
		}		
	}
	
	/**
	 * Delegates the actual tag creation to the insertion manager, then sets only
	 * requestedRowCount.
	 */
	private IComponentInstance generateDataGridSimpleProperties(IComponentInsertionManager componentInsertionManager, IComponentInsertParams params)throws ModelEditException
	{
		IComponentInstance dataGridTag = componentInsertionManager.doBaseTagInsert(params);
		// Four rows, matching the four sample objects in the data provider.
		dataGridTag.setProperty(Constants.REQUESTED_ROW_COUNT, Integer.valueOf(4));
		return dataGridTag;
	}
	
	/**
	 * Property, field and class names used when building the tags; DATAFIELD doubles as the prefix
	 * of the numbered column field names.
	 */
	interface Constants
	{
		public final static String DATAFIELD = "dataField"; //$NON-NLS-1$
		public final static String DATAFIELD_1 = "dataField1"; //$NON-NLS-1$
		public final static String DATAFIELD_2 = "dataField2"; //$NON-NLS-1$
		public final static String DATAFIELD_3 = "dataField3"; //$NON-NLS-1$
		public final static String HEADERTEXT = "headerText"; //$NON-NLS-1$

		public final static String DATAPROVIDER = "dataProvider"; //$NON-NLS-1$
		public final static String TYPICALITEM  = "typicalItem"; //$NON-NLS-1$
		public final static String OBJECT  = "Object"; //$NON-NLS-1$
		public final static String COLUMNS = "columns"; //$NON-NLS-1$
		public final static String REQUESTED_ROW_COUNT = "requestedRowCount"; //$NON-NLS-1$
		
	}
}
