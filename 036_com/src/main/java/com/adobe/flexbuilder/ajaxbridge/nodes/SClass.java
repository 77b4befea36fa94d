/*
 * Tree node for one class definition found in a file. Its children are rebuilt on every call from
 * the output of SClassExtractor: member functions and variables, each wrapped with this class as
 * parent, then one SInheritedFolder. The owning file node is kept in its own field, and
 * getProjectRelativePath, and through it the base hashCode, come from that parent's resource.
 */
package com.adobe.flexbuilder.ajaxbridge.nodes;

import com.adobe.flexbuilder.ajaxbridge.extract.SClassExtractor;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Logical model for AS or MXML class. 
 */
public class SClass extends SAbstractNode {
	/**
	 * Shadows the base parent, which the single-source constructor leaves null; getParent reads
	 * this field.
	 */
	private SAbstractNode parent;

	/**
	 * @param source
	 */
	public SClass(IDefinition source, SAbstractNode parent) {
		super(source);
		this.parent = parent;
	}
	
	@Override
	public SAbstractNode[] getChildren()
	{
		SAbstractNode[] ret = new SAbstractNode[0];
		
		SClassExtractor extractor = new SClassExtractor();
		Object[] children = extractor.extractChildren(getSource());
		// With no extracted members the result holds only the inherited folder; after the loop,
		// counter equals children.length, which is the reserved last slot.
		ret = new SAbstractNode[children.length+1]; //One element reserved for SInheritedFolder in the end
		int counter = 0;
		for (; counter < children.length; counter++)
		{ 
			IDefinition definition = (IDefinition) children[counter];
			
			boolean isFunction = definition instanceof IFunctionDefinition;
			boolean isVariable = definition instanceof IVariableDefinition;
			
			if (isFunction) 
			{
				ret[counter] = new SFunction(definition,this);
			}
			if (isVariable)
			{
				ret[counter] = new SVariable(definition,this);
			}
		}
		ret[counter] = new SInheritedFolder(this);
		return ret;
	}
	
	@Override
	public IPath getFullPath() {
		IClassDefinition clazz = (IClassDefinition) getSource();
		// For example, containing file /ws/src/Foo.as and base name Foo give /ws/src/Foo.as/Foo.
		IPath filePath = Path.fromOSString(clazz.getContainingFilePath());
		filePath = filePath.append(clazz.getBaseName());
		return filePath;
	}
	
	@Override
	public String getName() {
		IClassDefinition clazz = (IClassDefinition) getSource();
		return clazz.getBaseName();
	}
	
	@Override
	public SAbstractNode getParent() {
		SAbstractNode ret = null;
		
		ret = parent;
		
		return ret;
	}
	
	@Override
	public IPath getProjectRelativePath() {
		IPath ret = null;
		SAbstractNode parentNode = getParent();
		if (parentNode != null)
		{
			// The parent must be backed by an IResource, as SFile is. With no parent the result
			// stays null and the base hashCode becomes 0.
			IResource parent = (IResource) parentNode.getSource();
			IPath parentPath = parent.getProjectRelativePath();
			ret = parentPath.append(getName());
		}
		return ret;
	}
}
