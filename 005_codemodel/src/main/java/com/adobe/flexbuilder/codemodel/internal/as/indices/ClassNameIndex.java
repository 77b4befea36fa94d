/*
 * Looks up class definitions by short, qualified or as-is name, and lists all classes, by
 * delegating to the shared definition index base restricted to the CLASSES classification. Each
 * public method is a one-line forward to the matching base method, so matching rules live in the
 * base class.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;

import java.util.Collection;

public class ClassNameIndex extends BaseDefinitionIndex<IClassDefinition> implements IClassNameIndex
{
    /**
     * Constructor
     * @param compilerProject
     */
    protected ClassNameIndex(ICompilerProject compilerProject)
    {
        // The empty array and the CLASSES classification set the element type and the kind of
        // definitions the base index handles.
        super(compilerProject, new IClassDefinition[0], ASDefinitionFilter.ClassificationValue.CLASSES);
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IClassNameIndex#getIndexID()
     */
    @Override
    public String getIndexID()
    {
        // A literal ID, unlike the inheritance and instanceOf indexes, which use an ID constant
        // from their interface.
        return "className";
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IClassNameIndex#getByShortName(java.lang.String)
     */
    @Override
    public IClassDefinition[] getByShortName(String name)
    {
        return getDefinitionsByShortName(name);
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IClassNameIndex#getByQualifiedName(java.lang.String)
     */
    @Override
    public IClassDefinition getByQualifiedName(String qualifiedName)
    {
        return getDefinitionByQualifiedName(qualifiedName);
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IClassNameIndex#getByAsIsName(java.lang.String, java.util.Collection)
     */
    @Override
    public IClassDefinition getByAsIsName(String name, Collection<String> importedPackages)
    {
        return getDefinitionByAsIsName(name, importedPackages);
    }
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.indices.IClassNameIndex#getAllClasses()
     */
    @Override
    public IClassDefinition[] getAllClasses()
    {
        // The no-argument form passes false, so excluded classes are not asked for.
        return getAllClasses(false);
    }
    @Override
    public IClassDefinition[] getAllClasses(boolean includeExcludedClasss)
    {
        return getAllDefinitions(includeExcludedClasss);
    }
    @Override
    public IClassDefinition[] getAllClasses(IASNode context)
    {
        // This form takes a syntax-tree node as context instead of the excluded-classes flag and
        // hands it to the base index.
        return getAllDefinitions(context);
    }
}
