/*
 * Maps column attribute names to the Initializer that prepares their editor control. The map is
 * filled once in a static block, so every caller gets the same shared instance for a given name.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import java.util.HashMap;

/**
 * Factory class that holds control initializer instances.
 */
public class DgControlInitializer
{
	private static HashMap<String, Initializer> registry = new HashMap<String, Initializer>();

	private static DummyPropertyInitializer dummyPropertyInitializer = new DummyPropertyInitializer();

	static
	{
		registry.put(IDataGridColumnAttributeConstant.EDITABLE, new EditablePropertyInitializer());
		registry.put(IDataGridColumnAttributeConstant.SORTABLE, new SortablePropertyInitializer());
		registry.put(IDataGridColumnAttributeConstant.WORDWRAP, new WordWrapPropertyInitializer());
		registry.put(IDataGridColumnAttributeConstant.RESSIZABLE, new ResizablePropertyInitializer());
		registry.put(IDataGridColumnAttributeConstant.FONTFAMILY, new FontInitializer());

		// initializers that set up the header text and data field controls
		registry.put(IDataGridColumnAttributeConstant.HEADERTEXT, new HeaderTextInitializer());
		registry.put(IDataGridColumnAttributeConstant.DATAFIELD, new DataBindingInitializer());
	}
	
	/**
	 * Names with no entry get the shared DummyPropertyInitializer rather than null, so callers can
	 * call initialise without checking. For example, "width" has no entry and gets the dummy.
	 */
	public static Initializer getInitializer(String attributeName)
	{
		Initializer initializer = registry.get(attributeName);
		if (initializer==null)
			return dummyPropertyInitializer;
		return initializer;
	}

}
