/*
 * Names of the extension points this plugin declares: quick-fix providers, content-assist
 * factories, text-hover factories, editor adapters and content formatters. Each point also has its
 * element name ("provider", "factory" or "adapter") and a "class" attribute name, used when
 * reading a contribution's configuration elements.
 */
package com.adobe.flexbuilder.editors.actionscript;

public interface IActionScriptExtentionPointConstants
{
	String QUICKFIX_CLASS = "class";
	String QUICKFIX_PROVIDER = "provider";
	String QUICKFIX_EXTENSION_POINT = "com.adobe.flexbuilder.editors.actionscript.quickFixProvider";
    
	String CONTENTASSIST_EXTENSION_POINT = "com.adobe.flexbuilder.editors.actionscript.contentAssistFactories";
    String CONTENTASSIST_FACTORY = "factory";
    String CONTENTASSIST_CLASS = "class";
    
    String TEXTHOVER_EXTENSION_POINT = "com.adobe.flexbuilder.editors.actionscript.textHoverFactories";
    String TEXTHOVER_FACTORY = "factory";
    String TEXTHOVER_CLASS = "class";
	
	String ADAPTER_EXTENSION_POINT = "com.adobe.flexbuilder.editors.actionscript.editorAdapters";
	String ADAPTER_ELEMENT = "adapter";
	String ADAPTER_CLASS = "class";
	
	String FORMATTER_EXTENSION_POINT = "com.adobe.flexbuilder.editors.actionscript.contentFormatter";
	String FORMATTER_FACTORY = "factory";
	String FORMATTER_CLASS = "class";
}
