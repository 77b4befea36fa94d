/*
 * Defines six anchor kinds as singletons, each holding an index into the parallel types and labels
 * arrays, so an Anchor.Type can be mapped to its attribute name.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

final public class Anchor
{
	public static final class Type
	{
		public static final Type TOP 	 	= new Type(0);
		public static final Type LEFT 		= new Type(1);
		public static final Type BOTTOM 	= new Type(2);
		public static final Type RIGHT 		= new Type(3);
		public static final Type HCENTER 	= new Type(4);
		public static final Type VCENTER 	= new Type(5);
	
		public int index;
		
		private Type(int inIndex)
		{
			index = inIndex;
		}
	}
	
	public static final int COUNT = 6;
		
	public static final Type types[] = {
			Type.TOP,
			Type.LEFT,
			Type.BOTTOM,
			Type.RIGHT,
			Type.HCENTER,
			Type.VCENTER
	};
	
	/**
	 * Entries line up by position with types, so labels[t.index] is the attribute name of type t;
	 * e.g. HCENTER has index 4 and label horizontalCenter.
	 */
	public static final String labels[] = {
		"top",
		"left",
		"bottom",
		"right",
		"horizontalCenter",
		"verticalCenter"
	};
}
