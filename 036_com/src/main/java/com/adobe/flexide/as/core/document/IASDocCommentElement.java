package com.adobe.flexide.as.core.document;

import org.apache.flex.compiler.tree.as.IASNode;

/**
 * Implementors of this interface can insert their contents
 * as a AS Doc comment in an AS model.
 *
 */
public interface IASDocCommentElement extends IElement {

	/**
	 * AS node that the generated comment will document.
	 */
	public void setTargetElement(IASNode node);
	
}
