/*
 * Holds the result of a code-completion query: its category, a replacement offset, the candidate
 * definitions and a first item string. CompletionCategory is a closed set of named instances, so
 * categories can be compared with == and print as their name.
 */
package com.adobe.flexbuilder.codemodel.tree;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;

public class CompletionInformation
{
	public static class CompletionCategory
	{
		public static final CompletionCategory MEMBER_ACCESS = new CompletionCategory( "memberAccess" ); //$NON-NLS-1$
		public static final CompletionCategory VARIABLE_TYPE = new CompletionCategory( "variableType" ); //$NON-NLS-1$
		public static final CompletionCategory ARGUMENT_TYPE = new CompletionCategory( "argumentType" ); //$NON-NLS-1$
		public static final CompletionCategory FUNCTION_RETURN_TYPE = new CompletionCategory( "functionReturnType" ); //$NON-NLS-1$
		public static final CompletionCategory OVERRIDE_FUNCTION_NAME = new CompletionCategory( "overrideFunctionName" ); //$NON-NLS-1$
		public static final CompletionCategory CONSTRUCTOR_NAME = new CompletionCategory( "constructorName" ); //$NON-NLS-1$
		public static final CompletionCategory BASE_CLASS_NAME = new CompletionCategory( "baseClassName" ); //$NON-NLS-1$
		public static final CompletionCategory IMPLEMENTED_INTERFACE_NAME = new CompletionCategory( "implementedInterfaceName" ); //$NON-NLS-1$
		public static final CompletionCategory BASE_INTERFACE_NAME = new CompletionCategory( "baseInterfaceName" ); //$NON-NLS-1$
		public static final CompletionCategory AS_TYPE = new CompletionCategory( "asType" ); //$NON-NLS-1$
		public static final CompletionCategory IS_TYPE = new CompletionCategory( "isType" ); //$NON-NLS-1$
		public static final CompletionCategory IMPORTED_PACKAGE = new CompletionCategory( "importedPackage" ); //$NON-NLS-1$
		public static final CompletionCategory PACKAGE_NAME = new CompletionCategory( "packageName" ); //$NON-NLS-1$
		public static final CompletionCategory LOCAL_VARIABLE = new CompletionCategory( "localVariable" ); //$NON-NLS-1$
		public static final CompletionCategory STATIC_LOCAL_VARIABLE = new CompletionCategory( "staticLocalVariable" ); //$NON-NLS-1$
		public static final CompletionCategory EVENT_LISTENERS = new CompletionCategory( "eventListeners" ); //$NON-NLS-1$
		public static final CompletionCategory STYLES = new CompletionCategory( "styles" ); //$NON-NLS-1$
		
		public String toString()
		{
			return fName;
		}
		
		/**
		 * The constructor is private and nothing in CompletionInformation creates more, so the
		 * constants above are the only instances.
		 */
		private CompletionCategory( String name )
		{
			fName = name;
		}
		
		protected String fName;
	}

	/**
	 * Values are stored as given, with no checks; null arguments are kept as null.
	 */
	public CompletionInformation( CompletionCategory category, int replacementOffset, IDefinition[] definitions, String firstItem )
	{
		fCategory = category;
		fReplacementOffset = replacementOffset;
		// The array is stored without copying, and getDefinitions hands back the same array, so
		// changes by the caller show through this object.
		fDefinitions = definitions;
		fFirstItem = firstItem;
	}
	
	public CompletionCategory	getCategory() { return fCategory; }
	public int					getReplacementOffset() { return fReplacementOffset; }
	public IDefinition[] 		getDefinitions() { return fDefinitions; }
	public String 				getFirstItem() { return fFirstItem; }
	
	/**
	 * The fields are protected, so subclasses can read or reassign them; the getters above just
	 * return the current values.
	 */
	protected CompletionCategory fCategory;
	protected int fReplacementOffset;
	protected IDefinition[] fDefinitions;
	protected String fFirstItem;
}
