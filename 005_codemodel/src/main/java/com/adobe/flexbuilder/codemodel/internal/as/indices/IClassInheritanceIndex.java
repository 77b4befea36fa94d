package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.codemodel.indices.IIndex;

/**
 * Resolves a class's base class and interfaces. ID is the key under which this index is looked up.
 */
public interface IClassInheritanceIndex extends IIndex
{
    public static final String ID = "classInheritance";

    /**
     * Retrieves the base class definition for the given class.
     * @param thisClass           The class whose base class is looked up
     * @param recursionGuard The recursion guard
     * @return      The base class or null if not found.
     */
    IClassDefinition getBaseClassDefinition(IClassDefinition thisClass, RecursionGuard recursionGuard);    
    /**
     * Retrieves the implemented interfaces for the given class.
     * @param thisClass           The class whose interfaces are looked up
     * @param recursionGuard The recursion guard
     * @return      The implemented interface definitions
     */
    public IInterfaceDefinition[] getImplementedInterfaceDefinitions(IClassDefinition thisClass, RecursionGuard recursionGuard);

}
