/*
 * Groups string constants for MXML 4 tag local names, state-related attribute names,
 * application-level attribute names and the Spark application class name, so code comparing tags
 * and attributes shares one set of literals instead of repeating them.
 */
package com.adobe.flexbuilder.codemodel.mxml;

/**
 * Constants used to identify certain language constructs.
 */
public interface IMXML4LanguageConstants
{
	/**
	 * These are bare local names with no prefix or namespace URI, so matching one against a
	 * qualified tag still needs its namespace checked separately.
	 */
	public static final String Declarations = "Declarations";
	public static final String Definition = "Definition";
	public static final String DesignLayer = "DesignLayer";
	public static final String Library = "Library";
	public static final String Private = "Private";
	public static final String Reparent = "Reparent";
	public static final String Vector = "Vector";
	
	/**
	 * Attribute names are compared as written, so matching is case-sensitive under Java string
	 * equality.
	 */
	public static final String stateGroups = "stateGroups";

	public static final String toState = "toState";
	
	public static final String fromState = "fromState";
	
	public static final String currentState = "currentState";
	
	
	public static final String target = "target";
	
	/**
	 * Ensures this node is added to the display list if state is matched.
	 */
	public static final String includeIn = "includeIn";
	
	/**
	 * Ensures this node is removed from display list if state is matched.
	 */
	public static final String excludeFrom = "excludeFrom";
		
	/**
	 * This is a fully qualified class name, not a tag name; MXML4ChildTagResolver.isApplication
	 * passes it to an instance-of check, so subclasses of it also count as applications.
	 */
	public static final String Application = "spark.components.Application";
	
	public static final String name = "name";
    public static final String itemCreationPolicy ="itemCreationPolicy";
    public static final String itemDestructionPolicy ="itemDestructionPolicy";
    public static final String preloader = "preloader";
    public static final String splashScreenImage = "splashScreenImage";
    public static final String backgroundColor = "backgroundColor";
    
    /**
     * Unlike its neighbours, the constant name differs from its value, which is the keyword text
     * itself.
     */
    public static final String implementsKeyword = "implements";
    
    public static final String runtimeDPIProvider = "runtimeDPIProvider";
    public static final String usePreloader = "usePreloader";
    public static final String frameRate = "frameRate";
    public static final String pageTitle = "pageTitle";
    public static final String rsl = "rsl";
    public static final String scriptRecursionLimit = "scriptRecursionLimit";
    public static final String scriptTimeLimit = "scriptTimeLimit";
    public static final String theme = "theme";
    public static final String useGPU = "useGPU";
    public static final String useDirectBlit = "useDirectBlit";
    public static final String width = "width";
    public static final String height = "height";  
}
