package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.CMCoreActivator;
import org.eclipse.core.runtime.Platform;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.common.Cacher;
import com.adobe.flexbuilder.codemodel.internal.common.ICacheable;
import com.adobe.flexbuilder.codemodel.internal.project.ProjectSource;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.util.ResourceLocalizer;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * ProjectUnitNode represents the nodes which are part of the project unit (that is, the nodes that belong to a 
 * particular project). 
 *
 */

public class ProjectUnitNode extends ContainerNode implements ICacheable
{

	/**
	 * Constructor,
	 */
	public ProjectUnitNode(ProjectSource source, boolean shouldCache)
	{
		// Fields must be set before the cache read, since reading may add children and so fill
		// fFileIndex.
		fSource = source;
		fFileIndex = new HashMap();
		fTimeStamp = 0;
		fShouldCache = shouldCache;
		if (fShouldCache)
			Cacher.readFromCache(this);
	}
	
	/**
	 * Get the project source that this project unit represents.
	 */
	public ProjectSource getSource()
	{
		return fSource;
	}

	/**
	 * @param child the child being added to the tree - used as part of the incremental compilation process.
	 * We keep a reference to the fileNodes directly in the Root node of the tree so we can quickly find them
	 * and apply our changes to the state of the edited nodes
	 * 
	 * @see NodeBase for more details
	 */
	protected void addChild(NodeBase child)
	{
		if (child instanceof IFileNode)
		{
			// The index is keyed by path, so a second node with the same path replaces the first
			// in the map but not in the child list; addFile checks this first to avoid it.
			fFileIndex.put(((IFileNode)child).getPath(), child);
		}
		super.addChild(child);
	}
	
	/**
	 * @param child the child being removed from the tree. Also removes it from the file index.
	 * 
	 * @see NodeBase for more details
	 */
	protected void removeChild(NodeBase child)
	{
		if (child instanceof IFileNode)
		{
			fFileIndex.remove(((IFileNode)child).getPath());
		}
		super.removeChild(child);
	}
	
	/**
	 * Removes all children from the tree, and clears the file map.
	 */
	public void removeAllChildren()
	{
		// The index is cleared along with the children so lookups cannot return removed nodes.
		fFileIndex.clear();
		super.removeAllChildren();
	}
	
	/**
	 * Add a file node to this ProjectUnitNode. One and only one file node is stored for each path. If a file
	 * node with the same path has been previously added, the original one is kept.
	 * @param fileNode The node to add.
	 * 
	 * @see addChild
	 */
	public void addFile(IFileNode fileNode)
	{
		// If a node for this path already exists, the new one is not added, but the MXML package
		// fix below still runs on the node passed in.
		if (findFileNode(fileNode.getPath()) == null)
		{
			addChild((NodeBase)fileNode);
		}
		
		// For MXML file nodes, resolve the name of the implicit component package
		// to the real package name.
		if (fileNode instanceof FileNode)
		{
			// Only files ending in ".mxml" can carry the placeholder package name.
			if (fileNode.getPath().endsWith(".mxml")) //$NON-NLS-1$
			{
				for (int i = 0; i < ((FileNode)fileNode).getChildCount(); ++i)
				{
					final IASNode child = ((FileNode)fileNode).getChild(i);
					if (child instanceof PackageNode)
					{
						((PackageNode)child).resolveComponentPackageName();
					}
				}
			}
		}
	}
	
	/**
	 * Remove a file node from this project unit. If no node is matching the specified path, no change occurs
	 * (and no exception is thrown).
	 * @param sPathName the path of the file node to remove
	 */
	public void removeFile(String sPathName)
	{
		final IFileNode fileNode = findFileNode(sPathName);
		if (fileNode != null)
			removeChild((NodeBase)fileNode);
	}
	
	/**
	 * Remove a file node from this project unit. If no node is matching the specified node, no change occurs
	 * (and no exception is thrown).
	 * @param oldFileNode the fileNode to remove
	 */
	public void removeFile(IFileNode oldFileNode)
	{
		removeFile(oldFileNode.getPath());
	}
	
	/**
	 * Find a file node with the given path name.
	 * @param sPathName The name of the file node to find.
	 * @return The file node that matches, or null if there is no such file node in <code>this</code> tree.
	 */
	public IFileNode findFileNode(String sPathName)
	{
		return (IFileNode) fFileIndex.get(sPathName);
	}
		
	/**
	 * @see com.adobe.flexbuilder.codemodel.internal.common.ICacheable#getCacheFile()
	 */
	public File getCacheFile()
	{
		assert CMFactory.hasLockObject();
		
		String cacheFilePath = CMFactoryInternal.getProjectUnitCacheManager().getOrAddCachePath(fSource);
		ResourceLocalizer rl = new ResourceLocalizer();
		File cacheFile = Platform.getStateLocation(CMCoreActivator.getBundle()).append(
											   "projects/projectUnits/" + cacheFilePath + ".cache" ).toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		return cacheFile;
	}
		
	/**
	 * @see com.adobe.flexbuilder.codemodel.internal.common.ICacheable#getIsDirty()
	 */
	public boolean getIsDirty()
	{
		return fIsDirty;
    }

	/**
	 * @see com.adobe.flexbuilder.codemodel.internal.common.ICacheable#setIsDirty()
	 */
	public void setIsDirty(boolean isDirty)
	{
		fIsDirty = isDirty;
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.internal.common.ICacheable#getTimestamp()
	 */
	public long getTimestamp()
	{
		return fTimeStamp;
	}

	/**
	 * @see com.adobe.flexbuilder.codemodel.internal.common.ICacheable#setTimestamp()
	 */
	public void setTimestamp(long timestamp)
	{
		fTimeStamp = timestamp;
	}

	/**
	 * Go through all the files for this project unit, and check whether the file still exist.
	 * If not, remove it from this projectUnit.
	 * 
	 * -- returns true if some files were found removed from this projectUnitNode.  false if no files were removed.
	 */
	protected boolean removeObsoleteFiles()
	{
		// Collect the paths first, so that children aren't removed while iterating over them.
		ArrayList pathsToRemove = new ArrayList();
		
		// Paths are collected first and removed afterwards, since removing during this loop would
		// shift child indexes and skip entries.
		for (int i=0; i<this.getChildCount(); i++)
		{
			if (this.getChild(i) instanceof FileNode)
			{
				FileNode fileNode = (FileNode) this.getChild(i);

				// Each node's path is checked on the local file system; a node whose file is
				// missing is removed.
				File file = new File (fileNode.getPath());
				if (!file.exists())
				{
					pathsToRemove.add(fileNode.getPath());
				}
			}
		}

		for (int i=0; i<pathsToRemove.size(); i++)
		{
			removeFile((String) pathsToRemove.get(i));			
		}
		
		if (pathsToRemove.size() > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.internal.tree.ISerializable
	 */
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		if (fileNodeClass == null)
		{
			try
			{
				fileNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.FileNode" );
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError( e.getMessage() );
			}
		}
		// Only children of type FileNode are written to the cache.
		writeChildren(fileNodeClass, anOutputStream);
	}
	
	/**
	 * @see com.adobe.flexbuilder.codemodel.internal.tree.ISerializable
	 */
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		if (fileNodeClass == null)
		{
			try
			{
				fileNodeClass = Class.forName( "com.adobe.flexbuilder.codemodel.internal.tree.FileNode" );
			}
			catch (ClassNotFoundException e)
			{
				throw new NoClassDefFoundError( e.getMessage() );
			}
		}
		readChildren(fileNodeClass, anInputStream);

		//update the parents of the children so they don't point to serialized objects but are linked into our parent's tree properly.
		for(int i = 0; i < getChildCount(); i++)
		{
			FileNode fileNode;
			fileNode = (FileNode) getChild(i);
			fileNode.setParent(this);
		}
	}
	
	/**
	 * Write this project unit to the cache, if caching is enabled.
	 */
	public void close()
	{
		if (fShouldCache)
			Cacher.writeToCache(this);
	}
	
	/**
	 * Override the getParent implementation in the nodebase class: when the parent is a shared project root,
	 * return its current project root instead.
	 * @see com.adobe.flexbuilder.codemodel.tree.IASNode
	 */
	public IASNode getParent()
	{
		IASNode parent = super.getParent();
		// Through a shared root, the parent reported is that root's current project root, not the
		// shared node.
		if (parent instanceof SharedProjectRootNode)
		{
			return ((SharedProjectRootNode)parent).getCurrentProjectRoot();
		}
		else
		{
			return parent;
		}
	}
	
	public String toString()
	{
		return this.getNodeType() + ": " + fSource.getPath(); // $NON-NLS-1$
	}
	
	/////////////////////////
	// => Private data

	private boolean fShouldCache;
	private ProjectSource fSource;				//< The source associated with this project unit
	
	protected HashMap fFileIndex;				//< Map of path names to the file node for that path name.
												//  Keys are Strings, values are file nodes.
	
	protected long fTimeStamp;
	protected boolean fIsDirty;                 //< Flag whether saved file is dirty
	
	static Class fileNodeClass; //Class cache. avoids repeated class lookups when reflecting.

	/**
	 * Drops the files read from the cache, as if no cache had been read.
	 */
	public void resetCache()
	{
		removeAllChildren();
		fFileIndex.clear();
		fTimeStamp = 0;
		fIsDirty = false;
	}

	private double fVersion;

	public void setVersion(double anAdapterVersion)
	{
		fVersion = anAdapterVersion;
	}

	public double getVersion()
	{
		return fVersion;
	}
}
