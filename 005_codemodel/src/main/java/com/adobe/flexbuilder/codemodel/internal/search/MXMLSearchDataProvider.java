/*
 * Search data provider for .mxml files: it indexes them through MXMLIndexingReader and checks
 * candidate occurrences with an MXMLDefinitonVerifier that lives for a single findOccurrences
 * call.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.mxml.IMXMLDefinitionNode;
import org.apache.flex.compiler.workspaces.IIndexingReader;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchCollector;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;

import java.io.Reader;

public class MXMLSearchDataProvider extends BaseSearchDataProvider
{
    private MXMLDefinitonVerifier fVerifier;

    public MXMLSearchDataProvider(SearchIndexExecutionQueue<String> executionQueue)
    {
        // Registers under the index name MXMLReferenceIndex and starts the provider as soon as it
        // is constructed.
        super("MXMLReferenceIndex", executionQueue); //$NON-NLS-1$
        start();
    }

    @Override
    public synchronized void findOccurrences(IQuery query, SearchFilter filter, ISearchCollector collector)
	{
    	// The verifier is cleared and dropped both before and after each search so its state never
    	// carries over; the method is synchronized, so searches on one instance do not overlap.
    	if (fVerifier != null)
            fVerifier.clear();

        fVerifier = null;

        if (query instanceof Query)
        {
        	IDefinitionNode node = ((Query)query).getDefinition().getNode();
            // When the searched definition's node sits under an MXML definition node, that
            // parent's definition name is added as an extra search term.
            if ((node != null) && (node.getParent() instanceof IMXMLDefinitionNode))
            {
                IMXMLDefinitionNode parent = (IMXMLDefinitionNode)node.getParent();
                String name = parent.getDefinitionName();
                ((Query)query).addSearchTerm(name);
            }
        }

        super.findOccurrences(query, filter, collector);

        if (fVerifier != null)
            fVerifier.clear();

        fVerifier = null;
	}

    @Override
    public IOccurrence accept(IProject project, IDefinition definition, IOccurrence reference, SearchFilter filter, IProjectSpecification spec)
    {
        // Built lazily on the first accept of a search, so later calls reuse that first project
        // and definition; only the project specification is refreshed on each call.
        if (fVerifier == null)
            fVerifier = new MXMLDefinitonVerifier(project, definition);

        fVerifier.setProjectSpecification(spec);
        return fVerifier.accept(reference, filter);
    }

    @Override
    public boolean isValidExtension(String extension)
    {
        // Case-insensitive, so both MXML and mxml qualify.
        return "mxml".equalsIgnoreCase(extension);  //$NON-NLS-1$
    }

    @Override
    protected IIndexingReader createIndexingReader(String fileName, Reader reader)
    {
        return new MXMLIndexingReader(fileName, reader);
    }
}
