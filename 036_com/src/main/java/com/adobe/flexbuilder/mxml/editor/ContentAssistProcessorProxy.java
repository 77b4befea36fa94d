/*
 * Wraps one plug-in configuration element so that the class it contributes is created only when it
 * is first needed. The constructor reads the semicolon-separated "contentTypes" attribute right
 * away. Both create() and getContentTypes() go through loadDelegate(), which instantiates the
 * "class" attribute once and caches it in delegate. If loading fails, create() returns null and
 * getContentTypes() returns an empty array, unless the attribute already supplied the types.
 */
package com.adobe.flexbuilder.mxml.editor;

import com.adobe.flexide.editorcore.extensions.IContentAssistProcessorFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;

/**
 * Mirror of a <code>ContentAssistProcessorFactory</code> to be stored
 * in the <code>MXMLExtensionPointManager</code> for lazy loading and
 * creation of <code>ContentAssistProcessor</code>s.
 */
public class ContentAssistProcessorProxy implements IContentAssistProcessorFactory
{
    private IContentAssistProcessorFactory delegate;
    private IConfigurationElement element;
    private String[] contentTypes;
    
    public ContentAssistProcessorProxy(IConfigurationElement element)
    {
        super();
        this.element = element;
        // For example, "a;b" becomes {"a","b"}; when the attribute is absent, contentTypes stays
        // null and getContentTypes() asks the delegate instead.
        String contentTypeValues = element.getAttribute( "contentTypes" );
        if( contentTypeValues != null )
            contentTypes = contentTypeValues.split( ";" );
    }

    /**
     * @see IContentAssistProcessorFactory#create()  
     */
    public IContentAssistProcessor create()
    {
        if( loadDelegate() )
            return delegate.create(); 
        else
            return null;
    }

    /**
     * @see IContentAssistProcessorFactory#getContentTypes()
     */
    public String[] getContentTypes()
    {
        if( contentTypes != null ) // avoid loading the callback
            return contentTypes;
        
        if( loadDelegate() )
            return delegate.getContentTypes();
        
        return new String[0];
    }
    
    private boolean loadDelegate()
    {
        // After a successful load the cached delegate is reused, so the extension class is
        // instantiated once; after a failed load, every later call tries to create it again.
        if( delegate != null )
            return true;
        
        try
        {
            Object callback = element.createExecutableExtension( IMXMLExtensionPointConstants.CONTENTASSIST_CLASS );
            if( callback instanceof IContentAssistProcessorFactory )
                delegate = (IContentAssistProcessorFactory)callback;
            else
            {
                String message = 
                    new StringBuilder( "callback class '" ).append( callback.getClass().getName() ) //$NON-NLS-1$
                        .append( "' is not an IContentAssistProcessorFactory" ).toString(); //$NON-NLS-1$
                // Only CoreException is caught below, so this exception leaves loadDelegate() and
                // reaches the caller of create() or getContentTypes().
                throw new ClassCastException( message );
            }
            
        }
        catch (CoreException ex)
        {
            // On creation failure the error is logged and delegate stays null, so callers get null
            // or an empty array rather than an exception.
            MXMLPlugin.log("Couldn't register ContentAssistProcessor", ex); //$NON-NLS-1$
        }
        
        if( delegate != null )
            return true;
        else
            return false;
    }
}
