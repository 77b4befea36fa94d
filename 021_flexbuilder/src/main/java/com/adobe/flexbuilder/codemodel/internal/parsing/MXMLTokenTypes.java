package com.adobe.flexbuilder.codemodel.internal.parsing;

/**
 * ANTLR token type declarations
 */
public interface MXMLTokenTypes {
	/**
	 * End of file token [invalid]
	 */
	int EOF = 1;
	/**
	 * Null tree lookahead condition [invalid]
	 */
	int NULL_TREE_LOOKAHEAD = 3;
	/**
	 * Hidden token; newline.
	 */
	int HIDDEN_TOKEN_NEWLINE = 4;
	/**
	 * Hidden token; letter.
	 */
	int HIDDEN_TOKEN_LETTER = 5;
	/**
	 * Hidden token; digit.
	 */
	int HIDDEN_TOKEN_DIGIT = 6;
	/**
	 * Hidden token; hex digit.
	 */
	int HIDDEN_TOKEN_HEX_DIGIT = 7;
	/**
	 * Hidden token; first character of an identifier.
	 */
	int HIDDEN_TOKEN_ID_FIRST = 8;
	/**
	 * Hidden token; a following character of an identifier.
	 */
	int HIDDEN_TOKEN_ID_FOLLOW = 9;
	/**
	 * Hidden token; whitespace character (spaces, tabs).
	 */
	int HIDDEN_TOKEN_WHITESPACE = 10;
	/**
	 * Hidden token; when &lt; &#33; [CDATA is seen.
	 */
	int HIDDEN_TOKEN_CDATA = 11;
	/**
	 * Hidden token; when &lt; &#33; - is seen.
	 */
	int HIDDEN_TOKEN_COMMENT = 12;
	/**
	 * Hidden token; matches &lt; ?? (CharPattern_Name_First) and &lt; ?... ?&gt; (inclusive)
	 */
	int HIDDEN_TOKEN_PROCESSING_INSTRUCTION = 13;
	/**
	 * Hidden token; when &lt; &#33; is seen.
	 */
	int HIDDEN_TOKEN_MARKUP_DECL_START = 14;
	/**
	 * Start of an open tag.
	 */
	int TOKEN_OPEN_TAG_START = 15;
	/**
	 * &lt; /
	 */
	int TOKEN_CLOSE_TAG_START = 16;
	/**
	 * &gt;
	 */
	int TOKEN_TAG_END = 17;
	/**
	 * /&gt;
	 */
	int TOKEN_EMPTY_TAG_END = 18;
	/**
	 * Any identifier
	 */
	int TOKEN_NAME = 19;
	/**
	 * =
	 */
	int TOKEN_EQUALS = 20;
	/**
	 * [{']| any text except for " or ').
	 */
	int TOKEN_STRING = 21;
	/**
	 * Any non-newline chunk of non-whitespace text.
	 */
	int TOKEN_TEXT = 22;
	/**
	 * &lt;!-- [&lt;!]--- ?
	 */
	int TOKEN_COMMENT_START = 23;
	/**
	 * --&gt;
	 */
	int TOKEN_COMMENT_END = 24;
	/**
	 * (HIDDEN_TOKEN_PROCESSING_INSTRUCTION)
	 */
	int TOKEN_PROCESSING_INSTRUCTION = 25;
	/**
	 * &lt;![CDATA[&lt;![CDATA---?
	 */
	int TOKEN_CDATA_START = 26;
	/**
	 * ]]&gt;
	 */
	int TOKEN_CDATA_END = 27;
}
