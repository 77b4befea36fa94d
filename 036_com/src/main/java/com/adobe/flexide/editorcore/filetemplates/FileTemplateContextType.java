/*
 * Post-processes a resolved template buffer so that lines holding only an empty variable disappear
 * and multi-line values line up under their variable's column. resolve lets the base type fill in
 * values, then checks each variable's resolver flags and queues ReplaceEdits in the shared fEdits
 * list through deleteEmptyLine or adjustIndentationOfMultipleLinesVariable. All queued edits are
 * applied in one pass, and the cursor variable's offset is kept in fCursorPosition, which callers
 * read through getCursorPosition after resolve returns.
 */
package com.adobe.flexide.editorcore.filetemplates;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateVariable;
import org.eclipse.jface.text.templates.TemplateVariableResolver;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

/**
 * File template context type, defines templates variables, extracts template variables from template pattern,
 * resolves template variables if possible.
 */
public abstract class FileTemplateContextType extends TemplateContextType
{
	/**
	 * Read once when the class is initialized; every search, split and inserted break below uses
	 * this delimiter, so text with another delimiter is not matched.
	 */
	private static final String systemNewLine = EditorUtility.getWorkspaceOrSystemLineDelimiter() ;
	/**
	 * Edits from one resolve call; all offsets refer to the buffer string before any edit, which
	 * is why they are applied together rather than one by one.
	 */
	private List<ReplaceEdit> fEdits = new ArrayList<ReplaceEdit>() ;
	private Position fCursorPosition ;
	
	public FileTemplateContextType( String id )
	{
		super( id ) ;
	}
	
	/**
	 * Resolve will delete empty lines if a variable is missing. If some variables are present but others are not,
	 * it will delete the extra blank lines. Multi-line variable values are aligned to the variable's column.
	 */
	public void resolve( TemplateBuffer templateBuffer, TemplateContext templateContext ) throws MalformedTreeException,
			BadLocationException
	{
		// Resolve variables first, based on default resolvers
		super.resolve( templateBuffer, templateContext ) ;
		
		TemplateVariable[] variables = templateBuffer.getVariables() ;
		fEdits.clear() ;
		fCursorPosition = null ;
		
		for( int i = 0; i != variables.length; i++ )
		{
			TemplateVariable var = variables[i] ;
			TemplateVariableResolver variableResolver = getResolver( var.getType() ) ;
			if( variableResolver instanceof FileTemplateVariableResolver )
			{
				// An empty value on a delete-line resolver takes precedence, so alignment is only
				// tried for non-empty values that contain the delimiter.
				if( var.getDefaultValue().length() == 0
						&& ( ( FileTemplateVariableResolver )variableResolver ).isDeleteLineIfVariableEmpty() )
				{
					deleteEmptyLine( templateBuffer, var ) ;
				}				
				else if( var.getDefaultValue().contains( systemNewLine ) 
						&& ( ( FileTemplateVariableResolver )variableResolver ).isAlignVariableIfMultiline() )
				{
					adjustIndentationOfMultipleLinesVariable( templateBuffer, var ) ;
				}
			}
			if( var.getName().equals( "cursor" ) )
			{
				// Only the first offset of the cursor variable is tracked. The position is
				// cleared on each call, so a template without a cursor has none.
				fCursorPosition = new Position( var.getOffsets()[0] ) ;
			}
		}
		
		if( fEdits.size() > 0 )
		{
			IDocument document = new Document( templateBuffer.getString() ) ;
			// A Position added to a Document moves with its edits, so the cursor offset stays
			// right after lines before it are removed or widened.
			if( fCursorPosition != null )
			{
				document.addPosition( fCursorPosition ) ;
			}
			// MultiTextEdit throws MalformedTreeException when children overlap, which is why
			// deleteEmptyLine refuses edits that touch an earlier one.
			MultiTextEdit multiTextEdit = new MultiTextEdit( 0, document.getLength() ) ;
			multiTextEdit.addChildren( fEdits.toArray( new TextEdit[fEdits.size()] ) ) ;
			multiTextEdit.apply( document, TextEdit.UPDATE_REGIONS ) ;
			templateBuffer.setContent( document.get(), variables ) ;
		}
	}
	
	/**
	 * Holds the result of the most recent resolve call, or null if that template had no cursor
	 * variable.
	 */
	public Position getCursorPosition()
	{
		return fCursorPosition ;
	}
	
	/**
	 * For each occurrence, the text from the line start up to the variable becomes a prefix that
	 * keeps tabs and turns other characters into spaces, or into tabs when the project uses tabs;
	 * the prefix is then inserted after each delimiter in the value. Example with tabs and width
	 * 4: prefix text "ab  cd" becomes a tab and two spaces, so "a\nb\n" turns into "a\n\t  b\n\t
	 * ".
	 */
	private void adjustIndentationOfMultipleLinesVariable( TemplateBuffer templateBuffer, TemplateVariable var )
	{
		String templateString = templateBuffer.getString() ;
		for( int offset : var.getOffsets() )
		{
			try
			{
				String preText = templateString.substring( 0, offset ) ;
				// A variable at the very start of a line needs no indentation, so that occurrence
				// is skipped.
				if( preText.endsWith( systemNewLine ) )
				{
					continue ;
				}
				if( preText.contains( systemNewLine ) )
				{
					preText = preText.substring( preText.lastIndexOf( systemNewLine ) + systemNewLine.length() ) ;
				}
				String adjustment = "" ;
				boolean useTabs = FlexProjectCore.getDefault().isUsingTabs() ;
				int tabWidth = FlexProjectCore.getDefault().getTabWidth() ;
				for( int i = 0; i < preText.length(); i++ )
				{
					char item = preText.charAt( i ) ;
					if( item != '\t' )
					{
						if( useTabs && preText.length() - i >= tabWidth )
						{
							item = '\t' ;
							i += tabWidth - 1 ;
						}
						else
						{
							item = ' ' ;
						}
					}
					adjustment += item ;
				}
				String templateDefaultValue = var.getDefaultValue() ;
				// split drops trailing empty strings, so a value ending in a delimiter loses it
				// here; it is added back below together with the prefix.
				String[] lines = templateDefaultValue.split( systemNewLine ) ;
				String newTemplateDefaultValue = lines[0] ;
				for( int l = 1; l < lines.length; l++ )
				{
					newTemplateDefaultValue += systemNewLine + adjustment + lines[l] ;
				}
				if( templateDefaultValue.endsWith( systemNewLine ) )
				{
					newTemplateDefaultValue += systemNewLine + adjustment ;
				}
				if( !templateDefaultValue.equals( newTemplateDefaultValue ) )
				{
					fEdits.add( new ReplaceEdit( offset, var.getDefaultValue().length(), newTemplateDefaultValue ) ) ;
				}
			}
			catch( Exception e )
			{
				// ignore
			}
		}
	}

	/**
	 * For each occurrence, takes the span from the start of the variable's line to the next
	 * delimiter, or to the last character, and if it holds only spaces, tabs, CR or LF, queues
	 * removal of the line with one delimiter. Example with "\n": in "a\n  \nb" a variable at 4
	 * gives span 2..4, so "  \n" goes, leaving "a\nb".
	 */
	private void deleteEmptyLine( TemplateBuffer templateBuffer, TemplateVariable var )
	{
		String templateString = templateBuffer.getString() ;
		for( int offset : var.getOffsets() )
		{
			try
			{
				String preText = templateString.substring( 0, offset ) ;
				int startDeleteOffset = 0 ;
				String postText = templateString.substring( offset ) ;
				int endDeleteOffset = templateString.length() - 1 ;
				
				if( preText.contains( systemNewLine ) )
				{
					startDeleteOffset = preText.lastIndexOf( systemNewLine ) + systemNewLine.length() ;
				}
				if( postText.contains( systemNewLine ) )
				{
					endDeleteOffset = offset + postText.indexOf( systemNewLine ) ;
				}
				
				boolean delete = true ;
				for( int i = startDeleteOffset; i <= endDeleteOffset; i++ )
				{
					char thisChar = templateString.charAt( i ) ;
					if( !( thisChar == ' ' || thisChar == '\t' || thisChar == '\n' || thisChar == '\r' ) )
					{
						delete = false ;
						break ;
					}
				}
				
				if( delete )
				{
					ReplaceEdit re = null ;
					// No delimiter follows the last line, so the start moves back over the one
					// before it; "a\n  " with a variable at 4 loses "\n  ", leaving "a".
					if( endDeleteOffset == templateString.length() - 1 ) // last line
					{
						startDeleteOffset -= systemNewLine.length() ;
						re = new ReplaceEdit( startDeleteOffset, endDeleteOffset - startDeleteOffset + 1, "" ) ;
					}
					else
					{
						re = new ReplaceEdit( startDeleteOffset, endDeleteOffset - startDeleteOffset
								+ systemNewLine.length(), "" ) ;
					}
					// The edit is dropped if any queued edit starts at its offset or ends at or
					// after it, keeping the MultiTextEdit's children apart.
					boolean found = false ;
					for( int j = 0; j < fEdits.size(); j++ )
					{
						if( fEdits.get( j ).getOffset() == re.getOffset()
								|| fEdits.get( j ).getOffset() + fEdits.get( j ).getLength() >= re.getOffset() )
						{
							found = true ;
						}
					}
					if( !found )
					{
						fEdits.add( re ) ;
					}
				}
			}
			catch( Exception e )
			{
				// ignore
			}
		}
	}
	
	/**
	 * Resolvers made this way keep their line when the variable is empty.
	 */
	protected FileTemplateVariableResolver createResolver( String resolverType )
	{
		return createResolver( resolverType, false ) ;
	}
	
	protected abstract FileTemplateVariableResolver createResolver( String resolverType,
			boolean deleteLineIfVariableEmpty ) ;
}
