/*
 * Stores a member name, a target name and an optional definition for the target. Subclasses such
 * as function calls and assignments build on these fields. Visiting is inherited from
 * AbstractElement, so a visit calls visit and then postVisit with no children.
 */
package com.adobe.flexide.as.core.code.internal;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexide.as.core.code.IMemberAccessElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

/**
 * Representation of a member access on an object. 
 */
public class MemberAccessElement extends AbstractElement implements IMemberAccessElement
{
  /**
   * Both names start as null and are plain strings with no validation when they are set.
   */
  private String member;
  private String target;
  /**
   * Set through setDefinition, which takes no part in equality in the shown subclasses.
   */
  private IDefinition targetDefinition;
  
  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IMemberAccessElement#getMember()
   */
  public String getMember()
  {
    return member;
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IMemberAccessElement#getTarget()
   */
  public String getTarget()
  {
    return target;
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IMemberAccessElement#setMember(java.lang.String)
   */
  public void setMember(String memberID)
  {
    this.member = memberID;
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IMemberAccessElement#setTarget(java.lang.String)
   */
  public void setTarget(String id)
  {
    this.target = id;
  }
  
  /**
   * Stores the given definition reference; passing null clears it.
   */
  public void setDefinition(IDefinition def)
  {
    targetDefinition = def;
  }
  
  public IDefinition getTargetDefinition()
  {
    return targetDefinition;
  }
  
  public String generate(IFlexDocument document, InsertLocation location)
  {
    return null;
  }
}
