/*
 * Answers subclass and interface-implementation questions by calling isInstanceOf on the
 * definition under test with the compiler project, held through a weak reference. Both
 * isDescendedFrom overloads and doesImplement use that same call and differ only in the argument
 * types. The recursion guard parameters are passed to none of these calls.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.projects.ICompilerProject;

import java.lang.ref.WeakReference;

public class InstanceOfIndex implements IInstanceOfIndex
{
    /**
     * Constructor
     * @param compilerProject
     */
    protected InstanceOfIndex(ICompilerProject compilerProject)
    {
        // The project must be a CompilerProject, or the cast fails; the weak reference does not
        // keep the project reachable on its own.
        this.projectRef = new WeakReference<CompilerProject>((CompilerProject) compilerProject);
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.internal.as.indices.IInstanceOfIndex#getIndexID()
     */
    @Override
    public String getIndexID()
    {
        return IInstanceOfIndex.ID;
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.internal.as.indices.IInstanceOfIndex#isDescendedFrom(org.apache.flex.compiler.definitions.IClassDefinition, org.apache.flex.compiler.definitions.IClassDefinition, org.apache.flex.compiler.common.RecursionGuard)
     */
    @Override
    public boolean isDescendedFrom(IClassDefinition testClass, IClassDefinition baseClass, RecursionGuard recursionGuard)
    {
        // Per the interface contract, the result is also true when the test class is the base
        // class itself.
        return testClass.isInstanceOf(baseClass, projectRef.get());
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.internal.as.indices.IInstanceOfIndex#isDescendedFrom(org.apache.flex.compiler.definitions.IInterfaceDefinition, org.apache.flex.compiler.definitions.IInterfaceDefinition, org.apache.flex.compiler.common.RecursionGuard)
     */
    @Override
    public boolean isDescendedFrom(IInterfaceDefinition testInterface, IInterfaceDefinition baseInterface, RecursionGuard recursionGuard)
    {
        // Same call as the class overload, applied to two interface definitions.
        return testInterface.isInstanceOf(baseInterface, projectRef.get());
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.internal.as.indices.IInstanceOfIndex#doesImplement(org.apache.flex.compiler.definitions.IClassDefinition, org.apache.flex.compiler.definitions.IInterfaceDefinition, org.apache.flex.compiler.common.RecursionGuard)
     */
    @Override
    public boolean doesImplement(IClassDefinition testClass, IInterfaceDefinition implementedInterface, RecursionGuard recursionGuard)
    {
        // A class is tested against an interface with the same isInstanceOf used for subclassing;
        // the contract counts interfaces that ancestors implement.
        return testClass.isInstanceOf(implementedInterface, projectRef.get());
    }

    /**
     * Read at each query, so results reflect the project as it is when asked.
     */
    private final WeakReference<CompilerProject> projectRef;
}
