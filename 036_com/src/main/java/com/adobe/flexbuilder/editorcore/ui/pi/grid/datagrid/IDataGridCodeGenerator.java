/*
 * Declares one generate operation, taking no arguments and returning nothing.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

public interface IDataGridCodeGenerator
{	
	public void generate();
}
