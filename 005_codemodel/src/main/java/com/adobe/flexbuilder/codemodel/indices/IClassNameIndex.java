package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.tree.as.IASNode;

import java.util.Collection;

/**
 * Index of class definitions looked up by name, registered under the key held in ID.
 */
public interface IClassNameIndex extends IIndex {
	static final String ID = "className"; //$NON-NLS-1$

	/**
	 * Short names can collide across packages, so this lookup returns an array while the qualified
	 * lookup returns a single definition.
	 */
	IClassDefinition[] getByShortName(String className);
	IClassDefinition getByQualifiedName(String className);
	/**
	 * Resolves a name as written in source, using the given qualified imports.
	 */
	IClassDefinition getByAsIsName(String className, Collection<String> qualifiedImports);
	IClassDefinition[] getAllClasses();
	IClassDefinition[] getAllClasses(boolean packageCompletion);

    /**
     * Gets all class definitions in the given scope
     * 
     * @param scope
     *            The scope for definitions.
     * @return all classes including those declared in the given scope
     */
    public IClassDefinition[] getAllClasses(IASNode scope);
    
}
