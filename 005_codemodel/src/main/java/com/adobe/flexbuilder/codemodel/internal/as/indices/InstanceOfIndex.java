package com.adobe.flexbuilder.codemodel.internal.as.indices;

import com.adobe.flash.compiler.common.RecursionGuard;
import com.adobe.flash.compiler.definitions.IClassDefinition;
import com.adobe.flash.compiler.definitions.IInterfaceDefinition;
import com.adobe.flash.compiler.internal.projects.CompilerProject;
import com.adobe.flash.compiler.projects.ICompilerProject;

import java.lang.ref.WeakReference;

/**
 * Answers subtype checks through the compiler's isInstanceOf and ignores the recursion guards.
 */
public class InstanceOfIndex implements IInstanceOfIndex
{
    /**
     * Constructor
     * @param compilerProject
     */
    protected InstanceOfIndex(ICompilerProject compilerProject)
    {
        // The project is held weakly so this index does not keep it alive; every check then needs
        // it to still exist, since get() is not null-checked.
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
     * @see com.adobe.flexbuilder.codemodel.internal.as.indices.IInstanceOfIndex#isDescendedFrom(com.adobe.flash.compiler.definitions.IClassDefinition, com.adobe.flash.compiler.definitions.IClassDefinition, com.adobe.flash.compiler.common.RecursionGuard)
     */
    @Override
    public boolean isDescendedFrom(IClassDefinition testClass, IClassDefinition baseClass, RecursionGuard recursionGuard)
    {
        // A class counts as descended from itself, as the interface contract requires.
        return testClass.isInstanceOf(baseClass, projectRef.get());
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.internal.as.indices.IInstanceOfIndex#isDescendedFrom(com.adobe.flash.compiler.definitions.IInterfaceDefinition, com.adobe.flash.compiler.definitions.IInterfaceDefinition, com.adobe.flash.compiler.common.RecursionGuard)
     */
    @Override
    public boolean isDescendedFrom(IInterfaceDefinition testInterface, IInterfaceDefinition baseInterface, RecursionGuard recursionGuard)
    {
        return testInterface.isInstanceOf(baseInterface, projectRef.get());
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.internal.as.indices.IInstanceOfIndex#doesImplement(com.adobe.flash.compiler.definitions.IClassDefinition, com.adobe.flash.compiler.definitions.IInterfaceDefinition, com.adobe.flash.compiler.common.RecursionGuard)
     */
    @Override
    public boolean doesImplement(IClassDefinition testClass, IInterfaceDefinition implementedInterface, RecursionGuard recursionGuard)
    {
        // The same isInstanceOf call also covers interfaces that are implemented through ancestor
        // classes.
        return testClass.isInstanceOf(implementedInterface, projectRef.get());
    }

    private final WeakReference<CompilerProject> projectRef;
}
