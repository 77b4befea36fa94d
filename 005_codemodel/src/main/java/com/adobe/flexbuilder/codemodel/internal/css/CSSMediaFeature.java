/*
 * Parses one parenthesized media feature, given its opening token, which the caller has already
 * consumed. It looks for a type-15 name, an optional type-5 colon, a type-16 value (sought only
 * after a colon) and a type-13 closing token. Each step peeks and steps back on a mismatch, so the
 * caller still gets the unmatched token. The span runs from the name's start to the value's end,
 * or to the name's end if there is no value. The parentheses themselves fall outside it.
 */
package com.adobe.flexbuilder.codemodel.internal.css;

import com.adobe.flexbuilder.codemodel.css.ICSSMediaFeature;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;

import java.util.ListIterator;

public class CSSMediaFeature implements ICSSMediaFeature {
	
	public CSSMediaFeature(ICSSToken token, ListIterator<ICSSToken> tokenIterator){
		fLRoundBraceToken = token;
		// Until a name is found, start and end both equal the opening token's start, so without a
		// name contains is true only at that one offset.
		fEndOffset = token.getStart();
		fStartOffset = fEndOffset;
		if( tokenIterator.hasNext() )
        {
            ICSSToken next = tokenIterator.next();
            // A missing name stops parsing, so the colon, value and closing token all stay null.
            if (next.getType() != 15) {
                tokenIterator.previous();
                return;
            } else {
                fFeatureNameToken = next;
                fStartOffset = fFeatureNameToken.getStart();
                fEndOffset = fFeatureNameToken.getEnd();
            }
        }
		
		boolean colonTokenPresent = false;
		if( tokenIterator.hasNext() )
        {
            ICSSToken next = tokenIterator.next();
            if (next.getType() == 5) {
                fColonToken = next;
                colonTokenPresent = true;
            } else {
                tokenIterator.previous();
            }
        }
		
		// For input like "(color)", no colon is found, so the value stays null and the end stays
		// at the name's end.
		if( colonTokenPresent && tokenIterator.hasNext() )
        {
            ICSSToken next = tokenIterator.next();
            if (next.getType() == 16) {
                fFeatureValueToken = next;
                fEndOffset = fFeatureValueToken.getEnd();
            } else {
                tokenIterator.previous();
            }
        }
		
		// The closing token is stored but never moves the end offset; either way the constructor
		// ends here.
		if( tokenIterator.hasNext() )
        {
            ICSSToken next = tokenIterator.next();
            if (next.getType() != 13) {
                tokenIterator.previous();
                return;
            } else {
                fRRoundBraceToken = next;
            }
        }
	}

	@Override
	public int getStart() {
		return fStartOffset;
	}

	@Override
	public int getEnd() {
		return fEndOffset;
	}

	@Override
	public boolean contains(int offset) {
		if (offset >= getStart() && offset <= getEnd()) {
            return true;
        } else {
            return false;
        }
	}

	@Override
	public String getFeatureName() {
		return fFeatureNameToken != null ? fFeatureNameToken.getText() : null;
	}

	@Override
	public ICSSToken getFeatureNameToken() {
		return fFeatureNameToken;
	}

	@Override
	public String getFeatureValue() {
		return fFeatureValueToken != null ? fFeatureValueToken.getText() : null;
	}

	@Override
	public ICSSToken getFeatureValueToken() {
		return fFeatureValueToken;
	}

	@Override
	public ICSSToken getLRoundBraceToken() {
		return fLRoundBraceToken;
	}

	@Override
	public ICSSToken getRRoundBraceToken() {
		return fRRoundBraceToken;
	}

	@Override
	public ICSSToken getColonToken() {
		return fColonToken;
	}
	
	/**
	 * Checks the parts in source order and returns the last one that starts strictly before the
	 * offset. For example, with "(" at 10, the name at 11, ":" at 20, the value at 22 and ")" at
	 * 26, offset 21 gives the colon and offset 10 gives null.
	 */
	@Override
	public ICSSToken findClosestTokenToOffset(int offset) {
		ICSSToken closestToken = null;

		closestToken = validateClosestToken(closestToken, fLRoundBraceToken, offset);
		closestToken = validateClosestToken(closestToken, fFeatureNameToken, offset);
		closestToken = validateClosestToken(closestToken, fColonToken, offset);
		closestToken = validateClosestToken(closestToken, fFeatureValueToken, offset);
		closestToken = validateClosestToken(closestToken, fRRoundBraceToken, offset);
		
		return closestToken;
	}
	
	private ICSSToken validateClosestToken(ICSSToken originalToken, ICSSToken newToken, int offset){
		if (newToken != null && newToken.getStart() < offset) {
            return newToken;
        } else {
            return originalToken;
        }
	}

	protected ICSSToken fFeatureNameToken;
	protected ICSSToken fFeatureValueToken;
	protected ICSSToken fColonToken;
	protected ICSSToken fLRoundBraceToken;
	protected ICSSToken fRRoundBraceToken;
	/**
	 * Start and end are inclusive bounds for contains and are set only by the constructor.
	 */
	private int fStartOffset;
    private int fEndOffset;

}
