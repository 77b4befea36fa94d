package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.parsing.IASToken.ASTokenKind;

/**
 * A syntax error where the parser found another token than the one it expected.
 */
public interface IUnexpectedTokenError extends ISyntaxError
{
	/**
	 * @return the kind of token expected
	 */
	public ASTokenKind getExpectedKind();

	/**
	 * @return the kind of token found
	 */
	public ASTokenKind getFoundKind();
}
