/*
 * Leaf elements accept a visitor by calling visit and then postVisit; visit's boolean result is
 * not checked.
 */
package com.adobe.flexide.as.core.code.internal;

import com.adobe.flexide.as.core.code.IElementVisitor;
import com.adobe.flexide.as.core.document.IElement;

public abstract class AbstractElement implements IElement
{
  public void accept(IElementVisitor visitor)
  {
    visitor.visit(this);
    visitor.postVisit(this);
  }
}
