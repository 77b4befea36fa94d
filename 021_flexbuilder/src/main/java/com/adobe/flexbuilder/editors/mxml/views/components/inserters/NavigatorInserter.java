/*
 * Inserts a navigator container, sets it to 200 by 200, and adds one empty Canvas child that fills
 * it and carries a label looked up by the component's name. The useDialog flag is ignored. All
 * edits share one edit batch, and the container is selected only after the batch ends.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.components.config.ComponentDescriptor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.views.components.ComponentInsertionManager;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IContainerInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.MXMLSelection;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

/**
 * Inserter for a Navigator Container.
 */
public class NavigatorInserter implements IComponentInserter
{
	public void insertComponent(ComponentInsertParams params, boolean useDialog)
	{
		IMXMLModel model = params.getModel();

		IContainerInstance navigator = null;

		model.beginEditBatch();

		try
		{
			ComponentDescriptor desc = params.getComponent();
			
			// The cast requires the base tag insert to return a container instance for this
			// component, because a child is then created on it.
			navigator = (IContainerInstance) ComponentInsertionManager.getInstance().doBaseTagInsert(params);
			if(navigator != null)
			{				
				// Set default width and height
				navigator.setProperty("width", "200");
				navigator.setProperty("height", "200");
				
				// Create an empty Canvas
				final XMLName canvasName = new XMLName(desc.getNamespaceURI(), "Canvas");
				// The Canvas is created by the container itself at index 0.
				IComponentInstance child = navigator.newComponentInstance(canvasName, null, 0);
				if(child != null)
				{
					child.setProperty("label", 
							Messages.getString("NavigatorInserter.DefaultChildLabel." + params.getComponent().getName()));
					child.setProperty("width", "100%");
					child.setProperty("height", "100%");
				}
			}
		}
		catch (ModelEditException ex)
		{
			if (!ex.isReadOnly())
			{
				MXMLPlugin.log("DataGridInserter.insertComponent ", ex);
				ex.printStackTrace();
			}
		}
		finally
		{
			// The finally block closes the batch on both success and failure.
			model.endEditBatch();
		}
		
		// Selection is set after the batch closes, and only if the container was created.
		if (navigator != null)
			model.getSelectionProvider().setSelection(new MXMLSelection(navigator));
	}
}
