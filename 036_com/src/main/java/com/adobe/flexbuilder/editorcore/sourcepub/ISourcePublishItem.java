package com.adobe.flexbuilder.editorcore.sourcepub;

import java.util.Iterator;

import org.eclipse.core.resources.IResource;

/**
 *   Interface for a resource that may or may not be published to the bin.
 * 
 */
public interface ISourcePublishItem
{
	/**
	 * Values returned by getType.
	 */
	public static final int TYPE_FILE = 1;
	public static final int TYPE_PROJECT_PACKAGE_FOLDER = 2;
	public static final int TYPE_MAIN_SOURCE_FOLDER = 3;
	public static final int TYPE_SOURCEPATH_FOLDER = 4;
	public static final int TYPE_NONSOURCE_FOLDER = 5;
	
	/**
	 * Get the IResource object held by this ISourcePublishItem wrapper.
	 * @return the IResource for this item
	 */
	public IResource getResource();
	
	/**
	 * Get the kind of this item.
	 * @return one of the TYPE_ constants
	 */
	public int getType();
	
	/**
	 * Get the ISourcePublishItem parent (could be another folder
	 * or the IProject) for this item.
	 * @return the ISourcePublishItem representing the parent.
	 */
	public ISourcePublishItem getParent();
	
	/**
	 * Does this wrapper (and its underlying resource) represent
	 * a folder?
	 * @return true if it's a folder, false otherwise
	 */
	public boolean getIsFolder();
	
	/**
	 * Does this wrapper (and its underlying resource) represent
	 * a source folder?
	 * @return true if it's a source folder, false otherwise
	 */
	public boolean getIsSourceFolder();
	
	/**
	 * Does this wrapper (and its underlying resource) represent
	 * a sourcepath folder?
	 * @return true if it's a sourcepath folder, false otherwise
	 */
	public boolean getIsSourcepathFolder();
	
	/**
	 * Get whether or not this wrapper (and its underlying resource)
	 * will be published to the bin.
	 * @return a boolean indicating whether or not these resources
	 * will indeed be published
	 */
	public boolean getShouldPublish();
	
	/**
	 * Get whether or not this wrapper (and its underlying resource)
	 * are a server-side artifact (e.g. a file that's a <models> element
	 * for a Flex Data Service).
	 * @return a boolean indicating whether or not this is a server-side
	 * artifact
	 */
	public boolean isServerSideArtifact();
	
	/**
	 * Set whether or not this wrapper (and its underlying resource)
	 * should be published to the bin.
	 * @param shouldPublish the desired publishability
	 */
	public void setShouldPublish(boolean shouldPublish);

	/**
	 * Get an Iterator across all the child resource wrappers 
	 * of this folder or project. This iterator iterates over elements
	 * of type ISourcePublishItem.
	 * 
	 * @return the new Iterator
	 */
	public Iterator<? extends ISourcePublishItem> getChildIterator();
	
	/**
	 * Get an array of all the child resource wrappers
	 * of this folder or project.
	 * 
	 * @return the newly generated array of resources
	 */
	public ISourcePublishItem[] getChildren();

	/**
	 * Get an Iterator across all the child resource wrapper
	 * <b>files</b> of this folder or project. This iterator 
	 * iterates over elements of type ISourcePublishItem
	 * that represent files.
	 * 
	 * @return the new Iterator 
	 */
	public Iterator<ISourcePublishItem> getChildFileIterator();
	
	
	/**
	 * Get an Iterator across all the child resource wrapper
	 * <b>folders</b> of this folder or project. This iterator 
	 * iterates over elements of type ISourcePublishItem
	 * that represent folders.
	 * 
	 * @return the new Iterator 
	 */
	public Iterator<ISourcePublishItem> getChildFolderIterator();
}
