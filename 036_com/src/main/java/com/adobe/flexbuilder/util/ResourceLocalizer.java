package com.adobe.flexbuilder.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * There are a number of places in Flash Builder where a straightforward Eclipse resource
 * manipulation just doesn't cut it.  Usually these are resources which will ultimately live
 * in the compiler area in a compound directory format.  For now we operate on the resources
 * outside of Eclipse and refresh at the end.  This class collects some of the code which was
 * duplicated in various places to produce a single interface.
 */
public class ResourceLocalizer {
	
	/**
	 * A utility method for getting a File handle given a file path within a plugin's state location,
	 * @param plugin
	 * @param filePath
	 * @return
	 */
	public File getFileInStateLocation(final org.eclipse.core.runtime.Plugin plugin, final String filePath) {
		final IPath statePath = plugin.getStateLocation(); 
		final IPath fileLocation = statePath.append(filePath);
		final File result = fileLocation.toFile();
		return result;		
	}
	
	/**
	 * Extract a zip file embedded in the specified plugin into the specified container.
	 * If "overwrite" is true, always overwrite files.  Otherwise, only overwrite if the
	 * zip entry's last modified timestamp differs from the file's.  If
	 * a monitor is passed in, it will be called back.
	 * 
	 * @param plugin				The plugin owning the resource, used to get an InputStream
	 * @param resourceName			The resource to open as a zip file within the plugin
	 * @param destinationContainer	The container where files should be written
	 * @param overwrite				When true, ignore timestamp differences when copying
	 * @param monitor				(optional) A progress monitor
	 * @return
	 */
	public IStatus expandArchive(final org.eclipse.core.runtime.Plugin plugin, final String resourceName,
			final IContainer destinationContainer, boolean overwrite, final IProgressMonitor monitor) {
		
		// A failure to open the archive returns before the try/finally, so there is no stream to
		// close on that path.
		ZipInputStream zipIn = null;
		try {
			zipIn = openArchive(plugin, resourceName);
		} catch (IOException e) {
			return createErrorStatus(plugin, e.getMessage(), e);
		}
		
		try {
			// Entries are written through java.io against the container's file system location, so
			// the workspace learns of them only through the refresh below.
			final File destinationDirectory = destinationContainer.getLocation().toFile();
			final IStatus result = writeEntries(plugin, destinationDirectory, zipIn, overwrite, monitor);
			// The refresh runs even when writeEntries reported an error, so files written before
			// the failure still become visible to the workspace.
			try {
				// now that we're done, refresh
				destinationContainer.refreshLocal(IResource.DEPTH_INFINITE, monitor);
			} catch (CoreException ce) {
				// A refresh failure replaces the result only when extraction succeeded; an earlier
				// extraction error takes precedence and the refresh error is dropped.
				if (result.isOK()) {
					final String errMessage = "Error occurred refreshing " + destinationContainer;
					return createErrorStatus(plugin, errMessage, ce);
				}
			}
			return result;
		} finally {
			if (zipIn != null) {
				try {
					zipIn.close();
				} catch (IOException ioe) {
					// CONSIDER -- pass this up as a warning?
				}
			}
		}
	}
	
	/**
	 * Extract a zip file embedded in the specified plugin into the destination path within
	 * the plugin state area.  Existing files are only overwritten when their timestamps differ
	 * from the zip entries.
	 *  
	 * @param plugin					The plugin owning the resource, used to get an InputStream
	 * @param resourceName				The resource to open as a zip file within the plugin
	 * @param destinationPathRelative	The path, relative to the plugin state area, to copy into
	 * @return
	 */
	public IStatus expandArchive(final org.eclipse.core.runtime.Plugin plugin, final String resourceName,
			final String destinationPathRelative) {
		// No monitor is passed, and existing files are replaced only when their timestamp differs
		// from the zip entry.
		final IStatus result = expandArchive(plugin, resourceName, destinationPathRelative, false, null);
		return result;
	}
	
	/**
	 * Extract a zip file embedded in the specified plugin into the destination path within
	 * the plugin state area.  If overwrite is true, then always overwrite files.  Otherwise,
	 * only overwrite if the timestamp for a given entry differs from the file on disk.
	 * 
	 * @param plugin					The plugin owning the resource, used to get an InputStream
	 * @param resourceName				The resource to open as a zip file within the plugin
	 * @param destinationPathRelative	The path, relative to the plugin state area, to copy into
	 * @param overwrite					When true, ignore timestamp differences when copying
	 * @param monitor					(optional) A progress monitor
	 * @return
	 */	
	public IStatus expandArchive(final org.eclipse.core.runtime.Plugin plugin, final String resourceName,
			final String destinationPathRelative, boolean overwrite, final IProgressMonitor monitor) {
		
		// TODO: this dupes a lot of code with the method above where one has a destination container
		// would be nice to collapse it somehow.
		
		ZipInputStream zipIn = null;
		// The destination is created after the archive opens, so a missing resource never leaves
		// an empty directory in the state area.
		File destinationDirectory = null;

		try {
			zipIn = openArchive(plugin, resourceName);
		} catch (IOException e) {
			return createErrorStatus(plugin, e.getMessage(), e);
		}
		
		try {
			try {
				destinationDirectory = createDestinationDirectory(plugin, destinationPathRelative);
			} catch (FileNotFoundException e) {
				return createErrorStatus(plugin, e.getMessage(), e);
			}
			
			final IStatus result = writeEntries(plugin, destinationDirectory, zipIn, overwrite, monitor);
			return result;
		} finally {
			if (zipIn != null) {
				try {
					zipIn.close();
				} catch (IOException e) {
					// CONSIDER -- should this be returned as a warning?  Or only if result is OK?
				}
			}
		}
	}
	
	/**
	 * Copy a resource embedded in the specified plugin into the specified destination container.  If preserveRootPathNames is true, directories
	 * are created as appropriate from the resource location.  If overwrite is true, always overwrite files.  Otherwise, only overwrite if the
	 * resource is not older than the file as determined by the last modified timestamp.  If a monitor is passed in, it will be called back.
	 * 
	 * @param plugin					The plugin owning the resource
	 * @param resourceName				The resource within the plugin to copy
	 * @param destinationContainer		The container where files should be written
	 * @param preserveRootPathNames		When true, create directory structures as needed by the resource
	 * @param overwrite					When true, ignore timestamp differences when copying
	 * @return
	 */
	public IStatus copyResource(final org.eclipse.core.runtime.Plugin plugin, final String resourceName,
			final IContainer destinationContainer, boolean preserveRootPathNames, boolean overwrite, final IProgressMonitor monitor) {

		final URL resource = plugin.getBundle().getEntry(resourceName);
		if (resource == null) {
			// A missing resource is reported before anything is created or refreshed.
			return createErrorStatus(plugin, "Could not locate resource " + resourceName, null);
		}
		final File destinationDirectory = destinationContainer.getLocation().toFile();
		// The copy result is kept so that a later refresh failure reports an error only when the
		// copy itself succeeded.
		final IStatus result = copyURLToFile(plugin, resource, destinationDirectory, resourceName, preserveRootPathNames, overwrite);
		try {
			// now that we're done, refresh
			destinationContainer.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (CoreException ce) {
			if (result.isOK()) {
				final String errMessage = "Error occurred refreshing " + destinationContainer;
				return createErrorStatus(plugin, errMessage, ce);
			}
		}
		return result;
	}
	
	/**
	 * Copy a resource embedded in the specified plugin into the destination path within the plugin state area.  If preserveRootPathNames is
	 * true, directories are created as appropriate from the resource location.  If overwrite is true, always overwrite files.  Otherwise,
	 * only overwrite if the resource is not older than the file on disk.
	 * 
	 * @param plugin					The plugin owning the resource
	 * @param resourceName				The resource within the plugin to copy
	 * @param destinationPathRelative	The path within the plugin's state area to copy to
	 * @param preserveRootPathNames		When true, create directory structures as needed by the resource
	 * @param overwrite					When true, ignore timestamp differences when copying
	 * @return
	 */	
	public IStatus copyResource(final org.eclipse.core.runtime.Plugin plugin, final String resourceName,
			final String destinationPathRelative, boolean preserveRootPathNames, boolean overwrite) {
		
		final URL resource = plugin.getBundle().getEntry(resourceName);
		if (resource == null) {
			return createErrorStatus(plugin, "Could not locate resource " + resourceName, null);
		}
		File destinationDirectory = null;
		try {
			destinationDirectory = createDestinationDirectory(plugin, destinationPathRelative);
		} catch (FileNotFoundException e) {
			return createErrorStatus(plugin, e.getMessage(), e);
		}
		
		final IStatus result = copyURLToFile(plugin, resource, destinationDirectory, resourceName, preserveRootPathNames, overwrite);
		return result;
	}

	/**
	 * Copy the specified url to the destination directory.  Pass in a relative filename
	 * to be used with the destination directory as needed to preserve the directory structure.
	 * 
	 * @param plugin
	 * @param resourceURL
	 * @param destinationDirectory
	 * @param destinationFilenameRelativeToBase
	 * @param perserveIntermediateDirectories
	 * @param overwrite
	 * @return
	 */
	private IStatus copyURLToFile(final org.eclipse.core.runtime.Plugin plugin, final URL resourceURL, 
								final File destinationDirectory,final String destinationFilenameRelativeToBase,
								final boolean perserveIntermediateDirectories, final boolean overwrite) {
		
		// With preserved directories the full resource name is kept under the destination, e.g.
		// "a/b/c.txt" becomes dest/a/b/c.txt; otherwise only "c.txt" is used, directly in dest.
		File outfile = new File (destinationDirectory, destinationFilenameRelativeToBase);
		if (perserveIntermediateDirectories) {
			File outputDirectory = outfile.getParentFile();
			if (!outputDirectory.exists()) {
				outputDirectory.mkdirs();
				if (!outputDirectory.exists()) {
					return createErrorStatus(plugin, "Could not create output directory " + outputDirectory, null);
				}
			}					
		} else {
			String filename = outfile.getName();
			outfile = new File(destinationDirectory, filename);
		}
				
		// writing the file is a bit of work.  It's worth checking the timestamp first to avoid doing all this work
		// if the source hasn't changed.  Here goes!
		try {
			if (!overwrite) {
				final URLConnection connection = resourceURL.openConnection();
				// A resource that reports 0 here is never older than an existing file, so it is
				// copied every time.
				final long resourceLastModified = connection.getLastModified(); // TODO: this can be 0 for jars, hack around?
				final long destinationLastModified = outfile.lastModified();
				// The copy is skipped only when the resource is strictly older than the file.
				// Equal times still copy, and a missing file reports 0 so it always copies.
				if (resourceLastModified < destinationLastModified) {
					return Status.OK_STATUS;
				}
			}
		} catch (IOException e) {
			// if this fails, just plow ahead
		}
		
		// A failure while reading the timestamp is ignored and the copy proceeds as if overwrite
		// were set.
		InputStream in = null;
		OutputStream out = null;
		try {
			in = resourceURL.openStream();
			out = new FileOutputStream(outfile);
		} catch (IOException e1) {
			// Only the input can be open here, because the output is created second and its
			// failure is what reached this block.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// better be all durn closed...
				}
			}
			return createErrorStatus(plugin, e1.getMessage(), e1);			
		}
		
		final byte[] buffer = new byte[8192];
		try {
			int read = in.read(buffer, 0, buffer.length);
			// A read of 0 also ends the loop, as does -1 at end of stream.
			while (read > 0) {
				out.write(buffer, 0, read);
				read = in.read(buffer, 0, buffer.length);
			}
		} catch (IOException e) {
			// Returning from the try still runs the finally below, so both streams are closed on
			// error.
			return createErrorStatus(plugin, e.getMessage(), e);
		} finally { // wrap in finally to be sure the streams are closed
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing useful to do if the input won't close
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// should report this back maybe?
				}
			}
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Open the given resource in the specified plugin as an inputstream.
	 * @param plugin
	 * @param resourceName
	 * @return
	 * @throws IOException
	 */
	public InputStream getInputStream(final org.eclipse.core.runtime.Plugin plugin, final String resourceName) throws IOException {
		final URL resource = plugin.getBundle().getEntry(resourceName);
		if (resource == null) {
			return null;
		}
		return resource.openStream();
	}
	
	/**
	 * Helper for making an error status
	 * @param plugin
	 * @param message
	 * @param e
	 * @return
	 */
	private IStatus createErrorStatus(final org.eclipse.core.runtime.Plugin plugin, final String message, final Exception e) {
		// Every error from this class uses code 1 and the bundle's symbolic name as its plugin id.
		return new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), 1, message, e);
	}	
	
	/**
	 * Write the zip entries.
	 * CONSIDER: figure out how to get URL.openStream for zip entries working.  It would make a lot more sense.
	 * 
	 * @return
	 */
	private IStatus writeEntries(final org.eclipse.core.runtime.Plugin plugin, final File destinationDirectory, final ZipInputStream zipIn, final boolean overwrite, final IProgressMonitor monitor) {
		
		// The entry count is not known up front, so work is reported one unit per entry with no
		// total.
		if (monitor != null) {
			monitor.beginTask("Copying resources", IProgressMonitor.UNKNOWN);
		}
				
		IStatus result = Status.OK_STATUS;
		try {
			ZipEntry zipEntry = null;
			try {
				zipEntry = zipIn.getNextEntry();
			} catch (IOException e) {
				return createErrorStatus(plugin, e.getMessage(), e);
			}
			final byte[] buffer = new byte[8192];
			while (zipEntry != null) {
				// file handle for the entry
				final File outfile = new File(destinationDirectory, zipEntry.getName());
				// see if the entry is a directory or a file and write it
				if (zipEntry.isDirectory()) {
					// directory
					result = firstError(result, createDirectory(plugin, outfile));
				} else { // zipEntry is a file
					// first make sure the directory exists (it might not if the zip doesn't contain directories)
					final File outputDirectory = outfile.getParentFile();
					if (outputDirectory != null && !outputDirectory.exists()) {
						// The first failing status from createDirectory and createFile is returned, but one
						// failed entry does not stop extraction of the others.
						result = firstError(result, createDirectory(plugin, outputDirectory));
					}
					result = firstError(result, createFile(plugin, zipIn, zipEntry, buffer, outfile, overwrite));
				}
				
				if (monitor != null) {
					monitor.worked(1);
				}
				
				try {
					zipEntry = zipIn.getNextEntry();
				} catch (IOException e) {
					return createErrorStatus(plugin, e.getMessage(), e);
				}
			}
		} finally {
			// done() runs on every exit path, including the early error returns, to balance
			// beginTask.
			if (monitor != null) {
				monitor.done();
			}
		}
		return result;
	}
	
	/**
	 * Writes the current zip entry's bytes from zipIn to file and sets the file time to the entry
	 * time. That makes the equality check below skip it on the next run.
	 */
	private IStatus createFile(final org.eclipse.core.runtime.Plugin plugin, final ZipInputStream zipIn, final ZipEntry zipEntry, final byte buffer[], final File file, final boolean overwrite) {

		// writing the file is a bit of work.  It's worth checking the timestamp first to avoid doing all this work
		// if the source hasn't changed.  Here goes!
		if (!overwrite && file.exists()) {
			final long entryLastModified = zipEntry.getTime();
			final long destinationLastModified = file.lastModified();
			// Equality, not ordering, is checked, because the file time is copied from the entry
			// on each write.
			if (entryLastModified == destinationLastModified) {
				return Status.OK_STATUS;
			}
		}
					
		OutputStream out = null;
		boolean canBail = false;
		try {
			out = new FileOutputStream(file);
			// canBail stays false until the whole entry is copied, so a close failure after a
			// write error does not hide the write error.
			canBail = false;
		} catch (FileNotFoundException fnfe) {
			return createErrorStatus(plugin, "Could not open " + file + " for writing.", fnfe);
		}
		try {
			int read = zipIn.read(buffer);
			while (read > 0) {
				out.write(buffer, 0, read);
				read = zipIn.read(buffer, 0, buffer.length);
			}
			canBail = true;
		} catch (IOException e) {
			return createErrorStatus(plugin, "Could not write to " + file, e);
		} finally { // wrap in finally to be sure the streams are closed
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					if (canBail) {
						return createErrorStatus(plugin, "Could not close " + file, e);
					}
				}
			}
			// Only a completely written file gets the entry's timestamp.
			if (canBail) {
				file.setLastModified(zipEntry.getTime());
			}
		}
		
		return Status.OK_STATUS;
	}
	
	private static IStatus firstError(final IStatus current, final IStatus next) {
		return current.isOK() ? next : current;
	}
	
	private IStatus createDirectory(final org.eclipse.core.runtime.Plugin plugin, final File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
			if (!dir.exists()) {
				return createErrorStatus(plugin, "Could not create directory " + dir, null);
			}
		}
		return Status.OK_STATUS;
	}
	
	/**
	 * Open the given archive in the specified plugin as a zip stream.
	 * @param plugin
	 * @param archiveFileName
	 * @return
	 * @throws IOException
	 */
	private ZipInputStream openArchive(final org.eclipse.core.runtime.Plugin plugin, final String archiveFileName) throws IOException {
				
		final URL defaultAppFile = plugin.getBundle().getEntry(archiveFileName);
		if (defaultAppFile == null) {
			// A missing entry is reported as an IOException so callers handle it the same way as a
			// failed open.
			throw new IOException("Could not find " + archiveFileName);
		}
		
		InputStream in = null;
		in = defaultAppFile.openStream();				
		// The caller owns the returned stream and must close it; closing it also closes the bundle
		// stream.
		return new ZipInputStream(in);
	}
	
	/**
	 * Given a path relative to the plugin state location, ensure that the destination directory exists or can be created
	 * @param plugin
	 * @param relativePath
	 * @return
	 * @throws FileNotFoundException
	 */
	private File createDestinationDirectory(final org.eclipse.core.runtime.Plugin plugin, final String relativePath) throws FileNotFoundException {
		// An existing path is accepted as it is, even if it is a file rather than a directory.
		final File retval = getFileInStateLocation(plugin, relativePath);
		if (!retval.exists()) {
			retval.mkdirs();
			// exists() is checked again instead of trusting mkdirs, so a directory made
			// concurrently still counts as success.
			if (!retval.exists()) {
				throw new FileNotFoundException("Could not create destination directory " + retval);
			}
		}
		return retval;
	}
}
