package com.adobe.flexbuilder.codemodel.internal.parsing;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ConditionalNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IfStatementNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersSet;
import com.adobe.flexbuilder.codemodel.internal.tree.NamespaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.SwitchNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TerminalNode;
import com.adobe.flexbuilder.codemodel.internal.tree.UseNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableNode;
import com.adobe.flexbuilder.codemodel.internal.tree.WhileLoopNode;
import com.adobe.flexbuilder.codemodel.internal.tree.metadata.MetaTagsNode;
import com.adobe.flexbuilder.codemodel.tree.IImportNode;

public class ASTreeParser extends BaseASTreeParser implements ASTokenTypes {
public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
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
			funcNode = functionDefHeader(containerNode);
			// Tree building and semicolon re-enabling happen only on a real parse; during a guess
			// the tree is not touched.
			if (inputState.guessing == 0) {
				
				contentsNode = funcNode.getContents();
				
				// Semicolon insertion stays off for the whole header so line breaks inside a
				// signature do not end the definition; it is turned back on before the body.
				enableSemicolonInsertion();
				
				// In interface mode a function has no body, so only an optional semicolon is taken
				// and the body alternatives are skipped.
				if(fInterfaceMode){
					matchOptionalSemicolon();
					return;
				}
				
			}
			{
				switch ( LA(1)) {
				case 72:
				{
					bodyStart = LT(1);
					match(72);
					if ( inputState.guessing==0 ) {
						
						contentsNode.startAfter(bodyStart);
						
					}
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
				case 41:
				{
					bodyEnd = LT(1);
					match(41);
					if ( inputState.guessing==0 ) {
						
						// The token matched here stands for an empty brace pair, so the block gets
						// offsets from that single token.
						setOffsetsOfEmptyBlock((ASToken)bodyEnd, contentsNode);
						
					}
					break;
				}
				case 74:
				{
					Token sem = LT(1);
					match(74);
					if ( inputState.guessing==0 ) {
						
						// A body that is only a semicolon still gives the contents node a span, so
						// offsets are never left unset.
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
			startToken = varToken();
			if ( inputState.guessing==0 ) {
				attrs = getCurrentAttributes();
				resetAttributes();
				
				//namespace may be null and resolved now.  we're starting fresh
				if(fNamespace == null){
					resetNamespace();
				}
				
				// A start of -1 marks a namespace resolved earlier from a variable but never
				// placed in the tree, so it is added to the container here before the variables
				// that use it.
				if(fNamespace != null && fNamespace.getStart() == -1){
					//if the start is -1, then the namespace was resolved from a variable earlier, and needs to be added to the tree, now.
					containerNode.addItem((NodeBase) fNamespace);
				}
				
				//an ASToken that knows it wasn't bounded in the original tokens.  this is the 'var ' token used for the variables that follow a comma.
				implicitVarToken = new ASToken(startToken);
				// Location -1 marks this token as not bounded in the source; every variable after
				// a comma shares it, so their offsets come from their own tokens rather than from
				// the single 'var' keyword.
				implicitVarToken.setLocation(-1,-1,-1);
			}
			leadVar = singleVariable(startToken, containerNode, attrs, fNamespace);
			if ( inputState.guessing==0 ) {
				
				if (leadVar != null)
				{
					lastSeenModifiers = leadVar.getModifiers(); 
					
					//now, set comments
					leadVar.setICommentRef(fLastComment);
					
				}				
				
			}
			{ // ( ... )*
				for (;;) {
					if ((LA(1) == 39)) {
						try {
							match(39);
							// Variables after a comma reuse the attributes and namespace captured
							// for the lead variable, and below they copy its modifiers, so 'var a,
							// b' declares both alike.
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
							// While guessing, errors must reach the syntactic predicate so it can
							// reject this alternative; only real parses recover and carry on with
							// the next comma.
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
			nameNode = fullName();
			if ( inputState.guessing==0 ) {
				
				node = new NamespaceNode(nameNode);
				node.startBefore(namespaceToken);
				
				//namespace may be null and resolved
				if(fNamespace == null){
					resetNamespace();
				}
				
				node.setNamespace(fNamespace);
				
				//now, set comments
				node.setICommentRef(fLastComment);
				//null this out now that we've consumed it, so we don't use it again.
				fLastComment = null;
				
			}
			{
				// These tokens may legally follow a namespace name without a URI, so they leave
				// the declaration without one; only the assignment token brings a URI expression.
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
					try {
						match(59);
						uriNode = expression();
						if ( inputState.guessing==0 ) {
							
							// A failed URI expression can come back null, and the node then keeps
							// no URI.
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
			if ( inputState.guessing==0 ) {
				
				// The node is added after the optional URI is parsed, so a URI failure still
				// leaves the name in the tree.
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
	
public final void importStatement(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  start = null;
		
		ExpressionNode importNode = null;
		ImportNode importStatement = null;
		
		try {
			start = LT(1);
			match(48);
			if ( inputState.guessing==0 ) {
				
				// The target is still null here; the node is created and added first so that a
				// failure in the name leaves a placeholder import in the tree.
				importStatement = new ImportNode(importNode);
				
				// The MXML component import token is used when scoping a namespace
				// to a MXML Component, so it is marked as a namespace import here.
				String importText = start.getText();
				// The component import token is rewritten to plain "import" text so later code
				// that reads the keyword sees it unchanged, while the kind records where it came
				// from.
				if(importText != null && importText.equals(ASTokenizer.___MXML_COMPONENT_IMPORT))
				{
					// convert the token to "import" so that we don't have to change it in all the places that use it.
					start.setText(IASKeywordConstants.IMPORT);
					importStatement.setImportKind(IImportNode.ImportKind.MXML_NAMESPACE_IMPORT);
				}
				
				importStatement.startBefore(start);
				
				//set end to be up to the 'actual' import start, in case importNode->getStart() is not defined 
				importStatement.endAfter(start);
				
				parentNode.addItem(importStatement);
				
				
			}
			importNode = importName();
			if ( inputState.guessing==0 ) {
				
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
				
				// The expression is still null here; the node is added before the name so a parse
				// failure leaves a 'use namespace' node whose end is the namespace keyword.
				useNode = new UseNode(exp);
				useNode.startBefore(tstart);
				
				parentNode.addItem(useNode);
				
				useNode.endAfter(tnamespace);
				
			}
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
				label = labelName();
				match(40);
				if ( inputState.guessing==0 ) {
					parentNode.addItem(label);
				}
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
				if ((LA(1) == 41 || LA(1) == 42)) {
					innerBlock(parentNode);
				}
				else if ((_tokenSet_3.member(LA(1)))) {
					exp = expression();
					{ // ( ... )*
						// Each expression after a comma is parsed but not kept; the first
						// expression is what gets added, once per comma and once after the loop.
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
	
public final void innerBlock(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  emptyBraces = null;
		Token  bodyStart = null;
		
		// The block is created and added even during a guess, before the brace is checked.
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
		// Semicolon insertion is off inside the condition so a line break there does not end the
		// statement; every path after the closing parenthesis turns it back on, including the
		// error path.
		match(86); // Ensure IF is always followed (immediately) by an open parenthesis.
		if ( inputState.guessing==0 ) {
			
			disableSemicolonInsertion();
			
		}
		cond = expression();
		if ( inputState.guessing==0 ) {
			
			ifStatement = new IfStatementNode((ASToken)ifToken);
			parentNode.addItem(ifStatement);
			
			if (cond != null)
				ifStatement.setConditionalExpression(cond);
			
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
		substatementContentsBlock(ifStatement.getContentsNode());
		{ // ( ... )*
			for (;;) {
				// Two-token lookahead tells 'else if' apart from a final 'else'; an 'else' not
				// followed by 'if' falls to the block below.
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
						
						// The previous branch is closed before the 'if' of the next one, so each
						// branch ends where the next begins.
						if (condStatement != null)
						{
							//before altering the node at all, set where it ends (ends before this if token)
							condStatement.endBefore((ASToken)elseIfToken);
						}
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
					substatementContentsBlock(condStatement.getContentsNode());
				}
				else {
					break;
				}
				
			}
		}
		{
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
		match(42);
		{ // ( ... )*
			for (;;) {
				if ((LA(1) == 99 || LA(1) == 100)) {
					{
						switch ( LA(1)) {
						case 99:
						{
							caseToken = LT(1);
							match(99);
							caseExpression = expression();
							if ( inputState.guessing==0 ) {
								
								// The previous case ends just before this 'case' keyword, so case
								// ranges do not overlap.
								if (switchCase != null)
								{
									//before altering the node at all, set where it ends (ends before this case token)
									switchCase.endBefore((ASToken)caseToken);
								}
								
								switchCase = new ConditionalNode((ASToken)caseToken);
								switchStatement.getContentsNode().addItem(switchCase);
								switchCase.setConditionalExpression(caseExpression);
								
							}
							try {
								match(40);
							}
							catch (RecognitionException ex) {
								if(inputState.guessing != 0)
									throw ex;
								//recovery: nothing.
								handleParsingError(ex);
							}
							{
								// A case may have no body when the next token is the closing brace
								// or another 'case' or 'default'; anything else is an error.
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
								
								// A second 'default' in one switch is rejected as a parse error.
								if (defaultFound)
								{
									throw new NoViableAltException(defaultToken, getFilename());
								}
								else
									defaultFound = true;
								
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
		match(43);
	}
	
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
			// The body is parsed before the condition, as in 'do ... while (cond)', and the node
			// is made from the 'do' token so its range starts there.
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
			if ( inputState.guessing==0 ) {
				// The trailing semicolon is optional because the statement already ends with a
				// closing parenthesis.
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
	
public final void whileLoop(
		ContainerNode container
	) throws RecognitionException, TokenStreamException {
		
		Token  whileToken = null;
		
		WhileLoopNode whileNode = null;
		ExpressionNode exp = null;
		
		whileToken = LT(1);
		match(89);
		match(86); // Ensure WHILE is always folowed (immediately) by an open parantheses.
		if ( inputState.guessing==0 ) {
			
			disableSemicolonInsertion();
			
		}
		exp = expression();
		if ( inputState.guessing==0 ) {
			
			// The node is created only after the condition is parsed, so its start comes from the
			// saved 'while' token rather than the current position.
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
		substatementContentsBlock(whileNode.getContentsNode());
	}
	
}
