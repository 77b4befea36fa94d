/*
 * Shows one row per constraint attribute (left, right, top, bottom, horizontalCenter,
 * verticalCenter) that has a value on the current selection, each with a label, an anchor combo
 * and a distance field. The anchor choices come from the ids in the constraintRows or
 * constraintColumns arrays of the selection's shared parent, with a "parent" entry first. connect
 * builds the container and registers the form as a model listener. attributeChanged then either
 * refreshes one row in place or rebuilds the whole list through updateAllUI. Edits from either the
 * combo or the text field go through updateProperty, which recombines them as "anchor:distance" or
 * a bare distance and writes the result back to the model.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.designmodel.DesignModelSelection;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.TextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModelListener;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsModel;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class NewConstraintsForm implements IProperty, IPropertiesModelListener
{

	/**
	 * propertyMap must exist before updateAllUI runs, and the listener is added last so no change
	 * event arrives before the first build.
	 */
	public void connect(Composite parent, IPropertiesModel model)
	{
		this.model = model;
		container = new Composite(parent, SWT.NONE);
		// Three columns match the three widgets each row adds: label, anchor combo and distance
		// field.
		GridLayout grid = FormControlBuilder.createInternalGridLayout(3);
		container.setLayout(grid);
		
		propertyMap = new HashMap();
		
		updateAllUI();
		
		model.addModelListener(this);
	}

	public void setLayoutData(Object ld)
	{
		container.setLayoutData(ld);
	}

	public void disconnect()
	{
		model.removeModelListener(this);
	}

	public void dispose()
	{
		disconnect();
		if (container != null) container.dispose();
	}

	/**
	 * Rebuilds the form from scratch: it disposes every existing row widget and clears the row
	 * map. It then looks up anchor ids only when the whole selection shares one parent. With no
	 * common parent, or no constraint attribute having a value, only the "no constraints" message
	 * is shown.
	 */
	private void updateAllUI()
	{
		Control[] controls = container.getChildren();
		for (int i = 0; i < controls.length; i++)
		{
			controls[i].dispose();
		}
		
		propertyMap.clear();
		
		DesignModelSelection selection = (DesignModelSelection)model.getDesignModel().getSelectionProvider().getSelection();
		IDesignItem mxmlContainer = getCommonParent(selection);
		if (mxmlContainer != null)
		{
			// For a component instance, the constraintRows and constraintColumns
			// are looked up under the root of its component definition.
			List children = mxmlContainer.getChildren();
			
			if (mxmlContainer instanceof IComponentInstance)
			{
				IMXMLModel compModel = ((IComponentInstance) mxmlContainer).getComponentDefinition();
				if (compModel != null)
				{
					IMXMLItem root = compModel.getRoot();
					children = root.getChildren();
				}
			}
			
			// Only direct children of the container (or of the component definition root) are
			// searched for these tags.
			IDesignItem rowsProperty = findItem(children, "constraintRows");
			IDesignItem colsProperty = findItem(children, "constraintColumns");
			
			String[] rows = getChildIds(rowsProperty);
			String[] cols = getChildIds(colsProperty);
			
			
			processAttribute("left", cols, "LayoutContent.Left");
			processAttribute("right", cols, "LayoutContent.Right");
			processAttribute("top", rows, "LayoutContent.Top");
			processAttribute("bottom", rows, "LayoutContent.Bottom");
			processAttribute("horizontalCenter", cols, "LayoutContent.HCenter");
			processAttribute("verticalCenter", rows, "LayoutContent.VCenter");
		}
		
		if (propertyMap.size() == 0)
		{
			Label emptyMessage = new Label(container, SWT.NONE);
			emptyMessage.setText(FormMessages.getString("LayoutContent.NoConstraint"));
		}
		PropertiesView.reflowFormLayout();
	}
	
	/**
	 * Skips attributes that are missing or empty, so the form only lists constraints actually set.
	 * The listener captures attrName, so each combo updates its own row.
	 */
	private void processAttribute(String attrName, String[] items, String labelKey)
	{
		AttributeItem attr = model.getAttributeByName(attrName);
		String value = attr != null ? attr.getStringValue() : null;
		if (value == null || value.length() <= 0) return;
		
		FormRow ui = new FormRow();
		propertyMap.put(attrName, ui);
				
		// Label
		ui.label = new Label(container, SWT.NONE);
		ui.label.setText(FormMessages.getString(labelKey));
		GridData gd = new GridData(
				SWT.END,
				SWT.CENTER, false, false);
		ui.label.setLayoutData(gd);
		
		// Combo
		ui.anchor = new Combo(container, SWT.READ_ONLY);
		ui.anchor.setItems(items);
		ui.anchor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		ui.anchor.addSelectionListener(new SelectionListener()
		{

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e)
			{
				updateProperty(attrName);
			}
			
		});
		
		ui.dist = new DistTextProperty(attrName);
		ui.dist.connect(container, null);
		ui.dist.setTextSize(LayoutContent.TEXT_WIDTH);

		updateUI(ui, value);
	}
	
	/**
	 * Splits a constraint value at the first colon: "col1:10" selects anchor "col1" with distance
	 * "10", while a bare "20" selects the parent entry with distance "20". An anchor id missing
	 * from the combo leaves its selection unchanged.
	 */
	private void updateUI(FormRow ui, String value)
	{
		String anchorValue;
		String distValue;
		int colon = value.indexOf(':');
		
		if (colon >= 0)
		{
			anchorValue = value.substring(0, colon);
			distValue = value.substring(colon+1);
		}
		else
		{
			anchorValue = FormMessages.getString("LayoutContent.Parent");
			distValue = value;
		}
		
		int anchorI = ui.anchor.indexOf(anchorValue);
		if (anchorI >= 0) ui.anchor.select(anchorI);
		
		ui.dist.setValue(distValue);
	}
	
	
	/**
	 * Index 0 is the parent entry and -1 means nothing is selected; both write the distance alone.
	 * Any other anchor is written as "anchor:distance", the format updateUI parses.
	 */
	private void updateProperty(String attrName)
	{
		FormRow ui = (FormRow)propertyMap.get(attrName);
		
		String value;
		if (ui.anchor.getSelectionIndex() <= 0)
		{
			value = ui.dist.getValue();
		}
		else
		{
			value = new StringBuffer(String.valueOf(ui.anchor.getText()))
				.append(":")
				.append(ui.dist.getValue())
				.toString();
		}
		
		model.setDisplayAttribute(new Holder(model.getAttributeByName(attrName)), value);
	}
	
	/**
	 * Wraps an AttributeItem so it can be passed to setDisplayAttribute, which takes an
	 * IAttributeHolder.
	 */
	private static class Holder implements IAttributeHolder
	{
		private AttributeItem item;
		
		public Holder(AttributeItem item)
		{
			this.item = item;
		}
		
		public AttributeItem getAttribute()
		{
			return item;
		}
	}


	/**
	 * Non-constraint attributes are ignored. A cleared value rebuilds the form so its row
	 * disappears, a known row is refreshed in place, and a value with no row yet rebuilds the form
	 * so the new row appears.
	 */
	public void attributeChanged(IAttributeHolder attr)
	{
		String name = attr.getAttribute().getTagName();
		
		if (ConstraintsModel.isConstraintAttribute(name))
		{
			String value = attr.getAttribute().getStringValue();
			FormRow ui = (FormRow)propertyMap.get(name);
			
			if (value == null || value.length() == 0)
			{
				updateAllUI();
			}
			else if (ui != null)
			{
				updateUI(ui, attr.getAttribute().getStringValue());
			}
			else
			{
				// We've added a new attribute, so we need to make our list again
				updateAllUI();
			}
		}
		
		
	}

	/**
	 * These IProperty members are not supported by this form and throw
	 * UnsupportedOperationException when called.
	 */
	public void connect(IPropertiesModel model)
	{
		throw new UnsupportedOperationException();
	}

	public boolean isDisconnected()
	{
		throw new UnsupportedOperationException();
	}

	public boolean isFullWidth()
	{
		throw new UnsupportedOperationException();
	}

	public int getFullWidthColumns()
	{
		throw new UnsupportedOperationException();
	}

	public IProperty newIPropertyFromObject()
	{
		throw new UnsupportedOperationException();
	}
	
	private static class FormRow
	{
		public Label label;
		public Combo anchor;
		public DistTextProperty dist;
	}
	
	/**
	 * Distance field that is not bound to the model: connect only creates the control, and its
	 * edits are routed through updateProperty so they are combined with the row's anchor.
	 */
	private class DistTextProperty extends TextProperty
	{
		public DistTextProperty(String id)
		{
			super(id, "");
		}

		public void connect(Composite parent, IPropertiesModel model)
		{
			createControl(parent);
		}

		protected String getDefaultValue()
		{
			return "";
		}
		
		protected void updateAttribute(String newValue)
		{
			// updateProperty finds the row by this field's id, so the field must be created with
			// the attribute name as its id.
			NewConstraintsForm.this.updateProperty(fId);
						
			if (shouldReturnFocusWhenUpdating())
			{
				PropertiesView.returnFocusToPropertyView();
			}
		}

		public void setValue(String value)
		{
			textProxy.setValue(value);
		}

		public String getValue()
		{
			return textProxy.getValue();
		}

	}

	public void displayStateChanged(int inOldState, int inNewState)
	{
	}

	public void displayComponentAboutToChange()
	{
	}

	public void displayComponentChanged()
	{
	}
	
	private IPropertiesModel model;
	private Composite container;
	private HashMap propertyMap;
	
	/**
	 * Returns the first sibling whose tag name matches, or null if there is none.
	 */
	private static IDesignItem findItem(List siblings, String tagName)
	{
		for (Iterator it = siblings.iterator(); it.hasNext();)
		{
			IDesignItem item = (IDesignItem)it.next();
			
			if (item.getName().getName().equals(tagName))
			{
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * With no property item, only the parent entry is offered. With an IArray child, the result is
	 * the parent entry followed by each child id in order, e.g. two rows give {parent, row1,
	 * row2}. Any other content gives an empty array.
	 */
	private static String[] getChildIds(IDesignItem propItem)
	{
		String parent = FormMessages.getString("LayoutContent.Parent");
		
		if (propItem != null)
		{
			IDesignItem childrenArray = propItem.getFirstNonPropertyChild();
			if (childrenArray instanceof IArray)
			{
				List children = childrenArray.getChildren();
				String[] ids = new String[children.size() + 1];
			
				ids[0] = parent;
			
				int i = 1;
			
				for (Iterator it = children.iterator(); it.hasNext();)
				{
					IMXMLItem item = (IMXMLItem)it.next();
					ids[i] = item.getID();
					i++;
				}
			
				return ids;
			}
			else return new String[0];
		}
		
		return new String[] { parent };
	}
	
	/**
	 * Returns the parent shared by every selected item, or null for an empty selection or when the
	 * items have different parents. Parents are compared by identity.
	 */
	private static IDesignItem getCommonParent(DesignModelSelection selection)
	{
		IDesignItem parent = null;
		Object[] selectedItems = selection.toArray();
		for (int i = 0; i < selectedItems.length; i++)
		{
			IDesignItem item = (IDesignItem)selectedItems[i];
			if (parent == null)
			{
				parent = item.getParentItem();
			}
			else if (parent != item.getParentItem())
			{
				return null;
			}
		}
		
		return parent;
	}

}
