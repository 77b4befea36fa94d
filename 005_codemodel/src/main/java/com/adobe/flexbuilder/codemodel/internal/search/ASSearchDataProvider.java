/*
 * Indexes and searches .as files through the shared base provider. It supplies an ActionScript
 * tokenizer reader for indexing and a DefinitionVerifier that screens each candidate occurrence.
 * findOccurrences drops the verifier before and after delegating to the base search. accept builds
 * one verifier lazily from the first project and definition it receives, so every occurrence in
 * one search is checked against that same definition.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.workspaces.IIndexingReader;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchCollector;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;

import java.io.Reader;

/**
 * The only difference between ASSearchDataProvider and MXMLSearchDataProvider
 * is the tokenizer the data provider must use
 * 
 */
public class ASSearchDataProvider extends BaseSearchDataProvider
{
	private DefinitionVerifier fVerifier;

	
	public ASSearchDataProvider(SearchIndexExecutionQueue<String> executionQueue) 
	{
		super(
				"ASReferenceIndex", // no need to nls database names
				executionQueue);
		
		start(); // not sure if this is the right place to call this
	}

	@Override
	public boolean isValidExtension(String extension)
	{
		// The comparison ignores case, so "AS" matches, but a value that keeps the dot, such as
		// ".as", does not.
		return "as".equalsIgnoreCase(extension);
	}

	@Override
	protected final IIndexingReader createIndexingReader(String fileName, Reader reader)
	{
		return new ASIndexingReader(fileName, reader);
	}
	
	/**
	 * Synchronized so that concurrent searches cannot share or clear the single verifier field
	 * partway through a search.
	 */
	@Override
	public synchronized void findOccurrences(IQuery query, SearchFilter filter,	ISearchCollector collector) 
	{
		if (fVerifier != null)
		{
			fVerifier.clear();
		}
		fVerifier = null;
		
		super.findOccurrences(query, filter, collector);
		
		if (fVerifier != null)
		{
			fVerifier.clear();
		}
		fVerifier = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.internal.search.BaseSearchDataProvider#accept(com.adobe.flexbuilder.codemodel.project.IProject, org.apache.flex.compiler.definitions.IDefinition, com.adobe.flexbuilder.codemodel.search.IOccurrence, com.adobe.flexbuilder.codemodel.search.SearchFilter, com.adobe.flexbuilder.codemodel.project.IProjectSpecification)
	 */
	@Override
	public IOccurrence accept(IProject project, IDefinition definition, IOccurrence reference, SearchFilter filter, IProjectSpecification spec) 
	{
		if (fVerifier == null)
		{
			fVerifier = new DefinitionVerifier(project, definition);
		}
		// The specification is updated on every call, while the project and definition stay those
		// from the first call in this search.
		fVerifier.setProjectSpecification(spec);
		return fVerifier.accept(reference, filter);
	}
}
