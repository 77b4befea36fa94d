package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.themes.IFlexThemeFetcher;

import java.util.ArrayList;

/**
 * A class for getting the expected theme from a theme compatability category.
 */
public class FlexThemeFetcher implements IFlexThemeFetcher {

	private IActionScriptProjectSettings settings;

	public FlexThemeFetcher(IActionScriptProjectSettings settings) {
		this.settings = settings;
	}
	
	public IFlexTheme getHaloTheme() {
		return getCompatibleTheme("Halo", "Halo"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	public IFlexTheme getSparkTheme() {
		// The Spark theme is listed under the "Gumbo" compatibility category.
		return getCompatibleTheme("Gumbo", "Spark"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public IFlexTheme getMobileTheme() {
		return getCompatibleTheme("Mobile", "Mobile"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns only the themes shipped with the SDK. Does not return external
	 * themes.
	 * 
	 * @return IFlexTheme[] containing all found themes.
	 */
	public IFlexTheme[] getSDKThemes() {
		return FlexThemeUtility.getSDKThemes(settings, true).toArray(new IFlexTheme[0]);
	}

	/**
	 * Returns only a theme shipped with the SDK based on it's name.
	 * 
	 * @param themeName The name of the theme. Not case-sensitive.
	 * @return IFlexTheme
	 */
	public IFlexTheme getSDKTheme(String themeName){
		IFlexTheme[] themes = FlexThemeUtility.readSDKXml(settings);
		if (themes != null) {
			for (int i = 0; i < themes.length; i++) {
				// Only themes that apply to the project's current SDK version count; external
				// themes are not searched.
				if (FlexThemeUtility.isApplicable(themes[i], settings.getFlexSDK().getVersion()) && themes[i].getName().equalsIgnoreCase(themeName)) {
					return themes[i];
				}
			}
		}else{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Returns all Flex theme swc's applicable to the targeted framework and
	 * playerversion. This includes themes included with the SDK as well as
	 * external themes.
	 * 
	 * @return IFlexTheme[] containing all found themes.
	 */
	public IFlexTheme[] getThemes() {
		ArrayList<IFlexTheme> externalThemes = FlexThemeUtility.getExternalThemes(settings, true);
		ArrayList<IFlexTheme> sdkThemes = FlexThemeUtility.getSDKThemes(settings, true);

		// External themes come first in the result, so getTheme returns an external theme over an
		// SDK theme with the same name.
		externalThemes.addAll(sdkThemes);

		return externalThemes.toArray(new IFlexTheme[0]);
	}

	/**
	 * 
	 * @param themeName The name of the theme. Not case-sensitive.
	 * @return IFlexTheme
	 */
	public IFlexTheme getTheme(String themeName){
		IFlexTheme[] themes = getThemes();
		if (themes != null) {
			for (int i = 0; i < themes.length; i++) {
				if (themes[i] != null && themes[i].getName().equalsIgnoreCase(themeName)) {
					return themes[i];
				}
			}
		}else{
			return null;
		}
		
		return null;
	}

	/**
	 * Both the name and the compatibility category must match, ignoring case, and the theme must
	 * apply to the SDK version; a blank category returns null.
	 */
	private IFlexTheme getCompatibleTheme(String compatability, String name){
		if (compatability == null || compatability.trim().equals("")) //$NON-NLS-1$
			return null;
		
		IFlexTheme[] themes = FlexThemeUtility.readSDKXml(settings);
		if (themes != null) {
			for (int i = 0; i < themes.length; i++) {
				if (themes[i] != null && FlexThemeUtility.isApplicable(themes[i], settings.getFlexSDK().getVersion()) && themes[i].getName().equalsIgnoreCase(name) && themes[i].getCompatibility().equalsIgnoreCase(compatability)) {
					return themes[i];
				}
			}
		}else{
			return null;
		}
		
		return null;
	}
}
