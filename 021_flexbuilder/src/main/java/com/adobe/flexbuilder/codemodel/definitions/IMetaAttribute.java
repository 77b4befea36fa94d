package com.adobe.flexbuilder.codemodel.definitions;

/**
 * A meta attribute is a name/key pair attribute that is associated with
 * various definitions like class, interface, method, variable or event.
 * 
 * (ex) [Event(name="change", type="flash.event.Event") 
 */
public interface IMetaAttribute
{
	/**
	 * Name of the meta attribute.
	 * @return Name of the attribute.
	 */
	String getName();
	
	/**
	 * Get the first value for the specified field name.  Example of a field name could be "name" or "state".
	 * @param fieldName Name of field to get its value.
	 * @return Value of the field.
	 */
	String getSingleValue(String fieldName);
	
	/**
	 * Get the first value for the specified field name.  Example of a field name could be "name" or "state".
	 * Find the first value of the field that is distinct from the list of distinctValues.  This is useful
	 * in cases where the meta attribute may be "foo=bar" or simply "bar".  If no distinct value is found
	 * just return the first value.
	 * @param fieldName Name of field to get its value.
	 * @param distinctValue A string list array of distinct values.
	 * @return Value of the field.
	 */
	String getValue(String fieldName, String distinctValue);

	/**
	 * Get the default argument.  If only one argument exists in the attribute, then return it.  Otherwise
	 * return an attribute distinct from the specified "name" values.  This is a common operation when processing
	 * certain tag attributes like Event, which has "name" and "type".  Example of an Event meta tag:
	 * 
	 * 	[Event(name="foostate", type="flash.foo.events.FooEvent")]
	 * 
	 * @param fieldName Name of field to get its value.
	 * @param distinctValue A string list array of distinct values.
	 * @return The value of the distinct & default argument if it exists.  Returns null if no argument exists.
	 */
	String getDefaultValue(String fieldName, String distinctValue);
}
