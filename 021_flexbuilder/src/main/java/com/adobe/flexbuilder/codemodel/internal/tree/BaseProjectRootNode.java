package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectSource;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;

abstract public class BaseProjectRootNode extends NodeBase
{	
	/**
	 * Subclasses supply the project; callers may see null if none is attached.
	 */
	abstract public Project getProject();

	abstract public IFileNode findFileNode( String name );

	/**
	 * Called when the project for this node is closed.
	 * @param force True to close file nodes that have been explicitly loaded.
	 */
	abstract public void close(boolean force);

	/**
	 * If there is a project unit corresponding to the source, a project unit is returned. If not, a new project unit is
	 * created, set with the source, and then appended as a child to this node.
	 */
	abstract public ProjectUnitNode getOrAddUnit( ProjectSource source );
}
