/*
 * Dialog actions, each with a status code and a message key that Messages resolves. Enum constants
 * are singletons, so a value set by setValue stays shared until resetValue; getDisplayName shows
 * it only for ENTER_NEW_NAME.
 */
package com.adobe.flexbuilder.dcrad.ui.dialogs;

import com.adobe.flexbuilder.dcrad.Messages;

public enum Action {

	MERGE(StatusCode.INFO, "Action.MERGE"),
	DELETE(StatusCode.WARNING, "Action.DELETE"),
	ADD(StatusCode.INFO, "Action.ADD"),
	MODIFY(StatusCode.INFO, "Action.MODIFY"),
	DONT_DELETE(StatusCode.WARNING, "Action.DONT_DELETE"),
	ENTER_NEW_NAME(StatusCode.WARNING, "Action.ENTER_NEW_NAME");

	private String displayNameKey;
	private StatusCode statusCode;

	private String _value = null;

	Action(StatusCode sc, String s1){
		displayNameKey=s1;
		statusCode = sc;
		}

	public String getActualDisplayName(){
		return Messages.getString(displayNameKey);
	}

	public String getDisplayName(){
		if(this == ENTER_NEW_NAME && _value != null)
			return _value;

		return Messages.getString(displayNameKey);
	}

	public StatusCode getStatusCode(){
		return statusCode;
	}	

	// value shown as the display name of ENTER_NEW_NAME when set
	public void setValue(String name){
		_value = name;
	}

	public String getValue(){
		return _value;
	}

	public void resetValue(){
		_value = null;
	}

}
