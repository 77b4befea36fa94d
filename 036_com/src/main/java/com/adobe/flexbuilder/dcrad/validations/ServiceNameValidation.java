/*
 * Checks a proposed service class name and records each problem in the validation context, then
 * reports success only when the context holds no errors.
 */
package com.adobe.flexbuilder.dcrad.validations;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.project.datamodel.validations.IValidationContext;
import com.adobe.flexbuilder.project.datamodel.validations.IValidationRule;

/**
 * Performs client side validation on the name field of the page.
 */
public class ServiceNameValidation implements IValidationRule 
{
	/**
	 * Performs the validation of the string value based on factors that constitute a valid service class.
	 */
	public boolean validate(Object value, String javaTypeName,IValidationContext context) 
	{
		if (value instanceof String) 
		{
			String name = (String)value;
			
			// An empty name gets the start-name message and skips the character and keyword
			// checks.
			if(!name.equals(""))
			{
				char startLetter = name.charAt(0);
				// The first character must be an upper-case letter, so 'myService' and '9Service'
				// both fail here.
				if (!Character.isLetter(startLetter) || Character.isLowerCase(startLetter)) {
					context.addException(new Exception(Messages.getString("ServiceWizard.invalidServiceStartName")));
				}
				
				// Each character that is not a letter, digit or underscore adds its own message,
				// so 'My-Svc.X' adds two.
				for(int i=0;i<name.length();i++)
				{
					char letterAt = name.charAt(i);
					if (!Character.isLetterOrDigit(letterAt) && letterAt != '_') {
						context.addException(new Exception(Messages.getString("ServiceWizard.invalidServiceName")));
					}
				}
					
				if(CMFactory.getASIdentifierAnalyzer().isKeyword(name)) {
					context.addException(new Exception(Messages.getString("ServiceWizard.keyWordError")));
				}
			}
			else
			{
			    context.addException(new Exception(Messages.getString("ServiceWizard.invalidServiceStartName")));
			}
		}
		
		// Non-String values skip every check, so the result then depends only on errors already in
		// the context.
		if (context.hasError()) 
		{
			return false;
		} 
		else 
		{
			return true;
		}		
	}
}
