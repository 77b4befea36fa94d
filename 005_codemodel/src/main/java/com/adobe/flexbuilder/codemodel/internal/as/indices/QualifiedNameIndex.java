/*
 * Finds a definition of any kind from its fully qualified name by delegating to
 * BaseDefinitionIndex with the ALL classification.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IQualifiedNameIndex;

/**
 * Qualified name index which can locate a definition from a fully qualified name.
 * 
 */
public class QualifiedNameIndex
		extends BaseDefinitionIndex<IDefinition>
		implements IQualifiedNameIndex
{
	/*
	 * Constructor
	 */
	
	public
	QualifiedNameIndex(ICompilerProject CompilerProject)
	{
		// The ALL classification keeps every kind of definition in the index, and the empty
		// IDefinition array sets the element type of the arrays returned.
		super(CompilerProject, new IDefinition[0], ASDefinitionFilter.ClassificationValue.ALL);
	}

	/*
	 * Index overrides
	 */
	
    @Override
    public String
    getIndexID()
    {
        return "qualifiedNameIndex";
    }
    
    /*
     * IQualifiedNameIndex implementation
     */
    
	@Override
	public IDefinition
	getByQualifedName(String qualifiedName)
	{
		// The lookup is handled entirely by the base class.
		return getDefinitionByQualifiedName(qualifiedName);
	}

}
