package com.adobe.flexbuilder.codemodel.internal.parsing;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenStreamException;
import antlr.collections.impl.BitSet;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.codemodel.internal.tree.ArgumentNode;
import com.adobe.flexbuilder.codemodel.internal.tree.AssignmentExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.CatchNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ContainerNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.FullNameNode;
import com.adobe.flexbuilder.codemodel.internal.tree.INamespaceDecorationNode;
import com.adobe.flexbuilder.codemodel.internal.tree.IdentifierNode;
import com.adobe.flexbuilder.codemodel.internal.tree.OperatorExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TernaryExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TryNode;
import com.adobe.flexbuilder.codemodel.internal.tree.TypedExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.VariableNode;
import com.adobe.flexbuilder.codemodel.internal.tree.metadata.MetaTagsNode;

/**
 * Lookahead sets used by the rules below, built once when the class loads; each set is tested with
 * member(LA(1)) to choose a branch or to check what may follow a construct.
 */
public class ASTreeParser extends BaseASTreeParser implements ASTokenTypes {
    public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());

    public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());

    public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());

    public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());

    public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());

    /**
     * Returns the matched keyword token (19 or 80). While guessing (inputState.guessing != 0) the
     * token is still consumed but null is returned, and so is every node result in this class.
     */
    public final ASToken varToken() throws RecognitionException, TokenStreamException {
        ASToken tok = null;

        Token constToken = null;
        Token varToken = null;

        switch (LA(1)) {
            case 19: {
                constToken = LT(1);
                match(19);
                // Nodes are built only when not guessing. During a syntactic predicate the parser
                // only checks whether input matches and then rewinds, so any tree built there
                // would be thrown away.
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

                if (fCurrentModifiers != null)
                    newVar.setModifiers(storeModifiers(newVar));

                // The variable goes into the container before its type and initializer are parsed.
                // A later error still leaves a partial declaration in the tree.
                container.addItem(newVar);
                newVar.setMetaTags(metaTagsContainer);
                newVar.setNamespace(nsDecoration);
                newVar.setKeyword(keyword);
            }

            // parse the variable type annotation (optional)

            switch (LA(1)) {
                // Token 40 brings in a type annotation. Every token in the list below means there
                // is no annotation; any other token is an error.
                case 40: {
                    try {
                        start = LT(1);
                        match(40);
                        if (inputState.guessing == 0) {
                            // Extends the variable's span past token 40 before the type is parsed,
                            // so the span covers it even if the type fails.
                            newVar.endAfter((ASToken)start);
                        }

                        typeNode = typedNameOrStar();

                        if (inputState.guessing == 0) {
                            // typedNameOrStar() may return null; use an empty
                            // identifier instead so the type isn't a wildcard
                            if (typeNode == null) {
                                typeNode = new IdentifierNode("");
                                // The empty identifier is zero-width and placed at the end of the
                                // token: start and end are both start.getEnd().
                                typeNode.setStart(((ASToken)start).getEnd());
                                typeNode.setEnd(((ASToken)start).getEnd());
                            }

                            newVar.setType((ASToken)start, typeNode);
                        }
                    }
                    catch (RecognitionException ex) {
                        if (inputState.guessing == 0) {
                            handleParsingError(ex);
                            // fall back to an empty type right after the colon
                            IdentifierNode emptyType = new IdentifierNode("");
                            emptyType.setStart(((ASToken)start).getEnd());
                            emptyType.setEnd(((ASToken)start).getEnd());
                            newVar.setType((ASToken)start, emptyType);
                        }
                        else {
                            // While guessing, the exception must reach the predicate so that
                            // alternative is rejected.
                            throw ex;
                        }
                    }
                    break;
                }
                // These tokens may legally follow a declaration without an annotation. This list
                // and the one after the initializer differ only by token 40 and token 59.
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
                // Token 59 starts an initializer. Any token in the following list ends the
                // declaration here.
                case 59: {
                    start = LT(1);
                    match(59);
                    if (inputState.guessing == 0) {
                        // record the '=' token before parsing the value
                        newVar.setAssignedValue((ASToken)start, null);
                    }

                    try {
                        endExpression = expression();

                        if (inputState.guessing == 0) {
                            // The same call made again, now with the parsed value. If expression()
                            // throws, the earlier null-valued call stays in place.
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
        ExpressionNode var = null;
        Token varToken = null;

        try {
            varToken = LT(1);
            match(80);

            // A declaration that errors makes this call throw rather than return, because
            // singleVariableDefExpression has no handler of its own.
            var = singleVariableDefExpression(varToken);

            if (inputState.guessing == 0) {
                list.addItem(var);
            }

            while (LA(1) == 39) {
                match(39);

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
            if (varToken != null)
                vNode.setKeyword((ASToken)varToken);
            var = new VariableExpressionNode(vNode);
        }

        // parse the variable type annotation (optional)

        switch (LA(1)) {
            // The follow tokens here differ from singleVariable's because this form appears inside
            // expressions; it includes 87 and 81, for example.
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
            tokIn = LT(1);
            match(81);

            endExpression = expression();
            if (inputState.guessing == 0) {
                var = new OperatorExpressionNode(var,(ASToken)tokIn);
                ((OperatorExpressionNode)var).setRight(endExpression);
            }
        }
        else {
            if (!(_tokenSet_13.member(LA(1)))) {
                throw new NoViableAltException(LT(1), getFilename());
            }
        }

        return var;
    }

    /** Parses binary and ternary operator expressions.
     */
    public final ExpressionNode operatorExpression(boolean e4x) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        ExpressionNode curRight;
        ASToken operator;
        ExpressionNode n2 = null;
        ExpressionNode n3 = null;

        try {
            node = complexOperatorExpression(e4x);

            while (true) {
                if (_tokenSet_14.member(LA(1))) {
                    operator = simpleOperator();
                    curRight = complexOperatorExpression(e4x);

                    if (inputState.guessing == 0) {
                        node = new OperatorExpressionNode(node, operator);
                        ((OperatorExpressionNode)node).setRight(curRight);
                    }
                }
                else if ((LA(1) == 104)) {
                    match(104);
                    n2 = expression();

                    if (inputState.guessing == 0) {
                        node = new TernaryExpressionNode(node);
                        ((TernaryExpressionNode)node).setLeftExpression(n2);
                    }

                    // Token 40 is required between the two branches. If it fails, the error
                    // reaches the outer handler, and node already holds the ternary with only its
                    // left branch set.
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
        ExpressionNode node = null;
        Token tok = null;

        node = expression();
        if (inputState.guessing == 0) {
            list.addItem(node);
        }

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
     * Returns the matched token 90 or 91, or null while guessing.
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

    public final void catchBlock(TryNode parentNode) throws RecognitionException, TokenStreamException {
        Token catchToken = null;
        Token rparen = null;

        CatchNode catchClause = null;
        ArgumentNode catchArg = null;
        boolean compilerErrorRecovery = false;

        try {
            catchToken = LT(1);
            match(95);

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

            // A missing token 87 is reported here and parsing goes on to the block, so the clause
            // keeps its argument.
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

            // If the block throws, the clause has not been added yet, so the outer handler adds
            // it.
            statementBlock(catchClause.getContentsNode());

            if (inputState.guessing == 0)
            {
                parentNode.addCatchClause(catchClause);
                // Set only after the add, so the outer handler never adds the same clause twice.
                compilerErrorRecovery = true;
            }
        }
        catch (RecognitionException ex) {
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
     * Parses the argument name with an optional type after token 40; token 87 means no type.
     * Returns null if typeName() fails.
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

            switch (LA(1)) {
                case 40:
                {
                    typeToken = LT(1);
                    match(40);
                    if (inputState.guessing == 0) {
                        // Records the type token with a null type first, so the token stays
                        // attached even if fullNameOrStar() throws.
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
     * Accepts token 101, a full name (79) or token 29, which becomes an identifier with
     * IASKeywordConstants.VOID. Any other token is an error; this method has no handler of its
     * own.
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
            namedNode = new FullNameNode(nameNode, (ASToken)dot, identNode);
        }

        return namedNode;
    }

    /**
     * Parses a full name, optionally followed by a type part starting at token 102. The long list
     * holds the tokens that may end a name with no type part.
     */
    public final ExpressionNode typedName() throws RecognitionException, TokenStreamException {
        ExpressionNode typedNode = null;

        try {
            typedNode = fullName();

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
                case 102: {
                    // The type part calls typedName() again, so nested forms are parsed
                    // recursively.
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
     * Returns nameNode unchanged while guessing or if token 102 is not matched. Otherwise it
     * returns a TypedExpressionNode that wraps nameNode with the inner type.
     */
    public final ExpressionNode typedPart(ExpressionNode nameNode) throws RecognitionException, TokenStreamException {
        ExpressionNode retVal = nameNode;
        Token typedOp = null;
        ExpressionNode type = null;
        Token tokenClose = null;

        try {
            typedOp = LT(1);
            match(102);
            type = typedName();

            if (inputState.guessing == 0 && typedOp != null) {
                retVal = new TypedExpressionNode(retVal, type);
                ((TypedExpressionNode)retVal).setTypedOperatorNode((ASToken)typedOp);
            }

            // A missing closing token 103 goes to consumeParsingError, not handleParsingError, and
            // the typed node built so far is kept.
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
     * Chained assignments nest to the left. For a = b = c the outer node's left side is (a = b)
     * and its right side is c. Both sides use the E4X form of the operator rules.
     */
    public final ExpressionNode e4xexpression() throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;
        Token operator = null;
        ExpressionNode n2 = null;

        try {
            node = operatorExpression(true);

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
     * Two shapes. Starting with a unit gives unit (op unit?)*. Starting with an operator builds a
     * node with no left operand, such as a prefix operator, and then alternates unit and operator.
     * An operator may lack a right operand only when the next token is in _tokenSet_17.
     */
    public final ExpressionNode complexOperatorExpression(boolean e4x) throws RecognitionException, TokenStreamException {
        ExpressionNode node = null;

        ASToken operatorToken;
        ExpressionNode n2 = null;

        try {
            if (_tokenSet_15.member(LA(1))) {
                node = unitExpression(e4x);

                while (_tokenSet_16.member(LA(1))) {
                    // Each step has its own handler, so one bad operand is reported and the loop
                    // tries again from the next token.
                    try {
                        operatorToken = complexOperator();

                        if (inputState.guessing == 0) {
                            node = new OperatorExpressionNode(node, operatorToken);
                        }

                        if (_tokenSet_15.member(LA(1))) {
                            n2 = unitExpression(e4x);

                            if (inputState.guessing == 0) {
                                ((OperatorExpressionNode)node).setRight(n2);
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
            else if (_tokenSet_16.member(LA(1))) {
                operatorToken = complexOperator();

                if (inputState.guessing == 0) {
                    // A null left side marks an operator with no left operand, such as a prefix
                    // operator.
                    node = new OperatorExpressionNode(null, operatorToken);
                }

                while (_tokenSet_15.member(LA(1))) {
                    try {
                        n2 = unitExpression(e4x);

                        // Each operand fills the right side of the latest operator. A following
                        // operator then wraps that node as its left side.
                        if (inputState.guessing == 0) {
                            ((OperatorExpressionNode)node).setRight(n2);
                        }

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

}
