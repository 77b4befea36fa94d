/*
 * Stands in for a text hover declared in an extension and acts as its own factory. create returns
 * this proxy, and the hover calls create the real hover only when it is first needed.
 */
package com.adobe.flexbuilder.as.editor;

import com.adobe.flexide.editorcore.extensions.ITextHoverFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;

public class TextHoverProxy implements ITextHoverFactory, ITextHover
{
	private ITextHover delegate;
	private IConfigurationElement element;
	/**
	 * Filled from the semicolon-separated contentTypes attribute, so "a;b" becomes {"a","b"}; the
	 * array is empty when the attribute is absent.
	 */
	String[] contentTypes = new String[0];
	
	public TextHoverProxy( IConfigurationElement element )
	{
		this.element = element;
		String contentTypesValue = element.getAttribute( "contentTypes" );
		if( contentTypesValue != null )
		{
			contentTypes = contentTypesValue.split( ";" );
		}
	}
	
	public ITextHover create( )
	{
		return this;
	}

	public String[] getContentTypes( )
	{
		return contentTypes;
	}

	public String getHoverInfo( ITextViewer textViewer, IRegion hoverRegion )
	{
		if( loadDelegate() )
		{
			return delegate.getHoverInfo( textViewer, hoverRegion );
		}
		// Null means no hover when the declared hover could not be loaded.
		return null;
	}

	public IRegion getHoverRegion( ITextViewer textViewer, int offset )
	{
		if( loadDelegate() )
		{
			return delegate.getHoverRegion( textViewer, offset );
		}
		return null;
	}

	// Lazily creates the hover declared by the extension
	private boolean loadDelegate()
	{
		// A loaded delegate is reused. After a failure the delegate stays null, so each later call
		// tries the load again and may log again.
		if( delegate != null ) return true;

		try
		{
			ITextHoverFactory callback = ( ITextHoverFactory )element.createExecutableExtension( IActionScriptExtensionPointConstants.TEXTHOVER_CLASS );
			delegate = callback.create();
		}
		catch( CoreException ex )
		{
			ActionScriptPlugin.log( ex.getLocalizedMessage(), ex );
		}
		if( delegate != null ) return true;
		return false;
	}
}
