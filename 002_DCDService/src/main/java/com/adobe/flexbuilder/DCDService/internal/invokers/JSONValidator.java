package com.adobe.flexbuilder.DCDService.internal.invokers;

import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.internal.ASTypeToJavaObjectEnum;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.json.JSONArray;
import com.adobe.flexbuilder.json.JSONException;
import com.adobe.flexbuilder.json.JSONObject;
import com.adobe.flexbuilder.json.JSONTokener;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Validator class which verifies if input text is valid JSON and performs certain validations on the value based on data-type
 * information so as to display suitable error messages.
 * 
 *
 */
public class JSONValidator implements IInputValidator 
{
	/**
	 * Represents data-type information of an argument
	 */
	private final ArgumentInfo _argument;
	
	/**
	 * Construcor
	 * @param arg Data-type information of an argument
	 */
	public JSONValidator(ArgumentInfo arg)
	{		
		_argument = arg;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
	 */
	public String isValid(String strNew) 
	{
		// A null result means the input is accepted, as IInputValidator expects; any other value
		// is shown as the error text.
		String strMsg = null;
		
		// if byte-array is to be input
		if(_argument.getDataType().equals(FiberToASTypeMap.getASType("blob")))
		{
			// Byte-array input is never validated here, so any text is accepted.
			return null;
		}
		//Trim the string for int and Number
		if(_argument.getDataType().equals("Number")
				|| _argument.getDataType().equals("int"))
		{
			// Only numeric types are trimmed, so surrounding spaces in other types stay part of
			// the value.
			strNew = strNew.trim();
		}
		// Arrays of complex types fall through to isValidValue, which checks them as JSON instead
		// of splitting them.
		if (_argument.isArray() && !_argument.isComplex())
		{
			// In case string is empty, this won't be considered as array, the check is to prevent converting empty strings to
			// array of size one each.
			if(!strNew.equals(""))
			{
				// Check for null. In case of null, it should be valid.
				if(strNew.equalsIgnoreCase("null"))
				{
					// The literal null, in any case, is accepted for a primitive array without
					// parsing.
					return null;
				}
				// A null result from getPrimitiveArray is the only signal that the text could not
				// be turned into an array.
				Object obj = _argument.getPrimitiveArray(strNew);
				if(obj == null)
				{
					strMsg = Messages.getString("OperationInputOutputPage.InvalidArray", 
											  _argument.getArgumentEntityInfo().getName(),
											  _argument.getDataType());
				}
			}
		}
		else
		{
			strMsg = isValidValue(strNew);
		}
				
		return strMsg;
	}

	/**
	 * @return Data-type information of an argument 
	 */
	public ArgumentInfo getArgument() 
	{
		return _argument;
	}

	/**
	 * Verifies if a given input text is a valid JSON string or not. The text "null" is always accepted.
	 * @param strNew Intput text
	 * @return <code>null</code> if the input text represents a valid JSON string and an error message otherwise
	 */
	private String isJSONStringForNonNull(String strNew)
	{
		// Check for null. In case of null, it should be valid.
		if(strNew.equalsIgnoreCase("null"))
		{
			return null;
		}
		else
		{
			return isJSONString(strNew);
		}
	}
	
	/**
	 * Verifies if a given input text is a valid JSON string or not.
	 * @param strNew Intput text
	 * @return <code>null</code> if the input text represents a valid JSON string and an error message otherwise
	 */
	public String isJSONString(String strNew)
	{
		String strMsg = null;
		JSONTokener jsonTokener = new JSONTokener(strNew);			
		try 
		{
			// The first non-blank character picks the parser; text starting with anything other
			// than '[' is parsed as an object.
			if (strNew.trim().startsWith("["))
				new JSONArray(jsonTokener);
			else 
				new JSONObject(jsonTokener);
		}
		catch (JSONException e) 
		{									
			String strDataType="";
			String strName = "";
			// The argument may be null, for example when this is called without a real argument,
			// so blank name and type are put into the message.
			if(_argument!=null)
			{
				strDataType = _argument.getDataType();
				strName = _argument.getArgumentEntityInfo().getName();
			}
			strMsg = Messages.getString("OperationInputOutputPage.InvalidValueForType",strName, strDataType);								 	
		}
		return strMsg;
	}
	
	/**
	 * Checks validity of a GUI element using data type information available
	 * @param text Input text
	 * @return <code>null</code> if text represents a valid value and an error message otherwise
	 */
	private String isValidValue(String text)
	{
		// Empty text is always valid, so an optional value can be left blank.
		if (text.compareTo("")==0)
		{			
			return null;
		}

		if (_argument.isComplex())
		{
			// Must be a valid JSON
			if(_argument.getEntityName().compareTo("opaque") == 0)
			{
				// Opaque entities accept any text, including text that is not JSON.
				return null; // Pass validation in case of opaque, even if parsing failed
			}
			return isJSONStringForNonNull(text);
		}
		else
		{
			//If there is data-entity present, we must validate against such.
			Object objDummy = null;
			try {
				// Any conversion failure is swallowed, and a null result is treated the same way,
				// so both lead to the invalid-value message below.
				objDummy = ASTypeToJavaObjectEnum.getJavaObject(_argument.getEntityName(),text.toString());
			}
			catch (Exception ex)
			{
			}
			if (objDummy==null)
				return Messages.getString("OperationInputOutputPage.InvalidValueForType", _argument.getArgumentEntityInfo().getName(), _argument.getDataType());
		}
		return null;		
	}
}
