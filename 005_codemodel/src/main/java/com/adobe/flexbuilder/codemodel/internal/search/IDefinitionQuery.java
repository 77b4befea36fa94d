/*
 * A query that also exposes a project and a definition through two getters.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;

public interface IDefinitionQuery extends IQuery
{
    public IProject getProject();

    public IDefinition getDefinition();
}
