package com.adobe.flexide.editorcore.contentassist;

import com.adobe.flexide.editorcore.matching.IFlexNameMatcher;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension3;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;

/**
 * A completion proposal of the Flex editors: it can be connected to the content assist
 * delegate while it is selected, has a name used to track what the user types, and is
 * matched against the typed prefix with a name matcher.
 */
public interface IFlexCompletionProposal
	extends ICompletionProposal, ICompletionProposalExtension2, ICompletionProposalExtension3,
		ICompletionProposalExtension4, IAdaptable, Comparable<ICompletionProposal>
{
	/**
	 * The proposal has become the selected one.
	 */
	void connect(FlexContentAssistDelegate delegate);

	/**
	 * The proposal is no longer the selected one.
	 */
	void disconnect(FlexContentAssistDelegate delegate);

	/**
	 * @return the name the proposal inserts, compared with what the user types
	 */
	String getName();

	/**
	 * As in ICompletionProposal, null means there is no extra information.
	 */
	String getAdditionalProposalInfo();

	/**
	 * @return the id of the matcher that matched this proposal (e.g. "CamelCaseMatcher")
	 */
	String getMatcherId();

	IFlexNameMatcher getMatcher();

	/**
	 * @return true if the proposal matches with the given matcher
	 */
	boolean matches(IFlexNameMatcher matcher);

	void setIntialOffset(int offset);

	void setCursorOffset(int offset);

	void setReplacementOffset(int offset);

	String getReplacementString();

	/**
	 * Set from outside, so matching against the typed prefix can follow the session's case
	 * setting.
	 */
	void setIsCaseSensitive(boolean isCaseSensitive);
}
