/*
 * Supplies a type list made of the component classes in a project's "visibleComponent" index,
 * reusing the class-and-interface provider but replacing how it finds types.
 */
package com.adobe.flexide.as.core.ui.dialogs;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Provides the component classes from the project's visible component index
 */
public class VisibleComponentDataProvider extends ClassAndInterfaceProvider
{
    public VisibleComponentDataProvider() {
        // Classes only, no interfaces: the same flags that createClassesDialog passes.
        super(true, false);
    }
    
    @Override
    protected ArrayList<ITypeDefinition> findTypes(IProject project) {
        IVisibleComponentIndex visibleIndex = (IVisibleComponentIndex)project.getIndex("visibleComponent");
        
        IClassDefinition[] classes = visibleIndex.getComponentClasses();
        // Sized to the array so copying the classes in needs no regrowth; an empty array gives an
        // empty list.
        ArrayList<ITypeDefinition> result = new ArrayList<ITypeDefinition>(classes.length);
        result.addAll(Arrays.asList(classes));
        
        return result;
    }
}
