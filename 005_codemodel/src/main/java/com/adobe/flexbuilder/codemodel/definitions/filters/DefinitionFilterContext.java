package com.adobe.flexbuilder.codemodel.definitions.filters;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.definitions.ScopedDefinitionBase;

/**
 * A filter context that fetches the allowed namespaces from the contained
 * scope of the given definition.
 */
public class DefinitionFilterContext extends ScopeFilterContext implements IFilterContext
{
    /**
     * Definitions without a contained scope give a context with a null scope.
     */
    public DefinitionFilterContext(IDefinition def)
    {
        super(def instanceof ScopedDefinitionBase ? ((ScopedDefinitionBase)def).getContainedScope() : null);
    }

    @Override
    public boolean isInStaticContext()
    {
        return false;
    }
}
