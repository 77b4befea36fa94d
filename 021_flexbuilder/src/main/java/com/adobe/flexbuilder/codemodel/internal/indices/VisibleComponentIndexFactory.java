/*
 * Registers a factory with the code model's index registry and builds one visible-component index
 * per project on request.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class VisibleComponentIndexFactory implements IIndexFactory
{
        private static VisibleComponentIndexFactory singleton = null;

        public static void initialize()
        {
                // initialize creates the shared instance only once, but the public constructor
                // registers on every call, so each direct construction adds another factory to the
                // registry.
                if (singleton == null)
                        singleton = new VisibleComponentIndexFactory();
        }

        public VisibleComponentIndexFactory()
        {
                CMFactoryInternal.getIndexRegistry().addIndexFactory(this);
        }

        public IIndex createIndex(IProject project)
        {
                VisibleComponentIndex index = new VisibleComponentIndex(project);
                // The new index becomes a definition listener of the project so that definition
                // changes reach it.
                project.addDefinitionListener(index);
                return index;
        }
}
