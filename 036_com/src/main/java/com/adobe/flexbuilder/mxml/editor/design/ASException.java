/*
 * Rebuilds a Throwable from newline-separated stack text so it can be logged like a Java
 * exception. The first line becomes the message. Every later line becomes one stack frame, whose
 * class field holds the text after "at".
 */
package com.adobe.flexbuilder.mxml.editor.design;

import java.lang.reflect.Field;

public class ASException extends Throwable
{
   private static final long serialVersionUID = 1L;
   private boolean myHasStackTrace = false;

   /**
    * Returns null when the text splits to nothing or its first line is "null". For "Error: x\nat
    * A/b()" the message is "Error: x" and the single frame's class is " A/b()", leading space
    * kept.
    */
   public static ASException create(String inStackTrace)
   {
      String[] stackStrings = inStackTrace.split("\n");
      if (stackStrings.length == 0 || stackStrings[0].equals("null"))
      {
         return null;
      }
      return new ASException(stackStrings);
   }
   
   private ASException(String[] inStackStrings)
   {
      super(inStackStrings[0]);
      int stackDepth = inStackStrings.length - 1;
      // False when only a message line was given; the trace is then an empty array.
      myHasStackTrace = stackDepth > 0;
      StackTraceElement[] stackTrace = new StackTraceElement[stackDepth];
      for (int i = 0; i < stackDepth; i++)
         stackTrace[i] = createStackTraceElement(inStackStrings[i + 1]);
      setStackTrace(stackTrace);
   }

   public boolean hasStackTrace()
   {
      return myHasStackTrace;
   }

   private StackTraceElement createStackTraceElement(String inLocation)
   {
      // Creates StackTraceElement based on the data available in the string
      // representation.
      StackTraceElement element = new Throwable().getStackTrace()[0];
      // A fresh frame instance is taken and its private fields are overwritten by reflection: the
      // method and file become empty and the line number becomes -1. If "at" is absent, indexOf
      // gives -1 and the text from the second character on is kept.
      setElementField(element, "declaringClass",
         inLocation.substring(inLocation.indexOf("at") + 2));
      setElementField(element, "methodName", "");
      setElementField(element, "fileName", "");
      setElementField(element, "lineNumber", new Integer(-1));
      return element;
   }

   private void setElementField(StackTraceElement inElement, String inFieldName,
      Object inValue)
   {
      // Any reflection failure is swallowed, leaving that field as it was in the fresh frame.
      try
      {
         Field elemField = StackTraceElement.class.getDeclaredField(inFieldName);
         elemField.setAccessible(true);
         elemField.set(inElement, inValue);
      }
      catch (Exception e) {}
   }
}
