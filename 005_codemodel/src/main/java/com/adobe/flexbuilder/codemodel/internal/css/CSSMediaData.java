/*
 * Parses an @media rule from the shared token iterator, which starts just after the @media token.
 * It gathers media queries, recording the type-18 tokens between them. On a type-2 token, kept as
 * the left brace, it hands the iterator to CSSData.readTokens in media mode, so rule sets inside
 * the block are added to the enclosing CSSData. It then ends on the type-3 token that readTokens
 * stepped back over.
 */
package com.adobe.flexbuilder.codemodel.internal.css;

import com.adobe.flexbuilder.codemodel.css.ICSSMediaData;
import com.adobe.flexbuilder.codemodel.css.ICSSMediaQuery;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CSSMediaData implements ICSSMediaData {

	public CSSMediaData(ICSSToken mediaToken, ListIterator<ICSSToken> tokenIterator, CSSData data){
		fMediaQueries = new ArrayList<ICSSMediaQuery>();
		fOrTokens = new ArrayList<ICSSToken>();
		this.fLBraceToken = null;
		this.fRBraceToken = null;
		
		fMediaToken = mediaToken;
		while( tokenIterator.hasNext() ){
			boolean or = false;
			ICSSToken next = tokenIterator.next();
			// Types 12, 14, 19 and 20 only reach the query code below, which first steps back so
			// CSSMediaQuery reads the token that starts the query.
			switch (next.getType())
            {
			// tokens that start a media query
			case 12:
			case 14:
			case 19:
			case 20:
                break;
			case 18:
            	fOrTokens.add(next);
            	// This token is consumed and kept, and the query starts with the token after it,
            	// so `or` suppresses the step back.
            	or = true;
            	break;
            case 2:
            	this.fLBraceToken = next;
            	// readTokens returns with the iterator just before a type-3 token, or with it
            	// exhausted, so `continue` lets the next pass record that token as the right
            	// brace. If the stream ends inside the block, fRBraceToken stays null, and
            	// CSSData.findMediaRuleContainingOffset then treats the rule as holding later
            	// offsets.
            	data.readTokens(tokenIterator, true);
            	continue;
            case 3:
            	this.fRBraceToken = next;
            	fEndOffset = next.getStart();
            	return;
            default:
            	// Any other token ends the rule before it and is stepped back over for the caller.
            	fEndOffset = next.getStart();
            	tokenIterator.previous();
            	return;
            }
			if(!or) tokenIterator.previous();
			CSSMediaQuery mediaQuery = new CSSMediaQuery(tokenIterator);
			fMediaQueries.add(mediaQuery);
			fEndOffset = mediaQuery.getEnd();
		}
	}
	
	@Override
	public int getStart() {
		return fMediaToken.getStart();
	}

	@Override
	public int getEnd() {
		return fEndOffset;
	}

	@Override
	public boolean contains(int offset) {
		 if( offset >= getStart() && 
		    	  offset <= getEnd() )
		    	  return true;
		    	  else
		    		  return false;
	}

	@Override
	public ICSSMediaQuery[] getMediaQueries() {
		return fMediaQueries.toArray(new ICSSMediaQuery[0]);
	}

	@Override
	public ICSSToken getMediaToken() {
		return fMediaToken;
	}

	private List<ICSSMediaQuery> fMediaQueries;
	private List<ICSSToken> fOrTokens;
	private int fEndOffset;
	private ICSSToken fMediaToken;
	private ICSSToken fLBraceToken;
	private ICSSToken fRBraceToken;

	@Override
	public ICSSToken getLBraceToken() {
		return fLBraceToken;
	}

	@Override
	public ICSSToken getRBraceToken() {
		return fRBraceToken;
	}
	
	@Override
	public ICSSToken findClosestTokenToOffset(int offset)
	{
		ICSSToken closestToken = null;
		
		closestToken = validateClosestToken(closestToken, fMediaToken, offset);
		
		// The i-th recorded type-18 token is checked right after the i-th query, matching their
		// source order. The right brace is never a candidate.
		int i=0;
		for (ICSSMediaQuery mediaQuery : fMediaQueries) {
			ICSSToken token = mediaQuery.findClosestTokenToOffset(offset);
			if(token != null) closestToken = token;
			if (i < fOrTokens.size()){
				closestToken = validateClosestToken(closestToken, fOrTokens.get(i), offset);
			}
			i++;
		}
		
		closestToken = validateClosestToken(closestToken, fLBraceToken, offset);
		
		return closestToken;
	}
	
	/**
	 * Keeps the new token only if it exists and starts strictly before the offset, so the last
	 * qualifying token in call order wins.
	 */
	private ICSSToken validateClosestToken(ICSSToken originalToken, ICSSToken newToken, int offset){
		if (newToken != null && newToken.getStart() < offset) {
            return newToken;
        } else {
            return originalToken;
        }
	}

}
