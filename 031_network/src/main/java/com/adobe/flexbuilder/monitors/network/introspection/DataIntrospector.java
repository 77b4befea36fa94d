package com.adobe.flexbuilder.monitors.network.introspection;

/**
 * Chooses the introspector that matches the data type; a fresh one is made per call, so the hash
 * code cache never carries over between results.
 */
public class DataIntrospector {
	
	/**
	 * Message for incorrect result format
	 */
	public static final String INCORRECT_RESULT_FORMAT = "Incorrect Result Format";
	
	/**
	 * Default entity name
	 */
	public static final String DEFAULT_ENTITY_NAME = "NoName";

	/**
	 * Introspects the result data object
	 * 
	 * @param dataType
	 * @param result
	 * @return
	 */
	public DataNode introspect(IntrospectionDataType dataType, Object result) 
		throws DataIntrospectionException {
		if (IntrospectionDataType.AMF.equals(dataType)) {
			return new AMFIntrospector().introspect(result);
		} else if (IntrospectionDataType.JSON.equals(dataType)) {
			return new JSONIntrospector().introspect(result);
		} else if (IntrospectionDataType.XML.equals(dataType)) {
			return new XMLIntrospector().introspect(result);
		}
		
		// Reached for a null data type, since every enum constant is handled above.
		return null;
	}
	
}
