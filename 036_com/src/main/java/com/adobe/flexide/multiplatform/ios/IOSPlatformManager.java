package com.adobe.flexide.multiplatform.ios;

import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * iOS platform services: checks an application ID against a provisioning profile and remembers
 * the profiles whose read problems the user chose to ignore.
 */
public class IOSPlatformManager
{
	private static final String IGNORED_PROVISIONING_FILES = "ignoredProvisioningFiles"; //$NON-NLS-1$

	private static final Pattern APPLICATION_IDENTIFIER = Pattern.compile(
			"<key>application-identifier</key>\\s*<string>([^<]*)</string>"); //$NON-NLS-1$

	private static IOSPlatformManager manager;

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized IOSPlatformManager getManager()
	{
		if (manager == null)
			manager = new IOSPlatformManager();
		return manager;
	}

	/**
	 * The profile names the application ID it is for (after the team prefix, possibly ending in
	 * '*'). A profile that cannot be read gives a WARNING, an application ID it is not for an ERROR.
	 */
	public IStatus validateAppID(String appID, IPath provisioningPath)
	{
		// Null for a null path, a path that is not a file, a read failure, or a profile without
		// the key.
		String profileID = readApplicationIdentifier(provisioningPath);
		if (profileID == null)
		{
			return new Status(IStatus.WARNING, IOSPlugin.PLUGIN_ID, MessageFormat.format(
					Messages.getString("IOSPlatformManager.provisioningCannotBeRead"), //$NON-NLS-1$
					provisioningPath != null ? provisioningPath.toOSString() : "")); //$NON-NLS-1$
		}
		// The identifier is "TEAMID.bundle.id"; the part after the first dot names the application.
		int dot = profileID.indexOf('.');
		// Example: ABCDE12345.com.example.app gives com.example.app; an identifier with no dot is
		// used whole.
		String pattern = dot >= 0 ? profileID.substring(dot + 1) : profileID;
		boolean matches;
		// A trailing * is a prefix match: com.example.* accepts com.example.game, and * alone
		// accepts any non-null ID. Otherwise equality is exact and case-sensitive. A null appID
		// never matches.
		if (pattern.endsWith("*")) //$NON-NLS-1$
			matches = appID != null && appID.startsWith(pattern.substring(0, pattern.length() - 1));
		else
			matches = pattern.equals(appID);
		if (!matches)
		{
			return new Status(IStatus.ERROR, IOSPlugin.PLUGIN_ID, MessageFormat.format(
					Messages.getString("IOSPlatformManager.appIDMismatch"), appID, pattern)); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	private String readApplicationIdentifier(IPath provisioningPath)
	{
		if (provisioningPath == null)
			return null;
		File file = provisioningPath.toFile();
		if (!file.isFile())
			return null;
		try
		{
			// The profile is a signed container; its property list is plain text inside it.
			String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
			Matcher matcher = APPLICATION_IDENTIFIER.matcher(content);
			// Only the first match is used; whitespace around the value is trimmed.
			return matcher.find() ? matcher.group(1).trim() : null;
		}
		catch (IOException e)
		{
			return null;
		}
	}

	public boolean isProvisioningFileInIgnoredList(IPath provisioningPath)
	{
		if (provisioningPath == null)
			return false;
		for (String path : getIgnoredList())
		{
			// Exact string comparison of OS paths, so the same file written differently (other
			// case, relative form) is not found.
			if (path.equals(provisioningPath.toOSString()))
				return true;
		}
		return false;
	}

	public void addProvisioningFileToIgnoredList(IPath provisioningPath)
	{
		if (provisioningPath == null || isProvisioningFileInIgnoredList(provisioningPath))
			return;
		IEclipsePreferences prefs = IOSPlugin.getDefault().getPreferenceStore();
		String list = prefs.get(IGNORED_PROVISIONING_FILES, ""); //$NON-NLS-1$
		// Entries are joined with File.pathSeparator and split on it again in getIgnoredList.
		if (list.length() > 0)
			list += File.pathSeparator;
		prefs.put(IGNORED_PROVISIONING_FILES, list + provisioningPath.toOSString());
		try
		{
			prefs.flush();
		}
		catch (BackingStoreException e)
		{
			// The list still holds for this session.
		}
	}

	private String[] getIgnoredList()
	{
		// Before the plugin is started the list reads as empty.
		IOSPlugin plugin = IOSPlugin.getDefault();
		if (plugin == null)
			return new String[0];
		String list = plugin.getPreferenceStore().get(IGNORED_PROVISIONING_FILES, ""); //$NON-NLS-1$
		// Pattern.quote because split takes a regular expression and the separator must match
		// literally.
		return list.length() == 0 ? new String[0] : list.split(Pattern.quote(File.pathSeparator));
	}
}
