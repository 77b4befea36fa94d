/*
 * Component configuration whose run opens the form generation wizard, with input taken from
 * whatever the setters stored. run checks operation, then entity, then service, so when several
 * are set the first in that order wins. With none set, the wizard opens with only the component.
 * The parent for the new form is read from the current selection when run is called, not stored.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.dcrad.extensions.IComponentDataConfiguration;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IInstanceHolder;

/**
 * Component configuration that opens the form generation wizard with the pre-selected operation,
 * data type or service, if any.
 *
 */
public class FormConfigurator implements IComponentDataConfiguration
{
    private IFlexServiceOperation operation;
	protected IComponentInstance componentInstance;
	private IFlexService service;
	private IComplexType entity;

	public void setOperation(IFlexServiceOperation op)
    {
        this.operation = op;
    }

    public void setService(IFlexService service)
    {
    	this.service = service;
    }

    public void setComponentInstance(IComponentInstance component)
    {
        this.componentInstance = component;
    }

	public void setEntity(IComplexType entity) {
		this.entity = entity;
	}

    public boolean evaluateContext()
    {
        return true;
    }

    public void run()
    {
        // formParent is null when the selection is not a container or content holder, and is
        // passed on unchanged in every branch.
        IInstanceHolder formParent = FormCodeGenerationUtility.getSelectedInstanceHolder(); // we may want to be able to pass this in
        if(operation != null)
        {
        	FormGenerationWizardManager.showFormGenerationWizard(operation, componentInstance, formParent);
        }
        else if(entity != null)
        {
        	FormGenerationWizardManager.showFormGenerationWizard(entity, componentInstance, formParent);
        }
        else if(service != null)
        {
        	FormGenerationWizardManager.showFormGenerationWizard(service, componentInstance, formParent);
        }
        else
        {
        	FormGenerationWizardManager.showFormGenerationWizard(componentInstance, formParent);
        }
    }

    /**
     * Apart from failing an assertion when assertions are enabled, this does nothing.
     */
    public void generateServiceCall(String eventName)
    {
        // shouldn't be directly called
        assert(false);
    }
}
