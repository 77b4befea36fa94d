/*
 * Reads a style property as a plain string, in a Flex-compatible form, or as a function call with
 * a name and parameters.
 */
package com.adobe.flexbuilder.mxmlmodel;

import java.util.ArrayList;

public interface IStyleProperty extends IProperty {

	String getListValueAsSimpleString();

	String getFlexCompatibleValue();

	String getValueType();

	String getFlexCompatibleName();
	boolean isFunctionCall(); // not a CSS thing
	ArrayList getFunctionParameters();
	public String getFunctionName();
}
