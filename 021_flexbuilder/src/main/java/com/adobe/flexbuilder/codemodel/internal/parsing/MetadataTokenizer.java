/*
 * Turns raw metadata text into a list of MetadataTokens for the parser. It pulls tokens from
 * RawMetadataTokenizer, keeps only names, numbers, strings, equals signs and bracket tokens, and
 * drops every other type. Two flags track whether a tag or an attribute list is still open, so
 * missing closing tokens can be inserted before the next tag starts.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.Token;

import java.io.Reader;
import java.util.ArrayList;

public class MetadataTokenizer
{	
	/**
	 * Output list; replaced with a new list on each parseTokens call.
	 */
	protected ArrayList fTokenList = null;
	/**
	 * True between a START_META and its END_META.
	 */
	protected boolean fInMeta = false;
	/**
	 * True between START_ATTRS and END_ATTRS; used to close an attribute list left open when the
	 * next tag begins.
	 */
	protected boolean fInAttrList = false;
	
	public MetadataTokenizer()
	{
	}
	
	public ArrayList parseTokens(Reader buffer)
	{
		RawMetadataTokenizer tokenizer = new RawMetadataTokenizer(buffer);
		boolean gotException;
		fInMeta = false;
		fInAttrList = false;
		
		fTokenList = new ArrayList();
		
		Token token = null;
		
		while (true)
		{
			// Calls nextToken again whenever it throws any Exception or Error, and stops retrying
			// only when a call returns normally.
			gotException = true;
			while (gotException)
			{
				try
				{
					token = tokenizer.nextToken();
					gotException = false;
				}
				catch (Exception e)
				{
					gotException = true;
				}
				catch (Error e)
				{
					gotException = true;
				}
			}
			
			// A null token from the raw tokenizer is the only way out of the outer loop.
			if (token == null)
			{
				break;
			}
	
			switch (token.getType())
			{
				case MetadataParser.TOKEN_ID:
				case MetadataParser.TOKEN_NUMBER:
				case MetadataParser.TOKEN_STRING:
				case MetadataParser.TOKEN_EQUALS:
					fTokenList.add(new MetadataToken(token.getType(), token.getText()));
					break;
				case MetadataParser.TOKEN_START_ATTRS:
					fInAttrList = true;
					fTokenList.add(new MetadataToken(token.getType(), token.getText()));
					break;
				case MetadataParser.TOKEN_END_ATTRS:
					fInAttrList = false;
					fTokenList.add(new MetadataToken(token.getType(), token.getText()));
					break;
				case MetadataParser.TOKEN_START_META:
					// If previous meta tag didn't end correctly, force it.
					if (fInAttrList)
					{
						fInAttrList = false;
						fTokenList.add(new MetadataToken(MetadataParser.TOKEN_END_ATTRS, ")"));
					}
					// An unclosed tag gets an END_META before the new START_META, so the parser
					// sees two complete tags.
					if (fInMeta)
					{
						fTokenList.add(new MetadataToken(MetadataParser.TOKEN_END_META, "]"));
					}
					fInMeta = true;
					fTokenList.add(new MetadataToken(token.getType(), token.getText()));
					break;
				case MetadataParser.TOKEN_END_META:
					fTokenList.add(new MetadataToken(token.getType(), token.getText()));
					// Cleared after adding the token; an unclosed final tag stays open at end of
					// input, because closing tokens are only inserted when another START_META
					// arrives.
					fInMeta = false;
					break;
			} 
		}
		
		return fTokenList;
	}	
}
