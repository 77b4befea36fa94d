/*
 * Models a call to a member, optionally marked as a "new" instantiation, with a list of arguments.
 * Each argument is either a literal string or a nested call, built through static factories or the
 * instance create methods. Member, target and definition handling come from the member-access base
 * class. Equality combines member, arguments, instantiation flag and target.
 */
package com.adobe.flexide.as.core.code.internal;

import com.adobe.flexide.as.core.code.IFunctionCallElement;
import com.adobe.flexide.as.core.document.InsertLocation;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.Collection;
import java.util.Collections;

/**
 * Default IFunctionCallElement implementation.
 */
public class FunctionCallElement extends MemberAccessElement implements IFunctionCallElement
{
  /**
   * Literal argument: getLiteralValue returns the text and getFunctionCall returns null. It is
   * equal only to another literal with equal text.
   */
  private static class StringArgument implements IArgument
  {
    private String value;
    
    private StringArgument(String value)
    {
      this.value = value;
    }
    
    @Override
    public boolean equals(Object other)
    {
      if (other instanceof StringArgument)
        return value.equals(((StringArgument)other).value);
      return false;
    }
    
    @Override
    public int hashCode()
    {
      return value.hashCode();
    }
    
    public IFunctionCallElement getFunctionCall()
    {
      return null;
    }

    public String getLiteralValue()
    {
      return value;
    }
  }
  
  /**
   * Nested-call argument: getFunctionCall returns the wrapped call and getLiteralValue returns
   * null. Equality is delegated to the wrapped call's equals.
   */
  private static class FunctionCallArgument implements IArgument
  {
    private IFunctionCallElement func;
    
    private FunctionCallArgument(IFunctionCallElement func)
    {
      this.func = func;
    }
    
    @Override
    public boolean equals(Object other)
    {
      if (other instanceof FunctionCallArgument)
        return func.equals(((FunctionCallArgument)other).func);
      return false;
    }
    
    @Override
    public int hashCode()
    {
      return func.hashCode();
    }
    
    public IFunctionCallElement getFunctionCall()
    {
      return func;
    }

    public String getLiteralValue()
    {
      return null;
    }
  }
  
  /**
   * A new wrapper is created on every call, so two literals made from "x" are distinct objects but
   * still compare equal.
   */
  public static IArgument literalArgument(String value)
  {
    return new StringArgument(value);
  }
  
  public static IArgument functionCallArgument(IFunctionCallElement func)
  {
    return new FunctionCallArgument(func);
  }
  
  /**
   * The arguments start as an immutable empty list and are stored by reference when set. The flag
   * stays false until setInstantiation(true) is called.
   */
  private Collection<? extends IArgument> args = Collections.emptyList();
  private boolean hasNew = false;

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IFunctionCallElement#createFunctionCallArgument(com.adobe.flexide.as.core.code.IFunctionCallElement)
   */
  public IArgument createFunctionCallArgument(IFunctionCallElement arg)
  {
    // Delegates to the static factory, which lets callers holding only the interface build
    // arguments without referring to this class.
    return functionCallArgument(arg);
  }
  
  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IFunctionCallElement#createLiteralArgument(java.lang.String)
   */
  public IArgument createLiteralArgument(String value)
  {
    return literalArgument(value);
  }
  
  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IFunctionCallElement#getArguments()
   */
  public Collection<? extends IArgument> getArguments()
  {
    return args;
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IFunctionCallElement#setArguments(java.util.Collection)
   */
  public void setArguments(Collection<? extends IArgument> args)
  {
    assert args != null;
    this.args = args;
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IFunctionCallElement#isInstantiation()
   */
  public boolean isInstantiation()
  {
    return hasNew;
  }

  /*
   * (non-Javadoc)
   * @see com.adobe.flexide.as.core.code.IFunctionCallElement#setInstantiation(boolean)
   */
  public void setInstantiation(boolean hasNew)
  {
    this.hasNew = hasNew;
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
    if (o instanceof FunctionCallElement)
    {
      FunctionCallElement other = (FunctionCallElement) o;
      // Member, argument collections and the new flag must all match before the targets are
      // checked.
      result = getMember().equals(other.getMember()) &&
          args.equals(other.args) && hasNew == other.hasNew;
      // Identical target references, including both being null, leave the result true. Otherwise a
      // null target on this side fails, and a non-null one uses equals: "a" against a separate "a"
      // is true, while "b" against null is false.
      if (result && getTarget() != other.getTarget())
      {
        result = getTarget() == null ? false : getTarget().equals(other.getTarget());
      }
    }
    
    return result;
  }
  
  @Override
  public int hashCode()
  {
    // Only the member is hashed, which stays consistent with equals because equal calls always
    // share an equal member.
    return getMember().hashCode();
  }
}
