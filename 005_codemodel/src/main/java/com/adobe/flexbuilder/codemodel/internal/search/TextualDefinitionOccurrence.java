/*
 * Mutable holder for a textual match tied to a definition: it wraps a raw occurrence through
 * DefinitionRelativeLocation and adds the matched text, its match context, a probable identifier
 * kind and a probable type, each set and read through plain accessors.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.ITextualOccurrence;

public class TextualDefinitionOccurrence extends DefinitionRelativeLocation implements ITextualDefinitionOccurrence
{
	
    public void setMatchContext(ITextualOccurrence.MatchContext matchContext)
    {
	fMatchContext = matchContext;
    }
    
    public void setText(String text)
    {
	fText = text;
    }

    public void setProbableIdentifierType(ProbableIdentifierType likelyKind)
    {
	fLikelyKind = likelyKind;
    }

    public void setProbableType(ProbableType likelyType)
    {
	fLikelyType = likelyType;
    }

    private ITextualOccurrence.MatchContext fMatchContext;
    private String fText;
    private ProbableIdentifierType fLikelyKind;
    /**
     * getProbableType returns UNKNOWN until setProbableType is called, while the other three
     * fields stay null until their setters run.
     */
    private ProbableType fLikelyType = ProbableType.UNKNOWN;

    public TextualDefinitionOccurrence(IOccurrence rawOccurrence)
    {
	super(rawOccurrence);
    }

    public ITextualOccurrence.MatchContext getMatchContext()
    {
	return fMatchContext;
    }

    public String getText()
    {
	return fText;
    }

    public ProbableIdentifierType getProbableIdentifierType()
    {
	return fLikelyKind;
    }

    public ProbableType getProbableType()
    {
	return fLikelyType;
    }
}
