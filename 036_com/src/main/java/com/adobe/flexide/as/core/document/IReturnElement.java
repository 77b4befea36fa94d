package com.adobe.flexide.as.core.document;

import com.adobe.flexbuilder.codemodel.definitions.IType;

/**
 * A return type is given either as an IType or as a user-typed name string.
 */
public interface IReturnElement {

	public void setType(IType type);

	public IType getType();

	/**
	 * Return type name as the user typed it.
	 */
	public void setUserType(String type);

	public String getUserType();
}
