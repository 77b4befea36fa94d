/*
 * Lists the resources inside a workspace folder and keeps a nested folder only when it lies under
 * a source container of the current ActionScript project and holds at least one valid file or
 * subfolder, checked recursively. The filter list holds a new SFileExtractor and this extractor
 * itself. As a result, extractChildren applies the file rules to files and this folder rule to
 * nested folders. A folder whose members cannot be read is treated as empty.
 */
package com.adobe.flexbuilder.ajaxbridge.extract;

import com.adobe.flexbuilder.ajaxbridge.AjaxBridge;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Extract folder only if its valid and if it has children after filtering
 */
public class SFolderExtractor extends SAbstractExtractor
{
	public SFolderExtractor ()
	{
		init ();
	}

	/**
	 * Retrieve the filesystem structure from a folder. This structure is post-processed later on
	 * */
	@Override
	public Object[] extractRawChildren (Object parent)
	{
		IResource[] ret = new IResource[0];

		if (AjaxBridge.isFolder (parent))
		{
			ret = getChildren ((IContainer) parent);
		}

		return ret;
	}

	@Override
	public boolean isCompatible (Object element)
	{
		return AjaxBridge.isFolder (element);
	}

	@Override
	public boolean isValid (Object element)
	{
		return isValidFolder (element);
	}

	private IResource[] getChildren (IContainer container)
	{
		IResource[] ret = new IResource[0];

		try
		{
			ret = container.members ();
		}
		catch (CoreException e)
		{
			// The CoreException is logged and the empty array is kept, so an unreadable folder
			// counts as having no children.
			GlobalLog.log (null, e);
		}

		return ret;
	}

	private void init ()
	{
		SAbstractExtractor fileFilter = new SFileExtractor ();
		// Adding this instance as its own filter makes extractChildren call isValidFolder on every
		// child folder.
		SAbstractExtractor folderFilter = this;

		this.addExtractFilter (fileFilter);
		this.addExtractFilter (folderFilter);
	}

	private boolean isValidFolder (Object input)
	{
		/**
		 * Avoid navigating folders that are not part of the source
		 */
		boolean isSrcRelated = AjaxBridge.getCurrentActionScriptProject ()
			.isDescendentOfSourceContainer ((IContainer) input);

		// Folder type, source membership and a non-empty valid subtree must all hold.
		// validateFolder walks the subtree, so it runs last in the condition.
		if (AjaxBridge.isFolder (input) && isSrcRelated && validateFolder ((IContainer) input))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	private boolean validateFolder (IContainer folder)
	{
		boolean ret = false;
		IResource[] raw = getChildren (folder);
		boolean hasChildren = (raw.length != 0);
		boolean hasValidChildren = false;

		if (hasChildren)
		{
			// Nested folders recurse through isValidFolder and validateFolder. For a chain
			// src/a/b/x.as, b is valid if x.as passes the file check, and that in turn makes a
			// valid.
			SFolderExtractor tmpFoldExtr = new SFolderExtractor ();
			SFileExtractor tmpFileExtr = new SFileExtractor ();

			for (int i = 0; i < raw.length; i++)
			{
				IResource child = raw[i];

				switch (child.getType ())
				{
					case IResource.FILE:
						hasValidChildren = tmpFileExtr.isValid (child);
						break;
					case IResource.FOLDER:
						hasValidChildren = tmpFoldExtr.isValid (child);
						break;
					default:
						hasValidChildren = false;
						break;

				}

				// One valid child is enough, so the scan stops at the first one.
				if (hasValidChildren)
				{
					break;
				}
			}
		}

		// An empty folder never sets hasValidChildren, so it is rejected. A folder whose children
		// all fail is rejected too.
		ret = hasChildren && hasValidChildren;

		return ret;
	}
}
