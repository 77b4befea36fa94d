/*
 * Supplies two proposal cycles for metadata completion, built once in the constructor: a default
 * context cycle and an all-metadata cycle, each with a localized label. Callers read the cycles
 * through getCycles or walk them with a fresh iterator.
 */
package com.adobe.flexide.as.core.contentassist.metadata;

import com.adobe.flexbuilder.codemodel.metadata.ContextType;
import com.adobe.flexide.as.core.contentassist.Messages;
import com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider;
import com.adobe.flexide.editorcore.contentassist.ProposalCycle;
import com.adobe.flexide.editorcore.contentassist.ProposalCycleIterator;

import java.util.LinkedList;
import java.util.List;

/**
 * A cycle provider for different metadata types of proposals.
 */
public class MetadataCycleProvider implements IProposalCycleProvider
{

    /**
     * Identifier of the default cycle; the second cycle uses the id "all".
     */
    protected static final String CONTEXT = "context"; //$NON-NLS-1$
    
    private List<ProposalCycle> fCycles;
    
    public MetadataCycleProvider(ContextType type)
    {
        ProposalCycle defaultProposals = new ProposalCycle(CONTEXT, 
                Messages.getString("MetadataProposalCycle.DefaultProposals"), null); //$NON-NLS-1$
        ProposalCycle allProposals = new ProposalCycle("all", //$NON-NLS-1$ 
                Messages.getString("MetadataProposalCycle.AllMetadata"), null); //$NON-NLS-1$
        fCycles = new LinkedList<ProposalCycle>();
        // Insertion order is the order getCycles exposes: context first, then all.
        fCycles.add(defaultProposals);
        fCycles.add(allProposals);
    }
    /*
     * @see com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider#getCycles()
     */
    public List<? extends ProposalCycle> getCycles()
    {
        // Hands out the internal list itself, not a copy.
        return fCycles;
    }

    /*
     * @see com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider#getNumberOfCycles()
     */
    public int getNumberOfCycles()
    {
        return fCycles.size();
    }

    /*
     * @see com.adobe.flexide.editorcore.contentassist.IProposalCycleProvider#getIterator()
     */
    public ProposalCycleIterator getIterator()
    {
        // Each call builds a new iterator over this provider.
        return new ProposalCycleIterator(this);
    }

}
