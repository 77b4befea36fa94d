package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * This includes a <name-token> colon <expression> semicolon 
 * Although some of these may not exist
 */
public class CSSDeclarationData implements IAdaptableNode {
	
    /**
	 * Constructor, given a CSSToken and a ListIterator, in 
	 * case we need to look-ahead
	 * 
     * @param nameToken the token naming the property
     * @param tokenIterator access to CSSTokens
     */
    public CSSDeclarationData(CSSToken nameToken,
    					ListIterator tokenIterator ) {     
    	// The name token must not be null; its end is the default end offset when nothing follows
    	// it.
    	CSSToken token;
    	fNameToken = nameToken;
    	fEndOffset = fNameToken.getLocation().getEnd();

		fColonToken = null;
		fValueTokens = new ArrayList();
		fSemicolonToken = null;
		// See if we have a colon next
		if (tokenIterator.hasNext()) {
			// look ahead
			token = (CSSToken)tokenIterator.next();
			// Types are read with getTokenType here, whereas CSSData uses getType. Type 5 is
			// treated as the colon.
			if (token.getTokenType() != 5) {
				// not a colon - put it back
				tokenIterator.previous();
				// With no colon, the declaration is only the name, and the token is left for the
				// caller to parse.
				return;
			}
			fColonToken = token;
			fEndOffset = token.getLocation().getEnd();
		}
		
		while (tokenIterator.hasNext()) {
			token = (CSSToken)tokenIterator.next();
	        switch (token.getTokenType()) {
	        	// Type 1 tokens are value tokens; the end offset grows to cover each one.
	        	case 1:
	        		fEndOffset = token.getLocation().getEnd();
	        		fValueTokens.add(token);
	        		break;
	        	case 6:
	        		// end of the declaration
	        		fEndOffset = token.getLocation().getStart();
	        		fSemicolonToken = token;
	        		return;
	        	default:
	        		// missing semicolon - leave the token for the caller
	        		fEndOffset = token.getLocation().getStart();
	        		// Stepping back lets the enclosing rule set see the token, such as a closing
	        		// brace.
	        		tokenIterator.previous();
	        		return;
	        }
		}
		// we've now exhausted the iterator without hitting a semicolon
    }
    
    /**
     * Return the start offset of this declaration, 
     * which is considered the start of the name token
     */
    public int getStart() {
    	return fNameToken.getLocation().getStart();
    }
    
    /**
     * Return the end offset of this declaration,
     * which is considered the end of the declaration
     */
    public int getEnd() {
    	return fEndOffset;
    }
    
    /**
     * Returns true if offset is within this declaration's range
     */
    public boolean contains(int offset) {
        if (offset < getStart() ||
            offset > getEnd()) {
            return false;
        }

        return true;
    }
    
    /**
     * Returns the token that starts this declaration
     */
    public CSSToken getNameToken() {
        return fNameToken;
    }

    /**
     * If no name token has been set, returns null.
     * Otherwise returns the text associated with the name token
     */
	public String getName() {
		String name = null;
		if (fNameToken != null) {
			name = fNameToken.getText();
		}
		return name;
	}
    
    /**
     * Returns the colon token, if any
     */
    public CSSToken getColonToken() {
        return fColonToken;
    }

    /**
     * Returns the first value token, if any
     */
    public CSSToken getFirstValueToken() {
        if (!fValueTokens.isEmpty()) {
            return (CSSToken) fValueTokens.get(0);
        }
        return null;
    }
    
    /**
     * Returns the token that ends this declaration, if any
     */
    public CSSToken getSemicolonToken() {
        return fSemicolonToken;
    }

    /**
     * Find the closest token starting before the given offset
     */
    public CSSToken findClosestTokenToOffset(int offset) {
        CSSToken closestToken = null;
        if (fNameToken.getLocation().getStart() < offset) {
            closestToken = fNameToken;
        }
        if ((fColonToken != null) && (fColonToken.getLocation().getStart() < offset)) {
            closestToken = fColonToken;
        }
        for (Iterator i = fValueTokens.iterator(); i.hasNext();) {
            CSSToken valueToken = (CSSToken) i.next();
            if (valueToken.getLocation().getStart() < offset) {
                closestToken = valueToken;
            } else {
                break;
            }
        }
        return closestToken;
    }

    /**
     * IAdaptableNode interface
     */
    public IAdaptableNode[] getAdaptableChildren() {
    	ArrayList tokens = new ArrayList();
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
    	// The order is name, colon, values, semicolon, leaving out any parts that are absent.
    	return (IAdaptableNode[])tokens.toArray(new IAdaptableNode[0]); 
    }

    public String getAdaptableName() {
        return new String("CSSDeclaration");
    }

    public String getAdaptableAttribute(String attribute) {
    	if (attribute.equals("name")) {
	    	return getName();
        } else if (attribute.equals("start")) {
        	return String.valueOf(getStart());
        } else if (attribute.equals("end")) {
    		return String.valueOf(getEnd());
        }
        return null;
    }

    public String[] getAdaptableAttributes() {
        return new String[] {"name", "start", "end"};
    }
    
    protected CSSToken fNameToken;
    // could be zero or more value tokens
    protected ArrayList fValueTokens;
    protected CSSToken fColonToken;
    protected CSSToken fSemicolonToken;
    protected int fEndOffset;
}
