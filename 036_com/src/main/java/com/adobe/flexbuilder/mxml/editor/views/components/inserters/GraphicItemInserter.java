/*
 * Inserts a graphic item under the nearest component ancestor of the selection's position. If that
 * ancestor is a GroupBase or a SkinnableComponent, the item is created directly at the position.
 * Otherwise a spark Group is created there first and the item is placed inside it. The
 * descriptor's default attributes are then copied onto the new tag and it becomes the selection,
 * all inside one edit batch that is closed in finally.
 */
package com.adobe.flexbuilder.mxml.editor.views.components.inserters;

import com.adobe.flexbuilder.codemodel.components.IComponentDescriptor;
import com.adobe.flexbuilder.codemodel.components.IDefaultAttribute;
import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IDesignLayer;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.components.ComponentInsertionException;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertParams;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInserter;
import com.adobe.flexbuilder.mxmlmodel.components.IComponentInsertionManager;

public class GraphicItemInserter implements IComponentInserter {
	
	public GraphicItemInserter() {
	}

	@Override
	public void insertComponent(IComponentInsertionManager tagInserter,
			IComponentInsertParams params, boolean bAutoApply) throws ComponentInsertionException {
		IMXMLModel model = params.getModel();
		model.beginEditBatch();
		IComponentInstance componentTag = null;
		try {
			IComponentDescriptor descriptor = params.getComponent();
			IDesignModel.IModelPosition modelPos = params.getSelection().getPosition();
			IComponentInstance parentContainer = (IComponentInstance)getParentFromPosition(model, modelPos);
			if (parentContainer.isInstanceOf("spark.components.supportClasses.GroupBase") || parentContainer.isInstanceOf("spark.components.supportClasses.SkinnableComponent")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				componentTag = (IComponentInstance) modelPos.newInstance(descriptor.getFullyQualifiedClassName(), 0);
			}
			else
			{
				// the parent can't hold graphic items, so wrap the new item in a Group
				IInstanceHolder groupContainer = (IInstanceHolder)modelPos.newInstance("spark.components.Group", 2); //$NON-NLS-1$
				// If the Group could not be created, componentTag stays null, so no attributes are
				// applied and nothing is selected.
				if (groupContainer != null)
				{
					// The Group's insertion position is made before it is read, so the item is
					// created inside the new Group rather than at the original position.
					groupContainer.makeInsertionPosition();
					modelPos = groupContainer.getInsertionPosition(2);
					componentTag = (IComponentInstance) modelPos.newInstance(descriptor.getFullyQualifiedClassName(), 0);					
				}
			}
			if (componentTag != null) {
				// apply the descriptor's default attributes
				IDefaultAttribute[] attrs = descriptor.getDefaultAttributes();
				// Default attributes are written in descriptor order, so a later entry with the
				// same name overwrites an earlier one.
				for (IDefaultAttribute attr : attrs)
				{
					componentTag.setProperty(attr.getName(), attr.getValue());
				}
				model.getSelectionProvider().setSelection(new DesignModelSelection(componentTag));
			}
		} catch (ModelEditException e) {
			// Read-only failures are swallowed silently; other edit failures are logged and
			// printed.
			if (!e.isReadOnly()) {
				MXMLPlugin.log("GraphicItemInserter.insertComponent ", e); //$NON-NLS-1$
				e.printStackTrace();
			}
		} finally {
			model.endEditBatch();
		}
	}
	
	/**
	 * Walks up from the position's parent, skipping items that are not component instances as well
	 * as design layers, so the result is the first real component ancestor. With a null position,
	 * or when no such ancestor exists, it returns the model's root item.
	 */
	private IDesignItem getParentFromPosition(IMXMLModel model, IDesignModel.IModelPosition position) {
		IDesignItem selectedItem = null;
		if (position != null) {
			selectedItem = position.parent();
		}

		while (selectedItem != null && (!(selectedItem instanceof IComponentInstance) || (selectedItem instanceof IDesignLayer))) {
			selectedItem = selectedItem.getParentItem();
		}

		if (selectedItem == null) {
			selectedItem = model.getRootItem();
		}

		return selectedItem;
	}

}
