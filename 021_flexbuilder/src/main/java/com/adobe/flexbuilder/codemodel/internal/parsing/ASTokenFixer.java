package com.adobe.flexbuilder.codemodel.internal.parsing;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.FileSpecification;
import com.adobe.flexbuilder.codemodel.internal.project.IncludeStatement;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectManager;
import com.adobe.flexbuilder.codemodel.internal.tree.FileNode;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.eclipse.core.runtime.Path;

/**
 * Fixes various problems with localized list of tokens.
 * 
 */
public class ASTokenFixer
{
    /**
     * The token list being fixed.
     * This is a List of ASToken objects.
     */
    private List fTokens;
    
    /**
     * This is the output list of the pass that is running. Each pass fills it and then assigns it
     * to fTokens.
     */
    private List fNewTokens;
    
    /**
     * The types of the currently open bracket tokens, used while balancing
     * brackets.
     * This is a Stack of Integer objects.
     */
    private Stack fOpenTokenTypes = new Stack();
    
    /**
     * Does several fixes on the token list.
     * 
     * @param tokens the tokens that need fixing.
     * @param isPreloading True if we are preloading - indicating that we should
     * remove all function block contents.
     */
    public List fixTokenList(List tokens, boolean isPreloading)
    {
    	// When the check reports expiry, the caller gets an empty token list and no fixing is
    	// done.
    	if (ASNBridge.getDefault().isFlexBuilderExpired()) 
    	    return new ArrayList();
    	
        // Every pass reads fTokens and replaces it with its own output, so the order of the calls
        // below matters.
        fTokens = tokens;
        fOpenTokenTypes.empty();
        
        // This must run before fixExpressions, because TOKEN_KEYWORD_ANONYMOUS_FUNCTION is only
        // created here and shouldBeFollowedByIdentifier tests for it.
        doQuickFixes();
        // Balancing runs before removeFunctionContents so that each function block open has a
        // close for findFunctionClose to find.
        balanceBrackets();
        fixExpressions();
        mergeAttributeTokens();
        
        if (isPreloading)
            removeFunctionContents();
        
        return fTokens;
    }
    
    /**
     * Attempts to resolve the (almost) complete set of tokens for the including
     * file (basePathString), by replacing all include directives with the (fixed)
     * set of tokens for the included file.  Circular includes are handled.
     */
    public List resolveIncludes(List tokens, String basePathString, 
            Stack includedFiles, ArrayList includeStatements)
    {
        // Every token from an included file gets the same zero-width location at the end of the
        // include directive. This keeps offsets in this file's coordinates. includedFiles is only
        // read here and is not pushed or popped.
        int tokensSize = tokens.size();
        ASToken token = null;
        ArrayList newTokens = new ArrayList(tokensSize);
        boolean lastWasInclude = false;
        
        for(int index = 0; index < tokensSize; index++)
        {
            token = (ASToken)tokens.get(index);
            if (token.getType() == ASTokenTypes.HIDDEN_TOKEN_INCLUDE)
            {
                // Turn the include token into an IncludeStatement.
                IncludeStatement includeStatement = 
                    new IncludeStatement(token, basePathString);
                // Get the path of the included file.
                String includePathString = includeStatement.getFilePath();

                // Hang on to the include statement for later.
                includeStatements.add(includeStatement);
                
                /*
                 * If we do not already have the desired file on the stack
                 * (i.e., circular include), then  we should add its tokens.
                 * Otherwise, we should ignore it.
                 */
                if (!includedFiles.contains(includePathString))
                {
                    // An include path that is already on includedFiles is skipped. The include
                    // statement is still recorded, and its trailing semicolons are still dropped.
                    Path includePath = new Path(includePathString);
                    FileSpecification includeFile = 
                        new FileSpecification(includePathString);
                    // Add the token for the included file to the master list.
                    // We need to see if we have a file node for the given filename
                    // before accessing it's tokens.
                    ProjectManager manager = CMFactoryInternal.getManager();
                    // The file is reported as changed before the project lookup so that the
                    // manager knows about it. Without this, the lookup can return no project.
                    manager.fileChanged(includeFile); // Force file to be known.
                    Project projectForIncludedFile = 
                        manager.getCMProjectForFile(includePath);
                    if (projectForIncludedFile != null)
                    {
                        FileNode includedFileNode = 
                            projectForIncludedFile.findFileNode(includeFile); 
                        if (includedFileNode != null)
                        {
                            // Included tokens are copied, not shared, so the included file's own
                            // token list is never relocated.
                            int endOfInclude = 
                            includeStatement.getEndOffset();
                            Location newLocation = new Location(endOfInclude, endOfInclude, 
                                    token.getLocation().getLine());
                            List includedTokens = includedFileNode.getTokens();
                            if (includedTokens != null)
                            {
                                Iterator includedTokenIterator = includedTokens.iterator();
                                while(includedTokenIterator.hasNext())
                                {
                                    ASToken includedToken = 
                                        (ASToken)includedTokenIterator.next();
                                    newTokens.add(new ASToken(
                                            includedToken.getType(), 
                                            newLocation, includedToken.getText()));
                                }
                            }
                        }
                    }
                }
                // When we're done processing an include, encountering a semicolon
                // token is OK (and actually the normal case), but it doesn't mean
                // the programmer is trying to continue a line.  Semicolons directly
                // following the include can safely be discarded.
                lastWasInclude = true;
            }
            else if (lastWasInclude && token.getType() == ASTokenTypes.TOKEN_SEMICOLON)
            {
                // Discard the semicolon.
            }
            else
            {
                newTokens.add(token);
                // The flag stays set across several semicolons in a row. Only the next
                // non-semicolon token clears it.
                lastWasInclude = false;
            }
        }
        return newTokens;
    }

    /**
     * Quick fixes to common problems handled here:
     * 
     *   *  Anonymous functions
     *   *  for each
     *   *  void 0
     */
    private void doQuickFixes()
    {
        ASToken token = null;
        ASToken nextToken = null;
        int tokenType = -1;
        int nextTokenType = -1;
        int tokensSize = fTokens.size();
        
        // Pre-fetch the first token so we can calculate token
        // types and lookahead.
        fNewTokens = new ArrayList(tokensSize);
        
        // This primes a one-token lookahead. For an empty list the loop never runs and the result
        // is empty.
        nextToken = (tokensSize > 0 ? (ASToken)fTokens.get(0) : null);
        nextTokenType = (nextToken != null ? nextToken.getTokenType() : -1);
        
        for (int index = 0; index < tokensSize; index++) 
        {
            token = nextToken;
            tokenType = nextTokenType;
            
            nextToken = (index+1 < tokensSize ? (ASToken)fTokens.get(index+1) : null);
            nextTokenType = (nextToken != null ? nextToken.getTokenType() : -1);
            
            // A "function" keyword that is the last token (nextToken is null) is also marked
            // anonymous.
            if (tokenType == ASTokenTypes.TOKEN_KEYWORD_FUNCTION && 
                (nextToken == null || nextTokenType == ASTokenTypes.TOKEN_PAREN_OPEN))
            {
                // A "function" keyword directly followed by "(" (or nothing)
                // starts an anonymous function.
                fNewTokens.add(new ASToken(ASTokenTypes.TOKEN_KEYWORD_ANONYMOUS_FUNCTION, 
                        token.getLocation(), token.getText()));
            }
            else if (tokenType == ASTokenTypes.TOKEN_KEYWORD_FOR &&
                     nextTokenType == ASTokenTypes.TOKEN_KEYWORD &&
                     nextToken.getText().equals("each"))
            {
                // Handle the "for each (var i:int in myVector)" construct.
                fNewTokens.add(mergeTokens(ASTokenTypes.TOKEN_KEYWORD_FOR,
                                           index, index + 1, true));

                // skip the next token here.
                index++;
                
                // Reset the token type info, since we have effectively consumed
                // an additional token at this point.
                token = nextToken;
                tokenType = nextTokenType;
                
                // The lookahead is refilled from the token after the consumed one. For "for each
                // (" at indexes 0, 1 and 2, index becomes 1 and nextToken becomes the "(" at 2.
                // The outer loop's increment then makes it the current token.
                nextToken = (index+1 < tokensSize ? (ASToken)fTokens.get(index+1) : null);
                nextTokenType = (nextToken != null ? nextToken.getTokenType() : -1);
            }
            else if (tokenType == ASTokenTypes.TOKEN_IDENTIFIER &&
                     token.getText().equals("void") &&
                     nextTokenType == ASTokenTypes.TOKEN_LITERAL_NUMBER &&
                     nextToken.getText().equals("0"))
            {
                // Handle the "var a:* = void 0;" construct.
                fNewTokens.add(mergeTokens(ASTokenTypes.TOKEN_LITERAL_OBJECT, index,
                                           index + 1, true));

                // skip the next token here.
                index++;
                
                // Reset the token type info, since we have effectively consumed
                // an additional token at this point.
                token = nextToken;
                tokenType = nextTokenType;
                
                nextToken = (index+1 < tokensSize ? (ASToken)fTokens.get(index+1) : null);
                nextTokenType = (nextToken != null ? nextToken.getTokenType() : -1);
            }
            else
                fNewTokens.add(token);
        }
        
        fTokens = fNewTokens;
    }
    
    /**
     * Make sure brackets are balanced.  This is to handle snippets of ActionScript
     * code that result in unbalanced open/close tokens.  This might result when
     * parsing a function and someone only includes the beginning part of the function
     * without the closing brace.               
     */
    private void balanceBrackets()
    {
        // currIndex is the position of the current source token within fNewTokens. Synthetic
        // closers are inserted at currIndex so they land before that token.
        ASToken token = null;
        int tokenType = -1;
        int tokensSize = fTokens.size();
        int currIndex = 0;
        
        // Each inserted bracket adds a token, so the list can grow beyond the input size.
        fNewTokens = new ArrayList(tokensSize * 2); // Allocate twice as much room as might be needed.
        fOpenTokenTypes = new Stack();
        
        for (int index = 0; index < tokensSize; index++) 
        {
            token = (ASToken)fTokens.get(index);
            tokenType = token.getTokenType();
            
            // Add the token by default.
            fNewTokens.add(token);

            // Check the most recent container problem token and make sure it
            // can contain the token type of the incoming token.  If it can't, 
            // close enough brackets to allow this containment.
            int problemIndex = locateBottommostContainerProblem(tokenType);
            // problemIndex is a stack depth. Everything from that depth to the top is closed
            // before the current token, because that container cannot hold it.
            if (problemIndex != -1)
                currIndex = closeBracketsToTargetDepth(currIndex, problemIndex);
            
            // Check to see if the token is an opening or closing token.
            if (ASToken.isOpenToken(tokenType))
            {
                // Push the token type onto a stack.
                fOpenTokenTypes.push(new Integer(tokenType));
            }
            else if (ASToken.isCloseToken(tokenType))
            {
                // Make sure the token has an opener, by looking in the stack for
                // appropriate type.
                int openCount = locateTopmostMatch(ASToken.getBalancingToken(tokenType));
                // Example: the stack is [BLOCK, PAREN] and a block close arrives. The match is at
                // 0, so closing down to depth 1 inserts a ")" before the closer. The pop then
                // removes the BLOCK entry itself.
                if (openCount != -1)
                {
                    // Closing the bracket at the destination depth will close the inner 
                    // brackets that do not match our type.  So let's add one to that
                    // destination depth so that the match is ignored as well.
                    currIndex = closeBracketsToTargetDepth(currIndex, openCount + 1);
                    
                    // Open found, so remove this from the stack.
                    fOpenTokenTypes.pop();
                }
                else
                {
                    // The token is missing -- add a bogus token to the list before
                    // the closing token.
                    fNewTokens.add(currIndex, buildBogusTokenBefore(token, ASToken.getBalancingToken(tokenType)));
                    // An unmatched closer gets a zero-width opener inserted before it. currIndex
                    // moves past that insert so it still points at the closer.
                    currIndex++;
                }
            }            
            
            // Increment the index only after processing tokens because we need 
            // to credit the closing tokens to the lower depth.
            currIndex++;
        }
        
        // Add bogus tokens for any existing unclosed tokens. 
        currIndex = closeBracketsToTargetDepth(currIndex, 0);
        
        fTokens = fNewTokens;
    }
  
    /**
     * Locate the bottommost problem index start (if any) for containment problems
     * for the targetTokenType.
     */
    private int locateBottommostContainerProblem(int targetTokenType)
    {
        // The scan goes from the bottom of the stack, so it returns the outermost container that
        // cannot hold the token. Closing from there removes every container above it as well.
        if (!ASToken.canCauseContainmentProblems(targetTokenType))
            return -1;

        int openTokensSize = fOpenTokenTypes.size();
        Integer openTokenType = null;
        
        for (int i = 0; i < openTokensSize; i++) 
        {
            openTokenType = (Integer)fOpenTokenTypes.get(i);
            if (!ASToken.canContain(openTokenType.intValue(), targetTokenType))
                return i;
        }
        
        return -1;
    }
    
    /**
     * Locate the topmost index start of a token of the same type as targetTokenType, if any.
     */
    private int locateTopmostMatch(int targetTokenType)
    {
        Integer openTokenType = null;
        
        // The scan goes from the top, so the innermost open bracket of the wanted type is matched.
        for (int i = fOpenTokenTypes.size() - 1; i >= 0; i--) 
        {
            openTokenType = (Integer)fOpenTokenTypes.get(i);
            if (openTokenType.intValue() == targetTokenType)
                return i;
        }
        
        return -1;
    }
    
    /**
     * Based on the current index, add a closing token of the appropriate type by comparing
     * the depth of open brackets with the depth.
     */
    private int closeBracketsToTargetDepth(int currIndex, int depth)
    {
        Integer openTokenType = null;
        ASToken currentToken = null;
        
        // currentToken is the token that closers are inserted before. lastToken is used instead
        // when currIndex is past the end of the list.
        if (currIndex < fNewTokens.size())
            currentToken = (ASToken)fNewTokens.get(currIndex);

        ASToken lastToken = null;
        
        if (fNewTokens.size() > 0)
            lastToken = (ASToken)fNewTokens.get(fNewTokens.size() - 1);
        
        // Entries are popped from the top, so the synthetic closers come out in proper nesting
        // order. The method returns currIndex advanced by the number of inserts, keeping the
        // caller on the same token.
        for (int i = fOpenTokenTypes.size() - 1; i >= depth; i--)
        {
            openTokenType = (Integer)fOpenTokenTypes.pop();
            
            // Is the last index the last token index?  If so, then
            // use after, otherwise, use before.
            
            if(currIndex == fNewTokens.size())
            {
                ASToken phonyToken = buildBogusTokenAfter(lastToken, 
                        ASToken.getBalancingToken(openTokenType.intValue()));
                fNewTokens.add(phonyToken);
            }
            else
            {
                ASToken phonyToken = buildBogusTokenBefore(currentToken, 
                        ASToken.getBalancingToken(openTokenType.intValue()));
                fNewTokens.add(currIndex, phonyToken);
            }
            
            currIndex++;
        }
        
        return currIndex;
    }
    
    /**
     * Return true if the current token should be followed by an identifier.  If the next token
     * exists, some additional rules might need to be applied.
     * 
     * @param nextTokenIndex the index of token in the new token list.  If token is a TOKEN_COMMA,
     * we look back from here to see if we're in the extends/implements section, and if so, return true.
     */
    private boolean shouldBeFollowedByIdentifier(ASToken token, ASToken nextToken, int nextTokenIndex)
    {
        // A null token (start of the list) never calls for an identifier.
        if (token == null)
            return false;
        
        switch(token.getType())
        {
            case ASTokenTypes.TOKEN_OPERATOR_MEMBER_ACCESS:
            case ASTokenTypes.TOKEN_KEYWORD_EXTENDS:
            case ASTokenTypes.TOKEN_KEYWORD_GET:
            case ASTokenTypes.TOKEN_KEYWORD_IMPLEMENTS:
            case ASTokenTypes.TOKEN_KEYWORD_IMPORT:
            case ASTokenTypes.TOKEN_KEYWORD_NEW:
            case ASTokenTypes.TOKEN_KEYWORD_PACKAGE:
            case ASTokenTypes.TOKEN_KEYWORD_SET:
                return true;
            
            // Look for the "as" or "is" keywords.  In this case, we want a type expression here, not an identifier.
            // This will stand-in for for that.
            case ASTokenTypes.TOKEN_OPERATOR_SIMPLE:
                // After "as" or "is", a bogus identifier stands in for the missing type
                // expression.
                if (token.getText().equals("as") || 
                    token.getText().equals("is"))
                    return true;
                else
                    return false;
                
            case ASTokenTypes.TOKEN_COMMA:
                // The walk starts at the comma itself, which sits at nextTokenIndex in fNewTokens.
                // If it reaches index 0 through identifiers, dots and commas only, the result
                // stays true.
                boolean inListOfInterfaces = true;
                boolean done = false;
                
                // Walk backwards through the token list.  This comma-separated list of interfaces
                // is broken up with dots for packages and commas between interfaces.
                
                for (int i = nextTokenIndex; i >= 0 && !done; i--)
                {
                    ASToken backToken = (ASToken)fNewTokens.get(i);
                    switch (backToken.getType())
                    {
                        case ASTokenTypes.TOKEN_IDENTIFIER:
                        case ASTokenTypes.TOKEN_OPERATOR_MEMBER_ACCESS:
                        case ASTokenTypes.TOKEN_COMMA:
                            // These are just the tokens we're looking for.
                            break;
                            
                        case ASTokenTypes.TOKEN_KEYWORD_EXTENDS:
                        case ASTokenTypes.TOKEN_KEYWORD_IMPLEMENTS:
                            // Found the start of the list.
                            inListOfInterfaces = true;
                            done = true;
                            break;

                        default:
                            // If we got here, then there's some unexpected token.  Just get out of here.
                            // presumably, the user is probably in a new context,
                            // so he's not trying to specify the name of the interface.
                            inListOfInterfaces = false;
                            done = true;
                            break;
                    }
                }

                return inListOfInterfaces;
                
            case ASTokenTypes.TOKEN_COLON:
                // In ":*" the type is the star, so no identifier is inserted.
                if (nextToken != null && 
                    nextToken.getTokenType() == ASTokenTypes.TOKEN_OPERATOR_STAR)
                    return false;
                else
                    return true;
                
            case ASTokenTypes.TOKEN_KEYWORD_FUNCTION:
                // In "function get x" the accessor keyword comes before the name, so nothing is
                // inserted between "function" and "get".
                if (nextToken != null && 
                    (nextToken.getTokenType() == ASTokenTypes.TOKEN_KEYWORD_GET || 
                    nextToken.getTokenType() == ASTokenTypes.TOKEN_KEYWORD_SET))
                    return false;
                else
                    return true;
            // An anonymous function has no name, so nothing is inserted before its "(".
            case ASTokenTypes.TOKEN_KEYWORD_ANONYMOUS_FUNCTION:
            default:
                return false;
        }
    }
    
    /**
     * Fix all types of problems in expressions.
     */
    private void fixExpressions()
    {
        // newIndex tracks the current token's position in fNewTokens. It runs ahead of
        // currTokenIndex by one for each bogus identifier inserted.
        int currTokenIndex = 0, newIndex = 0;
        ASToken token = null, prevToken = null;
        int tokensSize = fTokens.size();
        
        fNewTokens = new ArrayList(tokensSize * 2);
        
        for(currTokenIndex = 0, newIndex = 0; currTokenIndex < tokensSize; currTokenIndex++, newIndex++)
        {
            prevToken = token;
            token = (ASToken)fTokens.get(currTokenIndex);
                
            // Add the current token to the list first, but save the index where
            // we are at to create a new token as needed.

            fNewTokens.add(token);
                                
            if (!token.isOfType(ASTokenTypes.TOKEN_IDENTIFIER) && 
                shouldBeFollowedByIdentifier(prevToken, token, newIndex - 1))
            {                
                // Create a "bogus" token and add a name after the previous token.
                ASToken bogusToken = buildBogusTokenAfter(prevToken, ASTokenTypes.TOKEN_IDENTIFIER);
                // The insert goes at newIndex, which is just before the current token and right
                // after prevToken. For example, "new ;" becomes "new <id> ;".
                fNewTokens.add(newIndex, bogusToken);
                newIndex++;
            }
        }
        
        // A trailing token that needs a name, such as a final ".", gets a bogus identifier
        // appended after it.
        if (token != null && shouldBeFollowedByIdentifier(token, null, newIndex - 1))
        {
            // Create a "bogus" token and add a name after the current offset.
            ASToken bogusToken = buildBogusTokenAfter(token, ASTokenTypes.TOKEN_IDENTIFIER);
            fNewTokens.add(bogusToken);
        }
        
        // Done with the token list.
        fTokens = fNewTokens;
    }
    
    /**
     * In case square brackets are actually attributes, this merges the tokens of each
     * bracketed group into a TOKEN_ATTRIBUTE token.
     * 
     * EXAMPLE: [Bindable] would be created into one token. In [Bindable][Listenable] each
     * bracketed group would be created into its own token.
     */
    private void mergeAttributeTokens()
    {  
        int tokensSize = fTokens.size();
        int currTokenIndex = 0;
        ASToken token = null;
        ArrayList newTokens = new ArrayList(tokensSize);
        
        for (currTokenIndex = 0; currTokenIndex < tokensSize; currTokenIndex++)
        {
            token = (ASToken)fTokens.get(currTokenIndex);
            
            // All other tokens are used as-is.
            switch (token.getType())
            {
                // Handle the attribute token, being very careful to make sure that it is a valid attribute
                // and that there is no other open square between the beginning and the ending of the attribute.

                case ASTokenTypes.TOKEN_SQUARE_OPEN:
                {
                    // This map links the index of each "[" in a chain of consecutive groups to its
                    // matching "]". Example: "[A][B] var" maps 0 to 2 and 3 to 5.
                    Hashtable squareIndexMap = new Hashtable();
                    boolean validAttribute = true;
                    
                    // start searching at the beginning of the  [Bindable] metadata tag.
                    int startIndex = currTokenIndex;
                    ASToken currToken = token;
                    int endIndex;
                    int newIndex = startIndex;
                    
                    // Search for all of the squares to see what the biggest set for the attribute is.
                    
                    while (currToken.isOfType(ASTokenTypes.TOKEN_SQUARE_OPEN))
                    {
                        int lastStartIndex = newIndex;
                        
                        int[] successTokens = new int[] { ASTokenTypes.TOKEN_SQUARE_CLOSE };
                        int[] failureTokens = new int[] { ASTokenTypes.TOKEN_SQUARE_OPEN };
                        
                        // Another "[" before a "]" means the groups are nested or unclosed, so
                        // nothing in this run is merged.
                        endIndex = lookaheadToTokenType(newIndex + 1, successTokens, failureTokens);
                        
                        if (endIndex == -1)
                        {
                            validAttribute = false;
                            break;
                        }
                        
                        // Store the index start/end for later so we don't have to search again if we
                        // have found a valid attribute.
                        newIndex = endIndex + 1;                        
                        
                        // The early return abandons the whole pass. fTokens is only replaced at
                        // the end, so it keeps the earlier passes' output.
                        if (newIndex >= tokensSize)
                            return;
                        
                        squareIndexMap.put(new Integer(lastStartIndex), new Integer(endIndex));
                        
                        // Skip any include tokens following the attribute.
                        currToken = (ASToken)fTokens.get(newIndex);
                        // Include tokens between groups are skipped but still copied by the loop
                        // below, because that loop copies every index up to newIndex.
                        while(currToken.isOfType(ASTokenTypes.HIDDEN_TOKEN_INCLUDE))
                        {
                            newIndex++;
                            
                            if (newIndex >= tokensSize)
                                return;
                            
                            currToken = (ASToken)fTokens.get(newIndex);
                        }
                    }
                    
                    // Advance beyond any modifiers.
                   
                    while (currToken.isOfType(ASTokenTypes.TOKEN_KEYWORD_MODIFIER))
                    {
                        newIndex++;
                        
                        if (newIndex >= tokensSize)
                            return;
                        
                        currToken = (ASToken)fTokens.get(newIndex);
                    }
                    
                    // If it's not followed by a var, function, class or interface keyword,
                    // then it's not an attribute.

                    validAttribute = (validAttribute && 
                        (currToken.isOfType(ASTokenTypes.TOKEN_KEYWORD_VAR) || 
                        currToken.isOfType(ASTokenTypes.TOKEN_KEYWORD_INTERFACE) || 
                        currToken.isOfType(ASTokenTypes.TOKEN_KEYWORD_CLASS) ||                        
                        currToken.isOfType(ASTokenTypes.TOKEN_KEYWORD_FUNCTION)));
                    
                    // Copy all of the tokens thru here, decide whether there are any
                    // square brackets that need to be merged.  
                    
                    while (currTokenIndex < newIndex)
                    {
                        ASToken origToken = (ASToken)fTokens.get(currTokenIndex);
                        switch(origToken.getType())
                        {
                            case ASTokenTypes.TOKEN_SQUARE_OPEN:
                                if (validAttribute)
                                {
                                    // It's a valid attribute -- copy all of those tokens into a new
                                    // temporary list, but test to see if we have index for this
                                    // token somewhere and merge the token.
                                    
                                    Integer closeTokenIndex = 
                                        (Integer)squareIndexMap.get(new Integer(currTokenIndex));
                                    
                                    if (closeTokenIndex != null)
                                    {                                                                        
                                        boolean separate = true;
                                        newTokens.add(mergeTokens(ASTokenTypes.TOKEN_ATTRIBUTE, 
                                                currTokenIndex, closeTokenIndex.intValue(), separate));
                                        
                                        // The index jumps to the closing "]". The increment below
                                        // then moves past it, so the group's inner tokens are not
                                        // copied again.
                                        currTokenIndex = closeTokenIndex.intValue();
                                        break;
                                    }
                                }
                                
                                // These are square tokens that don't need to be merged.
                                newTokens.add(origToken);
                                break;
                                
                            default:
                                // Any other tokens inside of the attribute scope are copied here.
                                newTokens.add(origToken);
                                break;
                        }
                        currTokenIndex++;
                    }
                    
                    // Add the last token back in -- it is the token returned from the lookahead
                    // operation.
                    newTokens.add(currToken);                    
                    
                    break;
                }
                 
                default:
                    newTokens.add(token);
            }
        }
        
        fTokens = newTokens;
    }
        
    /**
     * Based on the start and end index within the token list, merge those
     * tokens into 1 token of tokenType.
     */
    private ASToken mergeTokens(int tokenType, int startIndex, int endIndex, boolean separateTokens)
    {
        ASToken splitToken = (ASToken)fTokens.get(startIndex);
        int startOffset = splitToken.getLocation().getStart();
        
        // Gather the tokens by appending all of the token text together

        StringBuffer mergedToken = new StringBuffer();
        
        for (int i = startIndex; i <= endIndex; i++) 
        {
            ASToken token = (ASToken)fTokens.get(i);
            mergedToken.append(token.toString());
            if (separateTokens)
                mergedToken.append(" ");
        }
        
        String mergedTokenString = mergedToken.toString();
        int length = mergedTokenString.length();
        
        // This drops the last character, which is the trailing space when separateTokens is true.
        // Example: "for" and "each" give "for each".
        if (length > 0)
            mergedTokenString = mergedTokenString.substring(0, length - 1);
        
        // Merge all of the tokens into one.        
        ASToken endToken = (ASToken)fTokens.get(endIndex);
        int endOffset = endToken.getLocation().getEnd();
        
        // The merged token spans from the first token's start to the last token's end, on the
        // first token's line.
        Location location = new Location(startOffset, endOffset, splitToken.getLine());
        ASToken newToken = new ASToken(tokenType, location, mergedTokenString);
        
        return newToken;
    }
    
    /**
     * @param functionOpenIndex the index of the token that begins the function body.
     * @return the index of the ending token bracket.  If there is no end, then
     * -1 is returned.
     */
    private int findFunctionClose(int functionOpenIndex)
    {
        // Only function block tokens are counted. Other bracket types inside the body do not
        // affect the depth.
        int bracketCount = 1; // We're already at 1.  Anything else is one deeper.
        int tokensSize = fTokens.size();

        for (int i = functionOpenIndex + 1; i < tokensSize; i++)
        {
            int tokenType = ((ASToken)fTokens.get(i)).getType();
            
            if (tokenType == ASTokenTypes.TOKEN_FUNCTION_BLOCK_OPEN)
                bracketCount++;
            else if (tokenType == ASTokenTypes.TOKEN_FUNCTION_BLOCK_CLOSE)
            {
                bracketCount--;
                if (bracketCount == 0)
                    return i;
            }
        }
        
        return -1;
    }
    

    /**
     * If we're scanning, then we only keep everything that's outside of functions.
     */
    private void removeFunctionContents()
    {
        ArrayList newTokens = new ArrayList();
        int tokensSize = fTokens.size();
        
        for (int i = 0; i < tokensSize; i++)
        {
            int tokenType = ((ASToken)fTokens.get(i)).getType();

            // The opener and closer are kept and the body in between is dropped. For an unclosed
            // body, only the opener is kept and nothing after it.
            if (tokenType == ASTokenTypes.TOKEN_FUNCTION_BLOCK_OPEN)
            {
                int startIndex = i;

                // Skip everything up to the point where we're at the
                // right closing brace.
                int endIndex = findFunctionClose(startIndex);
                
                // Add the opening function token.
                newTokens.add(fTokens.get(i));

                // Stop if the function is never closed.
                if (endIndex == -1)
                    break;
                
                // Add the ending function token.
                newTokens.add(fTokens.get(endIndex));
                
                // Set the index back to the end of the function.
                i = endIndex;
            }
            else
            {
                newTokens.add(fTokens.get(i));
            }                
        }
        
        fTokens = newTokens;
    }
    
    /**
     * Walk forward in the token list until a particular token type is found.  If no
     * further token is found, then -1 is returned.  If a failureToken is found before a successToken,
     * then -1 is returned.
     */
    private int lookaheadToTokenType(int startIndex, int[] successTokens, int[] failureTokens)
    {
        int tokensSize = fTokens.size();
        ASToken token = null;
        
        // Success is tested before failure, so a type listed in both arrays counts as found.
        for (int index = startIndex; index < tokensSize; index++) 
        {
            token = (ASToken)fTokens.get(index);

            // If this is in the list of token we're looking for...
            if (tokenTypeIsInArray(token.getType(), successTokens))
                // then we've found it
                return index;
            
            // If we found any failure tokens, then we're done.
            if (tokenTypeIsInArray(token.getType(), failureTokens))
                return -1;
        }
        
        return -1;
    }
    
    private boolean tokenTypeIsInArray(int tokenType, int[] tokenTypeArray)
    {
        for(int i = 0; i < tokenTypeArray.length; i++)
        {
            if (tokenType == tokenTypeArray[i])
                return true;
        }
        
        return false;
    }
    
    /**
     * Will generate a new ASToken with an empty string value located right before the passed in token.
     */
    private ASToken buildBogusTokenBefore(ASToken token, int tokenType)
    {
        // The new token has zero width at the given token's start, so it adds no text and does not
        // shift source offsets.
        Location tokenLocation = token.getLocation();
        
        Location location = new Location(tokenLocation.getStart(), 
                tokenLocation.getStart(), tokenLocation.getLine());
        
        return new ASToken(tokenType, location, "");
    }

    /**
     * Will generate a new ASToken with an empty string value located right after the passed in token.
     */
    private ASToken buildBogusTokenAfter(ASToken token, int tokenType)
    {
        // The new token has zero width at the given token's end.
        Location tokenLocation = token.getLocation();
        
        Location location = new Location(tokenLocation.getEnd(), 
                tokenLocation.getEnd(), tokenLocation.getLine());
        
        return new ASToken(tokenType, location, "");
    }    
}
