package com.adobe.flexbuilder.project.datamodel.validations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * 
 * This utility class exposes the validate API that implementers can use to
 * validate their validatable objects. Implementers should call one of the
 * public validate methods of this class passing in the objects that should be
 * validated and a type that represents the type of validatable that is being
 * handled by this operation. The validatable types are defined in the
 * validatableTypes attribute of the com.adobe.flexbuilder.dcrad.validationRules
 * extension point
 * 
 * 
 */
public class Validator
{
	/**
	 * Extension point id through which validation rules are contributed to the
	 * Data centric plugin
	 */
	public static final String RULES_EXTENSION_POINT = "com.adobe.flexbuilder.dcrad.validationRules";
	/**
	 * class attribute of the validation rule extension
	 */
	public static final String RULES_CLASS = "class";
	/**
	 * The attribute is a comma separated list; entries are trimmed and matched exactly, so "a, b"
	 * matches "b" but not "B".
	 */
	public static final String RULES_TYPE = "validatableTypes";
	public static final String RULE = "rule";

	/**
	 * This utility API has to be used by implementers to validate their
	 * validatable objects. This method eventually ends up calling
	 * validationRule.validate with each rule defined for the validatable type.
	 * 
	 * @param validatableObject
	 * @param validatableType
	 *            - The type that represents the participating IValidatable
	 *            object. Needs to be the same as the extension point's
	 *            "validatableTypes" attributes and the IValidatable.getType()
	 *            value
	 * @param validationContext
	 *            -error, info and warnings that will be reported by this method
	 *            will be added to this collection
	 * @return - true if all rules have run successfully and returned no errors
	 */
	public static boolean validate(Object validatableObject, String validatableType, IValidationContext validationContext)
	{
		return validate(validatableObject, validatableType, validationContext, false);
	}

	/**
	 * This utility API has to be used by implementers to validate their
	 * validatable objects. This method eventually ends up calling
	 * validationRule.validate with each rule defined for the validatable type
	 * 
	 * @param validatableObject
	 * @param validatableType
	 *            - The type that represents the participating IValidatable
	 *            object. Needs to be the same as the extension point's
	 *            "validatableTypes" attributes and the IValidatable.getType()
	 *            value
	 * @param validationContext
	 *            -error, info and warnings that will be reported by this method
	 *            will be added to this collection
	 * @param stopOnFirstFailure
	 *            - if true, method stops the processing when a rule returns
	 *            false without processing other rules. if false, processing
	 *            continues even in spite of false return value.
	 * @return - true if all rules have run successfully and returned no errors
	 */
	public static boolean validate(Object validatableObject, String validatableType,
			IValidationContext validationContext, boolean stopOnFirstFailure)
	{
		// The result becomes false as soon as any rule returns false and never goes back to true;
		// with no matching rules it stays true.
		boolean result = true;
		ArrayList<IValidationRule> validationRules = getValidationRules(validatableType);
		ArrayList<IValidationContext> resultContextCollection = new ArrayList<IValidationContext>();
		for (IValidationRule validationRule : validationRules)
		{
			// Every rule gets its own fresh context so its messages are gathered separately, then
			// merged into the caller's context in rule order after the loop.
			IValidationContext eachValidationContext = new ValidationContext();
			boolean ruleResult = validationRule.validate(validatableObject, validatableType, eachValidationContext);
			if (ruleResult == false)
				result = false;
			resultContextCollection.add(eachValidationContext);
			// The failing rule's context has already been added, so its messages still reach the
			// caller when the loop stops early.
			if (stopOnFirstFailure && !result)
				break;
		}
		// Merging happens once, after all rules run, so the caller's context stays untouched while
		// rules execute.
		bundleResult(resultContextCollection, validationContext);
		return result;
	}

	/**
	 * Queries Platform.getExtensionRegistry() to get the extension points for
	 * the validation rules. Creates executables of the rules class and adds it
	 * to list of rules. Ensures that only those rules that match the type
	 * passed in are processed. This and the arguments of the calling method
	 * (validate) ensure that only applicable rules are collected from the
	 * extension point.
	 * 
	 * @param type
	 * @return - returns the collecion of IValidationRules that apply to the
	 *         passed in validatableType
	 */
	private static ArrayList<IValidationRule> getValidationRules(String type)
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(RULES_EXTENSION_POINT);
		ArrayList<IValidationRule> validationRules = new ArrayList<IValidationRule>();
		for (int j = 0; j < elements.length; j++)
		{
			// Only elements named "rule" are considered; other child elements of the extension
			// point are ignored.
			if (elements[j].getName().equals(RULE))
			{
				// A rule whose class can't be created or cast is skipped silently and reported
				// nowhere; the remaining rules still load.
				try
				{
					IConfigurationElement element = elements[j];
					String extensionRegisteredTypes = element.getAttribute(RULES_TYPE);
					if (isRuleApplicable(type, extensionRegisteredTypes))
					{
						// Rules are instantiated again on every validate call; no instance is
						// cached between runs.
						IValidationRule validationRule = (IValidationRule) element.createExecutableExtension(RULES_CLASS);
						validationRules.add(validationRule);
					}
				}
				catch (Exception ex)
				{
					continue;
				}
			}
		}
		return validationRules;
	}

	/**
	 * Splits the comma separated types into a collection
	 * 
	 * @param extensionRegisteredTypes
	 * @return
	 */
	private static HashSet<String> getTypes(String extensionRegisteredTypes)
	{
		HashSet<String> types = new HashSet<String>();
		if (extensionRegisteredTypes != null)
		{
			// Empty pieces stay in the set as "" after trim, e.g. "a,,b" gives {"a", "", "b"}; a
			// missing attribute gives an empty set, so that rule never applies.
			String[] temp = extensionRegisteredTypes.split(",");
			if (temp != null)
			{
				for (int i = 0; i < temp.length; i++)
				{
					if (temp[i] != null)
					{
						types.add(temp[i].trim());
					}
				}
				return types;
			}
			else
			{
				return types;
			}
		}
		else
		{
			return types;
		}
	}

	/**
	 * Determines whether this rule should be created or not based on the type
	 * of passed in object and the validatableTypes attribute of the
	 * extension.
	 * 
	 * @param currentType
	 * @param extensionRegisteredTypes
	 * @return
	 */
	private static boolean isRuleApplicable(String currentType, String extensionRegisteredTypes)
	{

		HashSet<String> types = getTypes(extensionRegisteredTypes);
		// A null currentType never matches because split never yields null entries.
		if (types.contains(currentType))
			return true;
		else
			return false;
	}

	/**
	 * This method goes through the collection of of IValidationContext
	 * instances and bundles them into the resultContext object.
	 * 
	 * 
	 * @param validationContext
	 * @param resultContext
	 * @return
	 */
	private static IValidationContext bundleResult(ArrayList<IValidationContext> validationContext,
			IValidationContext resultContext)
	{
		// With no rule contexts, resultContext is left unchanged and null is returned; validate
		// ignores the return value.
		if (validationContext.size() <= 0)
			return null;

		IValidationContext result = resultContext;
		for (IValidationContext eachContext : validationContext)
		{
			Collection<String> errorMessages = eachContext.getErrorMessages();
			for (String message : errorMessages)
			{
				result.addErrorMessage(message);
			}

			Collection<String> warningMessages = eachContext.getWarningMessages();
			for (String message : warningMessages)
			{
				result.addWarningMessage(message);
			}

			Collection<String> infoMessages = eachContext.getInfoMessages();
			for (String message : infoMessages)
			{
				result.addInfoMessage(message);
			}
			Collection<Exception> exceptions = eachContext.getExceptions();
			for (Exception exception : exceptions)
			{
				// Through ValidationContext.addException each exception's message is added to the
				// errors again, on top of the error already copied above, so it appears twice in
				// the merged errors.
				result.addException(exception);
			}
		}
		return result;
	}
}
