package com.adobe.flexbuilder.codemodel.internal.css;

import com.adobe.flexbuilder.codemodel.css.ICSSMediaFeature;
import com.adobe.flexbuilder.codemodel.css.ICSSMediaQuery;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Builds one media query from a shared token stream; the stream is left positioned on the first
 * token the query does not consume, so the caller can keep parsing from there.
 */
public class CSSMediaQuery implements ICSSMediaQuery
{
    public CSSMediaQuery(ListIterator<ICSSToken> tokenIterator)
    {
        fMediaFeatures = new ArrayList<ICSSMediaFeature>();
        fAndTokens = new ArrayList<ICSSToken>();
        boolean done = false;

        while (tokenIterator.hasNext() && !done)
        {
            ICSSToken token = tokenIterator.next();

            switch (token.getType())
            {
                // These token types end the query without being consumed; stepping back leaves
                // them for the caller. The end offset stays at the last token taken.
                case 2:
                case 18:
                    done = true;
                    tokenIterator.previous();
                    break;

                case 14:
                    fMediaTypeToken = token;
                    // The start offset is taken from the first of not, only or the media type that
                    // appears. If not or only was seen earlier, that token already set the start.
                    if (fNotToken == null && fOnlyToken == null)
                        fStartOffset = token.getStart();
                    fEndOffset = token.getEnd();
                    break;

                case 19:
                    fNotToken = token;
                    if (fOnlyToken == null)
                        fStartOffset = token.getStart();
                    fEndOffset = token.getEnd();
                    break;

                case 20:
                    fOnlyToken = token;
                    if (fNotToken == null)
                        fStartOffset = token.getStart();
                    fEndOffset = token.getEnd();
                    break;

                case 12:
                    // The media feature consumes its own tokens from the same iterator, so the
                    // iterator has moved past the feature when this returns.
                    CSSMediaFeature mediaFeature = new CSSMediaFeature(token, tokenIterator);
                    if (fMediaTypeToken == null && fNotToken == null && fOnlyToken == null && fMediaFeatures.isEmpty())
                        fStartOffset = token.getStart();
                    fMediaFeatures.add(mediaFeature);
                    fEndOffset = mediaFeature.getEnd();
                    break;

                case 17:
                    // And tokens are only collected here and do not move the end offset.
                    fAndTokens.add(token);
                    break;

                // Any other token ends the query. The end offset moves back to that token's start
                // and the token is returned to the stream.
                default:
                    done = true;
                    fEndOffset = token.getStart();
                    tokenIterator.previous();
                    break;
            }
        }
    }

    /**
     * @return Offset of the start of the media query.
     */
    @Override
    public int getStart()
    {
        return fStartOffset;
    }

    /**
     * @return Offset of the end of the media query.
     */
    @Override
    public int getEnd()
    {
        return fEndOffset;
    }

    /**
     * @param offset - Offset to check.
     * @return true if the media query contains the offset.
     */
    @Override
    public boolean contains(int offset)
    {
        // Both ends are inclusive, so an offset equal to the end offset counts as inside.
        return offset >= this.getStart() && offset <= this.getEnd();
    }

    /**
     * @return Array of the and tokens in this media query.
     */
    @Override
    public ICSSToken[] getAndTokens()
    {
        return fAndTokens.toArray(new ICSSToken[0]);
    }

    /**
     * @return Media type token.
     */
    @Override
    public ICSSToken getMediaTypeToken()
    {
        return fMediaTypeToken;
    }

    /**
     * @return Not token.
     */
    @Override
    public ICSSToken getNotToken()
    {
        return fNotToken;
    }

    /**
     * @return Only token.
     */
    @Override
    public ICSSToken getOnlyToken()
    {
        return fOnlyToken;
    }

    /**
     * @return Media features
     */
    @Override
    public ICSSMediaFeature[] getMediaFeatures()
    {
        return fMediaFeatures.toArray(new ICSSMediaFeature[0]);
    }

    /**
     * @param offset - Offset to search for.
     * @return The closest token to the offset that is before the offset.
     */
    @Override
    public ICSSToken findClosestTokenToOffset(int offset)
    {
        // Candidates are checked in source order, and each one that starts before the offset
        // replaces the one before it. The result is therefore the last such token, or null if none
        // qualifies.
        ICSSToken foundToken = null;

        foundToken = this.validateClosestToken(foundToken, fNotToken, offset);
        foundToken = this.validateClosestToken(foundToken, fOnlyToken, offset);
        foundToken = this.validateClosestToken(foundToken, fMediaTypeToken, offset);
        int andCount = 0;

        // The first and token is paired with the media type. Each later and token is checked after
        // the feature before it.
        if (fMediaTypeToken != null && fAndTokens.size() > 0)
        {
            foundToken = this.validateClosestToken(foundToken, fAndTokens.get(andCount++), offset);
        }

        Iterator<ICSSMediaFeature> iter = fMediaFeatures.iterator();
        while (iter.hasNext())
        {
            ICSSMediaFeature mediaFeature = iter.next();
            ICSSToken token = mediaFeature.findClosestTokenToOffset(offset);
            // A feature's own result is taken without the start check. It replaces any earlier
            // candidate whenever it is not null.
            if (token != null)
                foundToken = token;
            if (andCount < fAndTokens.size())
                foundToken = this.validateClosestToken(foundToken, fAndTokens.get(andCount), offset);
            ++andCount;
        }
        
        return foundToken;
    }

    /**
     * Compare the new token to the original token. If the new token starts before the offset, it replaces the
     * original token.
     * 
     * @param originalToken - Original token.
     * @param newToken - Token to compare.
     * @param offset - Offset to search for.
     * @return The closest token.
     */
    private ICSSToken validateClosestToken(ICSSToken originalToken, ICSSToken newToken, int offset)
    {
        // A token starting exactly at the offset is rejected, so only tokens that begin strictly
        // before the offset qualify.
        if (newToken == null || newToken.getStart() >= offset)
            return originalToken;
        return newToken;
    }

    /** Token representing the media type. */
    private ICSSToken fMediaTypeToken;

    /** List of and tokens. */
    private List<ICSSToken> fAndTokens;

    /** Not token. */
    private ICSSToken fNotToken;

    /** Only token. */
    private ICSSToken fOnlyToken;

    /** List of media features. */
    private List<ICSSMediaFeature> fMediaFeatures;

    private int fStartOffset;

    private int fEndOffset;
}
