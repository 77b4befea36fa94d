package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;

/**
 * Link to an IEffectDefinition.
 * 
 */
public final class EffectDefinitionLink extends SpecifierDefinitionLink
{
    /**
     * Constructor
     * 
     * @param theProject
     * @param theDefinition
     */
    EffectDefinitionLink(IProject theProject, IEffectDefinition theDefinition)
    {
        // The package-private constructor restricts creation to classes in this package, such as
        // DefinitionLinkFactory.
        super(theProject, theDefinition);
    }

    /**
     * Read object from stream
     * 
     * @param theInputStream
     */
    public EffectDefinitionLink(ObjectInputStream theInputStream)
            throws Exception
    {
        // Rebuilds the link from the stream; the format is defined by SpecifierDefinitionLink.
        super(theInputStream);
    }

    /**
     * Resolve the specied definition.
     * 
     * @param theProject
     * @param theClass
     * @param theString
     * @return IDefinition
     */
    @Override
    protected IDefinition resolveSpecifier(IWorkspace theProject,
            IClassDefinition theClass, String theString)
    {
        // Resolves the effect by name on the given class through the given workspace, and returns
        // whatever that lookup returns, including null.
        return theClass.getEffectDefinition(theProject, theString);
    }
}
