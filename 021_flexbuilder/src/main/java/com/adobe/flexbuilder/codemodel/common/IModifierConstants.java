/*
 * ActionScript declaration modifiers kept as string constants for matching modifier text.
 */
package com.adobe.flexbuilder.codemodel.common;

/**
 * A list of modifiers used by Javascript/Flex.
 */
public interface IModifierConstants 
{
	/**
	 * The trailing underscore is needed because several of these words, such as const, final and
	 * native, are reserved words in Java.
	 */
	public static final String const_ = "const";
	public static final String dynamic_ = "dynamic";
	public static final String final_ = "final";
	public static final String internal_ = "internal";
	public static final String native_ = "native";
	public static final String override_ = "override";
	public static final String protected_ = "protected";
	public static final String private_ = "private";
	public static final String public_ = "public";
	public static final String static_ = "static";
	public static final String virtual_ = "virtual";
}
