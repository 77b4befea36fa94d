/*
 * Inserts a component through the base insert and, when the parent's code-model class is an
 * instance of mx.containers.Panel, removes any x and y properties from the new instance, all
 * inside one edit batch. Edit failures are logged unless the model is read-only, and the new
 * instance is selected afterwards if it exists.
 */
package com.adobe.flexbuilder.editors.mxml.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

/**
 * ControlBarInserter
 * Removes the x and y properties when the control bar is inserted into a Panel
 */
public class ControlBarInserter implements IComponentInserter
{	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter#insertComponent(com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager, com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams, boolean)
	 */
	public void insertComponent(IComponentInsertionManager componentInsertionManager, IComponentInsertParams params, boolean showDialog)
	{
		IMXMLModel document = params.getModel();
		
		IComponentInstance instance = null;
		
		document.beginEditBatch();
		
		try
		{
			instance = componentInsertionManager.doBaseTagInsert(params);
			
			// now remove x and y if this control bar is a child of a panel

			if (instance != null)
			{
				IMXMLItem parentInstance = instance.getParent();
				
				// Only a parent that is a component instance has a code-model class to test;
				// otherwise x and y are left as they are.
				if (parentInstance instanceof IComponentInstance)
				{
					// The class lookup and the type test run while holding the code model's shared
					// lock object.
					synchronized (CMFactory.getLockObject())
					{
						IClass parentClass = ((IComponentInstance) parentInstance).getCodeModelClass();
						
						if ( parentClass.isInstanceOf("mx.containers.Panel") )
						{
							// Each property is removed only if it is present; a missing one is
							// skipped.
							IProperty xProp = instance.getProperty("x");
							if (xProp != null)
								xProp.remove();
							IProperty yProp = instance.getProperty("y");
							if (yProp != null)
								yProp.remove();
						}
					}
				}
			}
		}
		catch (ModelEditException e)
		{
			if (!e.isReadOnly())
			{
				MXMLPlugin.log("ControlBarInserter.insertComponent ", e); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
		finally
		{
			// Closes the batch even after a failure, so the model is never left inside an open
			// batch.
			document.endEditBatch();
		}
		
		if (instance != null)
		{
		document.getSelectionProvider().setSelection(new DesignModelSelection(instance));
		}
	}
}
