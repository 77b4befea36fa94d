package com.adobe.flexbuilder.codemodel.internal.parsing;

/**
 * MXML token class; specifies location and type, and can retrieve the token
 * name.
 */
public class MXMLToken extends TokenBase {
	/**
	 * (Constructor)
	 */
	public MXMLToken(int type, Location loc, String text) {
		super(type, loc, text);
	}

	/**
	 * (Constructor) Create a token based on an existing MXMLToken.
	 */
	public MXMLToken(MXMLToken other) {
		super(other);
	}

	/**
	 * Return the token name
	 */
	public String getAdaptableName() {
		String          typeString = getTypeString();
		// Only the first "TOKEN_" is removed, so TOKEN_OPEN_TAG_START becomes "open_tag_start".
		// Unknown types give "(invalid token)".
		typeString = typeString.replaceFirst("TOKEN_", "");
		typeString = typeString.toLowerCase();
		return typeString;
	}

	/**
	 * Return a string based on the token's type
	 */
	public String getTypeString() {
		// Only tag, name, equals, string and text types are named; every other type, including the
		// hidden ones, maps to "(invalid token)".
		switch (getTokenType()) {
		// tag types
		case MXMLTokenTypes.TOKEN_OPEN_TAG_START:
			return "TOKEN_OPEN_TAG_START";
		case MXMLTokenTypes.TOKEN_CLOSE_TAG_START:
			return "TOKEN_CLOSE_TAG_START";

		// generic tokens
		case MXMLTokenTypes.TOKEN_TAG_END:
			return "TOKEN_TAG_END";
		case MXMLTokenTypes.TOKEN_EMPTY_TAG_END:
			return "TOKEN_EMPTY_TAG_END";
		case MXMLTokenTypes.TOKEN_NAME:
			return "TOKEN_NAME";
		case MXMLTokenTypes.TOKEN_EQUALS:
			return "TOKEN_EQUALS";
		case MXMLTokenTypes.TOKEN_STRING:
			return "TOKEN_STRING";
		case MXMLTokenTypes.TOKEN_TEXT:
			return "TOKEN_TEXT";
		}
		return "(invalid token)";
	}

}
