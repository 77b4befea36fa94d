/*
 * Configurator that generates a service call fired by a chosen component event, with no data
 * property bound to the call result.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/**
 * Generates a service call triggered by the given event of a component, without binding data to a property.
 *
 */
public class GenericServiceCallGenerator extends BaseComponentConfigurator
{
    public GenericServiceCallGenerator(IComponentInstance component, String eventName)
    {
        super();
        setComponentInstance(component);
        // A null data property marks this configurator as call-only, with no binding target.
        fDataProperty = null;
        fTriggerEvent = eventName;
    }

    @Override
    protected UIAuthoringDialog getUIAuthoringDialog()
    {
        String title = Messages.getString("UIAuthoringWizard.generateServiceCall");
        UIAuthoringDialog dialog = new UIAuthoringDialog(fComponentInstance, fService, fOperation, title);

        // The dialog hides the return-type, existing-call-result and group options, since nothing
        // here uses the call result.
        dialog.showConfigureReturnType(false);
        dialog.showExistingCallResult(false);
        dialog.showInGroup(false);

        return dialog;
    }

}
