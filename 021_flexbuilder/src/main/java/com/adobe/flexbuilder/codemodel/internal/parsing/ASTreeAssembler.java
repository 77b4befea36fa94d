/*
 * Builds a tree of code-model nodes (file, package, class, interface, function, variable, loop,
 * block and expression nodes) from a token stream by recursive descent on one token of lookahead.
 * parseFile drives file, which hands each item to a definition, block or expression method; each
 * braced body is read by a retry loop that calls prepareToCatchErrors and then a stuffInX method
 * until it returns true, so a syntax error skips input instead of ending the parse. Attributes and
 * modifiers are read ahead into two fields and claimed by the next class, interface, function or
 * variable header. Expression methods keep the partial node they built when a later token fails,
 * and rethrow only when no node exists yet.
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

import com.adobe.flexbuilder.codemodel.internal.tree.AnonymousFunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ArrayIndexExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.AssignmentExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.AttributeNode;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.CatchNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ComponentBlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FileNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FullNameNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionCallNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.GetterNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ImportNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;
import com.adobe.flexbuilder.codemodel.internal.tree.LiteralNode;
import com.adobe.flexbuilder.codemodel.internal.tree.LoopNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MetaAttributesNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ModifiersNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.OperatorExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.PackageNode;
import com.adobe.flexbuilder.codemodel.internal.tree.SetterNode;
import com.adobe.flexbuilder.codemodel.internal.tree.StopNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TransparentContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableNode;
import com.adobe.flexbuilder.codemodel.internal.tree.WithNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import java.io.StringReader;
import java.util.List;

// Token types used below are indices into _tokenNames.
public class ASTreeAssembler extends LLkParser       implements ASTokenTypes
 {

    /**
     * Attribute tokens read by attributes() and not yet claimed by a definition. storeAttributes
     * adds them to the parent and resets this to null; a new attributes() call replaces any set
     * that was never claimed.
     */
    protected TransparentContainerNode fCurrentAttributes;
    /**
     * Modifier tokens waiting for the next definition header. storeModifiers hands them out and
     * clears this, so one node goes to at most one header, or to every variable of a single var
     * statement, which all receive the same instance.
     */
    protected ModifiersNode fCurrentModifiers;

    /**
     * Evaluated once per instance during construction; when false, parseFile throws before any
     * token is read.
     */
    private final boolean fBuild = !ASNBridge.getDefault().isFlexBuilderExpired();
    /**
     * Closing parenthesis last matched by an argument list, or null when none has been matched
     * since the list started or since the last recovered error; simpleExpression reads it to
     * extend a call node's end.
     */
    protected ASToken fTempToken;
    /**
     * Set by every consume and cleared by prepareToCatchErrors and catchError, so catchError can
     * tell whether the rule that failed moved the input forward.
     */
    protected boolean fInputConsumed;
    
    /**
     * Parses the whole token stream into a new FileNode whose range runs from 0 to endOffset. file
     * returns false after a recovered error, so the loop calls it again from the current token
     * until it returns true, which happens once end of file is matched or an error occurs at end
     * of file. postProcess runs only after that. A TokenStreamException from the token source is
     * not caught here and reaches the caller.
     */
    public FileNode parseFile(String pathName, int endOffset)
        throws RecognitionException, TokenStreamException
    {
        // No token is read when fBuild is false; the caller receives a TokenStreamException with
        // no message.
        if (!fBuild)
        {
            throw new TokenStreamException();
        }

        // begin parse
        fCurrentAttributes = null;
        FileNode node = new FileNode(pathName);
        node.setStart(0);
        node.setEnd(endOffset);

        for (boolean isDone = prepareToCatchErrors(); !isDone;)
            isDone = file(node);
        
        node.postProcess();
        return node;
    }

    /**
     * Turns a null token into an empty string, so node constructors that take token text never
     * receive null.
     */
    protected String getText(Token token)
    {
        if (token != null)
            return token.getText();
        else
            return "";        
    }
    
    /**
     * Each step through the input, including the ones match makes, passes through here, which is
     * how fInputConsumed learns that the input moved.
     */
    public void consume()
    {
        fInputConsumed = true;
        super.consume();
    }
    
    /**
     * Starts a retry loop: it clears the progress flag and returns false, so the caller's while
     * loop runs its body at least once.
     */
    protected boolean prepareToCatchErrors()
    {
        // nothing to catch yet
        fInputConsumed = false;
        return false;
    }
    
    /**
     * Called from the catch of each retry method. Returning true ends the caller's loop, and
     * returning false makes it try the same rule again from the current token. Because a failed
     * attempt either consumed tokens itself or has one skipped here, each retry begins at a later
     * token than the one before.
     */
    protected boolean catchError() throws TokenStreamException
    {
        // Clearing this means a call whose closing parenthesis was not matched leaves no end
        // token, unless a later attempt in the same argument loop matches one.
        fTempToken = null;
        
        // stop at end of file, otherwise skip a token if the failed rule consumed none
        if (LA(1) == Token.EOF_TYPE)
            return true;
        
        // Without this skip, a rule that fails on its very first token would be retried on that
        // same token forever.
        if (!fInputConsumed)
            consume();

        fInputConsumed = false;
        return false;
    }
    
    /**
     * Claims pending attributes for a definition: the raw attribute container is added to node,
     * which is the definition's parent, and the text of each attribute token is joined with a
     * trailing space and parsed by MetadataTokenizer and MetadataParser. For example, attribute
     * texts A and B give the string "A B ". Returns null when nothing is pending or when the
     * metadata parse throws; the field is cleared only in the non-empty case.
     */
    protected MetaAttributesNode storeAttributes(ContainerNode node)
    {
        MetaAttributesNode attr = null;
        if ((fCurrentAttributes != null) && (fCurrentAttributes.getChildCount() > 0))
        {
            TransparentContainerNode attrs = fCurrentAttributes;
            node.addItem(attrs);
            MetaAttributesNode parsed = null;

            // Ok, now, in order to parse this, we need to go through and combine all the
            // textified versions of the nodes together and stick a space in between them.
            // We then have to take this as a string and parse it with
            // an embedded parser....OUCH!
            String unparsed = "";
            IASNode[] kids = attrs.getChildren();
            for (int xx = 0; xx < kids.length; xx++)
            {
                // The cast holds because attributes() is the only method shown that adds to
                // fCurrentAttributes, and it adds only AttributeNode items.
                AttributeNode aNode = (AttributeNode)kids[xx];
                unparsed += aNode.getText();
                unparsed += " ";
            }

            StringReader reader = new StringReader(unparsed);
            
            MetadataTokenizer tokenizer = new MetadataTokenizer();
            List tokens = tokenizer.parseTokens(reader);
            GenericTokenStream tStream = new GenericTokenStream(tokens);

            MetadataParser parser = new MetadataParser(tStream);

            // On a recognition or stream error, parsed stays null, so the definition gets no meta
            // attributes while the raw container still sits in the tree.
            try
            {
               parsed = parser.parseMeta();
            }
            catch (RecognitionException re)
            {
            }
            catch (TokenStreamException ts)
            {
            }
            attr = parsed;
            // Cleared even when the metadata parse failed, so the same attributes are never
            // claimed by two definitions.
            fCurrentAttributes = null;
        }
        return attr;
    }
    
    /**
     * Gives the pending modifiers to node, the definition's parent, and clears the field; returns
     * null when none are pending, and the header then stores null.
     */
    protected ModifiersNode storeModifiers(ContainerNode node)
    {
        ModifiersNode modifiers = null;
        if (fCurrentModifiers != null)
        {
            modifiers = fCurrentModifiers;
            node.addItem(modifiers);
            fCurrentModifiers = null;
        }

        return modifiers;
    }
    
    /**
     * An empty brace pair arrives as a single token of type 14. For a real token the block gets a
     * zero-width range one past the token's start; for example, a token starting at offset 40
     * yields start and end 41 on that token's line. A token that isBogus reports is given the
     * token's own span instead.
     */
    protected void setOffsetsOfEmptyBlock(ASToken token, BlockNode node)
    {
        if (token.isBogus())
            node.span(token);
        else
            node.span(token.getLocation().getStart()+1, token.getLocation().getStart()+1,
                      token.getLocation().getLine());
    }
/**
 * k is the lookahead depth handed to LLkParser; the rule methods consult only LA(1) and LT(1), and
 * every public constructor passes 1. tokenNames is set so the base parser can name token types in
 * its error messages.
 */
protected ASTreeAssembler(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  tokenNames = _tokenNames;
}

public ASTreeAssembler(TokenBuffer tokenBuf) {
  this(tokenBuf,1);
}

protected ASTreeAssembler(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public ASTreeAssembler(TokenStream lexer) {
  this(lexer,1);
}

/**
 * Same setup as the other constructors, reading from a shared input state with depth 1.
 */
public ASTreeAssembler(ParserSharedInputState state) {
  super(state,1);
  tokenNames = _tokenNames;
}

	/**
	 * One attempt at the top level: items are read while the lookahead can start a file item
	 * (_tokenSet_0), then end of file is required. Returns true when end of file is matched; on a
	 * recognition error it returns catchError's answer. Tokens consumed by an item that failed
	 * midway stay consumed, so the next call resumes after them and its later items join the same
	 * FileNode.
	 */
	public final boolean  file(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		boolean f;
		
		
		
		f = true;
		try {      // for error handling
			{
			_loop4:
			do {
				if ((_tokenSet_0.member(LA(1)))) {
					itemInFile(parentNode);
				}
				else {
					break _loop4;
				}
				
			} while (true);
			}
			match(Token.EOF_TYPE);
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * Picks one top-level item by token type, as indexed in _tokenNames: function (39), class
	 * (35), interface (43), for and while (38, 49), with (56), catch (34), import (42), component
	 * block (58), package (46) and var (48) each build their nodes. Attributes (51) and modifiers
	 * (44) only fill the pending fields for a later header.
	 */
	public final void  itemInFile(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		NodeBase newNode = null;
		
		switch ( LA(1)) {
		case 39:
		{
			functionDef(parentNode);
			break;
		}
		case 35:
		{
			classDef(parentNode);
			break;
		}
		case 43:
		{
			interfaceDef(parentNode);
			break;
		}
		case 49:
		case 38:
		{
			loopDef(parentNode);
			break;
		}
		case 51:
		{
			attributes();
			break;
		}
		case 56:
		{
			withBlock(parentNode);
			break;
		}
		case 34:
		{
			catchBlock(parentNode);
			break;
		}
		case 42:
		{
			importStatement(parentNode);
			break;
		}
		case 58:
		{
			componentBlock(parentNode);
			break;
		}
		case 46:
		{
			packageDef(parentNode);
			break;
		}
		case 44:
		{
			modifiers();
			break;
		}
		case 48:
		{
			variableDef(parentNode);
			break;
		}
		// A semicolon (50) is matched and dropped; no node records it.
		case 50:
		{
			match(50);
			break;
		}
		// A stop directive is the only single-token item that becomes a node of its own at this
		// level.
		case 54:
		{
			newNode=stopDirective();
			parentNode.addItem(newNode);
			break;
		}
		// Otherwise an empty-brace token (14) or a block opener (21) starts a block, a token in
		// _tokenSet_1 starts an expression, and any other token throws to the caller's retry loop.
		default:
		{
			if ((LA(1)==14||LA(1)==21)) {
				block(parentNode);
			}
			else if ((_tokenSet_1.member(LA(1)))) {
				newNode=expression();
				parentNode.addItem(newNode);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		}
	}
	
	/**
	 * The header adds the package node to the parent before the body is read, so a body that fails
	 * partway still leaves the package in the tree with whatever items it parsed.
	 */
	public final void  packageDef(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		PackageNode node = null;
		
		
		node=packageDefHeader(parentNode);
		if (node ==null) return;
		packageDefBody(node.getContents());
	}
	
	/**
	 * As with packages, the class node is already in the parent when its body is read.
	 */
	public final void  classDef(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		ClassNode node = null;
		
		
		node=classDefHeader(parentNode);
		if (node ==null) return;
		classDefBody(node.getContents());
	}
	
	/**
	 * Interfaces use classDefBody because their bodies open and close with the same class block
	 * tokens (25 and 26).
	 */
	public final void  interfaceDef(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		InterfaceNode node = null;
		
		
		node=interfaceDefHeader(parentNode);
		if (node ==null) return;
		classDefBody(node.getContents());
	}
	
	/**
	 * The header adds the function and reads its arguments and return type; the body is parsed
	 * into the function's contents node.
	 */
	public final void  functionDef(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		FunctionNode node = null;
		
		
		node=functionDefHeader(parentNode);
		if (node ==null) return;
		functionDefBody(node.getContents());
	}
	
	/**
	 * The dotted name after the keyword is optional; when the next token is in _tokenSet_2 the
	 * name is taken as absent and name stays null. The node spans from the keyword to the end of
	 * the name, so `import a.b` ends where `b` ends, while a bare import ends right after the
	 * keyword.
	 */
	public final void  importStatement(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  keyword = null;
		ExpressionNode name = null;
		
		
		keyword = LT(1);
		match(42);
		{
		if ((LA(1)==9)) {
			name=fullName();
		}
		else if ((_tokenSet_2.member(LA(1)))) {
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		ImportNode node = new ImportNode(name);
		
		node.startBefore(keyword);
		if (name == null)
		node.endAfter(keyword);
		else
		node.setEnd(name.getEnd());
		
		parentNode.addItem(node);
		
	}
	
	/**
	 * Reads `var` followed by one or more names separated by commas (19). Attributes and modifiers
	 * are claimed once, before the first name, and passed to every variable; for `var x, y` with
	 * pending modifiers, both VariableNodes share one ModifiersNode while that container is added
	 * to the parent only once.
	 */
	public final void  variableDef(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		
		
		match(48);
		MetaAttributesNode meta = storeAttributes(parentNode); ModifiersNode modifiers = storeModifiers(parentNode);
		singleVariable(parentNode, meta, modifiers);
		{
		_loop13:
		do {
			if ((LA(1)==19)) {
				match(19);
				singleVariable(parentNode, meta, modifiers);
			}
			else {
				break _loop13;
			}
			
		} while (true);
		}
	}
	
	/**
	 * The loop node is added after its header and before its body. blockInPlace accepts only an
	 * empty-brace token or a block opener, so a body without braces throws to the enclosing retry
	 * loop and the loop node is left with its header alone.
	 */
	public final void  loopDef(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		LoopNode node = null;
		
		
		node=loopDefHeader(parentNode);
		if (node ==null) return;
		parentNode.addItem(node);
		blockInPlace(node.getContents());
	}
	
	/**
	 * Reads `catch ( name [: type] )`. The node's own range is set to run from the keyword to the
	 * closing parenthesis before the body is parsed into the separate contents node.
	 */
	public final void  catchBlock(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  keyword = null;
		Token  rParen = null;
		CatchNode node = null; ArgumentNode args=null;
		
		
		keyword = LT(1);
		match(34);
		match(29);
		args=catchBlockArgument();
		rParen = LT(1);
		match(30);
		node = new CatchNode(args);
		
		node.startBefore(keyword);
		node.endAfter(rParen);
		
		parentNode.addItem(node);
		
		
		blockInPlace(node.getContentsNode());
	}
	
	/**
	 * Same shape as catchBlock, except that any expression may sit between the parentheses.
	 */
	public final void  withBlock(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		Token  keyword = null;
		Token  rParen = null;
		WithNode node = null; ExpressionNode args=null;
		
		
		keyword = LT(1);
		match(56);
		match(29);
		args=expression();
		rParen = LT(1);
		match(30);
		node = new WithNode(args);
		
		node.startBefore(keyword);
		node.endAfter(rParen);
		
		parentNode.addItem(node);
		blockInPlace(node.getContentsNode());
	}
	
	/**
	 * Callers enter only on token 14 or 21, so blockInPlace does not throw on its first token
	 * here, and recognition errors inside are handled by stuffInBlock's loop; the node is added to
	 * the parent once its contents are complete.
	 */
	public final void  block(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		
		
		BlockNode node = new BlockNode();
		blockInPlace(node);
		parentNode.addItem(node);
		
	}
	
	/**
	 * The component block is added after its contents, which are read as class items between
	 * tokens 58 and 59.
	 */
	public final void  componentBlock(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		
		
		ComponentBlockNode node = new ComponentBlockNode();
		componentBlockInPlace(node);
		parentNode.addItem(node);
		
	}
	
	/**
	 * Assignments are chained left to right, so `a = b = c` yields Assign(Assign(a, b), c). If a
	 * later operand fails after some node exists, the error is dropped and the partial tree
	 * returned, leaving the offending token for the caller to handle.
	 */
	public final ExpressionNode  expression() throws RecognitionException, TokenStreamException {
		 ExpressionNode node=null ;
		
		Token  assignmentOperator = null;
		
		ExpressionNode secondOperand=null;
		
		
		try {      // for error handling
			node=operatorExpression();
			{
			_loop352:
			do {
				if ((LA(1)==17)) {
					assignmentOperator = LT(1);
					match(17);
					secondOperand=operatorExpression();
					node = new AssignmentExpressionNode(node, (ASToken)assignmentOperator, secondOperand);
				}
				else {
					break _loop352;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException rex) {
			// Rethrowing only when nothing was built means the caller's recovery still sees any
			// error that produced no node at all.
			if (node==null) throw rex;
		}
		return node;
	}
	
	/**
	 * Replaces the pending attributes with a new container holding one AttributeNode per
	 * consecutive attribute token (51), each spanning its token. Callers enter only when the
	 * lookahead is 51, so at least one token is read and the count check passes.
	 */
	public final void  attributes() throws RecognitionException, TokenStreamException {
		
		Token  t = null;
		
		fCurrentAttributes = new TransparentContainerNode();
		
		int _cnt9=0;
		_loop9:
		do {
			if ((LA(1)==51)) {
				t = LT(1);
				match(51);
				AttributeNode attrNode = new AttributeNode(getText(t));  attrNode.span(t); fCurrentAttributes.addItem(attrNode);
			}
			else {
				break _loop9;
			}
			
			_cnt9++;
		} while (true);
		if ( _cnt9<1 ) {
			throw new NoViableAltException(LT(1), getFilename());
		}
	}
	
	/**
	 * Like attributes(), but for modifier tokens (44), which are recorded on one new ModifiersNode
	 * that replaces any unclaimed one.
	 */
	public final void  modifiers() throws RecognitionException, TokenStreamException {
		
		Token  mod = null;
		
		fCurrentModifiers = new ModifiersNode();
		
		
		int _cnt12=0;
		_loop12:
		do {
			if ((LA(1)==44)) {
				mod = LT(1);
				match(44);
				fCurrentModifiers.addModifier((ASToken)mod);
			}
			else {
				break _loop12;
			}
			
			_cnt12++;
		} while (true);
		if ( _cnt12<1 ) {
			throw new NoViableAltException(LT(1), getFilename());
		}
	}
	
	/**
	 * A run of consecutive stop directive tokens (54) collapses into one StopNode built from the
	 * first token; the others are consumed and not recorded.
	 */
	public final StopNode  stopDirective() throws RecognitionException, TokenStreamException {
		 StopNode node=null ;
		
		Token  t = null;
		
		
		t = LT(1);
		match(54);
		{
		_loop16:
		do {
			if ((LA(1)==54)) {
				{
				match(54);
				}
			}
			else {
				break _loop16;
			}
			
		} while (true);
		}
		node = new StopNode((ASToken)t);
		return node;
	}
	
	/**
	 * Dotted names nest to the left: `a.b.c` becomes FullName(FullName(a, ., b), ., c), while a
	 * single identifier comes back as a plain IdentifierNode. A dot that is not followed by an
	 * identifier throws.
	 */
	public final ExpressionNode  fullName() throws RecognitionException, TokenStreamException {
		 ExpressionNode node= null ;
		
		Token  leftId = null;
		Token  dot = null;
		Token  rightId = null;
		
		ExpressionNode node2=null;
		
		
		leftId = LT(1);
		match(9);
		IdentifierNode leftNode = new IdentifierNode(getText(leftId)); leftNode.span(leftId); node = leftNode;
		{
		_loop256:
		do {
			if ((LA(1)==16)) {
				dot = LT(1);
				match(16);
				{
				rightId = LT(1);
				match(9);
				IdentifierNode rightNode = new IdentifierNode(getText(rightId)); rightNode.span(rightId); node2 = rightNode;
				}
				node = new FullNameNode(node, (ASToken)dot, node2);
				
			}
			else {
				break _loop256;
			}
			
		} while (true);
		}
		return node;
	}
	
	/**
	 * The name may be omitted, but only when the next token is an empty-brace token (14), a
	 * package block opener (27) or a semicolon (50). The node starts at the keyword and is added
	 * to the parent here; its end is set by packageDefBody.
	 */
	public final PackageNode  packageDefHeader(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		 PackageNode node=null ;
		
		Token  kwd = null;
		
		ExpressionNode name= new IdentifierNode("");
		
		
		kwd = LT(1);
		match(46);
		{
		switch ( LA(1)) {
		case 9:
		{
			name=fullName();
			break;
		}
		case 14:
		case 27:
		case 50:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		node = new PackageNode(name, (ASToken)kwd);
		node.startBefore(kwd);
		parentNode.addItem(node);
		return node;
	}
	
	/**
	 * Accepts three body shapes: an empty-brace token, handled by setOffsetsOfEmptyBlock; a
	 * semicolon, whose span becomes the body's; or a package block opener (27), after which
	 * stuffInPackage is retried until it returns true. In the last case the contents range starts
	 * after the opener and ends before the closer.
	 */
	public final void  packageDefBody(
		BlockNode packageNode
	) throws RecognitionException, TokenStreamException {
		
		Token  eb = null;
		Token  bo = null;
		Token sc = null;
		
		switch ( LA(1)) {
		case 14:
		{
			eb = LT(1);
			match(14);
			setOffsetsOfEmptyBlock((ASToken)eb, packageNode);
			break;
		}
		case 27:
		{
			bo = LT(1);
			match(27);
			packageNode.startAfter(bo);
			{
			boolean	isDone=prepareToCatchErrors();
			while (!isDone) isDone=stuffInPackage(packageNode);
			}
			break;
		}
		case 50:
		{
			sc = LT(1);
			match(50);
			packageNode.span(sc);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * One attempt at a package body, ending on the package block closer (28). Suppose an
	 * unexpected token sits between two var statements: the first attempt reads the first var,
	 * stops at the bad token and fails at match; since tokens were consumed, catchError skips
	 * nothing. The second attempt fails at once on the same token without consuming, so catchError
	 * skips it, and the third attempt reads the second var and the closer.
	 */
	public final boolean  stuffInPackage(
		BlockNode packageNode
	) throws RecognitionException, TokenStreamException {
		boolean f;
		
		Token  bc = null;
		
		f = true;
		try {      // for error handling
			{
			_loop27:
			do {
				if ((_tokenSet_3.member(LA(1)))) {
					itemInPackage(packageNode);
				}
				else {
					break _loop27;
				}
				
			} while (true);
			}
			bc = LT(1);
			match(28);
			packageNode.endBefore(bc);
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * Same choices as itemInFile except that there is no case for the package keyword (46), so a
	 * nested package falls to the default branch.
	 */
	public final void  itemInPackage(
		BlockNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		NodeBase newNode = null;
		
		switch ( LA(1)) {
		case 39:
		{
			functionDef(parentNode);
			break;
		}
		case 35:
		{
			classDef(parentNode);
			break;
		}
		case 43:
		{
			interfaceDef(parentNode);
			break;
		}
		case 49:
		case 38:
		{
			loopDef(parentNode);
			break;
		}
		case 51:
		{
			attributes();
			break;
		}
		case 56:
		{
			withBlock(parentNode);
			break;
		}
		case 34:
		{
			catchBlock(parentNode);
			break;
		}
		case 42:
		{
			importStatement(parentNode);
			break;
		}
		case 58:
		{
			componentBlock(parentNode);
			break;
		}
		case 44:
		{
			modifiers();
			break;
		}
		case 48:
		{
			variableDef(parentNode);
			break;
		}
		case 50:
		{
			match(50);
			break;
		}
		case 54:
		{
			newNode=stopDirective();
			parentNode.addItem(newNode);
			break;
		}
		default:
		{
			if ((LA(1)==14||LA(1)==21)) {
				block(parentNode);
			}
			else if ((_tokenSet_1.member(LA(1)))) {
				newNode=expression();
				parentNode.addItem(newNode);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		}
	}
	
	public final InterfaceNode  interfaceDefHeader(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		 InterfaceNode node=null ;
		
		Token  ki = null;
		Token  eTok = null;
		Token  cTok = null;
		
		ExpressionNode name=null;
		ExpressionNode baseInterface=null;
		
		
		ki = LT(1);
		match(43);
		name=fullName();
		node = new InterfaceNode(name);
		
		// Attributes and modifiers are claimed after the name is parsed but before the node is
		// added, so their containers come before the interface node in the parent.
		node.setMetaAttributes(storeAttributes(parentNode));
		node.setModifiers(storeModifiers(parentNode));
		
		node.startBefore(ki);
		parentNode.addItem(node);
		
		{
		switch ( LA(1)) {
		case 37:
		{
			eTok = LT(1);
			match(37);
			node.setExtendsKeyword((ASToken)eTok);
			{
			switch ( LA(1)) {
			case 9:
			{
				baseInterface=fullName();
				node.addBaseInterface(baseInterface);  node.setEnd(baseInterface.getEnd());
				{
				_loop30:
				do {
					if ((LA(1)==19)) {
						cTok = LT(1);
						match(19);
						node.endAfter(cTok);
						{
						switch ( LA(1)) {
						case 9:
						{
							baseInterface=fullName();
							node.addBaseInterface(baseInterface);  node.setEnd(baseInterface.getEnd());
							break;
						}
						case 14:
						case 19:
						case 25:
						case 50:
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
					else {
						break _loop30;
					}
					
				} while (true);
				}
				break;
			}
			case 14:
			case 25:
			case 50:
			{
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
		case 14:
		case 25:
		case 50:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		return node;
	}
	
	/**
	 * Shared by classes and interfaces: an empty-brace token, a semicolon, or a class block opener
	 * (25) followed by retried stuffInClass attempts up to the closer (26).
	 */
	public final void  classDefBody(
		BlockNode classNode
	) throws RecognitionException, TokenStreamException {
		
		Token  eb = null;
		Token  bo = null;
		Token sc = null;
		
		switch ( LA(1)) {
		case 14:
		{
			eb = LT(1);
			match(14);
			setOffsetsOfEmptyBlock((ASToken)eb, classNode);
			break;
		}
		case 25:
		{
			bo = LT(1);
			match(25);
			classNode.startAfter(bo);
			{
			boolean	isDone=prepareToCatchErrors();
			while (!isDone) isDone=stuffInClass(classNode);
			}
			break;
		}
		case 50:
		{
			sc = LT(1);
			match(50);
			classNode.span(sc);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Reads `class Name [extends [Base]] [implements I, J, ...]`. The name after extends may be
	 * missing, and the implements list, like the interface list, accepts a trailing comma. The
	 * node's end follows the last base name, interface name or comma read, and only tokens 14, 25
	 * or 50 may follow the header.
	 */
	public final ClassNode  classDefHeader(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		 ClassNode node=null ;
		
		Token  kc = null;
		Token  eTok = null;
		Token  iTok = null;
		Token  cTok=null;
		
		ExpressionNode name=null;
		ExpressionNode type=null;
		ExpressionNode interFace=null;
		
		
		kc = LT(1);
		match(35);
		name=fullName();
		node = new ClassNode(name);
		
		node.setMetaAttributes(storeAttributes(parentNode));
		node.setModifiers(storeModifiers(parentNode));
		
		node.startBefore(kc);
		parentNode.addItem(node);
		
		{
		switch ( LA(1)) {
		case 37:
		{
			eTok = LT(1);
			match(37);
			node.setExtendsKeyword((ASToken)eTok);
			{
			switch ( LA(1)) {
			case 9:
			{
				type=fullName();
				node.setBaseClass(type);  node.setEnd(type.getEnd());
				break;
			}
			case 14:
			case 25:
			case 41:
			case 50:
			{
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
		case 14:
		case 25:
		case 41:
		case 50:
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
		case 41:
		{
			iTok = LT(1);
			match(41);
			node.setImplementsKeyword((ASToken)iTok);
			{
			switch ( LA(1)) {
			case 9:
			{
				interFace=fullName();
				node.addInterface(interFace);  node.setEnd(interFace.getEnd());
				{
				_loop35:
				do {
					if ((LA(1)==19)) {
						cTok = LT(1);
						match(19);
						node.endAfter(cTok);
						{
						switch ( LA(1)) {
						case 9:
						{
							interFace=fullName();
							node.addInterface(interFace);  node.setEnd(interFace.getEnd());
							break;
						}
						case 14:
						case 19:
						case 25:
						case 50:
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
					else {
						break _loop35;
					}
					
				} while (true);
				}
				break;
			}
			case 14:
			case 25:
			case 50:
			{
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
		case 14:
		case 25:
		case 50:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		return node;
	}
	
	/**
	 * One attempt at a class body, ending on the class block closer (26) and retried by
	 * classDefBody until it succeeds.
	 */
	public final boolean  stuffInClass(
		BlockNode classNode
	) throws RecognitionException, TokenStreamException {
		boolean f;
		
		Token  bc = null;
		
		f = true;
		try {      // for error handling
			{
			_loop38:
			do {
				if ((_tokenSet_4.member(LA(1)))) {
					itemInClass(classNode);
				}
				else {
					break _loop38;
				}
				
			} while (true);
			}
			bc = LT(1);
			match(26);
			classNode.endBefore(bc);
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * Same choices as itemInFile but with no case for interface (43) or package (46), so those
	 * keywords fall to the default branch.
	 */
	public final void  itemInClass(
		BlockNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		NodeBase newNode = null;
		
		switch ( LA(1)) {
		case 39:
		{
			functionDef(parentNode);
			break;
		}
		case 35:
		{
			classDef(parentNode);
			break;
		}
		case 49:
		case 38:
		{
			loopDef(parentNode);
			break;
		}
		case 51:
		{
			attributes();
			break;
		}
		case 56:
		{
			withBlock(parentNode);
			break;
		}
		case 34:
		{
			catchBlock(parentNode);
			break;
		}
		case 42:
		{
			importStatement(parentNode);
			break;
		}
		case 58:
		{
			componentBlock(parentNode);
			break;
		}
		case 44:
		{
			modifiers();
			break;
		}
		case 48:
		{
			variableDef(parentNode);
			break;
		}
		case 50:
		{
			match(50);
			break;
		}
		case 54:
		{
			newNode=stopDirective();
			parentNode.addItem(newNode);
			break;
		}
		default:
		{
			if ((LA(1)==14||LA(1)==21)) {
				block(parentNode);
			}
			else if ((_tokenSet_1.member(LA(1)))) {
				newNode=expression();
				parentNode.addItem(newNode);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		}
	}
	
	/**
	 * The header builds an AnonymousFunctionNode that wraps a FunctionNode; the body is parsed
	 * into that function's contents, and the caller places the returned node in the tree.
	 */
	public final AnonymousFunctionNode  anonymousFunctionDef() throws RecognitionException, TokenStreamException {
		 AnonymousFunctionNode node=null ;
		
		
		node=anonymousFunctionDefHeader();
		if (node ==null || node.getFunctionNode() == null) return node;
		anonymousFunctionDefBody(node.getFunctionNode().getContents());
		return node;
	}
	
	/**
	 * The name after the keyword is optional, unlike a full function declaration. The node is not
	 * added to any parent; the caller places it.
	 */
	public final AnonymousFunctionNode  anonymousFunctionDefHeader() throws RecognitionException, TokenStreamException {
		 AnonymousFunctionNode node=null ;
		
		Token  f = null;
		Token  lParen = null;
		Token  colon = null;
		
		FunctionNode func = null;
		IdentifierNode name=null;
		ExpressionNode type=null;
		
		
		f = LT(1);
		match(60);
		// The name is read only when an identifier follows the keyword; otherwise the FunctionNode
		// gets a null name.
		if (LA(1)==9) name=singleName();
		func = new FunctionNode((ASToken)f, name);
		node = new AnonymousFunctionNode(func);
		
		func.startBefore(f);
		node.startBefore(f);
		
		lParen = LT(1);
		match(29);
		ContainerNode arguments = func.getArgumentsNode();
		arguments.startAfter(lParen);
		{
		boolean	isDone=prepareToCatchErrors();
		fTempToken = null;
		while (!isDone) isDone=functionDefArguments(arguments);
		}
		{
		// The return type is optional; either way the next token must be an empty-brace token
		// (14), a function block opener (23) or a semicolon (50).
		switch ( LA(1)) {
		case 20:
		{
			colon = LT(1);
			match(20);
			type=fullNameOrStar();
			func.setReturnType((ASToken)colon, type);
			break;
		}
		case 14:
		case 23:
		case 50:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		return node;
	}
	
	/**
	 * Same three body shapes as functionDefBody, but its retry loop uses stuffInAnonymousFunction.
	 */
	public final void  anonymousFunctionDefBody(
		BlockNode functionNode
	) throws RecognitionException, TokenStreamException {
		
		Token  eb = null;
		Token  bo = null;
		Token sc = null;
		
		switch ( LA(1)) {
		case 14:
		{
			eb = LT(1);
			match(14);
			setOffsetsOfEmptyBlock((ASToken)eb, functionNode);
			
			break;
		}
		case 23:
		{
			bo = LT(1);
			match(23);
			functionNode.startAfter(bo);
			{
			boolean	isDone=prepareToCatchErrors();
			while (!isDone) isDone=stuffInAnonymousFunction(functionNode);
			}
			break;
		}
		case 50:
		{
			sc = LT(1);
			match(50);
			functionNode.span(sc);
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Reads exactly one identifier (9) into an IdentifierNode spanning that token.
	 */
	public final IdentifierNode  singleName() throws RecognitionException, TokenStreamException {
		 IdentifierNode node=null ;
		
		Token  id = null;
		
		id = LT(1);
		match(9);
		node = new IdentifierNode(getText(id)); node.span(id);
		return node;
	}
	
	/**
	 * A star token (55) becomes an IdentifierNode carrying the star's text, so a `: *` annotation
	 * is stored the same way as a named type.
	 */
	public final ExpressionNode  fullNameOrStar() throws RecognitionException, TokenStreamException {
		 ExpressionNode node=null ;
		
		Token  star = null;
		
		switch ( LA(1)) {
		case 9:
		{
			node=fullName();
			break;
		}
		case 55:
		{
			star = LT(1);
			match(55);
			node = new IdentifierNode(getText(star)); node.span(star);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return node;
	}
	
	/**
	 * Ends on the function block closer (24) like stuffInFunction, but items go through
	 * itemInBlock, so the choices inside an anonymous function are those of a plain block.
	 */
	public final boolean  stuffInAnonymousFunction(
		BlockNode functionNode
	) throws RecognitionException, TokenStreamException {
		boolean f;
		
		Token  bc = null;
		
		f = true;
		try {      // for error handling
			{
			_loop63:
			do {
				if ((_tokenSet_5.member(LA(1)))) {
					itemInBlock(functionNode);
				}
				else {
					break _loop63;
				}
				
			} while (true);
			}
			bc = LT(1);
			match(24);
			functionNode.endBefore(bc);
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * Unlike the function-level choices, this one has no case for function (39), class, interface,
	 * package, attributes or modifiers, so those tokens reach the default branch.
	 */
	public final void  itemInBlock(
		BlockNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		NodeBase newNode = null;
		
		switch ( LA(1)) {
		case 49:
		case 38:
		{
			loopDef(parentNode);
			break;
		}
		case 56:
		{
			withBlock(parentNode);
			break;
		}
		case 34:
		{
			catchBlock(parentNode);
			break;
		}
		case 42:
		{
			importStatement(parentNode);
			break;
		}
		case 58:
		{
			componentBlock(parentNode);
			break;
		}
		case 48:
		{
			variableDef(parentNode);
			break;
		}
		case 50:
		{
			match(50);
			break;
		}
		case 54:
		{
			newNode=stopDirective();
			parentNode.addItem(newNode);
			break;
		}
		default:
		{
			if ((LA(1)==14||LA(1)==21)) {
				block(parentNode);
			}
			else if ((_tokenSet_1.member(LA(1)))) {
				newNode=expression();
				parentNode.addItem(newNode);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		}
	}
	
	/**
	 * The name forms are `function name`, `function get name`, `function get (` with no name, and
	 * `function set name`. The matched get or set token picks GetterNode or SetterNode, and
	 * otherwise a FunctionNode is built. For example, `function get x(` builds a GetterNode named
	 * x, and `function get (` builds one with a null name.
	 */
	public final FunctionNode  functionDefHeader(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		 FunctionNode node=null ;
		
		Token  f = null;
		Token  g = null;
		Token  s = null;
		Token  lParen = null;
		Token  colon = null;
		
		FunctionNode func = null;
		IdentifierNode name=null;
		ExpressionNode type=null;
		
		
		f = LT(1);
		match(39);
		{
		switch ( LA(1)) {
		case 9:
		{
			name=singleName();
			break;
		}
		case 40:
		{
			g = LT(1);
			match(40);
			{
			switch ( LA(1)) {
			case 9:
			{
				name=singleName();
				break;
			}
			case 29:
			{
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
		case 47:
		{
			s = LT(1);
			match(47);
			name=singleName();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		
		if (g != null)
		func = new GetterNode((ASToken)f, (ASToken)g, name);
		else
		{
		if (s != null)
		func = new SetterNode((ASToken)f, (ASToken)s, name);
		else
		func = new FunctionNode((ASToken)f, name);
		}
		
		// Pending attributes and modifiers are claimed before the function is added, so their
		// containers come before it in the parent.
		func.setMetaAttributes(storeAttributes(parentNode));
		func.setModifiers(storeModifiers(parentNode));
		parentNode.addItem(func);
		node = func;
		
		node.startBefore(f);
		
		
		
		// The arguments container starts after the opening parenthesis, and functionDefArguments
		// is retried until it matches the closing one.
		lParen = LT(1);
		match(29);
		ContainerNode arguments = func.getArgumentsNode();
		arguments.startAfter(lParen);
		{
		boolean	isDone=prepareToCatchErrors();
		fTempToken = null;
		while (!isDone) isDone=functionDefArguments(arguments);
		}
		{
		switch ( LA(1)) {
		case 20:
		{
			colon = LT(1);
			match(20);
			type=fullNameOrStar();
			func.setReturnType((ASToken)colon, type);
			break;
		}
		case 14:
		case 23:
		case 50:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		return node;
	}
	
	/**
	 * Accepts an empty-brace token, a semicolon (for a body-less declaration), or a function block
	 * opener (23) followed by retried stuffInFunction attempts.
	 */
	public final void  functionDefBody(
		BlockNode functionNode
	) throws RecognitionException, TokenStreamException {
		
		Token  eb = null;
		Token  bo = null;
		Token sc = null;
		
		switch ( LA(1)) {
		case 14:
		{
			eb = LT(1);
			match(14);
			setOffsetsOfEmptyBlock((ASToken)eb, functionNode);
			
			break;
		}
		case 23:
		{
			bo = LT(1);
			match(23);
			functionNode.startAfter(bo);
			{
			boolean	isDone=prepareToCatchErrors();
			while (!isDone) isDone=stuffInFunction(functionNode);
			}
			break;
		}
		case 50:
		{
			sc = LT(1);
			match(50);
			functionNode.span(sc);
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Arguments and commas may come in any order, so `(a, , b)` is accepted and its extra commas
	 * are ignored. When the closing parenthesis is matched, it ends the container and is saved in
	 * fTempToken.
	 */
	public final boolean  functionDefArguments(
		ContainerNode arguments
	) throws RecognitionException, TokenStreamException {
		 boolean f ;
		
		Token  rParen = null;
		
		f = true;
		
		try {      // for error handling
			{
			_loop73:
			do {
				switch ( LA(1)) {
				case 9:
				case 52:
				{
					functionDefArgument(arguments);
					break;
				}
				case 19:
				{
					match(19);
					break;
				}
				default:
				{
					break _loop73;
				}
				}
			} while (true);
			}
			rParen = LT(1);
			match(30);
			arguments.endBefore(rParen);
			fTempToken = (ASToken)rParen;
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * Reads `name [: type] [= default]`, where the default is a dotted name or a literal, or else
	 * a rest parameter `... [name] [: identifier]`. A plain argument is added to the container
	 * before its type and default are read, so it stays in place if one of them fails.
	 */
	public final void  functionDefArgument(
		ContainerNode arguments
	) throws RecognitionException, TokenStreamException {
		
		Token  colon = null;
		Token  eq = null;
		Token  ellipsis = null;
		
		ExpressionNode dValue = null;
		ArgumentNode argNode = null;
		IdentifierNode name=null;
		ExpressionNode type=null;
		
		
		switch ( LA(1)) {
		case 9:
		{
			name=singleName();
			argNode = new ArgumentNode(name);
			arguments.addItem(argNode);
			{
			switch ( LA(1)) {
			case 20:
			{
				colon = LT(1);
				match(20);
				type=fullNameOrStar();
				break;
			}
			case 9:
			case 17:
			case 19:
			case 30:
			case 52:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// When no annotation was present, colon and type are both null here.
			argNode.setArgumentType((ASToken)colon, type);
			{
			switch ( LA(1)) {
			case 17:
			{
				eq = LT(1);
				match(17);
				{
				switch ( LA(1)) {
				case 9:
				{
					dValue=fullName();
					break;
				}
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 57:
				{
					dValue=literalExpression();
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
			case 9:
			case 19:
			case 30:
			case 52:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// Likewise, eq and dValue are null when there is no default value.
			argNode.setDefaultValueNode((ASToken)eq ,dValue);
			break;
		}
		case 19:
		{
			match(19);
			break;
		}
		// For a rest parameter, the argument node gets an IdentifierNode with text "..." as its
		// type, spanning the ellipsis token.
		case 52:
		{
			ellipsis = LT(1);
			match(52);
			{
			switch ( LA(1)) {
			case 9:
			{
				name=singleName();
				break;
			}
			case 19:
			case 20:
			case 30:
			case 52:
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
			case 9:
			case 19:
			case 30:
			case 52:
			{
				break;
			}
			case 20:
			{
				{
				match(20);
				match(9);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			// When no name follows the ellipsis, a zero-width name is placed just after it so the
			// argument still has a position.
			if (name == null)
			{
			name = new IdentifierNode("");
			name.startAfter(ellipsis);
			name.endAfter(ellipsis);
			}
			type = new IdentifierNode("...");
			type.span(ellipsis);
			argNode = new ArgumentNode(name, (ExpressionNode)type);
			arguments.addItem(argNode);
			
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Maps the token type to a literal kind: 10 Number, 11 String, 12 Boolean, 13 Array, 14
	 * Object, 57 RegExp. Token 14 doubles as the empty-brace token; in expression position it is
	 * read as an Object literal.
	 */
	public final LiteralNode  literalExpression() throws RecognitionException, TokenStreamException {
		 LiteralNode node=null ;
		
		Token  numTok = null;
		Token  booTok = null;
		Token  strTok = null;
		Token  objTok = null;
		Token  arrTok = null;
		Token  reTok = null;
		
		
		switch ( LA(1)) {
		case 10:
		{
			numTok = LT(1);
			match(10);
			node = new LiteralNode("Number", getText(numTok)); node.span(numTok);
			break;
		}
		case 11:
		{
			strTok = LT(1);
			match(11);
			node = new LiteralNode("String", getText(strTok)); node.span(strTok);
			break;
		}
		case 12:
		{
			booTok = LT(1);
			match(12);
			node = new LiteralNode("Boolean", getText(booTok)); node.span(booTok);
			break;
		}
		case 13:
		{
			arrTok = LT(1);
			match(13);
			node = new LiteralNode("Array", getText(arrTok)); node.span(arrTok);
			break;
		}
		case 14:
		{
			objTok = LT(1);
			match(14);
			node = new LiteralNode("Object", getText(objTok)); node.span(objTok);
			break;
		}
		case 57:
		{
			reTok = LT(1);
			match(57);
			node = new LiteralNode("RegExp", getText(reTok)); node.span(reTok);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return node;
	}
	
	/**
	 * One attempt at a named function body, ending on the function block closer (24).
	 */
	public final boolean  stuffInFunction(
		BlockNode functionNode
	) throws RecognitionException, TokenStreamException {
		boolean f;
		
		Token  bc = null;
		
		f = true;
		try {      // for error handling
			{
			_loop79:
			do {
				if ((_tokenSet_7.member(LA(1)))) {
					itemInFunction(functionNode);
				}
				else {
					break _loop79;
				}
				
			} while (true);
			}
			bc = LT(1);
			match(24);
			functionNode.endBefore(bc);
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * Allows nested function definitions, attributes and modifiers, but has no case for class,
	 * interface or package keywords.
	 */
	public final void  itemInFunction(
		BlockNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		NodeBase newNode = null;
		
		switch ( LA(1)) {
		case 39:
		{
			functionDef(parentNode);
			break;
		}
		case 49:
		case 38:
		{
			loopDef(parentNode);
			break;
		}
		case 51:
		{
			attributes();
			break;
		}
		case 56:
		{
			withBlock(parentNode);
			break;
		}
		case 34:
		{
			catchBlock(parentNode);
			break;
		}
		case 42:
		{
			importStatement(parentNode);
			break;
		}
		case 58:
		{
			componentBlock(parentNode);
			break;
		}
		case 44:
		{
			modifiers();
			break;
		}
		case 48:
		{
			variableDef(parentNode);
			break;
		}
		case 50:
		{
			match(50);
			break;
		}
		case 54:
		{
			newNode=stopDirective();
			parentNode.addItem(newNode);
			break;
		}
		default:
		{
			if ((LA(1)==14||LA(1)==21)) {
				block(parentNode);
			}
			else if ((_tokenSet_1.member(LA(1)))) {
				newNode=expression();
				parentNode.addItem(newNode);
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		}
	}
	
	/**
	 * Fills an existing block node: an empty-brace token gives a zero-width body, a block opener
	 * (21) starts retried stuffInBlock attempts, and any other token throws.
	 */
	public final void  blockInPlace(
		BlockNode blockNode
	) throws RecognitionException, TokenStreamException {
		
		Token  eb = null;
		Token  bo = null;
		
		switch ( LA(1)) {
		case 14:
		{
			eb = LT(1);
			match(14);
			setOffsetsOfEmptyBlock((ASToken)eb, blockNode);
			break;
		}
		case 21:
		{
			bo = LT(1);
			match(21);
			blockNode.startAfter(bo);
			{
			boolean	isDone=prepareToCatchErrors();
			while (!isDone) isDone=stuffInBlock(blockNode);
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
	 * One attempt at a plain block, ending on the block closer (22); anonymous function bodies use
	 * the same item choices.
	 */
	public final boolean  stuffInBlock(
		BlockNode blockNode
	) throws RecognitionException, TokenStreamException {
		boolean f;
		
		Token  bc = null;
		
		f = true;
		try {      // for error handling
			{
			_loop103:
			do {
				if ((_tokenSet_5.member(LA(1)))) {
					itemInBlock(blockNode);
				}
				else {
					break _loop103;
				}
				
			} while (true);
			}
			bc = LT(1);
			match(22);
			blockNode.endBefore(bc);
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * There is no empty form here: the opener (58) must be present, and stuffInComponentBlock is
	 * retried until the closer is matched.
	 */
	public final void  componentBlockInPlace(
		BlockNode blockNode
	) throws RecognitionException, TokenStreamException {
		
		Token  bo = null;
		
		bo = LT(1);
		match(58);
		blockNode.startAfter(bo);
		{
		boolean	isDone=prepareToCatchErrors();
		while (!isDone) isDone=stuffInComponentBlock(blockNode);
		}
	}
	
	/**
	 * Component blocks hold class items (itemInClass under _tokenSet_4) and end on the component
	 * block closer (59).
	 */
	public final boolean  stuffInComponentBlock(
		BlockNode classNode
	) throws RecognitionException, TokenStreamException {
		boolean f;
		
		Token  bc = null;
		
		f = true;
		try {      // for error handling
			{
			_loop111:
			do {
				if ((_tokenSet_4.member(LA(1)))) {
					itemInClass(classNode);
				}
				else {
					break _loop111;
				}
				
			} while (true);
			}
			bc = LT(1);
			match(59);
			classNode.endBefore(bc);
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * Reads `for (` or `while (`. The node starts at whichever keyword matched, and the header
	 * statements container starts after the parenthesis; the header items are then read by
	 * stuffInLoopHeader.
	 */
	public final LoopNode  loopDefHeader(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		 LoopNode node=null ;
		
		Token  forTok = null;
		Token  whileTok = null;
		Token  lParen = null;
		
		switch ( LA(1)) {
		case 38:
		{
			forTok = LT(1);
			match(38);
			break;
		}
		case 49:
		{
			whileTok = LT(1);
			match(49);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		lParen = LT(1);
		match(29);
		node = new LoopNode();
		node.getHeaderStatements().startAfter(lParen);
		
		if (forTok != null)
		node.startBefore(forTok);
		else
		node.startBefore(whileTok);
		
		
		stuffInLoopHeader(node.getHeaderStatements());
		return node;
	}
	
	/**
	 * Reads header items while the lookahead is in _tokenSet_8, then the closing parenthesis,
	 * which ends the header container.
	 */
	public final boolean  stuffInLoopHeader(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		boolean f;
		
		Token  rParen = null;
		
		f = true;
		try {      // for error handling
			{
			_loop132:
			do {
				if ((_tokenSet_8.member(LA(1)))) {
					itemInLoopHeader(parentNode);
				}
				else {
					break _loop132;
				}
				
			} while (true);
			}
			rParen = LT(1);
			match(30);
			parentNode.endBefore(rParen);
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * Semicolons are dropped, so a header such as `for (var i = 0; i; i)` yields one VariableNode
	 * followed by expression nodes, in source order.
	 */
	public final void  itemInLoopHeader(
		ContainerNode parentNode
	) throws RecognitionException, TokenStreamException {
		
		NodeBase newNode = null;
		
		switch ( LA(1)) {
		case 48:
		{
			variableDef(parentNode);
			break;
		}
		case 42:
		{
			importStatement(parentNode);
			break;
		}
		case 54:
		{
			newNode=stopDirective();
			parentNode.addItem(newNode);
			break;
		}
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 18:
		case 20:
		case 29:
		case 45:
		case 57:
		case 60:
		{
			newNode=expression();
			parentNode.addItem(newNode);
			break;
		}
		case 50:
		{
			match(50);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	/**
	 * Reads the `name [: type]` part of a catch clause; the argument type is set with null colon
	 * and type when there is no annotation.
	 */
	public final ArgumentNode  catchBlockArgument() throws RecognitionException, TokenStreamException {
		 ArgumentNode node=null ;
		
		Token  colon = null;
		
		IdentifierNode name=null;
		ExpressionNode type=null;
		
		
		name=singleName();
		node = new ArgumentNode(name);
		{
		switch ( LA(1)) {
		case 20:
		{
			colon = LT(1);
			match(20);
			type=fullNameOrStar();
			break;
		}
		case 30:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		node.setArgumentType((ASToken)colon, type);
		return node;
	}
	
	/**
	 * The VariableNode is added to the parent and given the shared meta attributes and modifiers
	 * before its optional type and value are read, so a failure in the value expression still
	 * leaves the variable in the tree.
	 */
	public final void  singleVariable(
		ContainerNode parentNode, MetaAttributesNode meta, ModifiersNode modifiers
	) throws RecognitionException, TokenStreamException {
		
		Token  colon = null;
		Token  assignOp = null;
		
		VariableNode node = null;
		IdentifierNode name=null;
		
		ExpressionNode type=null;
		
		ExpressionNode value=null;
		
		
		name=singleName();
		node = new VariableNode(name);
		parentNode.addItem(node);
		node.setMetaAttributes(meta); node.setModifiers(modifiers);
		
		
		
		{
		if ((LA(1)==20)) {
			colon = LT(1);
			match(20);
			type=fullNameOrStar();
		}
		else if ((_tokenSet_9.member(LA(1)))) {
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		}
		// Called even without an annotation, in which case colon and type are both null.
		node.setVariableType((ASToken)colon, type);
		{
		// An initializer needs `=`; any of the other listed tokens ends the variable with no
		// value, and any token not in the list throws.
		switch ( LA(1)) {
		case 17:
		{
			assignOp = LT(1);
			match(17);
			value=expression();
			break;
		}
		case Token.EOF_TYPE:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 24:
		case 26:
		case 28:
		case 29:
		case 30:
		case 34:
		case 35:
		case 38:
		case 39:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 48:
		case 49:
		case 50:
		case 51:
		case 54:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		// The assigned value is set only when an initializer expression was parsed.
		if (value != null)
		node.setAssignedValue((ASToken)assignOp, value);
	}
	
	/**
	 * Star (55) and simple operators (15) chain to the left with no precedence between them: `a op
	 * b * c` becomes Op(Op(a, op, b), *, c). As in expression(), a failure after the first operand
	 * returns the partial tree.
	 */
	public final ExpressionNode  operatorExpression() throws RecognitionException, TokenStreamException {
		 ExpressionNode node=null ;
		
		Token  operatorToken = null;
		Token  absorbedToken = null;
		
		ExpressionNode operand=null;
		
		
		try {      // for error handling
			node=complexOperatorExpression();
			{
			_loop371:
			do {
				switch ( LA(1)) {
				case 55:
				{
					absorbedToken = LT(1);
					match(55);
					operand=complexOperatorExpression();
					node = new OperatorExpressionNode(node, (ASToken)absorbedToken); ((OperatorExpressionNode)node).setRight(operand);
					break;
				}
				case 15:
				{
					operatorToken = LT(1);
					match(15);
					operand=complexOperatorExpression();
					node = new OperatorExpressionNode(node, (ASToken)operatorToken); ((OperatorExpressionNode)node).setRight(operand);
					break;
				}
				default:
				{
					break _loop371;
				}
				}
			} while (true);
			}
		}
		catch (RecognitionException rex) {
			if (node==null) throw rex;
		}
		return node;
	}
	
	/**
	 * Two shapes. In the first, a unit is followed by complex operators (18) or colons (20), each
	 * wrapping the node built so far, and an operand after an operator is optional when the next
	 * token is in _tokenSet_11; `a ~ b : c`, where ~ is a complex operator, gives Op(Op(a, ~, b),
	 * :, c). In the second, a leading operator has a null left operand, so `~ b` gives Op(null, ~,
	 * b).
	 */
	public final ExpressionNode  complexOperatorExpression() throws RecognitionException, TokenStreamException {
		 ExpressionNode node=null ;
		
		
		ASToken operatorToken = null;
		ExpressionNode operand=null;
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 29:
			case 45:
			case 57:
			case 60:
			{
				node=unitExpression();
				{
				_loop387:
				do {
					if ((LA(1)==18||LA(1)==20)) {
						operatorToken=complexOperator();
						node = new OperatorExpressionNode(node, operatorToken);
						{
						if ((_tokenSet_10.member(LA(1)))) {
							operand=unitExpression();
							((OperatorExpressionNode)node).setRight(operand);
						}
						else if ((_tokenSet_11.member(LA(1)))) {
						}
						else {
							throw new NoViableAltException(LT(1), getFilename());
						}
						
						}
					}
					else {
						break _loop387;
					}
					
				} while (true);
				}
				break;
			}
			case 18:
			case 20:
			{
				operatorToken=complexOperator();
				node = new OperatorExpressionNode(null, operatorToken);
				{
				_loop390:
				do {
					if ((_tokenSet_10.member(LA(1)))) {
						operand=unitExpression();
						((OperatorExpressionNode)node).setRight(operand);
						{
						if ((LA(1)==18||LA(1)==20)) {
							operatorToken=complexOperator();
							node = new OperatorExpressionNode(node, operatorToken);
						}
						else if ((_tokenSet_11.member(LA(1)))) {
						}
						else {
							throw new NoViableAltException(LT(1), getFilename());
						}
						
						}
					}
					else {
						break _loop390;
					}
					
				} while (true);
				}
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException rex) {
			if (node==null) throw rex;
		}
		return node;
	}
	
	/**
	 * Literals and anonymous functions (60) are units of their own; identifiers, opening
	 * parentheses and `new` (45) go to simpleExpression, which handles the optional `new` itself.
	 */
	public final ExpressionNode  unitExpression() throws RecognitionException, TokenStreamException {
		 ExpressionNode node=null ;
		
		
		
		switch ( LA(1)) {
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 57:
		{
			node=literalExpression();
			break;
		}
		case 60:
		{
			node=anonymousFunctionDef();
			break;
		}
		default:
		{
			if ((LA(1)==9||LA(1)==29||LA(1)==45)) {
				node=simpleExpression();
			}
			else if ((LA(1)==45)) {
				match(45);
				node=simpleExpression();
			}
			else {
				throw new NoViableAltException(LT(1), getFilename());
			}
		}
		}
		return node;
	}
	
	/**
	 * Returns the matched token itself, either a complex operator (18) or a colon (20), which the
	 * caller stores in an OperatorExpressionNode.
	 */
	public final ASToken  complexOperator() throws RecognitionException, TokenStreamException {
		 ASToken operator=null ;
		
		Token  t1 = null;
		Token  t2 = null;
		
		
		switch ( LA(1)) {
		case 18:
		{
			t1 = LT(1);
			match(18);
			operator = (ASToken)t1;
			break;
		}
		case 20:
		{
			t2 = LT(1);
			match(20);
			operator = (ASToken)t2;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return operator;
	}
	
	/**
	 * Reads an optional `new`, then a name or a parenthesized expression, then any chain of
	 * `.name`, `[expr]` and `(args)`. For example, `new Foo(1).bar[0]` builds a FunctionCallNode
	 * for Foo, fills its arguments with 1, wraps that in MemberAccess(call, ., bar), and finally
	 * wraps the result in ArrayIndex with index 0, ending after the `]`.
	 */
	public final ExpressionNode  simpleExpression() throws RecognitionException, TokenStreamException {
		 ExpressionNode node=null ;
		
		Token  optNew = null;
		Token  operator = null;
		Token  topParen = null;
		
		ExpressionNode operand=null;
		ContainerNode arguments=null;
		ExpressionNode index=null;
		
		
		try {      // for error handling
			switch ( LA(1)) {
			case 45:
			{
				optNew = LT(1);
				match(45);
				break;
			}
			case 9:
			case 29:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			switch ( LA(1)) {
			case 9:
			{
				node=singleName();
				// `new Name` becomes a call with an empty argument container even when no
				// parentheses follow; a following `(` fills that same container instead of
				// wrapping the node again.
				if (optNew!=null) {
				arguments = new ContainerNode();
				node = new FunctionCallNode((ASToken)optNew, node, arguments);
				}
				break;
			}
			case 29:
			{
				match(29);
				node=expression();
				match(30);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			{
			_loop410:
			do {
				switch ( LA(1)) {
				case 16:
				{
					operator = LT(1);
					match(16);
					operand=singleName();
					node = new MemberAccessExpressionNode(node, (ASToken)operator, operand);
					break;
				}
				case 31:
				{
					{
					int _cnt405=0;
					_loop405:
					do {
						// Each bracket pair wraps the current node in a new index node whose end
						// is set after its closing bracket.
						if ((LA(1)==31)) {
							match(31);
							node = new ArrayIndexExpressionNode(node);
							index=expression();
							((ArrayIndexExpressionNode)node).setIndex(index);
							{
							topParen = LT(1);
							match(32);
							node.endAfter(topParen);
							}
						}
						else {
							break _loop405;
						}
						
						_cnt405++;
					} while (true);
					if ( _cnt405<1 ) {
						throw new NoViableAltException(LT(1), getFilename());
					}
					}
					break;
				}
				default:
				{
					// A plain expression followed by `(` becomes a FunctionCallNode, and
					// functionCallArguments is retried until the closing parenthesis is matched.
					if ((LA(1)==29)) {
						topParen = LT(1);
						match(29);
						if (!(node instanceof FunctionCallNode)) {
						arguments = new ContainerNode();
						node = new FunctionCallNode(node, arguments);
						}
						arguments.startAfter(topParen);
						{
						boolean	isDone=prepareToCatchErrors();
						fTempToken = null;
						while (!isDone) isDone=functionCallArguments(arguments);
						}
						// The call's end moves only when the closing parenthesis was matched,
						// since fTempToken stays null otherwise.
						if (fTempToken != null) node.endAfter(fTempToken); 
					}
					else {
						break _loop410;
					}
					}
				}
			} while (true);
			}
		}
		catch (RecognitionException rex) {
			if (node==null) throw rex;
		}
		return node;
	}
	
	/**
	 * One attempt at a call's arguments, ending on the closing parenthesis (30), which ends the
	 * container and is saved for simpleExpression.
	 */
	public final boolean  functionCallArguments(
		ContainerNode arguments
	) throws RecognitionException, TokenStreamException {
		 boolean f ;
		
		Token  topParen = null;
		
		f = true;
		
		try {      // for error handling
			{
			_loop416:
			do {
				if ((_tokenSet_12.member(LA(1)))) {
					functionCallArgument(arguments);
				}
				else {
					break _loop416;
				}
				
			} while (true);
			}
			topParen = LT(1);
			match(30);
			arguments.endBefore(topParen);
			fTempToken = (ASToken)topParen;
		}
		catch (RecognitionException ex) {
			f = catchError();
		}
		return f;
	}
	
	/**
	 * Each full expression becomes one argument; commas are matched and dropped, so empty
	 * positions such as `f(a, , b)` leave no node.
	 */
	public final void  functionCallArgument(
		ContainerNode arguments
	) throws RecognitionException, TokenStreamException {
		
		ExpressionNode node = null;
		
		
		switch ( LA(1)) {
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 18:
		case 20:
		case 29:
		case 45:
		case 57:
		case 60:
		{
			node=expression();
			arguments.addItem(node);
			break;
		}
		case 19:
		{
			match(19);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
	}
	
	
	/**
	 * A token type is its index in this array; for example, index 9 is TOKEN_IDENTIFIER and index
	 * 39 is TOKEN_KEYWORD_FUNCTION, which match the types passed to match in singleName and
	 * functionDefHeader.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"HIDDEN_TOKEN_OFFSET_DIRECTIVE",
		"HIDDEN_TOKEN_BRACE_OPEN",
		"HIDDEN_TOKEN_BRACE_CLOSE",
		"HIDDEN_TOKEN_COMMENT",
		"HIDDEN_TOKEN_INCLUDE",
		"TOKEN_IDENTIFIER",
		"TOKEN_LITERAL_NUMBER",
		"TOKEN_LITERAL_STRING",
		"TOKEN_LITERAL_BOOLEAN",
		"TOKEN_LITERAL_ARRAY",
		"TOKEN_LITERAL_OBJECT",
		"TOKEN_OPERATOR_SIMPLE",
		"TOKEN_OPERATOR_MEMBER_ACCESS",
		"TOKEN_OPERATOR_ASSIGNMENT",
		"TOKEN_OPERATOR_COMPLEX",
		"TOKEN_COMMA",
		"TOKEN_COLON",
		"TOKEN_BLOCK_OPEN",
		"TOKEN_BLOCK_CLOSE",
		"TOKEN_FUNCTION_BLOCK_OPEN",
		"TOKEN_FUNCTION_BLOCK_CLOSE",
		"TOKEN_CLASS_BLOCK_OPEN",
		"TOKEN_CLASS_BLOCK_CLOSE",
		"TOKEN_PACKAGE_BLOCK_OPEN",
		"TOKEN_PACKAGE_BLOCK_CLOSE",
		"TOKEN_PAREN_OPEN",
		"TOKEN_PAREN_CLOSE",
		"TOKEN_SQUARE_OPEN",
		"TOKEN_SQUARE_CLOSE",
		"TOKEN_KEYWORD",
		"TOKEN_KEYWORD_CATCH",
		"TOKEN_KEYWORD_CLASS",
		"TOKEN_KEYWORD_CONST",
		"TOKEN_KEYWORD_EXTENDS",
		"TOKEN_KEYWORD_FOR",
		"TOKEN_KEYWORD_FUNCTION",
		"TOKEN_KEYWORD_GET",
		"TOKEN_KEYWORD_IMPLEMENTS",
		"TOKEN_KEYWORD_IMPORT",
		"TOKEN_KEYWORD_INTERFACE",
		"TOKEN_KEYWORD_MODIFIER",
		"TOKEN_KEYWORD_NEW",
		"TOKEN_KEYWORD_PACKAGE",
		"TOKEN_KEYWORD_SET",
		"TOKEN_KEYWORD_VAR",
		"TOKEN_KEYWORD_WHILE",
		"TOKEN_SEMICOLON",
		"TOKEN_ATTRIBUTE",
		"TOKEN_ELLIPSIS",
		"TOKEN_BROKEN_ELLIPSIS",
		"TOKEN_STOP_DIRECTIVE",
		"TOKEN_OPERATOR_STAR",
		"TOKEN_KEYWORD_WITH",
		"TOKEN_LITERAL_REGEXP",
		"TOKEN_COMPONENT_BLOCK_OPEN",
		"TOKEN_COMPONENT_BLOCK_CLOSE",
		"TOKEN_KEYWORD_ANONYMOUS_FUNCTION"
	};
	
	/**
	 * Each lookahead set is a BitSet in which bit n marks token type n as a member; every type
	 * here is below 64, so only the first long of the array is filled.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[2];
		data[0]=1679698402187968000L;
		return data;
	}
	/**
	 * Tokens that keep file reading items before it demands end of file.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[2];
		data[0]=1297071877593005568L;
		return data;
	}
	/**
	 * Tokens that let the item methods and itemInFile start an expression.
	 */
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[2];
		data[0]=2256159155921649154L;
		return data;
	}
	/**
	 * Tokens after an import keyword that mean no name follows.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = new long[2];
		data[0]=1679628033443790336L;
		return data;
	}
	/**
	 * Tokens that keep stuffInPackage reading items before it demands the package closer.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = new long[2];
		data[0]=1679619237350768128L;
		return data;
	}
	/**
	 * Tokens that keep class bodies and component blocks reading items.
	 */
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	private static final long[] mk_tokenSet_5() {
		long[] data = new long[2];
		data[0]=1677349261235486208L;
		return data;
	}
	/**
	 * Tokens that keep plain blocks and anonymous function bodies reading items.
	 */
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	private static final long[] mk_tokenSet_6() {
		long[] data = new long[2];
		data[0]=4503600702685696L;
		return data;
	}
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		long[] data = new long[2];
		data[0]=1679619202991029760L;
		return data;
	}
	/**
	 * Tokens that keep stuffInFunction reading items in a named function body.
	 */
	public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
	private static final long[] mk_tokenSet_8() {
		long[] data = new long[2];
		data[0]=1316498049032551936L;
		return data;
	}
	/**
	 * Tokens that keep stuffInLoopHeader reading header items.
	 */
	public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
	private static final long[] mk_tokenSet_9() {
		long[] data = new long[2];
		data[0]=2256159155922304514L;
		return data;
	}
	/**
	 * Tokens after a variable name that mean no type annotation follows.
	 */
	public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	private static final long[] mk_tokenSet_10() {
		long[] data = new long[2];
		data[0]=1297071877591694848L;
		return data;
	}
	/**
	 * Tokens that can begin an operand in complexOperatorExpression.
	 */
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
	private static final long[] mk_tokenSet_11() {
		long[] data = new long[2];
		data[0]=2292187957236268546L;
		return data;
	}
	/**
	 * Tokens after a complex operator that let it stand without a right operand.
	 */
	public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());
	private static final long[] mk_tokenSet_12() {
		long[] data = new long[2];
		data[0]=1297071877593529856L;
		return data;
	}
	/**
	 * Tokens that keep functionCallArguments reading arguments before it demands the closing
	 * parenthesis.
	 */
	public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());
	
	}
