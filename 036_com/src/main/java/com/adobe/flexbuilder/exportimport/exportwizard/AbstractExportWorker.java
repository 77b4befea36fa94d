package com.adobe.flexbuilder.exportimport.exportwizard;

import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.fxp.FXP;
import com.adobe.flexbuilder.project.fxp.FXPUtility;
import com.adobe.flexbuilder.project.fxp.ProjectExportUtility;
import com.adobe.flexbuilder.project.internal.SourcePathLinkUpdater;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Abstract class that does the work for doing an export of ActionScript or Flex
 * Files. Code is shared by both types of export. Subclasses deal with slight
 * differences and localization.
 * 
 */
public abstract class AbstractExportWorker
{

	/**
	 * filesToModify is reassigned on each zip export and entries are removed from it as files are
	 * written, so it is only valid during one createZipArchive run.
	 */
	private ExportModel model; // Model that contains state information related
	// to the export.
	private Set<IPath> filesToModify; // Files that are special and should be
	// handled in the zip archive.

	/**
	 * Source-path linked folders, mapped from their path inside the archive
	 * to their real location.
	 */
	protected Map<String, IPath> replacements = new HashMap<String, IPath>();
	
	/**
	 * 
	 * @param model
	 *            model that stores the state of the export
	 */
	public AbstractExportWorker(ExportModel model)
	{
		this.model = model;
	}

	/**
	 * Create the archive for the flex project that is being exported.
	 * 
	 * @param monitor
	 *            progress monitor to keep track of the progress
	 * @throws CoreException
	 * @return true if the archive creation was successful
	 */
	public boolean createArchive(IProgressMonitor monitor) throws CoreException
	{
	    boolean success = true;
	    
	    // Only FXP-capable projects go through FXP; everything else falls back to a plain zip of
	    // the workspace resources.
	    if (model.getProject().supportsFXP())
	    {
    	    // If project support FXP format we have to create FXP
	     	success = this.createFXPArchive(monitor);
	    }
	    else
	    {
	        // Otherwise we should create a .zip file
	        success = this.createZipArchive(monitor);
	    }
	    
	    return success;
	}

	/**
	 * Create the archive for the flex project that is being exported.
	 * 
	 * @param monitor
	 *            progress monitor to keep track of the progress
	 * @throws CoreException
	 * @return true if the archive creation was successful
	 */
	public boolean createZipArchive(IProgressMonitor monitor) throws CoreException
	{
		boolean success = true;
		monitor.worked(10);
		// This returns a null set if there are no files to modify.
		// If there is no set of files to modify we don't need to do
		// any special checking in the addFiles algorithm.
		filesToModify = getFilesToModify();
		FileOutputStream f = null;

		try {
			File zipFile = model.getFileName().toFile();
			// The parent folders are created first so that the output stream can be opened for a
			// destination in a folder that does not yet exist.
			zipFile.getParentFile().mkdirs();

			f = new FileOutputStream(zipFile);
			monitor.subTask(""); //$NON-NLS-1$
			// Layering is file, then Adler32 checksum, then zip, then buffer; entries are written
			// to zos directly, so the buffer only matters for closing the whole chain.
			CheckedOutputStream csum = new CheckedOutputStream(f, new Adler32());
			ZipOutputStream zos = new ZipOutputStream(csum);
			BufferedOutputStream out = new BufferedOutputStream(zos);
			
			zos.setComment("Export project: " + model.getProject().getProject().getName()); //$NON-NLS-1$
			
			// Full path of the project; resources below it are added
			// relative to the workspace root.
        	IPath prefix = model.getProject().getProject().getFullPath();
		
			// Lookups start at the workspace root with the project's full path, so linked folders
			// are resolved through the workspace rather than the file system.
			addChildren(zos, model.getProject().getProject().getWorkspace().getRoot(),
					prefix, monitor);

			// Subclass extras are appended after all project entries and before the stream is
			// closed.
			addNewFiles(zos);
			// Closing the outermost stream finishes the zip central directory; the close of f in
			// the finally block only covers the failure path.
			out.close();
		} catch (IOException e) {
			GlobalLog.log(Messages.getString("export.errorDialogMessage"), //$NON-NLS-1$
					e);
			showError();
			success = false;
		}
		finally
		{
			try {
				if (f != null)
					f.close();
				
				// Reports progress even when the export failed, so the monitor total stays
				// consistent.
				monitor.worked(10);
			} catch (IOException e) {
				GlobalLog.log(Messages.getString("export.errorDialogMessage"), //$NON-NLS-1$
						e);
			}
		}
		
		return success;
	}

	/**
	 * Create .fxp archive
	 * @param monitor
	 * @return true if archive created successfully
	 * @throws CoreException
	 */
	public boolean createFXPArchive(IProgressMonitor monitor) throws CoreException
	{
	    boolean success = true;
	    FXP fxp = null;
	    
	    // get destination for file
        File zipFile = model.getCorrectedFileName().toFile();

        try
	    {
	        // create FXP
	        String outputPath = zipFile.getAbsolutePath();
	        IActionScriptProject asProject = model.getProject();
	     	
	        fxp = new FXP(asProject, outputPath);
	        fxp.setHasCompilationErrors(model.hasCompilationErrors());

	        fxp.setHasIncludeServerSettings(model.getIncludeServerSettings());

	     	fxp.buildFXP(new SubProgressMonitor(monitor,1));
            fxp.writeFXP(new SubProgressMonitor(monitor,1));		
	    }
	    catch (Exception e)
	    {
			// Exceptions are only logged here; failure is decided in the finally block by checking
			// the written file.
			GlobalLog.log(e.getMessage(), e);
	    }
        finally
        {
			// Temporary build output is cleaned up whether or not writing succeeded.
			if (fxp != null && fxp.needsCleaning())
	            fxp.cleanUp();
	            
	        // check success
	        if ( !(fxp != null && FXPUtility.isValidFXP(fxp.getFile())) )
	        {
                // Success means a valid FXP file exists on disk; a null fxp or an invalid file
                // both count as failure.
                showError();
                success = false;
	        }
        }
	    
	    monitor.done();
        return success;
	}
	
	/**
	 * Show generic "export has failed" error to user.
	 */
	protected void showError()
	{
		String validateTitle = Messages.getString("export.errorDialogTitle"); //$NON-NLS-1$
		String validateMessage = Messages.getString("export.errorDialogMessage"); //$NON-NLS-1$

		// Display.getCurrent() is only non-null on the UI thread, so this must be called from it.
		MessageDialog errorDialog = new MessageDialog(Display.getCurrent()
				.getActiveShell(), validateTitle, null, validateMessage,
				MessageDialog.ERROR,
				new String[] { IDialogConstants.OK_LABEL }, 0);
		errorDialog.open();
	}
	/**
	 * This is a hook that is called after the main logic of iterating over the
	 * files has been done. This allows a subclass to add extra files to the
	 * archive.
	 * 
	 * @param zos
	 *            stream to add the extra entries to
	 * @throws IOException
	 */
	protected void addNewFiles(ZipOutputStream zos) throws IOException
	{
	}

	/**
	 * Indicates whether or not the specified resource is acting as a linked
	 * path.
	 * 
	 * @param resource
	 *            The resource that should be evaluated.
	 * @param includeAncestors
	 *            If set to true this will check if the specified resource or an
	 *            ancestor of the specified resource is acting as a linked path.
	 *            If this is set to false, only the specified resource will be
	 *            checked.
	 * @return True if the specified resource is acting as a linked path, false
	 *         otherwise.
	 */
	private boolean isSourcePath(IResource resource, boolean includeAncestors)
	{
		// With ancestors included, anything inside a linked source folder counts as a source path,
		// not just the link itself.
		if (includeAncestors)
		{
			// Go up the hierarchy until we either reach a node that is a
			// source-path, or until we run out of nodes.
			while (resource != null)
			{
				if (SourcePathLinkUpdater.isSourcePathLink(resource))
					return true;

				resource = resource.getParent();
			}

			return false;
		}

		return SourcePathLinkUpdater.isSourcePathLink(resource);
	}

	/**
	 * This method is responsible for removing the "[source path] " from the
	 * beginning of a resource path.
	 * 
	 * @param path
	 *            The path that should be stripped.
	 * @return The stripped path.
	 */
	private String stripSourcePathPrefix(String path)
	{
		// replace the first occurrence of the quoted marker
		// specifically we want to replace the first occurrence of "[source path] "
 		return path.replaceFirst(Pattern.quote("[source path] "), ""); //$NON-NLS-1$
	}

	/**
	 * Add the children of a folder to the archive. Recurse down the tree.
	 * 
	 * @param zos
	 *            Stream to write the zip file to.
	 * @param path
	 *            Container in which the resources to add are looked up.
	 * @param prefix
	 *            Full path of the folder or file to add to the archive.
	 * @param monitor
	 *            progress monitor to keep track of what has been done in the
	 *            export.
	 * @throws IOException
	 */
	private void addChildren(ZipOutputStream zos, IContainer path,
			IPath prefix, IProgressMonitor monitor) throws IOException, CoreException {
		IResource mainRes = path.findMember(prefix);

		// If the folder is empty use a 0 length entry
		if ((mainRes instanceof IContainer && ((IContainer) mainRes).members().length == 0))
		{
			if (accept(mainRes)) {
				// Drop the project name, the first segment of the path.
				String zipEntryName = mainRes.getFullPath().removeFirstSegments(1).toString();
				
		        if (this.isSourcePath(mainRes, true))
		        	zipEntryName = this.stripSourcePathPrefix(zipEntryName);
		        
				ZipEntry ze = new ZipEntry(zipEntryName + "/"); //$NON-NLS-1$
				zos.putNextEntry(ze);
			}
			// An empty folder has nothing further to add, so the method ends after its single
			// entry.
			return;
		}

	    // Only containers have children to iterate through.
		if (!(mainRes instanceof IContainer))
			return;
		
		IResource[] children = ((IContainer) mainRes).members();
		
        // If the resource is acting as a linked-path, remember the
        // actual file-system path pointed to by this link.
        if (this.isSourcePath(mainRes, false))
        {        
	    	// Drop the project name, the first segment of the path.
	    	String zipEntryName = mainRes.getFullPath().removeFirstSegments(1).toString();
			zipEntryName = this.stripSourcePathPrefix(zipEntryName);
            
			// The mapping key is the archive path with the marker removed, pointing to the link's
			// real location on disk.
			replacements.put(zipEntryName, mainRes.getLocation());
        }
        
        List<IResource> childrenToCopy = new ArrayList<IResource>();
        
		// Iterate through the children of our current path.
		for (int i = 0; i < children.length; i++) {
			// If the child is a container (either a folder or a project)
			// then we should recurse down for every valid folder.
			if (accept(children[i])) {
				if (children[i] instanceof IContainer) {
					// Recursion passes the workspace container again with the child's full path,
					// so findMember always resolves from the root.
					addChildren(zos, path, ((IContainer) children[i])
							.getFullPath(), monitor);
				} else {
					// Files are collected and written after all subfolders, so folder entries come
					// before the files of their parent.
					childrenToCopy.add(children[i]);
				}
			}
		}
				
		Iterator<IResource> it = childrenToCopy.iterator();
		while (it.hasNext())
		{
			IResource tmRes = it.next();

			IPath p = tmRes.getLocation();
			File file = p.toFile();
			
			// Special handling for the .project file and other files that
			// we need to modify in the archive.
			if (file.getName().equals(".project")) //$NON-NLS-1$
			{
				// The replacement description file is written in place of the original, so p is
				// dropped from filesToModify to keep modifyFile from also rewriting it.
				if (filesToModify != null) filesToModify.remove(p);
				file = ProjectExportUtility.modifyProjectDescription(new Path(file
						.getAbsolutePath()));
			}
	        // Remove linked source path entries from the project description file
			else if (file.getName().equals(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString()))
			{
				if (filesToModify != null) filesToModify.remove(p);
				file = ProjectExportUtility.removeLinkedSourcePathEntries((ActionScriptProjectSettings)getModel().getProject().getProjectSettings());
			}
			
			// Create a file input stream and buffered input stream for the
			// file. This is what we
			// use later to read the file's contents.
			BufferedInputStream originalFile = null;

			// Open the file for reading.
			FileInputStream fi = new FileInputStream(file);
			// The stream is opened even for files that modifyFile replaces; it is closed below
			// either way.
			originalFile = new BufferedInputStream(fi, 2048);

			// Create the ZIP entry.
			String zipEntryName = tmRes.getFullPath().removeFirstSegments(1).toString();
	        if (this.isSourcePath(tmRes, true))
	        	zipEntryName = this.stripSourcePathPrefix(zipEntryName);
	        
			ZipEntry ze = new ZipEntry(zipEntryName);

			// Actually put the file we are reading into the ZIP file.
			zos.putNextEntry(ze);

			// As long as there are files that need to be copied without
			// modification use this code.

			if (filesToModify == null || filesToModify.isEmpty() || !filesToModify.contains(p)) 
			{
				byte[] bytes = new byte[2048];
				int count;

				// Keep reading data from the file and pass it along to be
				// written to the ZIP file.
				while ((count = originalFile.read(bytes, 0, 2048)) != -1) {
					zos.write(bytes, 0, count);
				}
			} else {
				// If we have to modify the file in the ZIP archive then
				// do so here and write the modified file contents
				// to the ZIP stream.
				zos.write(modifyFile(p));
				// Removing the path keeps a file listed for modification from being modified more
				// than once.
				filesToModify.remove(p);
			}

			monitor.worked(1);

			// Close the ZIP entry.
			originalFile.close();
			zos.closeEntry();
		}

	}

	/**
	 * Indicates whether or not the given resource should considered when
	 * generating the ZIP file.
	 * 
	 * @param f
	 *            The resource that should be evaluated.
	 * @return True if the resource should be sent to the ZIP archive, false
	 *         otherwise.
	 */
	protected boolean accept(IResource f) {
		// The model filter is applied first; the bin- and duplicate-source-path rules can only
		// reject, never accept.
		boolean ret = model.accept(f.getLocation().toFile());
		if (ret) 
		{		
			// If hidden bin files. always skip
			if (f.getName().startsWith("bin-"))
			{
				return false;
			}
			
			// Skip a source path whose stripped path also exists in the workspace.
			if (isSourcePath(f, false)) {
				// A linked source folder is skipped when a real resource already exists at its
				// path with the marker removed, so the zip never gets two entries with the same
				// name.
				String stripped = stripSourcePathPrefix(f.getFullPath()
						.toString());
				IResource otherResource = f.getWorkspace().getRoot()
						.findMember(stripped);
				if (otherResource != null) {
					return false;
				}
			}
		}
		return ret;
	}

	/**
	 * Subclasses should implement this to indicate files that need to be
	 * modified in the archive during the export. This is used for files like
	 * the .project file where we have to remove certain lines from the file.
	 * 
	 * @return set of IPaths for files that should be modified in the archive.
	 */
	protected abstract Set<IPath> getFilesToModify();

	/**
	 * Subclasses need to implement this to modify the files in the filesToModify
	 * set. This returns the contents of the resource pointed to by file.
	 * 
	 * @param file
	 *            File that needs to be modified.
	 * @return byte array containing the file contents
	 * 
	 */
	protected abstract byte[] modifyFile(IPath file) throws CoreException;

	/**
	 * Method for returning the model used for this export
	 * For internal use by subclasses only.
	 * @return
	 */
	protected ExportModel getModel()
	{
		return model;
	}

	/**
	 * Convenience method for generating a CoreException when an error occurs.  
	 * For internal use by subclasses only.
	 * @param errorMessage - the message to be wrapped in the exception
	 * @throws CoreException - throws this exception every time
	 */
	protected void throwCoreException(String errorMessage) throws CoreException
	{
		// Always throws; callers can treat this method as not returning normally.
		IStatus status = new Status (IStatus.ERROR, "Flex Export Wizard", 0, errorMessage, (Throwable)null); //$NON-NLS-1$
       	throw new CoreException (status);
	}
}
