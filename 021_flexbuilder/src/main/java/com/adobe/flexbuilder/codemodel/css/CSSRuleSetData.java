package com.adobe.flexbuilder.codemodel.css;

import com.adobe.flexbuilder.codemodel.internal.testing.IAdaptableNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Class that represents a CSS Rule Set, which a selector token and list of declarations. 
 * 
 */
public class CSSRuleSetData implements IAdaptableNode
{	
	/**
	 * Constructor 
	 * @param selectorToken the selector token
	 * @param iteratorOverFollowingTokens iterator over tokens that follow the selector token 
	 */
	public CSSRuleSetData(CSSToken selectorToken, ListIterator iteratorOverFollowingTokens)
	{
		// The selector token must be non-null here, since its end offset is read at once;
		// getSelector's null check never matters for objects built by this constructor.
		fSelectorToken = selectorToken;
		fEndOffset = fSelectorToken.getLocation().getEnd(); // set end offset to end of selector
		
		fLBraceToken = null;
		fRBraceToken = null;
		fDeclarations = new ArrayList();

		
		// If the next token is not an lbrace it is stepped back so the caller sees it again, and
		// the ruleset keeps no braces and no declarations. With no tokens left at all, the loop
		// below runs with nothing to read.
		if (iteratorOverFollowingTokens.hasNext()) {
			CSSToken nextToken = (CSSToken)iteratorOverFollowingTokens.next();
			
	        if (nextToken.getTokenType() != CSSTokenTypes.TOKEN_LBRACE){
	            iteratorOverFollowingTokens.previous(); // oops, put back token. it wasn't an lbrace
	            return;
	        }
	        
	        fLBraceToken = nextToken;
			fEndOffset = fLBraceToken.getLocation().getEnd(); //update end offset to end of lbrace
		}
		    
		// now we should have a series of declarations followed eventually by an rbrace
		// return if there's no more tokens, end with an unexpected token or final rbrace
		while (iteratorOverFollowingTokens.hasNext())
		{
			CSSToken nextToken = (CSSToken)iteratorOverFollowingTokens.next();
						
			switch (nextToken.getTokenType())
			{
				case CSSTokenTypes.TOKEN_NAME:
					// new declaration start, create a new decl data class 
				    CSSDeclarationData newDecl = new CSSDeclarationData(nextToken, iteratorOverFollowingTokens);
				    fEndOffset = newDecl.getEnd(); // update end offset to end of decl
				    fDeclarations.add(newDecl);
					break;
				case CSSTokenTypes.TOKEN_RBRACE:
					// The end offset stops at the start of the rbrace, not its end, so an offset
					// just after the closing brace falls outside contains().
					fEndOffset = nextToken.getLocation().getStart(); // update end offset to start of rbrace 
					fRBraceToken = nextToken;	
					return; // we're done, no more rulesets
					
				default:
					// invalid token, update end offset to start of next token then exit
		            fEndOffset = nextToken.getLocation().getStart();
		            // The unexpected token is stepped back so the caller can start the next
		            // ruleset with it; dropping this call would lose one token.
		            iteratorOverFollowingTokens.previous();
					return; 
			}
		}
		
		// ran out of tokens; return with the declarations built so far
		return;
	}
	
	/**
	 * Gets the start offset of the ruleset
	 * @return start offset of the ruleset
	 */
	public int getStart()
	{
		return fSelectorToken.getLocation().getStart();
	}
	
	/**
	 * Gets the end offset of the ruleset
	 * @return end offset of the ruleset
	 */
	public int getEnd()
	{
		return fEndOffset;
	}
	
	/**
	 * See if this ruleset contains the specified offset
	 * @param offset int offset to check
	 * @return true if this ruleset contains the specified offset
	 */
	public boolean contains(int offset)
	{
		// Both bounds are inclusive, so an offset at the start of the selector or exactly at the
		// end offset counts as inside.
		if (offset >= getStart() && offset <= getEnd())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Gets the selector, which is the token before the lbracket
	 * @return the selector if it exists, otherwise null
	 */
	public String getSelector()
	{
		return (fSelectorToken != null ? fSelectorToken.getText() : null);
	}
	
	/**
	 * Gets the lbrace token
	 * @return the lbrace token
	 */
	public CSSToken getLBraceToken()
	{
		return fLBraceToken;
	}
	
	/**
	 * Gets the rbrace token
	 * @return the rbrace token
	 */
	public CSSToken getRBraceToken()
	{
		return fRBraceToken;
	}
	
	/**
	 * Finds the CSSDeclarationData represented by a specific offset
	 * @param offset 
	 * @return the CSSDeclarationData that represents the specified offset
	 */
	protected CSSDeclarationData findDeclarationContainingOffset(int offset)
	{	
		// Declarations are kept in source order, so the last one starting before the offset is the
		// nearest preceding one.
		CSSDeclarationData lastDeclBeforeOffset = null;
		Iterator i = fDeclarations.iterator();
		while (i.hasNext())
		{
			CSSDeclarationData decl = (CSSDeclarationData) i.next();
			
			// found one containing offset
			if (decl.contains(offset))
			{
				return decl;
			}
			
			// keep track of last one before offset, so we can check for this case below
			if (decl.getStart() < offset)
			{
				lastDeclBeforeOffset = decl;
			}
		}
		
		// if the last declaration before the offset has no closing semicolon,
		// return it (the offset may still belong to that unfinished declaration)
		if (lastDeclBeforeOffset != null && lastDeclBeforeOffset.getSemicolonToken() == null)
		{
			return lastDeclBeforeOffset;
		}
		
		// if none found, return null
		return null;
	}
	
	// IAdaptableNode methods
	//----------------------------
	
	/**
	 * Gets an array of IAdaptableNodes that represent the child nodes of this ruleset
	 */
	public IAdaptableNode[] getAdaptableChildren()
	{
		// Slot 0 always holds the selector token, and declarations follow in order; an empty
		// ruleset yields an array of length 1.
		IAdaptableNode[] children = new IAdaptableNode[fDeclarations.size() + 1];
		children[0] = fSelectorToken;
		
		for (int i = 0; i < fDeclarations.size(); i++)
		{
			children[i+1] = (IAdaptableNode)fDeclarations.get(i);
		}
		
		return children;
	}
	
	/**
	 * Gets the name string of this ruleset
	 */
	public String getAdaptableName()
	{
		return new String("CSSRuleSet");
	}
	
	/**
	 * Gets the value of the specifed CSS ruleset attribute
	 * @param attr name of the attribute
	 * @return the value of the specified ruleset attribute or null if it doesn't exist
	 */
	public String getAdaptableAttribute(String attr)
	{
		if (attr.equals("selector"))
		{
			return getSelector();
		}
		else if (attr.equals("start"))
		{
			return String.valueOf(getStart());
		}
		else if (attr.equals("end"))
		{
			return String.valueOf(getEnd());
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Gets an array of all possible attributes for a CSS ruleset object
	 * @return array of all possible attributes for a CSS ruleset object
	 */
	public String[] getAdaptableAttributes()
	{
		return new String[] { "selector", "start", "end" };
	}	
	
	// protected data
	protected CSSToken fSelectorToken;
	protected CSSToken fLBraceToken;
	protected ArrayList fDeclarations;
	protected CSSToken fRBraceToken;
	protected int fEndOffset;
}
