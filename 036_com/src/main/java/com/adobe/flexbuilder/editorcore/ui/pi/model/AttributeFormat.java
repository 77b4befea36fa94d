/*
 * Integer codes naming the value format of an attribute; AttributeFactory switches on them and
 * AttributeItem stores one. The codes must stay distinct, since duplicate constants among the
 * factory's case labels would not compile.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.model;

/**
 * Format codes for attribute values.
 *
 */
public final class AttributeFormat
{
    public static final int String    = 0;
    public static final int Integer   = 1;
    public static final int Float     = 2;
    public static final int Boolean   = 3;
    public static final int Length    = 4;
    public static final int UnsignedInt = 5;
    public static final int Enumeration = 6;
    public static final int Color     = 7;
    public static final int File	  = 8;
    public static final int Font	  = 9;
    public static final int Constraint= 10;
    public static final int X 		  = 11;
    public static final int Y		  = 12;
    public static final int Z 		  = 13;
    public static final int Size 	  = 14;
    public static final int Identifier= 15;
    public static final int Collection= 16;
    /**
     * Reached from determineFormat for the name "EmbeddedFile" and forced by the factory for
     * "backgroundImage".
     */
    public static final int EmbeddedFile = 17;
    
   
   
}
