/*
 * Supplies the native extension (ANE) packaging behaviour for one build platform, which each
 * subclass names through getPlatformId. Most public methods forward to the shared ANEController
 * and fall back to null, -1 or false when it is missing. getANEstoPackage chooses the ANE paths to
 * use. It takes those set in the build target settings when ANE packaging is applied there, after
 * the controller checks them, and otherwise takes the controller's own list. getANEFolder copies
 * the chosen ANEs into a per-project folder under the plugin state location, either as .ane files
 * or unzipped into directories. That folder is recreated on each call.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;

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

public abstract class AbstractANEPackageHandler implements IANEPackageHandler
{
	
	abstract public String getPlatformId();
	public AbstractANEPackageHandler()
	{
		// The controller is initialised here so that later getANEController calls find it, though
		// each method still checks the result for null.
		ANEController.initANEController();
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.air.IANEPackageHandler#removeAllNativeExtensionEntryFromXML(com.adobe.flexbuilder.project.air.IAIRBasedProject, org.eclipse.core.resources.IFile)
	 */
	@Override
	public void removeAllNativeExtensionEntryFromXML(
			IAIRBasedProject project, IFile appXML) 
	{
		ANEController aneController = ANEController.getANEController();
		if(aneController != null )
			aneController.removeAllNativeExtensionEntryFromXML(project, appXML);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.air.IANEPackageHandler#getANEpaths(com.adobe.flexbuilder.project.actionscript.IActionScriptProject, java.lang.String)
	 */
	@Override
	public IPath[] getANEpaths(final IActionScriptProject project, String nativeExtensionPlatformName)
	{
		// The ANEs are chosen for this handler's own platform id, not for the name passed in,
		// which only goes to getMatchingAnes; the result is null when no ANEs are found or there
		// is no controller.
		final IPath[] requriedANEPathList =  getANEstoPackage(project, getPlatformId());
		if (requriedANEPathList != null)
		{
			ANEController aneController = ANEController.getANEController();
			if(aneController != null )
				return aneController.getMatchingAnes(project, requriedANEPathList, nativeExtensionPlatformName);
		}
		return null;
		
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.air.IANEPackageHandler#getANEFolder(com.adobe.flexbuilder.project.actionscript.IActionScriptProject, boolean)
	 */
	@Override
	public IPath getANEFolder(IActionScriptProject project, boolean expandAnes)
	{
		// True unzips each ANE into its own directory, in a folder named after the OS; false
		// copies the .ane files into a folder named after the platform id.
		if(expandAnes)
		{
			return getANEFolderWithExpanededAnes(project, getPlatformId());
		}
		else
		{
			return getANEFolderWithNonExpanededAnes(project, getPlatformId());
		}
	}
	
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.air.IANEPackageHandler#modifyAppXMLforPackaging(com.adobe.flexbuilder.project.actionscript.IActionScriptProject, org.eclipse.core.resources.IFile)
	 */
	@Override
	public int modifyAppXMLforPackaging(IActionScriptProject project,
			IFile appXml) {
		
		ANEController aneController = ANEController.getANEController();
		
		if(aneController != null )
			return aneController.modifyAppXMLforPackaging(project, getPlatformId(), appXml, true);
		
		// -1 is the result only when no controller exists; otherwise the controller's value is
		// passed back unchanged.
		return -1;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.air.IANEPackageHandler#modifyAppXMLforPackaging(com.adobe.flexbuilder.project.actionscript.IActionScriptProject, org.eclipse.core.resources.IFile, java.lang.String)
	 */
	@Override
	public int modifyAppXMLforPackaging(IActionScriptProject project,
			IFile appXml, String nativeExtensionPlatformName) {
		
		ANEController aneController = ANEController.getANEController();
		
		if(aneController != null )
		{
			// Same as the two-argument overload, with the native extension platform name also
			// handed to the controller.
			return aneController.modifyAppXMLforPackaging(project, getPlatformId(), nativeExtensionPlatformName, appXml, true);
		}
		
		return -1;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.air.IANEPackageHandler#getNativeSDKFolderPath(com.adobe.flexbuilder.project.air.IAIRBasedProject)
	 */
	@Override
	public String getNativeSDKFolderPath(IAIRBasedProject project) 
    {
        ANEController aneController = ANEController.getANEController();
		if(aneController != null )
		{
			return aneController.getNativeSDKFolderPath(project, getPlatformId());
		}
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.air.IANEPackageHandler#isNativeSDKPackagingSupported()
	 */
	@Override
	public boolean isNativeSDKPackagingSupported() 
	{
		// Subclasses that support native SDK packaging override this, which also changes the
		// result of isNativeSDKFolderPathUsageValid.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.project.air.IANEPackageHandler#isNativeSDKFolderPathUsageValid(java.lang.String)
	 */
	@Override
	public boolean isNativeSDKFolderPathUsageValid(String sdkPath) 
	{
        // A null or blank path is always valid; a non-blank one is valid only when native SDK
        // packaging is supported, so with this base class "   " gives true and "/sdk" gives false.
        if((sdkPath != null )&& (sdkPath.trim().length() > 0))
        {		
		 	if(!isNativeSDKPackagingSupported())
        	{
        		return false;
        	}
        }
        return true;
	}
	
	
	
	@Override
	public IStatus getAnePackagingErrorMessage(IActionScriptProject project,
			String launchingPlatformId) {
		
		// No special message is passed when only the status is wanted.
		return ANEValidator.getAnePackagingErrorMessage(project, getPlatformId(), launchingPlatformId, null);
	}
	
	@Override
	public boolean showAnePackagingErrorMessage(
			IActionScriptProject project,
			String launchingPlatformId,
			String specialMessage) {
		return ANEValidator.showAnePackagingErrorMessage(project, getPlatformId(), launchingPlatformId, specialMessage);
	}
	
	
	 
	
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.air.IANEPackageHandler#getADLLaunchPlatformName()
     */
    @Override
    public String getADLLaunchPlatformName() 
    {
    	// ADL always launches with the desktop platform of the running OS, for example
    	// "Windows-x86" on win32.
    	return AneUtils.getNativeExtensionPlatformName("com.adobe.flexbuilder.project.air.native");
    }
	
	
    /**
     * Returns null when there are no ANEs, or when creating the folder throws IOException, because
     * location is only assigned after the folder is created.
     */
    private IPath getANEFolderWithExpanededAnes(IActionScriptProject project,String platformId)
    {
    	IPath location=null;
    	
    	IPath[] requriedANEPathList = getANEstoPackage(project, platformId);
    	
    	if(requriedANEPathList == null || requriedANEPathList.length == 0)
    	{
    		return location;
    	}
    	
    	try
    	{
    		// The subfolder uses Platform.getOS(), such as "win32", rather than the platform id.
    		location = createANEFolderForProject(project, Platform.getOS());
    		if (location != null)
    		{
    			copyExpandedANEFilesToCommonLocation(requriedANEPathList, location);
    		}
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return location;
    }
    
    /**
     * Returns null when there are no ANEs or when the folder cannot be created; otherwise it
     * returns the folder holding the copied .ane files.
     */
    private IPath getANEFolderWithNonExpanededAnes(IActionScriptProject project,String platformId) 
    {
    	IPath location=null;
    	
    	IPath []requriedANEPathList = getANEstoPackage(project, platformId);
    	
    	if(requriedANEPathList == null || requriedANEPathList.length == 0)
    	{
    		return location;
    	}
    	
    	try
    	{
    		// Unlike the expanded case, the subfolder here is named by the platform id.
    		location = createANEFolderForProject(project, platformId);
    		if (location != null)
    		{
    			copyANEFilesToCommonLocation(requriedANEPathList, location);
    		}
    	}
    	catch (IOException e)
    	{
    		e.printStackTrace();
    	}
    	
    	return location;
    }
    
	protected IPath[] getANEstoPackage(IActionScriptProject project,
			String platformid)
	{
		IPath []requriedANEPathList = (IPath[])null;
		
 		// The settings for the given platform id must be an IMultiPlatformBuildTargetSettings, or
 		// the cast throws.
 		IMultiPlatformBuildTargetSettings airSettings = (IMultiPlatformBuildTargetSettings)project.getProjectSettings().getBuildTargetSettings(platformid);
 		
		 if(airSettings != null)
		 {
			 // Configured ANE paths count only when ANE packaging is switched on for this target.
			 if(airSettings.getIsANEPacakgeApplied())
			 {
				 requriedANEPathList = airSettings.getANEPaths();
			 }
		 }		
 		
		/*
		 * When no ANEs are configured for packaging, fall back to the ANEs the controller
		 * reports for the project.
		 */
		ANEController aneController = ANEController.getANEController();
		
		if (aneController != null )
		{
			// A configured list is replaced by what validatePresenceOfANEstoPackage returns for
			// it.
			if( requriedANEPathList != null && requriedANEPathList.length != 0 )
			{
				requriedANEPathList = aneController.validatePresenceOfANEstoPackage(project, requriedANEPathList);
			}
			else
			{
				// The project is initialised in the controller first so that its ANE list can be
				// asked for.
				if(!aneController.isProjectInitialized(project))
	    			aneController.clearAndInitialize(project, false);
				
				requriedANEPathList = aneController.getANEstoPackage(project, platformid);
			}
		}
		 
		
		// The result is null when nothing is configured and there is no controller.
		return requriedANEPathList;
	}
	
    private void copyANEFilesToCommonLocation(IPath[] requriedANEPathList,IPath commonPath) 
    {
    	
		// The assert runs only when assertions are enabled; otherwise a bad folder shows up as
		// failed copies.
		assert commonPath != null && commonPath.toFile() != null && commonPath.toFile().isDirectory();
    	
    	if( requriedANEPathList == null || requriedANEPathList.length == 0 )
    		return;
    	
    	// One name list is shared by the whole loop, so two ANEs with the same file name from
    	// different folders get distinct names in the target folder.
    	ArrayList<String> fileNames = new ArrayList<String>();
    	 
    	for(IPath currentPath : requriedANEPathList)
    	{
    		copyFileToFolder(commonPath, currentPath, fileNames);
    	}
	}
    
    /**
     * Any failure is printed and skipped, so one bad ANE does not stop the rest of the copies.
     */
    protected void copyFileToFolder(IPath folderToCopy, IPath fileToCopy, ArrayList<String> fileNames)
    {
    	String fileName = fileToCopy.lastSegment();
    	
    	// Pick a name not already used by a file copied into this folder
    	String fileNameToCreate = getNonUsedFileName(fileName, fileNames);
    	
    	//Now convert to smallCase ane
    	fileNameToCreate = getSmallLetterExtensionName(fileNameToCreate);
    	
    	// The folder path comes first, then the de-duplicated name with its extension in lower
    	// case.
    	String fileToCreate = folderToCopy.append(fileNameToCreate).toOSString();
    	
    	InputStream fi = null;
    	OutputStream fo = null;

    	try {
			fi =new FileInputStream(fileToCopy.toOSString());
	    	fo = new FileOutputStream(fileToCreate);       

			byte buf[]=new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns -1 at end of file.
			while((len=fi.read(buf))>0)
				fo.write(buf,0,len);
			fi.close();
	    	fo.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    

	/**
	 * Appends a counter before the first dot until the name is unused, e.g. "a.ane" taken becomes
	 * "a1.ane", then "a2.ane". The chosen name is recorded in the list. A name without a dot gets
	 * the counter appended at its end.
	 */
	private String getNonUsedFileName(String fileName, ArrayList<String> userFileNames) 
	{
		String fileNameToReturn = fileName;
		int startIndex = 1;
		while (userFileNames.contains(fileNameToReturn))
		{
			// The counter is always inserted into the original name, so it replaces the earlier
			// try instead of piling up; "a.b.ane" becomes "a1.b.ane", then "a2.b.ane".
			int extensionLocation = fileName.indexOf(".");
			if(extensionLocation != -1)
			{
				fileNameToReturn = fileName.substring(0, extensionLocation) + String.valueOf(startIndex) +".";
				if (extensionLocation  < fileName.length())
					fileNameToReturn += fileName.substring(extensionLocation+1);
			}
			else
			{
				fileNameToReturn = fileName + String.valueOf(startIndex);
			}
			startIndex++;
		}
		
		// The chosen name is recorded, so later calls with the same list avoid it.
		userFileNames.add(fileNameToReturn);
		return  fileNameToReturn;
	}


	/**
	 * Builds <state location>/ANEFiles/<project name>/<buildTargetId>/ and leaves out the last
	 * part when the id is null or empty.
	 */
	protected IPath createANEFolderForProject(IActionScriptProject project, String buildTargetId) throws IOException
	{
		IPath path = FlexBuilderProjectUI.getDefault().getStateLocation();
		path = path.append("/ANEFiles/");
		path = path.append(project.getProject().getName() + "/");
		
		if( buildTargetId != null && buildTargetId.length() != 0)
		{
			path = path.append(buildTargetId + "/");
		}
		
		// Any earlier folder is removed first, so ANEs from a previous run do not stay behind.
		if(path.toFile().exists())
		{
			deleteDirectory(path.toOSString());
		}
		 	
		path.toFile().mkdirs();
		
		return path;
	}
	
	/**
	 * Deletes depth first, because File.delete fails on a non-empty directory; a null or
	 * non-directory path does nothing.
	 */
	private void deleteDirectory(String path)
	{
		if (path != null) 
		{
			File directory = new File(path);
			if (directory.isDirectory()) 
			{
				String[] directoryContents = directory.list();
				if (directoryContents != null)
				{
					for (String content : directoryContents)
					{
						String combinedPath = path + File.separator + content;
						File contentFile = new File(combinedPath);
						if (contentFile != null && contentFile.exists())
						{
							if(contentFile.isDirectory()) 
							{
								deleteDirectory(contentFile.getAbsolutePath());
							}
							else
							{
								contentFile.delete();
							}
						}
					}
				}
				directory.delete();
			}
		}
	}

	/**
	 * Returns the parent folder only when every ANE sits in exactly that folder: /a/x.ane and
	 * /a/y.ane give /a, while /a/x.ane and /a/b/y.ane give null. Null or empty input also gives
	 * null.
	 */
	protected IPath getCommonPath(IPath[] requriedANEPathList) 
	{
		IPath commonPath = null;
		if(requriedANEPathList != null)
		{
			for(IPath currentPath : requriedANEPathList)
			{
				currentPath=currentPath.removeLastSegments(1);
				
				if(commonPath == null)
				{
					commonPath = currentPath;
				}
				else
				{
					int matchingSegmentsCount = commonPath.matchingFirstSegments(currentPath);
					if(matchingSegmentsCount != currentPath.segmentCount() || matchingSegmentsCount != commonPath.segmentCount())  // if the parent folders differ then return null
						return null;
				}
			}
		}
		return commonPath;
	}
	
	/**
	 * Only the extension's case changes: "Foo.ANE" becomes "Foo.ane", while "Foo.zip" and
	 * "Foo.ane" stay as they are.
	 */
	private String getSmallLetterExtensionName(String aneFileName) 
	{
		int index = aneFileName.lastIndexOf(".");
		if( index != -1 && index < aneFileName.length())
		{
			String extensionName = aneFileName.substring(index+1);
			
			if(extensionName != null && extensionName.toLowerCase().equals("ane") && !(extensionName.equals("ane")))
			{
				aneFileName = aneFileName.substring(0, index+1) + "ane";
			}
		}
		
		return aneFileName;
	}
	
     protected void copyExpandedANEFilesToCommonLocation(IPath[] requriedANEPathList, IPath commonPath)
     {
    	 assert commonPath != null && commonPath.toFile() != null && commonPath.toFile().isDirectory();
    	 
    	 if( requriedANEPathList == null || requriedANEPathList.length == 0 )
     		return;
    	 
    	 for(IPath currentPath : requriedANEPathList)
    	 {
    		 // Null or missing paths are skipped silently, so the folder may hold fewer entries
    		 // than the list.
    		 if(currentPath == null || currentPath.toFile() == null)
    			 continue;
    			 
     		File aneFile = currentPath.toFile();
     		
     		if(aneFile == null || !aneFile.exists())
     			continue;
     		
     		try
     		{
     			ZipFile aneZip = new ZipFile(aneFile);
     			
     			String aneFileName = currentPath.toFile().getName();
     			//Now convert to smallCase ane
     	    	aneFileName = getSmallLetterExtensionName(aneFileName);
     			
     			// Each ANE gets its own directory named after its file name with a lower-case
     			// extension, so "Foo.ANE" unzips into a directory ending in "Foo.ane".
     			String newANEDireName = commonPath + aneFileName;
     			File aneDir = new File(newANEDireName);
     			aneDir.mkdirs();
     			ZipFileUtil.unzipFileIntoDirectory(aneZip, aneDir);
     		}
     		catch(ZipException e){
     			// Zip and I/O errors are logged, and the loop moves on to the next ANE.
     			GlobalLog.log(e.getLocalizedMessage());
     		}
     		catch(IOException e){
     			GlobalLog.log(e.getLocalizedMessage());
     		}
    	}
    	 
     }
}
