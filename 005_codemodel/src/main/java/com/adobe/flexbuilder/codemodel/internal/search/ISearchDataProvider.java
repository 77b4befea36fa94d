package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.filespecs.IFileSpecification;
import com.adobe.flexbuilder.codemodel.search.ISearchCollector;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;

/**
 * Keeps the search index of one kind of file (ActionScript, MXML, CSS) and answers queries on it.
 */
public interface ISearchDataProvider
{
	/**
	 * @return the file extension this provider indexes, as "as"
	 */
	public String getValidExtension();

	/**
	 * @return true if the provider indexes the given file
	 */
	public boolean isIndexableFile(IFileSpecification spec);

	/**
	 * Runs the query and hands the occurrences that pass the filter to the collector.
	 */
	public void findOccurrences(IQuery query, SearchFilter filter, ISearchCollector collector);

	/**
	 * @return the number of files indexed
	 */
	public int getIndexedFileCount(ISearchProgressListener listener);
}
