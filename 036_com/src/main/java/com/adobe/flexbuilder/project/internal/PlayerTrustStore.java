/*
 * Keeps a map from global IDs to trusted folder paths and mirrors it into two files in the folder
 * that NativeControl.getFlashPlayerTrustDirectory names. The registry file holds one "ID|||path"
 * line per entry and is read back when the single instance is built. The trust file lists each
 * distinct path once, plus Windows short-name forms on win32, after a UTF-8 byte order mark. Each
 * public setter or remover builds an ID from the workspace root location and a project name or
 * item key, changes the map, rewrites both files, and then notifies listeners from the extension
 * registry.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.playertrust.IPlayerTrustEvent;
import com.adobe.flexbuilder.project.playertrust.IPlayerTrustListener;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexbuilder.utils.osnative.OSNative;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Utility class for managing the path file
 * Flash Player will use for associating trusted directories.
 */
public class PlayerTrustStore
{
	/**
	 * Created lazily by getInstance; stays null if the constructor throws, so a later call tries
	 * again.
	 */
	private static PlayerTrustStore instance = null;
	
	private static final String PROJECT_KEY = "project:";
	/**
	 * Joins the workspace location to the item part of an ID; for example, root "C:\ws" and
	 * project "Foo" give "C:\ws???project:Foo".
	 */
	private static final String INTRAKEY_SEPARATOR = "???";
	/**
	 * read splits each registry line on the quoted form of this token, so the pipes are literal,
	 * and any line that does not yield exactly two parts is logged and skipped.
	 */
	private static final String KEYVALUE_SEPARATOR = "|||";

	public static synchronized PlayerTrustStore getInstance() throws IOException
	{
		if(instance == null)
		{
			instance = new PlayerTrustStore();
		}
		
		return instance;
	}
	
	// fields
	private File trustFolder;
	private File registryFile;
	private File trustFile;
	/**
	 * In-memory copy of the registry, from global ID to folder path; every change is written
	 * straight through to both files.
	 */
	private HashMap<String,String> paths = new HashMap<String,String>();
	
	// construction
	private PlayerTrustStore() throws IOException
	{
		trustFolder = getUserFlashPlayerTrustFolder();
		registryFile = new File(trustFolder, getProductTrustRegistryFileName());
		trustFile = new File(trustFolder, getProductTrustFileName());
		
		// If the folder or either file is missing, the current empty map is written, which creates
		// the folder and replaces both files; otherwise the registry is loaded.
		if(!trustFolder.exists() || !registryFile.exists() || !trustFile.exists())
		{
			write();
		}
		else
		{
			read();
		}
	}

	// update methods

	public synchronized void setWorkspaceTrustPath(String workspaceTrustRegistryItem, String path) throws IOException
	{
		// Prefixing the workspace location keeps entries from different workspaces apart when they
		// share one registry file.
		setTrustPath(getGlobalItemID(workspaceTrustRegistryItem), path);
	}
	
	public synchronized void removeWorkspaceTrustPath(String workspaceTrustRegistryItem) throws IOException
	{
		removeTrustPath(getGlobalItemID(workspaceTrustRegistryItem));
	}

	public synchronized void setProjectTrustPath(IActionScriptProject project, String path) throws IOException
	{
		setTrustPath(getGlobalProjectID(project), path);
	}
	
	
	/**
	 * update Trust File
	 * <p>
	 * Adds the folder of the given swf file to the trust file,
	 * under a new key made from the owner key and a running counter.
	 * 
	 * @param filePath full path of swf file which should be added to trust file
	 * @param ownerKey identification of class which wants to write into trust file
	 * @throws IOException If I/O exception occurred
	 */
	public synchronized void updateTrustFile(IPath filePath, String ownerKey) throws IOException
	{
		// Trusts the folder, not the file; for example, "/a/b/app.swf" with owner key "debug" and
		// a counter of 0 stores "/a/b" under item "debug1".
		IPath folder = filePath.removeLastSegments(1);
		ownerKey += ++keyCount;
		setWorkspaceTrustPath(ownerKey, folder.toOSString());
	}
	
	/**
	 * Shared by every call and only changed inside the synchronized updateTrustFile, so each call
	 * gets a fresh key; one folder can then sit under several keys, and the trust file still lists
	 * it once.
	 */
	private static int keyCount = 0;

	public synchronized void removeProjectTrustPath(IActionScriptProject project) throws IOException
	{
		removeTrustPath(getGlobalProjectID(project));
	}
	
	private void setTrustPath(String globalID, final String trustPath) throws IOException
	{
		// An unchanged mapping causes no write and no event.
		if(containsTrustPath(globalID, trustPath)) return;
				
		// put replaces any earlier path for the same ID, and the files are rewritten before
		// listeners hear of the change.
		paths.put(globalID, trustPath);
		write();
		
		// notify listeners
		IPlayerTrustEvent event = new IPlayerTrustEvent()
		{
			public String getPath()
			{
				return trustPath;
			}
		};
		
		// Listeners are built anew from the extension registry on every change.
		IPlayerTrustListener[] listeners = getListeners();
		for(IPlayerTrustListener listener : listeners)
		{
			listener.playerTrustAdded(event);
		}
	}
	
	private void removeTrustPath(String globalID) throws IOException
	{
		// An unknown ID is a no-op, with no write and no event.
		if(!paths.containsKey(globalID)) return;
		
		// The path is read before removal so the event can still report it.
		final String trustPath = paths.get(globalID);
		paths.remove(globalID);
		write();
		
		// notfiy listeners
		IPlayerTrustEvent event = new IPlayerTrustEvent()
		{
			public String getPath()
			{
				return trustPath;
			}
		};
		
		IPlayerTrustListener[] listeners = getListeners();
		for(IPlayerTrustListener listener : listeners)
		{
			listener.playerTrustRemoved(event);
		}
	}
	
	private boolean containsTrustPath(String globalID, String trustPath)
	{
		// A stored null value never counts as a match.
		return (paths.containsKey(globalID) && paths.get(globalID) != null && paths.get(globalID).equals(trustPath));
	}
	
	
	// product specific names
	private File getUserFlashPlayerTrustFolder()
	{
		return new Path(NativeControl.getFlashPlayerTrustDirectory()).toFile();
	}
	private String getProductTrustRegistryFileName()
	{
		// Standalone and plugin installs use different file names, so each keeps its own pair of
		// files.
		return FlexProjectCore.isStandalone() ? "flashbuilder.fbr" : "flashbuilder_plugin.fbr";
	}
	private String getProductTrustFileName()
	{
		return FlexProjectCore.isStandalone() ? "flashbuilder.cfg" : "flashbuilder_plugin.cfg";
	}
	
	// product specific IDs
	private String getWorkspaceID()
	{
		return ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString();
	}
	private String getGlobalProjectID(IActionScriptProject project)
	{
		// PROJECT_KEY keeps a project ID apart from a workspace item that has the same text as the
		// project name.
		return getWorkspaceID() + INTRAKEY_SEPARATOR + PROJECT_KEY + project.getProject().getName();
	}
	private String getGlobalItemID(String workspaceTrustRegistryItem)
	{
		return getWorkspaceID() + INTRAKEY_SEPARATOR + workspaceTrustRegistryItem;
	}
	
	// read/write
	private void read() throws IOException
	{
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(registryFile), "utf-8"));
			while(reader.ready())
			{
				String line = reader.readLine();
				// Blank lines are skipped. For a key that appears twice, the later line wins in
				// the map.
				if(line.trim().length() > 0)
				{
					String[] values = line.split(Pattern.quote(KEYVALUE_SEPARATOR));
					if(values.length != 2)
					{
						GlobalLog.log("Corrupt Flash Player trust registry file: " + registryFile.getName() + ", line: " + line, new Exception());
						continue;
					}
					
					paths.put(values[0], values[1]);
				}
			}
		}
		finally
		{
			if(reader != null)
			{
				try {
					reader.close();
				} catch (IOException e) {
					GlobalLog.log("Could not close " + registryFile, e);
				}
			}
		}
	}
	
	private void write() throws IOException
	{
		// Creates the whole folder chain on first use.
		if(!trustFolder.exists()) trustFolder.mkdirs();
		
		// Gathers each distinct path, so a folder reached by several IDs is written to the trust
		// file once.
		Set<String> uniquePaths = new HashSet<String>(paths.size());
		// write registry file
		PrintWriter writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
				new FileOutputStream(registryFile), "utf-8")));
		try
		{
			String[] keys = paths.keySet().toArray(new String[0]);
			// Sorting the keys makes the registry content the same for the same map.
			Arrays.sort(keys);
			for(int i = 0; i < keys.length; i++)
			{
				uniquePaths.add(paths.get(keys[i]));
				
				writer.println(keys[i] + KEYVALUE_SEPARATOR + paths.get(keys[i]));  
			}
		}
		finally
		{
			// Closing in finally flushes the buffered text and frees the file even when the loop
			// throws.
			writer.close();
		}
		
		// write trust file
		writer = createFileWithUtf8Bom(trustFile);
		try
		{
			String[] withoutIds = uniquePaths.toArray(new String[0]);
			Arrays.sort(withoutIds);
			for(int i = 0; i < withoutIds.length; i++)
			{
				uniquePaths.add(paths.get(withoutIds[i]));
				writer.println(withoutIds[i]);

				// add windows 8.3 short names
				if("win32".equals(Platform.getOS()))
				{
					File file = new File(withoutIds[i]);
					File win8_3Name = OSNative.getEquivalentFileWithoutEncodingProblems(file, false);
					if(!withoutIds[i].equals(win8_3Name.toString()))
					{
						writer.println(win8_3Name.toString());
					}
				}
			}
		}
		finally
		{
			writer.close();
		}
	}
	
	/**
	 * The byte order mark goes straight to the raw stream before the writer wraps it, so all text
	 * follows it; closing the returned writer also closes the stream.
	 */
	private PrintWriter createFileWithUtf8Bom(File file) throws IOException {
		// first write UTF-8 BOM to file
		byte[] utf8_bom = {(byte)0xEF, (byte)0xBB, (byte)0xBF};
		FileOutputStream stream = new FileOutputStream(file);
		stream.write(utf8_bom);

		// then open for appending
		return new PrintWriter(new BufferedWriter(new OutputStreamWriter(stream, "utf-8")));		
	}

	// notifications
	private IPlayerTrustListener[] getListeners()
	{
		List<IPlayerTrustListener> retval = new ArrayList<IPlayerTrustListener>();
		
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		
		IConfigurationElement[] elements = registry.getConfigurationElementsFor(
				"com.adobe.flexbuilder.project.playerTrustListeners");
        // Only elements named "listener" are used. One that fails to instantiate, or that is not
        // an IPlayerTrustListener, is logged and skipped, so the others are still notified.
        for(IConfigurationElement configElem : elements) {
            if( "listener".equals(configElem.getName()) ) {
                try {
                	IPlayerTrustListener listener = (IPlayerTrustListener) 
						configElem.createExecutableExtension("class"); 
					retval.add(listener);
                }
                catch (CoreException e) {
                	GlobalLog.log(null, e);
                }
                catch (ClassCastException e) {
                	GlobalLog.log(null, e);
				}
            }
        }
        
        return retval.toArray(new IPlayerTrustListener[retval.size()]);
	}
}
