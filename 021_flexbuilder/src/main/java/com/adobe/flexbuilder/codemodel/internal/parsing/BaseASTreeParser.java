package com.adobe.flexbuilder.codemodel.internal.parsing;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import org.apache.flex.compiler.constants.INamespaceConstants;

import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocCommentRef;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NamespaceIdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.metadata.MetaTagsNode;

/**
 * Support for the generated ActionScript tree parser: error recording and recovery, semicolon
 * insertion, and the state that the grammar's actions carry from one rule to the next (the
 * namespace, modifiers, metadata and documentation comment read before a definition).
 */
public abstract class BaseASTreeParser extends antlr.LLkParser
{
	/**
	 * Token type of the end of input.
	 */
	protected static final int EOF_TYPE = Token.EOF_TYPE;

	/**
	 * The buffer, when the parser reads through a repairing buffer; null otherwise.
	 */
	protected RepairingTokenBuffer fBuffer;

	/**
	 * The namespace written before the current definition, or null when none was seen yet.
	 */
	protected NamespaceIdentifierNode fNamespace;

	/**
	 * The metadata read before the current definition, or null.
	 */
	protected MetaTagsNode fCurrentAttributes;

	/**
	 * The modifiers read before the current definition, or null.
	 */
	protected ArrayList<ModifierNode> fCurrentModifiers;

	/**
	 * The documentation comment read before the current definition, or null.
	 */
	protected ASDocCommentRef fLastComment;

	/**
	 * True while the body of an interface is read: functions then have no body.
	 */
	protected boolean fInterfaceMode;

	/**
	 * Semicolon insertion state, when there is no repairing buffer to hold it.
	 */
	private boolean fSemicolonInsertion = true;

	private final List<RecognitionException> fErrors = new ArrayList<RecognitionException>();

	/**
	 * The token the last error was reported at, so that recovery moves past it.
	 */
	private Token fLastErrorToken;

	private int fSemicolonType = -1;

	public BaseASTreeParser(RepairingTokenBuffer buffer)
	{
		super(buffer, 1);
		fBuffer = buffer;
	}

	public BaseASTreeParser(TokenBuffer tokenBuf, int k)
	{
		super(tokenBuf, k);
		if (tokenBuf instanceof RepairingTokenBuffer)
			fBuffer = (RepairingTokenBuffer)tokenBuf;
	}

	public BaseASTreeParser(TokenStream lexer, int k)
	{
		super(lexer, k);
	}

	public BaseASTreeParser(ParserSharedInputState state, int k)
	{
		super(state, k);
		if (state.getInput() instanceof RepairingTokenBuffer)
			fBuffer = (RepairingTokenBuffer)state.getInput();
	}

	/**
	 * The entry rule: parses a whole compilation unit into the given container.
	 * 
	 * @return true once the end of input is reached
	 */
	public abstract boolean file(ContainerNode cb) throws RecognitionException, TokenStreamException;

	//--------------------------------------------------------------------
	//
	// Errors
	//
	//--------------------------------------------------------------------

	/**
	 * Records a syntax error. An error at the same token as the one before is recorded once.
	 */
	protected void handleParsingError(RecognitionException ex)
	{
		Token token = currentToken();
		if (token != null && token == fLastErrorToken && !fErrors.isEmpty())
			return;
		fLastErrorToken = token;
		fErrors.add(ex);
	}

	/**
	 * Records a syntax error and skips the token it was found at.
	 */
	protected void consumeParsingError(RecognitionException ex) throws TokenStreamException
	{
		handleParsingError(ex);
		if (LA(1) != EOF_TYPE)
			consume();
	}

	/**
	 * Records a syntax error inside a block and ends the block where the error was found, so
	 * that the block keeps what was read before it.
	 */
	protected void endContainerAtError(RecognitionException ex, BlockNode block)
	{
		handleParsingError(ex);
		Token token = currentToken();
		if (block != null && token != null && token.getType() != EOF_TYPE)
			block.endBefore(token);
	}

	public void reportError(RecognitionException ex)
	{
		handleParsingError(ex);
	}

	/**
	 * @return the syntax errors found so far, in order
	 */
	public List<RecognitionException> getErrors()
	{
		return fErrors;
	}

	/**
	 * Skips tokens after an error until one that can start a directive again: a keyword, an
	 * identifier, the given token type or the end of input. The token the error was found at
	 * is always skipped, so recovery cannot stop where it started.
	 */
	protected void consumeUntilKeywordOrIdentifier(int tokenTypeUntil) throws TokenStreamException
	{
		skipErrorToken();
		while (LA(1) != EOF_TYPE && LA(1) != tokenTypeUntil && !isKeywordOrIdentifier(LA(1)))
			consume();
	}

	/**
	 * Like {@link #consumeUntilKeywordOrIdentifier(int)}, stopping at any type of the set.
	 */
	protected void consumeUntilKeywordOrIdentifier(BitSet tokenTypesUntil) throws TokenStreamException
	{
		skipErrorToken();
		while (LA(1) != EOF_TYPE && !tokenTypesUntil.member(LA(1)) && !isKeywordOrIdentifier(LA(1)))
			consume();
	}

	private void skipErrorToken() throws TokenStreamException
	{
		if (fLastErrorToken != null && currentToken() == fLastErrorToken && LA(1) != EOF_TYPE)
			consume();
	}

	/**
	 * Keywords and identifiers are told apart by their token names, so that this works with the
	 * token types of the generated grammar.
	 */
	protected boolean isKeywordOrIdentifier(int tokenType)
	{
		String name = getTokenName(tokenType);
		return name.startsWith("TOKEN_KEYWORD") || name.equals("TOKEN_IDENTIFIER"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private Token currentToken()
	{
		try
		{
			return LT(1);
		}
		catch (TokenStreamException e)
		{
			return null;
		}
	}

	//--------------------------------------------------------------------
	//
	// Semicolon insertion
	//
	//--------------------------------------------------------------------

	protected void enableSemicolonInsertion()
	{
		setSemicolonInsertion(true);
	}

	protected void disableSemicolonInsertion()
	{
		setSemicolonInsertion(false);
	}

	private void setSemicolonInsertion(boolean enabled)
	{
		if (fBuffer != null)
			fBuffer.setSemicolonInsertion(enabled);
		else
			fSemicolonInsertion = enabled;
	}

	protected boolean isSemicolonInsertionEnabled()
	{
		return fBuffer != null ? fBuffer.isSemicolonInsertionEnabled() : fSemicolonInsertion;
	}

	/**
	 * Takes a ';' if one follows. Without one, the statement still ends where semicolon
	 * insertion is on; where it is off, the missing ';' is recorded as an error.
	 * 
	 * @return true when a real or an inserted semicolon ended the statement
	 */
	protected boolean matchOptionalSemicolon() throws TokenStreamException
	{
		if (LA(1) == getSemicolonType())
		{
			consume();
			return true;
		}
		if (isSemicolonInsertionEnabled() || LA(1) == EOF_TYPE)
			return true;
		handleParsingError(new RecognitionException("';' expected", getFilename(), //$NON-NLS-1$
			currentToken() != null ? currentToken().getLine() : -1,
			currentToken() != null ? currentToken().getColumn() : -1));
		return false;
	}

	private int getSemicolonType()
	{
		if (fSemicolonType == -1 && tokenNames != null)
		{
			for (int i = 0; i < tokenNames.length; i++)
			{
				if ("TOKEN_SEMICOLON".equals(tokenNames[i])) //$NON-NLS-1$
				{
					fSemicolonType = i;
					break;
				}
			}
		}
		return fSemicolonType;
	}

	//--------------------------------------------------------------------
	//
	// Tree building support
	//
	//--------------------------------------------------------------------

	/**
	 * @return the text of the token, or "" for a missing token
	 */
	protected String getText(Token token)
	{
		if (token == null || token.getText() == null)
			return ""; //$NON-NLS-1$
		return token.getText();
	}

	/**
	 * A block written as one token ("{}") has no contents: the block sits inside the token,
	 * between the braces.
	 */
	protected void setOffsetsOfEmptyBlock(ASToken token, BlockNode block)
	{
		if (token == null || block == null)
			return;
		block.startAfter(token);
		Location location = token.getLocation();
		int end = location.getEnd() > location.getStart() ? location.getEnd() - 1 : location.getEnd();
		block.setStart(location.getStart() + 1 > end ? end : location.getStart() + 1);
		block.setEnd(end);
	}

	/**
	 * No namespace was written: the definition is in the default namespace, internal. The node
	 * is not placed in the tree (start -1).
	 */
	protected void resetNamespace()
	{
		fNamespace = new NamespaceIdentifierNode(INamespaceConstants.internal_);
		fNamespace.setStart(-1);
		fNamespace.setEnd(-1);
	}

	protected MetaTagsNode getCurrentAttributes()
	{
		return fCurrentAttributes;
	}

	protected void resetAttributes()
	{
		fCurrentAttributes = null;
	}

	/**
	 * Folds the modifiers read before a definition into the definition's modifiers node, and
	 * clears them so that they apply to this definition only.
	 */
	protected ModifiersNode storeModifiers(NodeBase node)
	{
		ModifiersNode modifiers = new ModifiersNode();
		if (fCurrentModifiers != null)
		{
			for (ModifierNode modifier : fCurrentModifiers)
			{
				modifiers.addModifier(new ASToken(ASTokenTypes.TOKEN_KEYWORD_MODIFIER,
					new Location(modifier.getStart(), modifier.getEnd(), modifier.getLine()),
					modifier.getModifierString()));
			}
			if (!fCurrentModifiers.isEmpty())
			{
				modifiers.setStart(fCurrentModifiers.get(0).getStart());
				modifiers.setEnd(fCurrentModifiers.get(fCurrentModifiers.size() - 1).getEnd());
			}
		}
		fCurrentModifiers = null;
		return modifiers;
	}

	/**
	 * Gives a class the documentation comment written before it.
	 */
	protected void addTypeComment(ClassNode node)
	{
		if (fLastComment != null)
			node.setICommentRef(fLastComment);
	}

	/**
	 * Gives an interface the documentation comment written before it.
	 */
	protected void addTypeComment(InterfaceNode node)
	{
		if (fLastComment != null)
			node.setICommentRef(fLastComment);
	}

	/**
	 * Parses the text of a metadata token ("[Event(name='change')]") and adds its tags to the
	 * metadata of the current definition. A tag that does not parse is recorded as an error and
	 * left out.
	 */
	protected void parseMetadata(Token attributeToken)
	{
		if (fCurrentAttributes == null)
			fCurrentAttributes = new MetaTagsNode();
		MetadataSimpleTokenizer tokenizer = MetadataSimpleTokenizer.getTokenizer();
		if (attributeToken instanceof TokenBase)
			tokenizer.setAdjust(((TokenBase)attributeToken).getLocation().getStart());
		MetadataSimpleParser parser = new MetadataSimpleParser(
			new GenericTokenStream(tokenizer.parseTokens(new StringReader(getText(attributeToken)))));
		try
		{
			parser.parseMeta(fCurrentAttributes);
		}
		catch (RecognitionException e)
		{
			handleParsingError(e);
		}
		catch (TokenStreamException e)
		{
			handleParsingError(new RecognitionException(e.getMessage()));
		}
	}
}
