/*
 * A fixed set of seven layout anchors, each a Type with an index from 0 to 6. types and labels are
 * parallel arrays, so types[t.index] is t and labels[t.index] is its attribute name.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.model;

/**
 * Anchor enumeration.
 */
public final class Anchor
{
	/**
	 * Equals the length of types and labels, one more than the largest index.
	 */
	public static final int COUNT = 7;

	public static final class Type {
		public int index;
		private Type(int inIndex)
		{
			index=inIndex;
		}
	
		public static final Type TOP = new Type(0);	
		public static final Type LEFT = new Type(1);
		public static final Type BOTTOM = new Type(2);
		public static final Type RIGHT = new Type(3);
		public static final Type HCENTER = new Type(4);
		public static final Type VCENTER = new Type(5);
		public static final Type BASELINE = new Type(6);
	 }
	 
	public static final Type[] types =
	 { Type.TOP, 
	   Type.LEFT,
	   Type.BOTTOM,
	   Type.RIGHT,
	   Type.HCENTER,
	   Type.VCENTER,
	   Type.BASELINE
	 };
	
	public static final String[] labels = { 
		"top", 
		"left",
		"bottom",
		"right",
		"horizontalCenter",
		"verticalCenter",
		"baseline"
		};
}
