package com.adobe.flexide.as.core.asdoc;

/**
 * Receives change notifications from an ASDocHistory, one callback for added or cleared entries
 * and one for navigation.
 */
public interface IASDocHistoryListener
{
	/**
	 * Invoked when a new history is added or a history is cleared
	 * @param input A IHTMLInput object.
	 * @param history A ASDocHistory object.
	 */
	void historyChanged(IHTMLInput input, ASDocHistory history);
	/**
	 * Invoked when a history is traversed (forwards or backwards)
	 * @param history A ASDocHistory object.
	 */
	void historyTraversed(ASDocHistory history);
}
