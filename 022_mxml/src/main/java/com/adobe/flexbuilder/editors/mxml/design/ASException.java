package com.adobe.flexbuilder.editors.mxml.design;

import java.lang.reflect.Field;

/**
 * Converts an ActionScript exception to a Java exception.
 * <p>
 * This class is not intended to be subclassed.
 */
public class ASException extends Throwable
{
  /**
   * Factory method for ActionScriptException objects.
   *
   * @param inStackTrace {@link String} The stack trace returned by an exception caught in the ActionScript code.
   * @return {@link ASException} or <code>null</code> if one cannot be created from the stack trace.
   */
  public static ASException create(String inStackTrace)
  {
    // Line 0 is the message and each later line one frame; the literal message "null" means no
    // exception was thrown.
    String[] stackStrings = inStackTrace.split("\n");
    return(stackStrings.length == 0 || stackStrings[0].equals("null") ? null : new ASException(stackStrings));
  }

  private ASException(String[] inStackStrings)
  {
    super(inStackStrings[0]);
  
    // A single line gives a depth of 0, an empty trace and hasStackTrace() false.
    int stackDepth = inStackStrings.length - 1;
    myHasStackTrace = stackDepth > 0;
    StackTraceElement[] stackTrace = new StackTraceElement[stackDepth];
    
    for (int i = 0; i < stackDepth; i++)
    {
      stackTrace[i] = createStackTraceElement(inStackStrings[i + 1]);
    }
    
    setStackTrace(stackTrace);
  }
  
  /**
  * Returns true if the exception has a stack trace.
  * @return {@link boolean}
  */
  public boolean hasStackTrace()
  {
    return(myHasStackTrace);
  }  
  
  private StackTraceElement createStackTraceElement(String inLocation)
  {
    // StackTraceElement has no public constructor usable here, so a real element is captured and
    // its private fields overwritten.
    StackTraceElement element = new Throwable().getStackTrace()[0];

    // Keeps the text after the first "at"; if "at" is absent indexOf gives -1 and the whole string
    // but its first character is kept.
    setElementField(element, "declaringClass", inLocation.substring(inLocation.indexOf("at") + 2));
    setElementField(element, "methodName", "");
    setElementField(element, "fileName", "");
    setElementField(element, "lineNumber", new Integer(-1));
    
    return(element);
  }
  
  private void setElementField(StackTraceElement inElement, String inFieldName, Object inValue)
  {
    try
    {
      // The Class object is cached in a static field after the first lookup; concurrent first
      // calls simply look it up twice.
      Class elementClass = stackTraceElementClass;
      if (elementClass == null)
      {
	      try
	      {
	        elementClass = Class.forName("java.lang.StackTraceElement");
	      }
	      catch (java.lang.ClassNotFoundException e)
	      {
	        throw new java.lang.NoClassDefFoundError(e.getMessage());
	      }
	      
        stackTraceElementClass = elementClass;
      }
      
      // Reflection failures are swallowed by the catch below, leaving the element with its
      // captured values.
      Field elemField = elementClass.getDeclaredField(inFieldName);
      elemField.setAccessible(true);
      elemField.set(inElement, inValue);
    }
    catch (Exception e)
    {
    }
  }
  
  private boolean myHasStackTrace = false;
  
  private static final long serialVersionUID = 1;
  
  static Class stackTraceElementClass;
}
