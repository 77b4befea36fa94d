/*
 * Code-model project: it gives its specification, its tree under a project root node, add and
 * remove calls for file and definition listeners, file-node lookup by path, index lookup by class
 * name and manifest-based name resolution.
 */
package com.adobe.flexbuilder.codemodel.project;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;

import java.util.List;

import org.eclipse.core.runtime.IPath;

public interface IProject
{
	IProjectSpecification getSpecification();
	
	void addFileListener( IFileListener fileListener );
	
	void removeFileListener( IFileListener fileListener );
	
	void addDefinitionListener( IDefinitionListener definitionListener );
	
	void removeDefinitionListener( IDefinitionListener definitionListener );
	
	IProjectRootNode getTreeBaseNode();
	
	IFileNode findFileNodeInProject(IPath path);
	
	boolean connectToIncluder(IFileNode file);
	
	void disconnectFromIncluder(IFileNode fileNode);
	
	IIndex getIndex(String className);

	IASNode getApplicationRoot();
	
	String resolveUsingManifests(XMLName name);
	
	/**
	 * This overload takes a plain name and returns a raw List, where the XMLName form returns a
	 * single string.
	 */
	List resolveUsingManifests(String name);
}
