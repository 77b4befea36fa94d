/*
 * Packages an AIR application as an Android APK, either in-process through the APK packager
 * library or by building an ADT command line and running it as a Java process. create(handler)
 * picks the path: with no handler, or one holding only added package content, it calls
 * createUsingPackager; otherwise it builds arguments with processCommands and
 * processAdditionalCommands and runs them. getCommandString builds the same arguments only to show
 * them. The debug, emulator, captive-runtime, debug host/port, download URL and
 * extension-directory settings must be set before create, since getTargetType and both paths read
 * them. Both paths return packagerErrors, where failures are collected as messages.
 */
package com.adobe.flexbuilder.multisdk.apollo.export;

import com.adobe.air.Listener;
import com.adobe.air.Message;
import com.adobe.air.apk.APKOutputStream;
import com.adobe.air.apk.APKPackager;
import com.adobe.flexbuilder.project.air.P12Reader;
import com.adobe.flexbuilder.project.air.export.AIRPackageParameterModificationHandler;
import com.adobe.flexbuilder.project.air.export.AbstractFilePackager;
import com.adobe.flexbuilder.project.air.export.IAPKPackager;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;
import com.adobe.flexbuilder.project.air.export.IPackagerParameterNames;
import com.adobe.flexbuilder.project.air.export.MultiPlatformProcessBuilder;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.ucf.Packager;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

@SuppressWarnings("restriction")
public class AIRAPKPackager extends AbstractFilePackager implements IAPKPackager
{
    private boolean isDebug;
    private boolean isEmulator;
    private String debugHost;
	/**
	 * -1 means no listening port: a debug build then connects out to debugHost, while any other
	 * value makes it listen on that port.
	 */
	private int debugPort = -1;
	private String airDownloadURL;
	/**
	 * Only changes the target when neither debug nor emulator is set, because getTargetType tests
	 * those first.
	 */
	private boolean includeCaptiveRuntime = false;
	/**
	 * May be null; it reaches the in-process package only if the resolved directory exists.
	 */
	private File extensionDir;

    public void setDebug(boolean isDebug)
    {
        this.isDebug = isDebug;
    }
    
    public boolean isDebug()
    {
        return isDebug;
    }

    public void setEmulator(boolean isEmulator)
    {
        this.isEmulator = isEmulator;
    }
    
    public boolean isEmulator()
    {
        return isEmulator;
    }
    
    public String getDebugHost()
    {
        return debugHost;
    }

	public void setDebugHost(String debugHost)
    {
        this.debugHost = debugHost;
    }

	public int getDebugPort()
    {
        return debugPort;
    }

	public void setDebugPort(int debugPort)
    {
        this.debugPort = debugPort;
    }

	public void setAIRDownloadURL(String airDownloadURL)
	{
		this.airDownloadURL = airDownloadURL;
	}

	public void setIncludeCaptiveRuntime(boolean include) {
		includeCaptiveRuntime = include;
	}
	
	public boolean isIncludeCaptiveRuntime() {
		return includeCaptiveRuntime;
	}

	public void setExtensionDir(File extensionDir)
    {
        this.extensionDir = extensionDir;
    }

	/**
	 * With no modification handler, the overload always takes the in-process packager path.
	 */
	public ArrayList<String> create() throws CoreException
	{
		return create(null);
	}

	/**
	 * Builds the arguments with paths relative to the root folder and no parameter list, appends
	 * user-added parameters, then joins them. On a CoreException or IOException it returns the
	 * toString of whatever arguments were built so far.
	 */
	public String getCommandString(AIRPackageParameterModificationHandler modHandler)
	{
		ArrayList<String> commands = new ArrayList<String>();
		ArrayList<String> possibleStandardParameterInOrder = new ArrayList<String>();
	
		try
		{
			processCommands(commands, possibleStandardParameterInOrder, null, true, modHandler);
			
			// add additional parameters specified by the user
			if (modHandler != null && modHandler.isNewParameterPresentOtherThanNewPackageContent())
			{
				processAdditionalCommands(commands, possibleStandardParameterInOrder, null, (INewLaunchParameter[]) modHandler.getNewParameters());
			}

			return getCommandStringFromArrray(commands);
		} catch (CoreException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return commands.toString();
	}
	
	/**
	 * Runs packaging in-process. Every setting is first passed through the modification handler,
	 * so user overrides replace the project defaults before they reach the packager.
	 */
	protected ArrayList<String> createUsingPackager(AIRPackageParameterModificationHandler parameterModificationHandler)  throws CoreException {
		
		APKPackager packager = new APKPackager();
		packager.setListener(getPackagerListener());
		packagerErrors = new ArrayList<String>();
		
		try
		{
			// get the certificate
			File modiifedCertificateFile = getModifiedFile("-keystore", certificate.toFile(), parameterModificationHandler);
			String certificatePasswordModified = getModifiedParameterString("-storepass", certificatePassword, parameterModificationHandler); 
			// Key, signer certificate and chain all come from the keystore and password after
			// overrides, so an overridden keystore signs the package.
			P12Reader pfxr = new P12Reader(modiifedCertificateFile, certificatePasswordModified);
			packager.setPrivateKey(pfxr.getPrivateKey());
			packager.setSignerCertificate(pfxr.getCertificate());
			packager.setCertificateChain(pfxr.getCertificateChain());
			// Clearing the timestamp URL is how timestamping is turned off when the timestamp flag
			// is false.
			if (!timestamp)
			{
				packager.setTimestampURL(null);
			}
			
			// debug ?			
			String pacakgeType = getTargetString();
			packager.setDebug(isDebug());
			if (isDebug())
            {
				// Example: debug with port -1 connects out to debugHost; debug with port 4000
				// listens on 4000 instead.
				if (getDebugPort() == -1)
				{
					packager.setForOutgoingDebuggingConnection(getDebugHost(), -1);
				}
				else
				{
					packager.setForIncomingDebuggerConnection(getDebugPort());
				}
	        } else
	        {
				// Non-debug builds get a null host and -1, so the package has no debugger
				// connection.
				packager.setForOutgoingDebuggingConnection(null, -1);
	        }
			    
			packager.setPackageConfiguration(getModifiedParameterString("-target", pacakgeType, parameterModificationHandler));
			// set the AIR download location
			try
			{
				// A failure to set the download URL is swallowed, so packaging goes on without it.
				if (airDownloadURL != null)
					packager.setAIRDownloadURL(airDownloadURL);
			}
			catch (Exception e)
			{
				// ignored
			}
			
			// set the output location
			File modifiedDestination = getModifiedFile("APPLICATION", destination.toFile(), parameterModificationHandler);
			// add the extention for the apk
			modifiedDestination = validatePackageExtension("apk", new Path(modifiedDestination.getAbsolutePath())).toFile();
			validateDestination(modifiedDestination);
			packager.setOutput(modifiedDestination);
			
			// description file
			File modifiedAppDescr = getModifiedFile("APP_DESCRIPTOR", appXMLFile.getLocation().toFile(), parameterModificationHandler);
			packager.setDescriptor(modifiedAppDescr);
			
			// extension dir
			File modifiedExtensionDir = getModifiedFile("-extdir", extensionDir, parameterModificationHandler);
			// The override may give null or a directory that does not exist; either way no
			// extension directory is added.
			if (modifiedExtensionDir != null && modifiedExtensionDir.exists())
			{
				packager.addExtensionDir(modifiedExtensionDir);
			}
			
			// add files
			addFilesToPackage(packager, null, null, null, false, parameterModificationHandler);
	
			packager.createPackage();
			
		} catch (IOException ex)
		{
			// IO and signing failures become messages in the returned list instead of exceptions,
			// so callers check the list for errors.
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getMessage());
		}
		catch (GeneralSecurityException ex)
		{
			packagerErrors.add(ex.getLocalizedMessage());
			GlobalLog.log(ex.getMessage());
		} finally
		{
			// Runs on success and on failure, so the packager is always closed and the monitor
			// always finished.
			packager.close();
			if (monitor != null)
				monitor.done();
		}
	
		// Reached only if no exception escaped; then the output is marked derived.
		markDerived();
		return packagerErrors;
	
	}
	
	/**
	 * Works in two modes: with a packager it adds files to the package; with a command or
	 * parameter list it records one argument per file. processCommands calls it with a null
	 * packager, createUsingPackager with null lists.
	 */
	protected void addFilesToPackage(Packager packager, List<String> commands, List<String> possibleStandardParameterInOrder, List<ILaunchParameter> parameters, boolean useRelativePathToRootFolderForCommandAndParameter, AIRPackageParameterModificationHandler paramterModifcationHandler)
	{
		if(filesForExport == null)
			return;
		
		// Override keys are numbered from 1 over the files other than the descriptor. Example:
		// files [a, descriptor, b] give FILE_TO_PACKAGE1 for a and FILE_TO_PACKAGE2 for b.
		int index = 1;
		boolean filePresent = false;
		for(int i = 0; i<filesForExport.length; i++)
		{
			// The descriptor is passed separately, so it is skipped here without using up an
			// index.
			if (appXMLFile.equals(filesForExport[i]))
				continue;
			
			File modifiedFileToExport = null;			
			modifiedFileToExport = getModifiedFile("FILE_TO_PACKAGE" + index, filesForExport[i].getLocation().toFile(), paramterModifcationHandler);
	
			if(packager != null)
			{
				if (modifiedFileToExport != null)
				{
					// if modified file is valid and new, add new file to package
					if (!isFileDifferent(filesForExport[i].getLocation().toFile(), modifiedFileToExport))
					{
						packager.addSourceWithRoot(modifiedFileToExport, rootFolder.toFile());
					} else
					{
						handleNewFileAddition(packager, modifiedFileToExport);
					}
				}
			}
	
			if (commands != null || parameters != null)
			{
				String pacakgeFileString = null;
				IPath filePath = filesForExport[i].getLocation();
				if(modifiedFileToExport != null)
				{
					filePath = new Path(modifiedFileToExport.getAbsolutePath());
				} else
				{
					// a modified parameter without a valid file leaves the path out
					ILaunchParameter modParameter = paramterModifcationHandler.getModifiedParameter("FILE_TO_PACKAGE" + index, filesForExport[i].getLocation().toOSString());
					if (modParameter != null)
					{
						filePath = null;
					}
					
				}
				if(filePath != null)
				{
		
					// The command line shows paths relative to rootFolder; otherwise the absolute
					// location is used.
					if (useRelativePathToRootFolderForCommandAndParameter)
					{
						IPath relativePath = PathUtils.FileUtils_makePathRelativeToLocalRoot(rootFolder, filePath);
						pacakgeFileString = relativePath.toOSString();
					} else
					{
						pacakgeFileString = filesForExport[i].getLocation().toFile().getAbsolutePath().toString();
					}
				}
	
				addToCommand("FILE_TO_PACKAGE" + index, pacakgeFileString, commands, possibleStandardParameterInOrder, parameters);
				filePresent = true;
			}
			
			index ++;
	
		}
	
		if(paramterModifcationHandler != null)
		{
			
			// User-added contents are numbered on after the project files. A blank value is
			// skipped but still uses up an index, so later keys keep their numbers.
			ArrayList<ILaunchParameter>  addedPackageContents = paramterModifcationHandler.getAddedPackageContents();
			if (addedPackageContents != null)
			{
				for (ILaunchParameter param : addedPackageContents) 
				{
					String newPath = param.getValue();
					if (newPath != null && newPath.trim().length() != 0)
					{
						File newFile = new File(newPath);
						handleNewFileAddition(packager, newFile);
						addToCommand("FILE_TO_PACKAGE" + index, newFile.getAbsolutePath().toString(), commands, possibleStandardParameterInOrder, parameters);
						filePresent = true;
					} 
					
					index++;
					
				}
			}
		}
	
		// If no file was recorded, an empty FILE_TO_PACKAGE entry is still added so the argument
		// slot exists.
		if (!filePresent)
		{
			addToCommand("FILE_TO_PACKAGE", "", commands, possibleStandardParameterInOrder, parameters);
		}
	}
	
	/**
	 * A relative path is resolved against the root folder. An absolute path is added with its own
	 * parent directory as the root.
	 */
	private void handleNewFileAddition(Packager packager, File modifiedFileToExport)
	{
		File basePath = null;
		if (!modifiedFileToExport.isAbsolute())
		{
			basePath = rootFolder.toFile();
		}
	
		if (packager != null)
		{
			if (basePath != null)
			{
				packager.addSourceWithRoot(modifiedFileToExport, basePath);
			} else
			{
				packager.addSourceFileOrDir(modifiedFileToExport, modifiedFileToExport.getParentFile());
			}
		}
	
	}

	/**
	 * Turns packager messages into strings in packagerErrors and feeds progress to the monitor.
	 */
	private Listener getPackagerListener() {
		return new Listener() {
			
			private int worked = -1;
			
			public void message(Message message) {
				String err;
				try {
					// Throws NoSuchFieldException when the message has no errorDescription field,
					// which sends control to the fallback format.
					message.getClass().getField("errorDescription");
					err = message.errorDescription;
					// strip the root folder prefix from the reported path
					if(err.startsWith(rootFolder.toOSString()))
					{
						// Example: with root /ws/proj, "/ws/proj/src/a.swf bad" becomes "src/a.swf
						// bad" once the leading separator is dropped.
						err = err.substring(rootFolder.toOSString().length());
						if(err.startsWith("/") || err.startsWith("\\"))
						{
							err = err.substring(1);
						}
					}

				} catch (NoSuchFieldException e) {
					// Fallback format: "code: type" followed by each identifier after a comma.
					err = message.code + ": " + message.type;
					if( null != message.identifiers )
					{
						for( int i = 0; i < message.identifiers.length; i++ )
							err += ", " + message.identifiers[i];
					}
				}
				packagerErrors.add(err);
			}
			
			public void progress(int soFar, int total) {
				if (monitor != null)
				{
					// The first progress call starts the task with the packager's total; later
					// calls report only the change. Example: soFar 30, then 50 reports 30, then
					// 20.
					if (worked == -1)
					{
						monitor.beginTask("", total);
						worked = 0;
					}
					monitor.worked(soFar - worked);
					worked = soFar;
				}
				
			}
		};
	}

	/**
	 * Delegates to the APK library, so the ID matches the package name the APK gets.
	 */
	public String getUniqueApplicationID(String id) {
		return APKOutputStream.getPackageName(id);
	}

	/**
	 * The order of the addToCommand calls sets the argument order: Java launch, -target, the debug
	 * flag, -storetype, -keystore, -storepass, APPLICATION, APP_DESCRIPTOR, the files, then
	 * -extdir. Each value passes through the handler so overrides replace defaults.
	 */
	public void processCommands(ArrayList<String> commands, ArrayList<String> possibleStandardParameterInOrder, ArrayList<ILaunchParameter> parameters, boolean useRelativePathToRootFolderForCommandAndParameter, AIRPackageParameterModificationHandler paramterModifcationHandler) throws CoreException, IOException
	{
		IPath packagerRootPath = getPackagerRootPath();
		
		processJavaCommands(packagerRootPath, commands, possibleStandardParameterInOrder, parameters);
	
		String target = getTargetString();
		addToCommand("-target", getModifiedParameterString("-target", target, paramterModifcationHandler), commands, possibleStandardParameterInOrder, parameters);
	
		// Release builds add neither -connect nor -listen.
		if (isDebug())
		{
			if (getDebugPort() == -1)
			{
				addToCommand("-connect", getModifiedParameterString("-connect", getDebugHost(), paramterModifcationHandler), commands, possibleStandardParameterInOrder, parameters);
			}
			else
			{
				addToCommand("-listen", getModifiedParameterString("-listen", String.valueOf(getDebugPort()), paramterModifcationHandler), commands, possibleStandardParameterInOrder, parameters);
			}
		} 
	
		// the store type is always pkcs12
		addToCommand("-storetype", getModifiedParameterString("-storetype", "pkcs12", paramterModifcationHandler), commands, possibleStandardParameterInOrder, parameters);
			
		addToCommand("-keystore", getModifiedFilePathString("-keystore", certificate.toFile(), paramterModifcationHandler), commands, possibleStandardParameterInOrder, parameters);
	
		addToCommand("-storepass", getModifiedParameterString("-storepass", certificatePassword, paramterModifcationHandler), commands, possibleStandardParameterInOrder, parameters);
	
		// Paths are made relative to the root folder. If that folder is missing, empty
		// placeholders keep the three positional arguments in place.
		if (rootFolder != null && rootFolder.toFile().exists())
		{
			IPath relativeDestination = PathUtils.FileUtils_makePathRelativeToLocalRoot(rootFolder, destination);
			String appLocationString = relativeDestination.toOSString();
			
			File modAppLocationFile = getModifiedFile("APPLICATION", relativeDestination.toFile(), paramterModifcationHandler);
			if (isFileDifferent(modAppLocationFile, relativeDestination.toFile()))
			{
				appLocationString = modAppLocationFile.toString();
			}
			
			// add the extension if not provided
			appLocationString = validatePackageExtension("apk", new Path(appLocationString)).toOSString();
			addToCommand("APPLICATION", appLocationString, commands, possibleStandardParameterInOrder, parameters);
	
	
			IPath relativeAppXML = PathUtils.FileUtils_makePathRelativeToLocalRoot(rootFolder, appXMLFile.getLocation());
			String appXMLFileLocationString = relativeAppXML.toOSString();
			
			File modAppXMLFile = getModifiedFile("APP_DESCRIPTOR", relativeAppXML.toFile(), paramterModifcationHandler);
			if (isFileDifferent(relativeAppXML.toFile(), modAppXMLFile))
			{
				appXMLFileLocationString = modAppXMLFile.toString();
			}
			
			addToCommand("APP_DESCRIPTOR", appXMLFileLocationString, commands, possibleStandardParameterInOrder, parameters); 
			addFilesToPackage(null, commands, possibleStandardParameterInOrder, parameters, useRelativePathToRootFolderForCommandAndParameter, paramterModifcationHandler);
		} else
		{
			addToCommand("APPLICATION", "", commands, possibleStandardParameterInOrder, parameters);
			addToCommand("APP_DESCRIPTOR", "", commands, possibleStandardParameterInOrder, parameters);
			addToCommand("FILE_TO_PACKAGE", "", commands, possibleStandardParameterInOrder, parameters);
		}

		String extensioDirString = null;
        if (extensionDir != null && extensionDir.exists())
        {
            extensioDirString = extensionDir.getAbsolutePath().toString();
        }
        extensioDirString = getModifiedFilePathString("-extdir", extensionDir, paramterModifcationHandler);
        
        addToCommand("-extdir", extensioDirString, commands, possibleStandardParameterInOrder, parameters);
	}

	public IPath getPackagerRootPath() {
		// get the ADT jar path
		String adtPath = getAdtPathOfProjectSDK(project);
		// Dropping the last segment removes the ADT jar's file name, which leaves its directory.
		return new Path(PathUtils.adjustUrlForWindowsEncodingProblem(adtPath, true)).removeLastSegments(1);
		
	}

	/**
	 * With no handler, or only added package content, the in-process packager is enough. Any other
	 * new parameter requires running ADT as a separate Java process.
	 */
	public ArrayList<String> create(AIRPackageParameterModificationHandler paramterModifcationHandler) throws CoreException
	{
		if (paramterModifcationHandler == null || !paramterModifcationHandler.isNewParameterPresentOtherThanNewPackageContent())
		{
			return createUsingPackager(paramterModifcationHandler);
		}
		
		packagerErrors = new ArrayList<String>();
	
		try
		{
			if (paramterModifcationHandler.isNewParameterPresentOtherThanNewPackageContent())
			{
				ArrayList<ILaunchParameter> parameters = new ArrayList<ILaunchParameter>();
				ArrayList<String> commands = new ArrayList<String>();
				ArrayList<String> possibleStandardParameterInOrder = new ArrayList<String>();
				
				processCommands(commands, possibleStandardParameterInOrder, parameters, true, paramterModifcationHandler);
				
				// add additional paramter specified by the user
				processAdditionalCommands(commands, possibleStandardParameterInOrder, parameters, (INewLaunchParameter[]) paramterModifcationHandler.getNewParameters());
	
				// The process runs with the root folder as its working directory, which the
				// relative paths from processCommands depend on.
				IPath workingPath = new Path(PathUtils.adjustUrlForWindowsEncodingProblem(rootFolder.toOSString(), true));
				
				MultiPlatformProcessBuilder processBuilder = new MultiPlatformProcessBuilder(workingPath);
				
				// A nonzero exit adds the process output as one error, unless the user cancelled
				// through the monitor.
				if (processBuilder.executeJavaCommand(commands, true, monitor) != 0 && (monitor == null || !monitor.isCanceled()))
				{
					packagerErrors.add(processBuilder.getOutput());
				}
	
			}
	
		} catch (IOException e)
		{
			packagerErrors.add(e.getLocalizedMessage());
			GlobalLog.log(e.getMessage());
		} catch (InterruptedException e)
		{
			packagerErrors.add(e.getLocalizedMessage());
			GlobalLog.log(e.getMessage());
		} 
		finally
		{
			if (monitor != null)
				monitor.done();
		}
		markDerived();
		return packagerErrors;
	}

	/**
	 * The checks run in order, so debug wins over emulator and emulator over captive runtime.
	 * Example: debug and captive both set give APK_DEBUG.
	 */
	public IPackagerParameterNames.TargetType getTargetType()
    {
		IPackagerParameterNames.TargetType pacakgeType = IPackagerParameterNames.TargetType.APK;
		if (isDebug())
		{
	    	pacakgeType = IPackagerParameterNames.TargetType.APK_DEBUG;
		} else if (isEmulator())
		{
	    	pacakgeType = IPackagerParameterNames.TargetType.APK_EMULATOR;
		} else if (includeCaptiveRuntime)
		{
			// captive runtime for android
			pacakgeType = IPackagerParameterNames.TargetType.APK_CAPTIVE;
		} else
		{
	    	pacakgeType = IPackagerParameterNames.TargetType.APK;
		}
		return pacakgeType;
    }

	private String getTargetString()
    {
		return getTargetType().toString();
    }

}
