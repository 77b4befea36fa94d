package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Base handler for one packaging platform; every platform-dependent step asks getPlatformId() for
 * its target, so subclasses only need to supply that id.
 */
public abstract class AbstractANEPackageHandler implements IANEPackageHandler
{
	/**
	 * Return the Platform id associated with the object. Subclasses  are suppose to return the 
	 * value here
	 * @return 
	 */
	public abstract String getPlatformId();

	
	/**
	 * Construtor
	 */
	public AbstractANEPackageHandler()
	{
		// The shared controller is set up here because most methods below return a fallback (-1,
		// null or no change) when getANEController() gives null.
		ANEController.initANEController();
	}

	/**
	 * Removeed all ANE definetion from File. This is called to clean once packaging is
	 * done 
	 * @param airProject
	 * @param appXml
	 */
	public void removeAllNativeExtensionEntryFromXML(IAIRBasedProject airProject, IFile appXml)
	{
		ANEController aneController = ANEController.getANEController();
		if (aneController != null)
		{
			aneController.removeAllNativeExtensionEntryFromXML(airProject, appXml);
		}
	}
	
	/**
	 * Return the Ane Folder that is coppied over to common location for packaging process
	 * @param actionScriptProject
	 * @param buildTargetname
	 * @return IPath - The path to same folder
	 */
	public IPath getANEFolder(IActionScriptProject actionScriptProject, String buildTargetname, boolean isExpandANE)
	{
		// if ANE to Expane is set do that 
		if(isExpandANE)
		{
			return getANEFolderWithExpanededAnes(actionScriptProject, getPlatformId(), buildTargetname);
		}
		else
		{
			return getANEFolderWithNonExpanededAnes(actionScriptProject, getPlatformId(), buildTargetname);
		}
	}
	
	/**
	 * ModifyAppXML to include ANe and also resolve platfrorm dependency for ANE
	 * @param actionScriptPRoject
	 * @param appXml
	 * @param buildTargetname
	 * @return
	 */
	public int modifyAppXMLforPackaging(IActionScriptProject actionScriptProject,
																		 IFile appXml,
																		 String buildTargetname)
	{
		ANEController aneController = ANEController.getANEController();
		if (aneController != null)
		{
			return aneController.modifyAppXMLforPackaging(actionScriptProject, 
														  getPlatformId(), 
														  buildTargetname,
														  appXml, true);
		}
		
		// -1 means no controller was available, so the app XML was left unchanged.
		return -1;
	}
	
	/**
	 * Return the path to Native SDK folder
	 * @param actionScriptProject
	 * @param buildTargetname
	 * @return 
	 */
	public String getNativeSDKFolderPath(IAIRBasedProject actionScriptProject, String buildTargetname)
	{
		ANEController aneController = ANEController.getANEController();
		if (aneController != null)
		{
			return aneController.getNativeSDKFolderPath(actionScriptProject, getPlatformId(), buildTargetname);
		}
		return null;
	}
	
	/**
	 * Subclasses need to overwride to use native SDK Path
	 * @param actionScriptProject
	 * @return
	 */
	public boolean isNativeSDKPackagingSupported(IActionScriptProject actionScriptProject)
	{
		// Default is false, so isNativeSDKFolderPathUsageValid rejects any non-blank SDK path
		// unless a subclass overrides this.
		return false;
	}
	
	/**
	 * Checks whether the native SDK usage is valid or not
	 */
	public boolean isNativeSDKFolderPathUsageValid(String nativeSDKFolderPath, IActionScriptProject actionScriptProject) 
	{
		//logic here is to show error only when some value is set and the packging is not allowed for this project.
		if((nativeSDKFolderPath != null) && (nativeSDKFolderPath.trim().length() > 0) && (isNativeSDKPackagingSupported(actionScriptProject) == false))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Return the IStatus object to be provided to the user. Can be overwridden by subclass to
	 * provide any other check 
	 * @param actionScriptProject
	 * @param platformIdclassObjecForPacakaging
	 * @param buildTargetname
	 * @return
	 */
	public IStatus getAnePackagingErrorMessage(IActionScriptProject actionScriptProject, 
										   String platformIdclassObjecForPacakaging, 
										   String buildTargetname)
	{
		return ANEValidator.getAnePackagingErrorMessage(actionScriptProject, getPlatformId(), platformIdclassObjecForPacakaging, buildTargetname,null);
	}
	
	/**
	 * Shows the message to user and if user does not want to procced then returns false 
	 * @param projectToPackage - IActionScriptProject
	 * @param platformIdclassObjecForPackaging - String
	 * @param buildTargetname -String 
	 * @param errorString - String
	 * @return
	 */
	public boolean showAnePackagingErrorMessage(IActionScriptProject projectToPackage,
			 String platformIdclassObjecForPackaging, 
			 String buildTargetname,
			 String errorString)
	{
		return ANEValidator.showAnePackagingErrorMessage( projectToPackage, getPlatformId(), platformIdclassObjecForPackaging, buildTargetname,errorString);
	}
	
	
	
	/**
	 * Create the ANE folder in common place and copy all content of ANE to common place
	 * @param actionScriptProject
	 */
	private IPath  getANEFolderWithExpanededAnes(IActionScriptProject actionScriptProject, String platId, String buildTargetName)
	{
		// Returns null, without creating or clearing any folder, when there are no ANEs to
		// package.
		IPath[] requriedANEPathList = getANEstoPackage(actionScriptProject, platId, buildTargetName);
		IPath location =null;
		if (requriedANEPathList != null && requriedANEPathList.length !=0) 
		{
			try 
			{
				// The subfolder is named by the host OS from Platform.getOS(), not by platId as in
				// the non-expanded case.
				location = createANEFolderForProject(actionScriptProject, Platform.getOS());
				if (location!= null) 
				{
					copyExpandedANEFilesToCommonLocation(requriedANEPathList, location);
				}
				
			} 
			catch (IOException e) 
			{
				// On failure the folder that was already created is still returned, possibly only
				// partly filled.
				e.printStackTrace();
			}
		}
		
		return location;
	}
	
	
	/**
	 * Create the ANE folder in common place and copy all content of ANE to common place
	 * @param actionScriptProject
	 */
	private IPath  getANEFolderWithNonExpanededAnes(IActionScriptProject actionScriptProject, String platId, String buildTargetName)
	{
		IPath[] requriedANEPathList = getANEstoPackage(actionScriptProject, platId, buildTargetName);
		IPath location =null;
		if (requriedANEPathList != null && requriedANEPathList.length !=0) 
		{
			try 
			{
				if(location==null)
				{
					// Any earlier contents of this per-platform folder are deleted before the
					// copy.
					location = createANEFolderForProject(actionScriptProject, platId);
					if (location!= null) 
					{
						copyANEFilesToCommonLocation(requriedANEPathList, location);
					}	
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		return location;
	}
	/**
	 * ANEs to package
	 * @param actionScriptProject
	 * @return
	 */
	protected IPath[] getANEstoPackage(IActionScriptProject actionScriptProject, String platId, String buildTargetName)
	{
		// Explicit ANE paths from the build target settings come first; the controller's own list
		// is only a fallback when those are absent or empty.
		IPath[] requriedANEPathList = (IPath[])null;
		
		IApolloBuildTargetSettings apolloBuildTargetSettings =
		(IApolloBuildTargetSettings)actionScriptProject.getProjectSettings().getBuildTargetSettings(platId,buildTargetName);
        
        if (apolloBuildTargetSettings != null && apolloBuildTargetSettings.getIsANEPackageApplied())
        {
             requriedANEPathList = apolloBuildTargetSettings.getANEPaths();
        }
		
		
		ANEController aneController = ANEController.getANEController();
		if (aneController != null)
		{
			if (requriedANEPathList != null && requriedANEPathList.length != 0) 
			{
				// Explicit paths are checked against what is actually present, so the result may
				// be shorter than the configured list.
				requriedANEPathList = aneController.validatePresenceOfANEstoPackage(actionScriptProject, requriedANEPathList);
			}
			else
			{
				// if project does not exist in cache, initialize the cache 
				if (!aneController.isProjectInitialized(actionScriptProject))
				{
					aneController.clearAndInitialize(actionScriptProject, false);
				}
				
				requriedANEPathList = aneController.getANEstoPackage(actionScriptProject, platId,buildTargetName, true);
			}
		}
		
		return requriedANEPathList;
	}
	
	/**
	 * Copy ANE files to common ANE location
	 * @param aneFiles
	 * @param commonLocation
	 */
	private void copyANEFilesToCommonLocation(IPath[] aneFiles, IPath commonLocation)  
	{
		assert(commonLocation!=null && commonLocation.toFile()!=null && commonLocation.toFile().isDirectory());
		if(aneFiles == null || aneFiles.length ==0)
		{
			return;
		}
		
		
		
		// Names used in this one copy pass; they keep two ANEs with the same file name from
		// overwriting each other.
		ArrayList<String>  arrayListOfAneFilesUsed = new ArrayList();
		for (IPath currentPath: aneFiles) 
		{
			copyFileToFolder(commonLocation,currentPath,arrayListOfAneFilesUsed);
			
		}
	}
	protected void copyFileToFolder(IPath commonLocation, IPath sourceToCopy, 
			ArrayList<String>  nameOfFileInFolder
			)
	{
		String aneFileNameToCreate="";
		String sourceFileName = (sourceToCopy.lastSegment());
		
		// The unique name is picked before the extension is lower-cased, so uniqueness is checked
		// against the name as given.
		aneFileNameToCreate = getNonUsedFileName(sourceFileName, nameOfFileInFolder);
				
		aneFileNameToCreate = getSmallLetterExtensionName(aneFileNameToCreate);
		String aneFileLocation =  commonLocation.append(aneFileNameToCreate).toOSString();
		
		InputStream in;
		
		try
		{
			in = new FileInputStream((sourceToCopy.toOSString()));
			OutputStream out = new FileOutputStream(aneFileLocation);
			// Streamed in 1 KB chunks; a failure is only printed, so callers are not told that a
			// copy is missing.
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
	}
    /**
     * 
     * @param fileName - file name that is tried by default
     * @param userFileNames - Specifies the list of names that has been already taken.
     * @return
     */
    /*
     *  if the original name is already taken starts checking by appending 1,2,3...
     *  to original name iff it exists in input file list
     * 
     * */

	private String getNonUsedFileName(String fileName, ArrayList<String>  userFileNames)
	{
		// Suffixes start at 1: if "a.ane" is taken, the next names are "a1.ane", then "a2.ane",
		// and so on.
		int startIndex = 1;
		String fileNameToReturn = fileName;
		while(userFileNames.contains(fileNameToReturn) == true)
		{
			// The suffix goes before the first dot, not the last, so "x.y.ane" becomes "x1.y.ane".
			int extensionLocation = fileName.indexOf(".");
			if(extensionLocation != -1)//sometime a file may not have a .ane
			{
				fileNameToReturn = fileName.substring(0,extensionLocation) + String.valueOf(startIndex) + ".";
				if(extensionLocation < fileName.length())
					fileNameToReturn +=  fileName.substring(extensionLocation+1);
			}
			else
			{
				fileNameToReturn = fileName + String.valueOf(startIndex);
			}
			startIndex++;
		}
		// The chosen name is recorded so later calls in the same pass skip it.
		userFileNames.add(fileNameToReturn);
		return fileNameToReturn;
	}

	protected IPath createANEFolderForProject(IActionScriptProject actionScriptProject, String platformId) throws IOException
	{
		// Result is <state location>/ANEFiles/<project name>/<platformId>; the platform level is
		// left out when the id is null or empty.
		IPath path = FlexBuilderProjectUI.getDefault().getStateLocation();
		// In release build, path starts from 'file Driver' like C:/. 
		// Adding default location to path
		path =path.append("/ANEFiles/");
		path = path.append(actionScriptProject.getProject().getName() + "/");
		
		if(platformId != null && platformId.length() !=0)
		{
			path = path.append(platformId + "/");
		}
		
		// This is to remove all files that are in the destination. // do this intead of deleteIfExists as we may have ane files inside 
		if(path.toFile().exists())
		{
			// The whole tree is removed recursively, so files left from an earlier packaging run
			// never carry over.
			deleteDirectory(path.toOSString());
		}
		
		// mkdirs result is not checked; the path is returned either way.
		path.toFile().mkdirs();
		
		return path;
	}
	
	/**
	 * Private method to delete directrory
	 * @param parentpath
	 */
	private void deleteDirectory(String parentpath) 
	{
		// Depth-first: files and subfolders are removed first, because File.delete cannot remove a
		// directory that is not empty.
		if(parentpath != null)
		{
			File dirFile = new File(parentpath); 
			if(dirFile != null && dirFile.isDirectory())
			{
				String[] fileList  =  dirFile.list();
				if (fileList != null) 
				{
					for(String currentFile : fileList )
					{
						String childPath =  parentpath + File.separator + currentFile;
						File cFile = new File(childPath);
						if(cFile != null && cFile.exists())
						{
							if(cFile.isDirectory())
							{
								deleteDirectory(cFile.getAbsolutePath());
							}
							else
							{
								cFile.delete();
							}
						}
					}
				}
				dirFile.delete();
			}
		}
	}
	/*
	 *  Returns the common path if all files are present in same folder
	 * 
	 * */
	protected IPath getCommonPath(IPath[] perfecetdPathAne)
	{
		// Null when the input is null or empty, or when any two ANEs sit in different parent
		// folders; otherwise the one parent folder they all share.
		IPath commonPath = null; 
		if (perfecetdPathAne !=  null) 
		{
			for (IPath currentAnePath : perfecetdPathAne) 
			{
				currentAnePath = currentAnePath.removeLastSegments(1);
				if (commonPath== null) 
				{
					commonPath = currentAnePath; 
				}
				else
				{
					int matchIndex= commonPath.matchingFirstSegments(currentAnePath);
					// Both segment counts must equal the match length: a parent folder inside
					// another parent folder still counts as different.
					if (matchIndex == currentAnePath.segmentCount() &&
						 matchIndex == commonPath.segmentCount()) 
					{
						continue;
					}
					else 
					{
						commonPath = null;
						break;
					}
				}
			}
		}
		
		
		return commonPath;
	}
	
	
	/**
	 * change the alternate case to lower case files that have extension of .ane
	 * @param aneFileNameToCreate
	 * @return
	 */
	private String  getSmallLetterExtensionName(String aneFileNameToCreate)
	{
		// Only the text after the last dot is checked, e.g. "Foo.ANE" becomes "Foo.ane";
		// "Foo.ane.zip" stays as it is.
		int index = aneFileNameToCreate.lastIndexOf(".");
		if (index != -1 && index < aneFileNameToCreate.length()) 
		{
			String extensionName = aneFileNameToCreate.substring(index+1);
			if (extensionName!=null 
					&& extensionName.toLowerCase().equals("ane")
					&& !extensionName.equals("ane"))
			{
				extensionName = "ane";
				aneFileNameToCreate = ((aneFileNameToCreate.substring(0, index+1)) + extensionName) ;
			}
		}
		
		return aneFileNameToCreate;
	}
	
	
	/**
	 * Copy to directory that is named same as ane
	 * @param commonLocation -- Some Path to coopy on 
	 * @param aneFiles 
	 */
	protected void copyExpandedANEFilesToCommonLocation(IPath[] aneFiles, IPath commonLocation)
	{
		assert(commonLocation!=null && commonLocation.toFile()!=null && commonLocation.toFile().isDirectory());
		if(aneFiles == null || aneFiles.length ==0)
		{
			return;
		}
		
		
		for (IPath currentPath: aneFiles) 
		{
			// Paths that are null or missing on disk are skipped without any message.
			if (currentPath != null && currentPath.toFile() != null) 
			{
				File aneFileHere = currentPath.toFile();
				if (aneFileHere!= null && aneFileHere.exists()) 
				{
					try 
					{
						ZipFile aneFie = new ZipFile(aneFileHere);
						String  aneFileName = currentPath.toFile().getName();
						aneFileName = getSmallLetterExtensionName(aneFileName);
						// Each ANE is unpacked into a directory named after the ANE file itself,
						// extension included, e.g. "Foo.ane".
						String newANEDireName = commonLocation +  aneFileName;
						File aneDir = new File(newANEDireName); 
						aneDir.mkdirs();
						ZipFileUtil.unzipFileIntoDirectory(aneFie, aneDir);
					} catch (ZipException zipExc) 
					{
						// A corrupt or unreadable ANE is only logged; the loop goes on with the
						// remaining files.
						GlobalLog.log(zipExc.getLocalizedMessage());
					}catch (IOException zipExc) 
					{
						GlobalLog.log(zipExc.getLocalizedMessage());
					}
				}
			}
		}
	}
}
