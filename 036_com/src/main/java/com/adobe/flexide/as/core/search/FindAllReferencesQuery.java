/*
 * A search query for references to a definition, using the references filter. It drops occurrences
 * flagged as instances or as accessor matches. The label comes from the base query, with a
 * localized default when it gives none.
 */
package com.adobe.flexide.as.core.search;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

public class FindAllReferencesQuery extends AbstractSearchQuery {

    public FindAllReferencesQuery(IDefinition definition, IProject project, SearchScope scope) {
        super(definition, project, scope);
    }

    @Override
    public boolean accept(IDefinitionOccurrence occurence) {
        // Both flags must be false for an occurrence to be kept.
        return !occurence.isInstance() && !occurence.isAccessorMatch();
    }

    @Override
    protected SearchFilter getSearchFilter() {
        return SearchFilter.REFERENCES_FILTER;
    }

    @Override
    public String getLabel() {
        String label = super.getLabel();
        // A null label from the base class means none was set, so the fixed references message is
        // used instead.
        if (label == null) {
            return Messages.getString("FindAllReferencesQuery.FindReferences");
        } else {
            return label;
        }
    }

    @Override
    public String getName() {
        return Messages.getString("FindAllReferencesQuery.references");
    }

}
