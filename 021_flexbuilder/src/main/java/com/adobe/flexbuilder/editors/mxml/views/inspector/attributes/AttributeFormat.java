/*
 * Integer format codes that attribute items carry and that the attribute factory switches on;
 * every constant is distinct, from 0 to 16, so any one can serve as a switch case.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.attributes;

/** 
 * The legal formats for an AttributeItem; ie String, Boolean, etc.
 */
public final class AttributeFormat
{
	public static final int String = 0;
	public static final int Integer = 1;
	public static final int Float = 2;
	public static final int Boolean = 3;
	/**
	 * The factory builds a float attribute for both Float and Length, so this code changes only
	 * the stored format.
	 */
	public static final int Length = 4;
	public static final int UnsignedInt = 5;
	public static final int Enumeration = 6;
	public static final int Color = 7;
	public static final int File = 8;
	public static final int Font = 9;
	public static final int Constraint = 10;
	public static final int X = 11;
	public static final int Y = 12;
	public static final int Size = 13;
	public static final int Identifier = 14;
	public static final int Collection = 15;
	public static final int EmbeddedFile = 16;
}
