package com.adobe.flexbuilder.editors.derived.editor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.PlatformUI;

/**
 * Editor input of a file that belongs to no workspace project (e.g. a source file of an SDK
 * or of a library), opened from its path in the file system.
 */
public class FlexProjectlessFileInput extends PlatformObject implements IPathEditorInput, IStorageEditorInput
{
	/**
	 * The file alone defines the input's identity: equals and hashCode compare only this file, so
	 * the workbench can match the input to an editor already open on the same file.
	 */
	private final File fFile;

	public FlexProjectlessFileInput(File file)
	{
		fFile = file;
	}

	public File getFile()
	{
		return fFile;
	}

	public IPath getPath()
	{
		return new Path(fFile.getAbsolutePath());
	}

	public boolean exists()
	{
		return fFile.exists();
	}

	public ImageDescriptor getImageDescriptor()
	{
		// The icon is the one registered for the file's name, typically by its extension.
		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(fFile.getName());
	}

	public String getName()
	{
		return fFile.getName();
	}

	public IPersistableElement getPersistable()
	{
		// Null: the input is not saved with the workbench state, so its editor is not restored on
		// restart.
		return null;
	}

	public String getToolTipText()
	{
		return fFile.getAbsolutePath();
	}

	public IStorage getStorage() throws CoreException
	{
		return new FileStorage();
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof FlexProjectlessFileInput && ((FlexProjectlessFileInput)obj).fFile.equals(fFile);
	}

	@Override
	public int hashCode()
	{
		return fFile.hashCode();
	}

	/**
	 * The content of the file, read-only.
	 */
	private class FileStorage extends PlatformObject implements IStorage
	{
		public InputStream getContents() throws CoreException
		{
			try
			{
				// Each call opens a new stream, which the caller must close.
				return new FileInputStream(fFile);
			}
			catch (FileNotFoundException e)
			{
				// A missing or unreadable file surfaces as an error status that carries the file's
				// message.
				throw new CoreException(new Status(IStatus.ERROR, "com.adobe.flexbuilder.editors.derived", //$NON-NLS-1$
						e.getMessage(), e));
			}
		}

		public IPath getFullPath()
		{
			return getPath();
		}

		public String getName()
		{
			return fFile.getName();
		}

		public boolean isReadOnly()
		{
			// Always read-only: this storage only reads the file and never writes to it.
			return true;
		}
	}
}
