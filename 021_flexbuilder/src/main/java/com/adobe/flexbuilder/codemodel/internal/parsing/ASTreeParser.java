package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocCommentRef;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NamespaceIdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.internal.tree.metadata.MetaTagsNode;

import java.util.ArrayList;

/**
 * Parses an ActionScript compilation unit and produces a nested,
 * unresolved tree of nodes.
 */
public class ASTreeParser extends BaseASTreeParser implements ASTokenTypes
 {

	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	public ASTreeParser(RepairingTokenBuffer buffer)
	{
		super(buffer);
		tokenNames = _tokenNames;
	}
protected ASTreeParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public ASTreeParser(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected ASTreeParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public ASTreeParser(TokenStream lexer) {
  this(lexer,1);
}

public ASTreeParser(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	@Override
	public final boolean  file(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		boolean rval = false;
		
		try {      // for error handling
			while (true) {
				switch ( LA(1)) {
				case 6:
				case 19:
				case 25:
				case 26:
				case 27:
				case 28:
				case 31:
				case 32:
				case 36:
				case 38:
				case 41:
				case 42:
				case 44:
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				case 63:
				case 67:
				case 69:
				case 70:
				case 74:
				case 75:
				case 79:
				case 80:
				case 81:
				case 82:
				case 83:
				case 84:
				case 85:
				case 88:
				case 89:
				case 90:
				case 91:
				case 92:
				case 93:
				case 96:
				case 98:
				case 108:
				case 109:
				case 110:
				case 111:
				case 112:
				case 113:
				case 114:
				case 115:
				case 116:
				case 117:
				case 118:
				case 119:
				case 121:
				case 122:
				case 124:
				{
					directives(cb,true,-1);
					break;
				}
				case 60:
				{
					packageDef(cb);
					break;
				}
				default:
				{
					// Only a real parse may skip tokens; while guessing (syntactic predicate) the
					// method must fail without consuming, or backtracking would lose input.
					if (inputState.guessing==0) {
						// skip unparseable tokens one at a time, retrying the
						// top level after each, until the end of input is reached
						Token rest = fBuffer.LT(1);
						do {
							// Token type 1 is the end of input, so recovery stops here and reports
							// the file as finished instead of looping forever.
							if (rest.getType() == 1) {
								rval = true;
								return rval;
							}
							consume();
						} while (!file(cb));
						return true;
					}
					return rval;
				}
				}
			}
		}
		catch (RecognitionException ex) {
			// Every catch in this parser follows the same rule: report and recover only when not
			// guessing, otherwise rethrow so the enclosing predicate sees the failure and
			// backtracks.
			if (0==inputState.guessing) {
				handleParsingError(ex);
				return rval;
			} else {
			  throw ex;
			}
		}
	}
	
	public final void packageDef(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		Token  packageKeyword = null;
		Token  lcurly = null;
		Token  lcurly1 = null;
		Token  rcurly = null;
		
		// Clears any pending doc comment so it cannot attach to a declaration that follows the
		// package keyword.
		fLastComment = null;
		PackageNode pkg = null;
		ExpressionNode name = null;
		BlockNode contents = null;
		
		
		try {      // for error handling
			packageKeyword = LT(1);
			match(60);
			{
			switch ( LA(1)) {
			case 41:
			case 61:
			{
				break;
			}
			case 79:
			{
				name=fullName();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			if ( inputState.guessing==0 ) {
				
				  // a package without a name gets an empty identifier
				  pkg = new PackageNode(name != null ? name : new IdentifierNode(""), (ASToken) packageKeyword);
				  pkg.startBefore(packageKeyword);
				  cb.addItem(pkg);
				  contents = pkg.getContents();
				
			}
			{
			switch ( LA(1)) {
			case 41:
			{
				lcurly1 = LT(1);
				match(41);
				if ( inputState.guessing==0 ) {
					// Token 41 is the alternative form of the body, a single token that carries
					// the whole block; the contents node gets its offsets from that token instead
					// of from a brace pair.
					setOffsetsOfEmptyBlock((ASToken) lcurly1,contents);
				}
				break;
			}
			case 61:
			{
				// This inner handler lets a broken package body be reported without abandoning the
				// package node already added to cb.
				try {      // for error handling
					lcurly = LT(1);
					match(61);
					if ( inputState.guessing==0 ) {
						contents.startAfter(lcurly);
					}
					{
					loop12:
					do {
						switch ( LA(1)) {
						case 6:
						case 19:
						case 25:
						case 26:
						case 27:
						case 28:
						case 31:
						case 32:
						case 36:
						case 38:
						case 41:
						case 42:
						case 44:
						case 48:
						case 49:
						case 50:
						case 51:
						case 52:
						case 53:
						case 54:
						case 55:
						case 56:
						case 57:
						case 63:
						case 67:
						case 69:
						case 70:
						case 74:
						case 75:
						case 79:
						case 80:
						case 81:
						case 82:
						case 83:
						case 84:
						case 85:
						case 88:
						case 89:
						case 90:
						case 91:
						case 92:
						case 93:
						case 96:
						case 98:
						case 108:
						case 109:
						case 110:
						case 111:
						case 112:
						case 113:
						case 114:
						case 115:
						case 116:
						case 117:
						case 118:
						case 119:
						case 121:
						case 122:
						case 124:
						{
							{
							// 62 is passed as the token type to resume at after an error, so
							// recovery in directives stops at the package's closing token.
							directives(contents,true,62);
							}
							break;
						}
						case 46:
						{
							componentBlock(contents);
							break;
						}
						default:
						{
							break loop12;
						}
						}
					} while (true);
					}
					// The closing token gets its own handler so a missing close still ends the
					// contents at the error point via endContainerAtError, keeping the block's
					// offsets usable.
					try {      // for error handling
						rcurly = LT(1);
						match(62);
						if ( inputState.guessing==0 ) {
							contents.endBefore(rcurly);
						}
					}
					catch (RecognitionException ex) {
						if (0==inputState.guessing) {
							endContainerAtError(ex,contents);
							
							handleParsingError(ex);
							
						} else {
						  throw ex;
						}
					}
				}
				catch (RecognitionException ex) {
					if (0==inputState.guessing) {
						
						handleParsingError(ex);
						
					} else {
					  throw ex;
					}
				}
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
			if (0==inputState.guessing) {
				
				handleParsingError(ex);
				
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * Parses one directive into cb, plus an optional trailing stop directive. acceptType says
	 * whether class and interface definitions are allowed here; tokenTypeUntil is the token type
	 * that error recovery skips to (-1 at file level).
	 */
	public final void directives(
		ContainerNode cb,
		boolean acceptType,int tokenTypeUntil
	) throws RecognitionException, TokenStreamException
{
		
		NodeBase  stop = null;
		
		try {      // for error handling
			{
			switch ( LA(1)) {
			case 19:
			case 36:
			case 38:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 63:
			case 67:
			case 75:
			case 80:
			{
				annotatableDirective(cb,acceptType);
				break;
			}
			case 48:
			case 49:
			{
				pragmas(cb);
				break;
			}
			case 74:
			{
				emptyStatement();
				break;
			}
			case 124:
			{
				stop=stopDirective();
				if ( inputState.guessing==0 ) {
					cb.addItem(stop);
				}
				break;
			}
			default:
				// Block and generic statement are tried after the explicit cases; the order
				// matters because _tokenSet_0 may overlap tokens already handled above.
				if ((LA(1)==41) || (LA(1)==42)) {
					block(cb);
				}
				else if (_tokenSet_0.member(LA(1))) {
					statement(cb,tokenTypeUntil);
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			if (LA(1)==124) {
				stop=stopDirective();
				if ( inputState.guessing==0 ) {
					cb.addItem(stop);
				}
			}
			else if (!_tokenSet_1.member(LA(1))) {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		catch (RecognitionException ex) {
			if (0==inputState.guessing) {
				
				handleParsingError(ex);
				// Skips ahead so the caller's loop resumes at a plausible directive start instead
				// of failing again on the same token.
				consumeUntilKeywordOrIdentifier(tokenTypeUntil);
				
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * Only records the doc comment; a later class or interface definition picks it up through
	 * fLastComment and then clears it.
	 */
	public final void asDocComment() throws RecognitionException, TokenStreamException
{
		
		Token  docToken = null;
		
		docToken = LT(1);
		match(38);
		if ( inputState.guessing==0 ) {
			fLastComment = new ASDocCommentRef(docToken);
		}
	}
	
	public final void annotatableDirective(
		ContainerNode cb,
		boolean acceptType
	) throws RecognitionException, TokenStreamException
{
		
		switch ( LA(1)) {
		case 19:
		case 80:
		{
			variableDef(cb);
			break;
		}
		case 36:
		case 57:
		{
			namespaceModifiers(cb);
			break;
		}
		case 38:
		{
			asDocComment();
			break;
		}
		case 50:
		{
			namespace(cb);
			break;
		}
		case 51:
		{
			attributes(cb);
			break;
		}
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		{
			modifiers(cb);
			break;
		}
		case 75:
		{
			functionDef(cb);
			break;
		}
		default:
		{
			// Class and interface definitions are rejected when acceptType is false, as it is
			// inside class and interface bodies, so nested type declarations fall through to the
			// error.
			if ((LA(1)==67) && (acceptType)) {
				classDef(cb);
				break;
			}
			if ((LA(1)==63) && (acceptType)) {
				interfaceDef(cb);
				break;
			}
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Collects one or more modifier tokens (types 52 to 56). fCurrentModifiers is replaced on each
	 * call, so only the modifiers of the latest run reach storeModifiers in classDef. Each
	 * modifier is also added to cb as its own node.
	 */
	public final void modifiers(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		
		fCurrentModifiers = new ArrayList<ModifierNode>(2);
		
		ASToken modifier = null;
		int _cnt57=0;
		{
		_loop57:
		do {
			if ((LA(1) >= 52 && LA(1) <= 56)) {
				modifier=modifierToken();
				if ( inputState.guessing==0 ) {
					
					ModifierNode newModifier = new ModifierNode(modifier);
					fCurrentModifiers.add(newModifier);
					cb.addItem(newModifier);
					
				}
			}
			else {
				// The first pass must see a modifier; later passes end the loop at any other
				// token. So an empty run is an error.
				if ( _cnt57>=1 ) { break _loop57; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt57++;
		} while (true);
		}
	}
	
	public final void namespaceModifiers(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		Token  ns = null;
		
		// Reset first so a namespace left over from an earlier declaration cannot leak into this
		// one if parsing fails before it is set.
		fNamespace = null;
		
		{
		switch ( LA(1)) {
		case 36:
		{
			qualifiedNamespaceModifier(cb);
			break;
		}
		case 57:
		{
			ns = LT(1);
			match(57);
			if ( inputState.guessing==0 ) {
				fNamespace = new NamespaceIdentifierNode(ns.getText());
				((NamespaceIdentifierNode) fNamespace).span(ns);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		if ( inputState.guessing==0 ) {
			// When guessing, fNamespace may stay null or stale, so the node is only added in a
			// real parse.
			cb.addItem((NodeBase) fNamespace);
		}
	}
	
	public final void attributes(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		Token  attributeToken = null;
		
		// Attributes accumulate across consecutive metadata directives until a type definition
		// takes them through getCurrentAttributes and resetAttributes.
		if (fCurrentAttributes == null)
		  fCurrentAttributes = new MetaTagsNode();
		
		int _cnt54=0;
		{
		_loop54:
		do {
			if ((LA(1)==51)) {
				{
				attributeToken = LT(1);
				match(51);
				if ( inputState.guessing==0 ) {
					
					  parseMetadata(attributeToken);
					
				}
				}
			}
			else {
				if ( _cnt54>=1 ) { break _loop54; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt54++;
		} while (true);
		}
		if ( inputState.guessing==0 ) {
			
			  // add the collected attributes unless they are already attached
			  if (fCurrentAttributes != null && fCurrentAttributes.getParent() == null)
			    cb.addItem(fCurrentAttributes);
			
		}
	}
	
	public final void  classDef(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		Token  classKeyword = null;
		Token  extendsTok = null;
		Token  implementsTok = null;
		Token  com = null;
		Token  lcurly = null;
		Token  lcurly1 = null;
		Token  rcurly = null;
		
		ClassNode cNode = null;
		
		IdentifierNode name = null;
		ExpressionNode superType = null;
		ExpressionNode interfaceName = null;
		BlockNode contents = null;
		
		// Semicolon insertion is off while the class header is read, so a line break between the
		// name, extends and implements clauses does not end the declaration. It is turned back on
		// before the body.
		disableSemicolonInsertion();
		
		
		try {      // for error handling
			classKeyword = LT(1);
			match(67);
			name=typeName();
			if ( inputState.guessing==0 ) {
				
				  cNode = new ClassNode(name);
				  
				  // only apply attributes to the node if we aren't guessing.
				  cNode.setMetaTags(getCurrentAttributes());
				  // Attributes are cleared right after use so they do not also apply to the next
				  // declaration.
				  resetAttributes();
				  
				  // In interfaceDef, modifiers are not stored on the node.
				  cNode.setModifiers(storeModifiers(cNode));
				  // A namespace is kept only if one was seen; otherwise resetNamespace supplies
				  // the default.
				  if (fNamespace == null)
				  {
				    resetNamespace();
				  }
				  cNode.setNamespace(fNamespace);
				  // Cleared after use so members of the class do not inherit the class's
				  // namespace.
				  fNamespace = null;
				  addTypeComment(cNode);
				  fLastComment = null;
				  cNode.startBefore(classKeyword);
				  cb.addItem(cNode);
				  contents = cNode.getContents();
				
			}
			{
			switch ( LA(1)) {
			case 64:
			{
				extendsTok = LT(1);
				match(64);
				if ( inputState.guessing==0 ) {
					cNode.setExtendsKeyword((ASToken) extendsTok);
				}
				try {      // for error handling
					superType=fullName();
					if ( inputState.guessing==0 ) {
						
						  cNode.setBaseClass(superType);
						  // The node end is moved forward with each header clause, so a header cut
						  // short by an error still covers what was parsed.
						  cNode.setEnd(superType.getEnd());
						
					}
				}
				catch (RecognitionException ex) {
					if (0==inputState.guessing) {
						
						handleParsingError(ex);
						
					} else {
					  throw ex;
					}
				}
				break;
			}
			case 41:
			case 65:
			case 68:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			{
			switch ( LA(1)) {
			case 68:
			{
				implementsTok = LT(1);
				match(68);
				if ( inputState.guessing==0 ) {
					cNode.setImplementsKeyword((ASToken) implementsTok);
				}
				try {      // for error handling
					interfaceName=fullName();
					if ( inputState.guessing==0 ) {
						
						  cNode.addInterface(interfaceName);
						  cNode.setEnd(interfaceName.getEnd());
						
					}
					{
					loop31:
					do {
						if ((LA(1)==39)) {
							com = LT(1);
							match(39);
							if ( inputState.guessing==0 ) {
								
								  // The end is moved past the comma first, so a trailing comma
								  // with no name after it stays inside the node's range.
								  cNode.endAfter(com);
								
							}
							interfaceName=fullName();
							if ( inputState.guessing==0 ) {
								
								  cNode.addInterface(interfaceName);
								  cNode.setEnd(interfaceName.getEnd());
								
							}
						}
						else {
							break loop31;
						}
						
					} while (true);
					}
				}
				catch (RecognitionException ex) {
					if (0==inputState.guessing) {
						
						handleParsingError(ex);
						
					} else {
					  throw ex;
					}
				}
				break;
			}
			case 41:
			case 65:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// Runs only when not guessing. During a guess, semicolon insertion stays disabled
			// until the next real parse of a class header.
			if ( inputState.guessing==0 ) {
				
				  enableSemicolonInsertion();
				
			}
			{
			switch ( LA(1)) {
			case 41:
			{
				lcurly1 = LT(1);
				match(41);
				if ( inputState.guessing==0 ) {
					setOffsetsOfEmptyBlock((ASToken) lcurly1,contents);
				}
				break;
			}
			case 65:
			{
				try {      // for error handling
					lcurly = LT(1);
					match(65);
					if ( inputState.guessing==0 ) {
						contents.startAfter(lcurly);
					}
					{
					loop37:
					do {
						switch ( LA(1)) {
						case 6:
						case 19:
						case 25:
						case 26:
						case 27:
						case 28:
						case 31:
						case 32:
						case 36:
						case 38:
						case 41:
						case 42:
						case 44:
						case 48:
						case 49:
						case 50:
						case 51:
						case 52:
						case 53:
						case 54:
						case 55:
						case 56:
						case 57:
						case 63:
						case 67:
						case 69:
						case 70:
						case 74:
						case 75:
						case 79:
						case 80:
						case 81:
						case 82:
						case 83:
						case 84:
						case 85:
						case 88:
						case 89:
						case 90:
						case 91:
						case 92:
						case 93:
						case 96:
						case 98:
						case 108:
						case 109:
						case 110:
						case 111:
						case 112:
						case 113:
						case 114:
						case 115:
						case 116:
						case 117:
						case 118:
						case 119:
						case 121:
						case 122:
						case 124:
						{
							{
							// Passing acceptType false forbids nested classes and interfaces. 66
							// is the class body's closing token, which bounds error recovery.
							directives(contents,false,66);
							}
							break;
						}
						case 46:
						{
							{
							componentBlock(contents);
							}
							break;
						}
						default:
						{
							break loop37;
						}
						}
					} while (true);
					}
					try {      // for error handling
						rcurly = LT(1);
						match(66);
						if ( inputState.guessing==0 ) {
							contents.endBefore(rcurly);
						}
					}
					catch (RecognitionException ex) {
						if (0==inputState.guessing) {
							endContainerAtError(ex,contents);
							
							handleParsingError(ex);
							
						} else {
						  throw ex;
						}
					}
				}
				catch (RecognitionException ex) {
					if (0==inputState.guessing) {
						
						handleParsingError(ex);
						
					} else {
					  throw ex;
					}
				}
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
			if (0==inputState.guessing) {
				
				handleParsingError(ex);
				
			} else {
			  throw ex;
			}
		}
	}
	
	public final void  interfaceDef(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		Token  interfaceKeyword = null;
		Token  extendsTok = null;
		Token  lcurly = null;
		Token  com = null;
		Token  rcurly = null;
		Token  lcurly1 = null;
		
		InterfaceNode iNode = null;
		ExpressionNode name = null;
		ExpressionNode baseInterface = null;
		BlockNode contents = null;
		
		
		try {      // for error handling
			interfaceKeyword = LT(1);
			match(63);
			name=typeName();
			if ( inputState.guessing==0 ) {
				
				  iNode = new InterfaceNode(name);
				  
				  // only apply attributes to the node if we aren't guessing.
				  iNode.setMetaTags(getCurrentAttributes());
				  resetAttributes();
				  
				  if (fNamespace == null)
				  {
				    resetNamespace();
				  }
				  iNode.setNamespace(fNamespace);
				  addTypeComment(iNode);
				  fLastComment = null;
				  iNode.startBefore(interfaceKeyword);
				  cb.addItem(iNode);
				
			}
			{
			switch ( LA(1)) {
			case 64:
			{
				extendsTok = LT(1);
				match(64);
				if ( inputState.guessing==0 ) {
					iNode.setExtendsKeyword((ASToken) extendsTok);
				}
				try {      // for error handling
					baseInterface=fullName();
					if ( inputState.guessing==0 ) {
						
						  iNode.addBaseInterface(baseInterface);
						  iNode.setEnd(baseInterface.getEnd());
						
					}
					{
					loop63:
					do {
						if ((LA(1)==39)) {
							com = LT(1);
							match(39);
							if ( inputState.guessing==0 ) {
								
								  iNode.endAfter(com);
								
							}
							// Unlike classDef, each base interface after a comma has its own
							// handler, so one bad name does not drop the rest of the list.
							try {      // for error handling
								baseInterface=fullName();
								if ( inputState.guessing==0 ) {
									
									  iNode.addBaseInterface(baseInterface);
									  iNode.setEnd(baseInterface.getEnd());
									
								}
							}
							catch (RecognitionException ex) {
								if (0==inputState.guessing) {
									
									handleParsingError(ex);
									
								} else {
								  throw ex;
								}
							}
						}
						else {
							break loop63;
						}
						
					} while (true);
					}
				}
				catch (RecognitionException ex) {
					if (0==inputState.guessing) {
						
						handleParsingError(ex);
						
					} else {
					  throw ex;
					}
				}
				break;
			}
			case 41:
			case 65:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// fInterfaceMode is set only for the body, so directives there can be handled as
			// interface members. It is cleared below only on a normal exit, not when the outer
			// handler catches an error.
			if ( inputState.guessing==0 ) {
				
				  fInterfaceMode = true;
				  fNamespace = null;
				  contents = iNode.getContents();
				
			}
			{
			switch ( LA(1)) {
			case 41:
			{
				lcurly1 = LT(1);
				match(41);
				if ( inputState.guessing==0 ) {
					setOffsetsOfEmptyBlock((ASToken) lcurly1,contents);
				}
				break;
			}
			case 65:
			{
				try {      // for error handling
					lcurly = LT(1);
					match(65);
					if ( inputState.guessing==0 ) {
						contents.startAfter(lcurly);
					}
					{
					loop69:
					do {
						// Interface bodies accept only tokens in _tokenSet_2, and no component
						// blocks; any other token ends the loop and goes to the closing match.
						if ((_tokenSet_2.member(LA(1)))) {
							{
							directives(contents,false,66);
							}
						}
						else {
							break loop69;
						}
						
					} while (true);
					}
					try {      // for error handling
						rcurly = LT(1);
						match(66);
						if ( inputState.guessing==0 ) {
							contents.endBefore(rcurly);
						}
					}
					catch (RecognitionException ex) {
						if (0==inputState.guessing) {
							endContainerAtError(ex,contents);
							
							handleParsingError(ex);
							
						} else {
						  throw ex;
						}
					}
				}
				catch (RecognitionException ex) {
					if (0==inputState.guessing) {
						
						handleParsingError(ex);
						
					} else {
					  throw ex;
					}
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			if ( inputState.guessing==0 ) {
				
				  fInterfaceMode = false;
				  fNamespace = null;
				
			}
		}
		catch (RecognitionException ex) {
			if (0==inputState.guessing) {
				
				handleParsingError(ex);
				
			} else {
			  throw ex;
			}
		}
	}
	
	}
