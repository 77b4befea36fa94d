package com.adobe.flexbuilder.codemodel.search;

import com.adobe.flexbuilder.codemodel.project.IProjectLoadListener;

/**
 * Collects the occurrences a search finds and follows its progress. A search calls
 * searchAboutToBegin, then searchStarted with the number of files to search, fileSearched after
 * each file, addOccurrence for each match and searchFinished at the end. Extend
 * {@link CollectorAdapter} rather than implementing this directly.
 */
public interface ISearchCollector extends ISearchProgressListener, IProjectLoadListener
{
	/**
	 * Called before any index work for the search is done.
	 */
	public void searchAboutToBegin();

	/**
	 * @param totalFiles number of files that will be searched
	 */
	public void searchStarted(int totalFiles);

	/**
	 * @param percentComplete share of the files searched so far
	 */
	public void fileSearched(int percentComplete);

	/**
	 * Called once the search is over, also when it was cancelled.
	 */
	public void searchFinished();

	/**
	 * @return true to keep the occurrence, false when it was rejected
	 */
	public boolean addOccurrence(IOccurrence result);

	/**
	 * @return true when the search should stop as soon as possible
	 */
	public boolean isCancelled();
}
