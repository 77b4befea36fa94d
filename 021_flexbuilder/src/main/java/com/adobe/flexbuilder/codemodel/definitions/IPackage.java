package com.adobe.flexbuilder.codemodel.definitions;

/**
 * This interface represents an ActionScript 3.0 package.
 */
public interface IPackage extends IDefinition, IScopedDefinition
{
	/**
	 * How a package comes to exist.
	 */
	public static enum PackageKind
	{
		/**
		 * Declared by a package block in a source file.
		 */
		CONCRETE,
		/**
		 * Known only as the prefix of other packages' names (as "mx" for "mx.controls").
		 */
		VIRTUAL
	}

	/**
	 * @return how the package comes to exist
	 */
	PackageKind getPackageKind();

	/**
	 * @return the paths of the files the package's definitions come from; a package read from
	 * one file (a package block) comes from that file
	 */
	default String[] getAllContainedFilePaths()
	{
		String path = getContainingFilePath();
		return path != null ? new String[] { path } : new String[0];
	}
	
	/**
	 * Get a member of this package that matches the specified name and definition filter.
	 * Note that namespace prefixes are removed from names - only the unqualified name is returned.
	 * @param name Definition name to match.
	 * @param filter Definition filter.
	 * @return Definition matching name and filter, otherwise null if none was found.
	 */
	IDefinition getMemberByName(String name, ASDefinitionFilter filter);	
		
	/**
	 * Get all members of this package that match the specified definition filter.
	 * @param filter Definition filter.
	 * @return An array of definitions or an empty array if none are found.
	 */
	IDefinition[] getAllMembers(ASDefinitionFilter filter);	
}
