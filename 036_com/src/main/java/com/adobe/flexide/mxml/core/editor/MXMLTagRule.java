package com.adobe.flexide.mxml.core.editor;

import org.apache.flex.compiler.common.PrefixedXMLName;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class MXMLTagRule implements IRule
{
	private IToken fLastToken = null;
	
	public MXMLTagRule() { }
	
	/** 
	 * Consumes <tagname, </tagname, > or /> and returns the matching tag token. */
	public IToken evaluate(ICharacterScanner scanner) {
		StringBuilder tagName = new StringBuilder();
		
		char prevChar = '\u0000';
		char nextChar  = (char)scanner.read();
				
		switch (nextChar) {
			case '<':
			{
				fLastToken = null;
				prevChar = nextChar;
				while(true) {
					nextChar = (char)scanner.read();
										
					if (nextChar == '/') {
						if (prevChar == '<') {
							prevChar = nextChar;
							continue;
						} else {
							break;
						}
					}
					
					switch (nextChar) {
    					case '<':
    					case '/':
    					case '>':
    					case ' ':
							break;
						default:
							tagName.append(nextChar);
						break;
					}
					
					if (Character.isWhitespace(nextChar) || nextChar == '>' || nextChar == (char)ICharacterScanner.EOF) {
						break;
					}
					
					prevChar = nextChar;
				}
				
				scanner.unread();
				return getTagToken((MXMLTagScanner)scanner, tagName.toString());
			}
			case '>':
			{
				if (tagName.length() == 0)  {
					return (fLastToken != null)
								? fLastToken	// use last token, it will save us some cycles
								: ((MXMLTagScanner)scanner).getComponentTagToken();
				}
				
				return getTagToken((MXMLTagScanner)scanner, tagName.toString());
			}
			case '/':
			{
				nextChar = (char)scanner.read();
				if (nextChar == '>') {
					if (tagName.length() == 0) {
						return (fLastToken != null)
									? fLastToken
									: ((MXMLTagScanner)scanner).getComponentTagToken();
					}
					
					return getTagToken((MXMLTagScanner)scanner, tagName.toString());
				}
				// NOTE: fall through intentionally
				scanner.unread();
			}
		}
		
		scanner.unread();				
		return Token.UNDEFINED;			
	}
	
	protected IToken getTagToken(MXMLTagScanner scanner, String tagName )
	{
		if(tagName == null || tagName.length() <= 0)
		{
			fLastToken = scanner.getComponentTagToken();
			return fLastToken;
		}
		
		PrefixedXMLName tag = new PrefixedXMLName(tagName, scanner.getPrefixMap());
		if (scanner.getCoreLanguage().isLanguageTag(tag) ||
				scanner.getCoreLanguage().resolveXML().equals(tag))
		{
			fLastToken = scanner.getTagToken();
			return fLastToken;
		}
		
		fLastToken = scanner.getComponentTagToken();
		return fLastToken;
	}
}
