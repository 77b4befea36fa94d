/*
 * Design-view configuration that opens the DataGrid column dialog for the component instance given
 * through setComponentInstance, which has to be called before run.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.DataGridColumnConfigDialog;
import com.adobe.flexbuilder.mxml.editor.design.extensions.IComponentConfiguration;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

public class DataGridColumnConfig implements IComponentConfiguration{

	private IComponentInstance fComponentInstance;
	
	public void run() {
		DataGridColumnConfigDialog.show(fComponentInstance);

	}

	public void setComponentInstance(IComponentInstance componentInstance) {
		fComponentInstance=componentInstance;
	}

	/**
	 * Always true, so this configuration is offered in every context.
	 */
	public boolean evaluateContext() {
		return true;
	}

}
