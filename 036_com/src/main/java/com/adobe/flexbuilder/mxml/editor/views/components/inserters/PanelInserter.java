/*
 * Inserts a Panel from the palette and fills it with a Canvas child sized to 100% of the panel,
 * all inside one edit batch on the document model. The base tag insert creates the panel, a
 * position taken from the panel receives the canvas, and the panel ends up selected. Edit failures
 * are logged unless the model is read-only, and the batch is closed in every case.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

/**
 * Custom insertion class for Panel.
 * 
 */
public class PanelInserter implements IComponentInserter
{
    public PanelInserter() 
    {
        super();        
    }

    /**
     * Handles a click on the component. Puts a child of type mx.containers.Canvas as a child of the Panel
     */
    public void insertComponent(IComponentInsertionManager componentInsertionManager,
                                IComponentInsertParams params,
                                boolean showDialog) 
    {    
        IMXMLModel document = params.getModel();

        // The batch begins before any insert so the panel and its canvas are grouped; the
        // endEditBatch call in the finally block must pair with it even when an edit throws.
        document.beginEditBatch();
        
        IComponentInstance panelTag = null;
        IComponentInstance canvasTag = null;

        try 
        {
            // Insert the panel tag
            panelTag = componentInsertionManager.doBaseTagInsert(params);

            // A null panel means nothing was inserted, so no child is added and the selection is
            // left unchanged.
            if (panelTag != null) 
            {
                IDesignModel.IModelPosition pos = panelTag.getPosition(0);
                
                // Add the new child
                canvasTag = (IComponentInstance)pos.newInstance("mx.containers.Canvas", 1);

                // Sizing is skipped when the child insert returns null, but the panel is still
                // selected.
                if (canvasTag != null)
                {
                    canvasTag.setProperty("height", "100%");
                    canvasTag.setProperty("width", "100%");
                }
                
                // Set the selection
                document.getSelectionProvider().setSelection(new DesignModelSelection(panelTag));
            }

        }
        catch (ModelEditException e) 
        {
            // Read-only edit failures are dropped silently; any other ModelEditException is logged
            // and printed.
            if (!e.isReadOnly()) 
            {
                MXMLPlugin.log("PanelInserter.insertComponent ", e);
                e.printStackTrace();
            }
        }
        finally 
        {
            document.endEditBatch();
        }

    }
}
