/*
 * A search query for the declarations of a definition, using the declarations filter and dropping
 * every occurrence flagged as an accessor match. The label comes from the base query, with a
 * localized default when it gives none.
 */
package com.adobe.flexide.as.core.search;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.SearchFilter;
import com.adobe.flexbuilder.codemodel.search.SearchScope;

public class FindAllDeclarationsQuery extends AbstractSearchQuery {

    public FindAllDeclarationsQuery(IDefinition definition, IProject project, SearchScope scope) {
        super(definition, project, scope);
    }

    @Override
    public boolean accept(IDefinitionOccurrence occurence) {
        return !occurence.isAccessorMatch();
    }

    @Override
    protected SearchFilter getSearchFilter() {
        return SearchFilter.DECLARATIONS_FILTER;
    }

    @Override
    public String getLabel() {
        String label = super.getLabel();
        // A null label from the base class means none was set, so the fixed declarations message
        // is used instead.
        if (label == null) {
            return Messages.getString("FindAllDeclarationsQuery.FindDeclarations");
        } else {
            return label;
        }
    }

    @Override
    public String getName() {
        // The name is always the same localized string, whatever the definition.
        return Messages.getString("FindAllDeclarationsQuery.name");
    }

}
