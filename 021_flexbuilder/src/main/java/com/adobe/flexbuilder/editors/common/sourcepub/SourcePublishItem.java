/*
 * Builds a tree of publish items eagerly: each constructor classifies its resource and then, for
 * folders, recursively creates sorted children. While children are being created, any folder
 * holding an .as or .mxml file, and its ancestors up to the nearest source folder, are retyped as
 * package folders. Setting the publish flag to true also marks every unmarked ancestor, so a
 * chosen file always keeps a path to the root.
 */
package com.adobe.flexbuilder.editors.common.sourcepub;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class SourcePublishItem implements ISourcePublishItem
{
	private IResource myResource;
	private IActionScriptProject myProject;
    private int myType;
    private ISourcePublishItem myParent;
    /**
     * Filled by createChildren; files get an empty list.
     */
    private ArrayList myChildren;
    private boolean myShouldPublish = false;

    /**
     * Extensions treated as source, compared case-insensitively by isSourceFile.
     */
    private static String[] SOURCE_EXTENSIONS =
    {
    	"as", //$NON-NLS-1$
    	"mxml" //$NON-NLS-1$
    };
    
    
    /**
     * The type must be determined before createChildren runs, because child creation depends on
     * getIsFolder and getIsClasspathFolder. Building the whole subtree happens inside this call,
     * so recursion goes as deep as the folder nesting.
     */
    SourcePublishItem(IActionScriptProject project, IResource resource,
			ISourcePublishItem parent)
	{
    	myProject = project;
        myResource = resource;
        myParent = parent;

        determineType();

        createChildren();
    }

    public int getType()
	{
		return myType;
	}
    
    public ISourcePublishItem getParent()
	{
        return myParent;
    }
    
    /**
     * Files become TYPE_FILE. A folder becomes TYPE_CLASSPATH_FOLDER only when a KIND_PATH source
     * path entry resolves to exactly its raw location; otherwise it becomes TYPE_NONSOURCE_FOLDER.
     * TYPE_PROJECT_PACKAGE_FOLDER is assigned only later, by createChildren.
     */
    private void determineType()
	{
        if (myResource.getType() != IResource.FILE)
		{
        	assert myResource.getType() == IResource.FOLDER;
        	
        	boolean isClasspath = false;
			
            IClassPathEntry[] classpaths =
                    myProject.getProjectSettings().getSourcePath();
            for (int i = 0; i < classpaths.length; i++)
			{
				// KIND_PATH is a source path entry
				if (classpaths[i].getKind() == IClassPathEntry.KIND_PATH
						&& classpaths[i].getResolvedPath().equals(
								myResource.getRawLocation()))
				{
                    isClasspath = true;
					break;
				}
			}
			if (isClasspath)
				myType = TYPE_CLASSPATH_FOLDER;
			else
				myType = TYPE_NONSOURCE_FOLDER;
        }
		else
		{
			myType = TYPE_FILE;
		}
	}

	public boolean getIsFolder()
	{
		int type = getType(); 
		if (type == ISourcePublishItem.TYPE_PROJECT_PACKAGE_FOLDER
				|| type == ISourcePublishItem.TYPE_CLASSPATH_FOLDER
				|| type == ISourcePublishItem.TYPE_NONSOURCE_FOLDER)
			return true;
		return false;
	}
    
	public boolean getIsSourceFolder()
	{
		int type = getType();
		if (type == ISourcePublishItem.TYPE_PROJECT_PACKAGE_FOLDER
				|| type == ISourcePublishItem.TYPE_CLASSPATH_FOLDER)
			return true;
		return false;
	}
	
	public boolean getIsClasspathFolder()
	{
		if (getType() == ISourcePublishItem.TYPE_CLASSPATH_FOLDER)
			return true;
		return false;
	}
    
	public boolean getShouldPublish()
	{
		return myShouldPublish;
	}
	
	/**
	 * Marking true climbs the parent chain and stops at the first parent that is already marked.
	 * Each parent's own call climbs further, so the loop ends after one step. Marking false
	 * changes only this item, never its ancestors or children.
	 */
	public void setShouldPublish(boolean shouldPublish)
	{
		myShouldPublish = shouldPublish;
        if (shouldPublish)
        {
            ISourcePublishItem parent = getParent();
            while (parent != null && !parent.getShouldPublish())
            {
                parent.setShouldPublish(true);
                parent = parent.getParent();
            }
        }
	}
    
    public Iterator getChildIterator()
	{
        return myChildren.iterator();
    }
    
    public ISourcePublishItem[] getChildren()
	{
        return (ISourcePublishItem[])myChildren.toArray(
                new ISourcePublishItem[0]);
    }
    
    private void setType(int type)
	{
    	myType = type;
	}
    
    /**
     * Runs from the constructor, while the parent is still building its own child list.
     */
    void createChildren()
	{
        myChildren = new ArrayList();

        if (getIsFolder())
		{
            assert (myResource instanceof IFolder);
            IFolder folder = (IFolder)myResource;

            try
			{
				IResource[] children = folder.members();
				// Sorting first makes the child list, and both filtered iterators, list folders
				// before files, each group in case-insensitive name order.
				Arrays.sort(children, new FileFolderComparator());
				for (int i = 0; i < children.length; i++)
				{
					IResource resource = children[i];
					
					// Special handling: may need to get the 'real' resource
					// for it's symbolic link in a classpath
					if (getIsClasspathFolder())
					{
						IPath realLocation = resource.getLocation();
						if (realLocation != null)
						{
							IResource realResource;
							if (resource instanceof IFolder)
							{
								realResource =
									ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(realLocation);
							}
							else
							{
								realResource =
									ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(realLocation);
							}
							if (realResource != null)
								resource = realResource;
						}
					}
					
					// Skips special project resources and names beginning with ".", such as
					// ".settings".
					if (!FlexProjectManager.isSpecialResource(resource)
							&& !resource.getName().startsWith(".")) //$NON-NLS-1$
					{
						SourcePublishItem child =
								new SourcePublishItem(myProject, resource, this);
						myChildren.add(child);
					}
				}
				
				// Figure out which folders to include.
				// Since this is done after the fact, recursive calls to
				// get files and folders are possible
				for (int i = 0; i < myChildren.size(); i++)
				{
					SourcePublishItem child = ((SourcePublishItem)myChildren.get(i));
					assert child.myChildren != null;

					// Directories that contain source files are publishable
					if (!(getIsSourceFolder())
							&& isSourceFile(child.getResource().getName()))
					{
						ISourcePublishItem parent = this;
						while (parent != null && !parent.getIsSourceFolder())
						{
							((SourcePublishItem)parent).setType(TYPE_PROJECT_PACKAGE_FOLDER);
							parent = parent.getParent();
						}						
					}
				}
			}
			catch (CoreException e)
			{
		        // On failure the item stays in the tree with whatever children were added,
		        // possibly none.
		        CommonPlugin.log("Source publish: Couldn't read children of folder " + folder.getLocation().toString(), e); //$NON-NLS-1$
			}			
		}
	}

	/**
	 * A name without an extension, such as "README", is never source; "Main.MXML" is.
	 */
	private boolean isSourceFile(String name)
	{
		IPath path = new Path(name);
		String extension = path.getFileExtension();
		if (extension != null)
		{
			for (int i = 0; i < SOURCE_EXTENSIONS.length; i++)
			{
				if (extension.equalsIgnoreCase(SOURCE_EXTENSIONS[i]))
				{
					return true;
				}
			}
			return false;
		}
		else
			return false;
	}
    
    public IResource getResource()
	{
    	return myResource;
    }
	
	public Iterator getChildFileIterator()
	{	
		return getFilteredChildIterator(false);
	}
	
	public Iterator getChildFolderIterator()
	{
		return getFilteredChildIterator(true);
	}

	/**
	 * Package, classpath and non-source folders all count as folders. The result iterates over a
	 * new list, so removing through it leaves the children untouched.
	 */
	private Iterator getFilteredChildIterator(boolean getFolders)
	{
		ArrayList items = new ArrayList();
		
		for (Iterator childIt = getChildIterator(); childIt.hasNext();)
		{
			ISourcePublishItem child = (ISourcePublishItem)childIt.next();

			if (child.getIsFolder() == getFolders)
				items.add(child);
		}
		return items.iterator();
	}
}
