package com.adobe.flexbuilder.codemodel.definitions;

import java.util.ArrayList;

/**
 * The interface represents an ActionScript 3.0 scope.  A scope is a collection of named
 * definitions.  These definitions can live alongside one another in the same scope.
 */
public interface IASScope
{	
	/**
	 * Find a definition by looking in the scope chain.
	 * 
	 * @param name Qualified name of the definition.
	 * @param filter Definition filter.
	 * @param definitionCache Cache of definitions used for lookups.  This parameter is OPTIONAL and
	 * may pass in null.  This cache is to help speed up subsequent similar lookups.
	 */
	IDefinition findDefinitionByName(String name, ASDefinitionFilter filter, ASDefinitionCache definitionCache);
    	
    /**
     * Find all definitions in the scope chain with a specific name.
     * 
     * @param name Qualified name of the definition.
     * @param filter Definition filter.
	 * @param definitionCache Cache of definitions used for lookups.  This parameter is OPTIONAL and
	 * may pass in null.  This cache is to help speed up subsequent similar lookups.
     * @param accumulatedDefinitions Accumulated list of definitions across previous scopes in the chain.
     */
    void findAllDefinitionsByName(String name, ASDefinitionFilter filter, ASDefinitionCache definitionCache, ArrayList accumulatedDefinitions);
    
    /**
     * Return all definitions.
     * 
     * @param filter Definition filter.
	 * @param definitionCache Cache of definitions used for lookups.  This parameter is OPTIONAL and
	 * may pass in null.  This cache is to help speed up subsequent similar lookups.
     * @param accumulatedDefinitions Accumulated list of definitions across previous scopes in the chain.
     */
    void findAllDefinitions(ASDefinitionFilter filter, ASDefinitionCache definitionCache, ArrayList accumulatedDefinitions);
}
