package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.PropertiesModel;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IProperty;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

/**
 * The AttributeItem represents an attribute on an MXML tag.
 * Each AttributeItem can have a category, such as Color,
 * and a type, such as String.
 */
public abstract class AttributeItem
{
	/**
	 * Status codes for an attribute assignment; cleared-to-default is the case that shows the
	 * informational dialog.
	 */
	public static final int ATTRIBUTE_CLEARED_TO_DEFAULT = 1;
	public static final int ATTRIBUTE_SET_OK = 0;

	/**
	 * Constructor for AttributeItem. It should always be called by
	 * subclasses.
	 * @param inTagName The attribute's tag name, such as "width".
	 * @param inCategory The attribute's category, such as "Size".
	 * @param inFormat The format for this attribute. This type should
	 * 					be one of the values in AttributeFormat.
	 * @param inBindable True if the attribute supports only bindings and MXML defined values,
	 * 					   false if the attributes supports only Strings.
	 */
	public AttributeItem(String inTagName, String inCategory, int inFormat, boolean inBindable)
	{
		myTagName = inTagName;
		myCategory = inCategory;
		myFormat = inFormat;
		myBindable = inBindable;
	}

	/**
	 * Returns the tag name associated with this attribute. For 
	 * example, if this attribute were setting the width of a tag,
	 * the method would return "width".
	 */
	public String getTagName()
	{
		return myTagName;
	}

	/**
	 * Returns the category associated with this tag. For example,
	 * if this attribute were setting the color, the method would 
	 * return "Color."
	 */
	public String getCategory()
	{
		return myCategory;
	}

	/**
	 * Returns the format of this attribute; ie String, Font, Color, etc. The
	 * legal formats are in AttributeFormat.
	 */
	public int getFormat()
	{
		return myFormat;
	}

	/**
	 * Returns true if the attribute is bindable, which means that it is either unspecified,
	 * contains a legal dataBinding, or it contains a value that is a String.
	 */
	public boolean isBindable()
	{
		return myBindable;
	}

	/**
	 * Returns true if this attribute is a valid bindable value. 
	 */
	public boolean hasValidValue()
	{
		// A bindable attribute holding a {binding} is always valid, and anything else falls to the
		// format check.
		if (!isBindable() || !valueIsADataBinding(getStringValue()))
		{
			return valueFormatIsValid();
		}
		return true;
	}

	/**
	 * Sets this attribute's property on the component. An empty value
	 * removes the property instead.
	 */
	public void setProperty(PropertiesModel propertiesModel, IMXMLModel mxmlModel, MXMLDesignEditor designEditor,
		IComponentInstance component, String inValue, boolean asAttribute) throws ModelEditException
	{
		// inValue must be non-null; an empty string removes the property, and a missing property
		// is simply ignored.
		if (inValue.length() == 0)
		{
			IProperty theProperty = component.getProperty(getTagName());
			if (theProperty != null)
			{
				theProperty.remove();
			}
		}
		else
		{
			component.setProperty(getTagName(), inValue);
		}
	}

	/**
	 * Returns false if this attribute should be displayed as a String, such as
	 * a property containing a <mx:child> tag.  Returns true if it is valid to
	 * edit this attribute as a text property (it may be bindable or just text).
	 */
	public boolean editableAsAString()
	{
		return true;
	}

	/**
	 * Returns true if this attribute is specified. An attribute is specified
	 * if its value is non-null and contains a non-zero length String.
	 */
	public abstract boolean valueIsSpecified();

	/**
	 * Returns the value of the attribute as a String.
	 */
	public abstract String getStringValue();

	/**
	 * Sets the value of this attribute using a String. If the String is empty 
	 * or equal to null, then this attribute is cleared.
	 * @param inValue The value of this attribute.
	 */
	public abstract void setValue(String inValue);

	/**
	 * Returns a string formatted to explain why the value which is currently 
	 * set for this attribute is invalid, if it is invalid. If it is valid, then 
	 * this method returns null.
	 */
	public abstract String getReasonForInvalidity();

	/**
	 * Given a value in the attribute, this method returns true if the 
	 * value is correct format for this attribute. For example, is the 
	 * value "12fg34" an integer with format = AttributeFormat.Integer
	 */
	protected abstract boolean valueFormatIsValid();

	/**
	 * Returns true if this attribute is a data binding, such as
	 * {htmlText} instead of a string such as " xxx xxx ."
	 */
	public static boolean valueIsADataBinding(String inValue)
	{
		// Allow for '{x}'. Hence, a valid dataBinding is at least 3 chars long.
		if ((inValue == null) || (inValue.length() < 3))
			return false;

		// Check the beginning and end of the string and make sure they are "{" and "}".
		boolean validDataBinding = false;
		// This loop runs at most once and is used only so the breaks can exit early.
		while (validDataBinding == false)
		{
			if (!inValue.startsWith("{"))
				break;

			if (!inValue.endsWith("}"))
				break;

			// If we get to this point, then assume it's ok.
			validDataBinding = true;
		}

		return validDataBinding;
	}

	// Instance data.
	private String myTagName;
	private String myCategory;
	private int myFormat;
	private boolean myBindable;

}
