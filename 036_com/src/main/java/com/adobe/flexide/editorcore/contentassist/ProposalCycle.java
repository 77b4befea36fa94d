package com.adobe.flexide.editorcore.contentassist;

/**
 * One page of the proposal window: a titled set of proposals chosen by a filter. Invoking
 * content assist again moves to the next cycle.
 */
public class ProposalCycle
{
	/**
	 * ProposalCycleIterator.advanceToCycle also matches on this id, so two instances with the same
	 * UID count as the same cycle there.
	 */
	private final String fUID;
	private final String fTitle;
	private final IProposalFilter fFilter;
	private String fDescription;

	/**
	 * @param uid unique id of the cycle
	 * @param title title shown in the proposal window
	 * @param filter chooses the proposals of the cycle; null accepts every proposal
	 */
	public ProposalCycle(String uid, String title, IProposalFilter filter)
	{
		fUID = uid;
		fTitle = title;
		fFilter = filter;
	}

	public String getUID()
	{
		return fUID;
	}

	public String getTitle()
	{
		return fTitle;
	}

	public IProposalFilter getFilter()
	{
		return fFilter;
	}

	/**
	 * @return true if the proposal belongs to this cycle
	 */
	public boolean accept(IFlexCompletionProposal proposal)
	{
		return fFilter == null || fFilter.accept(proposal);
	}

	public String getDescription()
	{
		return fDescription;
	}

	public void setDescription(String description)
	{
		fDescription = description;
	}

	@Override
	public String toString()
	{
		// Null when the cycle was created without a title.
		return fTitle;
	}
}
