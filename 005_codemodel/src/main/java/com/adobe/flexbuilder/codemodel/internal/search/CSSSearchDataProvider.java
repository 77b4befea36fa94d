/*
 * Search data provider for the CSS index. For indexing, it picks a reader according to the file
 * extension. When finding occurrences, it checks each candidate reference with a
 * CSSDefinitionVerifier that is built once per query.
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

import org.apache.commons.io.FilenameUtils;

public final class CSSSearchDataProvider extends BaseSearchDataProvider
{
    private CSSDefinitionVerifier verifier;

    public CSSSearchDataProvider(SearchIndexExecutionQueue<String> executionQueue)
    {
        super("CSSIndex", executionQueue);
        // start() is called from the constructor, so a new provider needs no separate start call.
        start();
    }

    @Override
    protected IIndexingReader createIndexingReader(String fileName, Reader reader)
    {
        // MXML files go through the reader that extracts style blocks. Any other file is tokenized
        // as plain CSS from offset 0.
        if ("mxml".equals(FilenameUtils.getExtension(fileName)))
        {
            return new CSSMXMLIndexingReader(fileName, reader);
        }
        return new CSSIndexingReader(fileName, 0, reader);
    }

    @Override
    public boolean isValidExtension(String extension)
    {
        if ("css".equalsIgnoreCase(extension) || "mxml".equalsIgnoreCase(extension))
        {
            return true;
        }
        return false;
    }

    @Override
    public synchronized void findOccurrences(IQuery query, SearchFilter filter,
            ISearchCollector collector)
    {
        // The verifier is cleared before and after the search so that accept builds a fresh one
        // for this query. The method is synchronized so that concurrent searches on this provider
        // cannot share it.
        verifier = null;
        super.findOccurrences(query, filter, collector);
        verifier = null;
    }

    @Override
    protected IOccurrence accept(IProject rootDefinitionProject,
            IDefinition rootDefinition, IOccurrence reference,
            SearchFilter filter,
            IProjectSpecification spec)
    {
        // The verifier is built from the root project and definition of the first accept call.
        // Later calls in the same query only update the project specification.
        if (verifier == null)
        {
            verifier = new CSSDefinitionVerifier(rootDefinitionProject, rootDefinition);
        }
        verifier.setProjectSpecification(spec);
        return verifier.accept(reference, filter);
    }
}
