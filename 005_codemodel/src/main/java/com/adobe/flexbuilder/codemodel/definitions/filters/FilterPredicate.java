package com.adobe.flexbuilder.codemodel.definitions.filters;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IPackageDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.internal.scopes.ASScope;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.google.common.base.Predicate;

import java.util.Set;

/**
 * A guava predicate used to filter definitions according to an
 * ASDefinitionFilter.
 * 
 * The most complicated part is the treatment of namespaces on functions and
 * variables. When the filter requires imports only for functions and
 * variables, those definitions are accepted only if their namespace is in
 * the filter's namespace set.
 */
public class FilterPredicate implements Predicate<IDefinition>
{
    private final boolean requireImportsForFuncsAndVars;
    private final ICompilerProject project;
    private final ASScope scope;
    private final ASDefinitionFilter filter;

    private Set<INamespaceDefinition> nsset;

    public FilterPredicate(ICompilerProject project, ASScope scope, ASDefinitionFilter filter)
    {
        requireImportsForFuncsAndVars = filter.getRequireImportsValue() == ASDefinitionFilter.RequireImportsValue.ONLY_FOR_FUNCTIONS_AND_VARIABLES;
        this.project = project;
        this.scope = scope;
        this.filter = filter;
    }

    @Override
    public boolean apply(IDefinition def)
    {
        // Nameless definitions are always rejected.
        if (def.getBaseName().isEmpty())
            return false;

        // filter out packages that aren't top level, like foo in "package foo.bar"
        if (def instanceof IPackageDefinition && def.getContainingScope() != null)
            return false;

        if (!filter.matchesClassificationRule(def) || !filter.matchesModifierRules(def) || !filter.matchesIncludeImplicitsAndConstructorsRule(def, scope))
            return false;

        // Namespace checks apply only to functions and variables, and only in
        // ONLY_FOR_FUNCTIONS_AND_VARIABLES mode; every other definition that passed the rules
        // above is accepted here.
        if (!requireImportsForFuncsAndVars || !(def instanceof IFunctionDefinition || def instanceof IVariableDefinition))
            return true;

        if (nsset == null)
            nsset = filter.getNamespaceSet(project, scope);

        // Accepted only when the definition's resolved namespace is in the filter's set.
        return nsset.contains(def.resolveNamespace(project));
    }
}
