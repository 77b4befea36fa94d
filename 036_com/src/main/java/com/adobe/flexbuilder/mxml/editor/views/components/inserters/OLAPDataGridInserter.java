package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

/**
 * Custom implementation of IComponentInserter. Used for handling clicks of this component on the Palette.
 * <p> 
 * <pre>
 * 
 * This component will be inserted with an auto numbered id like so: 
 *    &lt;mx:OLAPDataGrid id="odg1"&gt;&lt;/mx:OLAPDataGrid&gt;
 *    
 * </pre>
 */
public class OLAPDataGridInserter implements IComponentInserter
{
    /**
     * Constructor.
     */
    public OLAPDataGridInserter()
    {
        super();
    }

    /**
     * Inserts an OLAPDataGrid
     */
    public void insertComponent(IComponentInsertionManager componentInsertionManager,
                                IComponentInsertParams params,
                                boolean showDialog)
    {
        IMXMLModel model = params.getModel();
        // The id is generated before the batch and before the insert, so it is chosen from the ids
        // already in the document, for example "odg1" when none exist.
        String odgID = model.generateAutoNumberedValue("id", "odg");
        IComponentInstance odgTag = null;
    
        model.beginEditBatch();
        try
        {
            odgTag = componentInsertionManager.doBaseTagInsert(params);

            // A null tag means the insert did nothing, so the generated id is thrown away.
            if (odgTag != null) 
            {
                // Tag inserted. Now, set its ID to the auto number generated one
                odgTag.setID(odgID);
                
                // Set the selection
                model.getSelectionProvider().setSelection(new DesignModelSelection(odgTag));
            }
        }
        
        catch (ModelEditException e) 
        {
            // Read-only errors are dropped silently; other errors are logged and not rethrown.
            if (!e.isReadOnly()) 
            {
                MXMLPlugin.log("OLAPDataGridInserter.insertComponent ", e);
                e.printStackTrace();
            }
        }
        finally 
        {
            // The batch is always closed, even after an exception.
            model.endEditBatch();
        }
    }
    
}
