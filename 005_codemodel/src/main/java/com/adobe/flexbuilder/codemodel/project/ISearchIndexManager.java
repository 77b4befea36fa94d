package com.adobe.flexbuilder.codemodel.project;

import org.apache.flex.compiler.filespecs.IFileSpecification;
import com.adobe.flexbuilder.codemodel.ICMConfiguration;
import com.adobe.flexbuilder.codemodel.indices.IIndex;

import java.util.Map;

/**
 * Manages the search indices for files and projects.
 */

public interface ISearchIndexManager
{
	/**
	 * Called to put some values into the manager indexer.
	 * 
	 * @param cmConfig
	 */
	
	public void initialize(ICMConfiguration cmConfig);
	
	/**
	 * Adds this project's indices, keyed by namespace URI, to the given map, which the caller
	 * owns.
	 */
	void addToIndicesMap(IProject project, Map<String, IIndex> indices);
	
	/**
	 * Called when a new file has been added.
	 * 
	 * @param specification
	 */

	public void fileAdded(IFileSpecification specification);
	
	/**
	 * Called when a file is changed in the workspace.
	 * @param specification
	 */
	
	public void fileChanged(IFileSpecification specification);

	/**
	 * Called when a file has been removed.
	 * 
	 * @param specification
	 */
	
	public void fileRemoved(IFileSpecification specification);
	
	/**
	 * Called to inform a project that has been removed from the workspace.
	 * @param projectName
	 */

	public void projectDeleted(String projectName);
	
	/**
	 * Called to clean up in case of a complete shutdown.
	 */
	
	public void shutdown();

	/**
	 * @return True if the file can be indexed.
	 */
	boolean canIndexFile(IFileSpecification specification);
}
