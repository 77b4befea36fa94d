/*
 * Carries a project's non-SDK theme inside an exported project archive. Before packaging, the
 * theme's files are copied into the project's .packagedThemes folder. After import, that folder's
 * metadata.xml is read, the theme is imported through ThemeImportUtility, metadata is read again
 * from the copied location, the project's settings are pointed at that copy, and the packaged
 * folder is deleted. The export notification does nothing, and shouldPackage lets every resource
 * through.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.fxp.IImportExportContributor;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Display;

public class ExternalThemeFXPContributor implements IImportExportContributor
{
	
	/**
	 * Project-relative folder written by packageAdditionalResources and read back by
	 * notifyImportSuccess.
	 */
	private static final String THEME_PACKAGE_FOLDER = ".packagedThemes"; //$NON-NLS-1$

	public void notifyExportSuccess(IActionScriptProject actionScriptProject)
	{
		// Do nothing.
	}

	public void notifyImportSuccess(IActionScriptProject actionScriptProject)
	{
		IFolder themesFolder =
			actionScriptProject.getProject().getFolder(THEME_PACKAGE_FOLDER);
		// Projects exported without an external theme have no such folder, so import leaves them
		// untouched.
		if (themesFolder == null || !themesFolder.exists())
		{
			return;
		}

		try
		{
			IFile metadataFile = themesFolder.getFile("metadata.xml"); //$NON-NLS-1$
			IFlexTheme theme = null;

			// Without metadata.xml, theme stays null and nothing else happens.
			if (metadataFile != null && metadataFile.exists())
			{
				IPath loc = metadataFile.getLocation();
				theme =
					FlexThemeUtility.getThemeFromMetadata(loc.toOSString(),
						actionScriptProject.getProjectSettings());
			}

			if (theme != null)
			{
				// Only AIR-based projects that are not desktop projects count as mobile; every
				// other project is treated as not mobile.
				boolean isMobile = false;

				if (actionScriptProject instanceof IAIRBasedProject)
				{
					isMobile =
						!((IAIRBasedProject) actionScriptProject)
							.isDesktopProject();
				}

				String copiedLocation =
					ThemeImportUtility.importTheme(themesFolder.getLocation()
						.append(theme.getMain()), theme.getName(), true,
						Display.getCurrent().getActiveShell(), theme
							.getSourceLocation(), isMobile);

				if (copiedLocation != "") //$NON-NLS-1$
				{
					File copiedToDir = new File(copiedLocation);
					// Metadata is re-read from the imported copy so that the project refers to
					// that copy and not to the packaged folder deleted below.
					theme =
						FlexThemeUtility.getThemeFromMetadata(copiedToDir
							.getAbsolutePath()
							+ File.separator + "metadata.xml", //$NON-NLS-1$
							actionScriptProject.getProjectSettings());

					if (theme != null)
					{
						IMutableActionScriptProjectSettings asSettings =
							actionScriptProject.getProjectSettingsClone();

						asSettings.setFlexTheme(theme);

						// Settings are applied before the packaged folder is deleted.
						actionScriptProject.setProjectDescription(asSettings,
							null);

						themesFolder.delete(true, null);

						FlexThemeUtility.deleteDesignViewSwf(theme,
							asSettings);
					}
				}
			}
		}
		catch (Exception e)
		{
			IMutableActionScriptProjectSettings asSettings =
				actionScriptProject.getProjectSettingsClone();
			asSettings.setFlexTheme(null);
		}
	}

	public void packageAdditionalResources(
		IActionScriptProject actionScriptProject)
	{
		// if an external theme is used by the project then copy the theme
		// into the theme package folder, otherwise, do nothing
		IActionScriptProjectSettings settings =
			actionScriptProject.getProjectSettings();
		if (settings == null)
		{
			return;
		}

		IFlexTheme theme = settings.getFlexTheme();

		if (theme != null && !theme.isSDK())
		{
			// The theme's location is resolved against the current settings; a null path skips
			// packaging.
			IPath path = theme.getLocation(settings);
			if (path != null)
			{
				IFolder folder =
					actionScriptProject.getProject().getFolder(
						THEME_PACKAGE_FOLDER);

				try
				{
					// Any earlier copy is deleted first so that files left over from a previous
					// theme are not packaged.
					if (folder.exists())
					{
						folder.delete(true, null);
					}

					// Copies through java.io on the file-system locations rather than through the
					// workspace API.
					copyFiles(path.toFile(), folder.getLocation().toFile());
				}
				catch (IOException e)
				{
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
				catch (CoreException e)
				{
					GlobalLog.log(e.getLocalizedMessage(), e);
				}
			}
		}
	}

	public boolean shouldPackage(IActionScriptProject actionScriptProject,
		IResource resource)
	{
		return true;
	}
	
	/**
	 * Copies the contents of a folder to a folder. If the input is a file,
	 * it copies the file to output.
	 * 
	 * @param in Input source
	 * @param out Output destination
	 * @throws IOException Any error when copying files
	 */
	private void copyFiles(File in, File out) throws IOException
	{
		// A missing source is a no-op rather than an error.
		if (!in.exists())
		{
			return;
		}
		
		// Removes a file or empty directory already at the destination.
		out.delete();
		
		// Directories are recreated and each child is copied recursively into the same relative
		// place.
		if (in.isDirectory()) {
			out.mkdirs();
			String[] children = in.list();
			for (int i = 0; i < children.length; i++)
			{
				File inChild = new File(in, children[i]);
				File outChild = new File(out, children[i]);
				
				copyFiles(inChild, outChild);
			}
		} else {
			FileChannel inChannel = null;
			FileChannel outChannel = null;
			
			try
			{
				out.delete();
				out.getParentFile().mkdirs();
				out.createNewFile();
				
				inChannel = new FileInputStream(in).getChannel();
				outChannel = new FileOutputStream(out).getChannel();
				// Copies the whole file, from offset 0 to its size, channel to channel.
				inChannel.transferTo(0, inChannel.size(), outChannel);
			}
			catch (IOException e)
			{
				throw e;
			}
			finally
			{
				// Both channels are closed whether or not the copy succeeds; each null check
				// covers a failure before that channel was opened.
				if (inChannel != null)
				{
					inChannel.close();
				}
				if (outChannel != null)
				{
					outChannel.close();
				}
			}
		}
	}
}
