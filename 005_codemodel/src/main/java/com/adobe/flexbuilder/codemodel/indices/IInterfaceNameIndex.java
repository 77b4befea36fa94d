package com.adobe.flexbuilder.codemodel.indices;

import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.tree.as.IASNode;

import java.util.Collection;

/**
 * Index of interface definitions; the lookups mirror IClassNameIndex.
 */
public interface IInterfaceNameIndex extends IIndex {
	static final String ID = "interface"; //$NON-NLS-1$

	/**
	 * Short names can collide across packages, hence an array.
	 */
	IInterfaceDefinition[] getByShortName(String interfaceName);
	IInterfaceDefinition getByQualifiedName(String interfaceName);
	/**
	 * Resolves a name as written in source, using the given qualified imports.
	 */
	IInterfaceDefinition getByAsIsName(String interfaceName, Collection<String> qualifiedImports);
	IInterfaceDefinition[] getAllInterfaces();
	/**
	 * The flag selects the variant used for package completion.
	 */
	IInterfaceDefinition[] getAllInterfaces(boolean packageCompletion);

    /**
     * Gets all interface definitions in the given scope
     * 
     * @param scope
     *            The scope for definitions.
     * @return all interfaces including those declared in the given scope
     */
    public IInterfaceDefinition[] getAllInterfaces(IASNode scope);
}
