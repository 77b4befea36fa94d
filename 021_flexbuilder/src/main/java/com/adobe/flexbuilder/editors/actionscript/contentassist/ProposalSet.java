package com.adobe.flexbuilder.editors.actionscript.contentassist;

import java.util.Comparator;
import java.util.TreeSet;

import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Maintains a sorted set of completion proposals, ordered by the given
 * comparator.  If typed is specified, then only elements whose display
 * string starts with typed (ignoring case) are added to the set.
 */
public class ProposalSet 
{
	private TreeSet fProposals;
	private String fTyped = null;

	public ProposalSet(String typed, Comparator comparator)
	{
		if (typed != null)
		{
			// Lowercased once here, so add compares prefixes without regard to case. An empty
			// string disables filtering, as null does.
			fTyped = typed.toLowerCase();
			
			if (fTyped.length() == 0)
				fTyped = null;
		}

		// The TreeSet treats proposals that compare as 0 as duplicates and keeps only the first.
		// With ActionScriptCompletionProposal, that means the same priority and the same display
		// string ignoring case.
		fProposals = new TreeSet(comparator);
	}
	
	public void add(ICompletionProposal proposal)
	{
		if (fTyped != null)
		{
			// Only add item if we typed the first few characters of it
			if (proposal.getDisplayString().toLowerCase().startsWith(fTyped))
				fProposals.add(proposal);
		}
		else
			fProposals.add(proposal);		
	}
	
	public void remove(ICompletionProposal proposal)
	{
		fProposals.remove(proposal);
	}
	
	public ICompletionProposal[] toArray()
	{
		return (ICompletionProposal[])fProposals.toArray(new ICompletionProposal[0]);
	}
}
