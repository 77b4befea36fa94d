/*
 * A package node inside a library tree, whose children are kept in a TreeSet ordered by
 * FlexPackageExplorerLibraryComparator: packages come before types, and everything else is ordered
 * by label. What getChildren shows depends on the presentation style. Flat mode returns only the
 * type children, while hierarchical mode collapses chains of single-child packages and sets parent
 * names so that getLabel shows only the part of the qualified name below the displayed parent.
 * Equality is by qualified name, and the path, project and library path come from the parent
 * library or parent node.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerPresentationStyle;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibrary;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPath;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryPathChild;
import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerLibraryType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class FlexPackageExplorerLibraryPackage implements IFlexPackageExplorerLibraryChild, Comparable<IFlexPackageExplorerLibraryPathChild>
{
	/**
	 * The comparator also decides identity, so two children of the same kind with equal labels are
	 * stored only once.
	 */
	private TreeSet<IFlexPackageExplorerLibraryPathChild> fChildren;
	private IFlexPackageExplorerLibrary fParentLibrary;
	/**
	 * Starts as the owning library and is replaced by the enclosing package when this package is
	 * added through addChild.
	 */
	private IFlexPackageExplorerLibraryPathChild fParent;
	private String fParentName = ""; //$NON-NLS-1$
	private String fQualifiedName;

	public FlexPackageExplorerLibraryPackage(IFlexPackageExplorerLibrary parentLibrary, String name)
	{
		// A blank or whitespace-only name becomes the localized default package name.
		if (name.trim().length()==0) 
		{
			fQualifiedName=Messages.getString("FlexPackageExplorerDefaultPackage.DefaultPackageName"); //$NON-NLS-1$
		}
		else{
			fQualifiedName = name;
		}
		fChildren = new TreeSet<IFlexPackageExplorerLibraryPathChild>(new FlexPackageExplorerLibraryComparator());
		fParent = parentLibrary;
		fParentLibrary = parentLibrary;
	}
	
	public boolean equals(Object obj)
	{
		boolean isEqual = false;
		
		if(obj instanceof FlexPackageExplorerLibraryPackage)
		{
			FlexPackageExplorerLibraryPackage pkg = (FlexPackageExplorerLibraryPackage)obj;
			
			isEqual = pkg.getQualifiedName().equals(fQualifiedName);
		}
		
		return isEqual;
	}
	
	public void setParent(FlexPackageExplorerLibraryPackage pkg)
	{
		fParent = pkg;
	}
	
	public String getQualifiedName()
	{
		return fQualifiedName;
	}
	
	/**
	 * Child packages are re-parented to this package, and children that are neither packages nor
	 * library types are ignored.
	 */
	public void addChild(IFlexPackageExplorerLibraryPathChild child)
	{
		if(child instanceof FlexPackageExplorerLibraryPackage)
		{
			((FlexPackageExplorerLibraryPackage)child).setParent(this);
			fChildren.add(child);
		}
		else if(child instanceof IFlexPackageExplorerLibraryType)
		{
			fChildren.add(child);
		}
	}
	
	public Object[] getLibraryClassChildren()
	{
		ArrayList<IFlexPackageExplorerLibraryType> libDocChildren = new ArrayList<IFlexPackageExplorerLibraryType>();
		Iterator iter = fChildren.iterator();
		Object next;
		while(iter.hasNext())
		{
			next = iter.next();
			
			if(next instanceof IFlexPackageExplorerLibraryType)
			{
				libDocChildren.add((IFlexPackageExplorerLibraryType)next);
			}
		}
		
		return libDocChildren.toArray();
		
	}

	public Object[] getChildren()
	{
		ArrayList<Object> children = new ArrayList<Object>();		
		FlexPackageExplorerLibraryPackage fpePackage;
		Object next;
		
		Iterator<IFlexPackageExplorerLibraryPathChild> iterator = fChildren.iterator();
		
		while(iterator.hasNext())
		{			
			next = iterator.next();
			
			if(!(next instanceof FlexPackageExplorerLibraryPackage))
			{
				children.add(next);
			}
			else
			{
				// In flat mode the first package child reached ends the loop, and only the type
				// children are returned.
				if(FlexPackageExplorerPresentationStyle.getInstance().isFlat())
					return getLibraryClassChildren();

				// Only consolidate if we aren't flat.
				fpePackage = getConsolidatedChild((IFlexPackageExplorerLibraryPathChild)next);
				
				if(fpePackage != null)
				{
					fpePackage.setParentName(getLabel());
				}
				
				children.add(fpePackage);
			}
		}
		
		return children.toArray();
	}
	
	/**
	 * Walks down while a package has exactly one child. For example, if a holds only a.b and a.b
	 * holds a.b.c with two children, the call on a.b sets its parent name, recurses and returns
	 * a.b.c, which getChildren then labels relative to a as b.c. When the walk reaches a lone
	 * type, that type's parent is returned as a package.
	 */
	private FlexPackageExplorerLibraryPackage getConsolidatedChild(IFlexPackageExplorerLibraryPathChild child)
	{
		if(child instanceof FlexPackageExplorerLibraryPackage)
		{
			FlexPackageExplorerLibraryPackage pkg = (FlexPackageExplorerLibraryPackage)child;
			
			if(pkg.getChildCount() != 1)
			{
				return pkg;				
			}
			
			pkg.setParentName(((IFlexPackageExplorerLibraryPathChild)pkg.getParent()).getLabel());			
			return getConsolidatedChild((IFlexPackageExplorerLibraryPathChild)pkg.getRawChildren()[0]);
		}
		else
		{
			return (FlexPackageExplorerLibraryPackage)child.getParent();
		}
	}
	
	public void setParentName(String parentName)
	{
		fParentName = parentName;
	}
	
	/**
	 * Returns the children without consolidation.
	 */
	public Object[] getRawChildren()
	{
		return fChildren.toArray();
	}
	
	public int getChildCount()
	{		
		return fChildren.size();
	}
	
	public IFlexPackageExplorerLibraryPath getLibraryPath()
	{
		return fParent.getLibraryPath();
	}

	public String getPath()
	{		
		// For example, library path /p/lib.swc and package mx.core give /p/lib.swc/mx/core.
		return fParentLibrary.getPath() + "/" + fQualifiedName.replace('.', '/'); //$NON-NLS-1$
	}

	public Object getParent()
	{
		return fParent;
	}

	public IFlexPackageExplorerLibrary getParentLibrary()
	{
		return fParentLibrary;
	}
		
	public boolean hasChildren()
	{
		if(fChildren.size() > 0)
			return true;
		return false;
	}
	
	public String getLabel()
	{
		String label = fQualifiedName;
		
		// Stripping happens only in hierarchical mode with a parent name set. Everything up to the
		// end of the first occurrence of the parent name is cut and a leading dot is dropped, so
		// a.b.c with parent a reads b.c.
		if(!FlexPackageExplorerPresentationStyle.getInstance().isFlat() && fParentName != null && !fParentName.equals("")) //$NON-NLS-1$
		{
			int parentLoc = label.indexOf(fParentName);
			
			if(parentLoc != -1)
			{
				label = label.substring(parentLoc + fParentName.length());
			}
			
			if(label.substring(0, 1).equals(".")) //$NON-NLS-1$
			{
				label = label.substring(1);
			}
		}
		
		return label;
	}
		
	public void clearChildren()
	{
		fChildren.clear();
	}

	public IProject getProject()
	{		
		return fParent.getProject();
	}
	
	public int compareTo(IFlexPackageExplorerLibraryPathChild libChild)
	{
		return getLabel().compareTo(libChild.getLabel());
	}
	
	public String getType()
	{
		return "typeSWCChild"; //$NON-NLS-1$
	}

	public IResource getResource()
	{
		return fParentLibrary.getLibraryPath().getResource();
	}
	
	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter)
	{
		return null;
	}
	
}
