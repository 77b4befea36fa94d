package com.adobe.flexbuilder.util;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;

import java.util.ResourceBundle;

/**
 * Utility functions to help with localization.
 */
public class LocalizationUtil
{
	private static final String BUNDLE_NAME = "com.adobe.flexbuilder.util.GoURLs"; //$NON-NLS-1$

	/**
	 * Loaded once when the class is initialized; a missing bundle makes class initialization fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	/**
	 * Returns a localized GO url based on the locale of the product. The
	 * url is returned unchanged when there is no locale or the locale is
	 * English. Otherwise any trailing slash is removed and "_" plus the
	 * locale is appended.
	 *
	 * Additionally, for Chinese locales the U.S. host in the url is replaced
	 * by the China host.
	 *
	 * @param url
	 *            The GO url to localize
	 * @return The localized url
	 */
	public static String localizeGoURL(String url)
	{
		String locale = FlexBuilderInstallation.getLocale();
		// Applies only to non-English locales; a null locale or any locale starting with "en"
		// returns the url untouched, not even trimmed.
		if (locale != null && !locale.startsWith("en")) { //$NON-NLS-1$
			// First check if we need to override the host
			if (locale.startsWith("zh")) { //$NON-NLS-1$
				// getString throws MissingResourceException if either key is absent from the
				// bundle.
				String chinaHost = RESOURCE_BUNDLE.getString("go.url.China.host"); //$NON-NLS-1$
				String normalHost = RESOURCE_BUNDLE.getString("go.url.US.host"); //$NON-NLS-1$
				url = url.replace(normalHost, chinaHost);
			}

			// Now localize the url
			url = url.trim();
			if (url.endsWith("/")) //$NON-NLS-1$
			{
				// Only one trailing slash is removed; e.g. "x/" with locale "ja_JP" becomes
				// "x_ja_JP".
				url = url.substring(0, url.length() - 1);
			}
			url += "_" + locale; //$NON-NLS-1$
		}
		return url;
	}
}
