package com.adobe.flexbuilder.services.PHPService.zend;

import com.adobe.flexbuilder.services.PHPService.Messages;
import com.adobe.flexbuilder.services.PHPService.PHPPlugin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Installs or upgrades the Zend Framework bundled with the plugin into a web root and checks
 * whether a newer release is published. All state is static, so it is shared by every caller.
 */
public class ZendInstaller 
{
	private final static String zend_Version = "1.11.0";
	
	/**
	 * Set only inside the progress runnable and read after it returns; install resets it at the
	 * start of every call.
	 */
	static boolean success = false;
	
	/**
	 * Cached after the first successful fetch, so the remote version is requested at most once per
	 * session.
	 */
	private static String newVersion = null;
	
	/** The setting (system property) that names the url to fetch the zend version info. */
	private static final String zendCurrentVersionUrlProperty = "com.adobe.flexbuilder.services.PHPService.zendVersionUrl";// $NON-NLS-1$

	/** The url to fetch the zend version info. */
	public static final String zendCurrentVersionUrl = "http://framework.zend.com/api/zf-version";// $NON-NLS-1$

	/**
	 * Captures the quoted version in a PHP line such as const VERSION = '1.11.0'; the group may be
	 * empty if the quotes hold no digits.
	 */
	private static Pattern versionPattern = Pattern.compile(
			"const\\s*VERSION\\s*=\\s*'\\s*([0-9.]*)\\s*'\\s*");
	
	private final static Pattern zend_dir_pattern = Pattern
		   .compile("^\\s*zend_path\\s*=\\s*(.*)");
	
	/**
	 * Validates the Zend installation.
	 * 
	 * @param webRoot
	 *            the web root directory
	 * @param absoluteOutputFolder
	 *            the absolute path of the project's output folder
	 * @return true, if validation succeeded. False if users cancels a required
	 *         operation.
	 */
	public static boolean validate(File webRoot, String absoluteOutputFolder)
	{
		// A zend_path entry in amf_config.ini means the user points to their own Zend copy, so
		// nothing under the web root is checked.
		if (isZendInConfigFile(absoluteOutputFolder))
		{
			return true;
		}		
		
		// Cancelling the install only shows a warning and still returns true; the caller is not
		// blocked by it.
		if (!isInstalled(webRoot))
		{
			String zendPath = new Path(webRoot.getAbsolutePath())
					.append("ZendFramework").toOSString(); //$NON-NLS-1$
			boolean flag = ZendInstallMessageDialog.open(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					Messages.getString("ZendInstaller.install.title"), //$NON-NLS-1$
					Messages.getString("ZendInstaller.install.message", zendPath)); //$NON-NLS-1$

			if (flag)
			{
				return install(webRoot, false);
			} else {
				MessageDialog.openWarning(PlatformUI.getWorkbench().getDisplay()
						.getActiveShell(), Messages
						.getString("ZendInstaller.install.cancelled"), Messages //$NON-NLS-1$
						.getString("ZendInstaller.install.cancelled.message", new File(absoluteOutputFolder).getAbsolutePath() + File.separator)); //$NON-NLS-1$
			}
			
			return true;
		}
		else if (!isValidVersion(webRoot))
		{
			// current Zend distribution should be upgraded to a version suitable for the plugin
			boolean flag = MessageDialog.openConfirm(PlatformUI.getWorkbench().getDisplay().getActiveShell(),
					Messages.getString("ZendInstaller.update.title"), //$NON-NLS-1$
					Messages.getString("ZendInstaller.update.message")); //$NON-NLS-1$

			if (flag)
			{
				return install(webRoot, true);
			}
			else
			{
				
				// When the upgrade is declined, the user's answer to this question decides whether
				// to continue with the older version.
				return MessageDialog.openQuestion(PlatformUI.getWorkbench()
						.getDisplay().getActiveShell(),
						Messages.getString("ZendInstaller.upgrade.title"), //$NON-NLS-1$
						Messages.getString("ZendInstaller.upgrade.question")); //$NON-NLS-1$
			}	
		}
		
		return true;
	}
	
	/**
	 * Checks whether the current Zend installation is valid for current version
	 * of the plugin.
	 * 
	 * @param webRoot
	 *            root webserver directory
	 * @return false if Zend distribution is older than current version of the
	 *         plugin
	 */
	private static boolean isValidVersion(File webRoot)
	{
		// The version is read from ZendFramework/library/Zend/Version.php under the web root; a
		// missing file counts as an invalid version.
		String versionFilePath = new StringBuilder(webRoot.getAbsolutePath())
		.append("/")
		.append("ZendFramework/library/Zend/Version.php").toString();
		File versionFile = new File(versionFilePath);
		if (versionFile.exists()) {
			StringBuffer fileDataBuffer = new StringBuffer(500); // Start with a buffer of 500 characters, it will grow if needed
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new FileReader(versionFile));
				char[] buf = new char[1024];
				int numRead = 0;
				while ((numRead = reader.read(buf)) != -1) {
					fileDataBuffer.append(buf, 0, numRead);
				}
			} catch (IOException e) {
				return false;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {}
				}
			}
			String fileData = fileDataBuffer.toString();
			Matcher matcher = versionPattern.matcher(fileData);
			
			if (matcher.find())
			{
				String match = matcher.group(1);
				String[] versionString = match.split("\\.");
				// safety
				if (versionString.length < 3)
					return false;
				try
				{
					// Zend version numbers have three parts
					int[] version = new int[] { Integer.parseInt(versionString[0].trim()), Integer.parseInt(versionString[1].trim()), Integer.parseInt(versionString[2].trim()) };
					String[] bundleVersionString = getBundleVersion().split("\\.");
					int[] bundleVersion = new int[] { Integer.parseInt(bundleVersionString[0].trim()), Integer.parseInt(bundleVersionString[1].trim()), Integer.parseInt(bundleVersionString[2].trim()) };
					
					// check major, then minor version
					if(version[0] > bundleVersion[0])
						return true;
					// Example with bundle 1.11.0: 1.12.0 and 2.0.0 pass, 1.10.9 fails, 1.11.0
					// passes because the patch test is >=.
					if (version[0] != bundleVersion[0])
						return false;
					
					if (version[1] > bundleVersion[1])
						return true;
					if (version[1] != bundleVersion[1])
						return false;
					
					if (version[2] >= bundleVersion[2])
						return true;
					
					return false;
				}
				catch (NumberFormatException ex)
				{
					return false;
				}
				
			}
		}
		
		return false;        	
    }
	
	/**
	 * Checks whether Zend is installed.
	 * 
	 * @param webRoot
	 *            the web root directory
	 * @return true, if is installed
	 */
	public static boolean isInstalled(File webRoot)
	{
		// A single file deep in the tree is used as a marker that extraction reached that file.
		String lastFile = new StringBuilder(webRoot.getAbsolutePath())
				.append("/")
				.append("ZendFramework/library/Zend/XmlRpc/Value.php")
				.toString();
		
		File fItem = new File(lastFile);
		if (fItem.exists())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Method determines whether the Zend path is specified in AMF config file
	 * 
	 * @param outputFolderPathAsString
	 *            a path to output folder in the current project
	 * @return true if the path is specified in the AMF config file
	 */
	public static boolean isZendInConfigFile(String outputFolderPathAsString)
	{
		boolean isConfig = false;

		String configFileLocation =
			(new StringBuilder(outputFolderPathAsString)).append("/")
				.append("amf_config.ini").toString();

		File configFile = new File(configFileLocation);
		
		if (configFile.exists())
		{
			try
			{
				BufferedReader configFileReader =
					new BufferedReader(new FileReader(configFile));
		
				String line = null;
				Matcher m;
		
				// The first line that starts with zend_path = counts, even if the value after it
				// is empty.
				while ((line = configFileReader.readLine()) != null)
				{
					m = zend_dir_pattern.matcher(line);
					if (m.find())
					{
						isConfig = true;
						break;
					}
				}	
			}
			catch (IOException exc)
			{
				// A read error is reported in a dialog and treated as no config entry.
				MessageDialog.openError(PlatformUI.getWorkbench().getDisplay()
						.getActiveShell(),
						com.adobe.flexbuilder.services.PHPService.Messages
								.getString("ServiceWizardDialog.error"), exc //$NON-NLS-1$
								.getLocalizedMessage());
				
				return false;
			}
		}
		
		return isConfig;
	}
	
	/**
	 * Gets the Zend version bundled with the plugin.
	 * 
	 * @return the bundle version
	 */
	public static String getBundleVersion()
	{
		return zend_Version;
	}
	
	/**
	 * Extracts the bundled Zend distribution to the webroot directory
	 * 
	 * @param webRoot
	 *            the web root directory
	 * @return true if Zend was succesfully installed
	 */
	public static boolean install(final File webRoot, final boolean isUpgrade)
	{		
		// The flag is static and written from the progress runnable, so it must be cleared before
		// each run.
		success = false; // reset the flag

		final Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		
		//check if an existing zend directory will be overridden
		File zendDirectory = new File(new StringBuilder(webRoot.getAbsolutePath()).append("/").append("ZendFramework").toString());
		
		// Upgrades overwrite the existing folder without asking; a fresh install asks first if the
		// folder already exists.
		if(!isUpgrade && zendDirectory.exists())
		{
		 	boolean confirm = MessageDialog.openConfirm(shell,
		 			Messages.getString("ZendInstaller.install.title"), Messages.getString("ZendInstaller.install.existingFolder.warning", webRoot.getAbsolutePath()));
		 	
		 	if(!confirm)
		 	{
		 		return false;
		 	}
		}
		
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		
		try 
		{
			// Runs forked and cancelable; a cancel surfaces here as InterruptedException thrown
			// from the runnable.
			dialog.run(true, true, new IRunnableWithProgress() 
			{
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 						
				{
					monitor.beginTask(Messages.getString("ZendInstaller.install.monitor"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
					BufferedOutputStream dest = null;
					BufferedInputStream is = null;
					
					try
					{
						// The archive is resolved to a real file path, because ZipFile needs a
						// file on disk rather than a bundle URL.
						URL installURL = Platform.getBundle("com.adobe.flexbuilder.services.PHPService").getEntry("/installer"); //$NON-NLS-1$ //$NON-NLS-2$
						String location = FileLocator.resolve(installURL).getFile();
						location += "ZendFramework.zip"; //$NON-NLS-1$
						ZipFile inputFile = new ZipFile(location);
						Enumeration<?> e = inputFile.entries();
						
						while (e.hasMoreElements())
						{						
							ZipEntry entry = (ZipEntry) e.nextElement();
							try 
							{
								is = new BufferedInputStream(inputFile.getInputStream(entry));
								int count;
								byte[] data = new byte[2048];
								
								// Entries are written relative to the web root, so the archive's
								// own top folder (ZendFramework) becomes the install folder.
								File outFile = new File (webRoot.getAbsolutePath() + "/" + entry.getName()); //$NON-NLS-1$
								
								// Directories are created one level at a time, which relies on
								// parent entries coming before their children in the archive.
								if(entry.isDirectory())							
									outFile.mkdir();							
								else
								{
									FileOutputStream fos = new FileOutputStream(outFile);
									dest = new BufferedOutputStream(fos, 2048);							
									
									while ((count = is.read(data, 0, 2048)) != -1) 
									{
										dest.write(data, 0, count);
									}
								}
							}
							finally {
								if (dest != null) {
									dest.flush();
									dest.close();	
								}
								if (is != null) {
									is.close();	
								}
							}
							// Cancellation is checked only between entries, so the current file is
							// always finished first.
							if(monitor.isCanceled())
							{
								throw new InterruptedException(); 
							}
						}
						monitor.done();
						success = true;
					}
					catch (IOException e)
					{
						// I/O errors are logged and reported asynchronously; success stays false,
						// and no rollback runs because this is not an InterruptedException.
						PHPPlugin.log(e.getLocalizedMessage(), e);
						Display display = Display.getDefault(); 
						if (display != null) {
							// The runnable runs off the UI thread, so the error dialog has to be
							// posted to the display thread.
							display.asyncExec(new Runnable() {
								public void run() {
									MessageDialog.openError(shell, 
											Messages.getString("ZendInstaller.install.error.title"), //$NON-NLS-1$
											Messages.getString("ZendInstaller.install.error.message", webRoot.getAbsolutePath()) + //$NON-NLS-1$
											Messages.getString("ZendInstaller.install.error.optionsTitle") + //$NON-NLS-1$
											Messages.getString("ZendInstaller.install.error.option1") + //$NON-NLS-1$
											Messages.getString("ZendInstaller.install.error.option2") + //$NON-NLS-1$
											Messages.getString("ZendInstaller.install.error.option3") + //$NON-NLS-1$
											Messages.getString("ZendInstaller.install.error.path")); //$NON-NLS-1$
								}
							});
						}
					}
				}
			});
		} 
		catch (InvocationTargetException e)
		{
			PHPPlugin.log(e.getLocalizedMessage(), e);
		} catch (InterruptedException e) 
		{			
			// Rollback happens only for a fresh install; a cancelled upgrade leaves the partly
			// overwritten files in place.
			if (!isUpgrade) {
				try { // If it is an install (not upgrade), then we need to remove the version of zend that might have been installed 
					// The second run is not cancelable, so the deletion always runs to completion.
					dialog.run(true, false, new IRunnableWithProgress() 
					{
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 							
						{
							monitor.beginTask(Messages.getString("ZendInstaller.rollback.monitor"), -1); //$NON-NLS-1$
							
							// The directory of the files extracted
							File zendDir = new File(new StringBuilder().append(
									webRoot.getAbsoluteFile()).append("/").append("ZendFramework").toString());								
							
							if (zendDir.exists())
							{
								deleteDir(zendDir);
							}
							monitor.done();								
						}
					});
				} catch (InvocationTargetException ex) {
					PHPPlugin.log(ex.getLocalizedMessage(), ex);
				} catch (InterruptedException ex) {
					PHPPlugin.log(ex.getLocalizedMessage(), ex);
				}
			}
		}
		if (success) {
			MessageDialog.openInformation(shell, Messages
					.getString("ZendInstaller.install.success.title"), //$NON-NLS-1$
					Messages
					.getString("ZendInstaller.install.success.message")); //$NON-NLS-1$
		}
		
		// The newer-version check runs after every install attempt, including failed or cancelled
		// ones.
		if (isNewerVersionAvailable())
		{
			ZendUpdateMessageDialog.open(shell, Messages.getString("ZendInstaller.newversion.title"), Messages.getString("ZendInstaller.newversion.message", getBundleVersion(), newVersion));
		}
		
		return success;
	}
	
	private static boolean isNewerVersionAvailable()
	{
		// first, determine the most recent version of zend
		if (newVersion == null)
		{			
			try {
				// Network failures are logged and treated as no newer version, and the cache stays
				// empty so a later call retries the fetch.
				URLConnection connection = (new URL(System.getProperty(zendCurrentVersionUrlProperty, zendCurrentVersionUrl))).openConnection();
			    connection.connect();

			    StringWriter writer = new StringWriter();
			    IOUtils.copy(connection.getInputStream(), writer);
			    newVersion = writer.toString();
			} catch (Exception ex) {
				PHPPlugin.log(ex.getLocalizedMessage(), ex);
				return false;
			}
		}
		
		if (newVersion != null)
		{
			String[] bundleVersionString = getBundleVersion().split("\\.");
			String[] newVersionString = newVersion.split("\\.");
			
			try
			{
				// Any part of the published version that is higher than the bundled part counts as
				// newer. Example with bundle 1.11.0: 1.11.3 is newer on the third part, but 2.0.0
				// is also newer on the first. If the response has fewer parts, the index error is
				// not caught here.
				for (int i = 0; i < bundleVersionString.length; i++) {
					int bundleVersionInt = Integer.parseInt(bundleVersionString[i].trim());
					int newVersionInt = Integer.parseInt(newVersionString[i].trim());
					
					if (bundleVersionInt < newVersionInt)
						return true;
				}
				return false;
			}
			catch (NumberFormatException ex)
			{
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Deletes depth-first and stops at the first entry that cannot be removed, returning false.
	 */
	private static boolean deleteDir(File dir) 
	{
        if (dir.isDirectory()) 
        {
            String[] children = dir.list();

            for (int i=0; i<children.length; i++) 
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) 
                {
                    return false;
                }
            }
        }
        
        // The directory is now empty so delete it
        return dir.delete();
    }
}
