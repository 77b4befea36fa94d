package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;
import com.adobe.flexbuilder.codemodel.search.ISearchCollector;
import com.adobe.flexbuilder.codemodel.search.ISearchProgressListener;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

/**
 * Index of definition occurrences and plain text matches across indexed files.
 */
public interface ISearchIndex extends IIndex {
    public static final String ID = "searchIndex"; //$NON-NLS-1$

    /**
     * This method allocates a new array and allows it to be handed off to other consumers. The
     * array is safe to return publicly. For performance reasons, users of the search index who
     * only process the stored occurrences in a callback should use the method which includes an
     * {@link ISearchCollector}.
     * 
     * @see #getOccurrences(IDefinition, SearchScope, SearchFilter, ISearchCollector)
     */
    public IOccurrence[] getOccurrences(IDefinition definition, SearchScope scope, SearchFilter filter);

    /**
     * This is a senstive area for performance reasons. Please instantiate your list outside
     * of this call to minimize array allocations.
     */
    public void getOccurrences(IDefinition definition, SearchScope scope, SearchFilter filter, ISearchCollector collector);

    /**
     * This method allocates a new array and allows it to be handed off to other consumers. The
     * array is safe to return publicly. For performance reasons, users of the search index who
     * only process the stored occurrences in a callback should use the method which includes an
     * {@link ISearchCollector}.
     * 
     * @see #getOccurrences(IDefinitionLink, SearchScope, SearchFilter, ISearchCollector)
     */
    public IOccurrence[] getOccurrences(IDefinitionLink definitionLink, SearchScope scope, SearchFilter filter);

    /**
     * This is a senstive area for performance reasons. Please instantiate your list outside
     * of this call to minimize array allocations.
     */
    public void getOccurrences(IDefinitionLink definitionLink, SearchScope scope, SearchFilter filter, ISearchCollector collector);

    /**
     * Matches raw text rather than resolved definitions, so it can report hits that refer to other
     * definitions.
     */
    public IOccurrence[] getTextualOccurrences(String text, SearchScope scope, SearchFilter filter);
    
    /**
     * The listener is passed in so the count can report progress.
     */
    public int getIndexedFileCount(ISearchProgressListener monitor);
}
