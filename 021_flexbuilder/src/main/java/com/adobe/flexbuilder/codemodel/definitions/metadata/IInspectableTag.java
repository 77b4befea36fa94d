package com.adobe.flexbuilder.codemodel.definitions.metadata;

/**
 * An [Inspectable] tag, describing how a property is shown in the property inspector.
 */
public interface IInspectableTag extends ITypedTag
{
	/**
	 * @return the format of the value (Color, Length, ...), or null
	 */
	public String getFormat();

	/**
	 * @return the element type of an array property, or null
	 */
	public String getArrayType();

	/**
	 * @return the default value, or null
	 */
	public String getDefaultValue();

	/**
	 * @return the inspector category, or null
	 */
	public String getCategory();
}
