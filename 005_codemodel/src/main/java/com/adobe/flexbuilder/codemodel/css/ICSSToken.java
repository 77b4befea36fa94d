/*
 * A code model token from a CSS document that also reports its CSS kind, covering rule syntax,
 * at-rules, comments and media query parts.
 */
package com.adobe.flexbuilder.codemodel.css;

import org.apache.flex.compiler.parsing.ICMToken;

public interface ICSSToken extends ICMToken
{
	public enum CSSTokenKind
	{
		VALUE,
		NAME,
		SELECTOR,
		COLON,
		SEMICOLON,
		OPEN_BRACE,
		CLOSE_BRACE,
		STRING_LITERAL,
		AT_RULE,
		COMMENT,
		UNKNOWN,
		AT_VALUE,
		OPEN_ROUND_BRACE,
		CLOSE_ROUND_BRACE,
		MEDIA_TYPE,
		MEDIA_FEATURE_NAME,
		MEDIA_FEATURE_VALUE,
		AND,
		OR,
		NOT,
		ONLY
	}
	
	public CSSTokenKind getTokenKind();
}
