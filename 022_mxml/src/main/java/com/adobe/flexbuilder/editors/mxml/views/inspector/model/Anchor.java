package com.adobe.flexbuilder.editors.mxml.views.inspector.model;

/**
 * List of anchors used in layout constraints for MXML components.
 * Used to simplify arrays for anchor values.
 * 
 */
public final class Anchor
{

	/**
	 * Anchor type.
	 * 
	 */
	public static final class Type
	{

		/**
		 * index used for properties arrays
		 * 
		 */
		public int index;

		/**
		 * Construct object for index
		 * 
		 */
		private Type(int inIndex)
		{
			super();
			index = inIndex;
		}

		/**
		 * Each index must equal the position of the same anchor in types and labels, and stay
		 * below COUNT, because ConstraintsState uses it to index arrays of size COUNT.
		 */
		public static final Type TOP = new Type(0);
		public static final Type LEFT = new Type(1);
		public static final Type BOTTOM = new Type(2);
		public static final Type RIGHT = new Type(3);
		public static final Type HCENTER = new Type(4);
		public static final Type VCENTER = new Type(5);
		public static final Type BASELINE = new Type(6);
	}

	/**
	 * Number of anchors.
	 * 
	 */
	public static final int COUNT = 7;

	/**
	 * List of anchor types.
	 * 
	 */
	public static final Type[] types =
	{
			Type.TOP,
			Type.LEFT,
			Type.BOTTOM,
			Type.RIGHT,
			Type.HCENTER,
			Type.VCENTER,
			Type.BASELINE };

	/**
	 * Anchor labels.
	 * 
	 */
	public static final String[] labels =
	{
			"top",
			"left",
			"bottom",
			"right",
			"horizontalCenter",
			"verticalCenter",
			"baseline" };

}
