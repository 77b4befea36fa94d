package com.adobe.flexide.as.core.code;

/**
 * Code element for a If statement.
 * 
 * This element can be used to denote four different cases:
 *  1. The definition the if statement is in
 *  2. The variable the if statement is checking
 *  3. The member the if statement is checking
 *  4. The literal the variable is checked for
 */
public interface IIfElement extends IBlockElement, IMemberAccessElement
{
	/**
	 * Literal text of the right-hand side of the equality test, as given by the literal node.
	 */
	void setValue(String value);
	
	/**
	 * Literal value the member is checked for.
	 */
	String getValue();
}
