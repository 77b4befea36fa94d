package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;

/**
 * Link to an IStyleDefinition, resolved by name on its class.
 */
public final class StyleDefinitionLink extends SpecifierDefinitionLink
{
    StyleDefinitionLink(IProject theProject, IStyleDefinition theDefinition)
    {
        super(theProject, theDefinition);
    }

    public StyleDefinitionLink(ObjectInputStream theInputStream) throws Exception
    {
        super(theInputStream);
    }

    /**
     * SpecifierDefinitionLink finds the workspace, the class and the name; this link only picks
     * the style among the class's definitions.
     */
    @Override
    protected IDefinition resolveSpecifier(IWorkspace theWorkspace, IClassDefinition theClass, String theName)
    {
        return theClass.getStyleDefinition(theWorkspace, theName);
    }
}
