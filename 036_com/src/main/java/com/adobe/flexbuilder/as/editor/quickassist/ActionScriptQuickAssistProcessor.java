package com.adobe.flexbuilder.as.editor.quickassist;

import com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal;
import com.adobe.flexbuilder.as.editor.quickfix.ActionScriptQuickFixProcessor;
import com.adobe.flexbuilder.as.editor.quickfix.ActionScriptQuickFixRegistry;
import com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;

public class ActionScriptQuickAssistProcessor implements IQuickAssistProcessor
{
    /**
     * Sentinel relevance accepted alongside 0..100; being far above 100 it always sorts ahead of
     * in-range providers.
     */
    public static final int DEFAULT_RELEVANCE = 98765;
    
    //--------------------------------------------------------------------------
    //
    //  Public ctor
    //
    //--------------------------------------------------------------------------
    
    public ActionScriptQuickAssistProcessor()
    {
    }
    
    public ActionScriptQuickAssistProcessor(IQuickAssistAssistant assistant)
    {
        
    }
    
    //--------------------------------------------------------------------------
    //
    //  Public methods
    //
    //--------------------------------------------------------------------------
    
    public boolean canAssist(IQuickAssistInvocationContext invocationContext)
    {
    	// determine if we can provide any quickassists various assistants
    	if (ActionScriptQuickAssistRegistry.getInstance().getProviders().length > 0) return true;
        
        return false;
    }
    
    public boolean canFix(Annotation annotation)
    {
        // determine if we can provide any quickfixes from the various quickfix providers
        if (ActionScriptQuickFixRegistry.getInstance().getProviders().length > 0) return true;
        
        return false;
    }
    
    public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext)
    {
        // get the caret offset and the sourceviewer
        ISourceViewer sourceViewer = invocationContext.getSourceViewer();
        int offset = invocationContext.getOffset();
        
        // find any quickfixes from the quickfix processor first
        ActionScriptQuickFixProcessor fixProcessor = new ActionScriptQuickFixProcessor();
        // Quick fixes go first in the list, ahead of every quick-assist provider's proposals.
        ICompletionProposal[] proposals = fixProcessor.computeCompletionProposals(sourceViewer, offset);
        List<ICompletionProposal> possibleProposals = new ArrayList<ICompletionProposal>();
        if (proposals != null && proposals.length > 0)
           possibleProposals.addAll(Arrays.asList(proposals));
      
        // check the results of the various providers and sort them by their priority
        IQuickAssistProvider[] providers = ActionScriptQuickAssistRegistry.getInstance().getProviders();
        // Sorting a copy from getProviders() leaves the registry order untouched; equal relevances
        // may end in any order the sort keeps.
        Arrays.sort(providers, new ActionScriptQuickAssistProcessor.QuickAssistProviderComparator());
        
        // go through the providers and only add proposals when they provide some by calling the
        // hasProposals method
        for (IQuickAssistProvider provider : providers)
        {
            // getProposals is only called once hasProposals agrees, so providers may assume that
            // check passed.
            if (provider.hasProposals(invocationContext))
            {
                proposals = provider.getProposals(invocationContext);
                if (proposals != null && proposals.length > 0)
                {
                    possibleProposals.addAll(Arrays.asList(proposals));
                }
            }
        }
        
        // make sure we display a message if we don't have any proposals to show
        if (possibleProposals.size() == 0)
        {
            QuickAssistProposal noProposal = new QuickAssistProposal();
            noProposal.setDisplayString(QuickAssistMessages.getString("QuickAssist.NoSuggestions"));
            return new ICompletionProposal[] { noProposal };
        }
        
        // return the proposals we have found
        return possibleProposals.toArray(new ICompletionProposal[0]);
    }
    
    // no error messages are provided
    public String getErrorMessage()
    {
        return null;
    }
    
    //--------------------------------------------------------------------------
    //
    //  Class: Comparator
    //
    //--------------------------------------------------------------------------
    
    // this is a custom comparator class that sorts the various quickassist proposal providers
    // to determine which should have higher priority and then call the proposals in that
    // order.
    public static class QuickAssistProviderComparator implements Comparator<IQuickAssistProvider>
    {
        public int compare(IQuickAssistProvider provider1, IQuickAssistProvider provider2)
        {
            // get the relevances
            final int rel1 = provider1.getRelevance();
            final int rel2 = provider2.getRelevance();
            
            // validate the realevances of the IQuickAssistProviders
            final int r1 = ((rel1 == DEFAULT_RELEVANCE) || (rel1 >= 0 && rel1 <= 100)) ? rel1 : -1;
            final int r2 = ((rel2 == DEFAULT_RELEVANCE) || (rel2 >= 0 && rel2 <= 100)) ? rel2 : -1;
            
            // Higher relevance bubbles to the top
            return r2-r1;
        }
    }
}
