package com.adobe.flexbuilder.mxmlmodel;

import java.util.HashMap;
import java.util.Map;

/**
 * Default values for geometric properties, used when including or excluding them from inline state
 * declarations.
 */
public class GeometryProperties
{	
	public static class DefaultPropertyInfo
	{
		public DefaultPropertyInfo (Double value, boolean omitIfValueIsDefault)
		{
			this.value = value;
			this.omitIfValueIsDefault = omitIfValueIsDefault;
		}
		
		public Double value;
		/**
		 * The property may be omitted from inline state declarations if its default value is correct? */
		public boolean omitIfValueIsDefault;
	}
	
	/**
	 * The default values of all the geometric properties that may be
	 * needed when including or excluding them. The property name maps
	 * to a DefaultPropertyInfo object.
	 */
	public static Map<String, DefaultPropertyInfo> defaultPropertyValues = 
		new HashMap<String, GeometryProperties.DefaultPropertyInfo>();
	static 
	{
		defaultPropertyValues.put("x", new DefaultPropertyInfo(0.0, false));
		defaultPropertyValues.put("y", new DefaultPropertyInfo(0.0, false));
		// A null value means the property has no numeric default.
		defaultPropertyValues.put("width", new DefaultPropertyInfo(null, true));
		defaultPropertyValues.put("height", new DefaultPropertyInfo(null, true));
		defaultPropertyValues.put("scaleX", new DefaultPropertyInfo(1.0, true));
		defaultPropertyValues.put("scaleY", new DefaultPropertyInfo(1.0, true));
		defaultPropertyValues.put("rotation", new DefaultPropertyInfo(0.0, true));
		defaultPropertyValues.put("transformX", new DefaultPropertyInfo(0.0, true));
		defaultPropertyValues.put("transformY", new DefaultPropertyInfo(0.0, true));
		// weight has a sentinel default, not a real one.
		defaultPropertyValues.put("weight", new DefaultPropertyInfo(-12345.6789, true));
		defaultPropertyValues.put("xFrom", new DefaultPropertyInfo(0.0, true));
		defaultPropertyValues.put("xTo", new DefaultPropertyInfo(0.0, true));
		defaultPropertyValues.put("yFrom", new DefaultPropertyInfo(0.0, true));
		defaultPropertyValues.put("yTo", new DefaultPropertyInfo(0.0, true));
		// These properties' default values are null because they are optional and 
		//  so have no default value
		defaultPropertyValues.put("left", new DefaultPropertyInfo(null, false));
		defaultPropertyValues.put("right", new DefaultPropertyInfo(null, false));
		defaultPropertyValues.put("top", new DefaultPropertyInfo(null, false));
		defaultPropertyValues.put("bottom", new DefaultPropertyInfo(null, false));
		defaultPropertyValues.put("horizontalCenter", new DefaultPropertyInfo(null, false));
		defaultPropertyValues.put("verticalCenter", new DefaultPropertyInfo(null, false));
		defaultPropertyValues.put("baseline", new DefaultPropertyInfo(null, false));
	}
	
	/**
	 * The same property names as the map, as one comma-separated string. Note the space before
	 * transformY: splitting on "," leaves " transformY" unless each entry is trimmed.
	 */
	public static final String geometryProperties = "x,y,width,height,scaleX,scaleY,rotation,transformX, transformY,weight,xFrom,xTo,yFrom,yTo," +
													  "left,right,top,bottom,horizontalCenter,verticalCenter,baseline";

}
