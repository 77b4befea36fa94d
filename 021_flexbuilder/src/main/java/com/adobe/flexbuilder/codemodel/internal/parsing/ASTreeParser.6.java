package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;
import org.apache.flex.compiler.constants.IASLanguageConstants;
import com.adobe.flexbuilder.codemodel.internal.tree.ArrayLiteralNode;
import com.adobe.flexbuilder.codemodel.internal.tree.BlockNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FunctionCallNode;
import com.adobe.flexbuilder.codemodel.internal.tree.LiteralNode;
import com.adobe.flexbuilder.codemodel.internal.tree.MemberAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NamespaceAccessExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NonResolvingIdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ObjectLiteralExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VectorLiteralNode;
import com.adobe.flexbuilder.codemodel.internal.tree.XMLContentNode;

/*
 * Parser rules for operators, literals, array and object literals, XML content,
 * new-expressions and member and namespace access.
 */
public class ASTreeParser extends BaseASTreeParser implements ASTokenTypes {
    /**
     * Token-type sets used as lookahead tests; they are built once when the class loads and shared
     * by every parser instance.
     */
    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

    public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());

    public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());

    /**
     * Matches one operator token and returns it as an ASToken. Each token type gets its own case
     * only so that each has its own local. Any other lookahead throws NoViableAltException, and
     * this rule has no local recovery.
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
            // Actions run only when guessing is zero, so while a syntactic predicate is guessing
            // this returns null.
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
     * Parses a single operand. The anonymous-function and XML-content alternatives are allowed
     * only when inE4X is false. Inside an E4X context, those tokens fall through to
     * NoViableAltException.
     */
    public final ExpressionNode unitExpression(boolean inE4X) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        try {
            // The set test is tried first, so a token in _tokenSet_18 always takes the
            // simple-expression path, even if one of the later alternatives could also match.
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
     * Same contract as simpleOperator: it returns the matched token, returns null while guessing,
     * and throws on any other token.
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
     * Builds a primary expression and then folds postfix parts onto it left to right. Each step
     * wraps the previous node, so a.b(c)[d] ends up as index(call(member(a,b),c),d).
     */
    public final ExpressionNode simpleExpression() throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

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
            // Both nested switches repeat the outer dispatch. The inner one separates a name start
            // from a parenthesised start, and both then share the same postfix loop.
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
                // After a name or parenthesised expression, member access, typed suffix, namespace
                // qualifier, call and index may follow in any order and any number of times. The
                // loop ends at the first token that starts none of them.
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
                node = literalExpression();
                // A literal takes no call or index directly. A postfix chain starts only with a
                // member access; after that dot, any postfix form may follow. So a literal
                // followed directly by an opening bracket ends the expression here.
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
            node = newExpression();
            // A new-expression may be indexed directly. Like a literal, though, it can be called
            // again or typed only after a member access.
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
     * Collects adjacent XML text tokens and embedded expression blocks, in source order, into one
     * XMLContentNode. The node is created before matching, so even on error or while guessing a
     * non-null, possibly empty, node is returned.
     */
    public final XMLContentNode xmlContentExpression() throws RecognitionException, TokenStreamException {
        XMLContentNode node = new XMLContentNode();

        Token xmlContent = null;
        Token xmlContent2 = null;

        LiteralNode lNode = null;

        try {
            xmlContent = LT(1);
            match(121);
            if (inputState.guessing == 0) {
                // Each text piece becomes its own XML-typed literal spanning exactly its token.
                // Pieces are not merged.
                lNode = new LiteralNode(IASLanguageConstants.XML, getText(xmlContent));
                lNode.span(xmlContent);
                node.getContents().addItem(lNode);
            }
            {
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
                    // An embedded block adds its expressions straight into the same contents list,
                    // between the surrounding text literals.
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
     * Maps each literal token type to a LiteralNode tagged with its language type. Object and
     * array literals written with delimiters are handed to their own rules. Both the literalObject
     * and literalNull cases are tagged as Object.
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
     * Parses a bracketed list. The contents block spans from just after the opening token to just
     * before the closing one, so its range excludes the brackets. An empty list yields an empty
     * block with that inner range.
     */
    public final ArrayLiteralNode arrayLiteralExpression() throws RecognitionException, TokenStreamException {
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
     * Parses comma-separated entries between the braces. At least one entry is required, because
     * objectLiteral is called before the loop. An error in one later entry is handled inside the
     * loop, so parsing continues with the next comma instead of abandoning the whole literal.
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
            // While guessing, node is still null here. objectLiteral then receives a null
            // container, but it only touches the container when guessing is zero.
            objectLiteral(((ObjectLiteralExpressionNode) node).getContents());
            {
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
            // The closing token is matched with no action, so the node's range is not extended to
            // it.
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
     * Adds a key and then its value to the container as two consecutive items. Consumers must read
     * the container in key/value pairs. The key is an identifier, a number or a string.
     */
    public final void objectLiteral(BlockNode containerNode) throws RecognitionException, TokenStreamException {
        NonResolvingIdentifierNode idNode = null;
        ExpressionNode exp = null;

        Token name = null;
        Token literalNumber = null;
        Token literalString = null;

        ExpressionNode node = null;
        try {
            switch (LA(1)) {
            case 79: {
                name = LT(1);
                match(79);
                if (inputState.guessing == 0) {
                    // A null token text becomes an empty identifier rather than a
                    // NullPointerException.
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
                // The colon-and-value part has its own recovery. A bad value is reported, but the
                // key already added stays in the container without a value after it, which breaks
                // the pairing.
                try {
                    {
                        match(40);
                        {
                            // The value may be a general expression or an anonymous function. Any
                            // other token is a reported error.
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
     * Parses array elements separated by commas. Only real expressions are added. A leading comma,
     * doubled commas and a trailing comma add nothing, so holes are not represented and element
     * positions in the container can differ from source indexes. For example, [a,,b] yields two
     * items.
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
                // The case list is the set of tokens that can start an expression. It must stay in
                // step with what expression() accepts, or valid elements will be rejected here.
                node = expression();
                if (inputState.guessing == 0) {
                    containerNode.addItem(node);
                }
                break;
            }
            case 39: {
                match(39);
                break;
            }
            default: {
                throw new NoViableAltException(LT(1), getFilename());
            }
            }
            {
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
                            // After a comma, another comma or the closing bracket means an empty
                            // slot or a trailing comma. Neither is consumed here; the closing
                            // bracket is left for the caller to match.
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
     * Parses the angle-bracketed element type followed by a bracketed element list. The element
     * list reuses arrayLiteralContents, so the same elision rules apply.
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
                // Calling endAfter after each delimiter extends the node's end as parsing
                // advances, so a partial node still covers the tokens matched so far.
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
     * Parses one braced embedded expression and then any directly following blocks recursively,
     * all into the same container. A null child from a recovered error is skipped rather than
     * added.
     */
    public final void xmlContentBlock(ContainerNode container) throws RecognitionException, TokenStreamException {
        ExpressionNode child = null;

        {
            match(17);
            child = e4xexpression();
            if (inputState.guessing == 0) {
                if (child != null) {
                    container.addItem(child);
                }
                // The optional semicolon is consumed only outside guessing, so lookahead during a
                // guess can differ from the real parse.
                matchOptionalSemicolon();
            }
            {
                _loop34: do {
                    if ((LA(1) == 17)) {
                        xmlContentBlock(container);
                    } else {
                        break _loop34;
                    }
                } while (true);
            }
            // A missing closing brace is reported and recovered here, so one unclosed block does
            // not abort the surrounding XML content.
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
     * Parses what follows the new keyword. Only the plain type-name form is wrapped in a
     * FunctionCallNode and given an argument container. Vector literals, parenthesised targets and
     * anonymous functions return their own nodes, and any parenthesised arguments after them are
     * parsed with a null container.
     */
    public final ExpressionNode newExpression() throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        Token newKeyword = null;
        Token openParen = null;
        Token closeParen = null;

        ContainerNode arguments = null;
        newKeyword = LT(1);
        match(122);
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
                case 79: {
                    node = typedName();
                    if (inputState.guessing == 0) {
                        // While guessing, the type name is not wrapped and arguments stays null.
                        // The argument parse below tolerates that through its null checks.
                        node = new FunctionCallNode((ASToken) newKeyword, node);
                        arguments = ((FunctionCallNode) node).getArgumentsNode();
                    }
                    // Indexing binds to the constructed call before any argument list. A token in
                    // _tokenSet_12 means no suffix follows.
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
            if ((LA(1) == 70)) {
                try {
                    openParen = LT(1);
                    match(70);
                    if (inputState.guessing == 0) {
                        if (arguments != null) {
                            // Starting and ending after the opening parenthesis gives the
                            // container an empty range at first. Later calls to endAfter grow it,
                            // so even a call with no arguments has a defined position.
                            arguments.startAfter(openParen);
                            arguments.endAfter(openParen);
                        }
                    }
                    {
                        // functionCallArguments is called again while the lookahead can start an
                        // expression. An empty argument list skips the loop entirely.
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
                        // The argument container's end is fixed at the error point before
                        // recovery, so a partial call still has a closed range.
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
     * Wraps root as the left side of a member access. The right side is whatever accessPart
     * returns. While guessing, null is returned and the operand is discarded.
     */
    public final ExpressionNode memberAccessExpression(ExpressionNode root) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        Token operator = null;

        ExpressionNode operand = null;

        operator = LT(1);
        match(58);
        operand = accessPart();
        if (inputState.guessing == 0) {
            node = new MemberAccessExpressionNode(root, (ASToken) operator, operand);
        }
        return node;
    }

    /**
     * Wraps root in a namespace-qualified access whose right side must parse as a type name. While
     * guessing, null is returned.
     */
    public final ExpressionNode nsQualifierExpression(ExpressionNode root) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        Token nsoperator = null;

        ExpressionNode operand = null;

        nsoperator = LT(1);
        match(123);
        operand = typeName();
        if (inputState.guessing == 0) {
            node = new NamespaceAccessExpressionNode(root, (ASToken) nsoperator, operand);
        }
        return node;
    }

}
