/*
 * Fixed set of code-hint kinds, each a shared constant carrying an int code from 0 to 9; callers
 * compare instances by reference and read the code through type().
 */
package com.adobe.flexbuilder.editors.actionscript.contentassist;

/**
 * The kind of element a code hint stands for.
 */
public class ASHintType
{
	private int fType;
	/**
	 * The constructor is private, so the constants below are the only instances that can exist.
	 */
	private ASHintType(int type) { fType = type; }
	public int type() { return fType; }

	public static final ASHintType CLASS 				= new ASHintType(0);
	public static final ASHintType INTERFACE			= new ASHintType(1);
	public static final ASHintType MEMBER_FUNCTION		= new ASHintType(2);
	public static final ASHintType STATIC_FUNCTION		= new ASHintType(3);
	public static final ASHintType PACKAGE_FUNCTION		= new ASHintType(4);
	public static final ASHintType MEMBER_VARIABLE		= new ASHintType(5);
	public static final ASHintType LOCAL_VARIABLE		= new ASHintType(6);
	public static final ASHintType STATIC_VARIABLE		= new ASHintType(7);
	public static final ASHintType PACKAGE_VARIABLE		= new ASHintType(8);
	public static final ASHintType OTHER				= new ASHintType(9);
}
