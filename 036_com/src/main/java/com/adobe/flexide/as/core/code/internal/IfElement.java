/*
 * Models an if statement by its value, member and target strings plus a body block of child
 * elements. Child access and visiting both go through an internal BlockElement. During a visit,
 * the body is walked only when visit returns true, and postVisit always runs for the if itself.
 * Equality takes in the body, while hashCode does not.
 */
package com.adobe.flexide.as.core.code.internal;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.code.IBlockElement;
import com.adobe.flexide.as.core.code.IElementVisitor;
import com.adobe.flexide.as.core.code.IIfElement;
import com.adobe.flexide.as.core.document.IElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.Collection;

/**
 * An if statement on a member value, whose body is held as a block of
 * child elements.
 */
public class IfElement implements IIfElement
{
  private String value;
  private String member;
  private String target;
  /**
   * Every IfElement owns its own body block from construction, so getChildren never sees a null
   * block.
   */
  private IBlockElement block = new BlockElement();
  private IDefinition targetDefinition;
  
  public String getValue()
  {
    return value;
  }

  public void setValue( String value )
  {
    this.value = value;
  }

  public String getMember()
  {
    return member;
  }

  public String getTarget()
  {
    return target;
  }
  
  public void setMember(String memberID)
  {
    this.member = memberID;
  }
  
  public void setTarget(String id)
  {
    this.target = id;
  }

  public void accept(IElementVisitor visitor)
  {
    // The body block receives the visitor itself, so visit and postVisit are also called for the
    // block before any of its children.
    if (visitor.visit(this))
    {
      block.accept(visitor);
    }
    
    visitor.postVisit(this);
  }

  /**
   * Reads from the body block; a new IfElement therefore returns the block's empty list.
   */
  public Collection<? extends IElement> getChildren()
  {
    return block.getChildren();
  }

  public void setChildren(Collection<? extends IElement> children)
  {
    block.setChildren(children);
  }
  
  public String generate(IFlexDocument document, InsertLocation location)
  {
    return null;
  }
  
  @Override
  public boolean equals(Object other)
  {
    boolean result = false;
    if (other instanceof IfElement)
    {
      IfElement obj = (IfElement) other;
      // The body is compared through BlockElement.equals, meaning the two sets of children must be
      // equal.
      result = getValue().equals(obj.getValue()) && getMember().equals(obj.getMember()) &&
          block.equals(obj.block);
      // As in the other elements, targets match when they are the same reference (including both
      // null) or when this side is non-null and equal.
      if (result && getTarget() != obj.getTarget())
      {
        result = getTarget() != null && getTarget().equals(obj.getTarget());
      }
    }
    return result;
  }

  @Override
  public int hashCode()
  {
    // Combines value, member and target with multiplier 31, counting null as 0; for example, all
    // three null gives 0.
    int hash = value != null ? value.hashCode() : 0;
    hash = 31 * hash + (member != null ? member.hashCode() : 0);
    hash = 31 * hash + (target != null ? target.hashCode() : 0);
    return hash;
  }
  
  public void setDefinition(IDefinition def)
  {
    targetDefinition = def;
  }
  
  public IDefinition getTargetDefinition()
  {
    return targetDefinition;
  }
}
