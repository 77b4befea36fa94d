package com.adobe.flexide.editorcore.quickfix;

import com.adobe.flexbuilder.as.editor.quickfix.ActionScriptQuickFixRegistry;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.mxml.editor.code.quickfix.MXMLQuickFixRegistry;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Gathers the quick fixes of a problem from the registered quick fix providers: those of
 * MXML documents for an MXML document, those of ActionScript otherwise.
 */
public class FlexCorrectionProcessor
{
	/**
	 * Only static use; no instances are made.
	 */
	private FlexCorrectionProcessor()
	{
	}

	/**
	 * Adds to proposals the fixes of every provider that can fix the problem.
	 * 
	 * @return true if at least one fix was added
	 */
	public static boolean collectCorrections(IDocument document, IProblemLocation problemLocation,
			Collection<ICompletionProposal> proposals)
	{
		// An MXML document is recognised by implementing IMXMLDataProvider. Any other document
		// gets the ActionScript providers.
		IQuickFixProvider[] providers = document instanceof IMXMLDataProvider
				? MXMLQuickFixRegistry.getInstance().getProviders()
				: ActionScriptQuickFixRegistry.getInstance().getProviders();
		// proposals may already hold entries, so success is measured as growth from this size. For
		// example, with 2 before and one fix added, the result is true. Providers returning null
		// or an empty array add nothing.
		int before = proposals.size();
		for (int i = 0; i < providers.length; i++)
		{
			// The problem id may be null when unknown; it is passed to canFix as it is.
			if (providers[i].canFix(problemLocation.getProblemId()))
			{
				ICompletionProposal[] fixes = providers[i].getProposals(document, problemLocation);
				if (fixes != null)
					proposals.addAll(Arrays.asList(fixes));
			}
		}
		return proposals.size() > before;
	}
}
