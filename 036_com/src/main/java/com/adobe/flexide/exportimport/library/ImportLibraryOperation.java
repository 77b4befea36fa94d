package com.adobe.flexide.exportimport.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Imports the components and assets of a library archive (FXPL) into a folder of an existing
 * project: the files under the archive's source folder (src/) go below the folder, keeping their
 * package folders. Files that exist are replaced.
 */
public class ImportLibraryOperation extends WorkspaceModifyOperation
{
	/**
	 * Only entries under this prefix are imported; the prefix is stripped from their paths.
	 */
	private static final String SOURCE_FOLDER = "src/"; //$NON-NLS-1$

	private final String libraryArchive;
	private final IFolder destination;

	public ImportLibraryOperation(String libraryArchive, IFolder destination)
	{
		this.libraryArchive = libraryArchive;
		this.destination = destination;
	}

	@Override
	protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException
	{
		if (monitor == null)
			monitor = new NullProgressMonitor();
		ZipInputStream in = null;
		try
		{
			in = new ZipInputStream(new FileInputStream(libraryArchive));
			ZipEntry entry;
			// Cancellation is checked once per entry. Files already written stay in place.
			while ((entry = in.getNextEntry()) != null)
			{
				if (monitor.isCanceled())
					throw new InterruptedException();
				String name = entry.getName();
				// Folder entries are skipped because folders are created from each file's parent.
				if (entry.isDirectory() || !name.startsWith(SOURCE_FOLDER) || name.indexOf("..") >= 0) //$NON-NLS-1$
					continue;
				// For example, "src/com/x/A.mxml" becomes "com/x/A.mxml" below the destination.
				IPath relative = new Path(name.substring(SOURCE_FOLDER.length()));
				IFile file = destination.getFile(relative);
				// Parent folders must exist before the file can be created.
				createFolders(file.getParent(), monitor);
				// Only the current entry is read, since the zip stream ends each entry with -1.
				// The bytes are buffered so that IFile.create or setContents, which close the
				// stream they get, cannot close the archive.
				InputStream contents = new ByteArrayInputStream(readAll(in));
				if (file.exists())
					file.setContents(contents, true, true, monitor);
				else
					file.create(contents, true, monitor);
			}
			// Refreshes the whole destination tree once after all entries are written.
			destination.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		}
		catch (IOException e)
		{
			// I/O failures reach the caller wrapped, as WorkspaceModifyOperation expects.
			throw new InvocationTargetException(e);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					// A failure while closing is ignored so it cannot mask the outcome of the
					// import.
					in.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	private static void createFolders(IContainer container, IProgressMonitor monitor) throws CoreException
	{
		// Recursion stops at an existing container or at the project, which is not an IFolder.
		if (container.exists() || !(container instanceof IFolder))
			return;
		// Parents are created first, top down.
		createFolders(container.getParent(), monitor);
		((IFolder)container).create(true, true, monitor);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
