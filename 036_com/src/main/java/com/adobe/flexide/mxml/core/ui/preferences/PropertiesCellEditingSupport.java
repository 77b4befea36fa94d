package com.adobe.flexide.mxml.core.ui.preferences;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Item;

/**
 * Lets the user rename a property of the attribute order table in place: the edited text
 * replaces the property in the properties list.
 */
public class PropertiesCellEditingSupport implements ICellModifier
{
	private final TableViewer fViewer;
	private final PropertiesList fPropertiesList;

	public PropertiesCellEditingSupport(TableViewer viewer, PropertiesList propertiesList)
	{
		fViewer = viewer;
		fPropertiesList = propertiesList;
	}

	public boolean canModify(Object element, String property)
	{
		return element instanceof String;
	}

	public Object getValue(Object element, String property)
	{
		// A null row is shown as PropertiesList.EMPTY_PROPERTY.
		return element == null ? PropertiesList.EMPTY_PROPERTY : element.toString();
	}

	public void modify(Object element, String property, Object value)
	{
		// modify receives the table Item rather than the row element that canModify and getValue
		// receive, so the Item's data is unwrapped here.
		Object data = element instanceof Item ? ((Item)element).getData() : element;
		if (!(data instanceof String) || value == null)
			return;
		// The new name is trimmed. A null value or a non-string row is ignored.
		fPropertiesList.replaceProperty((String)data, value.toString().trim());
		fViewer.refresh();
	}
}
