/*
 * Holds the extension point IDs this editor reads and the element and attribute names used within
 * their contributions, such as the class attribute TextHoverProxy uses to create a hover.
 */
package com.adobe.flexbuilder.as.editor;

public interface IActionScriptExtensionPointConstants
{
	/**
	 * Interface fields are implicitly public, static and final; several groups share the same
	 * "class" attribute name.
	 */
	String QUICKFIX_EXTENSION_POINT = "com.adobe.flexbuilder.as.editor.quickFixProvider"; //$NON-NLS-1$
	String QUICKFIX_CLASS = "class"; //$NON-NLS-1$
	String QUICKFIX_PROVIDER = "provider"; //$NON-NLS-1$

	String QUICKASSIST_EXTENSION_POINT = "com.adobe.flexbuilder.as.editor.quickAssistProvider"; //$NON-NLS-1$
	String QUICKASSIST_CLASS = "class"; //$NON-NLS-1$
	String QUICKASSIST_PROVIDER = "provider"; //$NON-NLS-1$
	
	String CONTENTASSIST_EXTENSION_POINT = "com.adobe.flexbuilder.as.editor.contentAssistFactories"; //$NON-NLS-1$
	String CONTENTASSIST_FACTORY = "factory"; //$NON-NLS-1$	
	String CONTENTASSIST_CLASS = "class"; //$NON-NLS-1$
	
	String TEXTHOVER_EXTENSION_POINT = "com.adobe.flexbuilder.as.editor.textHoverFactories"; //$NON-NLS-1$
	String TEXTHOVER_FACTORY = "factory"; //$NON-NLS-1$
	String TEXTHOVER_CLASS = "class"; //$NON-NLS-1$
	
	String ADAPTER_EXTENSION_POINT = "com.adobe.flexbuilder.as.editor.editorAdapters"; //$NON-NLS-1$
	String ADAPTER_ELEMENT = "adapter";
	String ADAPTER_CLASS = "class";
	
	String FORMATTER_EXTENSION_POINT = "com.adobe.flexbuilder.as.editor.contentFormatter"; //$NON-NLS-1$
	String FORMATTER_FACTORY = "factory"; //$NON-NLS-1$
	String FORMATTER_CLASS = "class"; //$NON-NLS-1$

}
