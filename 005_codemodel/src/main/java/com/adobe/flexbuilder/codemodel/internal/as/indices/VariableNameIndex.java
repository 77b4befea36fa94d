package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IVariableNameIndex;

import java.util.Collection;

/**
 * This index contains the variable definitions related to a particular project.
 */
public class VariableNameIndex extends BaseDefinitionIndex<IVariableDefinition> implements IVariableNameIndex {
	
	/**
	 * Constructor. 
	 *
	 * @param project, the compiler project to index 
	 */
	protected VariableNameIndex(ICompilerProject project)
	{
		// By sending into the base class a definition filter with a ClassificationValue,
		// only a collection of IVariableDefinitions will be returned.
		super(project, new IVariableDefinition[0], ASDefinitionFilter.ClassificationValue.VARIABLES);
	}

	/**
	 * This ID is the key other code uses to fetch this index from a project, so it must stay in
	 * step with callers' lookups.
	 */
	@Override
	public String getIndexID()
	{
		return "variableName";
	}

	@Override
	public IVariableDefinition[] getByShortName(String shortName) {
		// The result may hold several definitions, since many variables can share a short name.
		return getDefinitionsByShortName(shortName);
	}

	@Override
	public IVariableDefinition getByQualifiedName(String qualifiedName) {
		return getDefinitionByQualifiedName(qualifiedName);
	}
	
	@Override
	public IVariableDefinition getByAsIsName(String asIsName, Collection<String> importQualifiers)
	{
		// The import qualifiers let an unqualified name be resolved against the packages visible
		// at the use site.
		return getDefinitionByAsIsName(asIsName, importQualifiers);
	}

	/**
	 * {@inheritDoc} 
	 */
	@Override
	public IVariableDefinition[] getAllVariables()
	{
		// The true argument is passed through to the base class unchanged; its meaning is defined
		// there.
		return getAllDefinitions(true);
	}	
}
