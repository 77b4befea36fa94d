package com.adobe.flexbuilder.mxml.editor;

/**
 * Constants used for registering plugin contributions to the MXML editor
 * plugin
 */
public interface IMXMLExtensionPointConstants 
{
    // Constants for the quick fix extension point
    
    public static final String QUICKFIX_CLASS = "class"; //$NON-NLS-1$
    
    /**
     * Quick fix and quick assist both read the element "provider" and the attribute "class".
     */
    public static final String QUICKFIX_PROVIDER = "provider"; //$NON-NLS-1$
    
    public static final String QUICKFIX_EXTENSION_POINT = "com.adobe.flexbuilder.mxml.editor.quickFixProvider"; //$NON-NLS-1$
    
    // Constants for the quick assist extension point
    
    public static final String QUICKASSIST_CLASS = "class"; //$NON-NLS-1$
    
    public static final String QUICKASSIST_PROVIDER = "provider"; //$NON-NLS-1$
    
    public static final String QUICKASSIST_EXTENSION_POINT = "com.adobe.flexbuilder.mxml.editor.quickAssistProvider"; //$NON-NLS-1$
    
    // Constants for the ContentAssistProcessor extension point
    
    public static final String CONTENTASSIST_EXTENSION_POINT = "com.adobe.flexbuilder.mxml.editor.contentAssistFactories"; //$NON-NLS-1$
    
    /**
     * Element name that MXMLExtensionPointManager matches before wrapping the element in a
     * ContentAssistProcessorProxy.
     */
    public static final String CONTENTASSIST_FACTORY = "factory"; //$NON-NLS-1$
    
    /**
     * Attribute passed to createExecutableExtension() when the proxy loads its delegate.
     */
    public static final String CONTENTASSIST_CLASS = "class"; //$NON-NLS-1$
    
    // Constants for the TextHover extension point
    
    public static final String TEXTHOVER_EXTENSION_POINT = "com.adobe.flexbuilder.mxml.editor.textHoverFactories"; //$NON-NLS-1$
    
    /**
     * Element name that the manager matches before wrapping the element in a TextHoverProxy.
     */
    public static final String TEXTHOVER_FACTORY = "factory"; //$NON-NLS-1$
    
    public static final String TEXTHOVER_CLASS = "class"; //$NON-NLS-1$
    
    // Constants for the EditorAdapter extension point
    
    public static final String ADAPTER_EXTENSION_POINT = "com.adobe.flexbuilder.mxml.editor.editorAdapters"; //$NON-NLS-1$
    
    /**
     * Editor adapters are created immediately, not through a proxy.
     */
    public static final String ADAPTER_ELEMENT = "adapter"; //$NON-NLS-1$
    
    public static final String ADAPTER_CLASS = "class"; //$NON-NLS-1$
    
    /**
     * Formatter contributions are also created immediately, by the generic path in
     * loadExtensionPoint().
     */
    public static final String FORMATTER_EXTENSION_POINT = "com.adobe.flexbuilder.mxml.editor.contentFormatter"; //$NON-NLS-1$
    
    public static final String FORMATTER_FACTORY = "factory"; //$NON-NLS-1$
    
    public static final String FORMATTER_CLASS = "class"; //$NON-NLS-1$
}
