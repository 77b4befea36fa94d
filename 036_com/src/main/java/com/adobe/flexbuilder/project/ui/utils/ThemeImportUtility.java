package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.themes.IFlexThemeConstants;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Imports a theme into the user's theme folder and reads what a theme tells about itself.
 */
public class ThemeImportUtility
{
	/**
	 * Static helpers only; never instantiated.
	 */
	private ThemeImportUtility()
	{
	}

	/**
	 * Copies the theme into the user's theme folder, into a folder named after the theme: the
	 * whole folder of the main file when copy is set, else the main file alone. A metadata.xml is
	 * written when the theme brings none.
	 * 
	 * @return the folder the theme was copied to, or "" when the user cancelled or the copy failed
	 */
	public static String importTheme(IPath themeMainFile, String themeName, boolean copy, Shell shell,
			String sourceLocation, boolean isMobile)
	{
		File mainFile = themeMainFile.toFile();
		String themesFolder = FlexThemeUtility.getUserThemeLocation();
		// An empty setting falls back to .flexThemes in the user's home folder.
		if (themesFolder.length() == 0)
			themesFolder = new File(System.getProperty("user.home"), ".flexThemes").getAbsolutePath(); //$NON-NLS-1$ //$NON-NLS-2$
		try
		{
			String copiedLocation;
			if (copy)
				copiedLocation = FlexThemeUtility.copyDir(mainFile.getParentFile().getAbsolutePath(), themesFolder, themeName, shell);
			else
				copiedLocation = FlexThemeUtility.copyFile(mainFile.getAbsolutePath(), themesFolder, themeName, shell);
			// An empty location from the copy means it did not happen; the import ends without
			// writing metadata.
			if (copiedLocation.equals("")) //$NON-NLS-1$
				return ""; //$NON-NLS-1$
			// A theme that brings its own metadata.xml keeps it. A null source location is written
			// as empty text.
			if (!new File(copiedLocation, IFlexThemeConstants.METADATA_FILE).exists())
			{
				FlexThemeUtility.createMetadata(copiedLocation, mainFile.getName(),
						sourceLocation != null ? sourceLocation : "", themeName, isMobile); //$NON-NLS-1$
			}
			return copiedLocation;
		}
		catch (IOException e)
		{
			// The failure is logged and shown to the user, and the caller gets the same empty
			// result as on cancel.
			GlobalLog.log(e.getLocalizedMessage(), e);
			MessageDialog.openError(shell, FlexProjectUI.getString("ThemeImportUtility.importFailedTitle"), //$NON-NLS-1$
					e.getLocalizedMessage());
			return ""; //$NON-NLS-1$
		}
	}

	/**
	 * @return the preview image (preview.jpg) in the theme's folder, or null
	 */
	public static Image getPreviewImage(IFlexTheme theme, IActionScriptProject project, Display display)
	{
		// The location is resolved against this project's settings; null means the theme has no
		// location there.
		IPath location = theme.getLocation(project.getProjectSettings());
		if (location == null)
			return null;
		File preview = location.append(IFlexThemeConstants.IMAGE_FILE).toFile();
		if (!preview.isFile())
			return null;
		try
		{
			// The caller owns the returned Image and must dispose it.
			return new Image(display, preview.getAbsolutePath());
		}
		catch (Exception e)
		{
			// An unreadable or unsupported image gives null, the same as a missing one.
			return null;
		}
	}

	/**
	 * Warns when the theme is not made for the project's SDK version.
	 */
	public static void validateSDKVersion(IFlexTheme theme, IActionScriptProject project, Shell shell)
	{
		// Without a theme or an SDK there is nothing to compare, so no warning is shown.
		if (theme == null || project.getProjectSettings().getFlexSDK() == null)
			return;
		if (!FlexThemeUtility.isApplicable(theme, project.getProjectSettings().getFlexSDK().getVersion()))
		{
			MessageDialog.openWarning(shell, FlexProjectUI.getString("ThemeImportUtility.sdkMismatchTitle"), //$NON-NLS-1$
					MessageFormat.format(FlexProjectUI.getString("ThemeImportUtility.sdkMismatch"), //$NON-NLS-1$
							theme.getName(), theme.getMinSDK() != null ? theme.getMinSDK() : "", //$NON-NLS-1$
							theme.getMaxSDK() != null ? theme.getMaxSDK() : "")); //$NON-NLS-1$
		}
	}

	/**
	 * @return the theme name the SWC's metadata.xml gives, else the SWC's file name without its
	 *         extension
	 */
	public static String getNameFromSwcMetadata(String swcPath, Shell shell, IActionScriptProjectSettings settings)
	{
		String name = readSwcMetadata(swcPath, "name"); //$NON-NLS-1$
		// A blank name in the metadata counts as none.
		if (name != null && name.length() > 0)
			return name;
		String fileName = new File(swcPath).getName();
		int dot = fileName.lastIndexOf('.');
		// dot > 0 keeps a name that starts with a dot whole: "dark.theme.swc" gives "dark.theme",
		// while ".swc" stays ".swc".
		return dot > 0 ? fileName.substring(0, dot) : fileName;
	}

	/**
	 * @return the source folder the SWC's metadata.xml gives, else "src"
	 */
	public static String getSrcLocationFromSwcMetadata(String swcPath, Shell shell, IActionScriptProjectSettings settings)
	{
		String location = readSwcMetadata(swcPath, "sourceLocation"); //$NON-NLS-1$
		// A missing or blank source location falls back to src.
		return location != null && location.length() > 0 ? location : "src"; //$NON-NLS-1$
	}

	/** The text of theme/&lt;element&gt; in the metadata.xml inside the SWC, or null. */
	private static String readSwcMetadata(String swcPath, String element)
	{
		ZipFile zip = null;
		try
		{
			zip = new ZipFile(swcPath);
			ZipEntry entry = zip.getEntry(IFlexThemeConstants.METADATA_FILE);
			if (entry == null)
				return null;
			InputStream in = zip.getInputStream(entry);
			try
			{
				Document doc = XMLUtil.toDocument(in);
				Node node = XMLUtil.selectSingleNode(doc, "theme/" + element); //$NON-NLS-1$
				// The value is trimmed; an absent element gives null, so the caller falls back to
				// its default.
				return node != null ? XMLUtil.getInnerText(node).trim() : null;
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			// Any failure, such as a missing file, a non-zip or bad XML, reads as no value, so
			// callers use their defaults.
			return null;
		}
		finally
		{
			if (zip != null)
			{
				try
				{
					// A close error is ignored because the value has already been read.
					zip.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
