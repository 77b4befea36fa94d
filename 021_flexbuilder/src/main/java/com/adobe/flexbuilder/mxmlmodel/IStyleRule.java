package com.adobe.flexbuilder.mxmlmodel;

/**
 * A style rule and the names it applies to.
 */
public interface IStyleRule extends IMXMLItem {

	/**
	 * The last dot-component name  
	 * @return The names
	 */
	String[] getRuleNames();

}
