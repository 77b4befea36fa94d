package com.adobe.flexbuilder.editors.derived.contentassist;

import com.adobe.flexide.editorcore.contentassist.FlexProposalState;

/**
 * A completion processor that is handed the state of the proposal session (window open, how
 * the assist was started) by the content assistant before it computes proposals.
 */
public interface IFlexStateBasedProcessor
{
	/**
	 * @return the state last handed to the processor
	 */
	FlexProposalState getProposalState();

	/**
	 * Set by the content assistant before proposals are computed, so the processor sees the
	 * current session's state.
	 */
	void setProposalState(FlexProposalState state);
}
