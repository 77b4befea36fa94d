package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.adobe.flexbuilder.codemodel.CodeModelPlugin;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASTokenFixer;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASTokenizer;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASTreeAssembler;
import com.adobe.flexbuilder.codemodel.internal.parsing.GenericTokenStream;
import com.adobe.flexbuilder.codemodel.internal.project.FileSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.internal.tree.FileNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Pattern;

/**
 * Base class for the AS and MXML file handlers
 */

public abstract class BaseFileHandler implements IFileHandler
{
	/**
	 * Language name
	 */
	protected String fLangName;
	
	/**
	 * The resource handler manager responsible for routing actions to the appropriate file handler for this file type.
	 */
	protected ResourceHandlerManager fManager;
	
	/**
	 * Constants that indicate the current step in parsing  
	 */
	public static final String STEP_TOKENIZE_AS	= "tokenize_as";
	public static final String STEP_FIXUP_AS	= "fixup_as";
	public static final String STEP_ASSEMBLE_AS	= "assemble_as";

	/**
	 * Stack of the files currently being tokenized
	 */
	protected Stack fIncludedFiles;
	
	/**
	 * Base constructor
	 */
	public BaseFileHandler( String lang )
	{
		fLangName = lang;
		fIncludedFiles = new Stack();
		fManager = CMFactoryInternal.getResourceHandlerManager();
		fManager.addFileHandler( this );
	}

	/**
	 * Test if string matches extension
	 * 
	 * @return true if extension string matches, false otherwise
	 */
	static public boolean checkExtension( String pathString, String extString )
	{
		// The extension is inserted into the regex without quoting, so any regex characters in it
		// are treated as pattern syntax. For example, "as" matches "a/b.as" but not "a/b.asx".
		return Pattern.matches( new StringBuffer( ".*[.]" ).append( extString ).append( "$" ).toString(), pathString );
	}

	/**
	 * Test if string matches any of the extension in the array
	 * 
	 * @return true if extension string matches one of the extensions in the array, false otherwise
	 */
	static public boolean checkExtension( String pathString, String[] extensions )
	{
		for ( int i = 0; i < extensions.length; i++ )
		{
			if ( checkExtension( pathString, extensions[i] ) )
				return true;
		}
		return false;
	}
	
	/**
	 * {@inheritDoc IFileHandler}
	 */
	public boolean canParseFile( IFileSpecification aFileSpecification )
	{
		// Only plain FileSpecification inputs are accepted, so other specification types are never
		// routed here.
		if ( aFileSpecification instanceof FileSpecification )
		{
			String[] extensions = this.getExtensions();
			return this.checkExtension( aFileSpecification.getPath(), extensions );
		}
		return false;
	}
	
	/**
	 * {@inheritDoc IFileHandler}
	 */
	public abstract ResourceHandlerManager.ParseResult parseToASTokens( IFileSpecification aFileSpecification, ProjectUnitNode aProjectRoot );

	/**
	 * {@inheritDoc IFileHandler}
	 */
	public abstract ResourceHandlerManager.ParseResult parseFile( IFileSpecification aFileSpecification, boolean isPreloading, ProjectUnitNode aProjectRoot );

	/**
	 * More routing to the resource manager
	 */
	public void parsingStart( String aFilePath )
	{
		fManager.parsingStart( fLangName, aFilePath );
	}
	
	/**
	 * More routing to the resource manager
	 */
	public void parsingStep( String aStep, String aFilePath, Object anObject )
	{
		fManager.parsingStep( fLangName, aStep, aFilePath, anObject );
	}
	
	/**
	 * More routing to the resource manager
	 */
	public void parsingEnd( String aFilePath )
	{
		fManager.parsingEnd( fLangName, aFilePath );
	}
	

	/**
	 * Shared implementation that lexes an AS file
	 * 
	 * @param fileSpec The file to tokenize.
	 * @param aTokenizer The tokenizer to use.
	 * @param aTokenFixer The token fixer that resolves includes.
	 * @param aProj The project unit.
	 * @return The parse information for the tokenized file.
	 */
	protected ResourceHandlerManager.ParseResult parseToASTokens( IFileSpecification fileSpec, ASTokenizer aTokenizer, ASTokenFixer aTokenFixer, ProjectUnitNode aProj )
	{
		Reader reader = null;
		List tokens = null;
		List included = null;
	
		try
		{
			String filePath = fileSpec.getPath();
			reader = fileSpec.createReader();
			parsingStart( filePath );
			tokens = aTokenizer.parseTokens( reader );
			included = new ArrayList();
	
			// The current file stays on the stack while includes are resolved, so the fixer can
			// see every file in the include chain.
			fIncludedFiles.push( filePath );
			tokens = aTokenFixer.resolveIncludes( tokens, filePath, fIncludedFiles, included );
			// This pop is skipped if resolveIncludes throws, which leaves the path on the shared
			// stack.
			fIncludedFiles.pop();
		}
		catch ( FileNotFoundException e )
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
					CodeModelPlugin.log( new StringBuffer( "Problems closing " ).append( fileSpec.getPath() ).toString(), e );
				}
			}
		}

		// If the file is not found, tokens stays null; parseToASTree checks for that and stops.
		return new ResourceHandlerManager.ParseResult( tokens, included, null );
	}

	/**
	 * Shared implementation that creates an AS AST
	 * 
	 * @param fileSpec The file to parse.
	 * @param isPreloading Passed on to the token fixer.
	 * @param aProj The project unit.
	 * @return The parse information for the parsed file.
	 */
	protected ResourceHandlerManager.ParseResult parseToASTree( IFileSpecification fileSpec, boolean isPreloading, ProjectUnitNode aProj )
	{
		String filePath = fileSpec.getPath();
		
		ASTokenizer tokenizer = new ASTokenizer();
		ASTokenFixer tokenFixer = new ASTokenFixer();		
		ResourceHandlerManager.ParseResult result = parseToASTokens( fileSpec, tokenizer, tokenFixer, aProj );
		List tokens = result.getIncludeTokens();

		if ( tokens == null ) // the tokenizer probably failed on this file.
			return result;
		
		// This runs after include resolution, so fixups also see the tokens pulled in from
		// included files.
		tokens = tokenFixer.fixTokenList( tokens, isPreloading );

		parsingStep( STEP_FIXUP_AS, filePath, tokens );

		GenericTokenStream stream = new GenericTokenStream( tokens );
		// The tokenizer's end offset is read after tokenizing and is passed on as the end of the
		// file node.
		int offset = tokenizer.getEndOffset();

		ASTreeAssembler assembler = new ASTreeAssembler( stream );
		IASNode baseNode = null;
		try
		{
			baseNode = parseFile( assembler, filePath, offset );
		}
		catch ( RecognitionException e )
		{
		}
		catch ( TokenStreamException e )
		{
		}
		// Reported even when assembly failed, in which case baseNode is null.
		parsingStep( STEP_ASSEMBLE_AS, filePath, baseNode );
		result.setBaseNode( baseNode );

		return result;
	}

	/**
	 * Runs the assembler with System.err silenced.
	 */
	static public FileNode parseFile( ASTreeAssembler assembler, String fileName, int endOffset ) throws RecognitionException, TokenStreamException 
	{
		PrintStream errorStream = System.err;
		OutputStream dummy = new OutputStream()
		{
			public void write( int b )
			{
			}
		};
		// Output written to System.err by the assembler during parsing is discarded. Because
		// System.err is global, other threads are also silenced until it is restored.
		System.setErr( new PrintStream(dummy) );
		try
		{
			return assembler.parseFile( fileName, endOffset );
		}
		finally
		{
			// Restored in finally so that a parse exception cannot leave System.err muted.
			System.setErr( errorStream );
		}
	}
	
	public final static boolean verbose = false;

}
