/*
 * Groups the members that one class inherits from one ancestor under an inherited folder. The node
 * has no source object. Its name comes from the ancestor definition, and its paths extend those of
 * the SInheritedFolder parent. Its children wrap the given member list as inherited functions and
 * variables, whose foster-parent lookup climbs back past this node.
 */
package com.adobe.flexbuilder.ajaxbridge.nodes;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;

public class SInheritedClass extends SAbstractNode implements ISInherited {
	
	private SInheritedFolder parent;
	private IDefinition inheritedClass;
	private ArrayList<IDefinition> inheritedMembers;
	
	public SInheritedClass(SInheritedFolder naturalParentNode, IDefinition inheritedClass, ArrayList<IDefinition> inheritedMembers)
	{
		// Because the source is null, getName and the path methods use the separate fields rather
		// than getSource.
		super(null,SAbstractNode.CLASS|SAbstractNode.INHERITED);
		parent=naturalParentNode;
		this.inheritedClass=inheritedClass;
		this.inheritedMembers=inheritedMembers;
	}
	
	@Override
	public SAbstractNode[] getChildren() {
		SAbstractNode[] children = new SAbstractNode[0];
		Iterator<IDefinition> iter = inheritedMembers.iterator();
		int counter = 0;
		children = new SAbstractNode[inheritedMembers.size()];
		while(iter.hasNext()) {
			IDefinition member = iter.next();
			boolean isFunction = member instanceof IFunctionDefinition;
			boolean isVariable = member instanceof IVariableDefinition;
			if (isFunction) 
			{
				children[counter] = new SInheritedFunction(member,this);
			}
			if (isVariable)
			{
				children[counter] = new SInheritedVariable(member,this);
			}
			counter++;
		}
		return children;
	}

	@Override
	public IPath getFullPath() 
	{
		// With the folder under class Foo of /ws/src/Foo.as and ancestor Base, this gives
		// /ws/src/Foo.as/Foo/inherited members/Base.
		return parent.getFullPath().append(getName());
	}

	@Override
	public String getName() 
	{
		// The name stays empty when the stored definition is not a class definition.
		String ret = "";
		if (inheritedClass instanceof IClassDefinition)
		{
			IClassDefinition clazz = (IClassDefinition) inheritedClass;
			ret = clazz.getBaseName();
		}
		return ret;
	}

	@Override
	public SAbstractNode getParent() 
	{
		return parent;
	}

	@Override
	public IPath getProjectRelativePath()
	{
		return parent.getProjectRelativePath().append(getName());
	}

	@Override
	public SAbstractNode getFosterParent() {
		return null;
	}
}
