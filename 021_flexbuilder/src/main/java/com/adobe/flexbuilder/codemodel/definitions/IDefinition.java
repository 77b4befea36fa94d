package com.adobe.flexbuilder.codemodel.definitions;

import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.common.ASModifier;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTags;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This interface represents an ActionScript 3.0 source definition.  A definition
 * has a name and can be one of the following:
 * 
 *		class, interface, package, function, variable (const/var)
 *
 * A definition can exist within a named scope qualified by either a package, class
 * or function.
 */
public interface IDefinition extends IASNode, IAdaptable
{
	/**
	 * Get the definition name.
	 * @return The definition name.
	 */
	String getName();

	/**
	 * Get the containing path to this definition.
	 * @return The containing file path / SWF path.
	 */
	String getContainingFilePath();
	
	/**
	 * Get the containing path to this definition including ACEs.
	 * @return The containing file path / SWF path.
	 */
	String getContainingSourceFilePath();
	
	/**
	 * Get the start offset of the definition's name.
	 * @return The start offset.
	 */
	int getNameStart();

	/**
	 * Get the end offset of the definition's name.
	 * @return The end offset.
	 */
	int getNameEnd();

	/**
	 * Return the package name.  Can be a partial name like "com.foo" if in the package "com.foo.bar".
	 * @return The package name.
	 */
	String getPackageName();
	
	/**
	 * Return the qualified name.  Qualified names are class.member, package::class, or package::class.member, etc.
	 * Top level names will return empty string.
	 * @return The qualified name.
	 */
	String getQualifiedName();
	
	/**
	 * Get the short name of this definition, which is the name with some or all of the package
	 * name stripped off so that it is easier to read.
	 * @return The short name.
	 */
	String getShortName();
	
	/**
	 * Return true if this definition has the specfied modifier.
	 * @param modifierName Modifier like "public" or "static".
	 * @return true if that modifier is found in the definition.
	 */
	boolean hasModifier(String modifierName);

	/**
	 * Return true if this definition has the specified modifier.
	 * @param modifier Modifier like ASModifier.STATIC.
	 * @return true if that modifier is found in the definition.
	 */
	boolean hasModifier(ASModifier modifier);

	/**
	 * Get the namespace the definition is declared in: "public", "private", "protected",
	 * "internal" or the name of a user-defined namespace.
	 * @return The namespace name.
	 */
	String getNamespace();

	/**
	 * Return true if the definition is declared in the given namespace.
	 * @param namespace Namespace name like INamespaceConstants.public_.
	 * @return true if the definition's namespace is that namespace.
	 */
	boolean hasNamespace(String namespace);

	/**
	 * @return true when the definition is in the private namespace
	 */
	default boolean isPrivate()
	{
		return hasNamespace(INamespaceConstants.private_);
	}

	/**
	 * @return the name without its package, the same as getName
	 */

	/**
	 * Resolve the namespace the definition is declared in.
	 * @return The namespace definition, or null if it cannot be resolved.
	 */
	INamespace resolveNamespace();

	/**
	 * Returns true if this definition is implicit, which typically signifies that the owning parent of this definition
	 * (either a file or an app) doesn't currently exist on disk or on the classpaths and thus is created by the code model.
	 * An implicit definition doesn't have any line/column information.
	 * @return true if the definition is implicit.
	 */
	boolean isImplicit();
	
	/**
	 * Get the meta attributes of this definition (the older form of the metadata tags);
	 * definitions without meta attributes answer null.
	 * @return IMetaAttributes
	 */
	default IMetaAttributes getMetaAttributes()
	{
		return null;
	}

	/**
	 * Get the metadata tags attached to this definition.
	 * @return IMetaTags, or null if there are none
	 */
	IMetaTags getMetaTags();
}
