package com.adobe.flexide.mxml.core.editor;

import com.adobe.flexide.as.core.color.FastActionScriptScanner;
import com.adobe.flexide.editorcore.color.GraphicsManager;

import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Scanner for fast AS partitions in MXML 
 * 
 */
public class MXMLScriptScanner extends FastActionScriptScanner
{
	
	/**
	 * LITERAL matching stops the brackets from being read as regex character classes.
	 */
	private static final Pattern CDATA_START = Pattern.compile("<![CDATA[", Pattern.LITERAL);
	
	/**
	 * @param graphicsManager
	 */
	public MXMLScriptScanner(GraphicsManager graphicsManager)
	{
		super(graphicsManager);
	}
	
	/**
	 * Overriding this because sometimes actionscript code is wrapped inside CDATA
	 * in mxml documents (read: we are parsing mxml documents as AS in order to 
	 * fast partition them thus the same problem here : )
	 */
	protected String getTextRange(IDocument document, int offset, int length) throws BadLocationException
	{
		String fullText = super.getTextRange(document, offset, length);
		fullText = removeCDATA(fullText);
		return fullText;
	}

	/**
	 * Blanks out the first CDATA start marker so the AS scanner can correctly 
	 * identify strings. 
	 * 
	 * @param input
	 * @return String without the CDATA start marker
	 */
	public static String removeCDATA(String input)
	{
		// The marker is replaced by exactly nine spaces, its own length, so offsets in the scanned
		// text still match the document.
		return CDATA_START.matcher(input).replaceFirst("         ");
	}
}
