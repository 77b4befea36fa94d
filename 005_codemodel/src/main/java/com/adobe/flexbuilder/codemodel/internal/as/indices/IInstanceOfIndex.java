package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import com.adobe.flexbuilder.codemodel.indices.IIndex;

/**
 * Index for determining if one class or interface is a subclass of another class or that
 * a class implements that interface.
 */
public interface IInstanceOfIndex extends IIndex
{
    /**
     * Key under which this index is registered and looked up.
     */
    public static final String ID = "instanceOf";
    
    /**
     * Determines if the given class is the same as or a descendent of the other class.
     * @param testClass         Test class
     * @param baseClass         Base class
     * @param recursionGuard    Recursion guard for loops (may be null if no checking is needed)
     * @return  True if the test class is the same as or a descendent of the base class
     */
    public boolean isDescendedFrom(IClassDefinition testClass, IClassDefinition baseClass, RecursionGuard recursionGuard);
    /**
     * Determines if the given interface is the same as or a descendent of the other interface.
     * @param testInterface     Test Interface
     * @param baseInterface     Base Interface
     * @param recursionGuard    Recursion guard for loops (may be null if no checking is needed)
     * @return  True if the test Interface is the same as or a descendent of the base Interface
     */
    public boolean isDescendedFrom(IInterfaceDefinition testInterface, IInterfaceDefinition baseInterface, RecursionGuard recursionGuard);
    /**
     * Determines if the given class (or one of its ancestors) implements the interface.
     * @param testClass             Test class
     * @param implementedInterface  Interface which may be implemented.
     * @param recursionGuard        Recursion guard for loops (may be null if no checking is needed)
     * @return  True if the given class (or one of its ancestors) implements the interface.
     */
    public boolean doesImplement(IClassDefinition testClass, IInterfaceDefinition implementedInterface, RecursionGuard recursionGuard);
}
