package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.extensions.MasterComponentInfo;
import com.adobe.flexbuilder.dcrad.formgeneration.ui.FormGeneratorExtensionManager;
import com.adobe.flexbuilder.dcrad.formgeneration.ui.MasterComponentConfigManager;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.mxml.editor.design.extensions.IComponentConfiguration;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/**
 * This component configuration runs the detail form generator for the configured master component.
 *
 */
public class GenerateDetailsFormConfig implements IComponentConfiguration
{

	private IComponentInstance fSelectedComponent;

	public GenerateDetailsFormConfig()
	{
	}

	public boolean evaluateContext() {
		return true;
	}

	/**
	 * Looks up the operation bound to the component's dataProvider and runs the detail form generator
	 */
	public void run()
	{
		// The framework must call setComponentInstance before run, and the component must have a
		// master configuration.
		assert(fSelectedComponent != null);

		MasterComponentInfo comp = MasterComponentConfigManager.getInstance().getConfiguration(fSelectedComponent);
		assert(comp != null);

		// Refreshes the bound operation on each run, so changes to the dataProvider binding since
		// configuration are picked up.
		comp.setDataProviderOperation(DCRADUtility.getOperationForComponent(fSelectedComponent, "dataProvider"));
		FormGeneratorExtensionManager.getInstance().runDetailFormGenerator(comp);
	}

	public void setComponentInstance(IComponentInstance componentInstance)
	{
		this.fSelectedComponent = componentInstance;
	}


}
