package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.decorators.IVariableTypeDecorator;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectManager;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.ProjectRootNode;

import java.util.HashSet;

/**
 * This decorator is used to support the types of "parentApplication" and
 * "application" for MXML 2006 files in Flex projects.
 * <p>
 * Subclasses should implement the getApplicationRootClass method and return
 * the application class for the compilation unit.
 */
public class Flex3ApplicationDecorator implements IVariableTypeDecorator
{
    /**
     * Holds the two member names this decorator recognises; isApplicable checks it.
     */
    private HashSet<String> fSet = new HashSet<String>(2);

    public Flex3ApplicationDecorator()
    {
        fSet.add("parentApplication");
        fSet.add("application");
    }

    @Override
    public IDefinition decorateVariableType(IDefinition variable)
    {
        // The name is matched exactly and case-sensitively. A definition with a null base name
        // throws here, although isApplicable would return false for it.
        String myName = variable.getBaseName();
        boolean isParentApplication = myName.equals("parentApplication");
        boolean isApplication = myName.equals("application");

        if ((isApplication || isParentApplication)
                && variable.getParent() instanceof IClassDefinition)
        {
            // Definition and project lookups run under the shared code model lock.
            synchronized (CMFactoryInternal.getLockObject())
            {
                IClassDefinition classDefinition = (IClassDefinition) variable
                        .getParent();

                ICompilerProject compilerProject = CodeModelSupport
                        .findCompilerProjectForDefinition(classDefinition);
                // Test the Parent class, if it is not a sub class of
                // mx.core.Application, then return null
                if (isParentApplication
                        || classDefinition.isInstanceOf("mx.core.Application",
                                compilerProject))
                {
                    // We have 2 cases, one, get the application class from the
                    // root class decl (implemented by subclass), or get the
                    // project's application class. Test what variable we are
                    // looking for.
                    if (isApplication)
                    {
                        // Here this base class always returns null, so "application" resolves to
                        // null unless a subclass supplies the root class.
                        IClassDefinition applicationRoot = getApplicationRootClass(variable
                                .getNode());
                        if (applicationRoot != null)
                        {
                            return applicationRoot;
                        }
                    }
                    else
                    {
                        ProjectRootNode projectRootNode = getProjectRootNode(variable
                                .getNode());
                        if (projectRootNode != null)
                        {
                            // "parentApplication" always resolves to mx.core.Application itself
                            // through the project's class-name index, not to the actual parent
                            // class.
                            IClassNameIndex index = (IClassNameIndex) projectRootNode.getProject()
                                    .getIndex("className");
                            if (index != null)
                            {
                                return index
                                        .getByQualifiedName("mx.core.Application");
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the ProjectRootNode in which 'node' is a member of.
     * 
     * @param n A IASNode.
     * @return A ProjectRootNode.
     */
    public static ProjectRootNode getProjectRootNode(IASNode n)
    {
        ProjectManager manager = CMFactoryInternal.getManager();
        IProject project = manager.getProjectForFile(n.getSourcePath());
        // With assertions disabled, a node outside any project throws NullPointerException on the
        // next line instead of failing this check.
        assert (project != null) : "All nodes passed to this method should be a member of some sort of project";
        return (ProjectRootNode) project.getTreeBaseNode();
    }

    @Override
    public boolean isApplicable(IDefinition variable)
    {
        if (variable != null)
        {
            if (fSet.contains(variable.getBaseName()))
                return true;
        }

        return false;
    }

    /**
     * Subclasses of this should override this method and return the
     * IClassDefinition of the Application class for the specified IASNode,
     * normally this is the root class declaration of the compilation unit.
     * 
     * @param variable A IASNode.
     * @return An IClassDefinition.
     */
    protected IClassDefinition getApplicationRootClass(IASNode variable)
    {
        return null;
    }
}
