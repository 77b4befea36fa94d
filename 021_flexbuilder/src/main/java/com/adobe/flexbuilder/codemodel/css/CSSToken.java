package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flexbuilder.codemodel.internal.parsing.Location;
import com.adobe.flexbuilder.codemodel.internal.parsing.TokenBase;

/**
 * Class that represents a token found in a CSS file.
 */
public class CSSToken extends TokenBase
{
	/**
	 * Constructor.
	 * @param tokenType type of token, uses CSSTokenTypes
	 * @param location Location
	 * @param text text of token
	 */
	public CSSToken(int tokenType, Location location, String text)
	{
		super(tokenType, location, text);
	}
	
	/**
	 * Constructor.
	 * @param toCopy token to copy
	 */
	public CSSToken(CSSToken toCopy)
	{
		super(toCopy);
	}
	
	// Adaptable
	//----------------------------
	public String getAdaptableName()
	{
		// The type name is changed to a short lower-case form, for example "TOKEN_LBRACE" becomes
		// "lbrace".
		String name = getTypeString(); // TOKEN_LBRACE
		name = name.replaceFirst("TOKEN_", ""); // LBRACE
		name = name.toLowerCase();
		
		return name;
	}
	
	/**
	 * Gets the string that represents the token type of this token.
	 * @return the string that represents the token type of this token.
	 */
	public String getTypeString()
	{
		// TOKEN_COMMENT and TOKEN_STRING_LITERAL have no case here and map to "invalid token",
		// which getAdaptableName turns into "invalid token" unchanged.
		switch(getTokenType())
		{
			case CSSTokenTypes.TOKEN_VALUE: return "TOKEN_VALUE";
			case CSSTokenTypes.TOKEN_LBRACE: return "TOKEN_LBRACE";
			case CSSTokenTypes.TOKEN_RBRACE: return "TOKEN_RBRACE";
			case CSSTokenTypes.TOKEN_NAME: return "TOKEN_NAME";
			case CSSTokenTypes.TOKEN_COLON: return "TOKEN_COLON";
			case CSSTokenTypes.TOKEN_SEMICOLON: return "TOKEN_SEMICOLON";
			case CSSTokenTypes.TOKEN_SELECTOR: return "TOKEN_SELECTOR";
			default: return "invalid token";
		}
	}
}
