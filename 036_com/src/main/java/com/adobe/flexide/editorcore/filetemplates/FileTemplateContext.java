package com.adobe.flexide.editorcore.filetemplates;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.EditorUtility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;

/**
 * File template context, base class for all file type contexts for templates and code generation methods.
 * Currently handles only variable resolution, doesn't provide support for code completion.
 */
public class FileTemplateContext extends TemplateContext
{
	/**
	 * Create a new file template context of a specific context type
	 */
	public FileTemplateContext( TemplateContextType contextType )
	{
		super( contextType ) ;
	}
	
	/**
	 * Every template can be evaluated in this context.
	 */
	public boolean canEvaluate( Template template )
	{
		return true ;
	}

	/**
	 * Translates the template in the current context, resolves variables in the current context and returns the
	 * resulted template buffer.
	 */
	public TemplateBuffer evaluate( Template template ) throws BadLocationException, TemplateException
	{
		// Line endings are normalised before translation, so variable offsets in the resulting
		// buffer are measured against the delimiter-adjusted pattern.
		applySystemLineSeparator( template ) ;
		TemplateTranslator templateTranslator = new TemplateTranslator() ;
		TemplateBuffer templateBuffer = templateTranslator.translate( template ) ;
		getContextType().resolve( templateBuffer, this ) ;
		return templateBuffer ;
	}
	
	/**
	 * Rewrites the pattern so every line break is the workspace or system delimiter. A null or
	 * empty pattern is left untouched; a trailing line break is kept as one trailing delimiter.
	 */
	private void applySystemLineSeparator( Template template )
	{
		String linedelimiter = EditorUtility.getWorkspaceOrSystemLineDelimiter() ;
		BufferedReader bufferReader = null ;
		try
		{
			String updatedPattern = "" ;
			String pattern = template.getPattern() ;
			if( pattern == null || pattern.length() == 0 ) // Handles the condition pattern is a blank string or null
			{
				return ;
			}
			bufferReader = new BufferedReader( new StringReader( pattern ) ) ;
			String line1 = bufferReader.readLine() ;
			updatedPattern = line1 ;
			String tmp = "" ;
			// readLine accepts \n, \r and \r\n alike, so mixed endings all collapse to the single
			// delimiter.
			while( ( tmp = bufferReader.readLine() ) != null )
			{
				updatedPattern += linedelimiter + tmp ;
			}
			
			// readLine drops a final line terminator, so it is re-added here; for example "a\nb\n"
			// with "\r\n" becomes "a\r\nb\r\n".
			char lastChar = pattern.charAt( pattern.length() - 1 ) ;
			
			if( lastChar == '\n' || lastChar == '\r' )
			{
				updatedPattern += linedelimiter ;
			}
			
			template.setPattern( updatedPattern ) ;
		}
		catch( IOException e )
		{
			// On failure the template keeps its original pattern.
			EditorCore.log( "Error occured while updating the pattern based on the os separator", e ) ;
		}
		finally
		// ensure that the buffer reader opened up for reading is freed
		{
			if( bufferReader != null )
			{
				try
				{
					bufferReader.close() ;
				}
				catch( Exception e )// ignore
				{
				}
			}
		}
	}
}
