/*
 * Named SDK features, each listing the jars FlexClassLoader.getClasspathJars collects for it; the
 * private constructor limits features to the three constants.
 */
package com.adobe.flexbuilder.project.sdks;

public class FlexSDKFeature {
	
	public static FlexSDKFeature MXMLC = new FlexSDKFeature
		( "mxmlc", new String[] { "flex-compiler-oem.jar", "mxmlc.jar" });

	public static FlexSDKFeature AIR = new FlexSDKFeature
		( "air", new String[] { "adt.jar" });

	public static FlexSDKFeature DMV = new FlexSDKFeature
	( "dmv", new String[] { "DMV-source.jar" });

	private String m_name;
	private String[] m_classpathJars;
	
	private FlexSDKFeature
		( String name, String[] jars ) {
		m_name = name;
		m_classpathJars = jars;
	}
	
	public String getName() {
		return m_name;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public String[] getClasspathJars() {
		return m_classpathJars;
	}
	
	public String toString() {
		return getName();
	}

}
