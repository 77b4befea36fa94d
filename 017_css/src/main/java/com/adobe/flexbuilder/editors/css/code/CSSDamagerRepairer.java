package com.adobe.flexbuilder.editors.css.code;

import com.adobe.flexbuilder.codemodel.common.ICSSDataProvider;
import com.adobe.flexbuilder.codemodel.css.CSSData;
import com.adobe.flexbuilder.codemodel.css.CSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.CSSOffsetInformation;
import com.adobe.flexbuilder.codemodel.css.CSSToken;
import com.adobe.flexbuilder.editors.derived.utils.NamedTextAttribute;

import org.eclipse.jface.text.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IToken;

public class CSSDamagerRepairer extends DefaultDamagerRepairer
{
	protected TextAttribute fSymbolAttr;		//TextAttribute for symbols (], }, etc.)
	protected TextAttribute fSelectorAttr;	//TextAttribute for selectors 
	protected TextAttribute fPropNameAttr;	//TextAttribute for property names 
	protected TextAttribute fPropValueAttr;	//TextAttribute for property values
	protected TextAttribute fCurKeywordAttr;	//set so that as we color values after the keywords, don't change color.
	protected TextAttribute fDefaultTextAttr;	//TextAttribute for default text
	protected boolean fAfterMediaKey;		//did we just see the '@media' keyword.
	protected boolean fInsideMediaBrace;	//set so that we color elements of a declaration block inside a @media directive differently.
	protected CSSData fCSSData;
	protected CSSScanner fScanner;
	
	public CSSDamagerRepairer(CSSScanner scanner)
	{
		super(scanner);
		fScanner = scanner;
	
		fDefaultTextAttr = fScanner.getTextAttributeFromName("Default Text");
		fSymbolAttr = fScanner.getTextAttributeFromName("Delimiters");
		fSelectorAttr = fScanner.getTextAttributeFromName("Selector");
		fPropNameAttr = fScanner.getTextAttributeFromName("Property Name");
		fPropValueAttr = fScanner.getTextAttributeFromName("Property Value");
		
		fCurKeywordAttr = null;
		fAfterMediaKey = false;
		fInsideMediaBrace = false;
		fCSSData = null;
	}

	/**
	 * @see IPresentationRepairer#createPresentation(TextPresentation, ITypedRegion)
	 */
	public void createPresentation(TextPresentation presentation,
			ITypedRegion region)
	{
		int offset = region.getOffset();
		int length = region.getLength();

		// State from a previous region is cleared; each repair starts with no keyword and outside
		// @media.
		fCurKeywordAttr = null;
		fAfterMediaKey = false;
		fInsideMediaBrace = false;

		if (fDocument instanceof ICSSDataProvider)
			fCSSData = ((ICSSDataProvider) fDocument).getCSSData(region.getOffset());
		else
			fCSSData = new CSSData(fDocument.get(), 0);

        if (fCSSData == null)
		{
			Assert.isTrue(false, "Unable to get CSSData in CSSDamagerReparier");
			return;
		}

		fScanner.setRange(fDocument, offset, length);
		
		while(true)
		{
			IToken token = fScanner.nextToken();

			if (token.isEOF())
				break;
			
			int tokenOffset = fScanner.getTokenOffset();
			int tokenLength = fScanner.getTokenLength();
			TextAttribute tokenAttrs = getTokenTextAttribute(token);

			tokenAttrs = getUpdatedTextAttribute(tokenOffset, tokenLength, tokenAttrs);
			addRange(presentation, tokenOffset, tokenLength, tokenAttrs);

			// Remembered so later default text in the same declaration keeps the keyword's color.
			if (fScanner.textAttributeIsKeyword(tokenAttrs))
			{
				fCurKeywordAttr = tokenAttrs;
			}
			
			// If this was the end of a declaration (i.e, ';'), turn off any keyword stuff
			if ((tokenLength == 1) || (tokenLength == 6))
			{
				try 
				{
					if( tokenLength == 1 )
					{
						char tstChar = this.fDocument.getChar(tokenOffset);
						if (';' == tstChar)
						{
							// We were on the keyword. Turn it off.
							fCurKeywordAttr = null;
						}
						else if ('}' == tstChar)
						{
							fCurKeywordAttr = null;
						}
						else if ('{' == tstChar) 
						{
							// A second brace after @media leaves the media state, so only the
							// first block's content is colored as selectors.
							if( fInsideMediaBrace )
							{
								fInsideMediaBrace = false;
								fAfterMediaKey = false;
							}
							else if( fAfterMediaKey )
							{
								fInsideMediaBrace = true;
							}
						}
					}
					else
					{
						String str = fDocument.get(tokenOffset, tokenLength);
						if( "@media".equals( str ) )
						{
							fAfterMediaKey = true;
						}
					}
				} 
				catch (BadLocationException e) 
				{
					// someone deleted stuff as we were looking for it. just move along.
				}
			}
		}
	}
	
	/**
	 * Chooses the final attribute for a token from its scanner attribute and its position in the
	 * CSS model.
	 */
	protected TextAttribute getUpdatedTextAttribute(int offset, int length, TextAttribute attr)
	{
		TextAttribute returnVal = attr;
				
		String str = "";
		// we subtract 1 here to make sure we end up on the previous token. 
		// Using just offset will match the next token even if we're in the middle of extra (trimmable)
		// whitespace between two existing tokens. If the offset is 0, we just user the previous token 
		// anyway.
		int toffset = offset;
		if(offset > 0)
			toffset--;
			
		// Closest token is looked up one before the offset; declaration lookup uses the offset
		// itself.
		CSSOffsetInformation offsetInfo = new CSSOffsetInformation( toffset , fCSSData );
		CSSToken closestToken = offsetInfo.getClosestToken();
		offsetInfo = new CSSOffsetInformation( offset , fCSSData );
		
		try 
		{
			str = fDocument.get(offset, length);
		} 
		catch (BadLocationException e) {}

		// Braces whose attribute has no name fall back to the delimiter color.
		if ((attr instanceof NamedTextAttribute) && ((str.trim().equals("{")) || (str.trim().equals("}"))))
		{
			NamedTextAttribute contentAttr = (NamedTextAttribute)attr;
			String attrName = contentAttr.getName();
			if (attrName == null)
				returnVal = fSymbolAttr;
		}
		else if (attr == fSymbolAttr)
		{
			returnVal = fDefaultTextAttr;
			if( str.compareTo(":") == 0 )
			{
				// A colon counts as a selector part unless it follows a property name outside
				// @media.
				if( closestToken == null || fInsideMediaBrace || closestToken.getTokenType() != 4 )
					returnVal = fSelectorAttr;
			}
		}
		else if (attr.equals(fDefaultTextAttr) && (attr != fSymbolAttr))
		{
			// Find out what kind of default text this is
			if (fInsideMediaBrace)
			{
				if (str.replaceAll("\t","").trim().equals(""))
				{
					// ignore empty spaces
				}
				else
					returnVal = fSelectorAttr;
			}
			else
			{
				CSSDeclarationData decl = offsetInfo.getDeclaration();
				// NOTE: The declaration tokens will probably not be filled if this is a default text/
				if (decl != null)
				{
					CSSDeclarationData cssDecl = decl;
					if (cssDecl.getNameToken().getLocation().getStart() == offset)
					{
						// prop NAME area
						returnVal = fPropNameAttr;
					}
					else if (cssDecl.getFirstValueToken() != null && cssDecl.getFirstValueToken().getLocation().getStart() <= offset)
					{
						// prop VALUE area
						returnVal = fPropValueAttr;
					}
				}
				else if( fCurKeywordAttr != null )
				{
					// a keyword is active, so make the rest of the stuff that color at least (for longs lists of values)
					returnVal = fCurKeywordAttr;
				}
				else
				{
					if (str.replaceAll("\t","").trim().equals(""))
					{
						// ignore empty spaces
					}
					else
						returnVal = fSelectorAttr;
				}
			}
		}


		return returnVal;
	}	
}
