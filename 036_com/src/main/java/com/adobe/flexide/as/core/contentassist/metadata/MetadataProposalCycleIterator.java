/*
 * Adds nothing to the base cycle iterator; its only constructor forwards the cycle provider
 * unchanged.
 */
package com.adobe.flexide.as.core.contentassist.metadata;

import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.ProposalCycleIterator;

/**
 * Proposal cycle iterator for metadata tags.
 */
public class MetadataProposalCycleIterator extends ProposalCycleIterator
{

    public MetadataProposalCycleIterator(IProposalCycleProvider provider)
    {
        super(provider);
    }
}
