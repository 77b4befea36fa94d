/*
 * Keeps a persistent map from workspace and project identifiers to trusted paths, mirrored into
 * two files in the user's Flash Player trust folder. A registry file stores every identifier with
 * its path so the map can be reloaded, and a trust file lists each distinct non-null path once.
 * The single instance from getInstance() loads the registry if all three locations exist, and
 * otherwise creates them. Each public set or remove call changes the map and rewrites both files
 * only when the map actually changes.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class PlayerTrustStore
{

	private File trustFolder;
	private File registryFile;
	private File trustFile;
	/**
	 * Keys are workspace IDs or global project IDs; a value may be null. read() fills this map and
	 * write() saves it.
	 */
	private HashMap paths = new HashMap();

	private static PlayerTrustStore instance;
	/**
	 * Joins the workspace ID and project location in a global project ID; the key-value separator
	 * below must never appear inside a key or a value.
	 */
	private static final String INTRAKEY_SEPARATOR = "\u003f\u003f\u003f"; //$NON-NLS-1$
	private static final String KEYVALUE_SEPARATOR = "\u007c\u007c\u007c"; //$NON-NLS-1$
	/**
	 * The regex form of KEYVALUE_SEPARATOR used by split() in read(); the two must stay in step.
	 */
	private static final String KEYVALUE_SEPARATOR_REGEX = "\\|\\|\\|"; //$NON-NLS-1$


	/**
	 * Lazily builds the singleton; if the constructor throws IOException, instance stays null and
	 * the next call tries again.
	 */
	public synchronized static PlayerTrustStore getInstance() throws IOException
	{
		if (instance == null)
		{
			instance = new PlayerTrustStore();
		}
		return instance;
	}

	private PlayerTrustStore() throws IOException
	{
		trustFolder = getUserFlashPlayerTrustFolder();
		registryFile = new File(trustFolder, getProductTrustRegistryFileName());
		trustFile = new File(trustFolder, getProductTrustFileName());

		// Loads only when the folder and both files exist; otherwise write() runs on the empty
		// map, creating the folder and both files.
		if (trustFolder.exists() && registryFile.exists() && trustFile.exists())
			this.read();
		else
			this.write();
	}

	public synchronized void setWorkspaceTrustPath(String path) throws IOException
	{
		setTrustPath(getWorkspaceID(), path);
	}

	public synchronized void removeWorkspaceTrustPath() throws IOException
	{
		removeTrustPath(getWorkspaceID());
	}
	
	public boolean containsWorkspaceTrustPath(String path)
	{
		return containsTrustPath(getWorkspaceID(), path);
	}

	public synchronized void setProjectTrustPath(IActionScriptProject project, String path) throws IOException
	{
		setTrustPath(getGlobalProjectID(project), path);
	}

	public synchronized void removeProjectTrustPath(IActionScriptProject project) throws IOException
	{
		removeTrustPath(getGlobalProjectID(project));
	}

	private void setTrustPath(String id, String trustPath) throws IOException
	{
		// Writes only when the ID is new or its path differs, with null handled on either side;
		// setting the same path again, e.g. "C:\a" over "C:\a", touches no file.
		if (!paths.containsKey(id) || (paths.get(id) != null && !paths.get(id).equals(trustPath)) || (paths.get(id) == null && trustPath != null))
		{
			paths.put(id, trustPath);
			this.write();
		}
	}
	
	private void removeTrustPath(String id) throws IOException
	{
		// An unknown ID is ignored, so no file is rewritten.
		if(paths.containsKey(id))
		{
			paths.remove(id);
			this.write();
		}
	}

	private boolean containsTrustPath(String id, String trustPath)
	{
		if (paths.containsKey(id) && paths.get(id) != null && paths.get(id).equals(trustPath))
			return true;
		
		return false;
	}

	/**
	 * On an OS other than Linux, Windows or macOS, no suffix is appended and the user home folder
	 * itself is returned.
	 */
	private File getUserFlashPlayerTrustFolder()
	{
		IPath trustPath = new Path(System.getProperty("user.home")); //$NON-NLS-1$
		if (Platform.getOS().equals(Platform.OS_LINUX))
			trustPath = trustPath.append(".macromedia/Flash_Player/#Security/FlashPlayerTrust"); //$NON-NLS-1$
		else if (Platform.getOS().equals(Platform.OS_WIN32))
			trustPath = trustPath.append("Application Data\\Macromedia\\Flash Player\\#Security\\FlashPlayerTrust"); //$NON-NLS-1$
		else if (Platform.getOS().equals(Platform.OS_MACOSX))
			trustPath = trustPath.append("Library/Preferences/Macromedia/Flash Player/#Security/FlashPlayerTrust"); //$NON-NLS-1$
		File file = trustPath.toFile();
		return file;
	}

	private String getProductTrustRegistryFileName()
	{
		return FlexProjectCore.isStandalone() ? "flexbuilder.fbr" : "flexbuilder_plugin.fbr"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private String getProductTrustFileName()
	{
		return FlexProjectCore.isStandalone() ? "flexbuilder.cfg" : "flexbuilder_plugin.cfg"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* Global ProjectID has 2 parts: WorkspaceID + ProjectID */

	private String getWorkspaceID()
	{
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
	}

	/**
	 * For a workspace at /ws and a project at /ws/app, the key is "/ws", then INTRAKEY_SEPARATOR,
	 * then "/ws/app".
	 */
	private String getGlobalProjectID(IActionScriptProject project)
	{
		return new StringBuffer(getWorkspaceID()).append(INTRAKEY_SEPARATOR).append(project.getProject().getLocation().toOSString()).toString();
	}

	private void read() throws IOException
	{
		// Entries are added over what paths already holds; each line is split into key and value.
		final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(registryFile)));
		while (reader.ready())
		{
			final String line = reader.readLine();
			// Lines that do not split into exactly two parts are logged and skipped; since split()
			// drops trailing empty strings, a line with nothing after the separator also counts as
			// corrupt.
			final String[] kv = line.split(KEYVALUE_SEPARATOR_REGEX);
			if (kv.length != 2)
			{
				FlexProjectCore.log("Corrupt Flash Player trust registry file: " + registryFile.getName() + ", line: " + line, new Exception()); //$NON-NLS-1$ //$NON-NLS-2$
				continue;
			}
			paths.put(kv[0], kv[1]);
		}
	}

	/**
	 * Rewrites both files from scratch on every call, with FileWriter truncating any earlier
	 * content; keys and paths are sorted so the output order is stable.
	 */
	@SuppressWarnings("unchecked")
	private void write() throws IOException
	{
		if (!trustFolder.exists())
			trustFolder.mkdirs();

		// write registry
		final HashSet paths = new HashSet(this.paths.size());
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(registryFile.getAbsolutePath())));
		Object[] keys = this.paths.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++)
		{
			if (this.paths.get(keys[i]) != null)
				paths.add(this.paths.get(keys[i]));
			// One registry line per entry: key, KEYVALUE_SEPARATOR, then value.
			writer.println(new StringBuffer().append(keys[i]).append(KEYVALUE_SEPARATOR).append(this.paths.get(keys[i])).toString());
		}
		writer.close();

		// write trusted paths
		writer = new PrintWriter(new BufferedWriter(new FileWriter(trustFile.getAbsolutePath())));
		// The set removes duplicate paths, so two projects sharing a path give one line in the
		// trust file.
		keys = paths.toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++)
		{
			paths.add(this.paths.get(keys[i]));
			writer.println(keys[i]);
		}
		writer.close();
	}

}
