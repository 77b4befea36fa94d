/*
 * Passes bind-data requests to CodeGenerationUtility: one overload configures the component with
 * its other arguments null, the other generates a service call for the given event type.
 */
package com.adobe.flexbuilder.dcrad.ui;

import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.editorcore.ui.pi.IBindDataLauncher;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

public class PIBindDataLauncher implements IBindDataLauncher
{
	public void launch(IComponentInstance componentInstance)
	{
		CodeGenerationUtility.configureComponent(componentInstance, null, null, null);
	}

	public void launch(IComponentInstance componentInstance, String eventtype)
	{
		CodeGenerationUtility.generateServiceCall(componentInstance, eventtype);

	}

}
