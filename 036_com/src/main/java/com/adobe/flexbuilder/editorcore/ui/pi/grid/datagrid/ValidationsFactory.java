/*
 * Returns the validator for a column attribute name from a table filled once at class load. Each
 * name maps to one shared instance, and unknown names get one shared DummyValidator.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import java.util.HashMap;

public class ValidationsFactory
{
	private static HashMap<String, Validator> registry = new HashMap<String, Validator> ();
	private static Validator dummyValidatoir = new DummyValidator();
	static {
		registry.put("dataField", new DataBindingValidator());
		registry.put("width", new WidthValidator());
		registry.put("sortable", new SortableValidator());
		registry.put("fontSize", new FontSizeValidator());
		registry.put("editable", new EditableValidator());
	}
	
	public static Validator getValidator(String attributeName)
	{
		// Matching is case-sensitive, so "Width" finds nothing and gets the dummy.
		Validator validator = registry.get(attributeName);
		if(validator == null)
			return dummyValidatoir;
		return validator;
	}
}
