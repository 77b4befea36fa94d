package com.adobe.flexbuilder.codemodel.common;

import com.adobe.flexbuilder.codemodel.css.ICSSData;

/**
 * An interface used in the context of a view to provide CSS definitions
 * to callers.
 */
public interface ICSSDataProvider
{
	/**
	 * Returns lexical information for the requested position.
	 * 
	 * @param theOffset The offset of the CSSData to be returned.
	 */
	public ICSSData getCSSData(int theOffset);
}
