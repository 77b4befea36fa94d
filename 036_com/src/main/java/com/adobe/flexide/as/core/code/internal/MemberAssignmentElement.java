/*
 * Extends a member access with an assigned value string. Equality is based on that value, the
 * member and the target, and the hash is taken from the value alone. The definition stored by the
 * base class is not compared.
 */
package com.adobe.flexide.as.core.code.internal;

import com.adobe.flexide.as.core.code.IMemberAssignmentElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Default IMemberAssignmentElement implementation.
 */
public class MemberAssignmentElement extends MemberAccessElement implements IMemberAssignmentElement
{
  private String value;

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IMemberAssignmentElement#getValue()
   */
  public String getValue()
  {
    return value;
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IMemberAssignmentElement#setValue(java.lang.String)
   */
  public void setValue(String assignedValue)
  {
    this.value = assignedValue;
  }
  
  @Override
  public String generate(IFlexDocument document, InsertLocation location)
  {
    return null;
  }
  
  @Override
  public boolean equals(Object o)
  {
    boolean result = false;
    if (o instanceof MemberAssignmentElement)
    {
      MemberAssignmentElement elem = (MemberAssignmentElement) o;
      // The value and member are compared with equals on this side, so both fields must already be
      // set for the comparison to take place.
      result = value.equals(elem.value) && getMember().equals(elem.getMember());
      // Same target rule as the other elements: the same reference passes, and otherwise a
      // non-null target must equal the other's.
      if (result && getTarget() != elem.getTarget())
      {
        result = getTarget() != null && getTarget().equals(elem.getTarget());
      }
    }
    return result;
  }
  
  @Override
  public int hashCode()
  {
    // Hashing the value alone stays consistent with equals, because equal assignments always have
    // equal values.
    return value.hashCode();
  }
}
