package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASTokenFixer;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASTokenizer;
import com.adobe.flexbuilder.codemodel.internal.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;

/**
 * Code model support for .as files
 */

public class ASFileHandler extends BaseFileHandler
{
	/**
	 * The identifying string for this file type
	 */
	public static final String LANGUAGE = "as";
	
	/**
	 * Make sure the file handler is configured w/ the resource manager
	 */
	public static void initialize()
	{
		// Calling this forces class loading, which builds the singleton whose constructor
		// registers it with the manager.
		getHandler();
	}

	/**
	 * Return the singleton instance of the handler
	 */
	public static ASFileHandler getHandler()
	{
		return sHandler;
	}

	/**
	 * The singleton instance of the handler
	 */
	private static ASFileHandler sHandler = new ASFileHandler();

	/**
	 * Private constructor
	 */
	private ASFileHandler()
	{
		super( LANGUAGE );
	}

	/**
	 * {@inheritDoc IFileHandler}
	 */
	public String[] getExtensions()
	{
		return new String[] { "as" };
	}

	/**
	 * {@inheritDoc IFileHandler}
	 */
	public ResourceHandlerManager.ParseResult parseToASTokens( IFileSpecification aFileSpecification, ProjectUnitNode aProjectRoot )
	{
		// A path whose extension is not "as" gets an all-null result instead of being tokenized.
		if ( !checkExtension( aFileSpecification.getPath(), "as" ) ) 
		{
			// the file is not the right kind
			return new ResourceHandlerManager.ParseResult( null, null, null );
		}
		ASTokenizer aTokenizer = new ASTokenizer();
		ASTokenFixer aTokenFixer = new ASTokenFixer();
		return super.parseToASTokens( aFileSpecification, aTokenizer, aTokenFixer, aProjectRoot );
	}
	/**
	 * {@inheritDoc IFileHandler}
	 */
	public ResourceHandlerManager.ParseResult parseFile( IFileSpecification aFileSpecification, boolean isPreloading, ProjectUnitNode aProjectRoot )
	{
		if ( !checkExtension( aFileSpecification.getPath(), "as" ) ) 
		{
			// the file is not the right kind
			return new ResourceHandlerManager.ParseResult( null, null, null );
		}

		// activate the parsing tracker
		parsingStart( aFileSpecification.getPath() );
		
		ResourceHandlerManager.ParseResult pr = parseToASTree( aFileSpecification, isPreloading, aProjectRoot );

		parsingEnd( aFileSpecification.getPath() );
	
		return pr;
	}
	
	/**
	 * Test that a name is a valid identifier
	 * 
	 * @return 0 if no problems found, 1 if empty, 2 if reserved word, 3 if invalid syntax, 4 for invalid prefix, -1 if the extension is not handled
	 */
	public int isValidName( String nameString, String extension )
	{
		for(int i=0;i<getExtensions().length;i++)
		{
			if(getExtensions()[i].compareTo(extension)==0){
				// strip the file extension before checking the identifier
				if (nameString.endsWith(".as"))
					nameString = nameString.substring( 0, nameString.length() - 3 );
				// The keyword test runs before the empty check, so an empty name is reported as 1
				// only if it is not a keyword.
				if ( CMFactoryInternal.getASIdentifierAnalyzer().isKeyword( nameString ) )
					return 2;
				if ( nameString.length() == 0 )
					return 1;
				// A bad first character reports 4 (prefix), while the regex below then reports 3
				// for bad characters later in the name.
				if ( nameString.charAt( 0 ) != '_' && nameString.charAt( 0 ) != '$' && !Character.isLetter( nameString.charAt( 0 ) ) )
					return 4;
				if ( !nameString.matches( "[_$A-Za-z][_$A-Za-z0-9]*" ) )
					return 3;
				return 0;
			}
		}
		// Returned when the extension is not "as", letting another handler judge the name.
		return -1;
	}

}
