package com.adobe.flexide.as.core.document;

import com.adobe.flexbuilder.codemodel.tree.IASNode;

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
