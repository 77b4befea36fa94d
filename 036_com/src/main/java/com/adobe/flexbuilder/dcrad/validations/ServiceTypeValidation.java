/*
 * Rejects a service type when the active project is a Flex project with LCDS enabled and the type
 * is not one of four allowed names; every other case is accepted.
 */
package com.adobe.flexbuilder.dcrad.validations;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.datamodel.validations.IValidationContext;
import com.adobe.flexbuilder.project.datamodel.validations.IValidationRule;

import java.util.HashSet;

/**
 * Performs client side validation on the type of service elements.
 */
public class ServiceTypeValidation implements IValidationRule 
{
    private static final String INVALID_SERVICETYPE = "ServiceTypeValidation.invalidType.lcds"; //$NON-NLS-1$
    /**
     * Matching is exact and case-sensitive: 'HTTPService' passes, 'httpservice' does not.
     */
    private static HashSet<String> allowedServiceTypes = new HashSet<String>(4);

    static
    {
        allowedServiceTypes.add("HTTPService");
        allowedServiceTypes.add("WebService");
        allowedServiceTypes.add("LCDS");
        allowedServiceTypes.add("XML");
    }

	/**
	 * Performs the validation of the string value based on factors that constitute a valid service class.
	 */
	public boolean validate(Object value, String javaTypeName,IValidationContext context) 
	{
		if (value instanceof String) 
		{
			String serviceType = (String)value;
			
			IActionScriptProject currProject = ServicesManager.getInstance().getActiveProject();
			// A null active project, or one that is not an IFlexProject, skips the check and falls
			// through to true.
			if (currProject instanceof IFlexProject)
			{
			    IFlexProject flProject = (IFlexProject)currProject;
			    IFlexProjectSettings flProjSettings = flProject.getFlexProjectSettings();
			    if (flProjSettings.hasLCDS() && !allowedServiceTypes.contains(serviceType))
			    {
			        // This rule adds an error message and returns false at once, without looking
			        // at other errors already in the context.
			        context.addErrorMessage(Messages.getString(INVALID_SERVICETYPE));
			        return false;
			    }
			}
		}
		
		return true;
	}
}
