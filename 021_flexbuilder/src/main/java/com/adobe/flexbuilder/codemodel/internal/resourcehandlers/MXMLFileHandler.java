/*
 * Turns an .mxml file into an ActionScript syntax tree. It gets parsed MXML data either from an
 * open editor document or by tokenizing the file, converts that data to generated ActionScript
 * text, then sends the text through the base class's shared AS parsing path. One instance is
 * created when the class loads, and the base constructor registers it with the resource handler
 * manager. Each stage reports progress to the manager through parsingStart, parsingStep and
 * parsingEnd. Name validation follows the AS handler, except that '$' is not accepted.
 */
package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

import com.adobe.flexbuilder.codemodel.CodeModelPlugin;
import com.adobe.flexbuilder.codemodel.common.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.parsing.MXMLToASConverter;
import com.adobe.flexbuilder.codemodel.internal.parsing.MXMLTokenizer;
import com.adobe.flexbuilder.codemodel.internal.project.FileContentSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.FileDocumentSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectRootNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;
import com.adobe.flexbuilder.codemodel.mxml.MXMLData;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jface.text.IDocument;

/**
 * Code model support for .mxml files
 */

public class MXMLFileHandler extends BaseFileHandler
{
	/**
	 * The language file extension
	 */
	public static final String LANGUAGE = "mxml";
	
	/**
	 * The parsing step IDs
	 */
	public static final String STEP_TOKENIZE_MXML = "tokenize_mxml";
	public static final String STEP_PARSE_MXML = "parse_mxml";
	public static final String STEP_GENERATE_AS = "generate";
	
	/**
	 * Make sure the file handler is configured w/ the resource manager
	 */
	public static void initialize()
	{
		getHandler();
	}
	
	/**
	 * Return the singleton instance of the handler
	 */
	public static MXMLFileHandler getHandler()
	{
		return sHandler;
	}

	/**
	 * The singleton instance of the handler
	 */
	private static MXMLFileHandler sHandler = new MXMLFileHandler();

	/**
	 * Private constructor
	 */
	private MXMLFileHandler()
	{
		super( LANGUAGE );
	}

	/**
	 * {@inheritDoc IFileHandler}
	 */
	public String[] getExtensions()
	{
		return new String[] { "mxml" };
	}

	/**
	 * {@inheritDoc IFileHandler}
	 */
	public ResourceHandlerManager.ParseResult parseToASTokens( IFileSpecification aFileSpecification, ProjectUnitNode aProjectRoot )
	{
		// MXML files never produce tokens here; the result holds null tokens, a null include list
		// and a null base node.
		return new ResourceHandlerManager.ParseResult( null, null, null );
	}
	/**
	 * {@inheritDoc IFileHandler}
	 */
	public ResourceHandlerManager.ParseResult parseFile( IFileSpecification aFileSpecification, boolean isPreloading, ProjectUnitNode aProjectRoot )
	{
		if ( !checkExtension( aFileSpecification.getPath(), LANGUAGE ) ) 
		{
			// the file is not the right kind
			return new ResourceHandlerManager.ParseResult( null, null, null );
		}
		Reader reader = null;
		try
		{
			ResourceHandlerManager.ParseResult pr;

			String filePath = aFileSpecification.getPath();
			parsingStart( filePath );
	
			MXMLData data = null;
			// An open editor document that provides MXML data is reused, so the file is not read
			// or tokenized.
			if ( aFileSpecification instanceof FileDocumentSpecification )
			{
				IDocument doc = ((FileDocumentSpecification)aFileSpecification).getDocument(); 
				if ( doc instanceof IMXMLDataProvider )
				{
					data = ( (IMXMLDataProvider)doc ).getMXMLData();
					parsingStep( STEP_PARSE_MXML, filePath, data );
				}
			}

			// This path runs only when no document supplied data; the reader it opens is closed in
			// the finally block.
			if ( data == null )
			{
				reader = aFileSpecification.createReader();
				List tokens = null;
				
				MXMLTokenizer aTokenizer = new MXMLTokenizer();
				tokens = aTokenizer.parseTokens( reader );
	
				parsingStep( STEP_TOKENIZE_MXML, filePath, tokens );
				
				ListIterator iter = tokens.listIterator();
				data = new MXMLData( iter );
				parsingStep( STEP_PARSE_MXML, filePath, data );
			}
			
			Project project = null;
			// A project is found only when the unit's parent is a ProjectRootNode; otherwise the
			// converter receives null.
			if (aProjectRoot != null && 
				aProjectRoot.getParent() instanceof ProjectRootNode) 
			{
				project = ((ProjectRootNode)aProjectRoot.getParent()).getProject();
			}
	
			String generated = MXMLToASConverter.Convert( filePath, data, project );
	
			parsingStep( STEP_GENERATE_AS, filePath, generated );
	
			// The generated text is wrapped with the original path, so the AS tokenize, fixup and
			// assemble steps report against the .mxml file.
			pr = parseToASTree( new FileContentSpecification( generated, aFileSpecification.getPath() ), isPreloading, aProjectRoot );
	
			parsingEnd( filePath );
			
			return pr;
		}
		catch ( Exception e )
		{
		}
		finally
		{
			if ( reader != null )
			{
				try
				{
					reader.close();
				}
				catch ( IOException e )
				{
					CodeModelPlugin.log( new StringBuffer( "Problems closing " ).append( aFileSpecification.getPath() ).toString(), e );
				}
			}
		}

		// This is reached only when one of the steps above threw; parsingEnd is not called on that
		// path.
		return new ResourceHandlerManager.ParseResult( null, null, null );
	}
	
	/**
	 * Test that a name is a valid identifier
	 * 
	 * @return 0 if no problems found, 1 if empty, 2 if reserved word, 3 if invalid syntax, 4 for invalid prefix, -1 if the extension is not handled
	 */
	public int isValidName( String nameString, String extension )
	{
		// Only the "mxml" extension is answered; any other extension falls through to -1.
		for(int i=0;i<getExtensions().length;i++)
		{
			if(getExtensions()[i].compareTo(extension)==0){
				// strip the file extension before checking the identifier
				if (nameString.endsWith(".mxml"))
					nameString = nameString.substring( 0, nameString.length() - 5 );
				
				// The keyword check runs on the name with ".mxml" stripped, so "Button.mxml" is
				// checked as "Button".
				if ( CMFactoryInternal.getASIdentifierAnalyzer().isKeyword( nameString ) )
					return 2;
				if ( nameString.length() == 0 )
					return 1;
				// Unlike the AS handler, a leading '$' fails here, so "$view" returns 4.
				if ( nameString.charAt( 0 ) != '_' && !Character.isLetter( nameString.charAt( 0 ) ) )
					return 4;
				// A valid first character is not enough: "my-view" starts with a letter but fails
				// on '-', returning 3.
				if ( !nameString.matches( "[_A-Za-z][_A-Za-z0-9]*" ) )
					return 3;
				return 0;
			}
		}
		return -1;
	}
}
