package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.axis2.utils.DCDServiceKeywordAnalyzer;

import fiber.core.util.NameUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NameValidationUtils
{
	
	/**
	 * Matches any name that ends in ")" and has "(" earlier, e.g. "COUNT(id)" or "max(x))"; used
	 * to spot SQL group-function names.
	 */
	private static final String GROUP_FUNCTION_REGEX = ".*\\(+" + ".*\\)+$";
	/**
	 * Type names treated like keywords, so no entity, service, property or operation may take one;
	 * the check is case sensitive.
	 */
	private final static List<String> asReservedTypes = new ArrayList<String>();
	static
	{

		asReservedTypes.add("Number");
		asReservedTypes.add("Object");
		asReservedTypes.add("Date");
		asReservedTypes.add("QName");
		asReservedTypes.add("XML");
		asReservedTypes.add("Fault");
		asReservedTypes.add("String");
		asReservedTypes.add("Class");
		asReservedTypes.add("int");
		asReservedTypes.add("Boolean");

	}
	
	
	public enum Reason {INVALID_CHARS, MATCHES_AS_KEYWORD, OK};
	
	  /**
     * Entity names have to be unique irrespective of casing. 
     * If the entity name is the same as an existing service or entity, we throw 
     * an exception. 
     * 
     * @param newEntityName - New entity name to be checked for uniqueness.
     * @param services - list of current services.
     * @param typeMap - current entities.
     * 
     * @throws InvalidNameException - Thrown if entity name already exists.
     */
    public static void validateEntityNameAgainstExistingServicesAndEntities(String newEntityName, Collection<IFlexService> services, Map<String, IComplexType> typeMap)
        throws InvalidNameException
    {
        /* Check all services first for uniqueness of name. */
        if (services != null)
        {
            for (IFlexService service : services)
            {
                // Comparison ignores case, so "Order" clashes with a service named "order". A
                // service with a null name throws here.
                if (service.getName().equalsIgnoreCase(newEntityName))
                    throw new InvalidNameException(Messages.getString("ServiceWizard.serviceWithEntityNameExists", newEntityName));
            }
        }

        /* Check if the entity name is the same as any of the entity names. */
        if (typeMap == null)
        	return;
        
        // Only the map values are checked, not its keys.
        Collection<IComplexType> types= typeMap.values();
        if (types != null)
        {
            for (IComplexType type : types)
            {
                if (type.getName().equalsIgnoreCase(newEntityName))
                    throw new InvalidNameException(Messages.getString("ServiceWizard.entityAlreadyExistsForEntity", newEntityName));
            }
        }
    }
    

	/**
	 * The first character must be an ASCII capital A-Z; an empty name throws from charAt and a
	 * null serviceName throws from toLowerCase.
	 */
	public static boolean validateEntityName(String entityName, String serviceName)
	{
		boolean isValid = true;
		isValid = isNotASKeyword(entityName)
			&& (entityName.charAt(0) >= 'A' && entityName.charAt(0) <= 'Z');

		/* Check it against the service name as well. */
		isValid = isValid && !entityName.toLowerCase().equals(serviceName.toLowerCase());

		isValid = isValid && NameUtil.isValidName(entityName, NameUtil.NameType.ENTITY);
		return isValid;
	}

	public static boolean validateServiceName(String serviceName)
	{
		boolean isValid = true;

		// Service names must also start with an ASCII capital; an empty name throws.
		isValid = isNotASKeyword(serviceName) && (serviceName.charAt(0) >= 'A' && serviceName.charAt(0) <= 'Z');

		isValid = isValid && NameUtil.isValidName(serviceName, NameUtil.NameType.SERVICE);
		return isValid;
	}

	public static boolean validatePropertyName(String propertyName)
	{
		boolean isValid = true;

		isValid = isNotASKeyword(propertyName);

		isValid = isValid && NameUtil.isValidName(propertyName, NameUtil.NameType.PROPERTY);
		return isValid;
	}

	public static boolean validateOperationName(String operationName)
	{
		boolean isValid = true;
		isValid = isNotASKeyword(operationName);

		isValid = isValid && NameUtil.isValidName(operationName, NameUtil.NameType.FUNCTION);
		return isValid;
	}

	/**
	 * Keyword failure is reported before character failure, so a name that is both gives
	 * MATCHES_AS_KEYWORD.
	 */
	public static Reason validatePropertyNameReturnReason(String propertyName)
	{
		boolean isValid = true;
		isValid = isNotASKeyword(propertyName);
		if (!isValid)
			return Reason.MATCHES_AS_KEYWORD;
		isValid = isValid && NameUtil.isValidName(propertyName, NameUtil.NameType.PROPERTY);
		if (!isValid)
			return Reason.INVALID_CHARS;
		return Reason.OK;
	}

	/**
	 * A new keyword analyzer is built per call; true only if the name is neither a keyword nor in
	 * asReservedTypes.
	 */
	private static boolean isNotASKeyword(String name)
	{
		DCDServiceKeywordAnalyzer as = new DCDServiceKeywordAnalyzer();
		return !as.isKeyword(name) && !asReservedTypes.contains(name);
	}
	
	public static boolean nameLooksLikeGroupFunction(String name)
	{
		if (name.matches(GROUP_FUNCTION_REGEX))
		{
			return true;
		}
		return false;
	}
	
}
