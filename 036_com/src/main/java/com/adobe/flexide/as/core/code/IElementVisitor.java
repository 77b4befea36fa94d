package com.adobe.flexide.as.core.code;

import com.adobe.flexide.as.core.document.IElement;

public interface IElementVisitor
{
	/**
	 * Invoked for each element. Each element must be invoked only once, regardless of the number of times it is referenced by a parent element.
	 */
    boolean visit(IElement element);
    
    /**
     * Invoked after the children of given element have been visited 
     */
    void postVisit(IElement element);
}
