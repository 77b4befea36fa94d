/*
 * Lists the soft keyboard behaviors; `toString` returns the lowercase text that `generate` writes.
 */
package com.adobe.flexbuilder.project.air.internal.xml;

public enum SoftKeyboardBehaviorType
{
	PAN("pan"),
	NONE("none");
	
	private String stringValue;
	
	private SoftKeyboardBehaviorType(String stringValue)
	{
		this.stringValue = stringValue;
	}
	
	@Override
	public String toString()
	{
		return stringValue;
	}
}
