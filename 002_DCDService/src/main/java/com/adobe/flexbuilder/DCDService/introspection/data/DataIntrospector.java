package com.adobe.flexbuilder.DCDService.introspection.data;

import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;

/**
 * This class introspects data based on the format of data 
 * 
 */
public class DataIntrospector 
{
	/**
	 * Constant to represent incorrect result format.
	 */
	public static final String INCORRECT_RESULT_FORMAT = "Incorrect Result Format";
	/**
	 * Default name of a notional entity to be included in data tree
	 */
	public static final String DEFAULT_ENTITY_NAME = "NoName";

	/**
	 * Extension point and fields of extensions for data introspector. All data introspectors are expected to extend this
	 * contract. Given a data format, corresponding introspector implementation is retrieved.
	 */
	// extension point name
	private static final String EXTENSION_POINT = "com.adobe.flexbuilder.DCDService.dataIntrospector";
	// data format field
	private static final String DATA_FORMAT_TYPE = "dataFormat";
	// name of the extension attribute which implements data introspector
	private static final String ATTRIBUTE_NAME = "dataIntrospector";
	// class name attribute
	private static final String CLASS = "class";
			
	/**
	 * Introspects data using data Introspector
	 * @param operation Service operation whose data is introspected
	 * @param introspectionDataType Introspection Data Type
	 * @param result Result object
	 * @param invokeOnly Invoke-only flag passed on to the introspector
	 * 
	 * @return Instance of fully populated <code>DataNode</code>, or <code>null</code> if no introspector is available
	 */
	public DataNode introspect(IFlexServiceOperation operation, IntrospectionDataType introspectionDataType, Object result, boolean invokeOnly)
		throws DataIntrospectionException
	{		
		// Get appropriate data introspector from extension
		Object object = DCRADServiceUtility.getInstance(EXTENSION_POINT, ATTRIBUTE_NAME, DATA_FORMAT_TYPE, introspectionDataType.name(), CLASS);
		
		// No introspector is registered for this data format, so the caller gets null instead of
		// an exception.
		if(object == null)
		{
			return null;			
		}
		
		// Set service object
		IDataIntrospector dataIntrospector = (IDataIntrospector)object;
		// The service must be set before introspect runs, because the introspector receives it
		// separately from the operation.
		dataIntrospector.setService(operation.getService());
		
		// Call introspect on object
		return ((IDataIntrospector)object).introspect(operation, result, invokeOnly);
	}
}
