/*
 * Checks whether service operations chosen for one complex type can act as its create, get, update
 * and delete functions, and checks and repairs paging and count-operation settings across a
 * service. Instance methods are bound to one type (dmEntity); each signature check returns a
 * boolean and leaves a user-facing text and IMessageProvider level in message and msgType through
 * setMessage. Static methods return a ValidationErrors value, or change type and operation
 * settings directly. Data-management info is a string map with the keys "managingService",
 * "create", "get", "update" and "delete", whose function strings may carry a parenthesised
 * parameter list. getFunctionName and getParameters split those strings before operations are
 * looked up by name.
 */
package com.adobe.flexbuilder.DCDService.utils;

import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.FlexServiceDataType;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IComplexViewType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IEntityManageParams;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPageParams;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.internal.EntityManageParams;
import com.adobe.flexbuilder.DCDService.core.internal.StringType;
import com.adobe.flexbuilder.DCDService.core.internal.VoidType;

import fiber.core.api.entity.EntityChild;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IMessageProvider;

/**
 * Each instance validates operations against the single type given to the constructor and keeps
 * the outcome of the most recent check in its public message fields.
 */
public class DataManagementUtility
{
	/**
	 * Function strings stored in the data-management info take the form name(params); these two
	 * delimiters are used both to parse that form and to build it in addGetFunctionSignature.
	 */
	private static final String LEFT_PARENTHESIS = "("; //$NON-NLS-1$
	private static final String RIGHT_PARENTHESIS = ")"; //$NON-NLS-1$

    /**
     * The type whose operations are judged; every instance comparison such as
     * returnEntity.equals(dmEntity) uses this value.
     */
    private final IComplexType dmEntity;
    /**
     * Optional override for the id properties; while it is null, getIdProperties reads them from
     * dmEntity instead.
     */
    private Collection<? extends Property> _idProperties;

    /**
     * Text of the last result set by setMessage; callers read it after a check method returns, and
     * the next check overwrites it.
     */
    public String message;
    /**
     * Holds an IMessageProvider level (NONE, INFORMATION, WARNING or ERROR) that goes with
     * message.
     */
    public int msgType;

    public DataManagementUtility(IComplexType dmEntity)
    {
        this.dmEntity = dmEntity;
    }

    /**
     * Passing null brings back the fallback to the type's own id properties.
     */
    public void setIdProperties(Collection <? extends Property> idProperties)
    {
        _idProperties  = idProperties;

    }

    /**
     * checkGetSignature and checkDeleteSignature go through this method, so they honour the
     * override; isGetFunctionRequiresTypeMapping and addGetFunctionSignature call
     * getTypeIdProperties directly and ignore it.
     */
    public Collection <? extends Property> getIdProperties()
    {
        if (_idProperties == null)
        {
            // No idProperties set explicitly, use the ones from the Domain Entity.
            return getTypeIdProperties(dmEntity);
        }
        else return _idProperties;
    }

    /**
     * Returns true when both type names are equal, when both are among integer, double, float and
     * long, or when opaqueAllowed is set and otherType is "opaque". Example: ("integer", "long")
     * gives true, ("string", "integer") gives false, and either name being null gives false.
     */
    private boolean checkIDTypeCompatibility(String typeOfIdProperty,
            String otherType, boolean opaqueAllowed)
    {
        if(typeOfIdProperty == null || otherType == null)
            return false;

        // The id property's own type is expected never to be "opaque"; this is only checked when
        // assertions are enabled.
        assert(!typeOfIdProperty.equals("opaque"));

        boolean isOpaque = otherType.equals("opaque");

        if (opaqueAllowed && isOpaque)
            return true;

        if( !typeOfIdProperty.equals(otherType) && !checkNumberTypesCompatible(typeOfIdProperty, otherType))
            return false;

        return true;
    }

    /**
     * Returns true when the get operation's arguments cannot be matched to the id properties one
     * to one by type, or when the stored get string names parameters, so that an explicit
     * parameter mapping is needed. With onlyIfManaged set, it first requires the type to be
     * managed by the operation's own service and the operation to be the very one named by the
     * "get" entry; otherwise it returns false.
     */
    public boolean isGetFunctionRequiresTypeMapping(IFlexServiceOperation operation, boolean onlyIfManaged)
    {
    	// params stays null when onlyIfManaged is false, so the comparisons against the stored
    	// parameter list below are skipped.
    	String params = null;

    	if (onlyIfManaged)
    	{
    		if (!dmEntity.getIsManaged())
    		{
    			return false;
    	    }

    		Map<String, String> entityDMMap = dmEntity.getDataManagementInfo();

    		String serviceName = entityDMMap.get("managingService"); //$NON-NLS-1$

    		IFlexService service = operation.getService();
    		if (!service.getName().equals(serviceName))
    		{
    			return false;
    		}

    		String getFunc = entityDMMap.get("get"); //$NON-NLS-1$
    		if (StringUtils.isEmpty(getFunc))
    		{
    			return false;
    		}

    		// Splits a stored string such as "getItem(itemId)" into the operation name "getItem"
    		// and the parameter text "itemId"; params is null when the string has no parenthesis.
    		String opName = getFunctionName(getFunc);
    		String params2 = getParameters(getFunc);
    		params = params2;
    		IFlexServiceOperation getOp = service.getOperationByName(opName);

    		// Identity comparison: the operation must be the same object that the service returns
    		// for the stored name.
    		if (operation != getOp)
    		{
    			return false;
    		}
    	}

    	if (operation != null)
    	{
    		// Built directly from the type, not from getIdProperties, so any override set through
    		// setIdProperties is ignored here.
    		Collection<? extends Property> idProperties = getTypeIdProperties(dmEntity);
    		Map<OperationTypeInfo, IDataType> inputEntities = operation.getInputTypes();
            assert (idProperties.size()==inputEntities.size());

            // test the single id case
            if (idProperties.size()==1)
            {
              // Single id case: the one id property is compared with every argument.
              Property property = idProperties.iterator().next();
              String idPropertyType = property.getTypeExpression();
              // Mapped to the AS type name so that it can be compared with ISimpleType.getASType
              // below.
              idPropertyType = getASTypeIfPossible(idPropertyType);

              String idPropName = property.getName();
              // A stored parameter name that differs from the id name forces a mapping. Example:
              // id property "itemId" with the stored string "getItem(id)" gives params "id", so
              // the method returns true.
              if (params != null && !idPropName.equals(params))
              {
            	  return true;
              }

            for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntities.entrySet())
            {
                IDataType argumentEntity = entry.getValue();

            	if (argumentEntity instanceof ISimpleType)
            	{
            		String strType = ((ISimpleType)argumentEntity).getASType();
            		// Because a non-empty stored parameter list also returns true here, any
            		// argument leads to true once the get string carries parameters, whatever the
            		// argument's type.
            		if (!strType.equals(idPropertyType) || (params != null && params.length() != 0))
            		{
            			return true;
            	    }
            	 }
            	 else 
            	 {
	            	 // Arguments that are not simple types are compared by type name against the
	            	 // AS-mapped id type.
	            	 if ((!argumentEntity.getName().equals(idPropertyType)) || (params != null && params.length() != 0))
	                 {
	                    return true;
	                 }
            	 }
            }

            }
            else
            {
                // Several ids: true when the id names can be paired with the arguments by type. On
                // failure, getGetMethodParamList also sets an error message as a side effect.
                Map<String, IDataType> paramList = getCopy(inputEntities);
                ParameterInfo paramInfo = new ParameterInfo();
                if (getGetMethodParamList(idProperties, paramList, paramInfo))
                {
                    return true;
                }
            }
    	}

    	return false;
    }
    
    /**
     * Re-keys the inputs by parameter name into a LinkedHashMap, keeping the iteration order of
     * inputEntities. If two OperationTypeInfo keys share a name, the later value replaces the
     * earlier one and the copy is smaller than the input.
     */
    private Map<String, IDataType> getCopy(Map<OperationTypeInfo, IDataType> inputEntities)
    {
 		// The param list is a map from Param name -> Param Type. For existing ops, this inputTypes map
		// is a map of <OperationTypeInfo, IDataType>. 
		Map<String, IDataType> paramList = new LinkedHashMap<String, IDataType>();
		
		for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntities.entrySet())
         {
			OperationTypeInfo info = entry.getKey();
			
			paramList.put(info.getName(), entry.getValue());
         }
		
		return paramList;    	
    }

    /**
     * Once the type's structure is built, the entity or view supplies its id properties itself.
     * Before that, only an entity is handled, by collecting its IdProperty children in list order.
     * An unbuilt view yields an empty list, and an assertion error as well when assertions are
     * enabled.
     */
    private static Collection<? extends Property> getTypeIdProperties(IComplexType type)
    {
        if (type.structureBuilt())
        {
            if (type.isEntity())
            {
                return ((IComplexEntityType)type).getIdProperties();
            }
            else return ((IComplexViewType)type).getIdProperties();
        }
        else
        {
            Collection <Property> idProperties = new ArrayList <Property> ();
            if (type.isEntity())
            {
                for (EntityChild child : ((IComplexEntityType)type).getChildList())
                {
                    if (child instanceof IdProperty)
                    {
                        idProperties.add((Property)child);
                    }
                }
                return idProperties;
            }
            else if (type.isView())
            {
                // Will role id properties ever come to this case?
                assert (false):"Do we need to handle this case ?";
            }

            return idProperties;
        }
    }

    /**
     * Looks the name up in FiberToASTypeMap and returns the name unchanged when the map has no
     * entry for it, so the result is never null for a non-null map result.
     */
    private String getASTypeIfPossible(String type)
    {
        String asType = FiberToASTypeMap.getASType(type);
        if (asType != null)
        {
        	return asType;
        }

        return type;
    }

    /**
     * A create function must take exactly one non-array argument that is neither a primitive nor a
     * different entity type. Its return type may be absent, a simple type or the managed type; an
     * array of the managed type only warns. An argument error takes precedence over a return
     * error, which takes precedence over the warning.
     */
    public boolean checkCreateSignature(IFlexServiceOperation operation)
    {
        if (operation == null)
        {
            // There is no signature selected for the create method, hence outputs the default message
            setMessage(Messages.getString("DataManagementPage.map_message"), IMessageProvider.NONE);  //$NON-NLS-1$

            // No operation chosen is not an error: the default message is shown and the check
            // passes.
            return true;
        }

        boolean showError = false;
        boolean showReturnError = false;
        boolean showReturnWarning = false;
        
        Map<OperationTypeInfo, IDataType> inputEntities = operation.getInputTypes();
        // Rejects both zero arguments and more than one.
        if (inputEntities == null || inputEntities.size() == 0
                || inputEntities.size() > 1)
        {
            // Must have exactly one argument.
            showError = true;
        }
        else
        {
            for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntities.entrySet())
            {
            	OperationTypeInfo info = entry.getKey();
                IDataType entity = entry.getValue();

                // View types and unknown types pass this test; only a non-matching
                // IComplexEntityType, a primitive or an array argument is rejected.
                if(info.getIsArray()  || (entity instanceof IComplexEntityType &&
                                          !entity.equals(dmEntity))||
                                          entity instanceof IPrimitiveType)
                {
                    showError = true;
                }
            }
            
            IDataType returnEntity = operation.getReturnType();
            // A null return type skips all return checks, so a create function with no return
            // value passes.
            if(returnEntity != null)
            {
            	OperationTypeInfo returnInfo = operation.getReturnTypeInfo();
            
	            // A simple return value is accepted, which leaves room for a function that returns
	            // only a generated value.
	            if(returnEntity instanceof ISimpleType)
	            {
	                showReturnError = false;
	            }
	            else if(!returnEntity.equals(dmEntity))
	            {
	                showReturnError = true;
	            }
	            else if(returnInfo.getIsArray())
	            {
	                // Returning an array of the managed type is allowed, but with a warning; the
	                // method still returns true at the end.
	                showReturnWarning = true;
	            }
            }
        }

        if (showError)
        {
            setMessage(Messages.getString("DataManagementPage.createFunctionParameters", dmEntity.getDisplayableName()), IMessageProvider.ERROR);    //$NON-NLS-1$)
            return false;
        }
        else if (showReturnError)
        {
            setMessage(Messages.getString("DataManagementPage.createFunctionReturnError"), IMessageProvider.ERROR);    //$NON-NLS-1$
            return false;
        }
        else if (showReturnWarning)
        {
            setMessage(Messages.getString("DataManagementPage.getFunctionReturnWarning"), IMessageProvider.WARNING);    //$NON-NLS-1$
        }
        else
        {
            setMessage(Messages.getString("DataManagementPage.map_message"), IMessageProvider.NONE);    //$NON-NLS-1$
        }

        return true;
    }

    /**
     * A get function must take exactly as many arguments as there are id properties. With one id,
     * each argument must be a non-array of a compatible type, "opaque" included; with several,
     * getGetMethodParamList must pair ids with arguments by type. It must return the managed type
     * or an unknown type. On success the message is neutral, or INFORMATION listing the inferred
     * parameter order when id types repeat.
     */
    public boolean checkGetSignature(IFlexServiceOperation operation)
    {
    	if (operation == null)
        {
            // There is no signature selected for the get method, hence outputs the default message
            setMessage(Messages.getString("DataManagementPage.map_message"), IMessageProvider.NONE);  //$NON-NLS-1$

            return true;
        }

        boolean showReturnError = false;

        Map<OperationTypeInfo, IDataType> inputEntities = operation.getInputTypes();
        Collection<? extends Property> idProperties = getIdProperties();
        int idPropertyCount = idProperties.size();

        // Too few arguments and too many arguments get distinct messages. Example: two id
        // properties with three arguments fails the second test with the extra-arguments error.
        if (inputEntities == null || inputEntities.size() < idPropertyCount)
        {
        	setMessage(Messages.getString("DataManagementPage.getFunctionAllIdPropertiesError"), IMessageProvider.ERROR);    //$NON-NLS-1$
            return false;
        }

        if (inputEntities.size() != idPropertyCount)
        {
        	setMessage(Messages.getString("DataManagementPage.getFunctionExtraArgsError"), IMessageProvider.ERROR);    //$NON-NLS-1$

        	return false;
        }

        // The param list is a map from Param name -> Param Type. For existing ops, this inputTypes map
		// is a map of <OperationTypeInfo, IDataType>. 
		Map<String, IDataType> params = getCopy(inputEntities);
		ParameterInfo paramInfo = new ParameterInfo();
        if (idPropertyCount <= 1)
        {
          Property dp = idProperties.iterator().next();
          for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntities.entrySet())
          {       	
              IDataType entity = entry.getValue();

              // If the arg array is same as identity obj
              // or if the arg is opaque type, then its fine
              if (!entry.getKey().getIsArray() && checkIDTypeCompatibility(dp.getTypeExpression(), entity.getName(), true))
              {
                  continue;
              }
              else
              {

                  // The error shows both types by their AS names where known; an array argument of
                  // type T appears as "T[]".
                  String type1 = getASTypeIfPossible(entity.getDisplayableName());
                  if (entry.getKey().getIsArray())
                      type1 = type1 + "[]"; //$NON-NLS-1$

                  String type2 = getASTypeIfPossible(dp.getTypeExpression());
                  String message = Messages.getString("DataManagementPage.getOperationTypeMismatch", type1,type2); //$NON-NLS-1$
                  setMessage(message, IMessageProvider.ERROR);

                  return false;
              }
          }
        }
        else
        {
        	// getGetMethodParamList has already set the error message when it fails.
        	if (!getGetMethodParamList(idProperties, params, paramInfo))
        	{
        		return false;
        	}
        }

        IDataType returnEntity = operation.getReturnType();

        // Unlike create and update, a get function with no return type is an error.
        if(returnEntity == null)
        {
            showReturnError = true;
        }
        else
        {
        	OperationTypeInfo returnInfo = operation.getReturnTypeInfo();
            // An unknown return type is accepted in place of the managed type.
            boolean isOpaque = returnEntity instanceof IUnknownType;

    		if(returnEntity instanceof IPrimitiveType)
            {
                showReturnError = true;
            }
    		else if (!isOpaque && !returnEntity.equals(dmEntity))
    		{
    			showReturnError = true;
    		}
    		else if(returnInfo.getIsArray())
            {
    			// An array return only warns, and returning here skips the INFORMATION message
    			// about an ambiguous parameter order.
    			setMessage(Messages.getString("DataManagementPage.getFunctionReturnWarning"), IMessageProvider.WARNING);    //$NON-NLS-1$
            
    			return true;
            }
        }
    	
        if (showReturnError)
        {
            setMessage(Messages.getString("DataManagementPage.getFunctionReturnError"), IMessageProvider.ERROR);    //$NON-NLS-1$
            return false;
        }
        else if (idPropertyCount <= 1 || paramInfo.unambiguousMatch)
        {
        	setMessage(Messages.getString("DataManagementPage.map_message"), IMessageProvider.NONE);    //$NON-NLS-1$
        	return true;
        }
        else
        {
        	assert(paramInfo.paramterList.length() > 0);

        	// Several ids share a type, so the order was guessed by type; the user is shown the
        	// operation name and the inferred list, such as "a, b".
        	setMessage(Messages.getString("DataManagementUtility.ParameterList", operation.getName(), paramInfo.paramterList.toString()), IMessageProvider.INFORMATION);    //$NON-NLS-1$

        	return true;
        }
    }

    // Builds the comma separated id property names matching the given parameters
    private boolean getGetMethodParamList(Collection<? extends Property> idProperties, Map<String, IDataType> params, ParameterInfo paramInfo)
    {
    	String paramList[] = new String[idProperties.size()];

    	// Now if we have multiple properties of same type, then we cannot uniquely determine the param
		// else we can try to construct a param string which follows the same order of id properties
		// with type mapping
    	Set<String> paramTypes = new HashSet<String>();

    	for (Property property : idProperties)
    	{
    		paramTypes.add(property.getTypeExpression());
    	}

    	if (idProperties.size() == paramTypes.size())
    	{
    		// Types are unique. See if the parameters passed also match this order
    		boolean perfectMatch = true;
    		Iterator<? extends Property> itIdProperty = idProperties.iterator();
    		Iterator<Map.Entry<String, IDataType>> itParam = params.entrySet().iterator();

    		int index = 0;

    		while (itIdProperty.hasNext() && itParam.hasNext())
    		{
    			Property dataProperty = itIdProperty.next();

    			Map.Entry<String, IDataType> inputSet = itParam.next();
    			IDataType inputEntity = inputSet.getValue();

    			// The name is recorded before the type check, so after a perfect match paramList
    			// holds the ids in their declared order.
    			paramList[index++] = dataProperty.getName();

    			// An argument with no type skips the comparison and counts as a match at that
    			// position.
    			if (inputEntity == null)
    				continue; 

    			String paramType = inputEntity.getName();
    			String idType = dataProperty.getTypeExpression();

    			// Plain string equality on fiber type names: no AS mapping and no numeric
    			// compatibility, so integer against long breaks the perfect match.
    			if (!idType.equals(paramType))
    			{
    				perfectMatch = false;
    				break;
    			}
    		}

    		if (!perfectMatch)
    		{
    			// The fallback rewrites paramList from index 0 in argument order.
    			if (!matchIdPropertiesWithInputArguments(idProperties, params, paramList))
    			{
		            setMessage(Messages.getString("DataManagementPage.getFunctionIdPropertyNamesShouldMatchArgs"), IMessageProvider.ERROR);    //$NON-NLS-1$

		    		return false;
		    	}
    		}

    		// With unique types, a type-based fallback still pairs each argument with exactly one
    		// id, so the match is counted as unambiguous.
    		paramInfo.unambiguousMatch = true;
    	}
    	else
    	{
    		if (!matchIdPropertiesWithInputArguments(idProperties, params, paramList))
    		{
	            setMessage(Messages.getString("DataManagementPage.getFunctionIdPropertyNamesShouldMatchArgs"), IMessageProvider.ERROR);    //$NON-NLS-1$

	    		return false;
	    	}

    		paramInfo.unambiguousMatch = false;
    	}

    	// Appends to the builder held by paramInfo, so the caller's ParameterInfo receives the
    	// text; callers create a new one per call so that lists do not pile up.
    	StringBuilder paramSequence = paramInfo.paramterList;

    	for (String name : paramList)
    	{
    		paramSequence.append(name + ", "); //$NON-NLS-1$
    	}

    	// Replace last "," with nothing
    	int lastIndexOf = paramSequence.lastIndexOf(","); //$NON-NLS-1$
    	// Drops the trailing ", " that the loop leaves. Example: "a, b, " has its last comma at
    	// index 4, and replacing 4..6 leaves "a, b".
    	paramSequence.replace(lastIndexOf, lastIndexOf+2, ""); //$NON-NLS-1$

    	return true;
    }

    // use the same sequence and type as input argument -> idProperties
    private boolean matchIdPropertiesWithInputArguments(Collection<? extends Property> idProperties, Map<String,IDataType> inputArgs, String paramList[])
    {
    	// A working copy, so removing matched ids leaves the caller's collection untouched.
    	Collection<Property> idList = new LinkedList<Property>();
    	idList.addAll(idProperties);

		Iterator<Map.Entry<String, IDataType>> itParam = inputArgs.entrySet().iterator();
		int matchesFound = 0;

		while (itParam.hasNext())
		{
			Iterator<Property> itIdProperty = idList.iterator();

			Map.Entry<String, IDataType> inputSet = itParam.next();
			IDataType inputEntity = inputSet.getValue();
			String paramType = inputEntity.getName();

			while (itIdProperty.hasNext())
			{
				Property dataProperty = itIdProperty.next();
				String idType = dataProperty.getTypeExpression();

				if (idType.equals(paramType))
				{
					// An argument with no matching id takes no slot, so the total then falls short
					// of the id count and the check below fails.
					paramList[matchesFound++] = dataProperty.getName();

					// The break that follows stops this iterator from being advanced after the
					// removal, which would otherwise throw ConcurrentModificationException.
					idList.remove(dataProperty);
					break;
				}
			}
		}

		// Succeeds only if every id property was paired with an argument.
		if (matchesFound != idProperties.size())
			return false;

    	return true;
    }

    /**
     * An update function may take one argument (the managed or an unknown type, not an array), two
     * (each the managed or an unknown type), or three (two such values first, then a string or
     * unknown array). Its return may be absent or void; a primitive or an unrelated type is an
     * error, and an array of the managed type only warns.
     */
    public boolean checkUpdateSignature(IFlexServiceOperation operation)
    {
    	if (operation == null)
        {
            // There is no signature selected for the update method, hence outputs the default message
            setMessage(Messages.getString("DataManagementPage.map_message"), IMessageProvider.NONE);  //$NON-NLS-1$
            return true;
        }

        boolean showReturnError = false;
        boolean showReturnWarning = false;

        Map<OperationTypeInfo, IDataType> inputEntities = operation.getInputTypes();
        // Only a null map is rejected here; an empty map matches none of the count branches below
        // and goes straight to the return checks.
        if (inputEntities == null)
        {
        	setMessage(Messages.getString("DataManagementPage.updateOperationItemArgument"), IMessageProvider.ERROR);    //$NON-NLS-1$
            return false;
        }

        // There must be maximum 3 parameters
        if (inputEntities.size() > 3)
        {
	        setMessage(Messages.getString("DataManagementPage.updateOperationThreeArgsLimit"), IMessageProvider.ERROR);    //$NON-NLS-1$
	        return false;
        }

        // If there is only one parameter, then it must be of type entity and not an array
        // else if there are two, then both must be of type entity
        // finally if there are three, then two must be of type entity and last one must be
        // a string array
        int paramCount = inputEntities.size();
        if (paramCount == 1)
        {
        	for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntities.entrySet())
            {
            	OperationTypeInfo info = entry.getKey();
            	IDataType entity = entry.getValue();
            	boolean isOpaque = entity instanceof IUnknownType;

            	if (!isOpaque && !entity.equals(dmEntity))
            	{
            		setMessage(Messages.getString("DataManagementPage.updateOperationEntityMismatch"), IMessageProvider.ERROR);    //$NON-NLS-1$
            		return false;
            	}

            	if(info.getIsArray())
            	{
            		setMessage(Messages.getString("DataManagementPage.updateOperationArrayArgument"), IMessageProvider.ERROR);    //$NON-NLS-1$
            		return false;
            	}
            }
        }
        else if (paramCount == 2)
        {
        	// Array flags are not checked in the two-argument case.
        	for (IDataType entity : inputEntities.values())
        	{
        		boolean isOpaque = entity instanceof IUnknownType;

            	if (!isOpaque && !entity.equals(dmEntity))
            	{
            		setMessage(Messages.getString("DataManagementPage.updateOperationEntityMismatch"), IMessageProvider.ERROR);    //$NON-NLS-1$
            		return false;
            	}
        	}
        }
        else if (paramCount == 3)
        {
        	// two parameters must match entity type and other must be string array
        	int entityCount = 0;
        	int arrayCount = 0;
        	int index = 0;

        	for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntities.entrySet())
        	{
        		OperationTypeInfo info = entry.getKey();
        		IDataType entity = entry.getValue();

        		boolean isOpaque = entity instanceof IUnknownType;

        		// the first and second entity must match the managed entity and last one must be of string type
            	// with isArray == true
            	if (index == 2 && (isOpaque || entity instanceof StringType) && info.getIsArray())
            	{
            		++arrayCount;
            	}
            	else if (index < 2 && (isOpaque || entity.equals(dmEntity)))
            	{
            		++entityCount;
            	}

        		index++;
        	}

        	if (entityCount != 2 || arrayCount != 1)
        	{
        		setMessage(Messages.getString("DataManagementPage.updateOperationSignatureThree", dmEntity.getDisplayableName(), dmEntity.getDisplayableName()), IMessageProvider.ERROR);    //$NON-NLS-1$
        		return false;
        	}
        }

        IDataType returnEntity = operation.getReturnType();
        if(returnEntity != null)
        {
        	OperationTypeInfo returnInfo = operation.getReturnTypeInfo();
        	boolean isOpaque = returnEntity instanceof IUnknownType;

        	// A void return is treated the same as no return type.
        	if (!(returnEntity instanceof VoidType))
        	{
        		if(returnEntity instanceof IPrimitiveType)
        		{
        			showReturnError = true;
        		}
        		else if(!isOpaque && !returnEntity.equals(dmEntity))
        		{
        			// This mismatch names both types and returns at once, unlike the generic
        			// return error below.
        			setMessage(Messages.getString("DataManagementPage.updateFunctionReturnMismatch", returnEntity.getDisplayableName(), dmEntity.getDisplayableName()), IMessageProvider.ERROR);    //$NON-NLS-1$
        			return false;
        		}
        		else if(returnInfo.getIsArray())
        		{
        			showReturnWarning = true;
        		}
        	}
        }

        if (showReturnError)
        {
            setMessage(Messages.getString("DataManagementPage.updateFunctionReturnError"), IMessageProvider.ERROR);    //$NON-NLS-1$
            return false;
        }
        else if (showReturnWarning)
        {
            setMessage(Messages.getString("DataManagementPage.getFunctionReturnWarning"), IMessageProvider.WARNING);    //$NON-NLS-1$
        }
        else
        {
            setMessage(Messages.getString("DataManagementPage.map_message"), IMessageProvider.NONE);    //$NON-NLS-1$
        }

        return true;
    }

    /**
     * A delete function may take at most one argument, which must not be an array. An entity-type
     * argument must have the managed type's name; any other argument must be type-compatible with
     * the first id property, with "opaque" not accepted. With several ids a primitive argument is
     * rejected. No arguments at all passes with the neutral message.
     */
    public boolean checkDeleteSignature(IFlexServiceOperation operation)
    {
        if (operation == null)
        {
            // There is no signature selected for the delete method, hence outputs the default message
            setMessage(Messages.getString("DataManagementPage.map_message"), IMessageProvider.NONE);  //$NON-NLS-1$

            return true;
        }

        Map<OperationTypeInfo, IDataType> inputEntities = operation.getInputTypes();
        Collection<? extends Property> idProperties = getIdProperties();
        int idPropertyCount = idProperties.size();

        // The test rejects a null map and more than one argument, but lets an empty map through.
        if (inputEntities == null || inputEntities.size() > 1)
        {
            setMessage(Messages.getString("DataManagementPage.deleteOperationOneArgument", dmEntity.getDisplayableName()), IMessageProvider.ERROR);    //$NON-NLS-1$)
            return false;
        }
        else
        {
            for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntities.entrySet())
            {
                // Should not be an array
                OperationTypeInfo info = entry.getKey();
				IDataType entity = entry.getValue();

                if (info.getIsArray())
                {
                    setMessage(Messages.getString("DataManagementPage.deleteOperationOneArgument", dmEntity.getDisplayableName()), IMessageProvider.ERROR);    //$NON-NLS-1$)
                    return false;
                }

                // with multiple id properties the argument can't be a primitive
                if (idPropertyCount > 1 && entity instanceof IPrimitiveType)
                {
                    setMessage(Messages.getString("DataManagementPage.deleteOperationMultipleIdsUseDataType", dmEntity.getDisplayableName()), IMessageProvider.ERROR);    //$NON-NLS-1$)
                    return false;
                }

                // Only the first id property is used for the type comparison, even when several
                // exist.
                Property dp = idProperties.iterator().next();

                if(entity instanceof IComplexEntityType)
                {
                    // Entity arguments are compared by name here, whereas other checks use equals.
                    if(!entity.getName().equals(dmEntity.getName()))
                    {
                    	String message = Messages.getString("DataManagementPage.deleteOperationEntityMismatch", entity.getDisplayableName(), dmEntity.getDisplayableName()); //$NON-NLS-1$
                    	setMessage(message,IMessageProvider.ERROR);

                        return false;
                    }
                }
                else if(entry.getKey().getIsArray() ||
                        !checkIDTypeCompatibility(dp.getTypeExpression(), entity.getName(), false))
                {
                	String type1 = getASTypeIfPossible(entity.getDisplayableName());
                    if (entry.getKey().getIsArray())
                        type1 = type1 + "[]"; //$NON-NLS-1$

                    String type2 = getASTypeIfPossible(dp.getTypeExpression());
                    String message = Messages.getString("DataManagementPage.deleteOperationIdTypeMismatch", type1,type2); //$NON-NLS-1$
                    setMessage(message,IMessageProvider.ERROR);

                    return false;
                }
            }
        }

        setMessage(Messages.getString("DataManagementPage.map_message"), IMessageProvider.NONE);    //$NON-NLS-1$

        return true;
    }

    /**
     * Each check*Signature method calls this on every path that returns, so after a check the two
     * fields always describe that check.
     */
    private void setMessage(String msg, int type)
    {
        message = msg;
        msgType = type;
    }

    /**
     * Returns the trimmed text before the first "(", or the name unchanged (untrimmed) when there
     * is none. Example: "getItem (id)" gives "getItem"; null gives null.
     */
    private static String getFunctionName(String name)
    {
    	if (name == null)
    		return null;

    	int index = name.indexOf(LEFT_PARENTHESIS);
    	if (index != -1)
    	{
    		name = name.substring(0, index).trim();
    	}
    	
    	return name;
    }

    /**
     * Returns the trimmed text between the first "(" and the first ")", or null when there is no
     * "(". Example: "getItem( a, b )" gives "a, b", and "getItem()" gives the empty string.
     */
    private static String getParameters(String name)
    {
    	if (name == null)
    		return null;

    	int startIndex = name.indexOf(LEFT_PARENTHESIS);
    	int endIndex = name.indexOf(RIGHT_PARENTHESIS);

    	if (startIndex == -1)
    	{
    		return null;
    	}

		name = name.substring(startIndex+1, endIndex).trim();
		
		return name;
    }

    /**
     * The count operation is optional. If present, it must return a single number (double, float,
     * integer, long or opaque). It must also take exactly the paging operation's arguments minus
     * the last two, pairing by position with the same type and array-ness. Example: paging (String
     * filter, int start, int count) gives i = 1, so the count operation must take one String
     * argument.
     */
    public static ValidationErrors validateCountOperation(IFlexServiceOperation pagingOperation, IFlexServiceOperation countOperation)
    {
        assert(pagingOperation != null);

        if (countOperation == null)
        {
            // one need not specify the count operation, there is no restriction for it
            return ValidationErrors.NONE;
        }

        IDataType retEntity = countOperation.getReturnType();
        ISimpleType simple = (retEntity instanceof ISimpleType) ? (ISimpleType)retEntity : null;

        // the return type must be a number
        if (retEntity == null || countOperation.getReturnTypeInfo().getIsArray()
            || retEntity.getType().equals(FlexServiceDataType.COMPLEX) || !checkValidNumberType(simple))
        {
            return ValidationErrors.COUNT_RETURN_TYPE_ERROR;
        }

        Map<OperationTypeInfo, IDataType> pagedInputs = pagingOperation.getInputTypes();
        Map<OperationTypeInfo, IDataType> countInputs = countOperation.getInputTypes();

        // now count the no. of args passed that are serviceCapabilities informations
        // there are 2 serviceCap args that we pass to get function
        int i = pagedInputs.size()-2;

        // check if both ops. are consistent
        if ((i > 0 && countInputs == null) || (countInputs != null && i != countInputs.size()))
        {
            return ValidationErrors.COUNT_PARAMETER_MISMATCH;
        }

        // The first (i) arguments must be same
        if (i > 0 && countInputs != null && i == countInputs.size())
        {
            // Arguments are paired by position through the two maps' iteration orders.
            Set<OperationTypeInfo> pagedKeys = pagedInputs.keySet();
            Iterator<OperationTypeInfo> pagedKeysIt = pagedKeys.iterator();
            Iterator<OperationTypeInfo> countKeysIt = countInputs.keySet().iterator();

            for (int index=0; index<i; ++index)
            {
                OperationTypeInfo pagedOpInfo = pagedKeysIt.next();
                OperationTypeInfo countOpInfo = countKeysIt.next();
                IDataType pagedInputType = pagedInputs.get(pagedOpInfo);
                IDataType countInputType = countInputs.get(countOpInfo);
                ISimpleType typeOne = (pagedInputType instanceof ISimpleType) ? (ISimpleType)pagedInputType : null;
                ISimpleType typeTwo = (countInputType instanceof ISimpleType) ? (ISimpleType)countInputType : null;

                // typeOne and typeTwo are null for any argument that is not an ISimpleType, so the
                // argument types themselves are compared. An IUnknownType on either side is
                // accepted as a match.
                if ((pagedInputType == null ? countInputType != null : !pagedInputType.equals(countInputType))
                    && !(typeOne instanceof IUnknownType) && !(typeTwo instanceof IUnknownType))
                {
                    return ValidationErrors.COUNT_PARAMETER_MISMATCH;
                }

                // if anyone is array, then both must be
                if ((pagedOpInfo.getIsArray() && countOpInfo.getIsArray()) ||
                    (!pagedOpInfo.getIsArray() && !countOpInfo.getIsArray()))
                {
                    continue;
                }
                else
                {
                    return ValidationErrors.COUNT_PARAMETER_MISMATCH;
                }
            }
        }

        return ValidationErrors.NONE;
    }

    /**
     * Paging is allowed only when the operation returns an array of a complex type and takes at
     * least two arguments whose last two are non-array numbers. Example: (String filter, int
     * start, int count) passes; (int start, String filter) fails with ARGS_TYPE_ERROR.
     */
    public static ValidationErrors canPagingBeEnabled(IFlexServiceOperation op)
    {
        // it has to return an array of complex entity
        OperationTypeInfo entityInfo = op.getReturnTypeInfo();
        if (entityInfo == null || !entityInfo.getIsArray())
        {
            return ValidationErrors.RETURN_TYPE_ERROR;
        }

        IDataType returnEntity = op.getReturnType();
        if (returnEntity.getType() != FlexServiceDataType.COMPLEX)
        {
            return ValidationErrors.RETURN_TYPE_ERROR;
        }

        // at least 2 args: the last two must be non-array numbers
        Map<OperationTypeInfo, IDataType> inputEntityMap = op.getInputTypes();

        if (inputEntityMap == null || inputEntityMap.size() < 2)
        {
            return ValidationErrors.REQUIRED_ARGS_MISSING;
        }

        // index starts at 1, so size-index == 1 marks the second-to-last entry and size == index
        // the last. Example: with three arguments, entries 2 and 3 are checked.
        int size = inputEntityMap.size(), index=1;
        for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntityMap.entrySet())
        {
            if (size-index == 1)
            {
                IDataType entity = entry.getValue();
                ISimpleType simpleEntity = (entity instanceof ISimpleType) ? (ISimpleType)entity : null;

                if (!entry.getKey().getIsArray() && checkValidNumberType(simpleEntity))
                {
                    // ok
                }
                else
                {
                    return ValidationErrors.ARGS_TYPE_ERROR;
                }
            }

             if (size == index)
            {
                IDataType entity = entry.getValue();
                ISimpleType simpleEntity = (entity instanceof ISimpleType) ? (ISimpleType)entity : null;

                if (!entry.getKey().getIsArray() && checkValidNumberType(simpleEntity))
                {
                    // ok
                }
                else
                {
                    return ValidationErrors.ARGS_TYPE_ERROR;
                }
            }
            index++;
        }
        return ValidationErrors.NONE;
    }

    /**
     * Treats op as a possible count operation: every paging-enabled operation of the same service
     * that names op as its count operation is validated against it, and the first failure is
     * returned.
     */
    public static ValidationErrors validateCountOperation(IFlexServiceOperation op)
    {
    	// For all the paging enabled service operations, find this function in their count operation and
    	// validate them.
    	List<IFlexServiceOperation> operations = op.getService().getOperations();
    	
    	for (IFlexServiceOperation temp: operations)
    	{
    		if (temp.getIsPagingEnabled())
    		{
    		 	IPageParams pageParams = temp.getPageParams();
        		// Identity comparison, so only the exact operation object counts.
        		if (pageParams.getCountOperation() == op)
        		{
        			// Now validate
        			ValidationErrors err = validateCountOperation(temp, op);
        			if (err != ValidationErrors.NONE)
        			{
        				return err;
        			}
        		}
        	}
    	}
        return ValidationErrors.NONE;
    }	

    // Validate the paging settings of each type in the operation's service
    public static ValidationErrors validatePagingSettings(IFlexServiceOperation op)
    {
    	IFlexService service = op.getService();
    	Collection<IComplexType> serviceEntities = service.getTypes();
    	
    	for (IComplexType complexEntityType : serviceEntities)
    	{
    		ValidationErrors error = validatePagingSettings(complexEntityType, op);
    		
    		if (error != ValidationErrors.NONE)
    		{
    			return error;
    		}
    	}
    	
    	return ValidationErrors.NONE;
    }
    
    // Validate the paging settings for the specified entity and operation
    public static ValidationErrors validatePagingSettings(IComplexType entity, IFlexServiceOperation op)
    {
    	if (entity.getIsPagingEnabled(op))
    	{
    		// the operation should be valid paged operation
    		ValidationErrors err = canPagingBeEnabled(op);
    		
    		if (err != ValidationErrors.NONE)
    		{
    			return err;
    		}

            // canPagingBeEnabled has already required the return type to be COMPLEX before this
            // cast.
            IComplexType returnEntity = (IComplexType)op.getReturnType();
            
    		// Also the current entity should be the return entity
            if (entity != null && entity != returnEntity)
            {
                return ValidationErrors.RETURN_TYPE_MISMATCH;
            }

            IPageParams pageParams = op.getPageParams();
            
    		err = validateCountOperation(op, pageParams.getCountOperation());
    		 
    		if (err != ValidationErrors.NONE)
	    	{
	    		return err;
	    	}
    	}
   		
   		// Runs even when this type does not page op, so op's role as a count operation is always
   		// checked.
   		return validateCountOperation(op);
   	}
    
    // Verify and fix the paging settings of each type in the operation's service
    public static void verifyAndFixPagingSettings(IFlexServiceOperation op)
    {
    	IFlexService service = op.getService();
    	Collection<IComplexType> serviceEntities = service.getTypes();
    	
    	for (IComplexType complexType : serviceEntities)
    	{
    		verifyAndFixPagingSettings(complexType, op);
    	}
    }

    // Validate the paging settings for the specified entity and operation
    public static void verifyAndFixPagingSettings(IComplexType entity, IFlexServiceOperation op)
    {
    	if (entity.getIsPagingEnabled(op))
    	{
    		// the operation should be valid paged operation
    		ValidationErrors err = canPagingBeEnabled(op);

    		if (err != ValidationErrors.NONE)
    		{
    			// Remove paging and exit
    			entity.removePaging(op);
    			// Returning here also skips the pass over other operations at the end.
    			return;
    		}

    		// Also the current entity should be the return entity
    		IComplexType returnEntity = (IComplexType)op.getReturnType();

            // No return follows this removal, so op's own count operation is still validated
            // below.
            if (entity != null && entity != returnEntity)
            {
            	// We can modify if we now support it. But as we dont, we will be removing paging.
            	entity.removePaging(op);
            }

            IPageParams pageParams = op.getPageParams();

    		err = validateCountOperation(op, pageParams.getCountOperation());
    		if (err != ValidationErrors.NONE)
	    	{
    			// Remove count
    			pageParams.setCountOperation(null);
    			// The modified page params must be handed back through setIsPaged for the cleared
    			// count operation to take effect; the return that follows skips the pass over
    			// other operations.
    			op.setIsPaged(pageParams);

    			// Exit now
    			return;
	    	}
    	}
    	
    	List<IFlexServiceOperation> operations = op.getService().getOperations();
    	
    	for (IFlexServiceOperation temp: operations)
    	{
    		if (temp.getIsPagingEnabled())
    		{
        		IPageParams pageParams = temp.getPageParams();
        		if (pageParams.getCountOperation() == op)
        		{
        			// Now validate
        			ValidationErrors err = validateCountOperation(temp, op);
        			// validateCountOperation(paging, count) returns only NONE or one of the two
        			// count errors, so any failure clears the count operation and NONE falls to
        			// default.
        			switch (err)
        			{
        				case COUNT_PARAMETER_MISMATCH:
        			 	case COUNT_RETURN_TYPE_ERROR:
            				// Remove count operation
            				pageParams.setCountOperation(null);
            				temp.setIsPaged(pageParams);
            				break;

            			default:
            				break;

        			}
        		}
        	}
    	}
    }
    
    /**
     * For a managed type, the service must be the one in "managingService", which a null entry
     * never is. If operation is one of the four named functions, only the check for that role
     * runs, and its failure is returned. Unmanaged types, and operations that fill none of the
     * four roles, give NONE.
     */
    public static ValidationErrors validateDMSettings(IComplexType entity, IFlexService service, IFlexServiceOperation operation)
    {
    	// Validate the entity's data management info w.r.t the passed in service.
    	if (entity.getIsManaged())
    	{
            Map<String, String> entityDMMap = entity.getDataManagementInfo();

            String serviceName = entityDMMap.get("managingService"); //$NON-NLS-1$
            if (!service.getName().equals(serviceName))
    		{
    			return ValidationErrors.SERVICE_MISMATCH;
    		}

            // get function names
            String createFunc = entityDMMap.get("create"); //$NON-NLS-1$
            String getFunc = entityDMMap.get("get"); //$NON-NLS-1$
            String updateFunc = entityDMMap.get("update"); //$NON-NLS-1$
            String deleteFunc = entityDMMap.get("delete"); //$NON-NLS-1$

            // extract function names
            createFunc = getFunctionName(createFunc);
            getFunc = getFunctionName(getFunc);
            updateFunc = getFunctionName(updateFunc);
            deleteFunc = getFunctionName(deleteFunc);

            // now find these functions in the service and validate the signatures
            IFlexServiceOperation createOp = service.getOperationByName(createFunc);
            IFlexServiceOperation getOp = service.getOperationByName(getFunc);
            IFlexServiceOperation updateOp = service.getOperationByName(updateFunc);
            IFlexServiceOperation deleteOp = service.getOperationByName(deleteFunc);
			
            if((operation == createOp || operation == getOp || operation == updateOp || operation == deleteOp))
            {
            // A fresh utility per call; its messages are discarded and only the enum result leaves
            // the method.
            DataManagementUtility dmUtil = new DataManagementUtility(entity);
            if (createOp != null  && operation == createOp && !dmUtil.checkCreateSignature(createOp))
            {
            	return ValidationErrors.CREATE_OPERATION_INVALID;
            }
            if (getOp != null  && operation == getOp && !dmUtil.checkGetSignature(getOp))
            {
            	return ValidationErrors.GET_OPERATION_INVALID;
            }
            if(updateOp != null  && operation == updateOp && !dmUtil.checkUpdateSignature(updateOp))
            {
            	return ValidationErrors.UPDATE_OPERATION_INVALID;
            }
            if(deleteOp != null  && operation == deleteOp && !dmUtil.checkDeleteSignature(deleteOp))
            {
            	return ValidationErrors.DELETE_OPERATION_INVALID;
    		}
            }
    	}
    	
    	return ValidationErrors.NONE;
    }
    
    /**
     * Applies the per-type repair to every type of the service.
     */
    public static void verfiyAndFixDMSettings(IFlexService service)
    {
    	// For each of the entity get the data management info and store
    	Collection<IComplexType> serviceEntities = service.getTypes();
    	
    	for (IComplexType complexEntityType : serviceEntities)
    	{
    		verfiyAndFixDMSettings(complexEntityType, service);
    	}
    }

    /**
     * Rebuilds the data-management settings of a type managed by this service, keeping only
     * functions whose signature check passes. Check messages are not kept. For an unmanaged type,
     * the data-management properties are removed unless some operation of the service pages.
     */
    public static void verfiyAndFixDMSettings(IComplexType entity, IFlexService service)
    {
    	// Validate the entity's data management info w.r.t the passed in service. Functions whose
    	// signatures fail validation are dropped; entities managed by another service are left alone.
    	if (entity.getIsManaged())
    	{
            Map<String, String> entityDMMap = entity.getDataManagementInfo();
            if (entityDMMap == null)
            	return;
            
            String serviceName = entityDMMap.get("managingService"); //$NON-NLS-1$
            if (!service.getName().equals(serviceName))
    		{
    			return;
    		}

            // get function names
            String createFunc = entityDMMap.get("create"); //$NON-NLS-1$
            String getFunc = entityDMMap.get("get"); //$NON-NLS-1$
            String updateFunc = entityDMMap.get("update"); //$NON-NLS-1$
            String deleteFunc = entityDMMap.get("delete"); //$NON-NLS-1$

            // extract function names
            createFunc = getFunctionName(createFunc);
            getFunc = getFunctionName(getFunc);
            updateFunc = getFunctionName(updateFunc);
            deleteFunc = getFunctionName(deleteFunc);

            // now find these functions in the service and validate the signatures
            DataManagementUtility dmUtil = new DataManagementUtility(entity);

            // Starts empty, so any function left unset here is dropped when the params are
            // re-applied.
            IEntityManageParams params = new EntityManageParams();
            IFlexServiceOperation createOp = service.getOperationByName(createFunc);
            // A null lookup passes the check, so the setter may receive null for a missing
            // function.
            if (dmUtil.checkCreateSignature( createOp) == true)
            {
            	params.setCreateFunction(createOp);
            }
            IFlexServiceOperation getOp = service.getOperationByName(getFunc);
            if (dmUtil.checkGetSignature(getOp))
            {
            	params.setGetFunction(getOp);
            }
            IFlexServiceOperation updateOp = service.getOperationByName(updateFunc);
            if(dmUtil.checkUpdateSignature( updateOp) == true)
            {
            	params.setUpdateFunction(updateOp);
            }
            IFlexServiceOperation deleteOp = service.getOperationByName(deleteFunc);
            if(dmUtil.checkDeleteSignature( deleteOp) == true)
            {
            	params.setDeleteFunction(deleteOp);
    		}
            
            // if all of them are null, then bail out
            if (createOp == null && getOp == null && updateOp == null && deleteOp == null)
            {
            	// Data management is kept while any operation of the service pages, even with no
            	// functions found.
            	if (!isPagingEnabledForAnyOperation(service))
            		entity.removeDataManagement();
    		}
    		else
    		{
            // now finally re-apply
            entity.setIsManaged(service, params);
            }
        }
        else
        {
            // not dataManaged
            if (!isPagingEnabledForAnyOperation(service))
            {
                // paging is not enabled for any operation as well, hence remove the
                // DataManagement properties
                entity.removeDataManagement();
            }
        }
    }
    
    /**
     * Stops at the first paging-enabled operation; an empty operation list gives false.
     */
    public static boolean isPagingEnabledForAnyOperation(IFlexService service)
    {
    	List<IFlexServiceOperation> operations = service.getOperations();
        
        boolean isPagingEnabled = false;
        
        for (IFlexServiceOperation temp: operations)
        {
            if (temp.getIsPagingEnabled())
            {
                isPagingEnabled = true;
                break;
            }
        }
        
        return isPagingEnabled;
    }

    /**
     * Decides by the simple type's fiber name; null gives false. Example: "integer" and "opaque"
     * give true, "string" gives false.
     */
    private static boolean checkValidNumberType(ISimpleType simple)
    {
        String fiberType = ""; //$NON-NLS-1$

        if (simple==null)
        {
            return false;
        }
        fiberType = simple.getName();
        if (!fiberType.equals("double") && !fiberType.equals("float") //$NON-NLS-1$ //$NON-NLS-2$
                && !fiberType.equals("integer") && !fiberType.equals("long") //$NON-NLS-1$ //$NON-NLS-2$
                && !fiberType.equals("opaque")) //$NON-NLS-1$
        {
            return false;
        }
        return true;
    }

    private static boolean checkNumberTypesCompatible(String type1, String type2)
    {
        // && binds tighter than ||, so the test reads "type1 not numeric or type2 not numeric".
        // Example: ("integer", "double") gives true; ("integer", "opaque") gives false, since
        // "opaque" is not in the list.
        if (!type1.equals("integer") && !type1.equals("double") && !type1.equals("float") && !type1.equals("long")||  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                !type2.equals("integer") && !type2.equals("double") && !type2.equals("float") && !type2.equals("long")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        {
            return false;
        }
        return true;
    }
	
    /**
     * Result of the static validators, where NONE means the check passed. validateCountOperation
     * yields the COUNT_ values, canPagingBeEnabled the return and argument values, and
     * validateDMSettings the service and per-function values.
     */
    public static enum ValidationErrors
    {
    	NONE, REQUIRED_ARGS_MISSING, COUNT_RETURN_TYPE_ERROR, COUNT_PARAMETER_MISMATCH, RETURN_TYPE_ERROR, ARGS_TYPE_ERROR, 
    	CREATE_OPERATION_INVALID, GET_OPERATION_INVALID, UPDATE_OPERATION_INVALID, DELETE_OPERATION_INVALID,
    	RETURN_TYPE_MISMATCH, SERVICE_MISMATCH
    }

    /**
     * Writes the get function string into the type's info under ("DataManagement", "get"). With
     * one id it stores the bare name, or name(idName) when a simple argument's AS type differs
     * from the id's unmapped type expression. With several ids it stores "name(a, b)" only when
     * the ids can be paired with arguments; otherwise nothing is stored and an error message is
     * set.
     */
    public void addGetFunctionSignature(IFlexServiceOperation operation)
    {
        String getFunc = operation.getName();
        Collection<? extends Property> idProperties = getTypeIdProperties(dmEntity);
        Map<OperationTypeInfo, IDataType> inputEntities = operation.getInputTypes();      

        if (idProperties.size()==1)
        {
            Property prop = idProperties.iterator().next();
            // Unlike isGetFunctionRequiresTypeMapping, this type is not mapped to its AS name
            // before the comparison below.
            String idPropertyType = prop.getTypeExpression();

            String idPropName = prop.getName();


            for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntities.entrySet())
            {
                IDataType argumentEntity =  entry.getValue();


                // Arguments that are not simple types do not affect the stored signature.
                if (!(argumentEntity instanceof ISimpleType))
                {
                    continue;
                }

                String strType = ((ISimpleType)(argumentEntity)).getASType();
                if (strType.equals(idPropertyType))
                    continue;

                else
                {
                    // We need to append id Property Name.
                    getFunc += LEFT_PARENTHESIS + idPropName + RIGHT_PARENTHESIS;
                    // The parameter list is appended at most once. Example: an operation "getItem"
                    // with id "itemId" and a mismatching argument is stored as "getItem(itemId)".
                    break;
                }

            }

            dmEntity.setInfo("DataManagement","get",getFunc);  //$NON-NLS-1$ //$NON-NLS-2$
            return;
        }

        Map<String, IDataType> params = getCopy(inputEntities);
        ParameterInfo paramInfo = new ParameterInfo();
        if (getGetMethodParamList(idProperties, params, paramInfo))
        {
            String getFuncSignature = operation.getName() + LEFT_PARENTHESIS + paramInfo.paramterList.toString() + RIGHT_PARENTHESIS;
            
            dmEntity.setInfo("DataManagement","get",getFuncSignature);  //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
    
    /**
     * Result holder for getGetMethodParamList; as a non-static inner class, each instance belongs
     * to an enclosing DataManagementUtility.
     */
    class ParameterInfo
    {
    	/**
    	 * Defaults to true, so a holder that never went through the multi-id path reads as
    	 * unambiguous.
    	 */
    	Boolean unambiguousMatch = true;
    	/**
    	 * Receives the comma-separated id names such as "a, b"; left empty when building the list
    	 * fails.
    	 */
    	StringBuilder paramterList = new StringBuilder();
    }
}
