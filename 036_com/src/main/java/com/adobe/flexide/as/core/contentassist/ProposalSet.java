/*
 * Gathers completion proposals into a set kept sorted by a caller-supplied comparator. A proposal
 * is admitted only if it passes the optional proposal filter and, when text has been typed,
 * matches that text through a name matcher. The constructor fixes the typed text and the matcher.
 * setProposalFilter affects only proposals added after it, and toArray hands back whatever was
 * admitted, in comparator order.
 */
package com.adobe.flexide.as.core.contentassist;

import com.adobe.flexide.editorcore.contentassist.IFlexCompletionProposal;
import com.adobe.flexide.editorcore.contentassist.IProposalFilter;
import com.adobe.flexide.editorcore.matching.CamelCaseMatcher;
import com.adobe.flexide.editorcore.matching.CompositeFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;
import com.adobe.flexide.editorcore.matching.StartsWithMatcher;

import java.util.Comparator;
import java.util.TreeSet;

public class ProposalSet<T extends IFlexCompletionProposal>
{

    /**
     * Proposals the comparator ranks equal to one already held are silently not added again.
     */
    private TreeSet<T> fProposals;

    protected String fTyped = null;

    private IFlexNameMatcher fMatcher;

    private IProposalFilter fProposalFilter;

    public ProposalSet(String typedString, Comparator<T> comparator, IFlexNameMatcher matcher)
    {
        if (typedString != null)
        {
            fTyped = typedString;
        }
        fProposals = new TreeSet<T>(comparator);
        // Without a supplied matcher, a composite of a camel-case matcher followed by a
        // starts-with matcher is built.
        if (matcher == null)
        {
            CompositeFlexNameMatcher compositeMatcher = new CompositeFlexNameMatcher();
            CamelCaseMatcher camelCaseMatcher = new CamelCaseMatcher();
            StartsWithMatcher startsWithMatcher = new StartsWithMatcher();
            compositeMatcher.addMatcher(camelCaseMatcher);
            compositeMatcher.addMatcher(startsWithMatcher);
            matcher = compositeMatcher;
        }
        fMatcher = matcher;
        // The matcher is primed even when fTyped is null, though add consults it only when text
        // was typed.
        fMatcher.setFilter(fTyped, false);
    }

    public void setProposalFilter(IProposalFilter filter)
    {
        fProposalFilter = filter;
    }

    public void add(T proposal)
    {
        boolean accept = true;
        if (fProposalFilter != null)
        {
            accept = fProposalFilter.accept(proposal);
        }
        if (accept)
        {
            if (fTyped != null)
            {
                if (proposal.matches(fMatcher))
                {
                    fProposals.add(proposal);
                }
            }
            else
            {
                fProposals.add(proposal);
            }
        }
    }

    public void remove(T prop)
    {
        fProposals.remove(prop);
    }

    public IFlexCompletionProposal[] toArray()
    {
        return fProposals.toArray(new IFlexCompletionProposal[0]);
    }
}
