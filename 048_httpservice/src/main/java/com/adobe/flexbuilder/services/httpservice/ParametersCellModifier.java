package com.adobe.flexbuilder.services.httpservice;

import com.adobe.flexbuilder.DCDService.ui.utils.HTTPServiceEntity;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

/**
 * Cell modifier for the parameters table viewer
 */

public class ParametersCellModifier implements ICellModifier
{
	/** the page that contains the table. */
	HTTPServicePage page;
	/** the parameter types used in the combo box. */
	String[] paramTypes;

	/**
	 * Create the cell modifier for the parameters (headers and url parameters
	 * for an HTTP service)
	 * 
	 * @param aPage
	 *            the page that contains the table
	 * @param theParamTypes
	 *            the parameter types used for the combo box
	 */
	public ParametersCellModifier(HTTPServicePage aPage,
			String[] theParamTypes)
	{
		page = aPage;
		paramTypes = theParamTypes;
	}

	/**
	 * Gets the value to be displayed that is a function of the underlying
	 * parameter at the row (row). The parameter models are located in the
	 * HTTPServicePage.java file. They are manipulated here.
	 * 
	 * @param row
	 *            the parameter object at current row
	 * @param property
	 *            is the column name
	 */
	public Object getValue(Object row, String property)
	{
		// Initialize the column index var.
		int column = -1;

		// Convert the property into a column number.
		for (int i = 0; i < page.paramColumnProperties.length; i++)
		{
			if (page.paramColumnProperties[i].equals(property))
			{
				column = i;
				break;
			}
		}

		// get the description of the type of parameter
		HTTPServiceEntity parameterModel = (HTTPServiceEntity) row;
		Object value = null;
		switch (column)
		{

			case 0:
			{
				// return the name of the parameter
				value = parameterModel.getName();
				break;
			}
			case 1:
			{
				// return the index of the entity type (header, url parameter)
				// for the combo box
				String paramType = parameterModel.getEntityType();
				int iType;
				// iterate through all of the entity types
				// find a match
				for (iType = paramTypes.length - 1; paramType != null
						&& !paramType.equals(paramTypes[iType]) && iType > 0; iType--)
					;
				value = new Integer(iType);

				break;
			}

			case 2:
			{
				// return the source of parameter, useful for 
				// parameter taken from url
				value = parameterModel.getParameterType();
				break;
			}
		}
		return value;
	}

	/**
	 * Modify the parameter with a new value
	 * 
	 * @param element
	 *            the element to change
	 * @param property
	 *            the property (or column) that should be changed
	 * @param value
	 *            the new value for that property
	 */
	public void modify(Object element, String property, Object value)
	{
		// A null element is ignored. Null values for columns 0 and 1 would still throw.
		if (element == null)
		{
			return;
		}

		// Convert the property into a column number
		int column = -1;
		for (int i = 0; i < page.paramColumnProperties.length; i++)
		{
			if (page.paramColumnProperties[i].equals(property))
			{
				column = i;
				break;
			}
		}

		// Get the tableitem
		TableItem tableItem = (TableItem) element;
		// Get the data that underlies the tableitem (it is a
		// parameterModel object)
		HTTPServiceEntity parameterModel = (HTTPServiceEntity) tableItem.getData();

		// Which column is being changed?
		switch (column)
		{
			// column 0 is the name
			case 0:
			{
				parameterModel.setName(value.toString());
				break;
			}
			// column 1 is the entity type. Reset the data in the model.
			case 1:
			{
				// get the entity type
				String valueString = paramTypes[((Integer) value).intValue()]
						.trim();
				// Column 1 ends without a break, which is harmless since it is the last case.
				parameterModel.setEntityType(valueString);
			}
		}
		// and update the viewer for the modified object
		page.paramTableViewer.update(parameterModel, null);
	}

	/**
	 * Can the elemnent be modified.
	 * 
	 * @param anElement
	 *            the parameter element to change
	 * @param aProperty
	 *            the property (column) that should be checked
	 * @return true (the element can be modified) unless this is one of the
	 *         disabled columns
	 */
	public boolean canModify(Object anElement, String aProperty)
	{
		// get the column number
		int column = -1;
		for (int i = 0; i < page.paramColumnProperties.length; i++)
		{
			if (page.paramColumnProperties[i].equals(aProperty))
			{
				column = i;
				break;
			}
		}
		// and retrieve the parameter model for the HTTPService service
		HTTPServiceEntity parameterModel = (HTTPServiceEntity) anElement;
		// Now, carry out the check for the column.
		boolean canModify = true;
		switch (column)
		{

			// URL-sourced parameters take their name and type from the URL, so both columns are
			// locked for them.
			case 0:
			case 1:
			{
				// name and entity type can be changed except
				// when the parameter type is URL
				canModify = !(HTTPServiceEntity.PARAM_TYPE_URL
						.equals(parameterModel.getParameterType()));
				break;
			}
			case 2:
			{
				// modifying the parameter type is not allowed
				canModify = false;
				break;
			}
		}
		return canModify;
	}
}
