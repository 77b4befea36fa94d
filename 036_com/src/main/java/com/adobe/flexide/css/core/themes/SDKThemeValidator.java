package com.adobe.flexide.css.core.themes;

import org.apache.flex.compiler.definitions.IStyleDefinition;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.IFlexTheme;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Tells which styles apply under the theme of a project. A style declared with a theme
 * (<code>[Style(theme="spark")]</code>) applies only when the project's theme is that theme or is
 * based on it; a style declared without one applies under every theme.
 */
public class SDKThemeValidator
{
	private static final String THEME_ATTRIBUTE = "theme"; //$NON-NLS-1$

	private IFlexTheme fTheme;
	/**
	 * While false, a style that names a theme is rejected whenever the project's theme is unknown.
	 */
	private boolean fAcceptUnknownThemeStyles = false;

	public SDKThemeValidator(IActionScriptProject project)
	{
		fTheme = getTheme(project);
	}

	/**
	 * @param documentLocation the file system location of a document of the project
	 */
	public SDKThemeValidator(IPath documentLocation)
	{
		IActionScriptProject project = null;
		if (documentLocation != null)
		{
			// A location outside the workspace gives no file, so no project and no theme.
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(documentLocation);
			if (file != null)
				project = FlexProjectManager.getActionScriptOrFlexProject(file);
		}
		fTheme = getTheme(project);
	}

	/**
	 * @param accept true to accept the styles of a theme when the project's theme is not known
	 */
	public void setAcceptUnknownThemeStyles(boolean accept)
	{
		fAcceptUnknownThemeStyles = accept;
	}

	/**
	 * @return true when the project's theme is the named theme or is based on it (names compare
	 * ignoring case)
	 */
	public boolean isThemeBasedOn(String themeName)
	{
		if (fTheme == null || themeName == null)
			return false;
		// A null base theme only fails the second comparison. A project theme "MyTheme" based on
		// "Spark" makes isThemeBasedOn("spark") true.
		return themeName.equalsIgnoreCase(fTheme.getName()) || themeName.equalsIgnoreCase(fTheme.getBaseTheme());
	}

	public boolean isSparkBasedTheme()
	{
		return isThemeBasedOn("Spark"); //$NON-NLS-1$
	}

	public boolean isHaloBasedTheme()
	{
		return isThemeBasedOn("Halo"); //$NON-NLS-1$
	}

	/**
	 * @return true when the style applies under the project's theme: it names no theme, or one
	 * of its comma-separated themes is the project's theme or its base
	 */
	public boolean isValidForTheme(IStyleDefinition style)
	{
		if (style == null)
			return false;
		// The names are joined and split again; an empty list joins to "", which counts as naming
		// no theme.
		String themes = style.getThemes() != null ? String.join(",", style.getThemes()) : null; //$NON-NLS-1$
		if (themes == null || themes.trim().length() == 0)
			return true;
		if (fTheme == null)
			return fAcceptUnknownThemeStyles;
		// Names are trimmed, so "Spark, Halo" checks "Spark" and "Halo".
		String[] names = themes.split(","); //$NON-NLS-1$
		for (int i = 0; i < names.length; i++)
		{
			if (isThemeBasedOn(names[i].trim()))
				return true;
		}
		return false;
	}

	private static IFlexTheme getTheme(IActionScriptProject project)
	{
		if (project == null)
			return null;
		IActionScriptProjectSettings settings = project.getProjectSettings();
		// A project without settings or without a theme leaves the theme null, and styles naming a
		// theme then depend on setAcceptUnknownThemeStyles.
		return settings == null ? null : settings.getFlexTheme();
	}
}
