package com.adobe.flexide.fonts;

import java.util.Stack;
import java.util.Vector;

/**
 * Stack of fully specified font contexts: every pushed entry has family, weight and style filled
 * in from the entry below it, or from the defaults when the stack is empty.
 */
public class FontContextStack
{
	// -----------------------------------------------------------------------------
	//
	//  Constructor: FontContextStack
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Constructor.
	 * 
	 */
	public FontContextStack ( final String defaultFontFamily )
	{
		this.defaultFontFamily = defaultFontFamily;
	}

	// -----------------------------------------------------------------------------
	//
	//  Member function: pushContext
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Adds the given font context to this context stack.
	 * 
	 */
	public void pushContext ( final FontContext inputContext )
	{
		// The pushed entry is a resolved copy, so later changes to the caller's context do not
		// reach the stack.
		final FontContext newContext = this.previewPushContext( inputContext );
		this.contextStack.push( newContext );
	}

	// -----------------------------------------------------------------------------
	//
	//  Member function: pushContext
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Adds the given dynamic font context to this context stack.
	 * 
	 */
	public void pushContext ( final DynamicFontContext inputContext )
	{
		// Primary and each expansion are resolved against the same current top, because nothing is
		// pushed until the loop has finished.
		final FontContext primary = this.previewPushContext( inputContext );

		final Vector<FontContext> expansion = new Vector<FontContext>();

		for ( final FontContext context : inputContext.getContextExpansions() )
		{
			expansion.add( this.previewPushContext( context ) );
		}

		final DynamicFontContext newDynamicContext = new DynamicFontContext(
			primary, expansion );

		// A single entry is pushed for the whole dynamic context, so one popContext undoes it.
		this.contextStack.push( newDynamicContext );
	}

	// -----------------------------------------------------------------------------
	//
	//  Member function: previewPushContext
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Does NOT push the context, returns what the result would be if the caller
	 * pushed the given context.
	 * 
	 */
	public FontContext previewPushContext ( final FontContext inputContext )
	{
		// Null when the stack is empty, in which case the defaults below apply: the constructor's
		// family, and "normal" for weight and style.
		final FontContext currentContext = this.getFullFontContext();

		// Works on a copy so the caller's context keeps its null (inherited) fields.
		final FontContext newContext = new FontContext( inputContext );

		if ( newContext.fontFamily == null )
			newContext.fontFamily = this.getFontFamilyOrDefault( currentContext );

		if ( newContext.fontWeight == null )
			newContext.fontWeight = this.getFontWeightOrDefault( currentContext );

		if ( newContext.fontStyle == null )
			newContext.fontStyle = this.getFontStyleOrDefault( currentContext );

		// Holds only while every stacked entry is itself fully specified, which pushing through
		// this method ensures.
		assert newContext.isFullySpecified();

		return newContext;
	}

	// -----------------------------------------------------------------------------
	//
	//  Method: getFontStyleOrDefault
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Returns the effective font style for the given context
	 * 
	 */
	private String getFontStyleOrDefault ( final FontContext context )
	{
		// A non-null context is assumed fully specified here, so this never returns null for a
		// stacked entry.
		return ( context == null ) ? "normal"
			: context.fontStyle;
	}

	// -----------------------------------------------------------------------------
	//
	//  Method: getFontWeightOrDefault
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Returns the effective font weight for the given context
	 * 
	 */
	private String getFontWeightOrDefault ( final FontContext context )
	{
		return ( context == null ) ? "normal"
			: context.fontWeight;
	}

	// -----------------------------------------------------------------------------
	//
	//  Method: getFontFamilyOrDefault
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Returns the effective font family for the given context
	 * 
	 */
	private String getFontFamilyOrDefault ( final FontContext context )
	{
		// With an empty stack and no family given, this returns the constructor's default, which
		// may itself be null.
		return ( context == null ) ? this.defaultFontFamily : context.fontFamily;
	}

	// -----------------------------------------------------------------------------
	//
	//  Member function: getFullFontContext
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Returns the active font context for the context stack, with inherited and
	 * default values filled in, or null if the stack is empty.
	 * 
	 */
	public FontContext getFullFontContext ( )
	{
		// Stack.peek throws on an empty stack, hence the isEmpty check.
		return this.isEmpty() ? null : this.contextStack.peek();
	}

	// -----------------------------------------------------------------------------
	//
	//  Member function: getLocalFontContext
	//
	// -----------------------------------------------------------------------------
	/**
	 * 
	 * Returns the active font context for the context stack, using null/inherit
	 * for values that would be effectively the same.
	 * 
	 */
	public FontContext getLocalFontContext ( )
	{
		final FontContext currentContext = this.getFullFontContext();

		if ( currentContext == null )
			return null;

		// The entry just below the top; with only one entry there is no parent, and the defaults
		// stand in for it.
		final FontContext prevContext = this.contextStack.size() <= 1 ? null
			: this.contextStack.get( this.contextStack.size() - 2 );

		final FontContext result = new FontContext( currentContext );
		// With no parent, family is kept even when it equals the default, unlike weight and style
		// below. Example: a single context of family "Arial", weight "normal" yields family
		// "Arial" with weight and style null.
		if ( ( prevContext != null )
			&& result.fontFamily.equals( this.getFontFamilyOrDefault( prevContext ) ) )
		{
			result.fontFamily = null;
		}

		// A null prevContext compares against "normal", so a lone bold context keeps weight
		// "bold".
		if ( result.fontWeight.equals( this.getFontWeightOrDefault( prevContext ) ) )
			result.fontWeight = null;

		if ( result.fontStyle.equals( this.getFontStyleOrDefault( prevContext ) ) )
			result.fontStyle = null;

		return result;
	}

	public boolean isEmpty ( )
	{
		if ( this.contextStack.size() == 0 )
			return true;

		return false;
	}

	public FontContext popContext ( )
	{
		// With assertions disabled, popping an empty stack throws EmptyStackException.
		assert this.contextStack.size() > 0;
		return this.contextStack.pop();
	}

	// ------------------------------------------------------------------------------

	private Stack<FontContext> contextStack = new Stack<FontContext>();
	private String defaultFontFamily;
};
