/*
 * Leaf node for a class member definition. Its children are always empty, its name is read from
 * the definition while holding the code-model lock, and its full and project-relative paths append
 * that name to the parent's paths.
 */
package com.adobe.flexbuilder.ajaxbridge.nodes;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;

import org.eclipse.core.runtime.IPath;

public class SMember extends SAbstractNode {
	
	private SAbstractNode parent;
	
	/**
	 * @param source
	 */
	public SMember(IDefinition source, SAbstractNode parent) 
	{
		super(source);
		this.parent = parent;
	}	
	
	/**
	 * Leaves the parent field null, so subclasses that use this constructor must override
	 * getParent before the path methods can work.
	 */
	public SMember(Object source, int type)
	{
		super(source,type);
	}
	
	@Override
	public SAbstractNode[] getChildren()
	{
		return new SAbstractNode[0];
	}

	@Override
	public IPath getFullPath()
	{
		IPath ret = null;
		
		// Requires getParent to return a non-null node.
		IPath parentPath = getParent().getFullPath();
		String lastSegment = getName();
		ret = parentPath.append(lastSegment);
		return ret;
	}
	
	@Override
	public String getName()
	{
		//Code model access is guarded by its lock object
		synchronized (CMFactory.getLockObject())
		{
			IDefinition def = (IDefinition) getSource();
			String name = def.getBaseName();
			
			//Processing Getters
			if (def instanceof IGetterDefinition)
			{
				name = "get" + name.substring(0,1).toUpperCase() + name.substring(1);
				// GETTER and SETTER are set only here, so isGetter and isSetter stay false until
				// getName has run. For example, the base name width becomes getWidth.
				addFlag(GETTER);
			}
			//Processing Setters
			else if (def instanceof ISetterDefinition)
			{
				name = "set" + name.substring(0,1).toUpperCase() + name.substring(1);
				addFlag(SETTER);
			}
			return name;
		}
	}
	
	@Override
	public SAbstractNode getParent() {
		SAbstractNode ret = null;
		
		ret = parent;
		
		return ret;
	}
	
	@Override
	public IPath getProjectRelativePath()
	{
		IPath ret = null;
		
		IPath parentPath = getParent().getProjectRelativePath();
		String lastSegment = getName();
		ret = parentPath.append(lastSegment);
		return ret;
	}
}
