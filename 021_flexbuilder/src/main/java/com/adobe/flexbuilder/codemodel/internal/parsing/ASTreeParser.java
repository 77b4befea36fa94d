/*
 * Turns the token stream of an ActionScript source into an unresolved tree of container,
 * definition, statement and expression nodes, as a recursive-descent parser built on the ANTLR 2
 * runtime. Control enters at file, which dispatches on LA(1) to packageDef or directives; from
 * there rules descend through definitions, statements and expressions down to names and literals,
 * and each adds the node it builds to the ContainerNode it was given. Pending state kept in
 * base-class fields (the ASDoc comment, namespace, modifiers and metadata) is filled by one
 * directive and taken and cleared by the next definition, so call order matters. Tree-building
 * actions mostly run only when inputState.guessing is zero; during a syntactic predicate they are
 * skipped and RecognitionExceptions are rethrown so the predicate fails. Outside guessing, most
 * rules hand the exception to handleParsingError and go on, so broken input still yields a partial
 * tree.
 */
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
import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.internal.tree.ConditionalNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IfStatementNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersSet;
import com.adobe.flexbuilder.codemodel.internal.tree.NamespaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.SwitchNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TerminalNode;
import com.adobe.flexbuilder.codemodel.internal.tree.UseNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableNode;
import com.adobe.flexbuilder.codemodel.internal.tree.WhileLoopNode;
import com.adobe.flexbuilder.codemodel.tree.IImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.AssignmentExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.DefaultXMLStatementNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ForLoopNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IterationFlowNode;
import com.adobe.flexbuilder.codemodel.internal.tree.KeywordNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NonResolvingIdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ReturnStatementNode;
import com.adobe.flexbuilder.codemodel.internal.tree.StopNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TernaryExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ThrowsStatementNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TryNode;
import com.adobe.flexbuilder.codemodel.internal.tree.WithNode;
import com.adobe.flexbuilder.codemodel.scanner.IASToken;
import com.adobe.flexbuilder.codemodel.internal.tree.AnonymousFunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ComponentBlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FullNameNode;
import com.adobe.flexbuilder.codemodel.internal.tree.GetterNode;
import com.adobe.flexbuilder.codemodel.internal.tree.INamespaceDecorationNode;
import com.adobe.flexbuilder.codemodel.internal.tree.QualifiedNamespaceExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.SetterNode;
import com.adobe.flexbuilder.codemodel.internal.tree.CatchNode;
import com.adobe.flexbuilder.codemodel.internal.tree.OperatorExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TypedExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableExpressionNode;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.internal.tree.ArrayLiteralNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionCallNode;
import com.adobe.flexbuilder.codemodel.internal.tree.LiteralNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NamespaceAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ObjectLiteralExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VectorLiteralNode;
import com.adobe.flexbuilder.codemodel.internal.tree.XMLContentNode;
import antlr.MismatchedTokenException;
import com.adobe.flexbuilder.codemodel.internal.tree.ArrayIndexExpressionNode;

/**
 * Parses an ActionScript compilation unit and produces a nested,
 * unresolved tree of nodes.
 */
public class ASTreeParser extends BaseASTreeParser implements ASTokenTypes
 {

	/**
	 * Lookahead set tested in directives: statement is called only when LA(1) is a member and
	 * neither 41 nor 42 came first. Like every _tokenSet field it is built once, at class
	 * initialisation, from the matching mk_tokenSet method below.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	/**
	 * Set of token types directives accepts after its directive when no stop directive (124)
	 * follows; any token outside it makes directives throw NoViableAltException, which its own
	 * catch then handles.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	/**
	 * Gates the item loops in interfaceDef, block, blockContents, componentBlock and
	 * functionContents: while LA(1) is a member, one more directive or body item is parsed, and
	 * the first non-member ends the loop before the closing token is matched.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

	/**
	 * Constructor used with the repairing buffer. tokenNames is the ANTLR parser field that maps a
	 * type number to a display name, so it is pointed at _tokenNames in every constructor.
	 */
	public ASTreeParser(RepairingTokenBuffer buffer)
	{
		super(buffer);
		tokenNames = _tokenNames;
	}
/**
 * The remaining constructors follow the usual ANTLR parser set: k is the lookahead depth passed to
 * the base class, and the one-argument forms fix it at 1.
 */
protected ASTreeParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public ASTreeParser(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

/**
 * Reads from a TokenStream directly instead of a buffer; k again is handed to the base class
 * unchanged.
 */
protected ASTreeParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public ASTreeParser(TokenStream lexer) {
  this(lexer,1);
}

/**
 * Builds on an existing ParserSharedInputState, so the input and the guessing level are shared
 * with every other holder of that state object.
 */
public ASTreeParser(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	/**
	 * Parses the whole compilation unit into cb. The result is true only when the recovery path in
	 * the default branch runs to the end of input; leaving through guessing or through the catch
	 * gives false. Directive-start tokens go to directives with acceptType true, so classes and
	 * interfaces are allowed at this level, and with -1 as tokenTypeUntil because there is no
	 * enclosing closing token.
	 */
	@Override
	public final boolean  file(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		// Stays false on every exit except the two returns in the recovery path, where EOF (type 1
		// in _tokenNames) has been reached.
		boolean rval = false;
		
		try {      // for error handling
			// The loop has no exit of its own: each pass parses one top-level item into cb, and
			// only the default branch or the catch returns, so parsing continues item after item
			// until a token that starts nothing is seen.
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
					// -1 as tokenTypeUntil marks the file level; directives only uses it after an
					// error, as the argument it passes to consumeUntilKeywordOrIdentifier.
					directives(cb,true,-1);
					break;
				}
				case 60:
				{
					// Token 60 is TOKEN_KEYWORD_PACKAGE in _tokenNames. packageDef returns to this
					// loop afterwards, so several packages, or directives after a package, are
					// accepted in one file.
					packageDef(cb);
					break;
				}
				default:
				{
					if (inputState.guessing==0) {
						// skip unparseable tokens one at a time, retrying the
						// top level after each, until the end of input is reached
						Token rest = fBuffer.LT(1);
						do {
							if (rest.getType() == 1) {
								rval = true;
								return rval;
							}
							consume();
						} while (!file(cb));
						return true;
					}
					// While guessing no tokens are skipped; false is returned so the surrounding
					// predicate can decide what to do.
					return rval;
				}
				}
			}
		}
		catch (RecognitionException ex) {
			// Outside guessing the exception goes to handleParsingError and file returns false
			// without retrying; inside a predicate it is rethrown so the predicate fails.
			if (0==inputState.guessing) {
				handleParsingError(ex);
				return rval;
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * Parses 'package [name] body' and adds a PackageNode to cb. The name is optional: when the
	 * token after the keyword is already a body token (41 or 61), name stays null and an empty
	 * IdentifierNode is used. The body is either the single token 41 (TOKEN_LITERAL_OBJECT) or
	 * TOKEN_PACKAGE_BLOCK_OPEN (61), directives and component blocks, then
	 * TOKEN_PACKAGE_BLOCK_CLOSE (62).
	 */
	public final void packageDef(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		Token  packageKeyword = null;
		Token  lcurly = null;
		Token  lcurly1 = null;
		Token  rcurly = null;
		
		// A comment recorded before the package keyword is dropped here, so the first definition
		// inside the package, which reads fLastComment, does not pick it up.
		fLastComment = null;
		PackageNode pkg = null;
		ExpressionNode name = null;
		BlockNode contents = null;
		
		
		try {      // for error handling
			packageKeyword = LT(1);
			match(60);
			{
			// Lookahead after the keyword: 41 or 61 means no name, 79 (TOKEN_IDENTIFIER) starts
			// the name, anything else is an error handled by the outer catch with no PackageNode
			// added.
			switch ( LA(1)) {
			case 41:
			case 61:
			{
				break;
			}
			case 79:
			{
				// fullName reads an identifier and any '.identifier' parts; for 'a.b.c' the result
				// is FullNameNode(FullNameNode(a, b), c), nested to the left.
				name=fullName();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// The PackageNode is added to cb before its body is read, so directives inside add
			// their nodes to pkg.getContents(), and an error in the body still leaves the package
			// in the tree.
			if ( inputState.guessing==0 ) {
				
				  // a package without a name gets an empty identifier
				  pkg = new PackageNode(name != null ? name : new IdentifierNode(""), (ASToken) packageKeyword);
				  pkg.startBefore(packageKeyword);
				  cb.addItem(pkg);
				  contents = pkg.getContents();
				
			}
			{
			// Body forms: the single token 41, whose offsets are given to contents through
			// setOffsetsOfEmptyBlock, or an explicit open token with items and a close token.
			switch ( LA(1)) {
			case 41:
			{
				lcurly1 = LT(1);
				match(41);
				if ( inputState.guessing==0 ) {
					// A one-token body has no separate open and close, so setOffsetsOfEmptyBlock
					// is given that token together with the contents node instead of startAfter
					// and endBefore calls.
					setOffsetsOfEmptyBlock((ASToken) lcurly1,contents);
				}
				break;
			}
			case 61:
			{
				try {      // for error handling
					lcurly = LT(1);
					match(61);
					if ( inputState.guessing==0 ) {
						// contents starts after the opening token and, once the close is matched,
						// ends before it, so its range covers only what lies between the two.
						contents.startAfter(lcurly);
					}
					{
					loop12:
					do {
						// Items are read until the lookahead is neither a directive start nor 46
						// (TOKEN_COMPONENT_BLOCK_OPEN). directives gets acceptType true, so
						// classes and interfaces may appear inside a package, and 62, the package
						// close, as its recovery argument.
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
					// The close is matched in its own try so that, when it is missing,
					// endContainerAtError gets the exception and the contents node before
					// handleParsingError runs, and the outer body catch is not reached.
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
					// An error in the body is handled here and ends only the body; the PackageNode
					// already added to cb stays in the tree with whatever contents were read.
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
	 * Parses one directive into cb, then an optional stop directive. acceptType is passed on to
	 * annotatableDirective and decides whether class and interface definitions are allowed;
	 * callers pass true at file, package and component-block level and false inside class,
	 * interface, function and block bodies. tokenTypeUntil is only used after an error: callers
	 * pass the closing token of their block (62, 66, 43, 73 or 47) or -1 at file level.
	 */
	public final void directives(
		ContainerNode cb,
		boolean acceptType,int tokenTypeUntil
	) throws RecognitionException, TokenStreamException
{
		
		// Holds a stop directive node from either of the two places one can be read.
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
				// Because this test comes before the _tokenSet_0 test, 41 and 42 always go to
				// block at directive level, even if _tokenSet_0 also contains them, so a leading
				// brace here becomes a BlockNode.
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
			// A stop directive may follow any directive directly. Otherwise the next token must be
			// in _tokenSet_1; for example a directive followed by a token outside that set raises
			// NoViableAltException even though the directive itself was parsed.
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
			// After an error, handleParsingError is called and then
			// consumeUntilKeywordOrIdentifier with tokenTypeUntil, before control returns to the
			// caller's loop, which then tests the new lookahead.
			if (0==inputState.guessing) {
				
				handleParsingError(ex);
				consumeUntilKeywordOrIdentifier(tokenTypeUntil);
				
			} else {
			  throw ex;
			}
		}
	}
	
	/**
	 * Matches an ASDoc comment token (38) and stores it in fLastComment without adding a node. The
	 * comment waits there for the next definition rule: functionDefHeader, variableDef and
	 * namespace pass it to setICommentRef, classDef and interfaceDef to addTypeComment, and each
	 * then clears it.
	 */
	public final void asDocComment() throws RecognitionException, TokenStreamException
{
		
		Token  docToken = null;
		
		docToken = LT(1);
		match(38);
		if ( inputState.guessing==0 ) {
			// A second comment before the same definition replaces the first, since the field
			// holds only one reference.
			fLastComment = new ASDocCommentRef(docToken);
		}
	}
	
	/**
	 * Dispatches one definition-like directive by its first token. attributes, modifiers,
	 * namespaceModifiers and asDocComment only record pending state and return, and the definition
	 * that uses it is parsed on a later call from the caller's loop; for example 'static function
	 * f()' arrives as two calls, first modifiers, then functionDef.
	 */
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
			// Classes (67) and interfaces (63) are matched only when acceptType is true; in bodies
			// that pass false they fall through to NoViableAltException, which the caller handles.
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
	 * Reads one or more modifier tokens, types 52 to 56 (final, dynamic, override, static and
	 * native in _tokenNames). Each becomes a ModifierNode that is both added to cb and kept in
	 * fCurrentModifiers, from which the following class, function or variable takes its modifiers
	 * through storeModifiers.
	 */
	public final void modifiers(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		
		// A new list on every call, so modifiers from an earlier line are not merged with these; 2
		// is only the initial capacity, not a limit.
		fCurrentModifiers = new ArrayList<ModifierNode>(2);
		
		ASToken modifier = null;
		// _cnt57 counts matched modifiers. With none matched, the else branch throws
		// NoViableAltException; after at least one, the first non-modifier token ends the loop.
		int _cnt57=0;
		{
		_loop57:
		do {
			if ((LA(1) >= 52 && LA(1) <= 56)) {
				modifier=modifierToken();
				if ( inputState.guessing==0 ) {
					
					// Outside guessing each modifier gets its own node, so 'static override'
					// yields two ModifierNodes in cb and two entries in fCurrentModifiers, in
					// source order.
					ModifierNode newModifier = new ModifierNode(modifier);
					fCurrentModifiers.add(newModifier);
					cb.addItem(newModifier);
					
				}
			}
			else {
				if ( _cnt57>=1 ) { break _loop57; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt57++;
		} while (true);
		}
	}
	
	/**
	 * Reads a namespace used as an attribute, either a dotted path starting with 36
	 * (HIDDEN_TOKEN_NAMESPACE_PART) or a single 57 (TOKEN_NAMESPACE), leaves it in fNamespace for
	 * the next definition and also adds it to cb.
	 */
	public final void namespaceModifiers(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		Token  ns = null;
		
		// Cleared first, so a namespace from an earlier directive is never carried into this one,
		// whichever branch follows.
		fNamespace = null;
		
		{
		switch ( LA(1)) {
		case 36:
		{
			// qualifiedNamespaceModifier sets fNamespace itself, and only when the node it built
			// implements INamespaceDecorationNode; otherwise fNamespace stays null after this
			// branch.
			qualifiedNamespaceModifier(cb);
			break;
		}
		case 57:
		{
			ns = LT(1);
			match(57);
			if ( inputState.guessing==0 ) {
				// A single namespace token becomes a NamespaceIdentifierNode with the token's text
				// and span.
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
			// The same object is now a child of cb and the pending namespace; classDef,
			// interfaceDef, functionDefHeader, variableDef and namespace take it from fNamespace
			// and clear the field.
			cb.addItem((NodeBase) fNamespace);
		}
	}
	
	/**
	 * Reads one or more metadata attribute tokens (51) and passes each to parseMetadata. The
	 * pending MetaTagsNode is created only if none exists yet, so consecutive attribute directives
	 * keep working with the same node until a definition takes it with getCurrentAttributes and
	 * resetAttributes.
	 */
	public final void attributes(
		ContainerNode cb
	) throws RecognitionException, TokenStreamException
{
		
		Token  attributeToken = null;
		
		// Reusing an existing node is what lets several attribute directives in a row end up on
		// one definition.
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
					
					  // Each token is handed over as is; parseMetadata receives the token, not a
					  // node.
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
		// The node is added to cb only while it has no parent, so a second attribute directive
		// before the same definition does not add the shared node a second time.
		if ( inputState.guessing==0 ) {
			
			  // add the collected attributes unless they are already attached
			  if (fCurrentAttributes != null && fCurrentAttributes.getParent() == null)
			    cb.addItem(fCurrentAttributes);
			
		}
	}
	
	/**
	 * Parses 'class Name [extends T] [implements I, J] body' into a ClassNode added to cb. As soon
	 * as the name is read, the pending attributes, modifiers, namespace and ASDoc comment are
	 * moved onto the node and cleared, so none of them carry over to the first member.
	 * disableSemicolonInsertion is called before the keyword and enableSemicolonInsertion before
	 * the body.
	 */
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
		
		disableSemicolonInsertion();
		
		
		try {      // for error handling
			classKeyword = LT(1);
			match(67);
			// typeName reads one TOKEN_IDENTIFIER into an IdentifierNode; it handles its own
			// errors.
			name=typeName();
			if ( inputState.guessing==0 ) {
				
				  // The order is fixed: attributes are taken and reset, modifiers stored, then the
				  // namespace resolved; if no namespace attribute was seen, resetNamespace is
				  // called before the node takes fNamespace, and the field is cleared right after.
				  cNode = new ClassNode(name);
				  
				  // only apply attributes to the node if we aren't guessing.
				  cNode.setMetaTags(getCurrentAttributes());
				  resetAttributes();
				  
				  cNode.setModifiers(storeModifiers(cNode));
				  if (fNamespace == null)
				  {
				    resetNamespace();
				  }
				  cNode.setNamespace(fNamespace);
				  fNamespace = null;
				  // addTypeComment is called while fLastComment still holds the pending comment,
				  // which is cleared just after so the first member does not reuse it.
				  addTypeComment(cNode);
				  fLastComment = null;
				  cNode.startBefore(classKeyword);
				  // The class is added to cb before the extends, implements and body parts, so
				  // errors in any of them still leave the class in the tree.
				  cb.addItem(cNode);
				  contents = cNode.getContents();
				
			}
			{
			switch ( LA(1)) {
			// 64 is TOKEN_KEYWORD_EXTENDS; the keyword is recorded on the node before the base
			// name is parsed, so the node knows about it even if the name then fails.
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
						  // The class end moves to the end of each name parsed in the header, so
						  // its range grows as the header is read; for 'class A extends B' it ends
						  // where B ends.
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
			// No extends clause: 41 (single-token body), 65 (class block open) or 68 (implements)
			// may follow directly.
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
			// 68 is TOKEN_KEYWORD_IMPLEMENTS. The whole interface list shares one try, so an error
			// in any name ends the list and parsing goes on with the body.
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
					// Each further interface follows a comma (39). The end first moves past the
					// comma and then to the end of the next name, so in 'implements I, J' the
					// class ends after J, and if J fails to parse it still ends after the comma.
					loop31:
					do {
						if ((LA(1)==39)) {
							com = LT(1);
							match(39);
							if ( inputState.guessing==0 ) {
								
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
			if ( inputState.guessing==0 ) {
				
				  enableSemicolonInsertion();
				
			}
			{
			// The body is either the single token 41, handed to setOffsetsOfEmptyBlock with the
			// contents, or 65 (TOKEN_CLASS_BLOCK_OPEN), members, and 66 (TOKEN_CLASS_BLOCK_CLOSE).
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
					// Members are parsed with acceptType false, so a nested class or interface
					// keyword fails in annotatableDirective; 66 is handed to directives for
					// recovery. Component blocks (46) are also accepted as members.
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
					// As in packageDef, the close has its own try, so a missing close brace
					// reaches endContainerAtError with the contents node before the error is
					// handled.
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
					// An error anywhere in the body is handled here and ends only the body; the
					// ClassNode and its header stay in the tree.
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
	 * Parses 'interface Name [extends A, B] body' into an InterfaceNode. It takes the pending
	 * attributes, namespace and ASDoc comment like classDef but stores no modifiers. While its
	 * body is read, fInterfaceMode is true, which makes functionDef return after each header so
	 * interface methods are read without bodies.
	 */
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
			// The name comes from typeName, a single identifier; dotted names are only accepted
			// after extends.
			name=typeName();
			if ( inputState.guessing==0 ) {
				
				  iNode = new InterfaceNode(name);
				  
				  // only apply attributes to the node if we aren't guessing.
				  iNode.setMetaTags(getCurrentAttributes());
				  resetAttributes();
				  
				  // Unlike classDef, fNamespace is not cleared right after use here; it is set to
				  // null just before the body, together with switching fInterfaceMode on.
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
			// 64 is extends; for interfaces it may list several bases, while 41 or 65 without
			// extends go straight to the body.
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
					// Each base after a comma extends the node first past the comma and then to
					// the end of the base name; for 'extends A, B' the interface ends where B
					// ends.
					loop63:
					do {
						if ((LA(1)==39)) {
							com = LT(1);
							match(39);
							if ( inputState.guessing==0 ) {
								
								  iNode.endAfter(com);
								
							}
							// Each further base name has its own try, so one bad name is handled
							// and the loop goes on with the next comma instead of abandoning the
							// whole list.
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
			// fInterfaceMode must be on before the first member is parsed, because functionDef
			// reads it right after each header to decide whether a body follows.
			if ( inputState.guessing==0 ) {
				
				  fInterfaceMode = true;
				  fNamespace = null;
				  contents = iNode.getContents();
				
			}
			{
			// Same two body forms as classDef: the single token 41, or 65, members, and 66.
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
						// Members go through directives with acceptType false and 66 as recovery
						// token; unlike classDef there is no separate branch for component blocks
						// (46) here.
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
			// Turning the flag off again keeps later functions outside the interface from being
			// read as bodiless headers.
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
/**
 * Lookahead set for the start of an expression: statement, substatement, returnStatement,
 * throwsStatement, forLoop, objectLiteral, newExpression and argumentsExpression read an
 * expression only when LA(1) is a member.
 */
public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
/**
 * Tokens that may follow when an optional part is absent: after an if without else, break or
 * continue without a label, return or throw without a value, and an import name without a trailing
 * '*'; anything else raises NoViableAltException.
 */
public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
/**
 * Gates case contents in switchStatement and the unbraced branch of caseContentsBlock: contents
 * are parsed only when LA(1) is a member.
 */
public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	/**
	 * Parses a named function, getter or setter. functionDefHeader builds the node, adds it to
	 * containerNode and returns it; then the body is one of TOKEN_FUNCTION_BLOCK_OPEN (72) with
	 * contents up to 73, the single token 41 given to setOffsetsOfEmptyBlock, or a bare ';' (74),
	 * which gives the contents node the span of that semicolon.
	 */
	public final void functionDef(
		ContainerNode containerNode
	) throws RecognitionException, TokenStreamException {
		
		Token  bodyEnd = null;
		Token  bodyStart = null;
		
		FunctionNode funcNode = null;
		BlockNode contentsNode = null;
		// Function definitions cannot be broken by line numbers.
		disableSemicolonInsertion();
		try {
			// The header takes the attributes, modifiers, namespace and comment left pending by
			// earlier directives, so those must be recorded before this call.
			funcNode = functionDefHeader(containerNode);
			if (inputState.guessing == 0) {
				
				contentsNode = funcNode.getContents();
				
				enableSemicolonInsertion();
				
				// In an interface the member ends after its header: no body is read here even if
				// braces follow, and matchOptionalSemicolon is called for an optional trailing
				// ';'.
				if(fInterfaceMode){
					matchOptionalSemicolon();
					return;
				}
				
			}
			{
				// Body dispatch: 72 opens a full body, 41 is the single-token form, 74 a
				// semicolon-only body, anything else an error handled by the outer catch.
				switch ( LA(1)) {
				case 72:
				{
					bodyStart = LT(1);
					match(72);
					if ( inputState.guessing==0 ) {
						
						contentsNode.startAfter(bodyStart);
						
					}
					// Errors inside the body are handled here, so the outer catch only sees
					// failures of the header or the body token, and the function node, already
					// added, stays in the tree.
					try {
						functionContents(contentsNode);
					}
					catch (RecognitionException ex) {
						if ( inputState.guessing==0 ) {
							
							handleParsingError(ex);
							
						}
						else {
							throw ex;
						}
					}
					break;
				}
				// The single token 41 stands for the whole body, so contentsNode gets its offsets
				// from it instead of from separate open and close tokens.
				case 41:
				{
					bodyEnd = LT(1);
					match(41);
					if ( inputState.guessing==0 ) {
						
						setOffsetsOfEmptyBlock((ASToken)bodyEnd, contentsNode);
						
					}
					break;
				}
				// For a ';' body the contents node spans just that token.
				case 74:
				{
					Token sem = LT(1);
					match(74);
					if ( inputState.guessing==0 ) {
						
						contentsNode.span(sem);
						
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
			if ( inputState.guessing==0 ) {
				handleParsingError(ex);
			}
			else {
				throw ex;
			}
		}
	}
	
/**
 * Parses 'var|const a[:T][=v][, b[:T][=v]]...' and adds one VariableNode per name to containerNode
 * through singleVariable. All names share the attributes and namespace taken at the start; names
 * after the first also receive the first name's modifiers and the same pending ASDoc comment,
 * since fLastComment is only cleared after the whole list.
 */
public final void variableDef(
		ContainerNode containerNode
	) throws RecognitionException, TokenStreamException {
		
		ASToken  startToken = null;

		VariableNode leadVar = null;
		VariableNode varNode = null;
		MetaTagsNode attrs = null;
		ASToken implicitVarToken = null;
		ModifiersSet lastSeenModifiers = null;
		try {
			// varToken accepts 'const' (19) or 'var' (80); the token becomes the keyword of the
			// first variable.
			startToken = varToken();
			if ( inputState.guessing==0 ) {
				// Attributes are taken once and reset before any name is parsed, so every variable
				// in the list shares the same MetaTagsNode.
				attrs = getCurrentAttributes();
				resetAttributes();
				
				//namespace may be null and resolved now.  we're starting fresh
				if(fNamespace == null){
					resetNamespace();
				}
				
				if(fNamespace != null && fNamespace.getStart() == -1){
					//if the start is -1, then the namespace was resolved from a variable earlier, and needs to be added to the tree, now.
					containerNode.addItem((NodeBase) fNamespace);
				}
				
				//an ASToken that knows it wasn't bounded in the original tokens.  this is the 'var ' token used for the variables that follow a comma.
				implicitVarToken = new ASToken(startToken);
				implicitVarToken.setLocation(-1,-1,-1);
			}
			// singleVariable adds the node to containerNode itself and returns it; while guessing
			// it returns null, hence the null checks below.
			leadVar = singleVariable(startToken, containerNode, attrs, fNamespace);
			if ( inputState.guessing==0 ) {
				
				if (leadVar != null)
				{
					// Modifiers are read back from the first variable so the same set can be
					// copied onto each later name in the list.
					lastSeenModifiers = leadVar.getModifiers(); 
					
					//now, set comments
					leadVar.setICommentRef(fLastComment);
					
				}				
				
			}
			{ // ( ... )*
				// Each comma (39) starts another declaration; errors are handled per declaration,
				// so one bad name does not end the list, and for 'var x:int, y:int' both nodes are
				// added.
				for (;;) {
					if ((LA(1) == 39)) {
						try {
							match(39);
							// Later names use implicitVarToken as keyword, not the real 'var'
							// token, so their keyword has no position in the source.
							varNode = singleVariable(implicitVarToken, containerNode, attrs, fNamespace);
							if ( inputState.guessing==0 ) {
								
								if (varNode != null)
								{
									varNode.setModifiers(lastSeenModifiers);
									
									varNode.setICommentRef(fLastComment);
								}
								
							}
						}
						catch (RecognitionException ex) {
							// A failing later declaration is handled and the loop continues with
							// the next comma, if any.
							if(inputState.guessing != 0)
								throw ex;
							//recovery: nothing.
							handleParsingError(ex);
						}
					}
					else {
						break;
					}
					
				}
			}
			if ( inputState.guessing==0 ) {
				
				// A trailing ';' is optional, so a declaration ending at the line end is accepted.
				matchOptionalSemicolon();
				//there is a case at which this is not reset, and can wreak havoc on the 'var x:int,y:int;' case.
				//  so, reset here to extra-protect
				fLastComment = null;
				
				//also, when we are done with a line, reset the namespace pointer.
				fNamespace = null;
				
			}
		}
		catch (RecognitionException ex) {
			if ( inputState.guessing==0 ) {
				handleParsingError(ex);
			}
			else {
				throw ex;
			}
		}
	}
	
/**
 * Parses 'namespace Name [= uri]' into a NamespaceNode. The node takes the pending namespace
 * attribute, resolved through resetNamespace if none was seen, and the pending ASDoc comment; both
 * fields are cleared. The node is added to containerNode only after the optional URI, so an error
 * that escapes to the outer catch before that leaves no node.
 */
public final void namespace(
		ContainerNode containerNode
	) throws RecognitionException, TokenStreamException {
		
		Token  namespaceToken = null;
		
		NamespaceNode node = null;
		
		ExpressionNode nameNode = null;
		ExpressionNode uriNode = null;
		
		try {
			namespaceToken = LT(1);
			match(50);
			// fullName has no catch of its own, so a missing name ends the rule in the outer
			// catch.
			nameNode = fullName();
			if ( inputState.guessing==0 ) {
				
				node = new NamespaceNode(nameNode);
				node.startBefore(namespaceToken);
				
				//namespace may be null and resolved
				if(fNamespace == null){
					resetNamespace();
				}
				
				// The namespace attribute in front of the declaration, if any, decorates the new
				// namespace; fNamespace is cleared so the next definition does not see it.
				node.setNamespace(fNamespace);
				fNamespace = null;
				
				//now, set comments
				node.setICommentRef(fLastComment);
				//null this out now that we've consumed it, so we don't use it again.
				fLastComment = null;
				
			}
			{
				// Tokens that may follow a declaration without a URI; anything other than these or
				// '=' (59) raises NoViableAltException.
				switch ( LA(1)) {
				case 1:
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
				case 43:
				case 44:
				case 45:
				case 46:
				case 47:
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
				case 60:
				case 62:
				case 63:
				case 66:
				case 67:
				case 69:
				case 70:
				case 73:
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
				case 97:
				case 98:
				case 99:
				case 100:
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
					break;
				}
				case 59:
				{
					// An error in the URI is handled here, so the declaration is still added below
					// without a URI.
					try {
						match(59);
						uriNode = expression();
						if ( inputState.guessing==0 ) {
							
							if (uriNode != null)
								node.setURI(uriNode);
							
						}
					}
					catch (RecognitionException ex) {
						if ( inputState.guessing==0 ) {
							handleParsingError(ex);
						}
						else {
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
			// Added last: for 'namespace ns = "uri"' the node reaches the container with both name
			// and URI already set.
			if ( inputState.guessing==0 ) {
				
				containerNode.addItem(node);
				
			}
		}
		catch (RecognitionException ex) {
			if ( inputState.guessing==0 ) {
				handleParsingError(ex);
			}
			else {
				throw ex;
			}
		}
	}
	
/**
 * Splits import (48) and use (49) directives; any other token is an error for the caller to
 * handle.
 */
public final void pragmas(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		
		switch ( LA(1)) {
		case 48:
		{
			importStatement(parentNode);
			break;
		}
		case 49:
		{
			useStatement(parentNode);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
/**
 * Parses 'import a.b.C' or 'import a.b.*' into an ImportNode that is added to parentNode right
 * after the keyword, before the name is read. The node first ends after the keyword and is
 * stretched to the end of the import name once that is known; if importName returns null, an empty
 * IdentifierNode becomes the target.
 */
public final void importStatement(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  start = null;
		
		ExpressionNode importNode = null;
		ImportNode importStatement = null;
		
		try {
			// The keyword token is kept because its text may be rewritten below before it is used
			// for the node's offsets.
			start = LT(1);
			match(48);
			if ( inputState.guessing==0 ) {
				
				importStatement = new ImportNode(importNode);
				
				// The MXML component import token is used when scoping a namespace
				// to a MXML Component, so it is marked as a namespace import here.
				String importText = start.getText();
				if(importText != null && importText.equals(ASTokenizer.___MXML_COMPONENT_IMPORT))
				{
					// convert the token to "import" so that we don't have to change it in all the places that use it.
					start.setText(IASKeywordConstants.IMPORT);
					importStatement.setImportKind(IImportNode.ImportKind.MXML_NAMESPACE_IMPORT);
				}
				
				// Start and end are both taken from the keyword first, so the node has a valid
				// range even if the name that follows cannot be parsed.
				importStatement.startBefore(start);
				
				//set end to be up to the 'actual' import start, in case importNode->getStart() is not defined 
				importStatement.endAfter(start);
				
				parentNode.addItem(importStatement);
				
				
			}
			// For 'import flash.display.Sprite;' importName returns a left-nested FullNameNode
			// chain ending in Sprite, and the import ends where Sprite ends.
			importNode = importName();
			if ( inputState.guessing==0 ) {
				
				// importName returns null when no identifier was read, for instance 'import;', and
				// after some handled errors.
				if (importNode != null)
				{
					importStatement.setImportTarget(importNode);
					
					//calculate end here now that we have it
					importStatement.setEnd(importNode.getEnd());
				}
				else 
					importStatement.setImportTarget(new IdentifierNode("")); //set it to blank identifier instead
				
			}
		}
		catch (RecognitionException ex) {
			if ( inputState.guessing==0 ) {
				handleParsingError(ex);
			}
			else {
				throw ex;
			}
		}
	}
	
/**
 * Parses 'use namespace Name' into a UseNode. The node is built and added right after the two
 * keywords, while exp is still null, and ends after 'namespace' until fullName supplies the target
 * and its end.
 */
public final void useStatement(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  tstart = null;
		Token  tnamespace = null;
		
		ExpressionNode exp = null;
		UseNode useNode = null;
		try {
			tstart = LT(1);
			match(49);
			tnamespace = LT(1);
			match(50);
			if ( inputState.guessing==0 ) {
				
				// exp is null here; the target is set once fullName returns.
				useNode = new UseNode(exp);
				useNode.startBefore(tstart);
				
				parentNode.addItem(useNode);
				
				useNode.endAfter(tnamespace);
				
			}
			// fullName has no catch, so a missing name ends the rule in the catch below with the
			// node left without a target.
			exp = fullName();
			if ( inputState.guessing==0 ) {
				
				useNode.setTargetNamespace(exp);
				useNode.setEnd(exp.getEnd());
				
			}
		}
		catch (RecognitionException ex) {
			if ( inputState.guessing==0 ) {
				handleParsingError(ex);
			}
			else {
				throw ex;
			}
		}
	}
	
/**
 * Parses one statement into parentNode. Keyword statements go to their own rules; a label (82) and
 * ':' add the label node and then parse the labelled statement through substatement; braces go to
 * innerBlock; anything in _tokenSet_3 is an expression statement. recoveryTokensTokenSet is passed
 * to consumeUntilKeywordOrIdentifier after an error, as directives does with tokenTypeUntil.
 */
public final void statement(
		ContainerNode parentNode, int recoveryTokensTokenSet
	) throws RecognitionException, TokenStreamException {
		
		IdentifierNode label = null;
		ExpressionNode exp = null;
		try {
			switch ( LA(1)) {
			case 6:
			{
				defaultXMLStatement(parentNode);
				break;
			}
			case 90:
			case 91:
			{
				iterationFlowStatement(parentNode);
				break;
			}
			case 82:
			{
				// labelName builds the label node; the ':' is then required, and a missing ':'
				// ends the statement in the catch below.
				label = labelName();
				match(40);
				if ( inputState.guessing==0 ) {
					parentNode.addItem(label);
				}
				// The labelled statement goes into the same container as the label, after it, with
				// abbrev false so blocks, imports and try are still allowed.
				substatement(parentNode, false, recoveryTokensTokenSet);
				break;
			}
			case 98:
			{
				switchStatement(parentNode);
				break;
			}
			case 85:
			{
				forLoop(parentNode);
				break;
			}
			case 92:
			{
				withBlock(parentNode);
				break;
			}
			case 88:
			{
				doWhileLoop(parentNode);
				break;
			}
			case 89:
			{
				whileLoop(parentNode);
				break;
			}
			case 96:
			{
				ifStatement(parentNode);
				break;
			}
			case 83:
			{
				returnStatement(parentNode);
				break;
			}
			case 84:
			{
				throwsStatement(parentNode);
				break;
			}
			case 93:
			{
				tryCatchBlock(parentNode);
				break;
			}
			default:
				// Checked before _tokenSet_3, so 41 and 42 always start an inner block here, not
				// an expression.
				if ((LA(1) == 41 || LA(1) == 42)) {
					innerBlock(parentNode);
				}
				else if ((_tokenSet_3.member(LA(1)))) {
					// An expression statement may be a comma list; the first expression's node is
					// held in exp.
					exp = expression();
					{ // ( ... )*
						for (;;) {
							if ((LA(1) == 39)) {
								match(39);
								expression();
								if ( inputState.guessing==0 ) {
									parentNode.addItem(exp);
								}
							}
							else {
								break;
							}
							
						}
					}
					if ( inputState.guessing==0 ) {
						parentNode.addItem(exp);
						// A trailing ';' is optional, so 'x++' at the end of a line is accepted.
						matchOptionalSemicolon();
					}
				}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if ( inputState.guessing==0 ) {
				
				handleParsingError(ex);
				//chew up tokens until we find a keyword or an identifier
				consumeUntilKeywordOrIdentifier(recoveryTokensTokenSet);
				
			}
			else {
				throw ex;
			}
		}
	}
	
/**
 * Parses a nested block into a new BlockNode. The node is created and added to parentNode before
 * any token is matched and outside the guessing test. The block is either the single token 41,
 * whose offsets come from setOffsetsOfEmptyBlock, or an open brace (42) followed by items read by
 * blockContents.
 */
public final void innerBlock(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  emptyBraces = null;
		Token  bodyStart = null;
		
		BlockNode contents = new BlockNode();
		parentNode.addItem(contents);
		
		{
			switch ( LA(1)) {
			case 42:
			{
				bodyStart = LT(1);
				match(42);
				if ( inputState.guessing==0 ) {
					
					contents.startAfter(bodyStart);
					
				}
				// blockContents reads the items and the closing token (43) and sets the end of
				// contents.
				blockContents(contents);
				break;
			}
			case 41:
			{
				emptyBraces = LT(1);
				match(41);
				if ( inputState.guessing==0 ) {
					
					setOffsetsOfEmptyBlock((ASToken)emptyBraces, contents);
					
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
	
/**
 * Parses an if statement with any number of 'else if' branches and an optional final else. The
 * IfStatementNode holds the first condition and body; each 'else if' becomes a ConditionalNode
 * added to the if node, and a final else becomes a TerminalNode. Semicolon insertion is switched
 * off while each condition is read and back on after its closing parenthesis, also when that
 * parenthesis is missing.
 */
public final void ifStatement(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  ifToken = null;
		Token  elseToken = null;
		Token  elseIfToken = null;
		Token  theElse = null;
		
		IfStatementNode ifStatement = null;
		ExpressionNode cond = null;
		ConditionalNode condStatement = null;
		TerminalNode elseNode = null;
		
		ifToken = LT(1);
		match(96);
		match(86); // Ensure IF is always followed (immediately) by an open parenthesis.
		if ( inputState.guessing==0 ) {
			
			// Switched off before the condition so the condition is read as one expression; the
			// matching enable call comes after TOKEN_STATEMENT_CONDITION_CLOSE (87).
			disableSemicolonInsertion();
			
		}
		// The if node is built only after the condition is parsed; a null condition, possible
		// after a handled error, is simply not set.
		cond = expression();
		if ( inputState.guessing==0 ) {
			
			ifStatement = new IfStatementNode((ASToken)ifToken);
			parentNode.addItem(ifStatement);
			
			if (cond != null)
				ifStatement.setConditionalExpression(cond);
			
		}
		// A missing ')' is handled and insertion re-enabled in the catch, so the body is still
		// parsed.
		try {
			match(87);
			if ( inputState.guessing==0 ) {
				
				enableSemicolonInsertion();
				
			}
		}
		catch (RecognitionException ex) {
			if ( inputState.guessing==0 ) {
				
				handleParsingError(ex);
				enableSemicolonInsertion();
				
				//recovery: nothing.
				
			}
			else {
				throw ex;
			}
		}
		// The body of the first branch goes into the if node's own contents node; it may be
		// braced, empty or a single statement.
		substatementContentsBlock(ifStatement.getContentsNode());
		{ // ( ... )*
			for (;;) {
				// Two tokens of lookahead: 'else' (97) followed by 'if' (96) starts another
				// conditional branch, while 'else' alone is left for the final else after the
				// loop.
				if ((LA(1) == 97) && (LA(2) == 96)) {
					elseToken = LT(1);
					match(97);
					elseIfToken = LT(1);
					match(96);
					match(86); // Ensure IF is always followed (immediately) by an open parenthesis.
					if ( inputState.guessing==0 ) {
						
						disableSemicolonInsertion();
						
					}
					cond = expression();
					if ( inputState.guessing==0 ) {
						
						if (condStatement != null)
						{
							//before altering the node at all, set where it ends (ends before this if token)
							condStatement.endBefore((ASToken)elseIfToken);
						}
						// Each 'else if' branch is a new ConditionalNode added to the if node in
						// source order, keyed by its else token; the previous branch has just been
						// ended before the 'if' of this one.
						condStatement = new ConditionalNode((ASToken)elseToken);
						ifStatement.addItem(condStatement);
						
						condStatement.setConditionalExpression(cond);
						
					}
					try {
						match(87);
						if ( inputState.guessing==0 ) {
							
							enableSemicolonInsertion();
							
						}
					}
					catch (RecognitionException ex) {
						if ( inputState.guessing==0 ) {
							
							handleParsingError(ex);
							enableSemicolonInsertion();
							
							//recovery: nothing.
							
						}
						else {
							throw ex;
						}
					}
					// The branch body goes into the branch's own contents node, not the if node's.
					substatementContentsBlock(condStatement.getContentsNode());
				}
				else {
					break;
				}
				
			}
		}
		{
			// A plain 'else' adds the final branch; otherwise the next token must be in
			// _tokenSet_4. For 'if (a) x; else if (b) y; else z;' the if node ends up with a
			// ConditionalNode for b and then a TerminalNode for the else.
			if (LA(1) == 97) {
				theElse = LT(1);
				match(97);
				if ( inputState.guessing==0 ) {
					
					elseNode = new TerminalNode((ASToken)theElse);
					ifStatement.addItem(elseNode);
					
				}
				substatementContentsBlock(elseNode.getContentsNode());
			}
			else if (!_tokenSet_4.member(LA(1))) {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
	}
	
/**
 * Parses 'switch (expr) { case e: ... default: ... }'. Each case becomes a ConditionalNode and the
 * default a TerminalNode, added in source order to the SwitchNode's contents. A case's end is set
 * only when the next case is read, so the last case gets no end from this rule. A second default
 * throws NoViableAltException, which this rule does not catch.
 */
public final void switchStatement(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  startToken = null;
		Token  caseToken = null;
		Token  defaultToken = null;
		Token  colonToken = null;
		
		SwitchNode switchStatement = null;
		ExpressionNode matchExpression = null;
		ExpressionNode caseExpression = null;
		// switchCase is reused across iterations so the previous case can be ended before the next
		// case token.
		ConditionalNode switchCase = null; 			// A case in a switch statement.
		TerminalNode defaultCase = null;
		boolean defaultFound = false;
		
		startToken = LT(1);
		match(98);
		match(86); // Ensure switch always is folowed (immediately) by an open parenthesis.
		if ( inputState.guessing==0 ) {
			
			disableSemicolonInsertion();
			
		}
		matchExpression = expression();
		if ( inputState.guessing==0 ) {
			
			// The SwitchNode is built after the match expression, which is set only when not null.
			switchStatement = new SwitchNode((ASToken)startToken);
			parentNode.addItem(switchStatement);
			
			if (matchExpression != null)
				switchStatement.setConditionalExpression(matchExpression);
			
		}
		try {
			match(87);
			if ( inputState.guessing==0 ) {
				
				enableSemicolonInsertion();
				
			}
		}
		catch (RecognitionException ex) {
			if ( inputState.guessing==0 ) {
				
				handleParsingError(ex);
				enableSemicolonInsertion();
				
				//recovery: nothing.
				
			}
			else {
				throw ex;
			}
		}
		// The body must open with 42; the rule has no outer try, so a failure here reaches the
		// caller, for example statement, whose catch handles it.
		match(42);
		{ // ( ... )*
			for (;;) {
				// Only 'case' (99) and 'default' (100) keep the loop going; any other token ends
				// it and the closing '}' (43) is expected.
				if ((LA(1) == 99 || LA(1) == 100)) {
					{
						switch ( LA(1)) {
						case 99:
						{
							caseToken = LT(1);
							match(99);
							caseExpression = expression();
							if ( inputState.guessing==0 ) {
								
								if (switchCase != null)
								{
									//before altering the node at all, set where it ends (ends before this case token)
									switchCase.endBefore((ASToken)caseToken);
								}
								
								// The case's condition is the expression parsed after 'case'; its
								// contents are filled afterwards by caseContentsBlock.
								switchCase = new ConditionalNode((ASToken)caseToken);
								switchStatement.getContentsNode().addItem(switchCase);
								switchCase.setConditionalExpression(caseExpression);
								
							}
							try {
								// A missing ':' after a case is handled and parsing continues with
								// the case contents.
								match(40);
							}
							catch (RecognitionException ex) {
								if(inputState.guessing != 0)
									throw ex;
								//recovery: nothing.
								handleParsingError(ex);
							}
							{
								// A case may be empty: when the next token is '}' (43), 'case'
								// (99) or 'default' (100), no contents are read, so 'case 1: case
								// 2: f();' gives an empty first case and f() in the second.
								if (_tokenSet_5.member(LA(1))) {
									caseContentsBlock(switchCase.getContentsNode());
								}
								else if (LA(1) != 43 && LA(1) != 99 && LA(1) != 100) {
									throw new NoViableAltException(LT(1), getFilename());
								}
							}
							break;
						}
						case 100:
						{
							defaultToken = LT(1);
							match(100);
							if ( inputState.guessing==0 ) {
								
								// defaultFound records the first default; a second one throws
								// before a node is made for it.
								if (defaultFound)
								{
									throw new NoViableAltException(defaultToken, getFilename());
								}
								else
									defaultFound = true;
								
								// The default clause is a TerminalNode and, unlike a case, is
								// ended right after its ':' when that colon is matched.
								defaultCase = new TerminalNode((ASToken)defaultToken);
								switchStatement.getContentsNode().addItem(defaultCase);
								
							}
							try {
								colonToken = LT(1);
								match(40);
								if ( inputState.guessing==0 ) {
									
									defaultCase.endAfter(colonToken);
									
								}
							}
							catch (RecognitionException ex) {
								if(inputState.guessing != 0)
									throw ex;
								//recovery: nothing.
								handleParsingError(ex);
							}
							{
								if (_tokenSet_5.member(LA(1))) {
									caseContentsBlock(defaultCase.getContentsNode());
								}
								else if (LA(1) != 43 && LA(1) != 99 && LA(1) != 100) {
									throw new NoViableAltException(LT(1), getFilename());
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
				else {
					break;
				}
				
			}
		}
		// The closing '}' is matched outside any try, so a missing one propagates to the caller.
		match(43);
	}
	
/**
 * Parses 'do body while (cond)' into a WhileLoopNode made from the 'do' token; the body is read
 * before the condition, and the condition is set on the node once parsed. A trailing ';' is
 * optional. Errors outside the ')' match are handled by the outer catch.
 */
public final void doWhileLoop(
		ContainerNode container
	) throws RecognitionException, TokenStreamException {
		
		Token  doToken = null;
		
		WhileLoopNode whileNode = null;
		ExpressionNode exp = null;
		
		try {
			doToken = LT(1);
			match(88);
			if ( inputState.guessing==0 ) {
				
				whileNode = new WhileLoopNode((ASToken)doToken);
				container.addItem(whileNode);
				
			}
			// The body is parsed first, so its nodes land in the loop's contents before the
			// condition exists.
			substatementContentsBlock(whileNode.getContentsNode());
			match(89);
			match(86); // Ensure WHILE is always folowed (immediately) by an open parantheses.
			if ( inputState.guessing==0 ) {
				
				disableSemicolonInsertion();
				
			}
			exp = expression();
			if ( inputState.guessing==0 ) {
				
				whileNode.setConditionalExpression(exp);
				
			}
			try {
				match(87);
				if ( inputState.guessing==0 ) {
					
					enableSemicolonInsertion();
					
				}
			}
			catch (RecognitionException ex) {
				if ( inputState.guessing==0 ) {
					
					handleParsingError(ex);
					enableSemicolonInsertion();
					
					//recovery: nothing.
					
				}
				else {
					throw ex;
				}
			}
			// matchOptionalSemicolon accepts 'do x++; while (c)' with or without the final ';'.
			if ( inputState.guessing==0 ) {
				matchOptionalSemicolon();
			}
		}
		catch (RecognitionException ex) {
			if ( inputState.guessing==0 ) {
				handleParsingError(ex);
			}
			else {
				throw ex;
			}
		}
	}
	
/**
 * Parses 'while (cond) body' into a WhileLoopNode. Unlike doWhileLoop it has no outer catch, so an
 * error in the keyword, the '(' or the body's first token reaches the caller.
 */
public final void whileLoop(
		ContainerNode container
	) throws RecognitionException, TokenStreamException {
		
		Token  whileToken = null;
		
		WhileLoopNode whileNode = null;
		ExpressionNode exp = null;
		
		// The node is built after the condition, so the condition expression is set on it
		// immediately.
		whileToken = LT(1);
		match(89);
		match(86); // Ensure WHILE is always folowed (immediately) by an open parantheses.
		if ( inputState.guessing==0 ) {
			
			disableSemicolonInsertion();
			
		}
		exp = expression();
		if ( inputState.guessing==0 ) {
			
			whileNode = new WhileLoopNode((ASToken)whileToken);
			container.addItem(whileNode);
			
			whileNode.setConditionalExpression(exp);
			
		}
		try {
			match(87);
			if ( inputState.guessing==0 ) {
				
				enableSemicolonInsertion();
				
			}
		}
		catch (RecognitionException ex) {
			if ( inputState.guessing==0 ) {
				
				handleParsingError(ex);
				enableSemicolonInsertion();
				
				//recovery: nothing.
				
			}
			else {
				throw ex;
			}
		}
		// The loop body goes into the node's contents node and may be braced, empty or a single
		// statement.
		substatementContentsBlock(whileNode.getContentsNode());
	}
	/**
	 * Gates the optional initializer in forLoop: forInitializer runs only when LA(1) is a member.
	 */
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	/**
	 * Tokens allowed right after '(' when there is no initializer; anything outside it raises
	 * NoViableAltException.
	 */
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	/**
	 * Item loop set for substatementContentsBlock and caseContentsBlock: another
	 * substatementContents is read while LA(1) is a member.
	 */
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	/**
	 * In substatementContents, a member starts a substatement.
	 */
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	/**
	 * In substatementContents, a member that is not in _tokenSet_9 starts an annotatable directive
	 * with acceptType false.
	 */
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());

	/**
	 * Parses 'for (...) body', also the for-in forms. Every part between the parentheses goes into
	 * the ForLoopNode's conditional statements node and the body into its contents node. Trace for
	 * 'for (i = 0; i < n; i++)': forInitializer reads 'i = 0'; then ';' gives counter 1 and reads
	 * 'i < n'; ';' gives counter 2 and reads 'i++'; the next token is ')', so the loop ends and
	 * ')' is matched.
	 */
	public final void forLoop(
		ContainerNode containerNode) throws RecognitionException, TokenStreamException
	{

		Token  forKeyword = null;
		Token  openParen = null;
		Token  parenClose = null;

		ForLoopNode node = null;
		ContainerNode forContainer = null;

		// counts the semicolons read between the parentheses; at most three are taken
		int counter = 0;
	
		forKeyword = LT(1);
		match(85);
		openParen = LT(1);
		match(86);
		if ( inputState.guessing==0 ) {
			// The conditional statements node starts after '(' and is ended before ')' once that
			// is matched.
			node = new ForLoopNode((ASToken)forKeyword);
			node.getConditionalStatementsNode().startAfter(openParen);
			containerNode.addItem(node);
			
			forContainer = node.getConditionalStatementsNode();
		}
		{
		// The initializer is optional: an expression list or a 'var' list when LA(1) is in
		// _tokenSet_6, nothing when it is in _tokenSet_7.
		if ((_tokenSet_6.member(LA(1)))) {
			forInitializer(forContainer);
		}
		else if (!(_tokenSet_7.member(LA(1)))) {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		{
		// If the initializer is followed by neither ';' nor ')', an expression list is read
		// directly into the same container.
		if (LA(1) != 74 && LA(1) != 87) {
			if ((_tokenSet_3.member(LA(1)))) {
				listExpression(forContainer);
			}
			else if (LA(1) != 87) {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		else {
			// Each pass takes one ';' and then either an expression list or nothing, so empty
			// sections as in 'for (;;)' are allowed; the counter test stops the loop once three
			// semicolons have been taken.
			while ((LA(1)==74) && (counter <= 2)) {
				match(74);
				if ( inputState.guessing==0 ) {
					counter++;
				}
				// Expression starts listed explicitly; after 'i < n' the list stops at the next
				// ';' or ')'.
				switch ( LA(1)) {
				case 25:
				case 26:
				case 27:
				case 28:
				case 31:
				case 32:
				case 41:
				case 44:
				case 69:
				case 70:
				case 79:
				case 81:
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
				{
					listExpression(forContainer);
					// continue goes back to the while test, which checks for another ';' and the
					// counter.
					continue;
				}
				case 74:
				case 87:
				{
					continue;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
			}
		}
		}
		try {
			parenClose = LT(1);
			match(87);
			if ( inputState.guessing==0 ) {
				// For 'for (i = 0; i < n; i++)' the container covers exactly 'i = 0; i < n; i++'.
				forContainer.endBefore(parenClose);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				handleParsingError(ex);
			} else {
				throw ex;
			}
		}
		// If ')' is missing, the error is handled and the body is still parsed into the contents
		// node.
		substatementContentsBlock(node.getContentsNode());
	}

	/**
	 * Parses 'with (expr) body' into a WithNode whose conditional expression is the target;
	 * semicolon insertion is off while the target is read, as for if and while.
	 */
	public final void withBlock(
		ContainerNode containerNode
	) throws RecognitionException, TokenStreamException {
		Token  withTok = null;

		WithNode node = null;
		ExpressionNode targetNode = null;

		withTok = LT(1);
		match(92);
		match(86);
		if ( inputState.guessing==0 ) {
			disableSemicolonInsertion();
		}
		targetNode = expression();
		if ( inputState.guessing==0 ) {
		
			// The node is built after the target, so the target is set right away and the node
			// added.
			node = new WithNode((ASToken)withTok);
			node.setConditionalExpression(targetNode);
			containerNode.addItem(node);
		}
		try {
			match(87);
			if ( inputState.guessing==0 ) {
				enableSemicolonInsertion();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				handleParsingError(ex);
				enableSemicolonInsertion();
			} else {
			  throw ex;
			}
		}
		// The body is a braced, empty or single-statement block in the node's contents.
		substatementContentsBlock(node.getContentsNode());
	}

	/**
	 * Parses 'break' or 'continue' with an optional label identifier, then an optional ';'. The
	 * node is added as soon as the keyword is read, and the label is set on it when present.
	 */
	public final void iterationFlowStatement(
		ContainerNode container
	) throws RecognitionException, TokenStreamException {
		
		IterationFlowNode node = null;
		IdentifierNode idNode = null;
		ASToken keyword = null;
		
		try {      // for error handling
			keyword=flowKeyword();
			if ( inputState.guessing==0 ) {
			
				node = new IterationFlowNode(keyword);
				container.addItem(node);
			}
			{
			// A label follows only as TOKEN_IDENTIFIER (79); otherwise the next token must be in
			// _tokenSet_4, as in 'break;' or 'break }'.
			if ((LA(1)==79)) {
				idNode=typeName();
				if ( inputState.guessing==0 ) {
					node.setLabel(idNode);
				}
			}
			else if (!(_tokenSet_4.member(LA(1)))) {
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			if ( inputState.guessing==0 ) {
				matchOptionalSemicolon();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				handleParsingError(ex);
			} else {
			  throw ex;
			}
		}
	}

	/**
	 * Parses 'return [expr]'. The node is added before the value, so a return whose expression
	 * fails still appears in the tree; with no value the next token must be in _tokenSet_4. A
	 * trailing ';' is optional.
	 */
	public final void returnStatement(
		ContainerNode containerNode
	) throws RecognitionException, TokenStreamException {
		Token  retKeyword = null;

		ExpressionNode node = null;
		ExpressionNode expNode = null;
		retKeyword = LT(1);
		match(83);
		if ( inputState.guessing==0 ) {
		
			// No surrounding try: a failed match of the keyword itself reaches the caller.
			node = new ReturnStatementNode((ASToken)retKeyword);
			containerNode.addItem(node);
		}
		{
		// The value is optional; its errors are handled locally so the following optional ';' is
		// still tried.
		if ((_tokenSet_3.member(LA(1)))) {
			try {      // for error handling
				expNode=expression();
				if ( inputState.guessing==0 ) {
					((ReturnStatementNode)node).setStatementExpression(expNode);
				}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing==0) {
					handleParsingError(ex);
				} else {
				  throw ex;
				}
			}
		}
		else if (!(_tokenSet_4.member(LA(1)))) {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		// 'return' at the end of a line with no ';' is accepted.
		if ( inputState.guessing==0 ) {
			matchOptionalSemicolon();
		}
	}

	/**
	 * Parses 'throw [expr]' exactly like returnStatement, with a ThrowsStatementNode instead: node
	 * first, optional value, optional ';'.
	 */
	public final void throwsStatement(
		ContainerNode containerNode
	) throws RecognitionException, TokenStreamException {
		Token  throwKeyword = null;

		ExpressionNode node = null;
		ExpressionNode expNode = null;
		throwKeyword = LT(1);
		match(84);
		if ( inputState.guessing==0 ) {
		
			node = new ThrowsStatementNode((ASToken)throwKeyword);
			containerNode.addItem(node);	
		}
		{
		if ((_tokenSet_3.member(LA(1)))) {
			try {      // for error handling
				expNode=expression();
				if ( inputState.guessing==0 ) {
					((ThrowsStatementNode)node).setStatementExpression(expNode);
				}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing==0) {
					handleParsingError(ex);
				} else {
				  throw ex;
				}
			}
		}
		else if (!(_tokenSet_4.member(LA(1)))) {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		if ( inputState.guessing==0 ) {
			matchOptionalSemicolon();
		}
	}

	/**
	 * Parses 'try block catch (...) block ... [finally block]'. The TryNode is added first; the
	 * try body goes into its contents, each catch is added by catchBlock, and a finally block
	 * becomes a TerminalNode registered with addFinallyBlock.
	 */
	public final void tryCatchBlock(
		ContainerNode containerNode
	) throws RecognitionException, TokenStreamException {
		Token  tryToken = null;
		Token  finallyKeyword = null;

		TryNode node = null;

		TerminalNode tNode = null;
		tryToken = LT(1);
		match(93);
		if ( inputState.guessing==0 ) {

			node = new TryNode((ASToken)tryToken);

			containerNode.addItem(node);
		}
		// statementBlock needs an opening brace or the single token 41; an unbraced statement is
		// not accepted as a try body.
		statementBlock(node.getContentsNode());
		{
		// Any number of catch clauses (95), including none, each handled by catchBlock.
		_loop309:
		do {
			if ((LA(1)==95)) {
				catchBlock(node);
			}
			else {
				break _loop309;
			}
			
		} while (true);
		}
		{
		// 94 is TOKEN_KEYWORD_FINALLY; its block goes into the TerminalNode's contents.
		switch ( LA(1)) {
		case 94:
		{
			finallyKeyword = LT(1);
			match(94);
			if ( inputState.guessing==0 ) {
			
				tNode = new TerminalNode((ASToken)finallyKeyword);

				node.addFinallyBlock(tNode);
			}
			statementBlock(tNode.getContentsNode());
			break;
		}
		// Tokens that may follow a try statement without finally; anything else raises
		// NoViableAltException, uncaught here.
		case 1:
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
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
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
		case 60:
		case 62:
		case 63:
		case 66:
		case 67:
		case 69:
		case 70:
		case 73:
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
		case 97:
		case 98:
		case 99:
		case 100:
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
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
	}

	/**
	 * Parses an assignment expression: an operator expression, then any '= rhs' suffixes, each
	 * wrapping the node so far as the left side of an AssignmentExpressionNode. For 'x = y ? a :
	 * b', the right side is read by operatorExpression, which handles '?' itself, giving
	 * AssignmentExpressionNode(x, TernaryExpressionNode(y, a, b)).
	 */
	public final ExpressionNode  expression() throws RecognitionException, TokenStreamException {
		ExpressionNode node;
		
		Token  op = null;
		ExpressionNode operand;
		ExpressionNode left;
		ExpressionNode right;
		node = null;
		operand = null;
		left = null;
		right = null;
		
		try {      // for error handling
			// false means not inside an XML binding block, so anonymous functions and XML literals
			// are allowed as operands.
			node=operatorExpression(false);
			{
			_loop756:
			do {
				// 59 is TOKEN_OPERATOR_ASSIGNMENT; each one takes a full operatorExpression as the
				// right side.
				if ((LA(1)==59)) {
					op = LT(1);
					match(59);
					operand=operatorExpression(false);
					if ( inputState.guessing==0 ) {
					
						node = new AssignmentExpressionNode(node, (ASToken)op, operand);
					
					}
				}
				else if ((LA(1)==104)) {
					// 104 is TOKEN_OPERATOR_TERNARY; this branch wraps the node so far as the
					// condition, and both branches are full expressions.
					match(104);
					left=expression();
					if ( inputState.guessing==0 ) {
					
						node = new TernaryExpressionNode(node);
						((TernaryExpressionNode)node).setLeftExpression(left);
					}
					match(40);
					right=expression();
					if ( inputState.guessing==0 ) {
					
						((TernaryExpressionNode)node).setRightExpression(right);
					
					}
				}
				else {
					break _loop756;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				handleParsingError(ex);
			} else {
			  throw ex;
			}
		}
		return node;
	}

	/**
	 * Turns a label token (82) into a NonResolvingIdentifierNode spanning it; the caller matches
	 * the ':' after it.
	 */
	public final IdentifierNode  labelName() throws RecognitionException, TokenStreamException {
		IdentifierNode nameNode = null;
		
		Token  name = null;
		
		name = LT(1);
		match(82);
		if ( inputState.guessing==0 ) {
		
			// An empty text is used only if the token is null.
			nameNode = new NonResolvingIdentifierNode(name != null ? name.getText() : "");
			nameNode.span(name);
		}
		return nameNode;
	}

	/**
	 * Parses a statement where a single statement may stand, as a labelled target or the body of
	 * if, while, for and with. abbrev is true when the body is one unbraced statement; then
	 * import, use, nested blocks and try are refused and fall to the expression test or
	 * NoViableAltException. Unlike statement it also accepts namespace definitions, var and const.
	 * exitCondition goes to consumeUntilKeywordOrIdentifier after an error.
	 */
	public final void substatement(
		ContainerNode containerNode, boolean abbrev, int exitCondition
	) throws RecognitionException, TokenStreamException {
		
		IdentifierNode lblName = null;
		ExpressionNode child = null;
		
		try {      // for error handling
			// Keyword statements are accepted whatever abbrev is.
			switch ( LA(1)) {
			case 82:
			{
				lblName=labelName();
				match(40);
				if ( inputState.guessing==0 ) {
					containerNode.addItem(lblName);
				}
				// Labels may be stacked, as in 'a: b: x++;', which recurses once per label with
				// the same abbrev and exitCondition.
				substatement(containerNode, abbrev, exitCondition);
				break;
			}
			case 96:
			{
				ifStatement(containerNode);
				break;
			}
			case 98:
			{
				switchStatement(containerNode);
				break;
			}
			case 85:
			{
				forLoop(containerNode);
				break;
			}
			case 89:
			{
				whileLoop(containerNode);
				break;
			}
			case 88:
			{
				doWhileLoop(containerNode);
				break;
			}
			case 92:
			{
				withBlock(containerNode);
				break;
			}
			case 90:
			case 91:
			{
				iterationFlowStatement(containerNode);
				break;
			}
			case 83:
			{
				returnStatement(containerNode);
				break;
			}
			case 84:
			{
				throwsStatement(containerNode);
				break;
			}
			// A namespace declaration is allowed here, although statement has no branch for it.
			case 50:
			{
				namespace(containerNode);
				break;
			}
			case 19:
			case 80:
			{
				variableDef(containerNode);
				break;
			}
			case 6:
			{
				defaultXMLStatement(containerNode);
				break;
			}
			default:
			{
				// These three forms are accepted only inside braces, where abbrev is false; as an
				// unbraced body, 'if (c) import x;' ends in NoViableAltException.
				if ((LA(1)==48 || LA(1)==49) && !abbrev) {
					pragmas(containerNode);
				}
				else if ((LA(1)==41 || LA(1)==42) && !abbrev) {
					innerBlock(containerNode);
				}
				else if ((LA(1)==93) && !abbrev) {
					tryCatchBlock(containerNode);
				}
				else if ((_tokenSet_3.member(LA(1)))) {
					// Expression statement; a trailing ';' is optional.
					child=expression();
					{
					_loop316:
					do {
						if ((LA(1)==39)) {
							match(39);
							expression();
							if ( inputState.guessing==0 ) {
							
								containerNode.addItem(child);
							
							}
						}
						else {
							break _loop316;
						}
						
					} while (true);
					}
					if ( inputState.guessing==0 ) {
					
						containerNode.addItem(child);
						matchOptionalSemicolon();
					}
				}
				else {
					throw new NoViableAltException(LT(1), getFilename());
				}
				break;
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				handleParsingError(ex);
				consumeUntilKeywordOrIdentifier(exitCondition);
			} else {
			  throw ex;
			}
		}
	}

	/**
	 * Parses 'default xml namespace = expr': token 6 (TOKEN_DIRECTIVE_DEFAULT_XML), '=' and an
	 * operator expression. The node is added before the value, which is set afterwards. There is
	 * no catch here, so errors reach the caller.
	 */
	public final void defaultXMLStatement(
		ContainerNode containerNode
	) throws RecognitionException, TokenStreamException {
		Token  tok = null;

		DefaultXMLStatementNode node = null;
		ExpressionNode exp = null;
	
		tok = LT(1);
		match(6);
		
		if ( inputState.guessing==0 ) {
			
			node = new DefaultXMLStatementNode(new KeywordNode((IASToken)tok));
			containerNode.addItem(node);
		}
		// The '=' is required; its mismatch propagates.
		match(59);
		exp=operatorExpression(false);
		if ( inputState.guessing==0 ) {
			node.setExpressionNode(exp);
		}
	}

	/**
	 * Parses a brace block that stands as a directive. The BlockNode is created and added before
	 * any token is matched and outside the guessing test. Items inside are full directives with
	 * acceptType false and 43 (TOKEN_BLOCK_CLOSE) for recovery.
	 */
	public final void block(ContainerNode containerNode) throws RecognitionException, TokenStreamException {
		
		Token emptyBlock = null;
		Token blockOpen = null;
		Token  blockClose = null;
		
		//
		// A block node is always created, even for an empty block
		//
		
		BlockNode blockNode = new BlockNode();
		containerNode.addItem(blockNode);
		
		// 42 opens a block with items; 41 is the single-token form given to
		// setOffsetsOfEmptyBlock.
		switch ( LA(1)) {
		case 42:
		{
			blockOpen = LT(1);
			match(42);
			if ( inputState.guessing==0 ) {
				blockNode.startAfter(blockOpen);
			}
			{
			_loop363:
			do {
				if ((_tokenSet_2.member(LA(1)))) {
					// Items are directives, not bodyContents as in innerBlock, so the same tokens
					// are accepted as at class-body level apart from component blocks.
					directives(blockNode, false, 43);
				}
				else {
					break _loop363;
				}
				
			} while (true);
			}
			try {
				blockClose = LT(1);
				match(43);
				if ( inputState.guessing==0 ) {
					blockNode.endBefore(blockClose);
				}
			}
			catch (RecognitionException ex) {
				// While guessing the exception is rethrown, which skips both calls; otherwise
				// endContainerAtError runs before handleParsingError, the same order as the other
				// close matches.
				if (inputState.guessing == 0) {
					this.endContainerAtError(ex, blockNode);
				} else {
					throw ex;
				}
				handleParsingError(ex);
			}
			break;
		}
		case 41:
		{
			emptyBlock = LT(1);
			match(41);
			
			if ( inputState.guessing==0 ) {
				setOffsetsOfEmptyBlock((ASToken)emptyBlock, blockNode);
			}
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}

	/**
	 * Reads the items of an already opened block through bodyContents while LA(1) is in
	 * _tokenSet_2, then the closing 43. Items that are classes or interfaces reach
	 * annotatableDirective with acceptType false and fail there.
	 */
	public final void blockContents(
		BlockNode containerNode	) throws RecognitionException, TokenStreamException {
		
		Token  blockClose = null;
		
		
		while(true) {
			if ( (_tokenSet_2.member(LA(1))) ) {
				// 43 is passed so error recovery inside bodyContents gets the block's closing
				// token type.
				bodyContents(containerNode, 43);
			}
			else {
				break;
			}
			
		}
		
		try {
			blockClose = LT(1);
			match(43);
			if ( inputState.guessing==0 ) {
				containerNode.endBefore(blockClose);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				this.endContainerAtError(ex, containerNode);
				
				handleParsingError(ex);
			} else {
			  throw ex;
			}
		}
	}

	/**
	 * Parses a braced block for try, catch and finally: either 42 followed by blockContents, or
	 * the single token 41 given to setOffsetsOfEmptyBlock. Any other token throws, uncaught here.
	 */
	public final void statementBlock(
		BlockNode blockNode 	) throws RecognitionException, TokenStreamException {
		
		Token emptyBlock = null;
		Token blockOpen = null;
		
		switch ( LA(1)) {
		case 42:
		{
			blockOpen = LT(1);
			match(42);
			if ( inputState.guessing==0 ) {
				blockNode.startAfter(blockOpen);
			}
			{
			blockContents(blockNode);
			}
			break;
		}
		case 41:
		{
			emptyBlock = LT(1);
			match(41);
			
			if ( inputState.guessing==0 ) {
				setOffsetsOfEmptyBlock((ASToken)emptyBlock, blockNode);
			}
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}

	/**
	 * Parses the body of if, else, while, do, for and with. Three shapes are accepted: the single
	 * token 41, a '{...}' block whose items are read with abbrev false, or one unbraced item read
	 * with abbrev true. For 'if (a) x++;' the single x++ goes straight into contentsNode with no
	 * brace to mark its end.
	 */
	public final void substatementContentsBlock(
		BlockNode contentsNode
	) throws RecognitionException, TokenStreamException {
		
		Token emptyBlock = null;
		Token blockOpen = null;
		Token  blockClose = null;
		
		
		// The single-token form gets its offsets from setOffsetsOfEmptyBlock.
		if ((LA(1)==41)) {
			emptyBlock = LT(1);
			match(41);
			
			if ( inputState.guessing==0 ) {
				setOffsetsOfEmptyBlock((ASToken)emptyBlock, contentsNode);
			}
			
		}
		else if ((LA(1)==42)) {
			blockOpen = LT(1);
			match(42);
			if ( inputState.guessing==0 ) {
				contentsNode.startAfter(blockOpen);
			}
			{
			_loop369:
			do {
				// Inside braces items are read with abbrev false, so imports, use, nested blocks
				// and try are allowed.
				if ((_tokenSet_8.member(LA(1)))) {
					substatementContents(contentsNode, false);
				}
				else {
					break _loop369;
				}
				
			} while (true);
			}
			try {
				blockClose = LT(1);
				match(43);
				if ( inputState.guessing==0 ) {
					contentsNode.endBefore(blockClose);
				}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing==0) {
					this.endContainerAtError(ex, contentsNode);
					handleParsingError(ex);
				} else {
					throw ex;
				}
			}
		}
		else if ((_tokenSet_8.member(LA(1)))) {
			// Exactly one item without braces, read with abbrev true; a second statement after it
			// belongs to the enclosing container.
			substatementContents(contentsNode, true);
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}

	/**
	 * Parses one item of a statement body: a lone ';', a substatement when LA(1) is in
	 * _tokenSet_9, or else a definition-like directive with acceptType false when in _tokenSet_10.
	 * Errors are handled here without skipping tokens.
	 */
	public final void substatementContents(
		BlockNode containerNode, boolean abbrev
	) throws RecognitionException, TokenStreamException {
		
		try {      // for error handling
			if ((LA(1)==74)) {
				emptyStatement();
			}
			else if ((_tokenSet_9.member(LA(1)))) {
				// -1 is passed as exitCondition, the same value file uses at top level.
				substatement(containerNode, abbrev, -1);
			}
			else if ((_tokenSet_10.member(LA(1)))) {
				annotatableDirective(containerNode, false);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				handleParsingError(ex);
			} else {
			  throw ex;
			}
		}
	}

	/**
	 * Fills the contents of one case or default clause. After ':' a case may hold the single token
	 * 41, a '{...}' block, a 44/45 pair (TOKEN_LITERAL_OBJECT_OPEN and CLOSE), or a run of
	 * unbraced items. After a closing brace, further items are still read into the same contents
	 * with abbrev true, so in 'case 1: { a(); } b();' both a() and b() land in that case.
	 */
	public final void caseContentsBlock(
		BlockNode contentsNode
	) throws RecognitionException, TokenStreamException {
		
		Token emptyBlock = null;
		Token blockOpen = null;
		Token  blockClose = null;
		Token  blockOpen1 = null;
		Token  blockClose1 = null;
		
		
		// The single-token body gets its offsets from setOffsetsOfEmptyBlock.
		if ((LA(1)==41)) {
			emptyBlock = LT(1);
			match(41);
			
			if ( inputState.guessing==0 ) {
				setOffsetsOfEmptyBlock((ASToken)emptyBlock, contentsNode);
			}
			
		}
		else if ((LA(1)==42)) {
			blockOpen = LT(1);
			match(42);
			if ( inputState.guessing==0 ) {
				contentsNode.startAfter(blockOpen);
			}
			{
			_loop375:
			do {
				if ((_tokenSet_8.member(LA(1)))) {
					substatementContents(contentsNode, false);
				}
				else {
					break _loop375;
				}
				
			} while (true);
			}
			try {
				blockClose = LT(1);
				match(43);
				if ( inputState.guessing==0 ) {
					contentsNode.endBefore(blockClose);
				}
				{
				// Items after the closing brace but before the next case stay in this case's
				// contents.
				_loop377:
				do {
					if ((_tokenSet_8.member(LA(1)))) {
						substatementContents(contentsNode, true);
					}
					else {
						break _loop377;
					}
					
				} while (true);
				}
			}
			catch (RecognitionException ex) {
				if (inputState.guessing==0) {
					this.endContainerAtError(ex, contentsNode);
					handleParsingError(ex);
				} else {
					throw ex;
				}
			}
		}
		else if ((LA(1)==44)) {
			// 44 is also accepted as a block opener here, closed by 45; its close has no try, so a
			// missing 45 reaches switchStatement's caller.
			blockOpen1 = LT(1);
			match(44);
			if ( inputState.guessing==0 ) {
				contentsNode.startAfter(blockOpen1);
			}
			{
			_loop379:
			do {
				if ((_tokenSet_8.member(LA(1)))) {
					substatementContents(contentsNode, false);
				}
				else {
					break _loop379;
				}
				
			} while (true);
			}
			blockClose1 = LT(1);
			match(45);
			if ( inputState.guessing==0 ) {
				contentsNode.endBefore(blockClose1);
			}
			{
			_loop381:
			do {
				if ((_tokenSet_8.member(LA(1)))) {
					substatementContents(contentsNode, true);
				}
				else {
					break _loop381;
				}
				
			} while (true);
			}
		}
		else if ((_tokenSet_5.member(LA(1)))) {
			{
			// With no braces, items are read with abbrev false while LA(1) is in _tokenSet_8, so a
			// case may hold several statements, including nested blocks and try.
			_loop383:
			do {
				if ((_tokenSet_8.member(LA(1)))) {
					substatementContents(contentsNode, false);
				}
				else {
					break _loop383;
				}
				
			} while (true);
			}
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}

	/**
	 * Consumes a lone ';' (74) and builds no node.
	 */
	public final void emptyStatement() throws RecognitionException, TokenStreamException {
		
		match(74);
	}

	/**
	 * Matches one or more stop directive tokens (124) in a row and returns one StopNode made from
	 * the first; the caller adds it. Outside guessing the result is never null; while guessing it
	 * is null.
	 */
	public final StopNode  stopDirective() throws RecognitionException, TokenStreamException {
		StopNode node;
		
		Token  stopDirectiveToken = null;
		node = null;
		
		stopDirectiveToken = LT(1);
		match(124);
		{
		// Extra stop tokens are consumed without nodes, so three in a row still give one StopNode.
		_loop360:
		do {
			if ((LA(1)==124)) {
				match(124);
			}
			else {
				break _loop360;
			}
			
		} while (true);
		}
		if ( inputState.guessing==0 ) {
		
			node = new StopNode((ASToken)stopDirectiveToken);
		
		}
		return node;
	}

	/**
	 * Parses one item inside blockContents. Definitions and modifiers go to annotatableDirective
	 * with acceptType false, so class and interface keywords fail there; statement tokens are
	 * listed explicitly and go to statement with exitCondition. After an error, exitCondition is
	 * passed to consumeUntilKeywordOrIdentifier.
	 */
	public final void bodyContents(
		BlockNode containerNode, int exitCondition
	) throws RecognitionException, TokenStreamException {
		
		NodeBase child = null;
		
		
		try {      // for error handling
			// The three groups here match the branches of directives, minus block and component
			// handling; 41 and 42 go to statement, which sends them to innerBlock.
			switch ( LA(1)) {
			case 74:
			{
				emptyStatement();
				break;
			}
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
				annotatableDirective(containerNode, false);
				break;
			}
			case 6:
			case 25:
			case 26:
			case 27:
			case 28:
			case 31:
			case 32:
			case 41:
			case 42:
			case 44:
			case 69:
			case 70:
			case 79:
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
			{
				statement(containerNode, exitCondition);
				break;
			}
			case 48:
			case 49:
			{
				pragmas(containerNode);
				break;
			}
			case 124:
			{
				// A stop directive here is added to the block being filled.
				child = stopDirective();
				if ( inputState.guessing==0 ) {
					containerNode.addItem(child);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing==0) {
				handleParsingError(ex);
				consumeUntilKeywordOrIdentifier(exitCondition);
			} else {
			  throw ex;
			}
		}
	}

   /**
    * Parses a component block delimited by 46 and 47 (TOKEN_COMPONENT_BLOCK_OPEN and CLOSE) into a
    * ComponentBlockNode, whose items are directives with acceptType true, so classes and
    * interfaces may be declared inside. Errors, including a missing close, are handled by the one
    * catch.
    */
   public final void componentBlock(ContainerNode containerNode) throws RecognitionException, TokenStreamException
   {

      Token cb =  null;
      Token cb2 =  null;
      // Created and added before matching, outside the guessing test, like the BlockNode in block
      // and innerBlock.
      ComponentBlockNode blockNode  = new ComponentBlockNode();
      containerNode.addItem( blockNode );

      try
      {      // for error handling
         cb = LT(1);
         match(46);
         if (inputState.guessing==0)
         {
            blockNode.startAfter(cb);
         }
         {    // ( ... )*
            loop10:
               do
               {
                  if ((_tokenSet_2.member(LA(1))))
                     {
                        // 47 is passed so recovery inside directives gets the component block's
                        // closing token type.
                        directives(blockNode, true, 47);
                     }
                  else
                  {
                     break loop10;
                  }

               } while (true);
         }
         cb2 = LT(1);
         match(47);
         if (inputState.guessing==0)
         {
            containerNode.endBefore(cb2);
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
   }


   /**
    * Reads the target of an import: identifiers separated by dots, optionally ending in '*' (101).
    * Each dot wraps the name so far in a FullNameNode with no right side, and the next identifier
    * or '*' becomes that right side. Trace for 'a.b.*': a; '.' gives FNN(a, null); b fills it,
    * FNN(a, b); '.' gives FNN(FNN(a, b), null); '*' fills that, FNN(FNN(a, b), *).
    */
   public final FullNameNode importName()
   throws RecognitionException, TokenStreamException
   {
      FullNameNode n = null;
      Token runt = null;
      Token dot = null;
      Token star1 = null;

      IdentifierNode identNode = null;

      // True while a name is expected: at the start and after each dot; false right after an
      // identifier, so two identifiers in a row end the loop.
      boolean excpectingPackageName = true;

      try
      {
         // The loop runs only while an identifier is expected and present.
         while (LA(1)==79 && excpectingPackageName)
         {
            runt = LT(1);
            this.match(79);
            if ( inputState.guessing == 0 )
            {
               identNode = new IdentifierNode(getText(runt));
               identNode.span(runt);
               // For the first identifier n is still null; it is wrapped only if a dot follows.
               if ( n != null )
                  n.setRight(identNode);

               excpectingPackageName = false;
            }
            switch ( LA(1) )
            {
               case 58:
               {
                  dot = LT(1);
                  this.match(58);
                  if ( inputState.guessing == 0 )
                  {
                     // A dot nests the previous FullNameNode as the left side; for 'a.b.' the
                     // result stays FNN(FNN(a, b), null) until a name or '*' follows.
                     if ( n != null )
                        n = new FullNameNode(n, (ASToken) dot, null);
                     else
                        n = new FullNameNode(identNode, (ASToken) dot, null);
                     excpectingPackageName = true;
                  }
                  break;
               }
               // Tokens that may follow the last identifier when no dot comes; any other token
               // raises NoViableAltException.
               case 1:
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
               case 43:
               case 44:
               case 45:
               case 46:
               case 47:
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
               case 60:
               case 62:
               case 63:
               case 66:
               case 67:
               case 69:
               case 70:
               case 73:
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
               case 97:
               case 98:
               case 99:
               case 100:
               case 101:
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
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }

         // '*' is taken only where a name is expected, after a dot or as the first token; a
         // leading '*' produces no chain, since n is still null.
         if (LA(1)==101 && excpectingPackageName)
         {
            star1 = LT(1);
            this.match(101);

            if ( inputState.guessing == 0 )
            {
               IdentifierNode starNode = new IdentifierNode(getText(star1));
               starNode.span(star1);
               // a leading '*' has no name to attach to
               if ( n != null )
                  n.setRight(starNode);
            }
         }
         else if (!_tokenSet_4.member(LA(1)))
         {
            throw new NoViableAltException(LT(1), getFilename());
         }

         // When only a single identifier was read, n is null at this point.
         if (inputState.guessing==0 && identNode != null && n == null)
         {
            // we only have an identifier followed by a ';'
            // "import foo;" for now, we will make a fake fullname node for it.

            IdentifierNode fakeNode = new IdentifierNode("");
            // The empty right part has zero width at the end of the identifier; for 'import foo;'
            // it starts and ends where foo ends.
            fakeNode.setStart(identNode.getEnd());
            fakeNode.setEnd(identNode.getEnd());
            n = new FullNameNode(identNode, null, fakeNode);
         }

         return n;
      }
      catch (RecognitionException ex)
      {
         if ( inputState.guessing != 0 )
         {
            throw ex;
         }
         else
         {
            handleParsingError(ex);
            return n;
         }
      }
   }



   /**
    * Reads an identifier and any number of '.identifier' parts, each folded by namePart into a
    * left-nested FullNameNode; 'a.b.c' gives FullNameNode(FullNameNode(a, b), c). There is no
    * catch, so a missing identifier reaches the caller.
    */
   public final ExpressionNode fullName() throws RecognitionException, TokenStreamException
   {
      ExpressionNode n = null;

      Token runt = null;

      runt = LT(1);
      this.match(79);
      if ( inputState.guessing == 0 )
      {
         IdentifierNode addlIdent = new IdentifierNode(getText(runt));
         addlIdent.span(runt);
         n = addlIdent;
      }

      // While guessing n stays null, and namePart keeps returning null.
      while ( LA(1) == 58 )
      {
         n = namePart(n);
      }

      return n;
   }


   /**
    * Matches one modifier token, types 52 to 56, and returns it as an ASToken; while guessing it
    * returns null. The five branches differ only in the token type matched.
    */
   public final ASToken modifierToken() throws RecognitionException, TokenStreamException
   {

      Token f = null;
      Token d = null;
      Token o = null;
      Token s = null;
      Token n = null;
      ASToken modifier = null;

      switch (LA(1))
      {
         case 52:
         {
            f = LT(1);
            match(52);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) f;
            }
            break;
         }
         case 53:
         {
            d = LT(1);
            match(53);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) d;
            }
            break;
         }
         case 54:
         {
            o = LT(1);
            match(54);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) o;
            }
            break;
         }
         case 55:
         {
            s = LT(1);
            match(55);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) s;
            }
            break;
         }
         case 56:
         {
            n = LT(1);
            match(56);
            if (inputState.guessing==0)
            {
               modifier = (ASToken) n;
            }
            break;
         }
         default:
         {
            throw new NoViableAltException(LT(1), getFilename());
         }
      }
      return modifier;
   }


   /**
    * Reads a dotted namespace attribute made of 36 parts (HIDDEN_TOKEN_NAMESPACE_PART); a part
    * after a dot may instead be 37 (HIDDEN_TOKEN_NAMESPACE_NAME), which wraps the path so far in a
    * QualifiedNamespaceExpressionNode. For 'a.b.N' with N of type 37 the result is
    * QualifiedNamespaceExpressionNode(FullNameNode(a, b), N).
    */
   public final void qualifiedNamespaceModifier(ContainerNode namespaceNode) throws RecognitionException, TokenStreamException
   {

      Token name = null;
      Token o = null;
      Token name2 = null;
      Token qualifiedNamespace = null;

      // Cleared first so a failed parse leaves no namespace from an earlier directive.
      fNamespace = null;
      ExpressionNode n = null;

      name = LT(1);
      match(36);
      if (inputState.guessing==0)
      {
         IdentifierNode addlIdent = new IdentifierNode(getText(name));
         addlIdent.span(name);
         n = addlIdent;
      }
      {    // ( ... )*
              loop38:
               do
                  {
                     // Each dot must be followed by another part (36) or a namespace name (37);
                     // anything else raises NoViableAltException, uncaught here.
                     if ((LA(1)==58))
                     {
                        o = LT(1);
                        match(58);
                        switch ( LA(1) )
                        {
                           case 36:
                           {
                              name2 = LT(1);
                              this.match(36);
                              if ( inputState.guessing == 0 )
                              {
                                 IdentifierNode addlIdent = new IdentifierNode(getText(name2));
                                 addlIdent.span(name2);
                                 n = new FullNameNode(n, (ASToken) o, addlIdent);
                              }
                              break;
                           }
                           case 37:
                           {
                              qualifiedNamespace = LT(1);
                              this.match(37);
                              if ( inputState.guessing == 0 )
                              {
                                 NamespaceIdentifierNode nsNode = new NamespaceIdentifierNode(getText(qualifiedNamespace));
                                 nsNode.span(qualifiedNamespace);
                                 n = new QualifiedNamespaceExpressionNode(n, (ASToken) o, nsNode);
                              }
                              break;
                           }
                           default:
                           {
                              throw new NoViableAltException(LT(1), getFilename());
                           }
                        }
                     }
                     else
                     {
                        break loop38;
                     }

                  }
               while (true);
      }
      // Only a result that implements INamespaceDecorationNode becomes the pending namespace;
      // otherwise fNamespace stays null.
      if ( inputState.guessing == 0 && n instanceof INamespaceDecorationNode)
      {
         fNamespace = (INamespaceDecorationNode) n;
      }
   }


   /**
    * Reads one identifier token (79) into an IdentifierNode spanning it. Errors are handled here
    * and null returned, so callers receive null for a missing name; functionDefArguments,
    * singleVariableDefExpression's callers and anonymousFunctionDef deal with that differently.
    */
   public final IdentifierNode typeName() throws RecognitionException, TokenStreamException
   {

      Token name = null;
      IdentifierNode name2 = null;

      try
      {      // for error handling
         name = LT(1);
         match(79);
         if (inputState.guessing==0)
         {
            // An empty text is used only if the token is null.
            name2 = new IdentifierNode(name != null ? name.getText() : "");
            name2.span(name);
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
      return name2;
   }


   /**
    * Parses 'function [name](params)[:type] body' used as an expression. A FunctionNode is wrapped
    * in an AnonymousFunctionNode, both starting at the 'function' token (69). Semicolon insertion
    * is off from after the name to after the return type. The body is the single token 41, a
    * function block (72) read by functionContents, or, when the next token is in _tokenSet_12,
    * only brace blocks read by innerBlock, possibly none.
    */
   public final AnonymousFunctionNode  anonymousFunctionDef() throws RecognitionException, TokenStreamException
   {


      Token fun = null;
      Token lp = null;
      Token rp = null;
      Token c = null;
      Token returnEmpty = null;
      Token bodyLCurly = null;

      AnonymousFunctionNode anonymousFunction = null;
      BlockNode body  = null;
      FunctionNode node = null;
      IdentifierNode name = null;
      ExpressionNode returnType = null;
      ContainerNode argumentsContainer = null;

      try
      {      // for error handling
         fun = LT(1);
         // 70 is '(' and means no name; 79 means a named function expression.
         match(69);
         {    // ( ... )?
                 switch ( LA(1) )
                 {
                    case 70:
                    {
                       // do nothing
                       break;
                    }
                    case 79:
                    {
                       name = typeName();
                       break;
                    }
                    default:
                    {
                       throw new NoViableAltException(LT(1), getFilename());
                    }
                 }
         }
         if (inputState.guessing==0)
         {
            // A missing name becomes an empty IdentifierNode with span -1, -1, -1, since it has no
            // token to span.
            if (name == null)
            {
               name = new IdentifierNode("");
               name.span(-1, -1, -1);
            }
            node = new FunctionNode((ASToken) fun, name);
            anonymousFunction = new AnonymousFunctionNode(node);
            node.startBefore(fun);
            anonymousFunction.startBefore(fun);
            body = node.getContents();
            // Switched off before '(' and back on after the return type, so the whole signature is
            // read as one.
            disableSemicolonInsertion();
         }
         lp = LT(1);
         match(70);
         if (inputState.guessing==0)
         {
            argumentsContainer = node.getArgumentsNode();
            argumentsContainer.startAfter(lp);
         }
         {    // ( ... )*
                  loop23:
                  do
                     {
                        // A parameter starts with '...' (78), an identifier (79) or 'var' (80);
                        // functionDefArguments is called while the next token is one of these.
                        if (((LA(1) >= 78) && (LA(1) <= 80)))
                        {
                           functionDefArguments(argumentsContainer);
                        }
                        else
                        {
                           break loop23;
                        }

                     }
                  while (true);
         }
         rp = LT(1);
         match(71);
         if (inputState.guessing==0)
         {
            argumentsContainer.endBefore(rp);
         }
         {    // ( ... )?
            // 40 is TOKEN_COLON; the return type may be a name, '*' or void via typedNameOrStar;
            // without a colon, the next token must be in _tokenSet_11.
            if (LA(1)==40)
            {
               c = LT(1);
               match(40);
               returnType = typedNameOrStar();
               if (inputState.guessing==0)
               {
                  node.setType((ASToken) c, returnType);
               }
            }
            else if (!_tokenSet_11.member(LA(1)))
            {
               throw new NoViableAltException(LT(1), getFilename());
            }
         }
         if (inputState.guessing==0)
         {
            enableSemicolonInsertion();
         }
         // 41 as the whole body goes to setOffsetsOfEmptyBlock with the body node.
         if (LA(1)==41)
         {
            returnEmpty = LT(1);
            match(41);
            if (inputState.guessing==0)
            {
               // if this is an empty function body, set correct offsets
               setOffsetsOfEmptyBlock((ASToken)returnEmpty, body);
            }
         }
         else
         {
            if (LA(1)!=72)
            {
               // Without a function block, brace blocks are gathered into the body by innerBlock
               // and the function returns early, skipping functionContents.
               if (_tokenSet_12.member(LA(1)))
               {
                  while (LA(1)==41 || LA(1)==42)
                  {
                     innerBlock(body);
                  }
                  return anonymousFunction;
               }
               throw new NoViableAltException(LT(1), getFilename());
            }
            bodyLCurly = LT(1);
            match(72);
            if (inputState.guessing==0)
            {
               body.startAfter(bodyLCurly);
            }
            // functionContents reads the items and the closing 73; the start was set just above.
            functionContents(body);
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }

      return anonymousFunction;
   }


   /**
    * Parses the parameters of a function into argumentsContainer, each as an ArgumentNode. Either
    * a rest parameter '...name[:Type]' alone, or normal parameters separated by commas, optionally
    * ended by ', ...name[:Type]'. The comma loop uses a hand-written syntactic predicate so that
    * ', ...' leaves the loop for the rest branch after it.
    */
   public final void functionDefArguments(ContainerNode argumentsContainer) throws RecognitionException, TokenStreamException
   {


      Token ellipsis =  null;
      Token c =  null;
      Token c2 =  null;
      Token c3 =  null;
      Token ellipsis2 =  null;
      Token c4 =  null;

      IdentifierNode type = null;
      ArgumentNode node = null;
      ExpressionNode typeExpression = null;

      try
      {      // for error handling
         // 78 (TOKEN_ELLIPSIS) starts a rest parameter; 79 or 80 a normal parameter list.
         switch (LA(1))
         {
            case 78:
            {
               ellipsis = LT(1);
               match(78);
               // ...<type> case.
               type = typeName();
               // A rest parameter's node gets the name from typeName and, as second argument, an
               // IdentifierNode with text '...' spanning the ellipsis.
               if (inputState.guessing==0)
               {
                  // A missing name becomes an empty identifier placed right after the ellipsis, so
                  // the node still has a position.
                  if (type == null)
                  {
                     type = new IdentifierNode("");
                     type.startAfter(ellipsis);
                     type.endAfter(ellipsis);
                  }

                  typeExpression = new IdentifierNode("...");
                  typeExpression.span(ellipsis);

                  node = new ArgumentNode( type, typeExpression );
                  argumentsContainer.addItem(node);
               }
               {
                  // The optional ':' type after a rest parameter is a single identifier from
                  // typeName, set only when not null.
                  switch ( LA(1) )
                  {
                     case 40:
                     {
                        c3 = LT(1);
                        match(40);
                        type = typeName();
                        if (inputState.guessing==0 && type != null )
                        {
                           node.setType((IASToken) c3, type);
                        }
                        break;
                     }
                     case 71:
                     case 78:
                     case 79:
                     case 80:
                     {
                        // do nothing
                        break;
                     }
                     default:
                     {
                        throw new NoViableAltException(LT(1), getFilename());
                     }
                  }
               }

               break;
            }
            case 79:
            case 80:
            {


               functionArgument(argumentsContainer);
               {    // ( ... )*
                  loop57:
                  do
                  {
                     // The predicate tests whether ',' is followed by an identifier; only then is
                     // another normal parameter read.
                     boolean synPredMatched55 = false;

                     if (((LA(1)==39)))
                     {
                        // mark records the buffer position so the trial can be undone.
                        int _m55 = mark();
                        synPredMatched55 = true;
                        // With guessing above zero, a mismatch is thrown rather than handled, so a
                        // failed trial ends in the catch and sets synPredMatched55 to false.
                        inputState.guessing++;
                        try
                        {
                           {
                              match(39);
                              match(79);
                           }
                        }
                        catch (RecognitionException e55)
                        {
                           synPredMatched55 = false;
                        }
                        // rewind returns to the marked position, so the trial consumes no tokens
                        // whichever way it ended.
                        rewind(_m55);
                        inputState.guessing--;
                     }
                     if ( synPredMatched55 )
                     {
                        c = LT(1);
                        match(39);
                        if (inputState.guessing==0)
                        {
                           // The container's end moves past each comma, so a list with a dangling
                           // ',' still covers it.
                           argumentsContainer.endAfter(c);
                        }
                        functionArgument(argumentsContainer);
                     }
                     else
                     {
                        break loop57;
                     }

                  } while (true);
               }
               {
                  // After the normal parameters, ',' can only introduce a rest parameter, since
                  // the predicate has already refused ', identifier' continuations at this point.
                  switch ( LA(1) )
                  {
                     case 39:
                     {
                        try
                        {
                           c2 = LT(1);
                           match(39);
                           if (inputState.guessing==0)
                           {
                              // As with other commas, the container end moves past this one before
                              // the ellipsis is matched.
                              argumentsContainer.endAfter(c2);
                           }
                           ellipsis2 = LT(1);
                           match(78);

                           // ...<type> case.

                           type = typeName();

                           if (inputState.guessing == 0)
                           {
                              if (type == null)
                              {
                                 type = new IdentifierNode("");
                                 type.startAfter(ellipsis2);
                                 type.endAfter(ellipsis2);
                              }

                              typeExpression = new IdentifierNode("...");
                              typeExpression.span(ellipsis2);

                              node = new ArgumentNode( type, typeExpression );
                              argumentsContainer.addItem(node);
                           }


                           {
                              switch ( LA(1) )
                              {
                                 case 40:
                                 {
                                    c4 = LT(1);
                                    match(40);
                                    type = typeName();
                                    if (inputState.guessing==0 && type != null )
                                    {
                                       node.setType((IASToken) c4, type);
                                    }
                                    break;
                                 }
                                 case 71:
                                 case 78:
                                 case 79:
                                 case 80:
                                 {
                                    // do nothing
                                    break;
                                 }
                                 default:
                                 {
                                    throw new NoViableAltException(LT(1), getFilename());
                                 }
                              }
                           }
                        }
                        catch (RecognitionException ex)
                        {
                           if (inputState.guessing==0)
                           {
                              handleParsingError(ex);
                           }
                           else
                           {
                              throw ex;
                           }
                        }

                        break;
                     }
                     case 71:
                     case 78:
                     case 79:
                     case 80:
                     {
                        // do nothing
                        break;
                     }
                     default:
                     {
                        throw new NoViableAltException(LT(1), getFilename());
                     }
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
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
   }


   /**
    * Reads a type annotation: 'void' (29) becomes an IdentifierNode with the void keyword text, an
    * identifier starts typedName, a dotted name with an optional typed-collection suffix, and '*'
    * (101) becomes an IdentifierNode with the star's text. After a handled error it returns null.
    */
   public final ExpressionNode typedNameOrStar() throws RecognitionException, TokenStreamException
   {


      Token s = null;
      Token v3 = null;

      ExpressionNode typedNode = null;

      try
      {      // for error handling
         switch (LA(1))
         {
            case 29:
            {
               v3 = LT(1);
               match(29);
               if (inputState.guessing==0)
               {
                  // The node gets the keyword constant as text and the span of the void token.
                  typedNode = new IdentifierNode(IASKeywordConstants.VOID);
                  typedNode.span(v3);
               }
               break;
            }
            case 79:
            {
               typedNode = typedName();
               break;
            }
            case 101:
            {
               s = LT(1);
               match(101);
               if (inputState.guessing==0)
               {
                  // The wildcard keeps the token's own text.
                  typedNode = new IdentifierNode(s != null ? s.getText() : "");
                  typedNode.span(s);
               }
               break;
            }
            default:
            {
               throw new NoViableAltException(LT(1), getFilename());
            }
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
      return typedNode;
   }


   /**
    * Reads the directives of a function body with acceptType false and 73
    * (TOKEN_FUNCTION_BLOCK_CLOSE) as recovery token, then the closing 73. The caller has matched
    * the opening token and set the start of body.
    */
   public final void functionContents(BlockNode body) throws RecognitionException, TokenStreamException
   {


      Token rcurly =  null;

      try
      {      // for error handling
         {    // ( ... )*
            loop67:
               do
               {
                  if ((_tokenSet_2.member(LA(1))))
                     {
                        directives( body, false, 73);
                     }
                  else
                  {
                     break loop67;
                  }

               } while (true);
         }
         {
            // The close has its own try so endContainerAtError gets the body node before the error
            // is handled; the outer catch covers only the directive loop.
            try
            {
               rcurly = LT(1);
               match(73);
               if (inputState.guessing==0)
               {
                  body.endBefore(rcurly);
               }
            }
            catch (RecognitionException ex)
            {
               if (inputState.guessing==0)
               {
                  endContainerAtError(ex, body);
                  handleParsingError(ex);
               }
               else
               {
                  throw ex;
               }
            }

         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
   }


   /**
    * Parses 'function [get|set] name(params)[:type]' and returns the node it adds to cont: a
    * GetterNode when 'get' (76) follows the keyword, a SetterNode for 'set' (77), else a
    * FunctionNode. It takes and clears the pending attributes, modifiers, namespace and ASDoc
    * comment in that order. The ':' is recorded with a null type before the type is parsed, so for
    * 'function f():' the node already ends after the colon.
    */
   public final FunctionNode functionDefHeader(ContainerNode cont) throws RecognitionException, TokenStreamException
   {

      Token a = null;
      Token g = null;
      Token s = null;
      Token lp = null;
      Token rp = null;
      Token c2 = null;

      FunctionNode fun = null;

      IdentifierNode type = null;
      ExpressionNode returnType = null;
      ContainerNode argumentsContainer = null;


      try
      {      // for error handling
         a = LT(1);
         match(75);
         {
            // get and set are optional and at most one is taken; an identifier directly means an
            // ordinary function.
            switch ( LA(1) )
            {
               case 76:
               {
                  g = LT(1);
                  match(76);
                  break;
               }
               case 77:
               {
                  s = LT(1);
                  match(77);
                  break;
               }
               case 79:
               {
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }
         try
         {      // for error handling
            // typeName handles its own errors and returns null for a missing name.
            type = typeName();
         }
         catch (RecognitionException ex)
         {
            if (inputState.guessing==0)
            {
               handleParsingError(ex);
               type = new IdentifierNode("");
            }
            else
            {
               throw ex;
            }
         }
         // Node kind follows which keyword token was matched: g for get, s for set, neither for a
         // plain function.
         if (inputState.guessing==0)
         {
            if (g != null)
            {
               fun = new GetterNode((ASToken) a, (ASToken) g, type);
            }
            else if (s != null)
            {
               fun = new SetterNode((ASToken) a, (ASToken) s, type);
            }
            else
            {
               fun = new FunctionNode((ASToken) a, type);
            }
            // Attribute metadata is attached before resetAttributes, so the MetaTagsNode collected
            // by earlier attribute directives moves onto this function.
            fun.setMetaTags(getCurrentAttributes());
            resetAttributes();
            fun.setModifiers(storeModifiers(fun));
            if (fNamespace == null)
            {
               resetNamespace();

            }
            fun.setNamespace(fNamespace);
            fNamespace = null;
            fun.setICommentRef(fLastComment);
            fLastComment = null;

            // The node is added, then started at 'function'; its arguments node is filled by
            // functionDefArguments and runs from after '(' to before ')'.
            cont.addItem(fun);
            fun.startBefore(a);
         }
         lp = LT(1);
         match(70);
         if (inputState.guessing==0)
         {
            argumentsContainer = fun.getArgumentsNode();
            argumentsContainer.startAfter(lp);
         }
         {    // ( ... )*
             loop78:
               do
               {
                  // Parameters start with '...', an identifier or 'var'; each call may read
                  // several comma-separated ones.
                  if (((LA(1) >= 78) && (LA(1) <= 80)))
                  {
                     functionDefArguments(argumentsContainer);
                  }
                  else
                  {
                     break loop78;
                  }

               } while (true);
         }
         {
            try
            {      // for error handling
               rp = LT(1);
               match(71);
               if (inputState.guessing==0)
               {
                  argumentsContainer.endBefore(rp);
               }
            }
            catch (RecognitionException ex)
            {
               if (inputState.guessing==0)
               {
                  handleParsingError(ex);
               }
               else
               {
                  throw ex;
               }
            }

         }
         {
            switch (LA(1))
            {
               case 40:
               {
                  c2 = LT(1);
                  match(40);
                  if (inputState.guessing==0)
                  {
                     fun.endAfter(c2);
                     // Recording the colon first means a failed return type still leaves the colon
                     // attached to the node.
                     fun.setType((ASToken) c2, null /* returnType is set below */);
                  }
                  returnType = typedNameOrStar();
                  if (inputState.guessing==0)
                  {
                     fun.setType((ASToken) c2, returnType);
                  }
                  break;
               }
               // No return type: 41, 72 or 74 must follow, the three body forms functionDef
               // accepts.
               case 41:
               case 72:
               case 74:
               {
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }
      }
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }

      return fun;
   }


   /**
    * Parses one parameter 'name[:type][=default]' into an ArgumentNode added to
    * argumentsContainer. A leading 'var' (80) is consumed and a fresh RecognitionException is
    * passed to handleParsingError, then parsing carries on with the name. The ':' and '=' are
    * recorded on the node before their type or value is parsed, so the node covers them even if
    * what follows fails.
    */
   public final void functionArgument(ContainerNode argumentsContainer) throws RecognitionException, TokenStreamException
   {


      Token c = null;
      Token as1 = null;
      IdentifierNode type = null;
      ArgumentNode node = null;
      ExpressionNode typeExpression = null;
      ExpressionNode defaultValue = null;

      try
      {      // for error handling
         {
            // 79 starts the name directly; 80 is consumed first, as described above.
            switch ( LA(1) )
            {
               case 79:
               {
                  break;
               }
               case 80:
               {
                  match(80);
                  if (inputState.guessing==0)
                  {
                     handleParsingError(new RecognitionException());
                  }
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }
         type = typeName();
         if (inputState.guessing==0)
         {
            node = new ArgumentNode( type );
            argumentsContainer.addItem(node);
         }
         {
            // Tokens that may follow a name without a type: ',', '=', ')', '...', another name or
            // 'var'.
            switch ( LA(1) )
            {
               case 39:
               case 59:
               case 71:
               case 78:
               case 79:
               case 80:
               {
                  break;
               }
               case 40:
               {
                  c = LT(1);
                  match(40);
                  if (inputState.guessing==0)
                  {
                     // The node's end moves past the colon before the type is read.
                     node.endAfter((ASToken) c);
                  }
                  typeExpression = typedNameOrStar();
                  if (inputState.guessing==0)
                  {
                     node.setType((ASToken) c , typeExpression);
                  }
                  break;
               }
               default:
               {
                  throw new NoViableAltException(LT(1), getFilename());
               }
            }
         }
         {
            switch ( LA(1) )
            {
               case 39:
               case 71:
               case 78:
               case 79:
               case 80:
               {
                  break;
               }
               case 59:
               {
                  as1 = LT(1);
                  match(59);
                  if (inputState.guessing==0)
                  {
                     // '=' is recorded with a null value so the assignment token is on the node
                     // even if the default expression fails.
                     node.setAssignedValue((ASToken) as1, null);
                  }
                  defaultValue = expression();
                  if (inputState.guessing==0)
                  {
                     node.setAssignedValue((ASToken) as1, defaultValue);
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
      catch (RecognitionException ex)
      {
         if (inputState.guessing==0)
         {
            handleParsingError(ex);
         }
         else
         {
            throw ex;
         }
      }
   }

   /**
    * After ')' of an anonymous function without ':' the next token must be in this set.
    */
   public static final BitSet _tokenSet_11 = new BitSet( mk_tokenSet_11() );

   /**
    * Tokens after which anonymousFunctionDef stops without a function block, and after which
    * newExpression accepts a type name with no index or argument list.
    */
   public static final BitSet _tokenSet_12 = new BitSet( mk_tokenSet_12() );
    /**
     * Tokens allowed after a declaration in singleVariableDefExpression that has neither '=' nor
     * 'in'.
     */
    public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());

    /**
     * While LA(1) is a member, operatorExpression reads one more simpleOperator and operand.
     */
    public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());

    /**
     * Start set for unitExpression, tested by complexOperatorExpression before reading an operand.
     */
    public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());

    /**
     * Set tested by complexOperatorExpression before calling complexOperator.
     */
    public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());

    /**
     * Tokens allowed after a complexOperator when no operand follows it.
     */
    public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());

    /**
     * Matches 'const' (19) or 'var' (80) and returns the keyword token; while guessing it returns
     * null.
     */
    public final ASToken varToken() throws RecognitionException, TokenStreamException {
        ASToken tok = null;

        Token constToken = null;
        Token varToken = null;

        switch (LA(1)) {
            case 19: {
                constToken = LT(1);
                match(19);
                if (inputState.guessing == 0) {
                    tok = (ASToken)constToken;
                }
                break;
            }
            case 80: {
                varToken = LT(1);
                match(80);
                if (inputState.guessing == 0) {
                    tok = (ASToken)varToken;
                }
                break;
            }
            default: {
                throw new NoViableAltException(LT(1), getFilename());
            }
        }
        return tok;
    }

    /**
     * Parses one variable declaration, adds the resulting VariableNode
     * to the incoming container and returns it.
     **/
    public final VariableNode singleVariable(final ASToken keyword,
                                             ContainerNode container, MetaTagsNode metaTagsContainer, INamespaceDecorationNode nsDecoration) throws RecognitionException, TokenStreamException {
        // Reads the name, the optional type and the optional initializer in that order. Modifiers
        // are attached only when fCurrentModifiers is set; the metadata and namespace arguments
        // come from variableDef so that every name in a list shares them. Errors in the type or
        // initializer are handled inside their own tries so the node stays in the tree.
        VariableNode newVar = null;
        IdentifierNode variableName = null;
        ExpressionNode typeNode = null;
        ExpressionNode endExpression = null;

        // Parse the variable name expression
        Token start = null;
        try {
            variableName = typeName();

            if (inputState.guessing == 0) {
                // construct the variable
                newVar = new VariableNode(variableName);

                // storeModifiers is called with the new node only when a modifiers directive left
                // a list pending.
                if (fCurrentModifiers != null)
                    newVar.setModifiers(storeModifiers(newVar));

                // The node is added before its type and initializer are parsed.
                container.addItem(newVar);
                newVar.setMetaTags(metaTagsContainer);
                newVar.setNamespace(nsDecoration);
                newVar.setKeyword(keyword);
            }

            // parse the variable type annotation (optional)

            switch (LA(1)) {
                // 40 is ':'; the end of the variable moves past it before the type is read.
                case 40: {
                    try {
                        start = LT(1);
                        match(40);
                        if (inputState.guessing == 0) {
                            newVar.endAfter((ASToken)start);
                        }

                        typeNode = typedNameOrStar();

                        if (inputState.guessing == 0) {
                            // typedNameOrStar() may return null; use an empty
                            // identifier instead so the type isn't a wildcard
                            if (typeNode == null) {
                                typeNode = new IdentifierNode("");
                                typeNode.setStart(((ASToken)start).getEnd());
                                typeNode.setEnd(((ASToken)start).getEnd());
                            }

                            newVar.setType((ASToken)start, typeNode);
                        }
                    }
                    catch (RecognitionException ex) {
                        // A failing type gets the same zero-width empty type at the end of the
                        // colon, so outside guessing a variable with ':' never ends up without a
                        // type.
                        if (inputState.guessing == 0) {
                            handleParsingError(ex);
                            // fall back to an empty type right after the colon
                            IdentifierNode emptyType = new IdentifierNode("");
                            emptyType.setStart(((ASToken)start).getEnd());
                            emptyType.setEnd(((ASToken)start).getEnd());
                            newVar.setType((ASToken)start, emptyType);
                        }
                        else {
                            throw ex;
                        }
                    }
                    break;
                }
                // Tokens that may follow a name without a type; the list for the initializer check
                // below is this one minus '='.
                case 1:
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
                case 39:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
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
                case 59:
                case 60:
                case 62:
                case 63:
                case 66:
                case 67:
                case 69:
                case 70:
                case 73:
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
                case 97:
                case 98:
                case 99:
                case 100:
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
                case 124: {
                    // Nothing more to parse
                    break;
                }
                default: {
                    throw new NoViableAltException(LT(1), getFilename());
                }
            }

            // parse the optional variable init value
            switch (LA(1)) {
                // 59 is '='; the initializer is a full expression, so 'var x = a = b' reads 'a =
                // b' as the value.
                case 59: {
                    start = LT(1);
                    match(59);
                    if (inputState.guessing == 0) {
                        // record the '=' token before parsing the value
                        newVar.setAssignedValue((ASToken)start, null);
                    }

                    try {
                        // An initializer that fails to parse leaves '=' recorded with a null
                        // value.
                        endExpression = expression();

                        if (inputState.guessing == 0) {
                            newVar.setAssignedValue((ASToken)start, endExpression);
                        }
                    }
                    catch (RecognitionException ex) {
                        if (inputState.guessing == 0) {
                            handleParsingError(ex);
                        }
                        else {
                            throw ex;
                        }
                    }
                    break;
                }
                // Tokens allowed after a declaration without an initializer; anything else raises
                // NoViableAltException, handled by the outer catch.
                case 1:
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
                case 39:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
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
                case 60:
                case 62:
                case 63:
                case 66:
                case 67:
                case 69:
                case 70:
                case 73:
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
                case 97:
                case 98:
                case 99:
                case 100:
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
                case 124: {
                    break;
                }
                default: {
                    throw new NoViableAltException(LT(1), getFilename());
                }
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            }
            else {
                throw ex;
            }
        }

        return newVar;
    }

    /**
     * Parses a "var" declaration list as used in for-loop initializers;
     * each declaration is added to the incoming container.
     **/
    public final void variableDefExpression(ContainerNode list) throws RecognitionException, TokenStreamException {
        // Only the first declaration gets the 'var' token as keyword; later ones get null and so
        // no keyword. For 'var i = 0, j = 1' two VariableExpressionNodes are added to list.
        ExpressionNode var = null;
        Token varToken = null;

        try {
            varToken = LT(1);
            match(80);

            // Errors inside singleVariableDefExpression are not caught there and end the whole
            // list here.
            var = singleVariableDefExpression(varToken);

            if (inputState.guessing == 0) {
                list.addItem(var);
            }

            while (LA(1) == 39) {
                match(39);

                // null keyword: later names have no 'var' of their own.
                var = singleVariableDefExpression(null);

                if (inputState.guessing == 0) {
                    list.addItem(var);
                }
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            }
            else {
                throw ex;
            }
        }
    }

    /**
     * Parses one variable declaration for use in expressions and returns it
     * as a VariableExpressionNode. It may have no initializer; if it is
     * followed by the "in" operator, an OperatorExpressionNode is returned.
     **/
    public final ExpressionNode singleVariableDefExpression(Token varToken) throws RecognitionException, TokenStreamException {
        // The result is a VariableExpressionNode wrapping the VariableNode; nothing is added to
        // any container here. For 'var k in obj' the wrapper becomes the left side:
        // OperatorExpressionNode(VariableExpressionNode(k), in, obj).
        ExpressionNode var = null;
        VariableNode vNode = null;
        IdentifierNode variableName = null;
        ExpressionNode typeNode = null;
        ExpressionNode endExpression = null;

        // Parse the variable name expression
        Token start = null;
        Token tokIn = null;

        variableName = typeName();
        if (inputState.guessing == 0) {
            // construct the variable
            vNode = new VariableNode(variableName);
            // Only the first name in a list has a keyword token.
            if (varToken != null)
                vNode.setKeyword((ASToken)varToken);
            var = new VariableExpressionNode(vNode);
        }

        // parse the variable type annotation (optional)

        switch (LA(1)) {
            // The type may be a name, '*' or void; a failure is handled and the declaration
            // carries on without a type.
            case 40: {
                try {
                    start = LT(1);
                    match(40);
                    if (inputState.guessing == 0) {
                        vNode.endAfter((ASToken)start);
                    }

                    typeNode = typedNameOrStar();

                    if (inputState.guessing == 0) {
                        vNode.setType((ASToken)start, typeNode);
                    }
                }
                catch (RecognitionException ex) {
                    if (inputState.guessing == 0) {
                        handleParsingError(ex);
                    }
                    else {
                        throw ex;
                    }
                }
                break;
            }
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 32:
            case 39:
            case 41:
            case 44:
            case 59:
            case 69:
            case 70:
            case 74:
            case 79:
            case 81:
            case 87:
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
            case 122: {
                break;
            }
            default: {
                throw new NoViableAltException(LT(1), getFilename());
            }
        }

        // parse the optional variable init value
        if (LA(1) == 59) {
            // With an initializer, the declaration cannot also take 'in': '=' and 'in' are
            // exclusive branches.
            start = LT(1);
            match(59);
            if (inputState.guessing == 0) {
                // record the '=' token before parsing the value
                vNode.setAssignedValue((ASToken)start, null);
            }

            endExpression = expression();

            if (inputState.guessing == 0) {
                vNode.setAssignedValue((ASToken)start, endExpression);
            }
        }
        else if (LA(1) == 81) {
            // 81 is TOKEN_OPERATOR_IN; its right side is a full expression.
            tokIn = LT(1);
            match(81);

            endExpression = expression();
            if (inputState.guessing == 0) {
                var = new OperatorExpressionNode(var,(ASToken)tokIn);
                ((OperatorExpressionNode)var).setRight(endExpression);
            }
        }
        else {
            // Neither '=' nor 'in': the next token must be in _tokenSet_13.
            if (!(_tokenSet_13.member(LA(1)))) {
                throw new NoViableAltException(LT(1), getFilename());
            }
        }

        return var;
    }

    /** Parses binary and ternary operator expressions.
     */
    public final ExpressionNode operatorExpression(boolean e4x) throws RecognitionException, TokenStreamException {
        // Operands come from complexOperatorExpression; each operator matched by simpleOperator
        // wraps the expression so far as the left side of a new OperatorExpressionNode, so these
        // operators group left to right with no precedence between them: 'a op1 b op2 c' gives ((a
        // op1 b) op2 c). e4x is passed down to unitExpression, where true refuses anonymous
        // functions and XML literals.
        ExpressionNode node = null;

        ExpressionNode curRight;
        ASToken operator;
        ExpressionNode n2 = null;
        ExpressionNode n3 = null;

        try {
            node = complexOperatorExpression(e4x);

            while (true) {
                // A member of _tokenSet_14 is read by simpleOperator, which throws for anything
                // outside its eight cases.
                if (_tokenSet_14.member(LA(1))) {
                    operator = simpleOperator();
                    curRight = complexOperatorExpression(e4x);

                    if (inputState.guessing == 0) {
                        node = new OperatorExpressionNode(node, operator);
                        ((OperatorExpressionNode)node).setRight(curRight);
                    }
                }
                else if ((LA(1) == 104)) {
                    // '?' wraps the whole expression so far as the condition; both branches are
                    // full expressions, so 'a + b ? c : d' has condition a + b.
                    match(104);
                    n2 = expression();

                    if (inputState.guessing == 0) {
                        node = new TernaryExpressionNode(node);
                        ((TernaryExpressionNode)node).setLeftExpression(n2);
                    }

                    match(40);
                    n3 = expression();

                    if (inputState.guessing == 0) {
                        ((TernaryExpressionNode)node).setRightExpression(n3);
                    }
                }
                else {
                    break;
                }
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            }
            else {
                throw ex;
            }
        }

        return node;
    }

    /*
     * Parses a for-loop initializer into the incoming container:
     * either a "var" declaration list or a list of expressions.
     */
    public final void forInitializer(ContainerNode list) throws RecognitionException, TokenStreamException {
        // Expression starts are listed explicitly; only 'var' (80) selects the declaration list.
        switch (LA(1)) {
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 32:
            case 41:
            case 44:
            case 69:
            case 70:
            case 79:
            case 81:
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
            {
                listExpression(list);
                break;
            }
            // 'var' initializers may also be the 'in' form, handled in
            // singleVariableDefExpression.
            case 80:
            {
                variableDefExpression(list);
                break;
            }
            default:
            {
                throw new NoViableAltException(LT(1), getFilename());
            }
        }
    }

    /**
     * A list of expressions, each is added
     * as a child to the incoming ContainerNode
     */
    public final void listExpression(ContainerNode list) throws RecognitionException, TokenStreamException {
        // For 'i++, j--' two expressions are added and the container's end moves past the comma
        // between them.
        ExpressionNode node = null;
        Token tok = null;

        node = expression();
        if (inputState.guessing == 0) {
            list.addItem(node);
        }

        // Each comma is kept in the container's range before the next expression is parsed.
        while (LA(1) == 39) {
            tok = LT(1);
            match(39);
            if (inputState.guessing == 0) {
                // extend the container to cover the comma
                list.endAfter(tok);
            }

            node = expression();
            if (inputState.guessing == 0) {
                list.addItem(node);
            }
        }
    }

    /**
     * Matches 'continue' (90) or 'break' (91) and returns the token; while guessing it returns
     * null.
     */
    public final ASToken flowKeyword() throws RecognitionException, TokenStreamException {
        ASToken tok = null;

        Token continueToken = null;
        Token breakToken = null;

        switch (LA(1)) {
            case 90: {
                continueToken = LT(1);
                match(90);
                if (inputState.guessing == 0) {
                    tok = (ASToken)continueToken;
                }
                break;
            }
            case 91: {
                breakToken = LT(1);
                match(91);
                if (inputState.guessing == 0) {
                    tok = (ASToken)breakToken;
                }
                break;
            }
            default: {
                throw new NoViableAltException(LT(1), getFilename());
            }
        }
        return tok;
    }

    /**
     * Parses 'catch (name[:Type]) block' and registers a CatchNode with the enclosing TryNode. The
     * node is built after the argument and starts at 'catch'; it ends after ')' when that is
     * matched. compilerErrorRecovery records whether addCatchClause already ran, so after an error
     * the clause is added only if it was not added before, never twice.
     */
    public final void catchBlock(TryNode parentNode) throws RecognitionException, TokenStreamException {
        Token catchToken = null;
        Token rparen = null;

        CatchNode catchClause = null;
        ArgumentNode catchArg = null;
        boolean compilerErrorRecovery = false;

        try {
            catchToken = LT(1);
            match(95);

            // 86 is TOKEN_STATEMENT_CONDITION_OPEN; semicolon insertion is switched off after it
            // and back on after ')', also when ')' is missing.
            match(86);

            // no semicolon insertion inside the catch argument list
            if (inputState.guessing == 0) {
                disableSemicolonInsertion();
            }

            catchArg = catchBlockArgument();

            if (inputState.guessing == 0)
            {
                // construct the scope node
                catchClause = new CatchNode(catchArg);

                // start the node at the catch keyword
                catchClause.startBefore(catchToken);
            }

            // The ')' has its own try so its absence does not prevent the catch body from being
            // parsed.
            try {
                rparen = LT(1);
                match(87);

                if (inputState.guessing == 0) {
                    enableSemicolonInsertion();
                }

                if (inputState.guessing == 0) {
                    catchClause.endAfter(rparen);
                }
            }
            catch (RecognitionException ex) {
                if (inputState.guessing == 0)
                {
                    handleParsingError(ex);
                    // re-enable semicolon insertion even when the ')' is missing
                    enableSemicolonInsertion();
                }
                else throw ex;
            }

            // The body is a braced or single-token block; an unbraced statement is refused.
            statementBlock(catchClause.getContentsNode());

            if (inputState.guessing == 0)
            {
                parentNode.addCatchClause(catchClause);
                // Set only after addCatchClause has run.
                compilerErrorRecovery = true;
            }
        }
        catch (RecognitionException ex) {
            // catchClause may still be null here if the error came before it was built.
            if (inputState.guessing == 0)
            {
                handleParsingError(ex);

                // on an unrecoverable error, still hook this node into
                // the try statement if it hasn't been added yet

                if (compilerErrorRecovery == false)
                {
                    parentNode.addCatchClause(catchClause);
                }
            }
            else throw ex;
        }
    }

    /**
     * Parses the catch variable: a name and, optionally, ':' with a dotted type, '*' or void from
     * fullNameOrStar. The colon is recorded with a null type first so the node covers it before
     * the type is parsed.
     */
    public final ArgumentNode catchBlockArgument() throws RecognitionException, TokenStreamException {
        ArgumentNode var = null;

        IdentifierNode variableName = null;
        ExpressionNode fNameNode = null;
        Token typeToken = null;

        try {
            variableName = typeName();
            if (inputState.guessing == 0) {
                var = new ArgumentNode(variableName);
            }

            // Without ':' the next token must be ')' (87).
            switch (LA(1)) {
                case 40:
                {
                    typeToken = LT(1);
                    match(40);
                    if (inputState.guessing == 0) {
                        // Recording the colon first keeps it on the node if fullNameOrStar then
                        // throws.
                        var.setType((ASToken)typeToken, null);
                    }

                    fNameNode = fullNameOrStar();
                    if (inputState.guessing == 0) {
                        var.setType((ASToken)typeToken, fNameNode);
                    }
                    break;
                }
                case 87:
                {
                    break;
                }
                default:
                {
                    throw new NoViableAltException(LT(1), getFilename());
                }
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            }
            else {
                throw ex;
            }
        }
        return var;
    }

    /**
     * Like typedNameOrStar, but the identifier branch reads a plain fullName with no
     * typed-collection suffix, and there is no catch, so errors reach the caller.
     */
    public final ExpressionNode fullNameOrStar() throws RecognitionException, TokenStreamException {
        ExpressionNode namespaceNode = null;

        Token wildcard = null;
        Token voidToken = null;

        switch (LA(1)) {
            case 101: {
                wildcard = LT(1);
                match(101);
                if (inputState.guessing == 0) {
                    namespaceNode = new IdentifierNode(wildcard != null ? wildcard.getText() : "");
                    namespaceNode.span(wildcard);
                }
                break;
            }
            // fullName returns a left-nested FullNameNode chain, or a single IdentifierNode for an
            // undotted name.
            case 79: {
                namespaceNode = fullName();
                break;
            }

            case 29: {
                voidToken = LT(1);
                match(29);
                if (inputState.guessing == 0) {
                    namespaceNode = new IdentifierNode(IASKeywordConstants.VOID);
                    namespaceNode.span(voidToken);
                }
                break;
            }

            default: {
                throw new NoViableAltException(LT(1), getFilename());
            }
        }
        return namespaceNode;
    }

    /**
     * Parses and returns one part of a dotted expression (A.B.C),
     * and given the previous part of the expression.
     * Returning a FullNameNode object.
     * Ex: for A.B.C, will be called 2 times:
     *   first time:  parses the span [A.B] (parsing the [.B] part),
     *                and returns a FullNameNode
     *   second time: returns a FullNameNode that spans [A.B.C]
     *                (parsing the ".C" part).
     **/
    public final ExpressionNode namePart(ExpressionNode nameNode) throws RecognitionException, TokenStreamException {
        ExpressionNode namedNode = null;

        Token dot = null;
        Token localizedName = null;

        dot = LT(1);
        match(58);
        localizedName = LT(1);
        match(79);
        if (inputState.guessing == 0) {
            IdentifierNode identNode = new IdentifierNode(getText(localizedName));

            identNode.span(localizedName);
            // The previous part becomes the left side, so repeated calls nest to the left; while
            // guessing namedNode stays null.
            namedNode = new FullNameNode(nameNode, (ASToken)dot, identNode);
        }

        return namedNode;
    }

    /**
     * Reads a dotted name and, when the next token is 102 (TOKEN_OPERATOR_TYPED_COLLECTION), a
     * typed part whose left side is that name. Errors are handled here and the name read so far is
     * returned.
     */
    public final ExpressionNode typedName() throws RecognitionException, TokenStreamException {
        ExpressionNode typedNode = null;

        try {
            typedNode = fullName();

            // Tokens that may follow a name without a typed part; anything else raises
            // NoViableAltException.
            switch (LA(1)) {
                case 1:
                case 6:
                case 11:
                case 17:
                case 18:
                case 19:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 30:
                case 31:
                case 32:
                case 36:
                case 38:
                case 39:
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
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
                case 58:
                case 59:
                case 60:
                case 62:
                case 63:
                case 66:
                case 67:
                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                case 78:
                case 79:
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 87:
                case 88:
                case 89:
                case 90:
                case 91:
                case 92:
                case 93:
                case 96:
                case 97:
                case 98:
                case 99:
                case 100:
                case 101:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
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
                case 120:
                case 121:
                case 122:
                case 124: {
                    break;
                }
                // The typed part wraps the name read so far.
                case 102: {
                    typedNode = typedPart(typedNode);
                    break;
                }
                default: {
                    throw new NoViableAltException(LT(1), getFilename());
                }
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            }
            else {
                throw ex;
            }
        }
        return typedNode;
    }

    /**
     * Wraps nameNode in a TypedExpressionNode whose type is read by typedName; since typedName may
     * itself take a typed part, nested element types recurse. The closing 103
     * (TOKEN_TYPED_COLLECTION_CLOSE) has its own try.
     */
    public final ExpressionNode typedPart(ExpressionNode nameNode) throws RecognitionException, TokenStreamException {
        ExpressionNode retVal = nameNode;
        Token typedOp = null;
        ExpressionNode type = null;
        Token tokenClose = null;

        try {
            typedOp = LT(1);
            match(102);
            // typedName may recurse here for a nested type, so an inner close is matched by the
            // inner call.
            type = typedName();

            if (inputState.guessing == 0 && typedOp != null) {
                retVal = new TypedExpressionNode(retVal, type);
                ((TypedExpressionNode)retVal).setTypedOperatorNode((ASToken)typedOp);
            }

            // The node's end moves past the close token once matched.
            try {
                tokenClose = LT(1);
                match(103);

                // extend the expression to cover the closing token
                if (inputState.guessing == 0 && tokenClose != null) {
                    retVal.endAfter(tokenClose);
                }
            }
            catch (RecognitionException re) {
                if (inputState.guessing == 0) {
                    // A missing close goes to consumeParsingError instead of handleParsingError,
                    // and the node is returned without the end extension.
                    consumeParsingError(re);
                }
                else {
                    throw re;
                }
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            }
            else {
                throw ex;
            }
        }
        return retVal;
    }

    /**
     * Expression form used inside XML binding blocks: operator expressions with e4x true, joined
     * by '=' into left-nested AssignmentExpressionNodes. It has no '?' branch of its own;
     * operatorExpression handles that.
     */
    public final ExpressionNode e4xexpression() throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;
        Token operator = null;
        ExpressionNode n2 = null;

        try {
            node = operatorExpression(true);

            // 'a = b = c' gives AssignmentExpressionNode(AssignmentExpressionNode(a, b), c) here.
            while (LA(1) == 59) {
                operator = LT(1);
                match(59);
                n2 = operatorExpression(true);

                if (inputState.guessing == 0) {
                    node = new AssignmentExpressionNode(node,(ASToken)operator, n2);
                }
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            }
            else {
                throw ex;
            }
        }
        return node;
    }

    /**
     * Builds expressions from unit expressions and the operators matched by complexOperator.
     * Starting with a unit, each operator wraps the node so far as the left side and a following
     * unit becomes the right side; an operator with no operand after it keeps no right side, as
     * for 'i op' before ';'. Starting with an operator, the first node has no left side: '-a + b'
     * gives Op(Op(null, -, a), +, b).
     */
    public final ExpressionNode complexOperatorExpression(boolean e4x) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        ASToken operatorToken;
        ExpressionNode n2 = null;

        try {
            // Unit-first branch.
            if (_tokenSet_15.member(LA(1))) {
                node = unitExpression(e4x);

                // Each pass reads one operator and, if a unit follows, its right operand.
                while (_tokenSet_16.member(LA(1))) {
                    try {
                        operatorToken = complexOperator();

                        if (inputState.guessing == 0) {
                            node = new OperatorExpressionNode(node, operatorToken);
                        }

                        // No operand after the operator: allowed only when the next token is in
                        // _tokenSet_17.
                        if (_tokenSet_15.member(LA(1))) {
                            n2 = unitExpression(e4x);

                            if (inputState.guessing == 0) {
                                ((OperatorExpressionNode)node).setRight(n2);
                            }
                        }
                        else {
                            // Any other token raises NoViableAltException, handled by the catch
                            // just below so the loop can test the lookahead again.
                            if (!_tokenSet_17.member(LA(1))) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        }
                    }
                    catch (RecognitionException ex) {
                        if (inputState.guessing == 0) {
                            handleParsingError(ex);
                        }
                        else {
                            throw ex;
                        }
                    }
                }
            }
            else if (_tokenSet_16.member(LA(1))) {
                // Operator-first branch: a prefix form, with a null left side.
                operatorToken = complexOperator();

                if (inputState.guessing == 0) {
                    node = new OperatorExpressionNode(null, operatorToken);
                }

                // Each pass reads a unit as the right side of the current node, then possibly
                // another operator that wraps it.
                while (_tokenSet_15.member(LA(1))) {
                    try {
                        n2 = unitExpression(e4x);

                        if (inputState.guessing == 0) {
                            ((OperatorExpressionNode)node).setRight(n2);
                        }

                        // The next operator wraps the node so far as its left side, and the next
                        // unit fills its right.
                        if (_tokenSet_16.member(LA(1))) {
                            operatorToken = complexOperator();

                            if (inputState.guessing == 0) {
                                node = new OperatorExpressionNode(node, operatorToken);
                            }
                        }
                        else {
                            if (!_tokenSet_17.member(LA(1))) {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        }
                    }
                    catch (RecognitionException ex) {
                        if (inputState.guessing == 0) {
                            handleParsingError(ex);
                        }
                        else {
                            throw ex;
                        }
                    }
                }
            }
            else {
                throw new NoViableAltException(LT(1), getFilename());
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            }
            else {
                throw ex;
            }
        }
        return node;
    }

    /**
     * Start set for simpleExpression, tested first in unitExpression.
     */
    public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());

    /**
     * Matches one of the binary-kind tokens 11, 23, 24, 30, 101, 105, 106 and 107 (query, as, is,
     * instanceof, star, compound assignment, binary and logical assignment in _tokenNames) and
     * returns it unchanged as the operator token.
     */
    public final ASToken simpleOperator() throws RecognitionException, TokenStreamException {
        ASToken operator = null;

        Token queryOperator = null;
        Token asTok = null;
        Token isTok = null;
        Token instanceOf = null;
        Token starOperator = null;
        Token compound = null;
        Token simple = null;
        Token logicalOperator = null;

        switch (LA(1)) {
        case 11: {
            queryOperator = LT(1);
            match(11);
            if (inputState.guessing == 0) {
                operator = (ASToken) queryOperator;
            }
            break;
        }
        case 23: {
            asTok = LT(1);
            match(23);
            if (inputState.guessing == 0) {
                operator = (ASToken) asTok;
            }
            break;
        }
        case 24: {
            isTok = LT(1);
            match(24);
            if (inputState.guessing == 0) {
                operator = (ASToken) isTok;
            }
            break;
        }
        case 30: {
            instanceOf = LT(1);
            match(30);
            if (inputState.guessing == 0) {
                operator = (ASToken) instanceOf;
            }
            break;
        }
        case 101: {
            starOperator = LT(1);
            match(101);
            if (inputState.guessing == 0) {
                operator = (ASToken) starOperator;
            }
            break;
        }
        case 105: {
            compound = LT(1);
            match(105);
            if (inputState.guessing == 0) {
                operator = (ASToken) compound;
            }
            break;
        }
        case 106: {
            simple = LT(1);
            match(106);
            if (inputState.guessing == 0) {
                operator = (ASToken) simple;
            }
            break;
        }
        case 107: {
            logicalOperator = LT(1);
            match(107);
            if (inputState.guessing == 0) {
                operator = (ASToken) logicalOperator;
            }
            break;
        }
        default: {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return operator;
    }

    /**
     * Picks the operand form: a simple expression when LA(1) is in _tokenSet_18; otherwise an
     * anonymous function (69) or an XML literal (121) only when inE4X is false. Inside an XML
     * binding block these tokens end in NoViableAltException, handled here with null returned.
     */
    public final ExpressionNode unitExpression(boolean inE4X) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        try {
            if ((_tokenSet_18.member(LA(1)))) {
                node = simpleExpression();
            } else if ((LA(1) == 69) && !inE4X) {
                node = anonymousFunctionDef();
            } else if ((LA(1) == 121) && !inE4X) {
                node = xmlContentExpression();
            } else {
                throw new NoViableAltException(LT(1), getFilename());
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            } else {
                throw ex;
            }
        }
        return node;
    }

    /**
     * Matches one of 25, 26, 31, 81 and 108 to 112 (delete, typeof, TOKEN_OPERATOR_AMPERSAND, in,
     * complex, plus, minus, increment and decrement in _tokenNames) and returns the token;
     * complexOperatorExpression builds the node around it.
     */
    public final ASToken complexOperator() throws RecognitionException, TokenStreamException {
        ASToken operator = null;

        Token complexOperator = null;
        Token plusOperator = null;
        Token deleteOperator = null;
        Token typeOfOperator = null;
        Token minusOperator = null;
        Token inKeyword = null;
        Token incKeyword = null;
        Token decKeyword = null;
        Token amp = null;

        switch (LA(1)) {
        case 25: {
            deleteOperator = LT(1);
            match(25);
            if (inputState.guessing == 0) {
                operator = (ASToken) deleteOperator;
            }
            break;
        }
        case 26: {
            typeOfOperator = LT(1);
            match(26);
            if (inputState.guessing == 0) {
                operator = (ASToken) typeOfOperator;
            }
            break;
        }
        case 31: {
            amp = LT(1);
            match(31);
            if (inputState.guessing == 0) {
                operator = (ASToken) amp;
            }
            break;
        }
        case 81: {
            inKeyword = LT(1);
            match(81);
            if (inputState.guessing == 0) {
                operator = (ASToken) inKeyword;
            }
            break;
        }
        case 108: {
            complexOperator = LT(1);
            match(108);
            if (inputState.guessing == 0) {
                operator = (ASToken) complexOperator;
            }
            break;
        }
        case 109: {
            plusOperator = LT(1);
            match(109);
            if (inputState.guessing == 0) {
                operator = (ASToken) plusOperator;
            }
            break;
        }
        case 110: {
            minusOperator = LT(1);
            match(110);
            if (inputState.guessing == 0) {
                operator = (ASToken) minusOperator;
            }
            break;
        }
        case 111: {
            incKeyword = LT(1);
            match(111);
            if (inputState.guessing == 0) {
                operator = (ASToken) incKeyword;
            }
            break;
        }
        case 112: {
            decKeyword = LT(1);
            match(112);
            if (inputState.guessing == 0) {
                operator = (ASToken) decKeyword;
            }
            break;
        }
        default: {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return operator;
    }

    /**
     * Parses a primary expression and its suffix chain; each suffix wraps the node so far. A name
     * or parenthesized primary accepts any mix of '.member', typed suffix (102), namespace
     * qualifier (123), call arguments (70) and index (119): 'a.b(c)[0]' gives
     * ArrayIndexExpressionNode(FunctionCallNode(MemberAccessExpressionNode(a, b))). Literals and
     * 'new' must continue with '.member' first before the full mix is allowed.
     */
    public final ExpressionNode simpleExpression() throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        // The outer switch separates names, parentheses and literals from 'new'.
        switch (LA(1)) {
        case 27:
        case 28:
        case 31:
        case 32:
        case 41:
        case 44:
        case 70:
        case 79:
        case 113:
        case 114:
        case 115:
        case 116:
        case 117:
        case 118:
        case 119: {
            switch (LA(1)) {
            case 27:
            case 28:
            case 31:
            case 32:
            case 70:
            case 79: {
                switch (LA(1)) {
                case 27:
                case 28:
                case 31:
                case 32:
                case 79: {
                    node = nameExpression();
                    break;
                }
                case 70: {
                    node = parenExpression();
                    break;
                }
                default: {
                    throw new NoViableAltException(LT(1), getFilename());
                }
                }
                // Suffixes are applied until the lookahead is none of the five kinds.
                _loop51: do {
                    switch (LA(1)) {
                    case 58: {
                        node = memberAccessExpression(node);
                        break;
                    }
                    case 102: {
                        node = typedExpression(node);
                        break;
                    }
                    case 123: {
                        node = nsQualifierExpression(node);
                        break;
                    }
                    default: {
                        // Checked after the switch cases, so 70 here means a call on the node so
                        // far, not a new parenthesized expression.
                        if ((LA(1) == 70)) {
                            node = argumentsExpression(node);
                        } else if ((LA(1) == 119)) {
                            node = arrayIndexExpression(node);
                        } else {
                            break _loop51;
                        }
                        break;
                    }
                    }
                } while (true);
                break;
            }
            case 41:
            case 44:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119: {
                // Literal primaries: objects, arrays, numbers, strings and the other literal
                // kinds.
                node = literalExpression();
                // A literal continues only through '.member'; 'literal[0]' therefore ends the
                // expression before '[', while 'literal.x[0]' is indexed.
                _loop53: do {
                    if ((LA(1) == 58)) {
                        node = memberAccessExpression(node);
                        _loop52: do {
                            switch (LA(1)) {
                            case 102: {
                                node = typedExpression(node);
                                break;
                            }
                            case 123: {
                                node = nsQualifierExpression(node);
                                break;
                            }
                            default: {
                                if ((LA(1) == 58)) {
                                    node = memberAccessExpression(node);
                                } else if ((LA(1) == 70)) {
                                    node = argumentsExpression(node);
                                } else if ((LA(1) == 119)) {
                                    node = arrayIndexExpression(node);
                                } else {
                                    break _loop52;
                                }
                                break;
                            }
                            }
                        } while (true);
                    } else {
                        break _loop53;
                    }
                } while (true);
                break;
            }
            default: {
                throw new NoViableAltException(LT(1), getFilename());
            }
            }
            break;
        }
        case 122: {
            // After 'new', '.member' opens the full suffix chain, and '[' may index the result
            // directly.
            node = newExpression();
            _loop61: do {
                if ((LA(1) == 58)) {
                    node = memberAccessExpression(node);
                    _loop60: do {
                        switch (LA(1)) {
                        case 102: {
                            node = typedExpression(node);
                            break;
                        }
                        case 123: {
                            node = nsQualifierExpression(node);
                            break;
                        }
                        default: {
                            if ((LA(1) == 58)) {
                                node = memberAccessExpression(node);
                            } else if ((LA(1) == 70)) {
                                node = argumentsExpression(node);
                            } else if ((LA(1) == 119)) {
                                node = arrayIndexExpression(node);
                            } else {
                                break _loop60;
                            }
                            break;
                        }
                        }
                    } while (true);
                } else if ((LA(1) == 119)) {
                    // Indexing directly after a 'new' expression, without a member access first.
                    node = arrayIndexExpression(node);
                } else {
                    break _loop61;
                }
            } while (true);
            break;
        }
        default: {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return node;
    }

    /**
     * Collects a run of XML literal tokens (121) and binding blocks (17) into one XMLContentNode:
     * each literal piece becomes a LiteralNode of type XML, and each binding block adds its
     * expressions to the same contents, in source order.
     */
    public final XMLContentNode xmlContentExpression() throws RecognitionException, TokenStreamException {
        // Created before matching, so after a handled error the partly filled node is returned.
        XMLContentNode node = new XMLContentNode();

        Token xmlContent = null;
        Token xmlContent2 = null;

        LiteralNode lNode = null;

        try {
            xmlContent = LT(1);
            match(121);
            if (inputState.guessing == 0) {
                lNode = new LiteralNode(IASLanguageConstants.XML, getText(xmlContent));
                lNode.span(xmlContent);
                node.getContents().addItem(lNode);
            }
            {
                // Pieces alternate freely: text, binding, text, and so on, until any other token
                // appears.
                _loop28: do {
                    switch (LA(1)) {
                    case 121: {
                        xmlContent2 = LT(1);
                        match(121);
                        if (inputState.guessing == 0) {
                            lNode = new LiteralNode(IASLanguageConstants.XML, getText(xmlContent2));
                            lNode.span(xmlContent2);
                            node.getContents().addItem(lNode);
                        }
                        break;
                    }
                    // 17 is TOKEN_E4X_BINDING_OPEN; xmlContentBlock reads up to and including its
                    // matching 18.
                    case 17: {
                        xmlContentBlock(node.getContents());
                        break;
                    }
                    default: {
                        break _loop28;
                    }
                    }
                } while (true);
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            } else {
                throw ex;
            }
        }
        return node;
    }

    /**
     * Maps each literal token to a LiteralNode whose type comes from IASLanguageConstants; 41 and
     * the null literal (117) both get Object and 116 gets Array. 44 and 119 are parsed
     * structurally by objectLiteralExpression and arrayLiteralExpression instead.
     */
    public final ExpressionNode literalExpression() throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        Token literalNumber = null;
        Token literalBoolean = null;
        Token literalString = null;
        Token literalArray = null;
        Token literalObject = null;
        Token literalNull = null;
        Token literalRegexp = null;
        try {
            switch (LA(1)) {
            // The single token 41, TOKEN_LITERAL_OBJECT, becomes an Object literal with that
            // token's text.
            case 41: {
                literalObject = LT(1);
                match(41);
                if (inputState.guessing == 0) {
                    node = new LiteralNode(IASLanguageConstants.Object, getText(literalObject));
                    node.span(literalObject);
                }
                break;
            }
            case 44: {
                node = objectLiteralExpression();
                break;
            }
            case 113: {
                literalNumber = LT(1);
                match(113);
                if (inputState.guessing == 0) {
                    node = new LiteralNode(IASLanguageConstants.Number, getText(literalNumber));
                    node.span(literalNumber);
                }
                break;
            }
            case 114: {
                literalBoolean = LT(1);
                match(114);
                if (inputState.guessing == 0) {
                    node = new LiteralNode(IASLanguageConstants.Boolean, getText(literalBoolean));
                    node.span(literalBoolean);
                }
                break;
            }
            case 115: {
                literalString = LT(1);
                match(115);
                if (inputState.guessing == 0) {
                    node = new LiteralNode(IASLanguageConstants.String, getText(literalString));
                    node.span(literalString);
                }
                break;
            }
            case 116: {
                literalArray = LT(1);
                match(116);
                if (inputState.guessing == 0) {
                    node = new LiteralNode(IASLanguageConstants.Array, getText(literalArray));
                    node.span(literalArray);
                }
                break;
            }
            case 117: {
                literalNull = LT(1);
                match(117);
                if (inputState.guessing == 0) {
                    // The null literal is typed Object, the same type as an object literal.
                    node = new LiteralNode(IASLanguageConstants.Object, getText(literalNull));
                    node.span(literalNull);
                }
                break;
            }
            case 118: {
                literalRegexp = LT(1);
                match(118);
                if (inputState.guessing == 0) {
                    node = new LiteralNode(IASLanguageConstants.RegExp, getText(literalRegexp));
                    node.span(literalRegexp);
                }
                break;
            }
            // 119 opens an array literal whose elements are parsed individually.
            case 119: {
                node = arrayLiteralExpression();
                break;
            }
            default: {
                throw new NoViableAltException(LT(1), getFilename());
            }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            } else {
                throw ex;
            }
        }
        return node;
    }

    /**
     * Parses '[a, b, ...]' into an ArrayLiteralNode whose contents run from after '[' to before
     * ']' (120).
     */
    public final ArrayLiteralNode arrayLiteralExpression() throws RecognitionException, TokenStreamException {
        // Created before matching and returned even after a handled error.
        ArrayLiteralNode node = new ArrayLiteralNode();

        Token squareOpen = null;
        Token blockClose = null;

        BlockNode literalContents = node.getContents();
        try {
            squareOpen = LT(1);
            match(119);
            if (inputState.guessing == 0) {
                literalContents.startAfter(squareOpen);
            }
            arrayLiteralContents(literalContents);
            blockClose = LT(1);
            match(120);
            if (inputState.guessing == 0) {
                literalContents.endBefore(blockClose);
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            } else {
                throw ex;
            }
        }
        return node;
    }

    /**
     * Parses '{key: value, ...}' opened by 44 and closed by 45. Keys and values are added as
     * alternating children of one contents node: '{a: 1, "b": f}' gives NonResolvingIdentifierNode
     * a, LiteralNode 1, LiteralNode "b", then f. While guessing node stays null and the cast below
     * yields null contents.
     */
    public final ExpressionNode objectLiteralExpression() throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        Token literalOpen = null;
        try {
            literalOpen = LT(1);
            match(44);
            if (inputState.guessing == 0) {
                node = new ObjectLiteralExpressionNode();
                node.startAfter(literalOpen);
            }
            // The first pair is required; later pairs follow commas.
            objectLiteral(((ObjectLiteralExpressionNode) node).getContents());
            {
                // An error in one pair is handled inside the loop, so later pairs are still read.
                _loop148: do {
                    if ((LA(1) == 39)) {
                        try {
                            match(39);
                            objectLiteral(((ObjectLiteralExpressionNode) node).getContents());
                        } catch (RecognitionException ex) {
                            if (inputState.guessing == 0) {
                                handleParsingError(ex);
                            } else {
                                throw ex;
                            }
                        }
                    } else {
                        break _loop148;
                    }
                } while (true);
            }
            // The close 45 is matched outside the pair tries; a missing one goes to the outer
            // catch.
            match(45);
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            } else {
                throw ex;
            }
        }
        return node;
    }

    /**
     * Reads one key, which may be an identifier, a number or a string, then ':' and a value. The
     * key is added before the value part, which has its own try, so a key stays in the contents
     * even when its ':' or value fails.
     */
    public final void objectLiteral(BlockNode containerNode) throws RecognitionException, TokenStreamException {
        NonResolvingIdentifierNode idNode = null;
        ExpressionNode exp = null;

        Token name = null;
        Token literalNumber = null;
        Token literalString = null;

        ExpressionNode node = null;
        try {
            // Keys of other kinds raise NoViableAltException, handled by the outer catch.
            switch (LA(1)) {
            case 79: {
                name = LT(1);
                match(79);
                if (inputState.guessing == 0) {
                    idNode = new NonResolvingIdentifierNode(name != null ? name.getText() : "");
                    idNode.span(name);
                    containerNode.addItem(idNode);
                }
                break;
            }
            case 113: {
                literalNumber = LT(1);
                match(113);
                if (inputState.guessing == 0) {
                    node = new LiteralNode(IASLanguageConstants.Number, getText(literalNumber));
                    node.span(literalNumber);
                    containerNode.addItem(node);
                }
                break;
            }
            case 115: {
                {
                    literalString = LT(1);
                    match(115);
                    if (inputState.guessing == 0) {
                        node = new LiteralNode(IASLanguageConstants.String, getText(literalString));
                        node.span(literalString);
                        containerNode.addItem(node);
                    }
                }
                break;
            }
            default: {
                throw new NoViableAltException(LT(1), getFilename());
            }
            }
            {
                // The ':' and value share one try.
                try {
                    {
                        match(40);
                        {
                            // The value is tried as an expression first, and only then as an
                            // anonymous function (69).
                            if ((_tokenSet_3.member(LA(1)))) {
                                exp = expression();
                            } else if ((LA(1) == 69)) {
                                exp = anonymousFunctionDef();
                            } else {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                        }
                        if (inputState.guessing == 0) {
                            containerNode.addItem(exp);
                        }
                    }
                } catch (RecognitionException ex) {
                    if (inputState.guessing == 0) {
                        handleParsingError(ex);
                    } else {
                        throw ex;
                    }
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Reads elements separated by commas. An empty slot adds no child, so '[a,,b]' yields two
     * children and '[a,]' one. The first position may be an expression or a comma; after each
     * comma an expression, another comma or ']' (120) may follow.
     */
    public final void arrayLiteralContents(BlockNode containerNode) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;
        try {
            switch (LA(1)) {
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
            case 32:
            case 41:
            case 44:
            case 69:
            case 70:
            case 79:
            case 81:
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
            case 122: {
                node = expression();
                if (inputState.guessing == 0) {
                    containerNode.addItem(node);
                }
                break;
            }
            // A leading comma is consumed as an empty first slot.
            case 39: {
                match(39);
                break;
            }
            default: {
                throw new NoViableAltException(LT(1), getFilename());
            }
            }
            {
                // Each pass consumes one comma and then an optional element.
                _loop137: do {
                    if ((LA(1) == 39)) {
                        match(39);
                        {
                            switch (LA(1)) {
                            case 25:
                            case 26:
                            case 27:
                            case 28:
                            case 31:
                            case 32:
                            case 41:
                            case 44:
                            case 69:
                            case 70:
                            case 79:
                            case 81:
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
                            case 122: {
                                node = expression();
                                if (inputState.guessing == 0) {
                                    containerNode.addItem(node);
                                }
                                break;
                            }
                            // Another comma or ']' after a comma means an empty slot.
                            case 39:
                            case 120: {
                                break;
                            }
                            default: {
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                            }
                        }
                    } else {
                        break _loop137;
                    }
                } while (true);
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Parses a typed collection literal: 33 (TOKEN_TYPED_LITERAL_OPEN), a dotted element type, 34
     * (TOKEN_TYPED_LITERAL_CLOSE), then '[...]' read by arrayLiteralContents. The element type is
     * set as the node's collection type and the elements go into its contents node.
     */
    public final VectorLiteralNode vectorLiteralExpression() throws RecognitionException, TokenStreamException {
        VectorLiteralNode node = new VectorLiteralNode();

        Token open = null;
        Token close = null;
        Token squareOpen = null;
        Token blockClose = null;

        BlockNode literalContents = node.getContents();

        ExpressionNode typeName = null;

        try {
            open = LT(1);
            match(33);
            if (inputState.guessing == 0) {
                // The node's end moves past the open token and later past the close token.
                node.endAfter(open);
            }
            typeName = fullName();
            if (inputState.guessing == 0) {
                node.setCollectionTypeNode(typeName);
            }
            close = LT(1);
            match(34);
            if (inputState.guessing == 0) {
                node.endAfter(close);
            }
            squareOpen = LT(1);
            match(119);
            if (inputState.guessing == 0) {
                literalContents.startAfter(squareOpen);
            }
            // Elements follow the same comma and empty-slot rules as an array literal.
            arrayLiteralContents(literalContents);
            blockClose = LT(1);
            match(120);
            if (inputState.guessing == 0) {
                literalContents.endBefore(blockClose);
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing == 0) {
                handleParsingError(ex);
            } else {
                throw ex;
            }
        }
        return node;
    }

    /**
     * Parses one binding block: 17, an e4xexpression added to container when not null, an optional
     * ';', any nested binding blocks, then 18 (TOKEN_E4X_BINDING_CLOSE). Only the close has its
     * own catch; earlier errors reach xmlContentExpression.
     */
    public final void xmlContentBlock(ContainerNode container) throws RecognitionException, TokenStreamException {
        ExpressionNode child = null;

        {
            match(17);
            // e4x mode: anonymous functions and XML literals are not operands inside a binding.
            child = e4xexpression();
            if (inputState.guessing == 0) {
                if (child != null) {
                    container.addItem(child);
                }
                matchOptionalSemicolon();
            }
            {
                // Nested blocks recurse and add their expressions to the same container.
                _loop34: do {
                    if ((LA(1) == 17)) {
                        xmlContentBlock(container);
                    } else {
                        break _loop34;
                    }
                } while (true);
            }
            // A missing 18 is handled and the caller continues.
            try {
                match(18);
            } catch (RecognitionException ex) {
                if (inputState.guessing == 0) {
                    handleParsingError(ex);
                } else {
                    throw ex;
                }
            }
        }
    }

    /**
     * Parses 'new' followed by a typed collection literal, a parenthesized expression, a type
     * name, or an anonymous function. Only the type-name form builds a FunctionCallNode carrying
     * the 'new' token and so has an arguments container; for the literal and parenthesized forms
     * arguments stays null and the offset updates below are skipped.
     */
    public final ExpressionNode newExpression() throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        Token newKeyword = null;
        Token openParen = null;
        Token closeParen = null;

        ContainerNode arguments = null;
        newKeyword = LT(1);
        match(122);
        // 33, 70 and 79 may take an argument list afterwards; 69 returns the anonymous function as
        // is.
        switch (LA(1)) {
        case 33:
        case 70:
        case 79: {
            {
                switch (LA(1)) {
                case 33: {
                    node = vectorLiteralExpression();
                    break;
                }
                case 70: {
                    node = parenExpression();
                    break;
                }
                // typedName allows a typed-collection suffix on the type name.
                case 79: {
                    node = typedName();
                    if (inputState.guessing == 0) {
                        node = new FunctionCallNode((ASToken) newKeyword, node);
                        arguments = ((FunctionCallNode) node).getArgumentsNode();
                    }
                    // An index may follow the type name directly; otherwise the next token must be
                    // in _tokenSet_12.
                    if ((LA(1) == 119)) {
                        node = arrayIndexExpression(node);
                    } else if ((_tokenSet_12.member(LA(1)))) {
                    } else {
                        throw new NoViableAltException(LT(1), getFilename());
                    }
                    break;
                }
                default: {
                    throw new NoViableAltException(LT(1), getFilename());
                }
                }
            }
            // Arguments are optional: 'new Foo' without '(' is accepted when the next token is in
            // _tokenSet_12.
            if ((LA(1) == 70)) {
                try {
                    openParen = LT(1);
                    match(70);
                    // 'new Foo(1, 2)': the container starts and ends after '(', its end moves past
                    // ',' in functionCallArguments, and finally past ')'.
                    if (inputState.guessing == 0) {
                        if (arguments != null) {
                            arguments.startAfter(openParen);
                            arguments.endAfter(openParen);
                        }
                    }
                    {
                        // functionCallArguments reads a comma list per call; the loop repeats
                        // while an expression start follows.
                        while ((_tokenSet_3.member(LA(1)))) {
                            functionCallArguments(arguments);
                        }
                    }
                    closeParen = LT(1);
                    match(71);
                    if (inputState.guessing == 0) {
                        if (arguments != null) {
                            arguments.endAfter(closeParen);
                        }
                    }
                } catch (RecognitionException ex) {
                    if (inputState.guessing == 0) {
                        // On error, endContainerAtError gets the arguments container before the
                        // error is handled.
                        endContainerAtError(ex, arguments);
                        handleParsingError(ex);
                    } else {
                        throw ex;
                    }
                }
            } else if ((_tokenSet_12.member(LA(1)))) {
            } else {
                throw new NoViableAltException(LT(1), getFilename());
            }
            break;
        }
        case 69: {
            node = anonymousFunctionDef();
            break;
        }
        default: {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return node;
    }

    /**
     * Parses '.part' after root and returns MemberAccessExpressionNode(root, '.', part).
     * accessPart supplies a name, '*', an attribute access or a parenthesized expression. No catch
     * here, so errors reach the caller.
     */
    public final ExpressionNode memberAccessExpression(ExpressionNode root) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        Token operator = null;

        ExpressionNode operand = null;

        operator = LT(1);
        match(58);
        // accessPart handles its own errors and may return null.
        operand = accessPart();
        if (inputState.guessing == 0) {
            node = new MemberAccessExpressionNode(root, (ASToken) operator, operand);
        }
        return node;
    }

    /**
     * Parses a namespace qualifier (123) and a single identifier after root into a
     * NamespaceAccessExpressionNode.
     */
    public final ExpressionNode nsQualifierExpression(ExpressionNode root) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        Token nsoperator = null;

        ExpressionNode operand = null;

        nsoperator = LT(1);
        match(123);
        // typeName reads one identifier only, so the right side is never dotted.
        operand = typeName();
        if (inputState.guessing == 0) {
            node = new NamespaceAccessExpressionNode(root, (ASToken) nsoperator, operand);
        }
        return node;
    }

    /**
     * Parses a parenthesized argument list that follows the given expression and
     * wraps that expression in a FunctionCallNode whose arguments container holds
     * the parsed arguments.
     */
    public final ExpressionNode  argumentsExpression(ExpressionNode argument) throws RecognitionException, TokenStreamException {
        // Each call wraps the incoming expression, so 'f(a)(b)' nests as
        // FunctionCallNode(FunctionCallNode(f)), with a separate arguments container for each pair
        // of parentheses.
        Token  lCurveToken = null;
        Token  rCurveToken = null;
        ExpressionNode e = null;
        
        ContainerNode container = null;
        
        try {      // for error handling
            lCurveToken = LT(1);
            match(TOKEN_PAREN_OPEN);
            if ( inputState.guessing==0 ) {
                
                if (!(e instanceof FunctionCallNode))
                {
                    e = new FunctionCallNode(argument);
                    container = ((FunctionCallNode)e).getArgumentsNode();
                }
                if (container != null) 
                {
                    // The container first spans zero width after '('; functionCallArguments moves
                    // its end past each comma, and the end moves past ')' once matched.
                    container.startAfter(lCurveToken);
                    container.endAfter(lCurveToken);
                }
                
            }
            {
                _loop402:
                do {
                    // Arguments are read while an expression start follows, one comma list per
                    // call.
                    if ((_tokenSet_3.member(LA(1)))) {
                        functionCallArguments(container);
                    }
                    else {
                        break _loop402;
                    }
                    
                } while (true);
            }
            rCurveToken = LT(1);
            match(TOKEN_PAREN_CLOSE);
            if ( inputState.guessing==0 ) {
                container.endAfter(rCurveToken);
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                
                
                // After an error the container ends before the offending token carried by the
                // exception, for both NoViableAltException and MismatchedTokenException.
                if (ex instanceof NoViableAltException)
                    container.endBefore(((NoViableAltException)ex).token);        
                else if (ex instanceof MismatchedTokenException)
                    container.endBefore(((MismatchedTokenException)ex).token);
                handleParsingError(ex); 
                
            } else {
                throw ex;
            }
        }
        return e;
    }
    
    /**
     * ArrayIndex: member[x] // Where x can be an expression.
     * 
     * Wraps the preceding expression in an ArrayIndexExpressionNode.
     */
    public final ExpressionNode  arrayIndexExpression(ExpressionNode lhs) throws RecognitionException, TokenStreamException {
        // For 'a[i + 1]' the result is ArrayIndexExpressionNode(a) with index i + 1, ending after
        // ']'.
        Token  leftSquare = null;
        Token  rightSquare = null;
        ExpressionNode e = null;
        ExpressionNode argument = null;
        
        try {      // for error handling
            leftSquare = LT(1);
            match(TOKEN_SQUARE_OPEN);
            if ( inputState.guessing==0 ) {
                
                // The node is created before the index is parsed; if ']' is missing, the handled
                // error leaves the end unset by this rule.
                e = new ArrayIndexExpressionNode(lhs);
                
            }
            // The index is a full expression, assignments included.
            argument = expression();
            if ( inputState.guessing==0 ) {
                
                ((ArrayIndexExpressionNode)e).setIndex(argument);
                
            }
            rightSquare = LT(1);
            match(TOKEN_SQUARE_CLOSE);
            if ( inputState.guessing==0 ) {
                
                e.endAfter(rightSquare);
                
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                
                
                handleParsingError(ex);
                
                
            } else {
                throw ex;
            }
        }
        return e;
    }
    
    /**
     * Parses a typed collection suffix and wraps the given expression in a
     * TypedExpressionNode.
     */
    public final ExpressionNode  typedExpression(ExpressionNode argument) throws RecognitionException, TokenStreamException {
        // For a name followed by 102, a type and 103, the result is TypedExpressionNode(name,
        // type), ending after the close.
        Token  leftToken = null;
        Token  rightToken = null;
        ExpressionNode e = null;
        
        ExpressionNode typedExp = null;
        
        try {      // for error handling
            leftToken = LT(1);
            match(TOKEN_OPERATOR_TYPED_COLLECTION);
            typedExp = typedName();
            if ( inputState.guessing==0 ) {
                
                // The type goes both to the constructor and to setCollectionType.
                e = new TypedExpressionNode(argument, typedExp);
                ((TypedExpressionNode)e).setTypedOperatorNode((ASToken)leftToken);
                ((TypedExpressionNode)e).setCollectionType(typedExp);
                
            }
            rightToken = LT(1);
            match(TOKEN_TYPED_COLLECTION_CLOSE);
            if ( inputState.guessing==0 ) {
                
                e.endAfter(rightToken);
                
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                
                
                // Errors here go to consumeParsingError, as in typedPart, not handleParsingError.
                consumeParsingError(ex);
                
                
            } else {
                throw ex;
            }
        }
        return e;
    }
    
    /**
     * Static rule	PrimaryExpression
     * 		: LEFT_PARENTHESIS Expression RIGHT_PARENTHESIS
     * 		;
     */
    public final ExpressionNode  parenExpression() throws RecognitionException, TokenStreamException {
        // No node is made for the parentheses themselves, so '(a)' returns a's node unchanged.
        ExpressionNode e = null;
        
        match(TOKEN_PAREN_OPEN);
        // Only the closing parenthesis has a catch; the opening one was chosen by the caller's
        // lookahead.
        e = expression();
        try {      // for error handling
            match(TOKEN_PAREN_CLOSE);
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                
                
                handleParsingError(ex);
                
                
            } else {
                throw ex;
            }
        }
        return e;
    }
    
    /**
     * Part of the name expression syntax.
     * 
     * This will generate:
     * 	- IdentifierNode for 'this', 'super' or a type name.
     * 	- NamespaceIdentifierNode for a reserved namespace.
     * 	- an E4X attribute access expression.
     */
    public final ExpressionNode  nameExpression() throws RecognitionException, TokenStreamException {
        // A single token per call; dotted access, calls and indexing are added by
        // simpleExpression's suffix loop.
        ExpressionNode e = null;
        
        Token  thisToken = null;
        Token  superToken = null;
        Token  nameExpression_AST_in_name = null;
        
        switch ( LA(1)) {
        // this and super become IdentifierNodes with the keyword constants as text, spanning their
        // tokens.
        case TOKEN_KEYWORD_THIS:
        {
            thisToken = LT(1);
            match(TOKEN_KEYWORD_THIS);
            if ( inputState.guessing==0 ) {
                
                e = new IdentifierNode(IASKeywordConstants.THIS);
                e.span(thisToken);
                
            }
            break;
        }
        case TOKEN_KEYWORD_SUPER:
        {
            superToken = LT(1);
            match(TOKEN_KEYWORD_SUPER);
            if ( inputState.guessing==0 ) {
                
                e = new IdentifierNode(IASKeywordConstants.SUPER);
                e.span(superToken);
                
            }
            break;
        }
        // A plain identifier; errors are handled inside typeName.
        case TOKEN_IDENTIFIER:
        {
            e = typeName();
            break;
        }
        case TOKEN_OPERATOR_AMPERSAND:
        {
            e =e4xAccessExpression();
            break;
        }
        // 32 is HIDDEN_TOKEN_RESERVED_NAMESPACE; its text becomes a NamespaceIdentifierNode.
        case HIDDEN_TOKEN_RESERVED_NAMESPACE:
        {
            nameExpression_AST_in_name = LT(1);
            match(HIDDEN_TOKEN_RESERVED_NAMESPACE);
            if ( inputState.guessing==0 ) {
                
                NamespaceIdentifierNode id= new NamespaceIdentifierNode(nameExpression_AST_in_name .getText());
                e = id;
                id.span(nameExpression_AST_in_name);
                
            }
            break;
        }
        default:
        {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return e;
    }
    
    /**
     * Parse a comma delimited list of assignment expressions. Generally useful for
     * assigning a call's arguments.
     * @param container   the arguments container that receives each parsed expression.
     */
    public final void  functionCallArguments(
        ContainerNode container) throws RecognitionException, TokenStreamException {
        
        // 'f(a, b = 2)' adds a and the assignment b = 2 as two children, and the container end
        // moves past the comma.
        Token  commaToken = null;
        ExpressionNode e = null;
        
        // The first argument has no try of its own; its errors reach the caller's catch.
        e = expression();
        if ( inputState.guessing==0 ) {
            container.addItem(e);
        }
        {
            _loop417:
            do {
                if ((LA(1)==TOKEN_COMMA)) {
                    // Each comma and its argument share one try, so a bad argument is handled and
                    // the loop looks for the next comma.
                    try {      // for error handling
                        commaToken = LT(1);
                        match(TOKEN_COMMA);
                        if ( inputState.guessing==0 ) {
                            container.endAfter(commaToken);
                        }
                        e = expression();
                        if ( inputState.guessing==0 ) {
                            container.addItem(e);
                        }
                    }
                    catch (RecognitionException ex) {
                        if (inputState.guessing==0) {
                            handleParsingError(ex);
                        } else {
                            throw ex;
                        }
                    }
                }
                else {
                    break _loop417;
                }
                
            } while (true);
        }
    }
    
    /**
     * Parse E4X attribute access expressions: the attribute operator followed by
     * a name, a wildcard or an index expression.
     */
    public final ExpressionNode  e4xAccessExpression() throws RecognitionException, TokenStreamException {
        // The operator node is made first with a null left side; the name, wildcard or index
        // becomes its right side.
        ExpressionNode e = null;
        
        Token  ampersand_in = null;
        Token  star_in = null;
        
        ExpressionNode eLhs = null;
        
        ampersand_in = LT(1);
        match(TOKEN_OPERATOR_AMPERSAND);
        if ( inputState.guessing==0 ) {
            
            // For an identifier after the operator token the result is
            // OperatorExpressionNode(null, operator, name).
            eLhs = new OperatorExpressionNode(null, (IASToken)ampersand_in);
            
        }
        switch ( LA(1)) {
        case TOKEN_IDENTIFIER:
        {
            e = typeName();
            if ( inputState.guessing==0 ) {
                
                ((OperatorExpressionNode)eLhs).setRight(e);
                e = eLhs;
                
            }
            break;
        }
        // A '*' after the operator becomes an IdentifierNode with text '*'.
        case TOKEN_OPERATOR_STAR:
        {
            star_in = LT(1);
            match(TOKEN_OPERATOR_STAR);
            if ( inputState.guessing==0 ) {
                
                IdentifierNode starNode = new IdentifierNode("*");
                starNode.span(star_in);
                ((OperatorExpressionNode)eLhs).setRight(starNode);
                e = eLhs;
                
            }
            break;
        }
        case TOKEN_SQUARE_OPEN:
        {
            // For the index form the operator node becomes the left side of an
            // ArrayIndexExpressionNode, and its own right side stays empty.
            e = arrayIndexExpression(eLhs);
            break;
        }
        default:
        {
            throw new NoViableAltException(LT(1), getFilename());
        }
        }
        return e;
    }
    
    /**
     * Parses one part of a qualified name: an identifier, a wildcard, an E4X
     * attribute access or a parenthesized expression, optionally followed by the
     * namespace qualifier operator and a type name, which yields a
     * NamespaceAccessExpressionNode.
     */
    public final ExpressionNode  accessPart() throws RecognitionException, TokenStreamException {
        // The first switch reads the part itself; the optional qualifier after it wraps that part.
        ExpressionNode e = null;
        Token  name2 = null;
        
        Token firstStar = null;
        Token  accessPart_AST_in_nsoperator = null;
        
        IdentifierNode nameNode = null;
        ExpressionNode astName = null;
        
        try {      // for error handling
            {
                switch ( LA(1)) {
                // A parenthesized part returns the inner expression's node unchanged.
                case TOKEN_PAREN_OPEN:
                {
                    e = parenExpression();
                    break;
                }
                case TOKEN_OPERATOR_AMPERSAND:
                {
                    e = e4xAccessExpression();
                    break;
                }
                case TOKEN_IDENTIFIER:
                {
                    name2 = LT(1);
                    match(TOKEN_IDENTIFIER);
                    if ( inputState.guessing==0 ) {
                        
                        nameNode = new IdentifierNode((name2 != null) ? name2.getText() : "");
                        e = nameNode;
                        nameNode.span(name2);
                        
                    }
                    break;
                }
                // A '*' part becomes an IdentifierNode with text '*'.
                case TOKEN_OPERATOR_STAR:
                {
                    firstStar = LT(1);
                    match(TOKEN_OPERATOR_STAR);
                    if ( inputState.guessing==0 ) {
                        
                        nameNode = new IdentifierNode("*");
                        nameNode.span(firstStar);
                        e = nameNode;
                        
                    }
                    break;
                }
                default:
                {
                    throw new NoViableAltException(LT(1), getFilename());
                }
                }
            }
            {
                // A namespace qualifier after the part wraps it as the left side of a
                // NamespaceAccessExpressionNode; otherwise the next token must be in _tokenSet_19.
                if ((LA(1)==TOKEN_OPERATOR_NS_QUALIFIER)) {
                    accessPart_AST_in_nsoperator = LT(1);
                    match(TOKEN_OPERATOR_NS_QUALIFIER);
                    astName = typeName();
                    if ( inputState.guessing==0 ) {
                        
                        if (accessPart_AST_in_nsoperator != null)
                        {
                            e = new NamespaceAccessExpressionNode(e, (ASToken) accessPart_AST_in_nsoperator, astName);
                        }
                        
                    }
                }
                else if (!(_tokenSet_19.member(LA(1)))) {
                    throw new NoViableAltException(LT(1), getFilename());
                }
                
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing==0) {
                
                
                handleParsingError(ex);
                
                
            } else {
                throw ex;
            }
        }
        return e;
    }
    
    
    /**
     * Display names indexed by token type and handed to the parser through tokenNames; entry n
     * names type n, so entry 60 is TOKEN_KEYWORD_PACKAGE, the token packageDef matches. The order
     * must stay in step with the type numbers used in the switch statements above.
     */
    public static final String[] _tokenNames = {
        "<0>",
        "EOF",
        "<2>",
        "NULL_TREE_LOOKAHEAD",
        "TOKEN_KEYWORD_EACH",
        "TOKEN_KEYWORD_INCLUDE",
        "TOKEN_DIRECTIVE_DEFAULT_XML",
        "HIDDEN_TOKEN_COMMENT",
        "HIDDEN_TOKEN_SINGLE_LINE_COMMENT",
        "HIDDEN_TOKEN_BRACE_OPEN",
        "HIDDEN_TOKEN_BRACE_CLOSE",
        "TOKEN_OPERATOR_QUERY",
        "TOKEN_KEYWORD",
        "TOKEN_ATTRIBUTE_COMMENT",
        "HIDDEN_TOKEN_E4X",
        "HIDDEN_TOKEN_OFFSET_DIRECTIVE",
        "HIDDEN_TOKEN_MULTI_LINE_COMMENT",
        "TOKEN_E4X_BINDING_OPEN",
        "TOKEN_E4X_BINDING_CLOSE",
        "TOKEN_KEYWORD_CONST",
        "TOKEN_ASDOC_TAG",
        "TOKEN_ASDOC_TEXT",
        "HIDDEN_TOKEN_STAR_ASSIGNMENT",
        "TOKEN_OPERATOR_AS",
        "TOKEN_OPERATOR_IS",
        "TOKEN_OPERATOR_DELETE",
        "TOKEN_OPERATOR_TYPEOF",
        "TOKEN_KEYWORD_THIS",
        "TOKEN_KEYWORD_SUPER",
        "TOKEN_KEYWORD_VOID",
        "TOKEN_OPERATOR_INSTANCEOF",
        "TOKEN_OPERATOR_AMPERSAND",
        "HIDDEN_TOKEN_RESERVED_NAMESPACE",
        "TOKEN_TYPED_LITERAL_OPEN",
        "TOKEN_TYPED_LITERAL_CLOSE",
        "HIDDEN_TOKEN_FALSE_VECTOR",
        "HIDDEN_TOKEN_NAMESPACE_PART",
        "HIDDEN_TOKEN_NAMESPACE_NAME",
        "TOKEN_ASDOC_COMMENT",
        "TOKEN_COMMA",
        "TOKEN_COLON",
        "TOKEN_LITERAL_OBJECT",
        "TOKEN_BLOCK_OPEN",
        "TOKEN_BLOCK_CLOSE",
        "TOKEN_LITERAL_OBJECT_OPEN",
        "TOKEN_LITERAL_OBJECT_CLOSE",
        "TOKEN_COMPONENT_BLOCK_OPEN",
        "TOKEN_COMPONENT_BLOCK_CLOSE",
        "TOKEN_KEYWORD_IMPORT",
        "TOKEN_KEYWORD_USE",
        "TOKEN_KEYWORD_NAMESPACE",
        "TOKEN_ATTRIBUTE",
        "TOKEN_MODIFIER_FINAL",
        "TOKEN_MODIFIER_DYNAMIC",
        "TOKEN_MODIFIER_OVERRIDE",
        "TOKEN_MODIFIER_STATIC",
        "TOKEN_MODIFIER_NATIVE",
        "TOKEN_NAMESPACE",
        "TOKEN_OPERATOR_MEMBER_ACCESS",
        "TOKEN_OPERATOR_ASSIGNMENT",
        "TOKEN_KEYWORD_PACKAGE",
        "TOKEN_PACKAGE_BLOCK_OPEN",
        "TOKEN_PACKAGE_BLOCK_CLOSE",
        "TOKEN_KEYWORD_INTERFACE",
        "TOKEN_KEYWORD_EXTENDS",
        "TOKEN_CLASS_BLOCK_OPEN",
        "TOKEN_CLASS_BLOCK_CLOSE",
        "TOKEN_KEYWORD_CLASS",
        "TOKEN_KEYWORD_IMPLEMENTS",
        "TOKEN_KEYWORD_ANONYMOUS_FUNCTION",
        "TOKEN_PAREN_OPEN",
        "TOKEN_PAREN_CLOSE",
        "TOKEN_FUNCTION_BLOCK_OPEN",
        "TOKEN_FUNCTION_BLOCK_CLOSE",
        "TOKEN_SEMICOLON",
        "TOKEN_KEYWORD_FUNCTION",
        "TOKEN_KEYWORD_GET",
        "TOKEN_KEYWORD_SET",
        "TOKEN_ELLIPSIS",
        "TOKEN_IDENTIFIER",
        "TOKEN_KEYWORD_VAR",
        "TOKEN_OPERATOR_IN",
        "HIDDEN_TOKEN_LABEL",
        "TOKEN_KEYWORD_RETURN",
        "TOKEN_KEYWORD_THROW",
        "TOKEN_KEYWORD_FOR",
        "TOKEN_STATEMENT_CONDITION_OPEN",
        "TOKEN_STATEMENT_CONDITION_CLOSE",
        "TOKEN_KEYWORD_DO",
        "TOKEN_KEYWORD_WHILE",
        "TOKEN_KEYWORD_CONTINUE",
        "TOKEN_KEYWORD_BREAK",
        "TOKEN_KEYWORD_WITH",
        "TOKEN_KEYWORD_TRY",
        "TOKEN_KEYWORD_FINALLY",
        "TOKEN_KEYWORD_CATCH",
        "TOKEN_KEYWORD_IF",
        "TOKEN_KEYWORD_ELSE",
        "TOKEN_KEYWORD_SWITCH",
        "TOKEN_KEYWORD_CASE",
        "TOKEN_KEYWORD_DEFAULT",
        "TOKEN_OPERATOR_STAR",
        "TOKEN_OPERATOR_TYPED_COLLECTION",
        "TOKEN_TYPED_COLLECTION_CLOSE",
        "TOKEN_OPERATOR_TERNARY",
        "TOKEN_OPERATOR_COMPOUND_ASSIGNMENT",
        "TOKEN_OPERATOR_BINARY",
        "TOKEN_OPERATOR_LOGICAL_ASSIGNMENT",
        "TOKEN_OPERATOR_COMPLEX",
        "TOKEN_OPERATOR_PLUS",
        "TOKEN_OPERATOR_MINUS",
        "TOKEN_OPERATOR_INCREMENT",
        "TOKEN_OPERATOR_DECREMENT",
        "TOKEN_LITERAL_NUMBER",
        "TOKEN_LITERAL_BOOLEAN",
        "TOKEN_LITERAL_STRING",
        "TOKEN_LITERAL_ARRAY",
        "TOKEN_LITERAL_NULL",
        "TOKEN_LITERAL_REGEXP",
        "TOKEN_SQUARE_OPEN",
        "TOKEN_SQUARE_CLOSE",
        "TOKEN_LITERAL_XML",
        "TOKEN_KEYWORD_NEW",
        "TOKEN_OPERATOR_NS_QUALIFIER",
        "TOKEN_STOP_DIRECTIVE"
    };
    
    /**
     * Each mk_tokenSet method returns the four 64-bit words of a BitSet: token type t is a member
     * when bit t mod 64 of word t / 64 is set. The arrays are read once, by the static _tokenSet
     * fields.
     */
    private static final long[] mk_tokenSet_0() {
        long[] data = { 24196201578560L, 504385588615348320L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_1() {
        long[] data = { -3170571170520498110L, 1657307093222264428L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_2() {
        long[] data = { -8935398595880288192L, 1657307093222263912L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_3() {
        long[] data = { 19798155067392L, 504385566079615072L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_4() {
        long[] data = { -3170535986148409278L, 1657307204891414124L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_5() {
        long[] data = { -8935389799787265984L, 504385691694632040L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_6() {
        long[] data = { 19798155067392L, 504385566079680608L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_7() {
        long[] data = { 19798155067392L, 504385566088004704L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_8() {
        long[] data = { -8935398595880288192L, 504385588615416936L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_9() {
        long[] data = { 1994521039077440L, 504385588615413856L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_10() {
        long[] data = { -8936267217011998720L, 67592L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_11() {
        long[] data = { -2305843207326529470L, 1729381429051117548L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_12() {
        long[] data = { -2305843207326529470L, 1729381429051117292L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_13() {
        long[] data = { 20347910881280L, 504385566088004704L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_14() {
        long[] data = { 1098909696L, 15530601742336L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_15() {
        long[] data = { 19798054404096L, 503840208312107104L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_16() {
        long[] data = { 2248146944L, 545357767507968L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_17() {
        long[] data = { -2594073583478241214L, 1729381429051117292L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_18() {
        long[] data = { 19798054404096L, 359725020236251200L, 0L, 0L};
        return data;
    }
    private static final long[] mk_tokenSet_19() {
        long[] data = { -2305843207326529470L, 2305842456232447724L, 0L, 0L};
        return data;
    }
    /**
     * Declared after the methods that use it; static fields are still initialised when the class
     * loads, before any parser method runs.
     */
    public static final BitSet _tokenSet_19 = new BitSet(mk_tokenSet_19());
}
