package com.adobe.flexbuilder.codemodel.project;

import org.apache.flex.compiler.mxml.IMXMLNamespaceMapping;
import org.apache.flex.compiler.scopes.IFileScope;
import com.adobe.flexbuilder.codemodel.internal.project.ICMClassPathEntry;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;

import java.io.File;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * This class represents the project specification for a particular IDE project.
 * 
 *  
 */
public interface IProjectSpecification {
	/**
	 * Test whether the ProjectSpecification is semantically equal to another.
	 * 
	 * @param other
	 * @return True if they are the same as another project specification.
	 */
	public boolean equals(IProjectSpecification other);

	/**
	 * Returns the name of the project
	 * 
	 * @return the name of the project
	 */
	public String getProjectName();

	/**
	 * @return The workspace root relative path specified to this project object
	 */
	public IPath getPath();

	/**
	 * Should receive a path that starts with the project name and return true
	 * if this project contains the resource.
	 * 
	 * @param path The path of the resource.
	 * @return True if this specification indicates that it contains the
	 * resource.
	 */
	public boolean containsResource(IPath path, boolean applyFilters,
			boolean screenOutput);

	/**
	 * Returns the project-relative path.
	 * 
	 * @param path Path as contained within the project.
	 * @param applyFilters Indicates to apply any filters in the path search.
	 * @param screenOutput Indicates that the results should be passed through
	 * an output filter.
	 * @return The path relative to the project.
	 */
	public IPath getRelativePath(IPath path, boolean applyFilters,
			boolean screenOutput);

	/**
	 * @return The workspace root relative source paths of the project.
	 */
	public IPath[] getSourcePaths();

	/**
	 * Return the class path entries associated with the project.
	 * 
	 * @return The class paths as a set of ICMClassPathEntry instances.
	 */
	public Set<ICMClassPathEntry> getClassPathEntries();

	/**
	 * @return The workspace root relative path to the class paths for this
	 * project. Do not modify the array in the
	 * return from this function. Make a copy first and modify the copy.
	 */
	public IPath[] getClassPaths();

	/**
	 * Tests whether a library path directory entry contains the SWC.
	 * 
	 * @param swcName Short SWC name.
	 * @return True if a library path directory entry contains the SWC.
	 */
	public boolean libraryPathDirectoryEntryContainsSWC(IPath swcName);

	/**
	 * @return The current list of library folders from the classpath. Do not
	 * modify the set in the return from this function. Make a copy of it first
	 * and modify the copy.
	 */
	public Set<File> getLibraryFolders();
	
	/**
	 * @param scope The file scope.
	 * @return The list of IPath instances that represent referencing projects.
	 */
	public IPath[] getReferencingProjects(IFileScope scope);

	/**
	 * Determines whether an IPath is contained within a defined output folder.
	 * 
	 * @param filePath The path of a file to test against.
	 * @return True if the path contains the output folder.
	 */
	public boolean isInOutputFolder(IPath filePath);

	/**
	 * Tests whether the given path is an output file.
	 * 
	 * @param filePath
	 * @return True if the path is to an output file.
	 */
	public boolean isOutputFile(IPath filePath);

	/**
	 * @return Application root name.
	 */
	public String getApplicationRootName();

	/**
	 * @return The MXMLVersion of the project.
	 */
	public MXMLVersion getMXMLVersion();

	/*
	 * Handle projects of different kinds so the language profiles can work
	 * separately.
	 */
	static public enum ProjectKind {
		/**
		 * The kind controls which language profile applies. EXTERNAL_PROJECT is the kind used for
		 * files outside any IDE project.
		 */
		EXTERNAL_PROJECT, STANDARD_PROJECT, AIR_PROJECT, LIBRARY_PROJECT
	};

	/**
	 * True if this project is of the given kind.
	 */
	public boolean isProjectKind(ProjectKind projKind);

	/**
	 * Return the namespace mappings from the configuration.
	 */
	public IMXMLNamespaceMapping[] getManifestPaths();

	/**
	 * Returns the ASDoc resource bundle for the named SWC.
	 */
	public File getASDocBundleForSWC(String name);

}
