/*
 * Menu action that checks whether the installation is writable before running a p2 command, and
 * shows a permissions warning dialog if it is not. run derives the install root from the Flex
 * plugin path. It then probes each listed folder by creating and deleting a temp file, and next
 * truncates an existing test file under configuration. Only when both checks pass does it hand the
 * stored command id to PluginInstallMenuInterceptor.runP2.
 */
package com.adobe.flexbuilder.standalone.actions;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.standalone.FlexBuilderApplicationPlugin;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class PluginInstallAction extends Action {
	
	private final String id;
	public PluginInstallAction(String _id, String menuText) {
		super(menuText);
		id = _id;
	}

	@Override
	public void run() {
		boolean canInstall = false;
		
		// test if we can write to concerned folders
		try {
			IPath flexPlugin = FlexBuilderInstallation.getFlexPluginPath();
			FlexBuilderApplicationPlugin.log("p2:flexPlugin=" + flexPlugin, null);
			// Strips two segments, so /opt/fb/plugins/flexplugin becomes /opt/fb.
			IPath installRoot = flexPlugin.removeLastSegments(2);
			FlexBuilderApplicationPlugin.log("p2:root=" + installRoot, null);

			canInstall = testFolders(installRoot);
			if (canInstall) {
				// The file test runs only after every folder test has passed.
				canInstall = testWriteToFile(installRoot);
			}
		}
		catch (CoreException e) {
			// don't know what to do here;
			GlobalLog.logFatal("failed to get install root", e);
		}
		
		// A CoreException leaves canInstall false, so a failed root lookup also ends in the
		// permissions dialog.
		if (canInstall)
		{
			PluginInstallMenuInterceptor.runP2(id);
		}
		else
		{
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			new P2PermissionsDialog(shell).open();
		}
	}

	private static final String testFileName = "permission-check.txt";
	private static final String testFileFolder = "configuration";
	// test by clobbering the existing test file with a FileWriter
	private boolean testWriteToFile(IPath root)
	{
		IPath p = root.append(testFileFolder).append(testFileName);
		log("testWriteToFile " + p);
		boolean ret = false;
		File f = p.toFile();
		// A missing test file counts as writable, and nothing is created in that case.
		if (!f.exists())
		{
			log("test file does not exist: " + f);
			ret = true;
		}
		else
		{
			try
			{
				// Opening a FileWriter truncates the file to zero length, so success proves write
				// access.
				FileWriter wr = new FileWriter(f);
				wr.close();
				log("test file writable ");
				ret = true;
			}
			catch (IOException e)
			{
				log("test file not writable: " + e);
				ret = false;
			}
		}
		if (!ret)
			log("failing testWriteToFile with " + p);
		return ret;
	}
	
	/**
	 * test the likely and/or important folders.
	 */
	private static final String[] foldersToTest = new String[]
	    {"p2","configuration","features","plugins"};
	private boolean testFolders(IPath root)
	{
		for (String folder : foldersToTest)
		{
			if (!testFolder(root, folder))
			{
				FlexBuilderApplicationPlugin.log(
						"p2: failed folder access on " + folder, null);
				return false;
			}
		}
		return true;
	}
	
	/** create and delete a temp file */
	private boolean testFolder(IPath root, String sub)
	{
		boolean ret = false;
		IPath p = root.append(sub);
		File folder = p.toFile();
		boolean isDir = folder.isDirectory();
		if (isDir)
		{
			File f;
			// An IOException or a path that is not a directory leaves ret false.
			try
			{
				f = File.createTempFile("p2test_", null, folder);
				if (f.exists())
				{
					f.delete();
					ret = true;
				}
			}
			catch (IOException e)
			{}
		}
		return ret;
	}
	
	private void log(String s)
	{
		FlexBuilderApplicationPlugin.log("p2: " + s, null);
	}
}
