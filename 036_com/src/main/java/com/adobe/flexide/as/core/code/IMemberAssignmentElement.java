/*
 * Member access that also records the literal value assigned to it.
 */
package com.adobe.flexide.as.core.code;

public interface IMemberAssignmentElement extends IMemberAccessElement
{
	void setValue(String assignedValue);
	
	String getValue();
}
