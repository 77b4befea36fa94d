package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.MismatchedTokenException;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.internal.tree.ArrayIndexExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionCallNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NamespaceAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NamespaceIdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.OperatorExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TypedExpressionNode;
import com.adobe.flexbuilder.codemodel.scanner.IASToken;

@SuppressWarnings({"unused", "nls"})
public class ASTreeParser extends BaseASTreeParser 
       implements ASTokenTypes{

    /**
     * Parses a parenthesized argument list that follows the given expression and
     * wraps that expression in a FunctionCallNode whose arguments container holds
     * the parsed arguments.
     */
    public final ExpressionNode  argumentsExpression(ExpressionNode argument) throws RecognitionException, TokenStreamException {
        Token  lCurveToken = null;
        Token  rCurveToken = null;
        ExpressionNode e = null;
        
        ContainerNode container = null;
        
        try {      // for error handling
            lCurveToken = LT(1);
            // In ANTLR, inputState.guessing is nonzero while a syntactic predicate is trying this
            // rule. Nodes are built only when it is zero, so a trial parse creates no tree and
            // changes no spans.
            match(TOKEN_PAREN_OPEN);
            if ( inputState.guessing==0 ) {
                
                // e is still null here, so the test always passes and a new FunctionCallNode is
                // always created around the argument.
                if (!(e instanceof FunctionCallNode))
                {
                    e = new FunctionCallNode(argument);
                    container = ((FunctionCallNode)e).getArgumentsNode();
                }
                if (container != null) 
                {
                    // The container starts and ends right after the opening parenthesis. An empty
                    // list like "f()" therefore gets a zero-width range just past "(", and each
                    // later endAfter widens it.
                    container.startAfter(lCurveToken);
                    container.endAfter(lCurveToken);
                }
                
            }
            {
                // Arguments are parsed only while the lookahead is in _tokenSet_3. If it is not,
                // the loop is skipped and the closing parenthesis is expected next, which gives an
                // empty argument list.
                _loop402:
                do {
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
                // The arguments range is extended over ")". On success the container covers
                // everything from just after "(" through the closing parenthesis.
                container.endAfter(rCurveToken);
            }
        }
        catch (RecognitionException ex) {
            // During a guess the exception is rethrown so the predicate fails and ANTLR can try
            // another alternative. Outside a guess the error is recorded and the partial
            // FunctionCallNode is still returned.
            if (inputState.guessing==0) {
                
                
                // The container is closed before the offending token, so the range covers only
                // text that parsed. Other RecognitionException subtypes leave its end where the
                // last endAfter put it.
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
        Token  leftSquare = null;
        Token  rightSquare = null;
        ExpressionNode e = null;
        ExpressionNode argument = null;
        
        try {      // for error handling
            leftSquare = LT(1);
            match(TOKEN_SQUARE_OPEN);
            if ( inputState.guessing==0 ) {
                
                // The node is created before the index is parsed. If expression() throws, the
                // returned node has lhs but no index.
                e = new ArrayIndexExpressionNode(lhs);
                
            }
            argument = expression();
            if ( inputState.guessing==0 ) {
                
                ((ArrayIndexExpressionNode)e).setIndex(argument);
                
            }
            rightSquare = LT(1);
            match(TOKEN_SQUARE_CLOSE);
            if ( inputState.guessing==0 ) {
                
                // The span is closed at "]". Without a closing bracket the error path returns the
                // node with whatever end it had.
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
        Token  leftToken = null;
        Token  rightToken = null;
        ExpressionNode e = null;
        
        ExpressionNode typedExp = null;
        
        try {      // for error handling
            leftToken = LT(1);
            match(TOKEN_OPERATOR_TYPED_COLLECTION);
            typedExp = typedName();
            if ( inputState.guessing==0 ) {
                
                // The collection type is passed to the constructor and also set through
                // setCollectionType. The operator token is stored so the node can report where the
                // typed operator appears.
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
            // This rule calls consumeParsingError, while the sibling rules call
            // handleParsingError. Keep that distinction if this rule is merged with them.
            if (inputState.guessing==0) {
                
                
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
        ExpressionNode e = null;
        
        // Only the closing parenthesis is inside the try. A missing "(" or a bad inner expression
        // propagates to the caller.
        match(TOKEN_PAREN_OPEN);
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
        // No wrapper node is made for the parentheses; the caller receives the inner expression
        // itself.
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
        ExpressionNode e = null;
        
        Token  thisToken = null;
        Token  superToken = null;
        Token  nameExpression_AST_in_name = null;
        
        // This switch has no try block, so an unexpected token raises NoViableAltException to the
        // caller.
        switch ( LA(1)) {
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
        case HIDDEN_TOKEN_RESERVED_NAMESPACE:
        {
            nameExpression_AST_in_name = LT(1);
            match(HIDDEN_TOKEN_RESERVED_NAMESPACE);
            if ( inputState.guessing==0 ) {
                
                // The node's name is the token's own text, so reserved namespaces keep their
                // spelling as written.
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
        
        Token  commaToken = null;
        ExpressionNode e = null;
        
        e = expression();
        if ( inputState.guessing==0 ) {
            // In a guess nothing is added, so container may be null only when guessing is nonzero.
            container.addItem(e);
        }
        {
            _loop417:
            do {
                if ((LA(1)==TOKEN_COMMA)) {
                    try {      // for error handling
                        commaToken = LT(1);
                        match(TOKEN_COMMA);
                        if ( inputState.guessing==0 ) {
                            // Each comma extends the container. A trailing comma before an error
                            // still lies inside the argument range.
                            container.endAfter(commaToken);
                        }
                        e = expression();
                        if ( inputState.guessing==0 ) {
                            container.addItem(e);
                        }
                    }
                    catch (RecognitionException ex) {
                        // A failed item after a comma is reported and the loop goes on. A later
                        // comma can start a new argument, so one bad argument does not end the
                        // list.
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
        ExpressionNode e = null;
        
        Token  ampersand_in = null;
        Token  star_in = null;
        
        ExpressionNode eLhs = null;
        
        ampersand_in = LT(1);
        match(TOKEN_OPERATOR_AMPERSAND);
        if ( inputState.guessing==0 ) {
            
            // The attribute operator node starts with a null left operand; only its right side is
            // filled by the branches below.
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
            // For "@[...]" the operator node itself becomes the indexed expression, wrapped in an
            // ArrayIndexExpressionNode.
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
        ExpressionNode e = null;
        Token  name2 = null;
        
        Token firstStar = null;
        Token  accessPart_AST_in_nsoperator = null;
        
        IdentifierNode nameNode = null;
        ExpressionNode astName = null;
        
        try {      // for error handling
            {
                switch ( LA(1)) {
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
                        
                        // The null check gives an empty name instead of a NullPointerException if
                        // LT(1) returned null.
                        nameNode = new IdentifierNode((name2 != null) ? name2.getText() : "");
                        e = nameNode;
                        nameNode.span(name2);
                        
                    }
                    break;
                }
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
                // When a namespace qualifier follows, the part parsed so far becomes the namespace
                // side, and the type name after the operator becomes the name being accessed.
                if ((LA(1)==TOKEN_OPERATOR_NS_QUALIFIER)) {
                    accessPart_AST_in_nsoperator = LT(1);
                    match(TOKEN_OPERATOR_NS_QUALIFIER);
                    astName = typeName();
                    if ( inputState.guessing==0 ) {
                        
                        // The operator token is never null after a successful match, so this guard
                        // only matters if LT(1) returns null.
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
    
    
    // The index in this array is the token type number, so the order must match the constants in
    // ASTokenTypes. Index 0 and 2 are unnamed placeholders.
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
    
    // Each set holds four 64-bit words, covering token types 0 to 255. Token type n is a member
    // when bit n mod 64 of word n / 64 is set. For example, type 70 is bit 6 of the second word.
    // The last two words are zero, so no token type above 127 is a member.
    private static final long[] mk_tokenSet_0() {
        long[] data = { 24196201578560L, 504385588615348320L, 0L, 0L};
        return data;
    }
    // The sets are built once at class load and shared across parser instances. Callers must treat
    // them as read-only.
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
    private static final long[] mk_tokenSet_1() {
        long[] data = { -3170571170520498110L, 1657307093222264428L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
    private static final long[] mk_tokenSet_2() {
        long[] data = { -8935398595880288192L, 1657307093222263912L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
    private static final long[] mk_tokenSet_3() {
        long[] data = { 19798155067392L, 504385566079615072L, 0L, 0L};
        return data;
    }
    // This set decides whether argumentsExpression parses one more call argument. Changing it
    // changes which tokens may begin an argument.
    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
    private static final long[] mk_tokenSet_4() {
        long[] data = { -3170535986148409278L, 1657307204891414124L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
    private static final long[] mk_tokenSet_5() {
        long[] data = { -8935389799787265984L, 504385691694632040L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
    private static final long[] mk_tokenSet_6() {
        long[] data = { 19798155067392L, 504385566079680608L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
    private static final long[] mk_tokenSet_7() {
        long[] data = { 19798155067392L, 504385566088004704L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());
    private static final long[] mk_tokenSet_8() {
        long[] data = { -8935398595880288192L, 504385588615416936L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());
    private static final long[] mk_tokenSet_9() {
        long[] data = { 1994521039077440L, 504385588615413856L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
    private static final long[] mk_tokenSet_10() {
        long[] data = { -8936267217011998720L, 67592L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());
    private static final long[] mk_tokenSet_11() {
        long[] data = { -2305843207326529470L, 1729381429051117548L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());
    private static final long[] mk_tokenSet_12() {
        long[] data = { -2305843207326529470L, 1729381429051117292L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());
    private static final long[] mk_tokenSet_13() {
        long[] data = { 20347910881280L, 504385566088004704L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());
    private static final long[] mk_tokenSet_14() {
        long[] data = { 1098909696L, 15530601742336L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());
    private static final long[] mk_tokenSet_15() {
        long[] data = { 19798054404096L, 503840208312107104L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());
    private static final long[] mk_tokenSet_16() {
        long[] data = { 2248146944L, 545357767507968L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());
    private static final long[] mk_tokenSet_17() {
        long[] data = { -2594073583478241214L, 1729381429051117292L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());
    private static final long[] mk_tokenSet_18() {
        long[] data = { 19798054404096L, 359725020236251200L, 0L, 0L};
        return data;
    }
    public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());
    private static final long[] mk_tokenSet_19() {
        long[] data = { -2305843207326529470L, 2305842456232447724L, 0L, 0L};
        return data;
    }
    // accessPart uses this set as the tokens allowed to follow an access part when no namespace
    // qualifier is present.
    public static final BitSet _tokenSet_19 = new BitSet(mk_tokenSet_19());
    
}
