package com.adobe.flexbuilder.mxml.editor;

import com.adobe.flexide.editorcore.extensions.ITextHoverFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;

/**
 * A proxy class for text hover factories.
 * 
 * This proxy class is responsible for loading the delegate text hover factory only
 * when needed.
 *
 */
public class TextHoverProxy implements ITextHoverFactory, ITextHover {

    private IConfigurationElement element;
    private ITextHover delegate;    
    
    /**
     * Construct a new text hover proxy.
     * 
     * @param element the config element containing details about the delegate factory to create.
     */
    public TextHoverProxy(IConfigurationElement element) {
        this.element = element;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.extensions.ITextHoverFactory#create()
     */
    public ITextHover create() {
        // The proxy is itself the hover, so the delegate factory is loaded only on first hover
        // use.
        return this;
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexide.editorcore.extensions.ITextHoverFactory#getContentTypes()
     */
    public String[] getContentTypes() {
        String contentTypesValue = element.getAttribute("contentTypes"); //$NON-NLS-1$
        if (contentTypesValue != null) {
            // Content types are listed in the attribute separated by ';'.
            return contentTypesValue.split(";"); //$NON-NLS-1$
        }
        return new String[0];
    }

    /**
     * Return <code>true</code> if the delegate has been loaded or <code>false</code> if there was an error.
     * 
     * @return whether the delegate loaded successfully
     */
    private boolean loadDelegate() {
        
        // Once a delegate loads it is reused for every later call.
        if (delegate != null) {
            return true;
        }
        
        try {
            
            ITextHoverFactory callback = (ITextHoverFactory)element.createExecutableExtension("class"); //$NON-NLS-1$
            // When loading fails, delegate stays null and the load is tried again on the next
            // hover call.
            delegate = callback.create();
            
        } catch (CoreException ex) {
            ex.printStackTrace();
        }
        
        if (delegate != null) {
            return true;
        }
        
        return false;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.text.ITextHover#getHoverInfo(org.eclipse.jface.text.ITextViewer, org.eclipse.jface.text.IRegion)
     */
    public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
        
        if (loadDelegate()) {
            return delegate.getHoverInfo(textViewer, hoverRegion);
        }
        
        // Without a delegate no hover is shown.
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.text.ITextHover#getHoverRegion(org.eclipse.jface.text.ITextViewer, int)
     */
    public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
        
        if (loadDelegate()) {
            return delegate.getHoverRegion(textViewer, offset);
        }
        
        return null;
    }

}
