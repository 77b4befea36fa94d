/*
 * Parses one declaration from the shared token iterator, starting at a name token the caller has
 * already consumed. It takes an optional type-5 token as the colon, then a run of type-1 value
 * tokens, and stops at a type-6 token, which it keeps as the semicolon. On any other token it
 * steps back so the caller reads that token next. The end offset is updated at each step and, with
 * the name token's start, serves containment checks and the search for the token nearest before an
 * offset.
 */
package com.adobe.flexbuilder.codemodel.internal.css;

import org.apache.flex.compiler.parsing.ICMToken;
import org.apache.flex.compiler.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.css.ICSSDeclarationData;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;

import java.util.ArrayList;
import java.util.ListIterator;

public class CSSDeclarationData implements IAdaptableNode, ICSSDeclarationData {

    public CSSDeclarationData(ICSSToken nameToken, ListIterator<ICSSToken> tokenIterator)
    {
        fNameToken = nameToken;
        // The end starts at the name's end, so a declaration with nothing after the name still
        // spans its name.
        fEndOffset = fNameToken.getEnd();
        fColonToken = null;
        fValueTokens = new ArrayList<ICSSToken>();
        fSemicolonToken = null;
        
        if( tokenIterator.hasNext() )
        {
            ICSSToken token = tokenIterator.next();
            // Without a type-5 token the constructor returns before the value loop, so for input
            // like "color red" only the name is kept and "red" is left for the caller.
            if (token.getType() != 5) {
                tokenIterator.previous();
                return;
            } else {
                fColonToken = token;
                fEndOffset = token.getEnd();
            }
        }

        // Each type-1 token moves the end to that token's end, so the span grows with the value.
        while( tokenIterator.hasNext() )
        {
            ICSSToken token = tokenIterator.next();
            
            switch (token.getType())
            {
            case 1:
                fEndOffset = token.getEnd();
                fValueTokens.add(token);
                break;
                
            case 6:
                // The end is the semicolon's start; since contains is inclusive, an offset right
                // at the semicolon still counts as inside. For example, a value ending at 10 and a
                // semicolon at 10 give end 10, so contains(10) is true and contains(11) is false.
                fEndOffset = token.getStart();
                fSemicolonToken = token;
                return;
                
            default:
                // Any other token ends the declaration just before it and is stepped back over, so
                // the enclosing parser sees it next.
                fEndOffset = token.getStart();
                tokenIterator.previous();
                return;
            }
        }
    }
    
    @Override
    public int getStart()
    {
        return fNameToken.getStart();
    }
    
    public int getEnd()
    {
        return fEndOffset;
    }
    
    @Override
    public boolean contains(int offset)
    {
        if (offset >= getStart() && offset <= getEnd()) {
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public ICSSToken getNameToken() {
        return fNameToken;
    }
    
    @Override
    public String getName() {
        return fNameToken != null ? fNameToken.getText() : null;
    }
    
    @Override
    public ICSSToken getColonToken() {
        return fColonToken;
    }
    
    @Override
    public ICSSToken getFirstValueToken() {
        if( !fValueTokens.isEmpty() ) {
            return fValueTokens.get(0);
        } else {
            return null;
        }
    }
    
    @Override
    public boolean hasValueToken() {
        return !fValueTokens.isEmpty();
    }
    
    @Override
    public ICSSToken getSemicolonToken() {
        return fSemicolonToken;
    }
    
    @Override
    public ICSSToken findClosestTokenToOffset(int offset)
    {
        // Returns the last token, in source order, that starts strictly before the offset; the
        // semicolon is never a candidate. With the name at 0, the colon at 5 and values at 7 and
        // 12, offset 10 gives the value at 7, and offset 0 gives null.
        ICSSToken closestToken = null;
        
        if (fNameToken.getStart() < offset) 
            closestToken = fNameToken;

        if (fColonToken != null && fColonToken.getStart() < offset) 
            closestToken = fColonToken;

        for (ICSSToken valueToken : fValueTokens) {
            if( valueToken.getStart() < offset ) 
                closestToken = valueToken;
            else
                break;
        }
        
        return closestToken;
    }
    
    /* IAdaptableNode */
    @Override
    public IAdaptableNode[] getAdaptableChildren()
    {
        // Children are listed in source order, and parts that were never found are skipped.
        ArrayList<ICMToken> tokens = new ArrayList<ICMToken>();
        if (fNameToken != null) {
            tokens.add(fNameToken);
        }
        if (fColonToken != null) { 
            tokens.add(fColonToken);
        }
        tokens.addAll(fValueTokens);
        if (fSemicolonToken != null) { 
            tokens.add(fSemicolonToken);
        }
        return tokens.toArray(new IAdaptableNode[0]);
    }
    
    @Override
    public String getAdaptableName()
    {
        return new String("CSSDeclaration"); //$NON-NLS-1$
    }

    @Override
    public String getAdaptableAttribute( String attribute )
    {
        if( attribute.equals("name") )
        {
            return getName();
        }
        else if( attribute.equals("start") )
        {
            return String.valueOf(getStart());
        }
        else if( attribute.equals("end") )
        {
            return String.valueOf(getEnd());
        }

        // Names other than "name", "start" and "end" give null.
        return null;
    }

    @Override
    public String[] getAdaptableAttributes()
    {
        return new String[] { "name", "start", "end" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    protected ICSSToken fNameToken;
    protected ICSSToken fColonToken;
    protected ArrayList<ICSSToken> fValueTokens;
    protected ICSSToken fSemicolonToken;
    /**
     * Holds the span's inclusive end, as set by the constructor's last step.
     */
    protected int fEndOffset;
}
