/*
 * Provides a FontContextManager variant that passes null as the first base-constructor argument
 * and supplies only the resolve handler and the input and output default families. It writes no
 * output attributes and resolves each context by delegating to resolveContextUsing with both extra
 * arguments null.
 */
package com.adobe.flexide.fonts;

public class FontFinderContextManager extends FontContextManager
{
	// -----------------------------------------------------------------------------
	//
	//  Constructor: FontFinderContextManager
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Constructor.
	 * 
	 */
	public FontFinderContextManager ( final String defaultInputFontFamily,
		final String defaultOutputFontFamily,
		final IFontResolveHandler fontHandler )
	{
		super( null, fontHandler, defaultInputFontFamily, defaultOutputFontFamily );
	}

	/**
	 * Output attributes on the given item are left untouched.
	 */
	@Override
	public void processOutputAttributes ( IAttributeAccessor item )
	{

	}

	// -----------------------------------------------------------------------------
	//
	//  Method: resolveContext
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Resolves a FontContext.
	 */
	@Override
	protected FontContext resolveContext ( final FontContext effectiveContext )
	{
		return this.resolveContextUsing( effectiveContext, null, null );
	}
}
