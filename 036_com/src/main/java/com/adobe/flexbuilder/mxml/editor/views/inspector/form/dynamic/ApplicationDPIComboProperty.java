/*
 * Combo box for an application DPI attribute that lists the attribute's enumerated values behind a
 * leading empty entry. initialize refills the list from an EnumAttribute. updateAttribute turns a
 * choice of the empty entry into a null update, so picking it clears the attribute instead of
 * writing the label text.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.EnumAttribute;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ApplicationDPIComboProperty extends InlineComboProperty
{
	/**
	 * Label of the extra first entry. It is shown when the item has no string value and is mapped
	 * back to null on update.
	 */
	String emptyValueString = Messages.getString("MobileApplication.ApplicationDPI.EmptyValueString");
	
	public ApplicationDPIComboProperty(String inId, String inPropName)
	{
		super(inId, inPropName);
	
		fEditable = false;
	}

	protected void createControl(Composite inParent)
	{
		super.createControl(inParent);
		// Lets the combo fill and take spare horizontal space, centered vertically in its grid
		// cell.
		super.setLayoutDataOnCombo(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}
	
	protected void initialize(AttributeItem item)
	{
		// add new content
		removeAll();
		// Cleared before refilling, so values saved for a previously shown item do not remain when
		// the new item is not an EnumAttribute.
		fActualValues = null;

		if (item != null)
		{
			
			if (item instanceof EnumAttribute)
			{
			
				String[] value = ((EnumAttribute)item).getEnumerations();
				
				// The empty entry is added only when there is at least one enumeration, so it sits
				// ahead of them. For example, {"160","240"} yields three entries.
				if(value != null && value.length != 0)
					add(emptyValueString);
				if (value != null)
					for (int i = 0; i < value.length; i++)
						add(value[i]);
	
				//save off the actual values for updates later
				fActualValues =  ((EnumAttribute)item).getActualValues();
			}

			String newVal = item.getStringValue();
			if (newVal != null)
				setValue(newVal);
			else
				setValue(emptyValueString);
			
			fItem = item;
		}
	}

	public IProperty newIPropertyFromObject()
	{
		return new ApplicationDPIComboProperty(fId, fName);
	}
	
	protected void updateAttribute(String inString)
	{
		if (inString.equals(emptyValueString))
		{
			super.updateAttribute(null);
		}
		else
		{
			super.updateAttribute(inString);
		}
		
	}
}
