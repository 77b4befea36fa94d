/*
 * Holds a block's child elements and walks them during a visit. The visitor's visit result decides
 * whether to descend into the children. postVisit runs whether or not the children were walked.
 * Two blocks are equal when their child collections are equal, so hashCode is taken from the same
 * collection.
 */
package com.adobe.flexide.as.core.code.internal;

import com.adobe.flexide.as.core.code.IBlockElement;
import com.adobe.flexide.as.core.code.IElementVisitor;
import com.adobe.flexide.as.core.document.IElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.Collection;
import java.util.Collections;

/**
 * Represents the contents of a block of ActionScript code as a set of 
 * child elements.
 */
public class BlockElement implements IBlockElement
{
  /**
   * Starts as a shared immutable empty list, so a new block walks no children and reports an empty
   * collection until setChildren is called.
   */
  private Collection<? extends IElement> children = Collections.emptyList();

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.document.IElement#accept(com.adobe.flexide.as.core.code.IElementVisitor)
   */
  public void accept(IElementVisitor visitor)
  {
    // A false result from visit skips the whole subtree, but postVisit below still runs for this
    // block.
    if (visitor.visit(this))
    {
      for (IElement child : children)
      {
        child.accept(visitor);
      }
    }
    
    visitor.postVisit(this);
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IBlockElement#getChildren()
   */
  public Collection<? extends IElement> getChildren()
  {
    return children;
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IBlockElement#setChildren(java.util.Collection)
   */
  public void setChildren(Collection<? extends IElement> children)
  {
    // The collection is stored as given, not copied, so later changes made by the caller show up
    // in this block.
    assert children != null;
    this.children = children;
  }
  
  public String generate(IFlexDocument document, InsertLocation location)
  {
    return null;
  }
  
  @Override
  public boolean equals(Object o)
  {
    boolean result = false;
    if (o instanceof BlockElement)
    {
      BlockElement other = (BlockElement) o;
      // Child order counts only as far as the collection's own equals does; for two lists, [a, b]
      // and [b, a] are not equal.
      result = this.children.equals(other.children);
    }
    
    return result;
  }
  
  @Override
  public int hashCode()
  {
    return children.hashCode();
  }
}
