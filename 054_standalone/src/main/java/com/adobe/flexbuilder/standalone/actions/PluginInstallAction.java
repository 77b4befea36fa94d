/*
 * Runs a p2 install or update command only after checking that the installation folders can be
 * written to, and opens a permissions dialog otherwise. run finds the install root from the Flex
 * plugin path, then checks four subfolders by creating and deleting a temp file in each, stopping
 * at the first failure. Only if every folder passes does it try to open the permission-check file
 * for writing. A missing file counts as a pass. On success, the stored command id goes to
 * PluginInstallMenuInterceptor.runP2.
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

public class PluginInstallAction extends Action
{	
	private static final String testFileName="permission-check.txt";
	private static final String testFileFolder="configuration";
	private final String commandId;
	public PluginInstallAction(String _id,
			String commandId,
			String menuText) 
	{
		super(menuText);
		this.commandId=commandId;
	}

	@Override
	public void run() 
	{
		boolean canInstall=false;
		try
		{
			IPath flexPlugin = FlexBuilderInstallation.getFlexPluginPath();
			FlexBuilderApplicationPlugin.log("p2:flexPlugin="+flexPlugin, null);
			// Dropping two segments turns a plugin path such as /app/plugins/flex into /app, the
			// folder expected to hold p2, configuration, features and plugins.
			IPath installRoot = flexPlugin.removeLastSegments(2);
			FlexBuilderApplicationPlugin.log("p2:root="+installRoot, null);
			canInstall=testFolders(installRoot);
			if(canInstall)
				canInstall=testWriteToFile(installRoot);
		}
		catch (CoreException e) {
			GlobalLog.logFatal("failed to get install root", e);
		}
		if(canInstall)
		{
			PluginInstallMenuInterceptor.runP2(commandId);
		}
		else
		{
			Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			new P2PermissionsDialog(shell).open();
		}
	}
	private boolean testWriteToFile(IPath installRoot) {
		IPath testPath=installRoot.append(testFileFolder).append(testFileName);
		log("testWriteToFile "+testPath);
		boolean ret=false;
		File testFile = testPath.toFile();
		if(!testFile.exists())
		{
			log("test file does not exist: "+testFile);
			ret=true;
		}
		else
		{
			try
			{
				// Opening the writer is the check itself: an IOException here means the file
				// cannot be written.
				FileWriter writer=new FileWriter(testFile);
				writer.close();
				log("test file writable ");
				ret=true;
			}
			catch(IOException e)
			{
				log("test file not writable: "+e);
				ret=false;
			}
		}
		if(!ret)
			log("failing testWriteToFile with "+testPath);
		return ret;
	}

	private static final String[] foldersToTest=new String[]
	   {"p2","configuration","features","plugins"};
	private boolean testFolders(IPath root) 
	{
		for (String folder : foldersToTest) 
		{
			if(!testFolder(root,folder))
			{
				FlexBuilderApplicationPlugin.log("p2: failed folder access on "+folder, null);
				return false;
			}
		}
		return true;
	}

	private boolean testFolder(IPath root, String sub) 
	{
		boolean ret=false;
		IPath path = root.append(sub);
		File file = path.toFile();
		boolean isDir = file.isDirectory();
		if(isDir)
		{
			try
			{
				// The folder counts as writable only if a temp file can be created and then seen
				// to exist; a path that is not a directory fails without trying.
				File tempFile = File.createTempFile("p2test_", null, file);
				if(tempFile.exists())
				{
					tempFile.delete();
					ret=true;
				}
			}
			catch(IOException e)
			{
				ret=false;
			}
		}
		return ret;
	}
	
	private void log(String message)
	{
		FlexBuilderApplicationPlugin.log("p2: "+message, null);
	}
	
}
