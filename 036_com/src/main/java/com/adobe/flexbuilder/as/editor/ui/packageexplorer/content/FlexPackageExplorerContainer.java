/*
 * Wraps an Eclipse workspace container as a package explorer node and answers tree queries
 * (children, parent, label, adapters) by delegating to that container. Identity rests on the
 * container's full workspace path, which both equals and hashCode use. The two filtered child
 * queries list the container's members again on each call and return a new array. One keeps
 * existing files plus folders whose names are not valid package names; the other keeps only files
 * the content manager treats as code files.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerContainer;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class FlexPackageExplorerContainer implements IFlexPackageExplorerContainer
{
	
	protected IContainer fContainer;

	
	public FlexPackageExplorerContainer(IContainer container)
	{
		fContainer = container;
	}
	
	public IResource getResource()
	{
		return fContainer;		
	}
	
	/**
	 * Returns the wrapped container for IContainer and IResource requests. IFolder and IProject
	 * are answered only when the container really is that kind, and every other type gets null.
	 */
	public Object getAdapter(Class type)
	{
		Object adapter = null;
		
		if ((type == IContainer.class ||
			 type == IResource.class) ||
			(type == IFolder.class && fContainer instanceof IFolder) ||
			(type == IProject.class && fContainer instanceof IProject))
		{
			adapter = fContainer;
		}
		
		return adapter;
	}
		
	/**
	 * Two nodes are equal when their resources share a full path, and comparing directly against
	 * the raw container also counts as equal. When the other node reports no resource and is a
	 * default package, the answer comes from that package's equals instead.
	 */
	public boolean equals(Object obj)
	{
		boolean isEqual = (obj == fContainer);
		
		if(obj instanceof IFlexPackageExplorerContainer)
		{
			IContainer container = (IContainer)((IFlexPackageExplorerContainer)obj).getResource();
			
			if(container != null)
			{
				isEqual = fContainer.getFullPath().equals(((IFlexPackageExplorerContainer)obj).getResource().getFullPath());
			}
			
			else if(obj instanceof FlexPackageExplorerDefaultPackage)
			{
				isEqual = obj.equals(this);
			}
		}
			
		return isEqual;		
	}
	
	public int hashCode()
	{
		return (fContainer != null) ? fContainer.getFullPath().hashCode() : 0;
	}
	
	/**
	 * Folders whose names pass isValidPackageName are excluded. If listing the members fails, the
	 * trace is printed and whatever was collected before the failure is returned, which may be an
	 * empty array.
	 */
	public IResource[] getFileChildren()
	{
		ArrayList<IResource> children = new ArrayList<IResource>();
		
		try 
		{
			IResource[] members = fContainer.members();
			
			for(int i = 0; i < members.length; i++)
			{
				if((members[i] instanceof IFile && members[i].exists())||
				   (members[i] instanceof IFolder && !FlexPackageExplorerPackage.isValidPackageName(members[i].getName())))
				{
					children.add(members[i]);
				}
			}
		}
		catch (CoreException ce)
		{
			ce.printStackTrace();
		}
	
		IResource[] fileChildren = new IResource[children.size()];
		
		for(int i = 0; i < children.size(); i++)
		{
			fileChildren[i] = children.get(i);
		}
		
		return fileChildren;
	}

		
	public IResource[] getCodeFileChildren()
	{
		ArrayList<IResource> children = new ArrayList<IResource>();
		
		try 
		{
			IResource[] members = fContainer.members();
			
			for(int i = 0; i < members.length; i++)
			{
				if(members[i] instanceof IFile && FlexPackageExplorerContentManager.isCodeFile((IFile)members[i]))
				{
					children.add(members[i]);
				}
			}
		}
		catch (CoreException ce)
		{
			ce.printStackTrace();
		}
	
		IResource[] fileChildren = new IResource[children.size()];
		
		for(int i = 0; i < children.size(); i++)
		{
			fileChildren[i] = children.get(i);
		}
		
		return fileChildren;
	}
	
	/**
	 * If members() throws, the error is logged and null is returned instead of an array.
	 */
	public Object[] getChildren()
	{
		IResource[] children  = (IResource[])null;
		
		try 
		{
			children = fContainer.members();
		}
		catch (CoreException e)
 		{
			GlobalLog.log(e.getMessage(), e);
		}
		
		return children;
	}
	
	public Object getParent()
	{
		return fContainer.getParent();
	}
	
	public boolean hasChildren()
	{
		boolean hasChildren = false;
		
		if(fContainer != null)
		{
			try 
			{
				// A closed project reports no children without members() being asked.
				if (fContainer instanceof IProject && !((IProject)fContainer).isOpen())
				{
					hasChildren = false;
				}
					
				else
				{
					hasChildren = (fContainer.members().length > 0);
				}
			}
			catch (CoreException e)
			{
				e.printStackTrace();
			}
		}
		
		return hasChildren;
	}
	
	public String getLabel()
	{
		return fContainer.getName();
	}
	
	/**
	 * The flag is ignored, and the container itself is always returned as the root.
	 */
	public IContainer getConsolidatedRootContainer(boolean wantFirstFileFolder)
	{
		return fContainer;
	}
	
	public String getType()
	{
		return "typeContainer"; //$NON-NLS-1$
	}

}
