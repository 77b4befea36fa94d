/*
 * Models the default package of a source root as a node with no resource of its own. It holds a
 * set of code files handed in through addFile and reports the source root as both its parent and
 * its resource. getChildren and getCodeFileChildren first drop files that no longer exist, while
 * getFileChildren returns the set without pruning it. Equality is decided by the source root's
 * full path. getProjectType classifies the owning project, getPropertyPageID maps that class to a
 * build path property page, and getPropertyDialog opens that page on the source root.
 */
package com.adobe.flexbuilder.as.editor.ui.packageexplorer.content;

import com.adobe.flexbuilder.editors.derived.ui.navigator.IFlexPackageExplorerResourcelessContent;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.ui.internal.dialogs.PropertyDialog;

public class FlexPackageExplorerDefaultPackage extends FlexPackageExplorerPackage implements IFlexPackageExplorerResourcelessContent
{
	public static final String DEFAULT_PACKAGE_NAME = Messages.getString("FlexPackageExplorerDefaultPackage.DefaultPackageName"); //$NON-NLS-1$
 	
	/**
	 * Hash set, so adding the same file twice keeps a single entry; it is filled only through
	 * addFile.
	 */
	protected Set<IFile> fFiles;

	FlexPackageExplorerDefaultPackage(FlexPackageExplorerSourceRoot sourceRoot)
	{
		super(sourceRoot, null);
		fFiles = new HashSet<IFile>();
	}
	
	public boolean equals(Object obj)
	{
		boolean isEqual = false;		
		
		if(obj instanceof FlexPackageExplorerDefaultPackage)
		{
			FlexPackageExplorerDefaultPackage fpeDp = (FlexPackageExplorerDefaultPackage)obj;
			
			isEqual = fSourceRoot.getResource().getFullPath().equals(fpeDp.getSourceRoot().getResource().getFullPath()); 
		}
		
		return isEqual;
	}
	
	/**
	 * Non-code files are rejected with false, and accepted files return true even when they are
	 * already present.
	 */
	public boolean addFile(IFile file)
	{
		if(FlexPackageExplorerContentManager.isCodeFile(file))
		{	
			fFiles.add(file);
			return true;
		}
		
		return false;
	}
	
	public boolean hasChildren()
	{
		if(fFiles.size() > 0)
			return true;
		return false;
	}

	public Object getParent()
	{
		return fSourceRoot;
	}

	public String getLabel()
	{
        return fQualifiedName;
	}
	
	public Object[] getChildren()
	{
		validateChildren();
		return fFiles.toArray();
	}
	
	public IResource[] getFileChildren()
	{
		return fFiles.toArray(new IResource[fFiles.size()]);
	}

	/**
	 * Missing files are gathered in a separate list and removed after the iteration, because
	 * removing from the set while iterating would break its iterator.
	 */
	private void validateChildren()
	{
		Iterator<IFile> children = fFiles.iterator();
		ArrayList<IFile> removedChildren = new ArrayList<IFile>();
		IFile nextChild; 
		
		while(children.hasNext())
		{
			nextChild = children.next();
			
			if(!nextChild.exists())
			{
				removedChildren.add(nextChild);
			}
		}
		
		for(int i = 0; i < removedChildren.size(); i++)
		{
			fFiles.remove(removedChildren.get(i));
		}
	}
	
	public IResource[] getCodeFileChildren()
	{
		validateChildren();
		
		ArrayList<IResource> children = new ArrayList<IResource>();
		Iterator<IFile> iter = fFiles.iterator();
		Object next;
		
		while(iter.hasNext())
		{
			next = iter.next();
			
			if(next instanceof IFile)
			{
				String extension = ((IFile)next).getFileExtension();
				
				// Extensions are matched case-sensitively, and a file with no extension (null) is
				// skipped; for example Main.mxml is kept while Main.MXML and README are not.
				if (extension != null && (extension.equals("as") //$NON-NLS-1$
						|| extension.equals("mxml") //$NON-NLS-1$
						|| extension.equals("css"))) //$NON-NLS-1$
				{
					children.add((IFile)next);
				}
			}
		}
		
		return children.toArray(new IResource[children.size()]);
	}

	public IResource getResource()
	{
		return fSourceRoot.getResource();
	}
	
	public String getType()
	{
		return "%typeDefaultPackage"; //$NON-NLS-1$
	}
	
	public Object getAdapter(Class type)
	{
		return null;
	}	
	
	/**
	 * Returns 3 for an ApolloProject, 0 for a FlexProject, 2 for a FlexLibraryProject and 1
	 * otherwise, including when no project is found. The checks run in that order and the first
	 * match wins.
	 */
	public int getProjectType()
	{
		int type = 1;     	
	    IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(fSourceRoot.getResource());
	  
	    if(asProject instanceof ApolloProject)
	    {
	    	type = 3;
	    }
	    else if(asProject instanceof FlexProject)
	    {
	    	type = 0;
	    }
	    else if(asProject instanceof FlexLibraryProject)
	    {
	    	type = 2;
	    }
	    
	    return type;
	}
	
	/**
	 * Type 1 keeps the ActionScript build paths page, while 3, 2 and 0 switch to the Apollo, Flex
	 * library and Flex build path pages.
	 */
	public String getPropertyPageID()
	{
		String propertyPageId = "com.adobe.flexbuilder.project.ui.ActionScriptBuildPathsPropertyPage"; //$NON-NLS-1$

		int type = getProjectType();
		
		if(type == 3)
		{
			propertyPageId = "com.adobe.flexbuilder.editorcore.ui.project.ApolloBuildPathsPropertyPage"; //$NON-NLS-1$
		}
		else if(type == 2)
		{
			propertyPageId = "com.adobe.flexbuilder.project.ui.FlexLibraryBuildPathsPropertyPage"; //$NON-NLS-1$
		}
		else if(type == 0)
		{
			propertyPageId = "com.adobe.flexbuilder.project.ui.FlexBuildPathsPropertyPage"; //$NON-NLS-1$
		}
		
		return propertyPageId;
	}

	@SuppressWarnings("restriction")
	public PreferenceDialog getPropertyDialog(IShellProvider shellProvider)
	{
		return PropertyDialog.createDialogOn(shellProvider.getShell(), getPropertyPageID(), fSourceRoot.getResource());
	}
}
