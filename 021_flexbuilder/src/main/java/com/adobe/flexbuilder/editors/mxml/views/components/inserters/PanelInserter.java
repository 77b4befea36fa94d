/*
 * Inserts a panel and places a Canvas child in it at 100% width and height, both inside one edit
 * batch, then selects the panel. The useDialog flag is ignored.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.components.ComponentInsertionManager;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

/**
 * Inserter for a Panel Container.
 */
public class PanelInserter implements IComponentInserter
{
	public void insertComponent(ComponentInsertParams params, boolean useDialog)
	{
		IMXMLModel model = params.getModel();

		model.beginEditBatch();

		IComponentInstance panel = null;
		IComponentInstance child = null;

		try
		{
			ComponentDescriptor desc = params.getComponent();

			try
			{
				panel = ComponentInsertionManager.getInstance().doBaseTagInsert(params);

				if(panel != null)
				{
					final XMLName canvasName = new XMLName(desc.getNamespaceURI(), "Canvas");
					// Unlike the navigator inserter, the child is created through the model,
					// relative to a selection of the new panel, with position argument 1.
					child = model.newComponentInstance(
						canvasName, 
						new MXMLSelection(panel, false),
						1);
					
					if(child != null)
					{
						child.setProperty("height", "100%");
						child.setProperty("width", "100%");
					}
				}
			}
			catch (ModelEditException ex)
			{
				// This catch sits inside the outer try, so the error is logged before the finally
				// block closes the batch.
				if (!ex.isReadOnly())
				{
					MXMLPlugin.log("PanelInserter.insertComponent ", ex);
					ex.printStackTrace();
				}
			}
		}
		finally
		{
			model.endEditBatch();
		}
		
		// Selection runs after the batch has ended and points at the panel, not at its Canvas
		// child.
		if (panel != null)
			model.getSelectionProvider().setSelection(new MXMLSelection(panel));
	}
}
