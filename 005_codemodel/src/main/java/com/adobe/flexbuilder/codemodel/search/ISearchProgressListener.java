package com.adobe.flexbuilder.codemodel.search;

/**
 * Receives progress while the search index is loaded and files are indexed.
 */
public interface ISearchProgressListener
{
	/**
	 * The index with the given path is being loaded.
	 */
	public void indexLoading(String path);

	/**
	 * @param percentComplete share of the files indexed so far, 0 to 100
	 */
	public void fileIndexed(int percentComplete);
}
