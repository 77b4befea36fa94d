/*
 * Holds context information at a start offset: a category, the offset and the definitions
 * involved. ContextCategory has exactly two instances, since its constructor is private and
 * nothing else in this class creates one.
 */
package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

public class ContextInformation
{
	public static class ContextCategory
	{
		public static final ContextCategory OVERRIDE_FUNCTION = new ContextCategory( "overrideFunction" ); //$NON-NLS-1$
		public static final ContextCategory FUNCTION_CALL = new ContextCategory( "functionCall" ); //$NON-NLS-1$
				
		public String toString()
		{
			return fName;
		}
		
		private ContextCategory( String name )
		{
			fName = name;
		}
		
		protected String fName;
	}

	public ContextInformation( ContextCategory category, int startOffset, IDefinition[] definitions )
	{
		fCategory = category;
		fStartOffset = startOffset;
		fDefinitions = definitions;
	}
	
	public ContextCategory getCategory()
	{
		return fCategory;
	}
	
	public int getStartOffset()
	{
		return fStartOffset;
	}
	
	public IDefinition[] getDefinitions()
	{
		return fDefinitions;
	}
		
	protected ContextCategory fCategory;
	protected int fStartOffset;
	protected IDefinition[] fDefinitions;
}
