package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexProjectStatusManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProjectStatusListener;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IAPPXMLCreatorListener;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.compiler.internal.FlexProjectBuilder;
import com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderListener;
import com.adobe.flexbuilder.project.ui.utils.IAnePackagingChangeListener;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * 
 * This class will be used to manage ANEs.
 * This class will hold the active list of ANEs and all the ANE manipulation operations will go through this.
 * Overall this class will be used to handle the ANE in the below categories
 *  -----------Manage the entries in the AppDescripror xml.
 *  This will help in keeping the xml and ANE list(projectwise) in sync always.
 *  
 *  -----------Manage the AIR build settings related to ANE
 *  Like what list of ANEs are getting packaged.
 *  
 *
 */


public class ANEController implements IAPPXMLCreatorListener, IFlexProjectBuilderListener, IFlexProjectStatusListener {

	//Holds the current Build path sttings for the Ane s used in a given project.
	private HashMap<String, ANEProjectInfo> projectANEMap;  
	//Holds the current Build path sttings for the Ane s used in a given project.
	//This will have the latest list of ANEs seen/handled in that project. (Actual list may be showing up some other UI)
	private HashMap<String, ANEProjectInfoWorkingCopy> projectANEWorkingCopyMap;
	
	// This collecton will have the extension Ids present in the app xml before it got modified for packaging, keyed by token.
	private HashMap<Integer, String[]>  storedExtensionIds; 
	
	//This will hold the definition info of the built SWF files for each project.
	private HashMap<String, SWFFileDefinitionInfo>  swfDefinitionInfo;
	
	//This will have the last target file got built for the given project
	private HashMap<String, IFile> lastTargetFileForProject;
	
	private Observer currentObserver;
	private static ANEController singleANEController;
	private static Object lockObject = new Object();

	/**
	 * Creates the single instance once and registers it for resource, project status and build
	 * events; later calls do nothing.
	 */
	public static void initANEController(){
		synchronized (lockObject) {
			if (singleANEController == null) {
				singleANEController = new ANEController();
				singleANEController.registerProjectChangeListener();
				singleANEController.registerProjectStatusManagerListener();
				FlexProjectBuilder.registerProjectBuildListener(singleANEController);
			}
		} 
		
	}
	public static ANEController getANEController(){
		synchronized (lockObject) {
			// Lazily initializes so callers never get null.
			initANEController(); // init if not done before
			return singleANEController;
		} 

	}
	

	
	private ANEController(){
		
	}
	
	// This method wil get a fresh brand new work coy for the ANE.
	private ANEProjectInfoWorkingCopy getCleanANEProjectInfoWorkingCopy(IActionScriptProject actionScriptProject){
		//Rather than the blank value maintain the one with same values.
		cancelWorkingCopy(actionScriptProject); //If working copy present remove that. 
		return getANEProjectInfoWorkingCopy(actionScriptProject);
	}
	


	public ANEProjectInfoWorkingCopy getANEProjectInfoWorkingCopy(IActionScriptProject project, boolean initializeProject) {
		// Initialization only runs for a project with no working copy yet, and skips the
		// unsaved-changes check.
		if (initializeProject && !isProjectInitialized(project) )
		{
			clearAndInitialize(project, false);
		}
		return getANEProjectInfoWorkingCopy(project);
	}
	
	/**
	 * If the passed project is an AIR based project
	 *  the function will return the ANE working copy object for the given project
	 *  else will return null.
	 *  Clients should check whether this funciton will reutrn non null value and then use this object.
	 * @param project
	 * @return
	 */
	public ANEProjectInfoWorkingCopy getANEProjectInfoWorkingCopy(IActionScriptProject project)
	{
		ANEProjectInfoWorkingCopy workingCopyObject = null;
		// Non-AIR projects, including null, get no working copy at all; every caller that checks
		// for null relies on this.
		if (! (project instanceof IAIRBasedProject))
			return null;
		if(project!=null)
		{
			String projectName=project.getProject().getName();
			if (projectANEWorkingCopyMap != null && projectANEWorkingCopyMap.containsKey(projectName))
			{
				workingCopyObject = projectANEWorkingCopyMap.get(projectName);
			}
			// A new working copy starts from the saved project info when there is one, otherwise
			// empty, and is cached by project name until cancelled or the project closes.
			if (workingCopyObject == null)
			{
				if (projectANEMap != null && projectANEMap.containsKey(projectName))
				{
					workingCopyObject = new ANEProjectInfoWorkingCopy(projectANEMap.get(projectName));
				}
				else
				{
					workingCopyObject = new ANEProjectInfoWorkingCopy(projectName);
				}
				// deleting the observer and adding again
				workingCopyObject.deleteObserver(currentObserver);
				// no need to have a new observer for every project. 
				if (currentObserver ==null ) {
					currentObserver = new Observer() {
						@Override
						public void update(Observable o, Object arg) {
							if (arg instanceof AneProjectChangeInfo) {
								fireAneControlChangeEvent((AneProjectChangeInfo)arg);
							}
						}
					};
				}
				workingCopyObject.addObserver(currentObserver);
				if (projectANEWorkingCopyMap ==null)
				{
					projectANEWorkingCopyMap = new HashMap<String, ANEProjectInfoWorkingCopy>();
				}
				projectANEWorkingCopyMap.put(projectName, workingCopyObject);
			}
		}
		return workingCopyObject;
	}

	
	/**
	 * This function updates the ANE based on the usage in the last built target file.
	 * @param actionScriptProject
	 */
	private void analyzeLastApplicationUsage(IActionScriptProject actionScriptProject){
		if (actionScriptProject !=null && actionScriptProject.getProject() !=null && lastTargetFileForProject != null) {
			analyzeApplicationUsage(actionScriptProject, lastTargetFileForProject.get(actionScriptProject.getProject().getName()));
		}
		
	}
	
	/**
	 * This function updates the ANE based on the application usage.
	 *  Will be used in application build time.
	 * @param project
	 * @param targetFile
	 */
	public void analyzeApplicationUsage(IActionScriptProject project, IFile targetFile){
		if (project != null && targetFile !=null) {
			// Projects that are not AIR based have no working copy, so nothing is analyzed for
			// them.
			ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);	
			SWFFileDefinitionInfo definitionInfoObject = getDefinitionObject(project);
			if (projectInfoWorkingCopy == null)
				return;
			if ( definitionInfoObject != null) {
				projectInfoWorkingCopy.analyseProjectUsage(project, targetFile, definitionInfoObject.getCurrentToken(targetFile), definitionInfoObject.getDefinitions(targetFile));
				
			}else {
				// No definition details known for the project, so reset the given file information.
				projectInfoWorkingCopy.resetProjectUsage(targetFile, -1);
			}
		}
	}
	/**
	 * This will add ANE s to the passed project.
	 *  Returns 0 if the project has no ANE working copy.
	 * @param aneFileEntry The class path entry whose resolved path is the path of the ANE file.
	 * @param project The project for which we need to add the ANE path
	 * @param addToAppXML Whether the entry needs to added to AppXMl file.
	 * @param isInInitialization
	 */
	public int addANE(IClassPathEntry aneFileEntry,IAIRBasedProject project,boolean addToAppXML, boolean isInInitialization){
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.addANE(aneFileEntry,project,addToAppXML, isInInitialization);
		return 0;
		
	}
	
	
	/**
	 * This updartes the ANE details for the given project.
	 * @param aneFileEntries List of all entries added/moved/dropped for current tab.
	 * @param project
	 * @param addToAppXML
	 * @param isInInitialization 
  	 * @return
	 */
	public int addANEs(IClassPathEntry[] aneFileEntries,IAIRBasedProject project,boolean addToAppXML, boolean isInInitialization){
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.addANEs(aneFileEntries,project,addToAppXML,  isInInitialization);
		return 0;

		
	}

	/**
	 * Add the non libray path object.
	 * @param newList
	 */
	public void addClassPathEntries(ArrayList<IClassPathEntry> newList, IActionScriptProject actionScriptProject){
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(actionScriptProject);
		if(projectInfoWorkingCopy!=null)
			projectInfoWorkingCopy.addClassPathEntries(newList);
	}

	/**
	 * This deletes the given ANE for the given project.
	 *  Returns 0 if the project has no ANE working copy.
	 * @param element The ANE to remove.
	 * @param project The project for which we need to remove the ANE path
	 */
	public int deleteANE(ANEInfoWorkingCopy element, IActionScriptProject project){
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.deleteANE(project,element);
		return 0;
	
	}
	public int deleteANE(IPath anePath,IActionScriptProject project){
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.deleteANE(project,anePath);
		return 0;	
	}

	

	
	public IPath[] getANEstoPackage(IActionScriptProject actionScriptProject, String platformID, String buildTargetName, boolean throwProjectNotInitexception) {
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(actionScriptProject);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.getANEstoPackage(actionScriptProject, platformID, buildTargetName, throwProjectNotInitexception);
		return null;
	}
	
	
	
	
	/**
	 * This will return the ane file details for that project.
	 * @param project
	 * @return
	 */
	public ANEInfo[] getANEs(IActionScriptProject project) {
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.getANEs();
		return null;
	}
	
	public String[] getANEIdsNeededPackage(IActionScriptProject actionScriptProject, String platformID, String buildTargetName, boolean throwProjectNotInitexception) {
		// Packaging needs up-to-date ANE data, so an uninitialized project is initialized here
		// without asking about unsaved changes.
		if (!isProjectInitialized(actionScriptProject)) {
			 clearAndInitialize(actionScriptProject, false);
		}
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(actionScriptProject);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.getANEIdsNeededPackage(actionScriptProject, platformID, buildTargetName, throwProjectNotInitexception);
		return null;
	}
	
	private static int token =0;
	public int modifyAppXMLforPackaging(IActionScriptProject actionScriptProject, String platformID, String buildTargetName, IFile filePath, boolean retainIds) {
		// Passes true so that an uninitialized-project condition is reported by the working copy
		// rather than silently ignored.
		String[] aneIdsNeededPackage = getANEIdsNeededPackage(actionScriptProject, platformID, buildTargetName, true);
		return modifyAppXMLforPackaging(actionScriptProject, aneIdsNeededPackage, filePath, retainIds);
	}
	
	private int modifyAppXMLforPackaging(IActionScriptProject actionScriptProject, String[] aneIdsNeededPackage, IFile filePath, boolean retainIds) {
		// -1 means either nothing changed or retainIds was false, so there is nothing to look up
		// with getStoredIds.
		int valueToReturn = -1;
		String[] currentlyPresentIds = AppXMLFileANEExtensionHandler.getCurrentlyPresentIds(actionScriptProject, filePath);
		
			// The app descriptor is rewritten only when the id sets differ; an unchanged file
			// returns -1 and stores nothing.
			if (isANEIdsNeededToPackageDifferentFromCurrentValues(aneIdsNeededPackage, currentlyPresentIds)) {
				if (retainIds)
				{
					// The token is static and only grows, so each stored set of original ids gets
					// its own key; callers pass it back to getStoredIds to restore the descriptor.
					token++;
					if (storedExtensionIds == null)
						storedExtensionIds = new HashMap<Integer, String[]>();
					storedExtensionIds.put(token, currentlyPresentIds);
					valueToReturn = token;
				}
				AppXMLFileANEExtensionHandler.retainExtensionIds(actionScriptProject, filePath, aneIdsNeededPackage);
			}
		return valueToReturn;
	}
	
	public String[] getStoredIds(int token) {
		if (storedExtensionIds != null)
			return storedExtensionIds.get(token); 
		return null;
	}
	/**
	 * This funciton will check wether the AppDescriptro xml has the same set of ids as that of ones present in the
	 *  ANE list to be packaged.
	 * 
	 * This comparison is done in a string matching way.
	 * @param aneIdsNeededPackage
	 * @param currentlyPresentIds
	 * @return
	 */
	private boolean isANEIdsNeededToPackageDifferentFromCurrentValues(String[] aneIdsNeededPackage, String[] currentlyPresentIds) {

		// Null arrays count as empty, so null and an empty array compare as equal.
		int toPacakgeLength = aneIdsNeededPackage == null ? 0 : aneIdsNeededPackage.length;
		int PresentLength  = currentlyPresentIds == null ? 0 : currentlyPresentIds.length;
		// Example: two ids to package and three present in the file differ at once on length.
		if (toPacakgeLength != PresentLength)
			return true;
		if (toPacakgeLength == 0) {
			return false;
		}
		// Matching is by exact string and ignores order; with equal lengths, duplicates in one
		// array can hide a missing id, as in {a,a} against {a,b}.
		ArrayList<String> currentlyPresent = new ArrayList<String>();
		if (currentlyPresentIds != null) {
			for (String present : currentlyPresentIds) {
				currentlyPresent.add(present);
			}
		}
		for (String toPackage : aneIdsNeededPackage) {
			if (!currentlyPresent.contains(toPackage))
				return true;
		}
		return false;
	}
	
	/**
	 * When the check is requested and the working copy has unsaved changes, nothing is reset and
	 * false is returned.
	 */
	public boolean clearAndInitialize(IActionScriptProject actionScriptProject, boolean unsavedValueCheckNeded) {
		boolean proceed = true;
		if (unsavedValueCheckNeded ) {
			proceed = checkForInitializedAndDirtyProjectDetails(actionScriptProject);
		}
		if (!proceed) 
			return false;
		ArrayList<IClassPathEntry> unusedLibs = new ArrayList<IClassPathEntry>();
		ArrayList<IClassPathEntry> usedLibsInPreviousTabs = new ArrayList<IClassPathEntry>();
		// Reinitializes from the saved library and source attachment paths; the two lists are
		// scratch output that is not used afterwards.
		proceed = clearAndInitialize(actionScriptProject, actionScriptProject.getProjectSettings().getLibraryPath(), actionScriptProject.getProjectSettings().getSourceAttachmentPaths(), unusedLibs, usedLibsInPreviousTabs, false);
		return proceed;
	}
	
	
	/**
	 * This is used to check whether the project initialized and any pending changes are there or not.
	 * This will be used during clearAndInitialize.
	 * @param actionScriptProject
	 * @return
	 */
	private boolean checkForInitializedAndDirtyProjectDetails(IActionScriptProject actionScriptProject) {
		boolean proceed = true;
		if ( actionScriptProject != null && 
		     actionScriptProject instanceof IAIRBasedProject && 
		     projectANEWorkingCopyMap != null) {
			 ANEProjectInfoWorkingCopy aneProjectInfoWorkingCopy = projectANEWorkingCopyMap.get(actionScriptProject.getProject().getName());
			 if ( aneProjectInfoWorkingCopy != null) {
				 // Only a cached, dirty working copy of an AIR project blocks reinitialization;
				 // any other case lets it go ahead.
				 if (aneProjectInfoWorkingCopy.isDirty()) {
					 proceed = false;
				 }
			 }
		 }
		return proceed;
	}
	public boolean clearAndInitialize(IActionScriptProject actionScriptProject, IClassPathEntry[] classPathEntries, IClassPathEntry[] sourceAttachmentPath, ArrayList<IClassPathEntry> unusedLibs, ArrayList<IClassPathEntry> usedLibsInPreviousTabs, boolean unsavedValueCheckNeded) {
		String projectName = actionScriptProject.getProject().getName();
		boolean proceed = true;
		if (unsavedValueCheckNeded) {
			 proceed = checkForInitializedAndDirtyProjectDetails(actionScriptProject);
		}
		// When unsaved changes block reinitialization, the library lists are still reconciled
		// against the current ANE paths before returning false.
		if (!proceed) {
			processLibraryList(actionScriptProject, classPathEntries, unusedLibs, usedLibsInPreviousTabs);
			return false;
		}

		// The saved info is dropped first, so the applyWorkingCopy call below takes the
		// addProjectInfo path and rebuilds it from the fresh working copy.
		if (projectANEMap!=null)
			projectANEMap.remove(projectName);

		// Order matters: the library path must be set before usage analysis and build settings are
		// applied, since both work on the ANE list it creates.
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getCleanANEProjectInfoWorkingCopy(actionScriptProject);
		if(projectInfoWorkingCopy!=null)
			projectInfoWorkingCopy.setLibPath(actionScriptProject, classPathEntries, sourceAttachmentPath, unusedLibs, usedLibsInPreviousTabs);
		// Uses the last built target file recorded by projectIsBuilt; if the project has not been
		// built in this session nothing is analysed.
		analyzeLastApplicationUsage(actionScriptProject);
		initializeBuildSettingValues(actionScriptProject);
		if (actionScriptProject instanceof IAIRBasedProject) {
			// Forced apply, with no dirty check, so the freshly built working copy always becomes
			// the saved state.
			applyWorkingCopy((IAIRBasedProject)actionScriptProject, false);
			// This event should be fired at the end after updating all the information.
			// So that people who listens to this event will get the updated details when they call the get fucnctions.
			fireAneControlChangeEvent(new AneProjectChangeInfo(actionScriptProject.getProject().getName(), IAneControllerListener.ChangeType.INITIALIZED));
		}
		return true;
	}
	
	public void refreshCurrentANEDetails(IActionScriptProject actionScriptProject) {
		ANEProjectInfoWorkingCopy aneProjectInfoWorkingCopy = projectANEWorkingCopyMap.get(actionScriptProject.getProject().getName());
		if (aneProjectInfoWorkingCopy != null) {
			aneProjectInfoWorkingCopy.refreshCurrentANEDetails();
		}
	}
	/**
	 * Process the library path list and unused lib list.
	 * 	We need to make sure that ANE files which are added to the application and this list are kept in sync.
	 *    
	 * @param actionScriptProject
	 * @param classPathEntries
	 * @param unusedLibs
	 * @param usedLibsInPreviousTabs 
	 */
	private void processLibraryList(IActionScriptProject actionScriptProject, IClassPathEntry[] classPathEntries,  ArrayList<IClassPathEntry> unusedLibs, ArrayList<IClassPathEntry> usedLibsInPreviousTabs) {
		ANEProjectInfoWorkingCopy aneProjectInfoWorkingCopy = projectANEWorkingCopyMap.get(actionScriptProject.getProject().getName());
		if (aneProjectInfoWorkingCopy!= null) {
			ArrayList<IPath> presentANEPath = aneProjectInfoWorkingCopy.getANEPaths();
			if (presentANEPath != null) {
				// An entry that resolves to a current ANE path is taken off the unused list; any
				// other entry is marked unused unless an earlier tab already uses it.
				for (IClassPathEntry passedEntry : classPathEntries) {
					IPath path = passedEntry.getResolvedPath();
					if (path != null) {
						if (presentANEPath.contains(path)) {
							unusedLibs.remove(passedEntry);
						} else {
							boolean usedInSomeOtherTabs = false;
							if (usedLibsInPreviousTabs !=null) 
								usedInSomeOtherTabs = usedLibsInPreviousTabs.contains(passedEntry);
							if (!usedInSomeOtherTabs && unusedLibs != null) {
								unusedLibs.add(passedEntry);
							}
						}
					}
				}
			}
		}
	
	}
	
	private void initializeBuildSettingValues(IActionScriptProject actionScriptProject){
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(actionScriptProject);
		if(projectInfoWorkingCopy==null)
			return;
		// Each platform's build targets that carry multi-platform settings are applied first; the
		// id keys collected here are the combined platform and target keys.
		IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
		ArrayList<String> platformIds = new ArrayList<String>();
		ArrayList<String> noSetplatformIds = new ArrayList<String>();
		boolean mobileSettingsApplied = false;
		if(platforms!=null)
		{
			for (IPlatform platform : platforms) {
				String platformId = platform.getPlatformId();
				String[] allBuildTargetNames = ActionscriptBuildTargetSettingsHelper.getAllBuildTargetNames(actionScriptProject, platformId);
				if (allBuildTargetNames != null) {
					for (String buildTargetName : allBuildTargetNames) {
						IActionScriptBuildTargetSettings currentSettings = actionScriptProject.getProjectSettings().getBuildTargetSettings(platformId, buildTargetName);
						if ( currentSettings instanceof IMultiPlatformBuildTargetSettings) {
								IMultiPlatformBuildTargetSettings multiplatformSettings = (IMultiPlatformBuildTargetSettings) currentSettings;
								applyOneBuildSettingDetails(actionScriptProject,multiplatformSettings, platformIds,noSetplatformIds, platformId, projectInfoWorkingCopy);
								mobileSettingsApplied = true;
						}
					}
				}
			}
			//If there are two ANEs with same extension id, follow the same packaging across platforms.
			projectInfoWorkingCopy.adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(noSetplatformIds);
			
			projectInfoWorkingCopy.analyseInterAneRelationshipSettings(actionScriptProject, platformIds);
			
		}
		// The plain AIR settings live under the "default" platform and target; they are applied
		// after the multi-platform ones and reuse platformIds with just that key.
		IApolloBuildTargetSettings airSettings = (IApolloBuildTargetSettings)actionScriptProject.getProjectSettings().getBuildTargetSettings("default", "default");
		if(airSettings!=null){
			String buildTargetName = "default";
			String platformid = "default";
			platformIds.clear();
			platformIds.add(platformid);
			boolean airANESettingPresent = false;
			if(airSettings.getIsANEPackageApplied()){									
				airANESettingPresent = true;
				IPath[] anePaths=airSettings.getANEPaths();
				// With explicit packaging settings, every ANE is first cleared for this target and
				// then only the listed paths are set; listed paths missing from the project become
				// placeholder entries shown when exporting and packaging.
				projectInfoWorkingCopy.setPackagingNeededforAllANes(platformid,buildTargetName,false);
				IPath[] notPresentAnes = projectInfoWorkingCopy.setPackagingNeeedANEs(actionScriptProject,anePaths,platformid,buildTargetName);
				if (notPresentAnes !=null && notPresentAnes.length != 0) {
					ArrayList<ANEpathControl.DisplayContext> applicableDisplayContexts = new ArrayList<ANEpathControl.DisplayContext>();
					applicableDisplayContexts.add(ANEpathControl.DisplayContext.EXPORTING);
					applicableDisplayContexts.add(ANEpathControl.DisplayContext.PACKAGING);
					projectInfoWorkingCopy.createDummyAneEntries(notPresentAnes,applicableDisplayContexts,platformid,buildTargetName);	
				}
			}
			else{
				projectInfoWorkingCopy.autoCalculatePackagingInformation(platformid,buildTargetName); // Will populate the ane list also.
			}
			// Extension id alignment for the default target runs only when no multi-platform
			// target was applied and the AIR settings leave packaging automatic.
			if (!mobileSettingsApplied && !airANESettingPresent) {
				projectInfoWorkingCopy.adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(platformIds);
			}
			projectInfoWorkingCopy.analyseInterAneRelationshipSettings(actionScriptProject, platformIds);
		}
	}
	
	
	
	/**
	 * Applies the given build settings to the working copy of the project, if there is one.
	 * @param multiplatformSettings
	 * @param project
	 */
	public void applyOneBuildSettingDetails(IActionScriptBuildTargetSettings multiplatformSettings, IActionScriptProject project) {
		if (projectANEWorkingCopyMap != null && project!= null) {
			ANEProjectInfoWorkingCopy currentWorkingCopy = projectANEWorkingCopyMap.get(project.getProject().getName());
			if (currentWorkingCopy != null) {
				String buildTargetName = multiplatformSettings.getBuildTargetName();
				String platformid = multiplatformSettings.getTopLevelPlatformID();
				applyOneBuildSettingDetails(project, multiplatformSettings, platformid, buildTargetName, currentWorkingCopy);
			}
		}
	}
	
	private void applyOneBuildSettingDetails(IActionScriptProject actionScriptProject, IMultiPlatformBuildTargetSettings multiplatformSettings, ArrayList<String> platformIds, ArrayList<String> notSetplatformIds, String platformid, ANEProjectInfoWorkingCopy projectInfoWorkingCopy){
		if(multiplatformSettings!=null){
			String buildTargetNamae = multiplatformSettings.getBuildTargetName();
				String combinedId1 = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformid, buildTargetNamae);
				platformIds.add(combinedId1);	
				applyOneBuildSettingDetails(actionScriptProject, multiplatformSettings, platformid, buildTargetNamae, projectInfoWorkingCopy);	
				// Targets that leave packaging automatic are collected so the caller can align
				// ANEs that share an extension id across them.
				if (!multiplatformSettings.getIsANEPackageApplied()) {
					notSetplatformIds.add(combinedId1);
				}
		}
	}
	
	/**
	 * This function will help in applying the given build settings vales to the working copy.
	 * @param actionScriptProject
	 * @param multiplatformSettingsPassed
	 * @param platformid
	 * @param buildTargetName
	 * @param projectInfoWorkingCopy
	 */
	public void applyOneBuildSettingDetails(IActionScriptProject actionScriptProject, IActionScriptBuildTargetSettings multiplatformSettingsPassed, String platformid, String buildTargetName, ANEProjectInfoWorkingCopy projectInfoWorkingCopy){
		IApolloBuildTargetSettings multiplatformSettings = null;
		// Settings that are not AIR build target settings are ignored.
		if (multiplatformSettingsPassed instanceof 	IApolloBuildTargetSettings)
			multiplatformSettings = (IApolloBuildTargetSettings)multiplatformSettingsPassed;
		if (multiplatformSettings != null) {
			if(multiplatformSettings.getIsANEPackageApplied()){
				IPath[] anePaths=multiplatformSettings.getANEPaths();
				projectInfoWorkingCopy.setPackagingNeededforAllANes(platformid,buildTargetName,false);
				IPath[] notPresentAnes = projectInfoWorkingCopy.setPackagingNeeedANEs(actionScriptProject,anePaths,platformid,buildTargetName);
				if (notPresentAnes !=null && notPresentAnes.length != 0) {
					ArrayList<ANEpathControl.DisplayContext> applicableDisplayContexts = new ArrayList<ANEpathControl.DisplayContext>();
					applicableDisplayContexts.add(ANEpathControl.DisplayContext.EXPORTING);
					applicableDisplayContexts.add(ANEpathControl.DisplayContext.PACKAGING);
					projectInfoWorkingCopy.createDummyAneEntries(notPresentAnes,applicableDisplayContexts,platformid,buildTargetName);	
				}
				// The native SDK folder and symbol hiding option are read only from multi-platform
				// settings and only when packaging is set explicitly; false marks them as not
				// changed by the user.
				if (multiplatformSettings instanceof IMultiPlatformBuildTargetSettings) {
					String nativeSDKPathString = ((IMultiPlatformBuildTargetSettings)multiplatformSettings).getNativeSDKPathString();
					projectInfoWorkingCopy.setNativeSDKFolderPath(platformid, multiplatformSettings.getBuildTargetName(), nativeSDKPathString,false);
					projectInfoWorkingCopy.setHideAneLibSymbols(platformid, multiplatformSettings.getBuildTargetName(), ((IMultiPlatformBuildTargetSettings)multiplatformSettings).getHideANELibSymbolsOption(),false);
				}
			}
			else{
				projectInfoWorkingCopy.autoCalculatePackagingInformation(platformid,buildTargetName); // Will populate the ane list also.
			}
		}
	}
	
	public boolean isEntryNeeded(IClassPathEntry entry) {
		boolean result = false;
		switch (entry.getKind()) {
		// Only entries of kind 5 are reported as needed.
		case 5:
			result = true;
			break;
		default:
			break;
		}
		return result;
	}
	
	public void applyWorkingCopy(IAIRBasedProject project, boolean dirtyCheckNeeded) {
		String projectName = project.getProject().getName();
		assert (projectName != null);
		
		ANEProjectInfoWorkingCopy workingCopy = projectANEWorkingCopyMap.get(projectName);
		ArrayList<String> toBeAddedToAppXMLExtensionIds = new ArrayList<String> ();
		ArrayList<String> toBeRemovedAppXMLExtensionIds = new ArrayList<String> ();
		ANEProjectInfo aneProjectInfo = null;
		// When there is no working copy, or a dirty check is asked for and nothing is dirty, the
		// saved project info is only created if none exists yet; existing saved info is left
		// untouched and the app descriptor is not written.
		if (workingCopy == null || (dirtyCheckNeeded && !workingCopy.isDirty())) {
			if (projectANEMap != null) {
				aneProjectInfo = projectANEMap.get(projectName);
			}
			if (aneProjectInfo == null) {
				// Called with a null working copy this adds nothing, because addProjectInfo skips
				// null.
				addProjectInfo(projectName, workingCopy, toBeAddedToAppXMLExtensionIds, toBeRemovedAppXMLExtensionIds);
			}
		} else {
			if (projectANEMap != null) {
				aneProjectInfo = projectANEMap.get(projectName);
			}
			// Starts true so that a first-time save through addProjectInfo still writes the
			// collected extension ids to the app descriptor.
			boolean applied = true;
			if (aneProjectInfo!= null) {
				// With a dirty check the working copy decides whether to apply; without one the
				// changes are forced onto the saved info.
				if (dirtyCheckNeeded) {
					applied = workingCopy.applyChangesTo(aneProjectInfo, toBeAddedToAppXMLExtensionIds, toBeRemovedAppXMLExtensionIds);
				}else {
					applied = workingCopy.forceApplyChangesTo(aneProjectInfo, toBeAddedToAppXMLExtensionIds, toBeRemovedAppXMLExtensionIds);
				}
			}else {
				addProjectInfo(projectName, workingCopy, toBeAddedToAppXMLExtensionIds, toBeRemovedAppXMLExtensionIds);
			}
			
			// The app descriptor is only edited when the working copy's changes were accepted, so
			// a rejected apply leaves the XML file as it was.
			if (applied) {
				if (toBeAddedToAppXMLExtensionIds!=null && toBeAddedToAppXMLExtensionIds.size() != 0) {
					AppXMLFileANEExtensionHandler.addToAppXmlFile(project, toBeAddedToAppXMLExtensionIds, this);
				}
				if (toBeRemovedAppXMLExtensionIds!=null && toBeRemovedAppXMLExtensionIds.size() != 0) {
					AppXMLFileANEExtensionHandler.deleteFromAppXMLFile(project, toBeRemovedAppXMLExtensionIds, this);
				}
			}
		}
	}
	
	public void applyWorkingCopy(IAIRBasedProject project) {
		applyWorkingCopy(project, true);
	}
	
	private void addProjectInfo(String projectName, ANEProjectInfoWorkingCopy workingCopy, ArrayList<String> toBeAddedToAppXMLExtensionIds, ArrayList<String> toBeRemovedAppXMLExtensionIds) {
		if (workingCopy != null) {
			// A brand new saved info receives all working copy values by force, which also fills
			// the lists of ids to add to or remove from the app descriptor.
			ANEProjectInfo aneProjectInfo  =new ANEProjectInfo(projectName);
			workingCopy.forceApplyChangesTo(aneProjectInfo,toBeAddedToAppXMLExtensionIds, toBeRemovedAppXMLExtensionIds);
			if (projectANEMap ==null) {
				projectANEMap = new HashMap<String, ANEProjectInfo>();
			}
			projectANEMap.put(projectName, aneProjectInfo);
		}
	}
	
	/**
	 * This funciton need be called when we need to create the xml.
	 * This function wil look into the ane working copy and authometically add the entries into the app description xml.
	 * @param project
	 * @param modelWriter
	 * @return
	 */
	public boolean onApplicationDescriptorCreation(IAIRBasedProject project, IApplicationXMLModelWriter modelWriter) {
		ANEProjectInfoWorkingCopy aneProjectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if (aneProjectInfoWorkingCopy != null) {
			// With a model writer the ids go into the descriptor being created; without one they
			// are written into the existing app XML file.
			ArrayList<String> toBeAddedToAppXMLExtensionIds = aneProjectInfoWorkingCopy.getANEsToBeAddedToAppXML();
			if (toBeAddedToAppXMLExtensionIds!=null && toBeAddedToAppXMLExtensionIds.size() != 0) {
				if (modelWriter != null) {
					AppXMLFileANEExtensionHandler.addToAppXMLModel(modelWriter,toBeAddedToAppXMLExtensionIds);
				}else {
					AppXMLFileANEExtensionHandler.addToAppXmlFile(project, toBeAddedToAppXMLExtensionIds, this);
				}
			}
			aneProjectInfoWorkingCopy.setAppXmlEntryDeatils(toBeAddedToAppXMLExtensionIds, project);
			// Saves the working copy unconditionally after the descriptor entries are recorded.
			applyWorkingCopy(project, false);
		}
		return true;
	}
	
	/**
	 * Returns whether the ANE details in working copy for `this projece is initialized or not..
	 * @param project
	 * @return
	 */
	public boolean isProjectInitialized(IActionScriptProject project) {
		boolean initialized = false;
		if (project != null) {
			String projectName = project.getProject().getName();
			// Initialization means only that a working copy is cached for the project name.
			if (!initialized && projectANEWorkingCopyMap != null ) {
				initialized = projectANEWorkingCopyMap.containsKey(projectName);
			}
		}

		return initialized;
	}

	/**
	 * This removes the non saved stuffs for the ANEs.
	 * @param project
	 */
	public void cancelWorkingCopy(IActionScriptProject project) {
		if (project != null && project.getProject() !=null) {
			String projectName = project.getProject().getName();
			if (projectANEWorkingCopyMap != null ) {
				projectANEWorkingCopyMap.remove(projectName);
				}
			}
		}
	/**
	 * This is used to add the given extension id to the app xml of the project.   
	 * @param project
	 * @param extensionId
	 */	
	public void addExtensionIdtoAppXML(IAIRBasedProject project, String extensionId) {
		if (extensionId != null) {
			ArrayList<String> extensionIds = new ArrayList<String>();
			extensionIds.add(extensionId);
			// No listener is passed, so this edit is not reported back to the controller.
			AppXMLFileANEExtensionHandler.addToAppXmlFile(project, extensionIds,null);
		}
	}
	
	public void removeExtensionIdfromAppXML(IAIRBasedProject project, String extensionId) {
		if (extensionId != null) {
			ArrayList<String> extensionIds = new ArrayList<String>();
			extensionIds.add(extensionId);
			AppXMLFileANEExtensionHandler.deleteFromAppXMLFile(project, extensionIds, null);
		}
	}
	@Override
	public void projectIsBuilt(IActionScriptProject project, IFile targetFile,
			String[] definitions) {
		if (project != null) {
			String projectName = project.getProject().getName();
			if (swfDefinitionInfo ==null){
				swfDefinitionInfo = new HashMap<String,SWFFileDefinitionInfo> ();
			}
			boolean add = false;
			// Definitions are kept per project and added per target file, so several applications
			// in one project each keep their own data.
			SWFFileDefinitionInfo currentDefinitionInfo = swfDefinitionInfo.get(projectName);
			if (currentDefinitionInfo == null) {
				currentDefinitionInfo = new SWFFileDefinitionInfo();
				add = true;
			}
			currentDefinitionInfo.addDefinitions(targetFile,definitions);
			if (add)
				swfDefinitionInfo.put(projectName, currentDefinitionInfo);
			if (lastTargetFileForProject == null) {
				lastTargetFileForProject = new HashMap<String,IFile> ();
			}
			// Recorded even for uninitialized projects so that a later initialization can analyse
			// this build.
			lastTargetFileForProject.put(project.getProject().getName(), targetFile);
			// Usage is analysed and saved only for projects already initialized; others pick it up
			// on their next initialization.
			if (isProjectInitialized(project)) {
				analyzeApplicationUsage(project, targetFile);
				if (project instanceof IAIRBasedProject) {
					applyWorkingCopy((IAIRBasedProject)project,false);
				}
			}
		}
		
	}
	
	private SWFFileDefinitionInfo getDefinitionObject(IActionScriptProject project) {
		if (swfDefinitionInfo != null && project != null && project.getProject() !=null){
			return swfDefinitionInfo.get(project.getProject().getName());
		}
		return null;
	}
	
	
	/**
	 * Applies the given build target settings to the working copy and then applies the working copy.
	 * @param project
	 * @param buildTargetSettings 
	 * @param platformId
	 * @param buildTargetName 
	 * @param clearWorkingCopy 
	 */
	public void applyBuildSettings(IActionScriptProject project, IMutableApolloBuildTargetSettings buildTargetSettings, String platformId, String buildTargetName, boolean clearWorkingCopy) {
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
			// Assumes an AIR-based project; for others the working copy lookup returns null.
			projectInfoWorkingCopy.applyBuildSettings(project,buildTargetSettings, platformId, buildTargetName);
			if (project instanceof IAIRBasedProject) {
				applyWorkingCopy((IAIRBasedProject)project,false);
			}
	}
	
	/**
	 * Removes all the extension id entries from the given app xml.
	 * @param project
	 * @param appXML
	 */
	public void removeAllNativeExtensionEntryFromXML(IAIRBasedProject project, IFile appXML) {
		String[] currentlyPresentIds = AppXMLFileANEExtensionHandler.getCurrentlyPresentIds(project, appXML);		
		// The file is rewritten only when it holds at least one extension id.
		if (currentlyPresentIds != null && currentlyPresentIds.length != 0) {
			AppXMLFileANEExtensionHandler.removeAllExtensionIds(project, appXML);
		}
	}
	
	public boolean isAnyANEUsedInApplication(IActionScriptProject project) {
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.isAnyANEUsedInApplication();
		return false;
	}
	/**
	 * This will say the current packging details is valid or not for the actual application usage.
	 * @param project
	 * @param packagePlatformID
	 * @param packageBuildName
	 * @param buildTargetName
	 * @return
	 */
	public boolean isCurrentAnePackagingValid(IActionScriptProject project, String packagePlatformID, String packageBuildName, String buildTargetName) {
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if (projectInfoWorkingCopy != null && project instanceof IAIRBasedProject)
			return projectInfoWorkingCopy.isCurrentAnePackagingValid((IAIRBasedProject)project, packagePlatformID, packageBuildName, buildTargetName);
		// Without a working copy, or for a non-AIR project, packaging is treated as valid.
		return true;
	}
	
	/**
	 * Retruns whether  actual application usages details are got collected or not.
	 * @param project
	 * @return
	 */
	public boolean isANEUsageDetailsKnown(IAIRBasedProject project) {
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.isANEUsageDetailsKnown();
		return false;
	}
	HashMap<String,ArrayList<IAnePackagingChangeListener>> anePackageChangeListeners;
	
	public void addPackagingChangeListener(IAIRBasedProject project,IAnePackagingChangeListener anePackageChangeListener) {
			if (anePackageChangeListeners == null) {
				anePackageChangeListeners = new HashMap<String, ArrayList<IAnePackagingChangeListener>>();
			} 
			String projectName = project.getProject().getName();
			ArrayList<IAnePackagingChangeListener> currentProjectListeners = anePackageChangeListeners.get(projectName);
			if (currentProjectListeners == null) {
				currentProjectListeners = new ArrayList<IAnePackagingChangeListener> ();
				anePackageChangeListeners.put(projectName, currentProjectListeners);
			}
			// A listener is registered at most once per project.
			if (!currentProjectListeners.contains(anePackageChangeListener)) {
				currentProjectListeners.add(anePackageChangeListener);
			}
	}
	
	public void handlePackageInfoChange(IAIRBasedProject project, IPath changedAnePath, String platformId, String buildTargetName) {
		if (anePackageChangeListeners != null) {
			ArrayList<IAnePackagingChangeListener> currentProjectListeners = anePackageChangeListeners.get(project.getProject().getName());
			if (currentProjectListeners != null ) {
				for (IAnePackagingChangeListener iAnePackagingChangeListener : currentProjectListeners) {
					iAnePackagingChangeListener.anePackagingChanged(project, changedAnePath, platformId, buildTargetName);
				}
			}
			// Inter-ANE relationships are recalculated only when some project has registered a
			// packaging listener.
			recalculatePackagingDetails(project);
		}
	}
	
	public void handlePackageInfoChange(String projectName,String platformId, String buildTargetName) {
		IActionScriptProject actionScriptOrFlexProject = FlexProjectManager.getActionScriptOrFlexProject(projectName);
		if (actionScriptOrFlexProject instanceof IAIRBasedProject) {
			handlePackageInfoChange((IAIRBasedProject)actionScriptOrFlexProject, null, platformId, buildTargetName);
		}
	}
	private void recalculatePackagingDetails(IAIRBasedProject project) {
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if (projectInfoWorkingCopy != null) {
			IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
			ArrayList<String> platformIds = new ArrayList<String>();
			if (platforms != null) {
				for (IPlatform platform : platforms) {
					String platformid = platform.getPlatformId();
					// Here plain platform ids are passed, unlike the combined platform and target
					// keys used during initialization.
					platformIds.add(platformid);
				}
			}
			projectInfoWorkingCopy.analyseInterAneRelationshipSettings(project, platformIds);	
		}
	}

	
	/**
	 * @param project
	 * @param anePackageChangeListener
	 */
	public void removePackagingChangeListener(IAIRBasedProject project, IAnePackagingChangeListener anePackageChangeListener) {
		String projectName = project.getProject().getName();
		ArrayList<IAnePackagingChangeListener> currentProjectListeners = anePackageChangeListeners == null ? null : anePackageChangeListeners.get(projectName);
		if (currentProjectListeners != null && currentProjectListeners.contains(anePackageChangeListener)) {
			currentProjectListeners.remove(anePackageChangeListener);
		}
	}
	/**
	 * This wil inofrm the listeners the current pakcage state and whether the errors are being ignored.
	 * @param project
	 * @param currentPlatformId
	 * @param buildTargetName
	 * @param isErrorsIgnored
	 */
	public void informErrorsBeingIgnored(IAIRBasedProject project, String currentPlatformId, String buildTargetName, boolean isErrorsIgnored) {
		ArrayList<IAnePackagingChangeListener> currentProjectListeners = anePackageChangeListeners == null ? null : anePackageChangeListeners.get(project.getProject().getName());
		if (currentProjectListeners != null ) {
			// The current platform id doubles as the selected configuration target name argument.
			IStatus packageStatus = getAnePackagingErrorMessage(project, currentPlatformId, buildTargetName, currentPlatformId, null);
			String message = packageStatus.getMessage();
		for (IAnePackagingChangeListener iAnePackagingChangeListener : currentProjectListeners) {
				iAnePackagingChangeListener.anePackagingErrorsIgnored(project, message, isErrorsIgnored, currentPlatformId, buildTargetName);
			}
		}
	}

	
	public IStatus getAnePackagingErrorMessage(IActionScriptProject project, String packagingPlatformId, String launchConfigBuildTargetName, String selectedConfigBuildTargetName, String specialMessage) {
		// Error reporting also initializes the project first so the message reflects current ANE
		// data.
		if (!isProjectInitialized(project)) {
			 clearAndInitialize(project, false);
		}

		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if(projectInfoWorkingCopy!=null && project instanceof IAIRBasedProject)
			return projectInfoWorkingCopy.getAnePackagingErrorMessage((IAIRBasedProject)project, packagingPlatformId, launchConfigBuildTargetName, selectedConfigBuildTargetName, specialMessage);
		// Non-AIR projects, or projects without a working copy, report OK.
		return Status.OK_STATUS;
	}

	
	public IPath[] validatePresenceOfANEstoPackage(IActionScriptProject actionScriptProject, IPath[] requriedANEPathList) {

		if (!isProjectInitialized(actionScriptProject)) {
			 clearAndInitialize(actionScriptProject, false);
		}
		ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(actionScriptProject);
		if(projectInfoWorkingCopy!=null)
			return projectInfoWorkingCopy.validatePresenceOfANEstoPackage(actionScriptProject, requriedANEPathList);
		return null;

		
	}

	private void notifyProjectCloseOrDelete(IProject project) {
		if (project != null) {
			String projectName = project.getName();
			// Both saved and working data and all change listeners for the project are dropped, so
			// a reopened project starts uninitialized.
			if (projectANEMap!=null)
				if (projectANEMap.containsKey(projectName))
					projectANEMap.remove(projectName);
			if (projectANEWorkingCopyMap!=null)
				if (projectANEWorkingCopyMap.containsKey(projectName))
					projectANEWorkingCopyMap.remove(projectName);
			deleteAllObservers(project.getName());
		}
	}
	private static ProjectChangeListener projectChangeListener;
	private void registerProjectChangeListener() {
		// The resource listener is only registered when a workbench window is active, so headless
		// runs never receive close or delete events here.
		if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)
		{
			projectChangeListener = new ProjectChangeListener();
			ResourcesPlugin.getWorkspace().addResourceChangeListener(projectChangeListener);
		}
	}
	
	private void registerProjectStatusManagerListener() {
		FlexProjectStatusManager.addListener(this);
	}
	private class ProjectChangeListener implements IResourceChangeListener {
		public ProjectChangeListener() {
		}
		
		@Override
		public void resourceChanged(final IResourceChangeEvent event) {
			//this event is handled asynchronously in a system UI job.
			final UIJob uiJob =new UIJob("") {
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// Only close and delete events for whole projects clear the cached
							// data.
							if( ((event.getType() & IResourceChangeEvent.PRE_CLOSE) != 0) ||
							((event.getType() & IResourceChangeEvent.PRE_DELETE) != 0)){
								IResource resource = event.getResource();
								if (resource != null && resource instanceof IProject) {
									notifyProjectCloseOrDelete((IProject)resource);
								}
							}
							return	Status.OK_STATUS;
						}
					};
					uiJob.setSystem(true);
					uiJob.schedule();
		}
	}// end for class ProjectChangeListener
	
	@Override
	public void onProjectCreationFinish(IActionScriptProject project) {
		 // A newly created AIR project gets its descriptor extension entries written to the file
		 // and its working copy saved.
		 if ( project !=null && project instanceof IAIRBasedProject)
		 	onApplicationDescriptorCreation((IAIRBasedProject)project, null);
		
	}
	@Override
	public void onProjectCreationCancel(IActionScriptProject project) {
	}
	
	
	HashMap<String,ArrayList<IAneControllerListener>> aneControllerListeners; 
	
	
	public void addObserver(IActionScriptProject project, IAneControllerListener listener) {
		if (project != null ) {
			String projectName = project.getProject().getName();
			
			if (aneControllerListeners == null) {
				aneControllerListeners = new HashMap<String, ArrayList<IAneControllerListener>> ();
			}
			ArrayList<IAneControllerListener> listeners = aneControllerListeners.get(projectName);
			if (listeners == null ) {
				listeners = new ArrayList<IAneControllerListener>();
				aneControllerListeners.put(projectName,listeners );
			}
			// The put above already added the list, so this lookup returns the same instance.
			listeners = aneControllerListeners.get(projectName);
			if (!listeners.contains(listener)){
				listeners.add(listener);
			}
		}
	}
	
	public void deleteObserver(IActionScriptProject project, IAneControllerListener listener) {
		if (project != null && aneControllerListeners!= null) {
			String projectName = project.getProject().getName();
			ArrayList<IAneControllerListener> listeners = aneControllerListeners.get(projectName);
			if (listeners!= null){
				listeners.remove(listener);
			}
		}
	}
	
	public void deleteAllObservers(String projectName) {
		if (projectName != null && aneControllerListeners != null) {
			aneControllerListeners.remove(projectName);
		}
	}

	private void fireAneControlChangeEvent(AneProjectChangeInfo changeInfoObject) {
		if (aneControllerListeners != null && changeInfoObject != null) {
			String projectName = changeInfoObject.getProjectName();
			ArrayList<IAneControllerListener> listeners = aneControllerListeners.get(projectName);
			if (listeners != null) {
				for (IAneControllerListener iAneControllerListener : listeners) {
					// Null listeners in the list are skipped.
					if (iAneControllerListener != null) {
						iAneControllerListener.aneContentsChanged(projectName, changeInfoObject.getChangeType());
					}
				}
			}
		}
	}
	
	
	public boolean isProjectSettingsSameAsWorkingCopy(IActionScriptProject actionScriptProject) {
		// A throwaway working copy is built from the saved library path and compared with the
		// cached one; no working copy means not the same.
		ANEProjectInfoWorkingCopy tempWorkingCopy = new ANEProjectInfoWorkingCopy(actionScriptProject.getProject().getName());
		ArrayList<IClassPathEntry> usedLibsInPreviousTabs = new ArrayList<IClassPathEntry>();
		ArrayList<IClassPathEntry> unusedLibs = new ArrayList<IClassPathEntry>();
		tempWorkingCopy.setLibPath(actionScriptProject, actionScriptProject.getProjectSettings().getLibraryPath(), actionScriptProject.getProjectSettings().getSourceAttachmentPaths(), unusedLibs, usedLibsInPreviousTabs);
		ANEProjectInfoWorkingCopy currentWorkingCopy = getANEProjectInfoWorkingCopy(actionScriptProject);
		if (currentWorkingCopy != null) {
			return currentWorkingCopy.isANEListSame(tempWorkingCopy);
		}
		return false;
	}

	public IPath[] getMatchingAnes(IActionScriptProject project, IPath[] packagedAnes, String nativeExtensionPlatformName) {
		ANEProjectInfoWorkingCopy currentWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if (currentWorkingCopy != null) {
			return currentWorkingCopy.getMatchingAnes(packagedAnes, nativeExtensionPlatformName);
		}
		return null;
	}
	
	public void setNativeSDKFolderPath(IActionScriptProject project, String platformID, String buildTargetName, String sdkPathString, boolean changedByUser) {
		
		ANEProjectInfoWorkingCopy currentWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if (currentWorkingCopy != null) {
			currentWorkingCopy.setNativeSDKFolderPath(platformID, buildTargetName, sdkPathString, changedByUser);
		}
	}


	public String getNativeSDKFolderPath(IAIRBasedProject project, String platformID, String buildTargetName) {
		ANEProjectInfoWorkingCopy currentWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if (currentWorkingCopy != null) {
			return currentWorkingCopy.getNativeSDKFolderPath(platformID, buildTargetName);
		}
		return null;
	}


	public void setHideAneLibSymbols(IActionScriptProject project, String platformID, String buildTargetName, int option, boolean changedByUser) {
		ANEProjectInfoWorkingCopy currentWorkingCopy = getANEProjectInfoWorkingCopy(project);
		if (currentWorkingCopy != null) {
			currentWorkingCopy.setHideAneLibSymbols(platformID, buildTargetName, option, changedByUser);
		}
	}


	/**
	 * @param project
	 * 	This function will be called when it is needed to keep the ANE project settings and work copies in same value.
	 */
	public void aneListAppliedToProjectSettings(IActionScriptProject project) {
		if (projectANEWorkingCopyMap != null && project!= null) {
			ANEProjectInfoWorkingCopy currentWorkingCopy = projectANEWorkingCopyMap.get(project.getProject().getName());
			if (currentWorkingCopy != null) {
				currentWorkingCopy.aneListAppliedToProjectSettings();
			}
		}
		
	}
	public boolean isBuildTargetSettingsChanged(IActionScriptProject project, String platformId,
			String buildTargetName, IApolloBuildTargetSettings settings) {
		// Looks only at the cached working copy; no copy means no change is reported.
		ANEProjectInfoWorkingCopy currentWorkingCopy = projectANEWorkingCopyMap.get(project.getProject().getName());
		if (currentWorkingCopy != null) {
			return currentWorkingCopy.isBuildTargetSettingsChanged(platformId,buildTargetName, settings);
		}
		return false;

	}
	
	

}
