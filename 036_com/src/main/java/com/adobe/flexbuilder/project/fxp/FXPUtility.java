package com.adobe.flexbuilder.project.fxp;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.fxp.persist.LinkedSetting;
import com.adobe.flexbuilder.project.fxp.persist.LinkedSrcSetting;
import com.adobe.flexbuilder.project.fxp.persist.ProjectSetting;
import com.adobe.flexbuilder.project.internal.FlexLibraryProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.internal.io.ByteReader;
import com.adobe.internal.io.RandomAccessFileByteReader;
import com.adobe.internal.ucf.UCFContainer;
import com.adobe.internal.ucf.UCFFile;
import com.adobe.internal.ucf.UCFFileIterator;
import com.adobe.internal.ucf.UCFInvalidDocumentException;
import com.adobe.internal.ucf.UCFInvalidStateException;
import com.adobe.internal.ucf.UCFOpenOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

public class FXPUtility {
	
	private static final String PATENT_MARKING = "AdobePatentID = \"B896\"";
	private static final IPath[] DERIVED_FILES = new Path[] { new Path(".fxpProperties") };
	private static Map<String, String> fRenamedProjectMap = new HashMap<String, String>();
	/**
	 * List of UUIDs of expanded (or being expanded) FXP files.
	 */
	private static List<String> fExpandedProjects = new ArrayList<String>();
	
	private static int fExpandCount = 0;

	/**
	 * Expands the given FXP file into the workspace root. Recursively imports
	 * child FXPs specified in the .fxpProperties file.
	 * 
	 * @param fxpFile The File representing the FXP to read in.
	 * @return The imported project.
	 * @throws FXPException If fxpFile is not a valid FXP.
	 * @throws FileNotFoundException If the file at fxpFile couldn't be opened.
	 * @throws IOException
	 */
	public static IActionScriptProject expandFXP(File fxpFile) throws FXPException, FileNotFoundException, IOException {
		IPath destination = ResourcesPlugin.getWorkspace().getRoot().getLocation().addTrailingSeparator();
		return expandFXP(fxpFile, destination, true, new HashMap<String, String>(), null);
	}

	/**
	 * Expands the given FXP file into a project in the specified folder.
	 * @param fxpFile The File representing the FXP to read in.
	 * @param destinationDirectories map of Strings to IPath, The key is the name of the project to be imported, and the value is
	 * the folder to import the project into.
	 * @param recursive If true, child FXP files referenced in the .fxpProperties file will be imported
	 * into their own folders.
	 * @param newNames Map of  project names to alternate project name that can be used to import the projects. If the names in the FXP
	 * are the same as projects in the workspace, this can specify the name projects should be imported as.
	 * @param monitor Optional progress monitor that will have progress reported into it.
	 * @return The imported project.
	 * @throws FXPException If fxpFile is not a valid FXP.
	 * @throws FileNotFoundException If the file at fxpFile couldn't be opened.
	 * @throws IOException
	 */
	public static IActionScriptProject expandFXP(File fxpFile, Map<String, IPath> destinationDirectories, 
			boolean recursive, Map<String, String> newNames, IProgressMonitor monitor) throws FXPException, FileNotFoundException, IOException
	{		
		// Validate the input.
		if (!isValidFXP(fxpFile))
		{
			throw new FXPException("Invalid FXP file");
		}
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}

		// Parse out the .fxpProperties file
		FXPProperties fxpProperties = getFXPProperties(fxpFile);
		// The UUID is recorded before any children are expanded. A cycle of FXPs that link back to
		// this one is then skipped instead of recursing forever.
		fExpandedProjects.add(fxpProperties.getProjectUUID());
		fExpandCount++;
		
		// Create the destination directory
		String projectName = getProjectName(fxpFile);
		// The caller must map every project name in the archive, including children imported
		// recursively, to a destination folder.
		assert (destinationDirectories.get(projectName) != null);
		IPath destination = destinationDirectories.get(projectName).addTrailingSeparator();
		File projectDir = new File(destination.toOSString());
		if (!projectDir.exists())
		{
			if (!projectDir.mkdirs())
			{
				endExpand();
				throw new FXPException("FXP expansion failed.");
			}
		}
		
		// Rename the project if necessary
		String newProjectName = newNames.get(projectName);
		// A rename is recorded so that updateLibAndSourcePaths can point library entries at the
		// project's new name.
		if (newProjectName != null && !projectName.equals(newProjectName))
		{
			fRenamedProjectMap.put(projectName, newProjectName);
			projectName = newProjectName;
		}
		
		// Will hold the imported FXP project, if it is successfully imported, otherwise null.
		IActionScriptProject newProject = null;

		UCFContainer container = null;
		FileOutputStream fos = null;
		File outputFile = null;
		ArrayList<File> extractedFiles = new ArrayList<File>();
		ArrayList<File> filesToDelete = new ArrayList<File>();
		
		// We read from the file directly, don't want to cache
		RandomAccessFile inRAF;
		try
		{
			inRAF = new RandomAccessFile(fxpFile, "r");
		}
		catch (FileNotFoundException e)
		{
			endExpand();
			throw e;
		}
		ByteReader byteReader = new RandomAccessFileByteReader(inRAF);
		try
		{
			container = new UCFContainer(new UCFOpenOptions(), byteReader);
	
			UCFFileIterator iterator = container.fileIterator();
			while (iterator.hasNext())
			{
				UCFFile nextFile = iterator.next();
				if (shouldExtract(nextFile.getPathName()))
				{
					String outputPath = nextFile.getPathName();
					outputFile = new File(destination.toOSString() + outputPath);
					// Archive entry names come from the FXP itself, so every entry is checked
					// against the project folder before anything is written. Entries that resolve
					// outside it are logged and skipped, not extracted.
					if (!isInsideFolder(new File(destination.toOSString()), outputFile))
					{
						GlobalLog.log("Skipping FXP entry outside the project folder: " + outputPath, null);
						continue;
					}
					outputFile.getParentFile().mkdirs();
					if (outputFile.isFile())
					{
						outputFile.delete();
						outputFile.createNewFile();
					}
					fos = new FileOutputStream(outputFile);
					nextFile.copyData(fos);
					fos.close();

					extractedFiles.add(outputFile);
					IPath filePath = new Path(outputFile.getAbsolutePath());
					// Marker files for empty directories, and child FXPs that were nested in this
					// archive, are needed only during import. They are deleted in the final block.
					if (filePath.toString().endsWith(".emptyDir") || isReferencedFXP(fxpFile, outputFile))
					{
						filesToDelete.add(outputFile);
					}
				}
			}
			
			monitor.worked(10);
			
			if (recursive)
			{
				File[] fxpChildren = getLinkedFXPFiles(fxpFile);
				for (int i = 0; i < fxpChildren.length; i++)
				{
					FXPProperties props = getFXPProperties(fxpChildren[i]);
					// Skips children whose UUID was already expanded in this import, which also
					// breaks cycles between linked FXPs.
					if (props != null && !fExpandedProjects.contains(props.getProjectUUID()))
					{
						// Import child FXPs into their mapped destination directories
						expandFXP(fxpChildren[i], destinationDirectories, recursive, newNames, monitor);
					}
					// getLinkedFXPFiles extracted the child archive into the temporary directory.
					// It is removed here, along with its now empty folder, whether or not it was
					// expanded.
					fxpChildren[i].delete();
					fxpChildren[i].getParentFile().delete();
				}
			}
		}
		catch (UCFInvalidDocumentException e)
		{
			GlobalLog.log(e.getMessage(), e);
			endExpand();
			throw new IOException(e.getMessage(), e);
		}
		catch (UCFInvalidStateException e)
		{
			GlobalLog.log(e.getMessage(), e);
			endExpand();
			throw new IOException(e.getMessage(), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);
			endExpand();
			throw e;
		}
		finally
		{
			if (fos != null)
			{
				fos.close();
			}
			if (container != null)
			{
				container.close();
			}
			byteReader.close();			
		}
		
		try
		{
			try
			{
				// The settings files are adjusted on disk before the Eclipse project is created,
				// so the project is first read with the modified values.
				ProjectImportUtility.modifyFlexProjectSettings(destination);
				
				// Create .project file
				IProject project = ProjectImportUtility.createEclipseProject(null, destination);
				newProject = FlexProjectManager.getActionScriptOrFlexProject(project);
				if (newProject != null)
				{				
					IPath originalOutputFolder = newProject.getProjectSettings().getOutputFolder();
					IMutableActionScriptProjectSettings newSettings = newProject.getProjectSettingsClone();			
					// Modify classpath settings based on .fxpProperties file and new project values
					updateLibAndSourcePaths(newSettings, fxpProperties, new Path(destination.toOSString()));
					ProjectImportUtility.updateOutputFolder(newSettings);
					boolean foundTheme = updateThemePath(newSettings, newProject, fxpProperties);
					if (!foundTheme)
					{
						newSettings.setFlexTheme(null);
					}
					newSettings.upgradeProjectSettingsVersion();
					newProject.setProjectDescription(newSettings, null);				
					IPath newOutputFolder = newSettings.getOutputFolder();
					IFolder originalOutput = originalOutputFolder.segmentCount() > 0 ? newProject.getProject().getFolder(originalOutputFolder) : null;
					// If updateOutputFolder moved the output folder, the old one is removed. The
					// walk climbs to the folder just below the project root, so the whole old
					// top-level output folder is deleted.
					if (!originalOutputFolder.equals(newOutputFolder))
					{
						if (originalOutput != null)
						{
							IContainer parentFolder = originalOutput;
							while (parentFolder.getParent() != null && !parentFolder.getParent().getName().equals(project.getName()))
							{
								parentFolder = parentFolder.getParent();
							}
							if (parentFolder.exists() && parentFolder.isAccessible())
							{
								parentFolder.delete(true, monitor);
							}
						}
					}
					
					markDerivedFiles(newProject);
				}
			}
			catch (CoreException ce)
			{
				// Cleanup extracted files, so no lingering artifacts remain in the workspace
				GlobalLog.log(ce.getMessage(), ce);

				// Delete extracted files
				for (int i = 0; i < extractedFiles.size(); i++)
				{
					File nextFile = extractedFiles.get(i);
					nextFile.delete();
					File parentDir = nextFile.getParentFile();
					// Deletes each parent only while it is empty, stopping before the destination
					// folder. If the parent is the destination, parentDir does not change, and the
					// next delete() fails on the non-empty folder or on one that is already gone.
					while (parentDir != null && parentDir.delete())
					{
						// Empty folder, delete it
						if (parentDir.getParentFile() != null &&
							!parentDir.getParentFile().getAbsolutePath().equals(new File(destination.toOSString()).getAbsolutePath()))
						{
							parentDir = parentDir.getParentFile();
						}
					}
				}

				// Import process has completed or failed, destination folder can be deleted
				new File(destination.toOSString()).delete();

				extractedFiles.clear();
			}
		}
		finally
		{
			for (int i = 0; i < filesToDelete.size(); i++)
			{
				filesToDelete.get(i).delete();
			}
			// fExpandCount counts nested expandFXP calls, so recursive child imports share one
			// rename map and UUID list. Both are cleared only when the outermost call finishes,
			// because a child import must still see the renames made by its parent.
			fExpandCount--;
			assert (fExpandCount >= 0);
			if (fExpandCount == 0)
			{
				// Clear caches of renamed projects and expanded project UUIDs
				fRenamedProjectMap.clear();
				fExpandedProjects.clear();
			}

			try
			{
				if (newProject != null)
				{
					// The refresh makes the workspace see the files written directly to disk and
					// the removal of the temporary markers.
					newProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			}
			catch (CoreException e)
			{
				GlobalLog.log(e.getMessage(), e);
			}
		}
		
		return newProject;
	}
	
	/**
	 * Expands the given FXPFile into a new project in the specified destination.
	 * 
	 * @param fxpFile
	 * @param destinationWorkspaceDir Destination for the extraction
	 * @param recursive If true, child FXP projects will also be extracted
	 * @param newNames Map of project names to the names the projects should be imported as.
	 * @param monitor Optional progress monitor
	 * @return The imported project.
	 * @throws FXPException
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static IActionScriptProject expandFXP(File fxpFile, IPath destinationWorkspaceDir, boolean recursive, Map<String, String> newNames, IProgressMonitor monitor) throws FXPException, FileNotFoundException, IOException
	{
		// Validate the input.
		if (!isValidFXP(fxpFile))
		{
			throw new FXPException("Invalid FXP file");
		}
		if (monitor == null)
		{
			monitor = new NullProgressMonitor();
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		ArrayList<String> existingProjectNames = new ArrayList<String>();
		IProject[] existingProjects = workspace.getRoot().getProjects();
		for (int i = 0; i < existingProjects.length; i++)
		{
			existingProjectNames.add(existingProjects[i].getName());
		}

		IPath originalDestinationDir = destinationWorkspaceDir;
		IActionScriptProject newProject = null;
		String fullDestinationDir = null;
		String originalProjectName = null;
		
		FXPProperties fxpProperties = getFXPProperties(fxpFile);
		String projectName = getProjectName(fxpFile);
		// Expand count is used as a check so we only clear the cached project names at the right time
		fExpandCount++;
		fExpandedProjects.add(fxpProperties.getProjectUUID());
		updateFormattingPrefs(fxpProperties);
		originalProjectName = projectName;
		// see if there is an override name
		if (newNames.get(projectName) != null)
		{
			projectName = newNames.get(projectName);
		}

		fullDestinationDir = destinationWorkspaceDir + File.separator + projectName;
		File projectDir = new File(fullDestinationDir);

		int num = 1;
		String newProjectName = projectName;
		// Generates numbered names until neither a folder on disk nor a workspace project uses the
		// name. The first candidate uses num = 1.
		while (projectDir.exists() || existingProjectNames.contains(newProjectName))
		{
			newProjectName = ProjectImportUtility.getNextProjectName(newProjectName, num);
			fullDestinationDir = destinationWorkspaceDir + File.separator + newProjectName;
			projectDir = new File(fullDestinationDir);
			num++;
		}

		// Only a name changed by the collision loop is recorded here. A rename taken from newNames
		// alone is not added to fRenamedProjectMap.
		if (!projectName.equals(newProjectName))
		{
			fRenamedProjectMap.put(originalProjectName, newProjectName);
			projectName = newProjectName;
		}
		
		projectDir.mkdirs();
		
		UCFContainer container = null;
		FileOutputStream fos = null;
		File outputFile = null;
		ArrayList<File> extractedFiles = new ArrayList<File>();
		ArrayList<File> filesToDelete = new ArrayList<File>();

		// We read from the file directly, don't want to cache
		RandomAccessFile inRAF;
		try
		{
			inRAF = new RandomAccessFile(fxpFile, "r");
		}
		catch (FileNotFoundException e)
		{
			endExpand();
			throw e;
		}
		ByteReader byteReader = new RandomAccessFileByteReader(inRAF);
		try
		{
			container = new UCFContainer(new UCFOpenOptions(), byteReader);
	
			UCFFileIterator iterator = container.fileIterator();
			while (iterator.hasNext())
			{
				UCFFile nextFile = iterator.next();
				if (shouldExtract(nextFile.getPathName()))
				{
					String outputPath = nextFile.getPathName();
					outputFile = new File(new Path(fullDestinationDir).addTrailingSeparator().toOSString() + outputPath);
					// Archive entry names come from the FXP itself, so every entry is checked
					// against the project folder before anything is written. Entries that resolve
					// outside it are logged and skipped, not extracted.
					if (!isInsideFolder(new File(fullDestinationDir), outputFile))
					{
						GlobalLog.log("Skipping FXP entry outside the project folder: " + outputPath, null);
						continue;
					}
					outputFile.getParentFile().mkdirs();
					if (outputFile.isFile())
					{
						outputFile.delete();
						outputFile.createNewFile();
					}
					fos = new FileOutputStream(outputFile);
					nextFile.copyData(fos);
					fos.close();

					extractedFiles.add(outputFile);
					IPath filePath = new Path(outputFile.getAbsolutePath());
					// Marker files for empty directories, and child FXPs that were nested in this
					// archive, are needed only during import. They are deleted in the final block.
					if (filePath.toString().endsWith(".emptyDir") || isReferencedFXP(fxpFile, outputFile))
					{
						filesToDelete.add(outputFile);
					}
				}
			}
			
			monitor.worked(10);
			
			if (recursive)
			{
				File[] fxpChildren = getLinkedFXPFiles(fxpFile);
				for (int i = 0; i < fxpChildren.length; i++)
				{
					FXPProperties props = getFXPProperties(fxpChildren[i]);
					// Skips children whose UUID was already expanded in this import, which also
					// breaks cycles between linked FXPs.
					if (props != null && !fExpandedProjects.contains(props.getProjectUUID()))
					{
						// Import child FXPs into the same directory as the root of this FXP
						expandFXP(fxpChildren[i], originalDestinationDir, recursive, newNames, monitor);
					}
					fxpChildren[i].delete();
					fxpChildren[i].getParentFile().delete();
				}
			}
		}
		catch (UCFInvalidDocumentException e)
		{
			GlobalLog.log(e.getMessage(), e);
			endExpand();
			throw new IOException(e.getMessage(), e);
		}
		catch (UCFInvalidStateException e)
		{
			GlobalLog.log(e.getMessage(), e);
			endExpand();
			throw new IOException(e.getMessage(), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);
			endExpand();
			throw e;
		}
		finally
		{
			if (fos != null)
			{
				fos.close();
			}
			if (container != null)
			{
				container.close();
			}
			byteReader.close();
		}
		
		try
		{
			try
			{
				ProjectImportUtility.modifyFlexProjectSettings(new Path(fullDestinationDir));
				
				// Create .project file
				IProject project = ProjectImportUtility.createEclipseProject(null, new Path(fullDestinationDir));
				newProject = FlexProjectManager.getActionScriptOrFlexProject(project);
				if (newProject != null)
				{				
					IPath originalOutputFolder = newProject.getProjectSettings().getOutputFolder();
					IMutableActionScriptProjectSettings newSettings = newProject.getProjectSettingsClone();			
					// Modify classpath settings based on .fxpProperties file and new project values
					updateLibAndSourcePaths(newSettings, fxpProperties, new Path(destinationWorkspaceDir.addTrailingSeparator().toOSString() + projectName));
					ProjectImportUtility.updateOutputFolder(newSettings);
					boolean foundTheme = updateThemePath(newSettings, newProject, fxpProperties);
					if (!foundTheme)
					{
						newSettings.setFlexTheme(null);
					}
					newSettings.upgradeProjectSettingsVersion();
					newProject.setProjectDescription(newSettings, null);				
					// An empty original output path would resolve to the project itself, so the
					// cleanup is skipped in that case.
					if (originalOutputFolder.segmentCount() > 0)
					{
						IPath newOutputFolder = newSettings.getOutputFolder();
						IFolder originalOutput = newProject.getProject().getFolder(originalOutputFolder);
						if (!originalOutputFolder.equals(newOutputFolder))
						{
							// Delete original output folder that was placed in the right location during import,
							// but is no longer necessary
							if (originalOutput != null)
							{
								IContainer parentFolder = originalOutput;
								// Climbs to the ancestor just below the project root, so the
								// entire old top-level output folder is removed.
								while (parentFolder.getParent() != null && !parentFolder.getParent().getName().equals(project.getName()))
								{
									parentFolder = parentFolder.getParent();
								}
								if (parentFolder.exists() && parentFolder.isAccessible())
								{
									parentFolder.delete(true, monitor);
								}
							}
						}
					}
					
					markDerivedFiles(newProject);
				}
			}
			catch (CoreException ce)
			{
				// Cleanup extracted files, so no lingering artifacts remain in the workspace
				GlobalLog.log(ce.getMessage(), ce);

				// Delete extracted files
				for (int i = 0; i < extractedFiles.size(); i++)
				{
					File nextFile = extractedFiles.get(i);
					nextFile.delete();
					File parentDir = nextFile.getParentFile();
					// Deletes each parent only while it is empty, stopping before the destination
					// folder. If the parent is the destination, parentDir does not change, and the
					// next delete() fails on the non-empty folder or on one that is already gone.
					while (parentDir.delete())
					{
						// Empty folder, delete it
						if (!parentDir.getParentFile().getAbsolutePath().equals(new File(fullDestinationDir).getAbsolutePath()))
						{
							parentDir = parentDir.getParentFile();
						}
					}
				}
				
				new File(fullDestinationDir).delete();

				extractedFiles.clear();
			}
		}
		finally
		{
			for (int i = 0; i < filesToDelete.size(); i++)
			{
				filesToDelete.get(i).delete();
			}
			// fExpandCount counts nested expandFXP calls, so recursive child imports share one
			// rename map and UUID list. Both are cleared only when the outermost call finishes,
			// because a child import must still see the renames made by its parent.
			fExpandCount--;
			assert (fExpandCount >= 0);
			if (fExpandCount == 0)
			{
				// Clear caches of renamed projects and expanded project UUIDs
				fRenamedProjectMap.clear();
				fExpandedProjects.clear();
			}

			try
			{
				if (newProject != null)
				{
					newProject.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
				}
			}
			catch (CoreException e)
			{
				GlobalLog.log(e.getMessage(), e);
			}
		}
		
		return newProject;
	}

	/**
	 * Undoes one fExpandCount increment and clears the shared caches once no expansion is running.
	 */
	private static void endExpand()
	{
		fExpandCount--;
		if (fExpandCount == 0)
		{
			fRenamedProjectMap.clear();
			fExpandedProjects.clear();
		}
	}

	private static void markDerivedFiles(IActionScriptProject newProject) throws CoreException {
		if (newProject != null && newProject.getProject().exists())
		{
			for (IPath path : DERIVED_FILES) {
				IFile file = newProject.getProject().getFile(path);
				if (file.exists())
				{
					file.setDerived(true);
				}
			}
		}
	}

	private static boolean isReferencedFXP(File fxpFile, File file) throws FXPException {
		boolean isReferencedFXP = false;
		IPath filePath = new Path(file.getAbsolutePath());
		// Only archive entries ending in .fxp or .fxpl can be child projects. The children are
		// extracted again to compare their names and are then deleted.
		if (filePath.toString().endsWith(".fxp") || filePath.toString().endsWith(".fxpl"))
		{
			File[] fxpChildren = FXPUtility.getLinkedFXPFiles(fxpFile);
			int i = 0;
			while (i < fxpChildren.length && isReferencedFXP == false)
			{
				// Names are compared by file name only, so a file with the same name in another
				// folder of the archive also counts as referenced.
				isReferencedFXP = fxpChildren[i].getName().equals(file.getName());
				i++;
			}
			
			for (int j = 0; j < fxpChildren.length; j++)
			{
				fxpChildren[j].delete();
			}
		}
		return isReferencedFXP;
	}

	/**
	 * Ensures that the given project settings' theme points to an existing theme. If it does not, looks for a theme
	 * with the same name and main file in the SDK.
	 * @param newProjectSettings The project settings to modify.
	 * @param project The project whose settings this is.
	 * @param fxpProperties Object containing the settings from the .fxpProperties file.
	 * @return true if the theme is present under the given project's SDK XML file, false otherwise.
	 */
	private static boolean updateThemePath(IMutableActionScriptProjectSettings newProjectSettings, IActionScriptProject project, FXPProperties fxpProperties) {
		// A project with no theme counts as found. The result is false only when a missing theme
		// path has no SDK theme with the same name and main file.
		boolean foundTheme = true;
		IFlexTheme theme = newProjectSettings.getFlexTheme();
		if (theme != null)
		{
			// Ensure the theme path is valid
			IPath themePath = theme.getLocation(project.getProjectSettings());
			File f = themePath.toFile();
			if (!f.exists())
			{
				foundTheme = false;
				IFlexTheme[] flexThemes = FlexThemeUtility.readSDKXml(project.getProjectSettings());
				for (int i = 0; i < flexThemes.length; i++)
				{
					if (flexThemes[i].getName().equals(theme.getName()) &&
						flexThemes[i].getMain().equals(theme.getMain()))
					{
						newProjectSettings.setFlexTheme(flexThemes[i]);
						foundTheme = true;
					}					
				}
			}
		}
		
		return foundTheme;
	}

	private static void updateLibAndSourcePaths(IMutableActionScriptProjectSettings settingsClone, FXPProperties fxpProperties, IPath destinationDir) throws FXPException {
		ProjectSetting project = fxpProperties.getProjectSetting(); // should point to parent project
		LinkedSetting swc = fxpProperties.getSwcSetting();
		LinkedSrcSetting src = fxpProperties.getSrcSetting();
		
		LinkedSetting.LinkedItem[] swcs = swc.getItems();
		ProjectSetting.LinkedProject[] projects = project.getLinkedProjects();
		IClassPathEntry[] existingLibraryPath = settingsClone.getLibraryPath();
		
		IClassPathEntry[] newLibraryPath = new IClassPathEntry[existingLibraryPath.length];
		for (int i = 0; i < existingLibraryPath.length; i++)
		{
			IClassPathEntry newEntry = existingLibraryPath[i].clone();
			// Flex SDK entries are copied through unchanged. Every other entry is rewritten,
			// either to its relative path in the archive or to the debug SWC of the linked library
			// project.
			if (newEntry.getKind() != IClassPathEntry.KIND_FLEX_SDK)
			{
				if (existingLibraryPath[i].getFlexLibraryProject() == null)
				{
					// Search through the filenames in .fxpProperties to see which matches this SWC
					for (int j = 0; j < swcs.length; j++)
					{
						// Matching is done on the suffix of the recorded location. If several
						// items match, the last one wins.
						if (swcs[j].location.toString().endsWith(newEntry.getValue()))
						{
							newEntry.setValue(removeLeadingSeparator(swcs[j].path).toString());
						}
					}
				}
				else
				{					
					// Get the corresponding name of the library project
					for (int j = 0; j < projects.length; j++)
					{
						ProjectSetting.LinkedProject nextProject = projects[j];
						File projectFile = new File(destinationDir.addTrailingSeparator().toOSString() + nextProject.filename);
						String nextProjectName = getProjectName(projectFile);
						if (nextProjectName.equals(newEntry.getFlexLibraryProject().getProject().getName()))
						{
							// A linked library project may have been imported under a different
							// name, so the lookup uses the renamed project when one was recorded.
							if (fRenamedProjectMap.get(nextProjectName) != null)
							{
								nextProjectName = fRenamedProjectMap.get(nextProjectName);
							}
							IFlexLibraryProject flexProject = (IFlexLibraryProject)FlexProjectManager.getActionScriptOrFlexProject(nextProjectName);
							assert(flexProject != null);
							IFile libraryProjectSWC = flexProject.getOutputDebugSWCFile();
							newEntry.setValue(libraryProjectSWC.getFullPath().toString());
						}
					}
				}
			}
			newLibraryPath[i] = newEntry;
		}
		settingsClone.setLibraryPath(newLibraryPath);
		
		LinkedSrcSetting.LinkedSrcItem[] srcFolders = src.getItems();
		IClassPathEntry[] newSourcePath = new IClassPathEntry[srcFolders.length];
		for (int i = 0; i < srcFolders.length; i++)
		{
			String srcPath = srcFolders[i].path.toOSString();
			// "/src" becomes "src". A lone "/" is kept as it is.
			if (srcPath.length() > 1 && srcPath.substring(0, 1).equals(File.separator))
			{
				// remove leading separator
				srcPath = srcPath.substring(1);
			}
			
			IClassPathEntry newEntry = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH, srcPath, settingsClone);
			// Entries are placed by their stored position, not in list order. The positions must
			// therefore cover 0 to length-1 with no duplicates, or slots stay null or are
			// overwritten.
			newSourcePath[srcFolders[i].position] = newEntry;
			if (srcFolders[i].isMain)
			{
				settingsClone.setMainSourceFolder(srcFolders[i].path);
			}
		}
		settingsClone.setSourcePath(newSourcePath);
	}

	private static boolean shouldExtract(String absolutePath) {
		// The UCF mimetype entry describes the container and is never extracted into the project.
		return !absolutePath.endsWith("mimetype");
	}

	/**
	 * Resolves both paths canonically so ".." segments and symbolic links cannot place an entry
	 * outside the folder. The trailing separator stops a sibling such as "proj2" from matching a
	 * base of "proj".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getAbsoluteFile().getCanonicalPath();
		String path = file.getAbsoluteFile().getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}
	
	/**
	 * Returns true if this FXP file has compilation errors, false otherwise. Null is returned if no information is available.
	 * @param fxpFile The FXP file
	 * @return Boolean.TRUE if errors are present, false if they are not. Null is returned if no information is available.
	 * @throws FXPException If the .fxpProperties file could not be located.
	 */
	public static Boolean hasCompileErrors(File fxpFile) throws FXPException {
		Boolean hasCompileErrors = null;
		String tempFilePath = IFXPConstants.TEMP_DIR + ".fxpProperties";
		try
		{
			File fxpPropertiesFile = getFileFromFXP(fxpFile, ".fxpProperties", tempFilePath);
			FXPProperties fxpProperties = FXPProperties.readFXPProperties(fxpPropertiesFile);
			hasCompileErrors = fxpProperties.getCompiles();
			fxpPropertiesFile.delete();
			fxpPropertiesFile.getParentFile().delete();
		}
		catch (FileNotFoundException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		return hasCompileErrors;
	}

	/**
	 * Returns an array of the linked FXP files referenced by the given FXP file. Returns
	 * a zero length array if no linked FXP files exist.
	 * @param fxpFile
	 */
	public static File[] getLinkedFXPFiles(File fxpFile) throws FXPException {
		String tempFilePath = IFXPConstants.TEMP_DIR + ".fxpProperties";
		File[] files = new File[0];
		try
		{
			File fxpPropertiesFile = getFileFromFXP(fxpFile, ".fxpProperties", tempFilePath);
			FXPProperties fxpProperties = FXPProperties.readFXPProperties(fxpPropertiesFile);
			ProjectSetting projects = fxpProperties.getProjectSetting();
			ProjectSetting.LinkedProject[] linkedProjects = projects.getLinkedProjects();
			files = new File[linkedProjects.length];
			for (int i = 0; i < linkedProjects.length; i++)
			{
				ProjectSetting.LinkedProject project = linkedProjects[i];
				String outputDir = IFXPConstants.TEMP_DIR;
				// Every child is extracted into the same temporary directory. Two linked projects
				// with the same filename therefore overwrite each other.
				files[i] = getFileFromFXP(fxpFile, project.filename, outputDir);
			}
			
			fxpPropertiesFile.delete();
		}
		catch (FileNotFoundException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}

		// Returns an empty array if reading fails before the linked projects are read.
		return files;
	}
	
	/**
	 * Returns the project name for the given FXP file.
	 * @param fxpFile
	 * @throws FXPException
	 */
	public static String getProjectName(File fxpFile) throws FXPException {
		String projectName = "";
		try {
			File projectDescriptionFile = getFileFromFXP(fxpFile, ".project");
			if (projectDescriptionFile == null)
			{
				throw new FXPException("Invalid FXP: Missing project description.");
			}
			projectName = ProjectImportUtility.getProjectName(new Path(projectDescriptionFile.getAbsolutePath()));
			projectDescriptionFile.delete();
		} catch (FileNotFoundException e) {
			GlobalLog.log(e.getMessage(), e);
		} catch (IOException e) {
			GlobalLog.log(e.getMessage(), e);
		}
		// Returns "" if the .project entry could not be extracted because of an I/O error.
		return projectName;
	}
	
	/**
	 * Returns an FXPProperties object for the given FXP file.
	 * @param fxpFile
	 * @throws FXPException If the .fxpProperties file is not present.
	 */
	public static FXPProperties getFXPProperties(File fxpFile) throws FXPException {
		FXPProperties properties = null;
		String tempFilePath = IFXPConstants.TEMP_DIR + ".fxpProperties";
		try {
			File fxpPropertiesFile = getFileFromFXP(fxpFile, ".fxpProperties", tempFilePath);
			if (fxpPropertiesFile == null || !fxpPropertiesFile.exists())
			{
				throw new FXPException("Can't find FXP properties file", fxpFile);
			}
			properties = FXPProperties.readFXPProperties(fxpPropertiesFile);
			fxpPropertiesFile.delete();
			fxpPropertiesFile.getParentFile().delete();
		} catch (FileNotFoundException e) {
			throw new FXPException(e.getMessage(), fxpFile);
		} catch (IOException e) {
			throw new FXPException(e.getMessage(), fxpFile);
		}
		return properties;
	}
	
	/**
	 * Returns true if this is an abbreviated FXP, false otherwise.
	 * @param fxpFile
	 */
	public static boolean isAbbreviatedFXP(File fxpFile)
	{
		FXPProperties properties = null;
		try
		{
			properties = getFXPProperties(fxpFile);
		}
		catch (FXPException e)
		{
			GlobalLog.log(e.getMessage(), e);
			return false;
		}
		// getFXPProperties throws when the properties are missing, so properties is non-null here.
		return properties.isAbbreviated();
	}
	
	/**
	 * Returns true if the given FXP file contains a file with the given file path.
	 * @param fxpFile
	 * @param filePath
	 * @throws IOException If the FXP file is found to be invalid.
	 */
	public static boolean hasFile(File fxpFile, String filePath) throws IOException, FXPException {
		boolean hasFile = false;
		if (fxpFile != null && isValidUCF(fxpFile))
		{
			UCFContainer container = null;
			ByteReader byteReader = null;
			RandomAccessFile inRAF = new RandomAccessFile(fxpFile, "r");
			byteReader = new RandomAccessFileByteReader(inRAF);
			try
			{
				container = new UCFContainer(new UCFOpenOptions(), byteReader);
				UCFFile ucffile = container.getFile(filePath);
				hasFile = ucffile != null;
			}
			catch (UCFInvalidDocumentException e)
			{
				GlobalLog.log(e.getMessage(), e);
			}
			catch (UCFInvalidStateException e)
			{
				GlobalLog.log(e.getMessage(), e);
			}
			catch (IOException e)
			{
				GlobalLog.log(e.getMessage(), e);
			}
			finally
			{
				if (container != null)
				{
					container.close();
				}
				byteReader.close();
			}
		}
		return hasFile;
	}

	/**
	 * Returns a File pointing to the given file within the given FXP file.
	 * @param fxpFile The FXP file to search.
	 * @param fxpPath The path of the file within the FXP that we are interested in.
	 * @return A File object representing fxpPath within fxpFile, or null if no such file is found.
	 * @throws FileNotFoundException If fxpFile cannot be located.
	 * @throws IOException If fxpFile is not a valid UCF document, or is invalid in some way.
	 */
	public static File getFileFromFXP(File fxpFile, String fxpPath) throws FileNotFoundException, IOException, FXPException	{
		return getFileFromFXP(fxpFile, fxpPath, IFXPConstants.TEMP_DIR);
	}
	
	/**
	 * Returns a File pointing to the given file within the given FXP file.
	 * @param fxpFile The FXP file to search.
	 * @param fxpPath The path of the file within the FXP that we are interested in.
	 * @param outputPath The base directory where the extracted file should be placed.
	 * @return A File object representing fxpPath within fxpFile, or null if no such file is found.
	 * @throws FileNotFoundException If fxpFile cannot be located.
	 * @throws IOException If fxpFile is not a valid UCF document, or is invalid in some way.
	 */
	public static File getFileFromFXP(File fxpFile, String fxpPath, String outputPath) throws FileNotFoundException, IOException, FXPException {
		File outputFile = null;
		if (isValidUCF(fxpFile))
		{
			ByteReader byteReader = null;
			UCFContainer container = null;
			FileOutputStream fos = null;
			
			// We read from the file directly, don't want to cache
			RandomAccessFile inRAF = new RandomAccessFile(fxpFile, "r");
			byteReader = new RandomAccessFileByteReader(inRAF);
			try {
				container = new UCFContainer(new UCFOpenOptions(), byteReader);
				File target = new File(new Path(outputPath).addTrailingSeparator().toOSString() + fxpPath);
				// The entry name is joined onto outputPath, so the result is checked to lie inside
				// that folder. A path that escapes it throws here; the catch below logs it, and
				// the method then returns null.
				if (!isInsideFolder(new File(outputPath), target)) {
					throw new IOException("Invalid FXP entry path: " + fxpPath);
				}
				outputFile = target;
				outputFile.getParentFile().mkdirs();
				// Any existing temporary file is replaced. If the entry is missing, the empty file
				// that was created is left behind and null is returned.
				outputFile.delete();
				outputFile.createNewFile();
				fos = new FileOutputStream(outputFile);
				
				UCFFile ucffile = container.getFile(fxpPath);
				if (ucffile != null) {
					ucffile.copyData(fos);
				} else {
					outputFile = null;
				}
			} catch (UCFInvalidDocumentException e) {
				GlobalLog.log(e.getMessage(), e);
			} catch (UCFInvalidStateException e) {
				GlobalLog.log(e.getMessage(), e);
			} catch (IOException e) {
				GlobalLog.log(e.getMessage(), e);
			} finally {
				if (fos != null) {
					fos.close();
				}
				if (container != null) {
					container.close();
				}
				byteReader.close();
			}
		}
		return outputFile;
	}
	
	/**
	 * Returns true if the given file contains a valid Flex project archive.
	 * @param fxpFile
	 */
	public static boolean isValidFXP(File fxpFile) {
		boolean isValid = false;
		try {
			// A file is accepted only if it is a readable UCF container, has a mimetype entry and
			// a .fxpProperties entry, and its mimetype's first line is exactly
			// "application/vnd.adobe.fxp". Abbreviated FXPs must also contain none of the listed
			// illegal files.
			if (hasFile(fxpFile, "mimetype") && hasFile(fxpFile, ".fxpProperties")) {
				FXPProperties props = getFXPProperties(fxpFile);
				String mimetype = getMimetype(fxpFile);
				isValid = mimetype != null && mimetype.equals("application/vnd.adobe.fxp");

				// if abbreviated FXP, assert that it contains no illegal files
				if (props.isAbbreviated()) {
					isValid &= abbrFXPHasNoIllegalFiles(fxpFile);
				}
			}
		} catch (FileNotFoundException e) {
			GlobalLog.log(e.getMessage(), e);
		} catch (IOException e) {
			GlobalLog.log(e.getMessage(), e);
		} catch (FXPException e) {
			GlobalLog.log(e.getMessage(), e);
		}
		return isValid;
	}
	
	private static boolean abbrFXPHasNoIllegalFiles(File fxpFile) {
		for (String filename: FXP.ILLEGAL_FILES_FOR_ABBREVIATED_FXP) {
			try {
				// Any read error is treated as a disallowed file, so a file that cannot be read
				// fails validation.
				if (hasFile(fxpFile, filename))
					return false;
			} catch (IOException e) {
				GlobalLog.log(e.getMessage(), e);
				return false;
			} catch (FXPException e) {
				GlobalLog.log(e.getMessage(), e);
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Returns the mimetype of the given FXP file.
	 * @param fxpFile The FXP file to search.
	 * @return Typically "application/vnd.adobe.fxp".
	 * @throws FileNotFoundException If fxpFile is not present.
	 * @throws IOException If fxpFile cannot be read.
	 */
	private static String getMimetype(File fxpFile) throws FileNotFoundException, IOException, FXPException {
		String mimetype = null;
		File mimetypeFile = getFileFromFXP(fxpFile, "mimetype");
		if (mimetypeFile != null && mimetypeFile.exists())
		{
			BufferedReader reader = new BufferedReader(new FileReader(mimetypeFile));
			mimetype = reader.readLine();
			reader.close();
			mimetypeFile.delete();
		}
		return mimetype;
	}

	/**
	 * Returns true if the given file is a valid UCF document, false otherwise.
	 * @param fxpFile
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static boolean isValidUCF(File fxpFile) throws FileNotFoundException, IOException {
		assert (fxpFile != null);
		boolean isValidUCF = true;
	    UCFContainer container = null;
	    ByteReader byteReader = null;
		try
		{
			RandomAccessFile inRAF = new RandomAccessFile(fxpFile, "r");
		    byteReader = new RandomAccessFileByteReader(inRAF);

	        container = new UCFContainer(new UCFOpenOptions(), byteReader);

			// check for mimetype file - fail if it does not exist
			if (!container.hasMimeType())
			{
				isValidUCF = false;
	        }

			// check for valid UCF file paths
	        UCFFileIterator iter = container.fileIterator();
	        while (iter.hasNext()) {
				UCFFile file = iter.next();
				if (!file.pathNameIsValid()) {
					isValidUCF = false;
				}
	        }			
		}
		catch (UCFInvalidStateException e)
		{
			isValidUCF = false;
		}
		catch (UCFInvalidDocumentException e)
		{
			isValidUCF = false;
		}
		catch (IOException e)
		{
			isValidUCF = false;		
		}
		finally
		{
			if (container != null)
			{
				container.close();
			}
			if (byteReader != null)
			{
				byteReader.close();
			}
		}

		return isValidUCF;
	}

	/**
	 * Returns the number of IProjects contained within the given FXP file
	 * @return the number of IProjects contained within the given FXP file
	 * @throws FXPException If fxpFile is not a valid FXP.
	 */
	public static int getNumProjects(File fxpFile) throws FXPException	{
		return getProjectNames(fxpFile).length;
	}
	
	/**
	 * Returns the name of all projects contained within the given FXP file
	 * @param fxpFile
	 * @throws FXPException If fxpFile is not a valid FXP.
	 */
	public static String[] getProjectNames(File fxpFile) throws FXPException {
		ArrayList<String> projectNames = new ArrayList<String>();
		try
		{
			FXPProperties properties = getFXPProperties(fxpFile);
			projectNames.add(getProjectName(fxpFile));
			
			// Include project names from child FXPs, if any
			ProjectSetting.LinkedProject[] childProjects = properties.getProjectSetting().getLinkedProjects();
			for (int i = 0; i < childProjects.length; i++)
			{
				File childFXP = getFileFromFXP(fxpFile, childProjects[i].filename);
				// A child listed in .fxpProperties but missing from the archive makes the whole
				// FXP invalid.
				if (childFXP == null)
				{
					throw new FXPException("Invalid FXP file");
				}
				String[] childProjectNames = getProjectNames(childFXP);
				for (int j = 0; j < childProjectNames.length; j++)
				{
					projectNames.add(childProjectNames[j]);
				}
				
				childFXP.delete();
			}
		}
		catch (FileNotFoundException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);	
		}
		return projectNames.toArray(new String[0]);		
	}
	
	/**
	 * Returns the UUID and names of all projects contained within the given FXP file
	 * @param fxpFile
	 * @throws FXPException If fxpFile is not a valid FXP.
	 */
	public static Map<String, String> getProjectUUIDs(File fxpFile) throws FXPException {
		Map<String, String> projects = new LinkedHashMap<String, String>();
		try
		{
			FXPProperties properties = getFXPProperties(fxpFile);
			projects.put(getProjectName(fxpFile), properties.getProjectUUID());
			
			// Include project names from child FXPs, if any
			ProjectSetting.LinkedProject[] childProjects = properties.getProjectSetting().getLinkedProjects();
			for (int i = 0; i < childProjects.length; i++)
			{
				File childFXP = getFileFromFXP(fxpFile, childProjects[i].filename);
				projects.putAll(getProjectUUIDs(childFXP));
				
				childFXP.delete();
			}
		}
		catch (FileNotFoundException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);	
		}
		return projects;		
	}

	/**
	 * Returns a mapping of project names to a Boolean that indicates true for application projects, and false
	 * for library projects.
	 * @param fxpFile The FXP file whose project types are to be returned
	 * @return A mapping of projects to a Boolean indicating if it is an application project.
	 * @throws FXPException If there is any problem reading the files contained within fxpFile.
	 */
	public static Map<String, Boolean> getProjectTypes(File fxpFile) throws FXPException {
		Map<String, Boolean> projects = new LinkedHashMap<String, Boolean>();
		try
		{
			FXPProperties properties = getFXPProperties(fxpFile);
			String projectName = getProjectName(fxpFile);
			
			// Determine if the root project is a library project
			File flexLibProperties = getFileFromFXP(fxpFile, FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toString());
			// true means application project. Only the presence of the library description file
			// marks a library.
			projects.put(projectName, flexLibProperties == null || !flexLibProperties.exists());
			if (flexLibProperties != null && flexLibProperties.exists())
			{
				flexLibProperties.delete();
			}
			
			// Include project names from child FXPs, if any
			ProjectSetting.LinkedProject[] childProjects = properties.getProjectSetting().getLinkedProjects();
			for (int i = 0; i < childProjects.length; i++)
			{
				File childFXP = getFileFromFXP(fxpFile, childProjects[i].filename);
				projects.putAll(getProjectTypes(childFXP));
				
				childFXP.delete();
			}
		}
		catch (FileNotFoundException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);	
		}
		return projects;		
	}
	
	/**
	 * Returns an array of Strings of all IProjects referenced by this FXP that
	 * have conflicting names inside in the workspace.
	 * @param fxpFile
	 * @return an array of project names that have matching names in the current workspace.
	 * @throws FXPException If fxpFile is not a valid FXP.
	 */
	public static String[] getConflictingProjectNames(File fxpFile) throws FXPException
	{
		String[] projects = getProjectNames(fxpFile);
		ArrayList<String> conflicts = new ArrayList<String>();
		IProject[] workspaceProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < workspaceProjects.length; i++)
		{
			String projectName = workspaceProjects[i].getName();
			// Each conflict is added once per matching workspace project. Names that are repeated
			// inside the FXP are added repeatedly.
			for (int j = 0; j < projects.length; j++)
			{
				if (projects[j].equals(projectName))
				{
					conflicts.add(projects[j]);
				}
			}
		}
		return conflicts.toArray(new String[0]);				
	}
	
	
	/**
	 * Get all file relative paths in the given FXP
	 * 
	 * @param fxpFile
	 * @return An array of all file paths in the FXP, relative to its root.
	 * @throws FXPException If fxpFile is not a valid FXP.
	 */
	public static IPath[] getFilePaths(File fxpFile) throws FXPException {
		if (!isValidFXP(fxpFile)) {	
			throw new FXPException("Invalid FXP file");
		}
		
	    UCFContainer container = null;
	    RandomAccessFile inRAF = null;
	    ByteReader byteReader = null;
		
	    ArrayList<IPath> paths = new ArrayList<IPath>();
	
		try {
			inRAF = new RandomAccessFile(fxpFile, "r");
	        byteReader = new RandomAccessFileByteReader(inRAF);

	        container = new UCFContainer(new UCFOpenOptions(), byteReader);

	        UCFFileIterator iterator = container.fileIterator();
	
			while (iterator.hasNext()) {
				UCFFile nextFile = iterator.next();
				paths.add(new Path(nextFile.getPathName()));
			}
		} catch (UCFInvalidDocumentException e) {
			GlobalLog.log(e.getMessage(), e);
		} catch (UCFInvalidStateException e) {
			GlobalLog.log(e.getMessage(), e);
		} catch (IOException e) {
			GlobalLog.log(e.getMessage(), e);			
		} finally {
			try {
				if (container != null) {
					container.close();
				}
				if (inRAF != null) {
					inRAF.close();
				}
				if (byteReader != null) {
					byteReader.close();
				}
			} catch (IOException e) {
				GlobalLog.log(e.getMessage(), e);
			}
		}
		return paths.toArray(new IPath[0]);
	}
	
	/**
	 * Compares two files by using a Adler32 checksum. 
	 */
	public static boolean checksumsMatch(File first, File second) {
		// Adler32 is a weak checksum, so equal values do not prove the files are identical.
		// Unreadable or null files yield the checksum of the bytes read, which is 1 when nothing
		// was read.
		if (getFileChecksum(first) == getFileChecksum(second)) {
			return true;
		}
		return false;
	}
	
	/**
	 * This method retrieves the adler32 checksum value of a file.
	 */
	public static long getFileChecksum(File file) {
		Adler32 checksum = new Adler32();
		checksum.reset();
		InputStream in = null;

		if (file != null) {
			try {
				in = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				int bytesRead = 0;
				// read returns -1 at end of stream. A 0-byte read adds nothing to the checksum.
				while ((bytesRead = in.read(buffer)) >= 0) {
					checksum.update(buffer, 0, bytesRead);
				}
			} catch (IOException e) {
				GlobalLog.log(e.getMessage(), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						GlobalLog.log(e.getMessage(), e);
					}
				}
			}
		}
		return checksum.getValue();
	}
	
	/**
	 * Removes a leading / or \ if the path is longer than one character.
	 * Returns the resulting path.
	 * @return IPath with leading separators removed
	 */
	public static IPath removeLeadingSeparator(IPath path)
	{
		if (path.toString().length() > 1 &&
			(path.toString().substring(0, 1).equals("/") || path.toString().substring(0, 1).equals("\\")))
		{
			path = new Path(path.toString().substring(1));
		}
		
		return path;
	}
	
	/**
	 * Returns true if this member has a path variable somewhere in its path, false otherwise.
	 */
	public static boolean isPathVariable(IResource member)
	{
		IPath location = member.getLocation();
		IPath rawLocation = member.getRawLocation();
		// Without a recognized variable, the path is still treated as variable-based if the raw
		// and resolved locations differ.
		if (!PathVariableResolver.hasRecognizedPathVariable(rawLocation) &&
			(location == null || rawLocation == null || location.equals(rawLocation)))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Returns true if this classpath entry has a path variable somewhere in its path, false otherwise.
	 */
	public static boolean isPathVariable(IClassPathEntry entry)
	{
		IPath linkablePath = entry.getLinkablePath();
		IPath resolvedPath = entry.getResolvedPath();
		if (!PathVariableResolver.hasRecognizedPathVariable(new Path(entry.getValue())) &&
			(linkablePath == null || resolvedPath == null || linkablePath.equals(resolvedPath)))
		{
			return false;
		}
		
		return true;
	}

	/**
	 * Returns a Version instance corresponding to the {@link FXPProperties#getSDKVersion()} value. If it is null
	 * or otherwise invalid, returns null.
	 */
	public static Version parseSDKVersion(FXPProperties props) {
		String versionStr = props.getSDKVersion();
		if (versionStr != null) {
			try {
				// Version throws IllegalArgumentException on malformed strings such as "4.x". That
				// is mapped to null, the same as a missing value.
				return new Version(versionStr);				
			} catch (IllegalArgumentException e) {
				return null;
			}
		} 
			
		return null; 
	}
	
	private static void updateFormattingPrefs(FXPProperties fxpProps)
	{
		// Formatting preferences are only applied in a Thermo installation
		if (FlexBuilderInstallation.isThermo())
		{
			// Defaults are reset first so that formatting preferences from a previously imported
			// FXP do not carry over.
			FlexProjectCore.mxmlFormatPreferencesProvider.setPrefsToDefaults();
			// Only take the FXP's formatting prefs if it contains them
			if (fxpProps.isMxmlFormattingPreferencesTagPresent())
			{
				FlexProjectCore.mxmlFormatPreferencesProvider.setPrefs(fxpProps.getKeepMXMLAttributesOrganized(),
						fxpProps.getMxmlAlignAttributes(), fxpProps.getGroupMxmlAttributesByState(),
						fxpProps.getMxmlAttributeOrder(), fxpProps.getLineWidth());
			}
		}
	}
}
