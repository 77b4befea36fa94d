/*
 * Hands the theme UI to a ThemePropertiesPane and, on OK, writes the chosen theme into a settings
 * clone. A default theme is stored as null, except that SDK 4 MX-only projects store the SDK's
 * Halo theme instead. When the pane reports a deleted theme and no theme change was applied, both
 * OK and Cancel call resetTheme, which clears a stored non-default theme whose location no longer
 * exists on disk.
 */
package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.ui.utils.ThemePropertiesPane;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;

public class ThemePropertyPage extends AbstractFlexProjectPropertyPage implements IWorkbenchPropertyPage
{
	private ThemePropertiesPane fPropertiesPane;
	
	@Override
	protected Control createContents(Composite parent) 
	{
		PlatformUI.getWorkbench( ).getHelpSystem( ).setHelp( parent, "com.adobe.flexbuilder.help.ThemePropertyPage" );
		noDefaultAndApplyButton();
		
		// The pane is created only here, which is why later methods check it for null in case the
		// page was never shown.
		fPropertiesPane = new ThemePropertiesPane(this, this.getShell(), this.getActionScriptProject());
		return fPropertiesPane.createThemeUI(parent, false);
	}
	
	protected boolean applyProjectSettings() 
	{	
		IActionScriptProject actionScriptProject = this.getActionScriptProject();
		IMutableActionScriptProjectSettings settings = actionScriptProject.getProjectSettingsClone();
		
		if (fPropertiesPane!=null && fPropertiesPane.hasThemeChanged())
		{
			IFlexTheme theme = fPropertiesPane.getTheme();
			
			// A non-default theme is stored as is, while the default one is cleared or replaced
			// below.
			if (!theme.isDefault())
				settings.setFlexTheme(theme);
			else
			{
				if (!actionScriptProject.isSDK4MXOnlyProject())
				{
					settings.setFlexTheme(null);
				}
				else
				{
					settings.setFlexTheme(settings.getFlexSDK().getThemeFetcher(settings).getHaloTheme());					
				}
			}
			
			// Returns the result of setProjectDescription, so the deleted-theme check below is
			// skipped whenever a theme change was applied.
			return this.setProjectDescription(actionScriptProject, settings);
		}
		
		if (fPropertiesPane!=null && fPropertiesPane.hasThemeDeleted())
		{
			resetTheme();
		}
		
		return true;
	}

	public boolean performCancel() 
	{
		if(fPropertiesPane!=null && fPropertiesPane.hasThemeDeleted())
		{
			resetTheme();
		}
				
		return true;
	}

	/**
	 * Works on a fresh settings clone and writes it back only when the stored theme is non-default
	 * and its location is missing from disk.
	 */
	private void resetTheme()
	{
		IActionScriptProject actionScriptProject = this.getActionScriptProject();
		IMutableActionScriptProjectSettings settings = actionScriptProject.getProjectSettingsClone();
		
		if (settings!=null)
		{
			IFlexTheme currentTheme = settings.getFlexTheme();
			if (currentTheme!=null && !currentTheme.isDefault() && !currentTheme.getLocation(settings).toFile().exists())
			{
				settings.setFlexTheme(null);
				
				setProjectDescription(actionScriptProject, settings);	
			}
		}		
	}
}
