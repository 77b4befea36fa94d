/*
 * Inserts a ControlBar tag and selects it inside one edit batch. When the new tag's parent
 * component's class is an mx.containers.Panel, the tag's x and y properties are removed. The
 * parent class is read from the code model while holding the code model factory's shared lock.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

public class ControlBarInserter implements IComponentInserter {

	public void insertComponent(IComponentInsertionManager componentInsertionManager,
			IComponentInsertParams params, boolean showDialog) {
		IMXMLModel model = params.getModel();
		IComponentInstance tag = null;

		model.beginEditBatch();
		
		try {
			tag = componentInsertionManager.doBaseTagInsert(params);

			if (tag != null) {
				IMXMLItem parent = tag.getParent();
					
				if (parent instanceof IComponentInstance) {
					// The code model class and its inheritance check are read only while holding
					// this shared lock.
					synchronized (CMFactory.getLockObject()) {
						IClassDefinition parentClass = ((IComponentInstance) parent).getCodeModelClass();
						
						// The Panel test is made against the parent's compiler project. For any
						// other parent, or a parent that is not a component instance, x and y are
						// kept. Each property is removed only if it exists.
						if (parentClass.isInstanceOf("mx.containers.Panel", DesignModelManager.getCompilerProject(parent))) {
							IProperty property = tag.getProperty("x");
							
							if (property != null)
								property.remove();
							
							property = tag.getProperty("y");
							
							if (property != null)
								property.remove();
						}
					}
				}
	            
				model.getSelectionProvider().setSelection(
						new DesignModelSelection(tag));
			}
		} // end try
		catch (ModelEditException e) {
			// Read-only failures are ignored. Other failures are logged and printed, and the batch
			// is still closed.
			if (!e.isReadOnly()) {
				MXMLPlugin.log("ControlBarInserter.insertComponent ", e);
				e.printStackTrace();
			}
		} finally {
			model.endEditBatch();
		}
	}
}
