/*
 * Computes quick assist proposals for the MXML editor. It first takes the quick fixes
 * MXMLQuickFixProcessor finds at the caret offset, then adds the proposals of every provider in
 * MXMLQuickAssistRegistry, with the providers sorted by the ActionScript comparator. canAssist and
 * canFix look only at whether any providers are registered, not at the context or annotation. When
 * nothing is found, a single placeholder proposal carrying the "no suggestions" message is
 * returned, so the result array is never empty.
 */
package com.adobe.flexbuilder.mxml.editor.code.quickassist;

import com.adobe.flexbuilder.as.editor.quickassist.ActionScriptQuickAssistProcessor;
import com.adobe.flexbuilder.as.editor.quickassist.QuickAssistMessages;
import com.adobe.flexbuilder.as.editor.quickassist.proposals.QuickAssistProposal;
import com.adobe.flexbuilder.mxml.editor.code.quickfix.MXMLQuickFixProcessor;
import com.adobe.flexbuilder.mxml.editor.code.quickfix.MXMLQuickFixRegistry;
import com.adobe.flexide.editorcore.quickassist.IQuickAssistProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.quickassist.IQuickAssistAssistant;
import org.eclipse.jface.text.quickassist.IQuickAssistInvocationContext;
import org.eclipse.jface.text.quickassist.IQuickAssistProcessor;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ISourceViewer;

public class MXMLQuickAssistProcessor implements IQuickAssistProcessor
{

    /**
     * Neither constructor keeps any state; the assistant argument is not stored.
     */
    public MXMLQuickAssistProcessor()
    {
    	
    }
    
    public MXMLQuickAssistProcessor(IQuickAssistAssistant quickAssistAssistant)
    {
    }

    public boolean canAssist(IQuickAssistInvocationContext invocationContext)
    {
        // True whenever the registry holds at least one provider, whatever the invocation context.
        IQuickAssistProvider[] providers = MXMLQuickAssistRegistry.getInstance().getProviders();

        if (providers.length > 0)
        {
            return true;
        }

        return false;
    }

    public boolean canFix(Annotation annotation)
    {
        // The answer depends only on the quick fix registry's provider count; the annotation is
        // not examined.
        if (MXMLQuickFixRegistry.getInstance().getProviders().length > 0)
        {
            return true;
        }

        return false;
    }

    public ICompletionProposal[] computeQuickAssistProposals(IQuickAssistInvocationContext invocationContext)
    {
        ISourceViewer viewer = invocationContext.getSourceViewer();
        int offset = invocationContext.getOffset();

        // get the quick fixes
        MXMLQuickFixProcessor fixProcessor = new MXMLQuickFixProcessor();
        // Quick fixes go into the result before any provider proposals, so they are listed first.
        ICompletionProposal[] quickFixes = fixProcessor.computeCompletionProposals(viewer, offset);
        List<ICompletionProposal> result = new ArrayList<ICompletionProposal>();
        if ((quickFixes != null) && (quickFixes.length > 0))
        {
            result.addAll(Arrays.asList(quickFixes));
        }

        IQuickAssistProvider[] providers = MXMLQuickAssistRegistry.getInstance().getProviders();
        // Sorts the array returned by getProviders, which the registry builds fresh on each call,
        // so the registry's own order is left unchanged.
        Arrays.sort(providers, new ActionScriptQuickAssistProcessor.QuickAssistProviderComparator());
        for (IQuickAssistProvider provider : providers)
        {
            // getProposals is asked only when hasProposals is true, and null or empty arrays add
            // nothing.
            if (provider.hasProposals(invocationContext))
            {
                ICompletionProposal[] proposals = provider.getProposals(invocationContext);
                if ((proposals != null) && (proposals.length > 0))
                {
                    result.addAll(Arrays.asList(proposals));
                }
            }
        }
        
        // if there are no suggestions, show the "(No suggestions)" message
        if (result.size() == 0) {
        	QuickAssistProposal proposal = new QuickAssistProposal();
            proposal.setDisplayString(QuickAssistMessages.getString("QuickAssist.NoSuggestions"));
            return new ICompletionProposal[] { proposal };
        }

        return result.toArray(new ICompletionProposal[0]);
    }

    public String getErrorMessage()
    {
        // null signals that no error message is available.
        return null;
    }

}
