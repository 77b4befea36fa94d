/*
 * Lists the severities a merge line item can have, each shown as an icon.
 */
package com.adobe.flexbuilder.dcrad.ui.dialogs;

public enum StatusCode
{
	ERROR, WARNING, INFO;

	private StatusCode()
	{
	}

}
