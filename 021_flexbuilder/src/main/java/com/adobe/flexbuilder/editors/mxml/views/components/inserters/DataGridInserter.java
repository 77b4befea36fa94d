package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.components.ComponentInsertionManager;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

/**
 * Class to handle inserting components which expose the "columns" array
 * property.
 */
public class DataGridInserter implements IComponentInserter
{
    /**
     * Insert the component, executed from the right-click menu as
     * well as from drag & drop.
     *
     * @param params contains the descriptor of the component to insert,
     * the document to insert it into, and the selection to use for insertion
     * location.
     */
    public void insertComponent(ComponentInsertParams params, boolean showUI)
    {
        IComponentInstance dataGridTag = null;
        IMXMLModel document = params.getModel();

        document.beginEditBatch();
        try
        {
            ComponentDescriptor desc = params.getComponent();
            XMLName xmlname;
            IArray columnsArray = null;

            // Create an instance (<mx:DataGrid> or whatever) in the given document in
            // relation to the given selection
            dataGridTag = ComponentInsertionManager.getInstance().doBaseTagInsert(params);

            // the columns array
            if(dataGridTag != null)
            {
                // Components without a "columns" array get no default columns.
                columnsArray = dataGridTag.getArrayAccessor("columns");
            }

            // add columns
            if(columnsArray != null)
            {
                xmlname = new XMLName(desc.getNamespaceURI(), "DataGridColumn");

                // col 1
                IComponentInstance dataGridColumn = columnsArray.newComponentInstance(xmlname, null, 0);
                if(dataGridColumn != null)
                {
                    // Column dataFields "col1" to "col3" are placeholders paired with localized
                    // headers.
                    dataGridColumn.setProperty("headerText", Messages.getString("DataGridInserter.DefaultColumn1Label"));
                    dataGridColumn.setProperty("dataField", "col1");
                }

                // col 2
                dataGridColumn = columnsArray.newComponentInstance(xmlname, null, 0);
                if(dataGridColumn != null)
                {
                    dataGridColumn.setProperty("headerText", Messages.getString("DataGridInserter.DefaultColumn2Label"));
                    dataGridColumn.setProperty("dataField", "col2");
                }

                // col 3
                dataGridColumn = columnsArray.newComponentInstance(xmlname, null, 0);
                if(dataGridColumn != null)
                {
                    dataGridColumn.setProperty("headerText", Messages.getString("DataGridInserter.DefaultColumn3Label"));
                    dataGridColumn.setProperty("dataField", "col3");
                }
            }
        }
        catch(ModelEditException e)
        {
            // Edits to read-only documents are ignored without logging.
            if (!e.isReadOnly())
            {
                MXMLPlugin.log("DataGridInserter.insertComponent ", e);
                e.printStackTrace();
            }
        }
        finally
        {
            document.endEditBatch();
        }

        // change selection to the newly inserted tag - this should also handle undo correctly
        if (dataGridTag != null)
            document.getSelectionProvider().setSelection(new MXMLSelection(dataGridTag));
    }
}
