package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;
import com.adobe.flexbuilder.codemodel.internal.tree.AssignmentExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.DefaultXMLStatementNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ForLoopNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IterationFlowNode;
import com.adobe.flexbuilder.codemodel.internal.tree.KeywordNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.NonResolvingIdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ReturnStatementNode;
import com.adobe.flexbuilder.codemodel.internal.tree.StopNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TerminalNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TernaryExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ThrowsStatementNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TryNode;
import com.adobe.flexbuilder.codemodel.internal.tree.WithNode;
import com.adobe.flexbuilder.codemodel.scanner.IASToken;

public class ASTreeParser extends BaseASTreeParser
implements ASTokenTypes
{

	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());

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
			node = new ForLoopNode((ASToken)forKeyword);
			node.getConditionalStatementsNode().startAfter(openParen);
			containerNode.addItem(node);
			
			forContainer = node.getConditionalStatementsNode();
		}
		{
		if ((_tokenSet_6.member(LA(1)))) {
			forInitializer(forContainer);
		}
		else if (!(_tokenSet_7.member(LA(1)))) {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		{
		if (LA(1) != 74 && LA(1) != 87) {
			if ((_tokenSet_3.member(LA(1)))) {
				listExpression(forContainer);
			}
			else if (LA(1) != 87) {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		else {
			// A leading semicolon means the initializer was empty; each semicolon read raises
			// counter, and the loop stops once counter passes 2, so at most three semicolons are
			// consumed even in malformed input.
			while ((LA(1)==74) && (counter <= 2)) {
				match(74);
				if ( inputState.guessing==0 ) {
					// counter is only raised outside guessing, so during a syntactic predicate the
					// three-semicolon limit does not apply and the loop runs while semicolons
					// follow.
					counter++;
				}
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
					// After an expression the loop continues; it ends when the next token is
					// neither a semicolon nor the limit allows another pass, leaving the closing
					// parenthesis for the match below.
					listExpression(forContainer);
					continue;
				}
				case 74:
				case 87:
				{
					// A semicolon or closing parenthesis right after a semicolon means an empty
					// clause, so nothing is added for it.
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
		// A missing closing parenthesis is reported without aborting, so the loop body is still
		// parsed; during guessing the error is rethrown so the predicate fails.
		try {
			parenClose = LT(1);
			match(87);
			if ( inputState.guessing==0 ) {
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
		// node is only assigned outside guessing, so this call depends on guessing being zero
		// here; under a predicate node would still be null.
		substatementContentsBlock(node.getContentsNode());
	}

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
			// Semicolon insertion is switched off while the with target is parsed and switched
			// back on after the closing parenthesis, including on the error path, so it never
			// stays disabled after a normal parse.
			disableSemicolonInsertion();
		}
		targetNode = expression();
		if ( inputState.guessing==0 ) {
		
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
				// Restores semicolon insertion even when the closing parenthesis is missing.
				enableSemicolonInsertion();
			} else {
			  throw ex;
			}
		}
		// As in forLoop, node is created only outside guessing, so this relies on guessing being
		// zero.
		substatementContentsBlock(node.getContentsNode());
	}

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
			// An identifier after break or continue is taken as the label; otherwise the next
			// token must be one that can end the statement.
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
				// Optional semicolons are matched only outside guessing, so a predicate never
				// consumes them.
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

	public final void returnStatement(
		ContainerNode containerNode
	) throws RecognitionException, TokenStreamException {
		Token  retKeyword = null;

		ExpressionNode node = null;
		ExpressionNode expNode = null;
		retKeyword = LT(1);
		match(83);
		if ( inputState.guessing==0 ) {
		
			node = new ReturnStatementNode((ASToken)retKeyword);
			containerNode.addItem(node);
		}
		{
		// The return value is optional; a token that can end the statement leaves the node without
		// an expression.
		if ((_tokenSet_3.member(LA(1)))) {
			try {      // for error handling
				// An error in the value is reported and the return node stays in the container
				// with no expression.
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
		if ( inputState.guessing==0 ) {
			matchOptionalSemicolon();
		}
	}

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
		// The thrown expression is optional in the same way as the return value.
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
		// Like the loop bodies, node is only set outside guessing, so this call needs guessing to
		// be zero.
		statementBlock(node.getContentsNode());
		{
		_loop309:
		do {
			// Any number of catch clauses, including none, is accepted before the optional
			// finally.
			if ((LA(1)==95)) {
				catchBlock(node);
			}
			else {
				break _loop309;
			}
			
		} while (true);
		}
		{
		switch ( LA(1)) {
		case 94:
		{
			finallyKeyword = LT(1);
			match(94);
			if ( inputState.guessing==0 ) {
			
				// The finally clause becomes a terminal node holding its own block, added to the
				// try node.
				tNode = new TerminalNode((ASToken)finallyKeyword);

				node.addFinallyBlock(tNode);
			}
			statementBlock(tNode.getContentsNode());
			break;
		}
		// Any of these tokens may follow a try statement, so no finally clause is present and
		// nothing more is read.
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
			node=operatorExpression(false);
			{
			_loop756:
			do {
				// Assignment and the conditional operator are folded left to right onto the node
				// built so far, so a = b ? c : d wraps the assignment in the conditional.
				if ((LA(1)==59)) {
					op = LT(1);
					match(59);
					operand=operatorExpression(false);
					if ( inputState.guessing==0 ) {
					
						node = new AssignmentExpressionNode(node, (ASToken)op, operand);
					
					}
				}
				else if ((LA(1)==104)) {
					match(104);
					left=expression();
					if ( inputState.guessing==0 ) {
					
						// The node parsed so far becomes the condition, and the branch after the
						// question mark its left expression.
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
		// Returns null when called under guessing, or when the first operand failed and the error
		// was reported.
		return node;
	}

	public final IdentifierNode  labelName() throws RecognitionException, TokenStreamException {
		IdentifierNode nameNode = null;
		
		Token  name = null;
		
		name = LT(1);
		match(82);
		if ( inputState.guessing==0 ) {
		
			// A null token gives a node with empty text.
			nameNode = new NonResolvingIdentifierNode(name != null ? name.getText() : "");
			nameNode.span(name);
		}
		return nameNode;
	}

	public final void substatement(
		ContainerNode containerNode, boolean abbrev, int exitCondition
	) throws RecognitionException, TokenStreamException {
		
		IdentifierNode lblName = null;
		ExpressionNode child = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			// A label is added to the container as its own item, and the labelled statement is
			// then parsed into the same container.
			case 82:
			{
				lblName=labelName();
				match(40);
				if ( inputState.guessing==0 ) {
					containerNode.addItem(lblName);
				}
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
					child=expression();
					{
					_loop316:
					do {
						// For a comma list such as a, b, c only the first expression is kept; it
						// is added again for each extra item, so a list of n expressions adds the
						// first one n times in total.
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
				// After an error, tokens are skipped until a keyword, identifier or the
				// exitCondition token, so parsing can resume at the next statement.
				consumeUntilKeywordOrIdentifier(exitCondition);
			} else {
			  throw ex;
			}
		}
	}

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
		// default xml namespace expects the assignment operator next; the node exists before this
		// match, so a failure leaves it without an expression.
		match(59);
		exp=operatorExpression(false);
		if ( inputState.guessing==0 ) {
			node.setExpressionNode(exp);
		}
	}

	public final void block(ContainerNode containerNode) throws RecognitionException, TokenStreamException {
		
		Token emptyBlock = null;
		Token blockOpen = null;
		Token  blockClose = null;
		
		//
		// A block node is always created, even for an empty block
		//
		
		BlockNode blockNode = new BlockNode();
		containerNode.addItem(blockNode);
		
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
				if (inputState.guessing == 0) {
					// Under guessing the exception is rethrown before reaching handleParsingError,
					// so the report only happens in a real parse after the block end is set at the
					// error.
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
				// Token 41 is a single token for an empty block, so both start and end offsets
				// come from that one token.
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

	public final void blockContents(
		BlockNode containerNode	) throws RecognitionException, TokenStreamException {
		
		Token  blockClose = null;
		
		
		// Contents are parsed until a token that cannot start a body item; the closing brace must
		// then follow.
		while(true) {
			if ( (_tokenSet_2.member(LA(1))) ) {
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

	public final void substatementContentsBlock(
		BlockNode contentsNode
	) throws RecognitionException, TokenStreamException {
		
		Token emptyBlock = null;
		Token blockOpen = null;
		Token  blockClose = null;
		
		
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
			substatementContents(contentsNode, true);
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
	}

	public final void substatementContents(
		BlockNode containerNode, boolean abbrev
	) throws RecognitionException, TokenStreamException {
		
		try {      // for error handling
			if ((LA(1)==74)) {
				emptyStatement();
			}
			else if ((_tokenSet_9.member(LA(1)))) {
				// The exit condition -1 is passed for error recovery when no closing token bounds
				// the statement.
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

	public final void caseContentsBlock(
		BlockNode contentsNode
	) throws RecognitionException, TokenStreamException {
		
		Token emptyBlock = null;
		Token blockOpen = null;
		Token  blockClose = null;
		Token  blockOpen1 = null;
		Token  blockClose1 = null;
		
		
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
				// After the closing brace of a case body, further statements up to the next case
				// are parsed into the same contents node as an unbraced continuation.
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
			// A case body with no opening brace collects statements until a token that cannot
			// start one, such as the next case label.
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

	public final void emptyStatement() throws RecognitionException, TokenStreamException {
		
		match(74);
	}

	public final StopNode  stopDirective() throws RecognitionException, TokenStreamException {
		StopNode node;
		
		Token  stopDirectiveToken = null;
		node = null;
		
		stopDirectiveToken = LT(1);
		match(124);
		{
		// Repeated stop tokens collapse into one node built from the first token.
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

	public final void bodyContents(
		BlockNode containerNode, int exitCondition
	) throws RecognitionException, TokenStreamException {
		
		NodeBase child = null;
		
		
		try {      // for error handling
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
				// Recovery skips ahead to the exitCondition token, typically the block's closing
				// brace, so one bad item does not end the whole block.
				consumeUntilKeywordOrIdentifier(exitCondition);
			} else {
			  throw ex;
			}
		}
	}
	
	}
