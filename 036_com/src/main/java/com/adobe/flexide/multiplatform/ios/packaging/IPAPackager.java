/*
 * Builds an iOS .ipa by running the adt tool in a separate Java process. create() picks the folder
 * holding adt.jar, checks that the aot toolchain sits beside it, copies the export files into a
 * temporary folder, builds the adt command line from the setter values and the inherited fields,
 * runs it there and copies the resulting package to the destination. The setters must be called
 * before create(), which reads packageType and provisioningPath without defaults. Most problems
 * come back as strings in the returned list, but a missing toolchain or a failed copy throws
 * CoreException; in every case the temp folder is removed and the monitor finished.
 */
package com.adobe.flexide.multiplatform.ios.packaging;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.AbstractXMLModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.export.AbstractFilePackager;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.MultiPlatformProcessBuilder;
import com.adobe.flexide.multiplatform.ios.IOSBuildTargetSettingsWrapper;
import com.adobe.flexide.multiplatform.ios.internal.IOSPlugin;
import com.adobe.flexide.multiplatform.ios.launching.IOSLaunchStatus;
import com.adobe.flexide.mxml.core.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;
import org.w3c.dom.Element;

public class IPAPackager extends AbstractFilePackager
{
	private IOSBuildTargetSettingsWrapper.IOSPackageType packageType;
	private IPath provisioningPath;
	private String debugHost;
	private IPath application;
	private File extensionDirectory;
	private String nativeSDKPathString;
	
	/**
	 * Version reported by the captive adt.jar, filled at most once by getPackagerRootPath and
	 * shared by all instances; Version.emptyVersion marks a failed query, while a non-zero adt
	 * exit leaves it null so the query runs again on the next call.
	 */
	private static Version CAPTIVE_SDK_VERSION = null;
	
	private static final String AIR_FOR_IOS_INSTALL_URL = "http://www.adobe.com/go/flexsdk_air_ios_install";

	/**
	 * @param debugHost The debugHost to set.
	 */
	public void setDebugHost(String debugHost)
	{
		this.debugHost = debugHost;
	}

	/**
	 * @param provisioningPath The provisioningPath to set.
	 */
	public void setProvisioningPath(IPath provisioningPath)
	{
		this.provisioningPath = provisioningPath;
	}

	/**
	 * @param packageType The packageType to set.
	 */
	public void setPackageType(IOSBuildTargetSettingsWrapper.IOSPackageType packageType)
	{
		this.packageType = packageType;
	}
	
	public void setApplication(IPath applicationPath)
	{
		this.application = applicationPath;
	}
	
	public void setExtensionDir(File extensionDir) {
		this.extensionDirectory = extensionDir;
	}
	
	public void setNativeSDKPathString(String nativeSDKPathString) {
		this.nativeSDKPathString = nativeSDKPathString;
	}
	

	/**
	 * Returns the collected errors; an empty list means the package was copied to destination,
	 * unless the monitor was cancelled, which also leaves it empty.
	 */
	public ArrayList<String> create() throws CoreException
	{
		List<String> commands = new ArrayList<String>();
		packagerErrors = new ArrayList<String>();
		
		IPath systemTempFolderPath = null;
		
		try
		{
			// Folder containing the adt.jar to use
			IPath packagerRootPath = getPackagerRootPath();
			// Validate AIR for iOS is installed and missing GPL components are installed
			validateIOSToolsExistance(packagerRootPath);
			
			// Create temp folder and copy the needed files (SWF, assets and application.xml)
			systemTempFolderPath = FileUtils.createTempFolder("AOT");
			
			// Files keep their path relative to rootFolder, so adt, whose working directory is the
			// temp folder, can take them by relative name; the copied application.xml also loses a
			// trailing '.debug' from its id here.
			copyFilesToTemporaryFolder(filesForExport, rootFolder, systemTempFolderPath, monitor);
			
			IPath relativeDestination;
			// Chooses the name adt writes inside the temp folder; the same relative path is later
			// appended to the temp folder to find the package to copy out.
			if (destination.isPrefixOf(rootFolder))
			{
				// www/myapp.ipa -> myapp.ipa
				relativeDestination = PathUtils.FileUtils_makePathRelativeToLocalRoot(rootFolder, destination);
			}
			else if (application != null)
			{
				// If the application path was set, then use the application name for the IPA
				// eg: bin/myapp -> myapp.ipa
				relativeDestination = new Path(
						application.removeFileExtension()
						.addFileExtension("ipa").lastSegment());
			}
			else
			{
				// myapp.ipa
				relativeDestination = new Path(destination.lastSegment());
			}

			// application.xml
			IPath relativeAppXml = PathUtils.FileUtils_makePathRelativeToLocalRoot(rootFolder, appXMLFile.getLocation());
			
			validateDestination();
			
			commands.add(getJavaBinary());
			
			//force 32-bit VM on 64-bit machines (non-Windows only)
			String arch = System.getProperty("sun.arch.data.model");
			// '-d32' is added only for a 64-bit JVM on a non-Windows system: on macOS with arch
			// "64" the command starts "java -d32 -jar", while on Windows the flag is never added.
			if (arch.indexOf("64") != -1 && !"win32".equals(Platform.getOS()))
			{
				//build 32bit artifacts
				commands.add("-d32");
			}
			
			commands.add("-jar");
			commands.add(packagerRootPath.append("adt.jar").toOSString());
			
			// -package [options] SIGNING_OPTIONS output.suffix (file | -C <dir> filespec) .... 
			commands.add("-package");
			
			// -target targetType
			commands.add("-target");
			// packageType must be set before create(); its toString() is passed as the adt target
			// name.
			commands.add(packageType.toString());
			
			// If DEBUG or DEBUG_INTERPRETER add the '-connect' option
			if ((IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG.equals(packageType) || IOSBuildTargetSettingsWrapper.IOSPackageType.DEBUG_INTERPRETER.equals(packageType)) && debugHost != null)
			{
				// '-connect' is added only for DEBUG and DEBUG_INTERPRETER and only when a debug
				// host was set; otherwise the debug package is built with no host.
				commands.add("-connect");
				commands.add(debugHost);
			}
			
			// SIGNING_OPTIONS
			// -provisioning-profile filename
			commands.add("-provisioning-profile");
			// provisioningPath must be set before create(); the certificate is always read as a
			// pkcs12 keystore.
			commands.add(provisioningPath.toOSString());
			
			// -storetype certStoreType
			commands.add("-storetype");
			commands.add("pkcs12");
			
			// -keystoreFile
			commands.add("-keystore");
			commands.add(certificate.toOSString());
			
			// -storepass password
			commands.add("-storepass");
			commands.add(certificatePassword);
			
			// See if we need to change the extension to 'ipa'
			commands.add(getApplicationLocation(relativeDestination));
			
			// application.xml
			commands.add(relativeAppXml.toString());
			
			// files, folders and extensions to be included
			File[] listFiles = systemTempFolderPath.toFile().listFiles();
			// Each top-level entry of the temp folder is passed by relative name, and folders are
			// passed whole; the descriptor is skipped only when it sits directly in the temp
			// folder, since it was already passed above.
			for (File file : listFiles) 
			{
				boolean skipApplicationXml = systemTempFolderPath.append(relativeAppXml).toFile().equals(file);
				
				if (!skipApplicationXml)
				{
					commands.add(file.getName().toString());
				}
			}
						
			// optional argument: -extdir
			if (extensionDirectory != null 
					&& extensionDirectory.exists() 
					&& extensionDirectory != null)
			{
				commands.add("-extdir");
				commands.add(extensionDirectory.getAbsolutePath().toString());
			}
			
			// optional argument: -platformsdk
			if (nativeSDKPathString != null && nativeSDKPathString.trim().length() != 0)
			{
				commands.add("-platformsdk");
				commands.add(nativeSDKPathString.trim());
			}
			
			// The process runs in the temp folder, so every relative name above and the output
			// name resolve inside it.
			IPath workingPath = new Path(PathUtils.adjustUrlForWindowsEncodingProblem(systemTempFolderPath.toOSString(), true));
			
			// Create and execute the adt process
			IPAProcessBuilder processBuilder = new IPAProcessBuilder(workingPath);
			// A non-zero exit records adt's whole output as one error, unless the run was
			// cancelled, in which case nothing is recorded and the copy below is skipped as well.
			if (processBuilder.execute(commands, monitor) != 0)
			{
				if (!monitor.isCanceled())
				{
					packagerErrors.add(processBuilder.getOutput());
				}
			}
			
			if (!monitor.isCanceled() && packagerErrors.size() == 0)
			{
				// The IPA is created in the temp folder first, then copied to the destination
				IPath ipaPath = systemTempFolderPath.append(relativeDestination);
				// The copy must happen inside the try, because the finally block deletes the temp
				// folder together with the built package.
				copyFile(ipaPath.toFile(), destination.toFile());
			}
		}
		catch (IOException e)
		{
			packagerErrors.add(e.getLocalizedMessage());
			GlobalLog.log(e.getMessage());
		}
		catch (InterruptedException e)
		{
			packagerErrors.add(e.getLocalizedMessage());
			GlobalLog.log(e.getMessage());
		}
		finally
		{
			// Runs after success, error and cancellation alike.
			if (monitor != null)
			{
				monitor.done();
			}
			if (systemTempFolderPath != null)
			{
				FileUtils.cleanupTempFolder(systemTempFolderPath);
			}
		}
		
		markDerived();
		
		return packagerErrors;
	}
	
	/**
	 * 
	 * @param project
	 * @param appXml
	 * @param platformId
	 * @return <code>-1</code> if there is no handler for the platform
	 */
	protected int modifyAppXMLforPackaging(IActionScriptProject project, IFile appXml, String platformId)
	{
		// Looks up the ANE handler for platformId and returns that handler's own result when one
		// exists.
		IANEPackageHandler platformANEHandler =  ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
		if(platformANEHandler != null)
		{
			return platformANEHandler.modifyAppXMLforPackaging(project, appXml);
		}
		return -1;
	}

	/**
	 * Requires three entries under <adt folder>/aot, namely lib/gcc, bin/as and bin/strip; if any
	 * is absent it throws a CoreException with the AIR_FOR_IOS_MISSING severity, plugin and code,
	 * whose message carries the localized install link.
	 */
	private void validateIOSToolsExistance(IPath packagerRootPath) throws CoreException
	{
		IPath aotLocation = packagerRootPath.append("aot");
		
		boolean isInstalled = aotLocation.append("lib/gcc").toFile().exists() && 
							  aotLocation.append("bin/as").toFile().exists() && 
							  aotLocation.append("bin/strip").toFile().exists();
		if (!isInstalled)
		{
			IStatus status = new Status(
					IOSLaunchStatus.AIR_FOR_IOS_MISSING.getSeverity(),
					IOSLaunchStatus.AIR_FOR_IOS_MISSING.getPlugin(),
					IOSLaunchStatus.AIR_FOR_IOS_MISSING.getCode(),
					Messages.format("IPAPackager.MissingGplComponents", LocalizationUtil.localizeGoURL(AIR_FOR_IOS_INSTALL_URL)),
					null);
			
			throw new CoreException(status);
		}
	}
	
	/**
	 * Forces the .ipa extension: bin/myapp.swf becomes bin/myapp.ipa, a name with no extension
	 * gets .ipa added, and myapp.ipa is kept as is.
	 */
	private String getApplicationLocation(IPath destinationPath) 
	{
		if (!"ipa".equals(destinationPath.getFileExtension()))
		{
			destinationPath = destinationPath.removeFileExtension().addFileExtension("ipa");
		}
		
		return destinationPath.toString();
	}
	
	/**
	 * Java binary for the adt processes: the bare name java.exe on Windows, the fixed
	 * /usr/bin/java elsewhere.
	 */
	private String getJavaBinary() 
	{
		if (Platform.getOS().equals(Platform.OS_WIN32))
		{
			return "java.exe"; 
		}
		return "/usr/bin/java";
	}

	// Folder of the adt.jar to use: the captive SDK's, or the project SDK's if that one is newer
	private IPath getPackagerRootPath() throws IOException
	{
		// Without a captive adt.jar the project SDK's is used; with one, a project AIR version
		// below 2.7.0 always keeps the captive jar, while from 2.7.0 the captive jar's reported
		// version decides, e.g. project 3.1 against captive 2.7 picks the project SDK and equal
		// versions keep the captive one.
		String adtPath = getAdtPathOfCaptiveSDK();
		
		if (adtPath == null) {
			adtPath = getAdtPathOfProjectSDK();
		}
		else
		{
			Version projectSDKVersion = project.getProjectSettings().getFlexSDK().getFullAirVersion();
			if (projectSDKVersion.compareTo(new org.osgi.framework.Version(2, 7, 0)) >= 0) 
			{
				// Ask the captive adt for its version
				if (CAPTIVE_SDK_VERSION == null) {
					// Cached so the external process is spawned only once
					try {
						MultiPlatformProcessBuilder pb = new MultiPlatformProcessBuilder();

						List<String> commands = new ArrayList<String>();
						commands.add(getJavaBinary());
						
						//force 32-bit VM on 64-bit machines (non-Windows only)
						String arch = System.getProperty("sun.arch.data.model");
						if (arch.indexOf("64") != -1 && !"win32".equals(Platform.getOS()))
						{
							//build 32bit artifacts
							commands.add("-d32");
						}
						
						commands.add("-jar");
						commands.add(adtPath);
						
						commands.add("-version");

						// The runner is given a NullProgressMonitor, so this version query cannot
						// be cancelled from the caller's monitor.
						int exitCode = pb.execute(commands, new NullProgressMonitor());
						if (exitCode == 0) {
							// The trimmed output, with every line separator removed, is parsed as
							// an OSGi Version; unparsable text throws and lands in the catch
							// below.
							String output = pb.getOutput().trim();
							// Avoid line breaks on windows.
							output = output.replaceAll(System.getProperty("line.separator"), "");
							CAPTIVE_SDK_VERSION = new Version(output);
						}
					} catch (Exception e) {
						// Any failure caches emptyVersion (0.0.0), which every project version of
						// 2.7.0 or later exceeds, so the project SDK is then chosen.
						CAPTIVE_SDK_VERSION = Version.emptyVersion;
					}
				}
	
				// A null cache, left by a non-zero exit, counts as emptyVersion for this call, so
				// the project SDK wins.
				if (projectSDKVersion.compareTo(CAPTIVE_SDK_VERSION == null ? Version.emptyVersion : CAPTIVE_SDK_VERSION) > 0)
				{
					adtPath = getAdtPathOfProjectSDK();
				}
			}
		}

		// Returns the folder that holds adt.jar, not the jar itself; create() appends "adt.jar"
		// and validateIOSToolsExistance appends "aot".
		return new Path(PathUtils.adjustUrlForWindowsEncodingProblem(adtPath, true))
					.removeLastSegments(1);

	}
	

	/**
	 * 
	 * @return the captive adt.jar path, or <code>null</code> if it doesn't exist
	 */
	public String getAdtPathOfCaptiveSDK() {
		try {
			// Resolves the bundle root to a file path, climbs three segments and expects
			// utilities/ipa_packager/lib/adt.jar there; any exception is logged and yields null,
			// as does a missing jar.
			URL adtUrl = IOSPlugin.getDefault().getBundle().getEntry("/");
			IPath path = new Path(FileLocator.toFileURL(adtUrl).getPath());
			path = path.removeLastSegments(3);
			path = path.append("utilities/ipa_packager/lib/adt.jar");
			
			if (!path.toFile().exists()) return null;
			
			return path.toOSString();
		} catch (Exception e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
			return null;
		}
	}
	
	/**
	 * 
	 * @return the adt.jar path of the project's SDK
	 */
	public String getAdtPathOfProjectSDK() {
		// Builds <SDK location>/lib/adt.jar without checking that it exists.
		return project.getProjectSettings().getFlexSDK()
		.getLocation().append("lib").append("adt.jar").toOSString();
	}

	/**
	 * Copy the filesForExport and application.xml file to the temp folder
	 */
	private File[] copyFilesToTemporaryFolder(
			IFile[] filesToCopy, 
			IPath sourceContainer,
			IPath destinationFolderPath,
			IProgressMonitor monitor) throws CoreException
	{
		// The returned array matches filesToCopy by index.
		File[] filesToPackage = new File[filesToCopy.length];
		
		try
		{
			IPath newPath;
			IPath relativePath;
			File newFile;
			
			for (int i=0; i<filesToCopy.length; i++)
			{
				IFile file = filesToCopy[i];
				relativePath = PathUtils.FileUtils_makePathRelativeToLocalRoot(sourceContainer, file.getLocation());
				newPath = destinationFolderPath.append(relativePath);
				newFile = newPath.toFile();
				
				// copyFile creates missing parent folders, so files in nested folders keep their
				// structure in the temp folder.
				copyFile(file.getLocation().toFile(), newFile);
				
				// Only the temporary copy is edited; the project's own application.xml is left as
				// it was.
				if (appXMLFile.equals(file))
				{
					updateApplicationId(newPath);
				}
				
				filesToPackage[i] = newFile;
			}
		}
		catch (IOException ex)
		{
			throw IOSPlugin.createCoreException(ex.getLocalizedMessage(), ex);
		}
		
		return filesToPackage;
	}
	
	/**
	 * Overwrite the application.xml id element with the id element without the '.debug'
	 * @param appXmlPath
	 */
	private void updateApplicationId(IPath appXmlPath)
	{
		// APPSTORE and ADHOC keep the id unchanged; any other type has a trailing '.debug'
		// removed, e.g. my.app.debug becomes my.app.
		if (!IOSBuildTargetSettingsWrapper.IOSPackageType.APPSTORE.equals(packageType)
				&& !IOSBuildTargetSettingsWrapper.IOSPackageType.ADHOC.equals(packageType))
		{
			// Remove '.debug' for package types other than APPSTORE and ADHOC
			File file = appXmlPath.toFile();
			InputStream in = null;
			try 
			{
				ApplicationXMLModel model = new ApplicationXMLModel(in = new FileInputStream(file));

				String appID = model.getAppId();
				if (appID.endsWith(".debug"))
				{
					Element appIDTag = model.getTag(model.getRootElement(), "id");
					if (appIDTag != null)
					{
						String id = appIDTag.getTextContent();
						// The rewrite happens only when the id element's text equals what getAppId
						// returned.
						if (appID.equals(id))
						{
							// Strip out '.debug'
							String newID = id.substring(0, id.length()-".debug".length());
							appIDTag.setTextContent(newID);
							InputStream docInputStream = null;
							OutputStream output = null;
							try
							{
								// The edited document is serialized with an indent argument of 4
								// and written over the copied file in 1024-byte chunks.
								docInputStream = XMLUtil.toInputStream(model.getDocument(), 4);
								
								// Overwrite the file with the updated doc
								output = new FileOutputStream(file);
						    	byte[] buf = new byte[1024];
						    	int len;
						    	while ((len = docInputStream.read(buf)) > 0)
						    	{
						    		output.write(buf, 0, len);
						    	}
							}
							catch (Exception e)
							{
								
							}
							finally
							{
								try 
								{
									if (docInputStream != null) docInputStream.close();
									if (output !=null) output.close();
								} 
								catch (IOException e) {}
							}
						}
					}
				}
			}
			catch (FileNotFoundException e)
			{
				GlobalLog.log(e.getMessage(), e);
			}
			catch (AbstractXMLModel.FileReadException e)
			{
				GlobalLog.log(e.getMessage(), e);
			}
			finally
			{
				try
				{
					if (in != null) in.close();
				}
				catch (IOException e) {}
			}
		}
	}
	
	 /**
	  * Copies the bytes in a single transferTo call between file channels, first creating the
	  * parent folders of out; an existing out is truncated and overwritten.
	  */
	 public static void copyFile(File in, File out) throws IOException 
	 {
		 FileChannel inChannel = new FileInputStream(in).getChannel();
		 
         // create output directory if it does not exist
		 File parent = new File(out.getParent());
		 if (!parent.exists()) parent.mkdirs();
		 
		 FileChannel outChannel = new FileOutputStream(out).getChannel();
		 try
		 {
			 inChannel.transferTo(0, inChannel.size(), outChannel);
		 }
	     catch (IOException e)
	     {
	    	 throw e;
	     }
	     finally 
	     {
	    	 if (inChannel != null) inChannel.close();
	    	 if (outChannel != null) outChannel.close();
	     }
	 }
}
