/*
 * Describes a function's return type, either as a resolved type definition or as a user-written
 * type name.
 */
package com.adobe.flexide.as.core.document;

import org.apache.flex.compiler.definitions.ITypeDefinition;

public interface IReturnElement {

	public void setType(ITypeDefinition type);

	public ITypeDefinition getType();

	public void setUserType(String type);

	public String getUserType();
}
