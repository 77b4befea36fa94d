/*
 * Recursive-descent LL(1) parser that reads metadata tags from an ANTLR token stream and builds a
 * MetaAttributesNode with one MetaAttributeNode per tag. Each tag is START_META, a name, an
 * optional parenthesised attribute list and END_META. parseMeta reads every consecutive tag and
 * parseOneMeta reads one; both reset the shared fields before calling the rule methods. bindable
 * and other build a node, fill it through attrValue and otherSingle, then append it to fAttrs and
 * record it in fLastNodeCreated. Every rule catches its own RecognitionException, prints it and
 * skips ahead to a per-rule recovery set, so recognition errors never reach the caller.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import com.adobe.flexbuilder.codemodel.internal.tree.MetaAttributeNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MetaAttributesNode;

/**
 * This class implements metadata parsing.
 */

public class MetadataParser extends LLkParser       implements MetadataTokenTypes
 {
	
	/**
	 * Collection that bindable and other append finished nodes to; only parseMeta and parseOneMeta
	 * create it, so calling a rule method before either of them leaves it null.
	 */
	protected MetaAttributesNode fAttrs;
	/**
	 * Node most recently appended; reset to null before each parse, so parseOneMeta returns null
	 * when a tag fails before its node is added.
	 */
	protected MetaAttributeNode fLastNodeCreated;
	
	/**
	 * All rule catch blocks route here, so recognition errors go to standard error and are not
	 * rethrown.
	 */
	public void reportError(RecognitionException ex) 
	{ 
		System.err.println(ex);
	}
	
	protected String getText(Token t)
	{
		// A null token gives an empty string, so attribute names and values are never null from
		// this path.
		return ((t != null) ? t.getText() : "");
	}
	
	/**
	 * Starts a fresh collection on every call, so results from earlier parses are not mixed in;
	 * empty input returns an empty collection.
	 */
	public MetaAttributesNode parseMeta() throws RecognitionException, TokenStreamException
	{
		fAttrs = new MetaAttributesNode();
		fLastNodeCreated = null;
		meta();
		return fAttrs;
	}
	
	/**
	 * Parses exactly one tag and returns its node, or null if the tag was malformed before its
	 * node was recorded.
	 */
	public MetaAttributeNode parseOneMeta() throws RecognitionException, TokenStreamException
	{
		fAttrs = new MetaAttributesNode();
		fLastNodeCreated = null;
		metaAttr();
		return fLastNodeCreated;
	}

/**
 * k is the lookahead depth; the public constructors fix it at 1, which is enough because every
 * decision below tests LA(1) only. tokenNames lets ANTLR print readable token names in error
 * messages.
 */
protected MetadataParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public MetadataParser(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected MetadataParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public MetadataParser(TokenStream lexer) {
  this(lexer,1);
}

public MetadataParser(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	/**
	 * Reads tags while the next token is START_META and stops at the first other token, leaving it
	 * unconsumed.
	 */
	public final void meta() throws RecognitionException, TokenStreamException
{
		
		try {      // for error handling
			{
			_loop60:
			do {
				if ((LA(1)==TOKEN_START_META)) {
					metaAttr();
				}
				else {
					break _loop60;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			
			reportError(ex);
			// Drops the offending token, then skips until a token in this rule's recovery set.
			consume(); consumeUntil(_tokenSet_0);
			
		}
	}
	
	/**
	 * Picks the tag body by the token after START_META: BINDABLE goes to bindable, an ID such as
	 * Event goes to other.
	 */
	public final void metaAttr() throws RecognitionException, TokenStreamException
{
		
		try {      // for error handling
{
			match(TOKEN_START_META);
			{
			switch ( LA(1)) {
			case TOKEN_BINDABLE:
			{
				bindable();
				break;
			}
			case TOKEN_ID:
			{
				other();
				break;
			}
			default:
			{
				// Any other token, such as a NUMBER straight after the opening bracket, lands in
				// the catch below, which skips to this rule's recovery set.
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			match(TOKEN_END_META);
			}
		}
		catch (RecognitionException ex) {
			
			reportError(ex);
			consume(); consumeUntil(_tokenSet_1);
			
		}
	}
	
	/**
	 * Builds a node named Bindable with zero or more name or name=value pairs; for example, tokens
	 * BINDABLE, ID event, EQUALS, STRING, ID foo give (event, the string value) and (foo, true).
	 */
	public final void bindable() throws RecognitionException, TokenStreamException
{
		
Token  id = null;

String name = null;
String val = null;
MetaAttributeNode node = null;

		
		try {      // for error handling
{
			match(TOKEN_BINDABLE);
			node = new MetaAttributeNode("Bindable");
			
			{
			switch ( LA(1)) {
			case TOKEN_ID:
			{
				{
				int _cnt64=0;
				_loop64:
				do {
					if ((LA(1)==TOKEN_ID)) {
						id = LT(1);
						match(TOKEN_ID);
						name = getText(id);
						// A bare name with no equals sign gets the value "true".
						val = "true";
						{
						switch ( LA(1)) {
						case TOKEN_EQUALS:
						{
							match(TOKEN_EQUALS);
							val=attrValue();
							break;
						}
						case TOKEN_END_META:
						case TOKEN_ID:
						{
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						 }
						}
						node.addAttribute(name, val); 
					}
					else {
						// _cnt64 enforces at least one attribute; the loop is entered only on an
						// ID, so in practice the first pass always matches.
						if ( _cnt64>=1 ) { break _loop64; } else {throw new NoViableAltException(LT(1), getFilename());}
					}
					
					_cnt64++;
				} while (true);
				}
				break;
			}
			case TOKEN_END_META:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			// Reached only when nothing above threw, so a malformed Bindable tag adds no node and
			// leaves fLastNodeCreated unchanged.
			fAttrs.addAttribute(node);
			fLastNodeCreated = node;
			}
		}
		catch (RecognitionException ex) {
			
			reportError(ex);
			consume(); consumeUntil(_tokenSet_2);
			
		}
	}
	
	/**
	 * Builds a node named by the leading ID, with an optional parenthesised list of named values,
	 * bare names and bare values; for example, tokens for Event("change") give node Event with
	 * attribute ("", change).
	 */
	public final void other() throws RecognitionException, TokenStreamException
{
		
Token  id2 = null;
Token  id = null;

String val = null;

MetaAttributeNode node = null;

		
		try {      // for error handling
{
			id = LT(1);
			match(TOKEN_ID);
			node = new MetaAttributeNode(getText(id));
			{
			switch ( LA(1)) {
			case TOKEN_START_ATTRS:
			{
				{
				match(TOKEN_START_ATTRS);
				{
				_loop70:
				do {
					if ((LA(1)==TOKEN_ID)) {
						id2 = LT(1);
						match(TOKEN_ID);
						// Each attribute starts without a value.
						val = null;
						{
						switch ( LA(1)) {
						case TOKEN_EQUALS:
						{
							match(TOKEN_EQUALS);
							{
							val=attrValue();
							}
							break;
						}
						case TOKEN_ID:
						case TOKEN_NUMBER:
						case TOKEN_STRING:
						case TOKEN_END_ATTRS:
						{
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						 }
						}
						// With an equals sign the pair is (name, value); without one the ID itself
						// becomes a value under an empty name, so (Foo) gives ("", Foo).
						if ( val != null )
						{
							node.addAttribute(getText(id2), val);
						}
						else
						{
							node.addAttribute("", getText(id2));
						} 
					}
					else if ((LA(1)==TOKEN_NUMBER || LA(1)==TOKEN_ID || LA(1)==TOKEN_STRING)) {
						// A NUMBER or STRING with no name before it is stored as an unnamed value.
						otherSingle(node);
					}
					else {
						break _loop70;
					}
					
				} while (true);
				}
				match(TOKEN_END_ATTRS);
				}
				break;
			}
			case TOKEN_END_META:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			fAttrs.addAttribute(node);
			fLastNodeCreated = node;
			}
		}
		catch (RecognitionException ex) {
			
			reportError(ex);
			consume(); consumeUntil(_tokenSet_2);
			
		}
	}
	
	/**
	 * Returns the text of a NUMBER, ID or STRING token; val starts as an empty string, so a
	 * recognition error returns "".
	 */
	public final String  attrValue() throws RecognitionException, TokenStreamException
{
		String val;
		
		
Token  num = null;
Token  naked = null;
Token  str = null;

val = new String("");

		
		try {      // for error handling
			{
			switch ( LA(1)) {
			case TOKEN_NUMBER:
			{
				num = LT(1);
				match(TOKEN_NUMBER);
				val = getText(num);
				break;
			}
			case TOKEN_ID:
			{
				naked = LT(1);
				match(TOKEN_ID);
				val = getText(naked);
				break;
			}
			case TOKEN_STRING:
			{
				str = LT(1);
				match(TOKEN_STRING);
				// Strips every double-quote character, not just the outer pair, so the token text
				// "x" becomes x.
				val = getText(str).replaceAll("\"", "");
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
		}
		catch (RecognitionException ex) {
			
			reportError(ex);
			consume(); consumeUntil(_tokenSet_3);
			
		}
		return val;
	}
	
	/**
	 * Adds the value to the given node under an empty name; it does not touch fAttrs or
	 * fLastNodeCreated.
	 */
	public final void otherSingle(
		MetaAttributeNode node
	) throws RecognitionException, TokenStreamException
{
		
String val = null;
		
		try {      // for error handling
			val=attrValue();
			node.addAttribute("", val);
		}
		catch (RecognitionException ex) {
			
			reportError(ex);
			consume(); consumeUntil(_tokenSet_4);
			
		}
	}
	
	
	/**
	 * Each index equals the token type constant it names, for example index 6 is TOKEN_ID and
	 * index 50 is TOKEN_STRING; entries in angle brackets fill codes with no token.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"TOKEN_NUMBER",
		"TOKEN_EQUALS",
		"TOKEN_ID",
		"TOKEN_VALUE",
		"TOKEN_INSPECTABLE",
		"TOKEN_INSPECTABLELIST",
		"TOKEN_EVENT",
		"TOKEN_BINDABLE",
		"TOKEN_CHANGEEVENT",
		"TOKEN_COLLECTION",
		"TOKEN_ICONFILE",
		"TOKEN_NAME",
		"TOKEN_TYPE",
		"TOKEN_TRUE",
		"TOKEN_FALSE",
		"TOKEN_CATEGORY",
		"TOKEN_DEFAULTVALUE",
		"TOKEN_ENUMERATION",
		"TOKEN_VERBOSE",
		"TOKEN_READONLY",
		"TOKEN_WRITEONLY",
		"TOKEN_VARIABLE",
		"TOKEN_COLLECTIONCLASS",
		"TOKEN_COLLECTIONITEM",
		"TOKEN_IDENTIFIER",
		"TOKEN_ENVIRONMENT",
		"TOKEN_STYLE",
		"TOKEN_FORMAT",
		"TOKEN_INHERIT",
		"<33>",
		"<34>",
		"<35>",
		"<36>",
		"<37>",
		"<38>",
		"<39>",
		"TOKEN_START_ATTRS",
		"TOKEN_END_ATTRS",
		"TOKEN_START_META",
		"TOKEN_END_META",
		"<44>",
		"HIDDEN_TOKEN_NEWLINE",
		"HIDDEN_TOKEN_LETTER",
		"HIDDEN_TOKEN_DIGIT",
		"HIDDEN_TOKEN_HEX_DIGIT",
		"HIDDEN_TOKEN_ID_FIRST",
		"TOKEN_STRING"
	};
	
	/**
	 * Each mk_tokenSet_N builds the bit words of the token types at which one rule's error
	 * recovery stops: 0 for meta, 1 for metaAttr, 2 for bindable and other, 3 for attrValue and 4
	 * for otherSingle.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 2L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 4398046511106L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 8796093022208L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 1136895023120464L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 1128098930098256L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	
}
