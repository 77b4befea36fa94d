package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Indexes classes, interfaces and functions, but returns only functions, mapping each class to its
 * constructor.
 */
public class FunctionNameIndex extends BaseDefinitionIndex<IDefinition> implements IFunctionNameIndex
{
    /**
     * Convert the given definition to a function definition.  If it is a function, just returns
     * it.  If it is a class, it returns the classes constructor.
     * @param def   The definition to convert
     * @return      The matching function definition or null if none could be found.
     */
    private static IFunctionDefinition toFunction(IDefinition def)
    {
        // Interfaces, and classes that are not ClassDefinition instances, fall through to null.
        if (def instanceof IFunctionDefinition)
        {
            return (IFunctionDefinition) def;
        }
        else if (def instanceof ClassDefinition)
        {
            final ClassDefinition c = (ClassDefinition) def;
            // This may be null if the class has no constructor; toFunctions drops such results.
            return c.getConstructor();
        }
        else
        {
            return null;
        }
    }
    /**
     * Return the functions for the given definitions.
     * @param defs
     * @return  An array of functions.
     */
    private static IFunctionDefinition[] toFunctions(IDefinition[] defs)
    {
        // Results with no function are skipped, so the returned array can be shorter than the
        // input.
        final ArrayList<IFunctionDefinition> functions = new ArrayList<IFunctionDefinition>(defs.length);
        for (IDefinition d : defs)
        {
            final IFunctionDefinition f = toFunction(d);
            if (f != null)
                functions.add(f);
        }
        return functions.toArray(new IFunctionDefinition[functions.size()]);
    }
    /**
     * Constructor
     * @param compilerProject
     */
    protected FunctionNameIndex(ICompilerProject compilerProject)
    {
        // Classes are included so that a constructor can be found under its class name.
        super(compilerProject, new IDefinition[0], ASDefinitionFilter.ClassificationValue.CLASSES_INTERFACES_AND_FUNCTIONS);
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex#getIndexID()
     */
    @Override
    public String getIndexID()
    {
        return "functionName";
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex#getByShortName(java.lang.String)
     */
    @Override
    public IFunctionDefinition[] getByShortName(String name)
    {
        return toFunctions(getDefinitionsByShortName(name));
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex#getByQualifiedName(java.lang.String)
     */
    @Override
    public IFunctionDefinition getByQualifiedName(String qualifiedName)
    {
        return toFunction(getDefinitionByQualifiedName(qualifiedName));
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex#getByAsIsName(java.lang.String, java.util.Collection)
     */
    @Override
    public IFunctionDefinition getByAsIsName(String name, Collection<String> importedPackages)
    {
        return toFunction(getDefinitionByAsIsName(name, importedPackages));
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex#getAllFunctions()
     */
    @Override
    public IFunctionDefinition[] getAllFunctions()
    {
        // Unlike getAllClasses, this includes excluded definitions.
        return toFunctions(getAllDefinitions(true));
    }
}
