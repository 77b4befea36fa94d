/*
 * Integer codes for the metadata token types, shared by MetadataParser (which implements this
 * interface) and the tokenizer classes. The parser's _tokenNames array is indexed by these codes,
 * so a code and its array entry must change together.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

public interface MetadataTokenTypes {
	public final int EOF = 1;
	public final int NULL_TREE_LOOKAHEAD = 3;
	public final int TOKEN_NUMBER = 4;
	public final int TOKEN_EQUALS = 5;
	public final int TOKEN_ID = 6;
	public final int TOKEN_VALUE = 7;
	public final int TOKEN_INSPECTABLE = 8;
	public final int TOKEN_INSPECTABLELIST = 9;
	public final int TOKEN_EVENT = 10;
	public final int TOKEN_BINDABLE = 11;
	public final int TOKEN_CHANGEEVENT = 12;
	public final int TOKEN_COLLECTION = 13;
	public final int TOKEN_ICONFILE = 14;
	public final int TOKEN_NAME = 15;
	public final int TOKEN_TYPE = 16;
	public final int TOKEN_TRUE = 17;
	public final int TOKEN_FALSE = 18;
	public final int TOKEN_CATEGORY = 19;
	public final int TOKEN_DEFAULTVALUE = 20;
	public final int TOKEN_ENUMERATION = 21;
	public final int TOKEN_VERBOSE = 22;
	public final int TOKEN_READONLY = 23;
	public final int TOKEN_WRITEONLY = 24;
	public final int TOKEN_VARIABLE = 25;
	public final int TOKEN_COLLECTIONCLASS = 26;
	public final int TOKEN_COLLECTIONITEM = 27;
	public final int TOKEN_IDENTIFIER = 28;
	public final int TOKEN_ENVIRONMENT = 29;
	public final int TOKEN_STYLE = 30;
	public final int TOKEN_FORMAT = 31;
	public final int TOKEN_INHERIT = 32;
	/**
	 * Codes 33 to 39 and 44 are unused; _tokenNames fills those slots with placeholder names.
	 */
	public final int TOKEN_START_ATTRS = 40;
	public final int TOKEN_END_ATTRS = 41;
	public final int TOKEN_START_META = 42;
	public final int TOKEN_END_META = 43;
	/**
	 * HIDDEN_TOKEN types are not among the types MetadataTokenizer copies into its output, so they
	 * never reach the parser from that list.
	 */
	public final int HIDDEN_TOKEN_NEWLINE = 45;
	public final int HIDDEN_TOKEN_LETTER = 46;
	public final int HIDDEN_TOKEN_DIGIT = 47;
	public final int HIDDEN_TOKEN_HEX_DIGIT = 48;
	public final int HIDDEN_TOKEN_ID_FIRST = 49;
	public final int TOKEN_STRING = 50;
}
