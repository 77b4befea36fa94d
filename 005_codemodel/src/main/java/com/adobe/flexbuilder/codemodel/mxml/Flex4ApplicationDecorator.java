package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.decorators.IVariableTypeDecorator;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;

public class Flex4ApplicationDecorator implements IVariableTypeDecorator
{
	@Override
    public IDefinition decorateVariableType(IDefinition variable)
    {
        // The instanceof check is against the concrete ClassDefinition, not the IClassDefinition
        // interface.
        if (variable.getParent() instanceof ClassDefinition)
        {
            IClassDefinition classDefinition = (IClassDefinition) variable
                    .getParent();
            ICompilerProject compilerProject = CodeModelSupport
                    .findCompilerProjectForDefinition(classDefinition);
            // Only members declared on a class that is an mx.core.FlexGlobals are rewritten;
            // everything else keeps its declared type.
            if (classDefinition.isInstanceOf("mx.core.FlexGlobals", compilerProject))
            {
                // This base class always returns null, so no type change happens unless a subclass
                // supplies the root class.
                IDefinition applicationRoot = getApplicationRootClass(variable
                        .getNode());
                if (applicationRoot != null)
                {
                    return applicationRoot;
                }
            }
        }
        return null;
    }

	@Override
    public boolean isApplicable(IDefinition variable)
    {
        // Matches only the exact name "topLevelApplication"; a null base name would throw.
        if (variable != null
                && variable.getBaseName().compareTo("topLevelApplication") == 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Subclasses of this should override this method and return the
     * IDefinition of the Application class for the specified AST node, normally
     * this is the root class declaration of the compilation unit.
     * 
     * @param variable Any ASTNode from the compilationUnit of the application.
     * @return The declaration of the application class.
     */
    protected IClassDefinition getApplicationRootClass(IASNode variable)
    {
        return null;
    }
}
