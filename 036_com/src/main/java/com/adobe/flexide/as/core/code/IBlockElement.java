/*
 * Element that groups child elements; ElementParser builds one for two or more recognized
 * statements.
 */
package com.adobe.flexide.as.core.code;

import com.adobe.flexide.as.core.document.IElement;

import java.util.Collection;

/**
 * A block contains multiple instructions.
 */
public interface IBlockElement extends IElement
{
	void setChildren(Collection<? extends IElement> children);
	
	Collection<? extends IElement> getChildren();
}
