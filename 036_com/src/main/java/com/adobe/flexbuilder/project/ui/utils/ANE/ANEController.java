/*
 * Keeps the native extension (ANE) state of AIR-based projects, per project name, and keeps each
 * application descriptor XML in step with it, through one shared instance. Each project has an
 * editable working copy and a committed ANEProjectInfo. Edits go to the working copy, and
 * applyWorkingCopy pushes the differences into the committed info and adds or removes extension
 * ids in the app XML through AppXMLFileANEExtensionHandler. clearAndInitialize rebuilds both from
 * the library path, the last build's definitions and each platform's build settings. Build
 * callbacks, descriptor-creation callbacks and workspace close or delete events feed the same
 * maps, and per-project listener lists are told of changes.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexProjectStatusManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProjectStatusListener;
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
 * Controller class through which Native Extension information can be
 * retrieved and modified. It serves behavior similar to Model classes.
 * The View classes can register their change listeners, and this class will
 * notify them of change message. This listeners can reset change events of Model class
 * which can be modified by user 
 * 
 */
public class ANEController implements IAPPXMLCreatorListener, IFlexProjectBuilderListener, IFlexProjectStatusListener
{   
    /**
     * The one instance, created under lockObject by initANEController; every static entry point
     * hands out this same object.
     */
    private static ANEController singleANEController;
    
    /**
     * Per project name, the SWF definitions that projectIsBuilt recorded for each built target
     * file. analyzeApplicationUsage reads them back to learn which ANEs the application uses.
     * Created lazily on the first build.
     */
    private HashMap<String, SWFFileDefinitionInfo> swfDefinitionInfo;
    /**
     * Workspace listener set once by registerProjectChangeListener; it stays null when no
     * workbench window is active at that moment.
     */
    private static ProjectChangeListener projectChangeListener;
    
    /**
     * Per project name, the views told through aneContentsChanged when an AneProjectChangeInfo is
     * fired. Created lazily in addObserver.
     */
    HashMap<String, ArrayList<IAneControllerListener>> aneControllerListeners;
    /**
     * Per project name, the listeners told when the packaging of an ANE changes or when packaging
     * errors are ignored. Created lazily in addPackagingChangeListener.
     */
    HashMap<String, ArrayList<IAnePackagingChangeListener>> anePackageChangeListeners;
   
    // Map to store working copy for a action script project
    private HashMap<String, ANEProjectInfoWorkingCopy> projectANEWorkingCopyMap;
    // Listener to listen the changes happening in working copy for a project
    private Observer currentObserver;
    
    /**
     * Committed ANE info per project name. Working copies are seeded from it, and applyWorkingCopy
     * writes back into it. Stays null until the first addProjectInfo.
     */
    private HashMap<String, ANEProjectInfo> projectANEMap;
    
    /**
     * The extension ids an app XML held before modifyAppXMLforPackaging narrowed them. They are
     * keyed by the token that call returned, so a caller can get them back through getStoredIds.
     */
    private HashMap<Integer, String[]> storedExtensionIds;
    
    /**
     * The most recent target file built for each project name. clearAndInitialize uses it to redo
     * usage analysis without waiting for another build.
     */
    private HashMap<String, IFile> lastTargetFileForProject;
    
    /**
     * Guards creation of the singleton. getANEController already holds it when it calls
     * initANEController, which works because Java monitors are reentrant.
     */
    private static Object lockObject = new Object();
    
    /**
     * Creates the singleton on the first call and hooks it into workspace resource events, project
     * status events and build notifications; later calls do nothing. Registration runs while the
     * lock is held, so getANEController cannot return the instance before its listeners are in
     * place.
     */
    public static void initANEController ()
    {
        synchronized(lockObject) 
        {
            if (singleANEController == null)
            {
                singleANEController = new ANEController();
                singleANEController.registerProjectChangeListener();
                singleANEController.registerProjectStatusManagerListener();
                FlexProjectBuilder.registerProjectBuildListener(singleANEController);
            }
        }
    }
    
    /**
     * Returns the singleton, creating and registering it first if no call has done so yet.
     */
    public static ANEController getANEController ()
    {
        synchronized(lockObject) 
        {
            initANEController();
            return singleANEController;
        }
    }
    
    /**
     * Private, so that instances come only from initANEController.
     */
    private ANEController ()
    {
    }
    
    /**
     * Removing the cached copy first forces getANEProjectInfoWorkingCopy to build a new one. The
     * new copy is seeded from projectANEMap when that still holds the project. clearAndInitialize
     * removes that entry beforehand, so there the copy starts from the project name alone.
     */
    private ANEProjectInfoWorkingCopy getCleanANEProjectInfoWorkingCopy(IActionScriptProject actionScriptProject)
    {
        cancelWorkingCopy(actionScriptProject);
        return getANEProjectInfoWorkingCopy(actionScriptProject);
    }
    
    /**
     * Changes only the working copy; nothing reaches the committed info or the app XML until
     * applyWorkingCopy runs. Returns the working copy's result, or 0 when no working copy is
     * obtained, as for a null project.
     */
    public int addANE(IClassPathEntry entry, IAIRBasedProject project, boolean addToAppXML, boolean isInInitialization)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.addANE(entry, project, addToAppXML, isInInitialization);
        }
        
        return 0;
    }
    
    /**
     * Same as addANE, for several entries in one call.
     */
    public int addANEs(IClassPathEntry[] aneFileEntries, IAIRBasedProject project, boolean addToAppXML, boolean isInInitialization)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.addANEs(aneFileEntries, project, addToAppXML, isInInitialization);
        }
        
        return 0;
    }
    
   
    
    /**
     * Hands the entries to the working copy. Projects that are not AIR-based get no working copy,
     * so for them the call has no effect.
     */
    public void addClassPathEntries(ArrayList<IClassPathEntry> newList, IActionScriptProject project)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            projectInfoWorkingCopy.addClassPathEntries(newList);
        }
    }
    
    /**
     * Both deleteANE overloads change only the working copy and return 0 when the project is not
     * AIR-based.
     */
    public int deleteANE(ANEInfoWorkingCopy element, IActionScriptProject project)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.deleteANE(project, element);
        }
        
        return 0;
    }
    
    /**
     * Identifies the ANE by its path rather than by a working-copy element.
     */
    public int deleteANE(IPath anePath, IActionScriptProject project)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.deleteANE(project, anePath);
        }
        
        return 0;
    }

    /**
     * Returns null for a project that is not AIR-based. Otherwise the working copy decides which
     * ANE paths the given build target packages.
     */
    public IPath[] getANEstoPackage(IActionScriptProject project, String buildTargetId)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.getANEstoPackage(project, buildTargetId);
        }
        
        return null;
    }

    /**
     * The ANEs now in the working copy, including edits that have not been applied.
     */
    public ANEInfo[] getANEs(IActionScriptProject project)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.getANEs();
        }
        
        return null;
    }
    
    /**
     * Initializes lazily. If no working copy is cached yet, clearAndInitialize builds one from the
     * saved project settings without an unsaved-changes check, so the answer reflects the library
     * path and the build settings.
     */
    public String[] getANEIdsNeededPackage (IActionScriptProject project, String platformId)
    {
        if (!isProjectInitialized(project))
        {
            clearAndInitialize(project,false);
        }
        
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.getANEIdsNeededPackage(project, platformId);
        }
        
        return null;
    }
    
    /**
     * Same as the overload above, also narrowed by the native extension platform name.
     */
    public String[] getANEIdsNeededPackage (IActionScriptProject project, String platformId, String nativeExtensionPlatformName)
    {
        if (!isProjectInitialized(project))
        {
            clearAndInitialize(project,false);
        }
        
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.getANEIdsNeededPackage(project, platformId, nativeExtensionPlatformName);
        }
        
        return null;
    }
    
    /**
     * Counter shared by all calls to modifyAppXMLforPackaging. Each call that stores values takes
     * the next number, so the first stored token is 1 and -1 stays free to mean that nothing was
     * stored.
     */
    private static int token = 0;
    /**
     * Make necessary modification for each of the packaging platform in the given build target , to reference only needed ANE Ids
     * @param project
     * @param platformId
     * @param appXml
     * @return token number of the stored values, or -1 if nothing was stored
     */
    public int modifyAppXMLforPackaging(IActionScriptProject project, String platformId, IFile appXml, boolean storeCurrentValues)
    {        
        // Resolves the needed ids for platformId, then hands off to the private overload, which
        // does the comparison and rewrite.
        String[] aneIdsNeededPackage = getANEIdsNeededPackage (project, platformId);
        return modifyAppXMLforPackaging(project, aneIdsNeededPackage, appXml, storeCurrentValues);
    }
    
    /**
     * Make necessary modification for each of the packaging platform in the given build target , to reference only needed ANE Ids
     * @param project
     * @param platformId
     * @param appXml
     * @return token number of the stored values, or -1 if nothing was stored
     */
    public int modifyAppXMLforPackaging(IActionScriptProject project, String platformId, String nativeExtensionPlatformName, IFile appXml, boolean storeCurrentValues)
    {        
        // Resolves the ids for both the platform and the native extension platform name before
        // handing off.
        String[] aneIdsNeededPackage = getANEIdsNeededPackage (project, platformId, nativeExtensionPlatformName);
        return modifyAppXMLforPackaging(project, aneIdsNeededPackage, appXml,storeCurrentValues);
    }
    
    /**
     * Narrows the app XML to the ids needed for packaging, but only when they differ from what it
     * holds. Example: the XML holds {a, b, c} and packaging needs {a, c}. The lengths differ, so
     * with storeCurrentValues the token advances, {a, b, c} is stored under it, that token is
     * returned and the XML keeps only a and c. If the XML already holds {c, a}, nothing is written
     * and -1 is returned.
     */
    private int modifyAppXMLforPackaging(IActionScriptProject project, String[] aneIdsNeededPackage, IFile appXml, boolean storeCurrentValues)
    {
        int valueToReturn = -1;
        String[] currentlyPresentIds = AppXMLFileANEExtensionHandler.getCurrentlyPresentIds(project, appXml);
        // When the sets match, -1 is returned even with storeCurrentValues true, since nothing
        // changed that would need restoring.
        if (isANEIdsNeededToPackageDifferentFromCurrentValues(aneIdsNeededPackage,currentlyPresentIds))
        {
            if (storeCurrentValues)
            {
                // Incremented before use, so each stored snapshot gets a new key.
                token++;

                if (storedExtensionIds == null)
                {
                    storedExtensionIds = new HashMap<Integer, String[]>();
                }
                storedExtensionIds.put(token, currentlyPresentIds);
                valueToReturn = token;
            }
            // The XML is rewritten whether or not the old ids were stored. Without storing, the
            // caller has no way to get them back through getStoredIds.
            AppXMLFileANEExtensionHandler.retainExtensionIds(project, appXml, aneIdsNeededPackage);
        }
        
        return valueToReturn;
    }
   
    /**
     * Returns the id array stored under the token, or null for an unknown token or when nothing
     * has been stored yet. Entries are never removed here, so a token stays readable.
     */
    public String[] getStoredIds (int token)
    {
        if (storedExtensionIds != null)
        {
            return storedExtensionIds.get(token);
        }
        
        return null;
    }
      
    
    /**
     * Compares the two arrays as collections of ids using equals, with null counted as empty.
     * Lengths are compared first; with equal lengths, true is returned as soon as a needed id is
     * missing from the present ones. Example: needed {a, b} against present {b, a} gives false,
     * and needed {a, b} against present {a, c} gives true because b is missing.
     */
    private boolean isANEIdsNeededToPackageDifferentFromCurrentValues(String[] aneIdsNeededPackage, String[] currentlyPresentIds) 
    {
        int toPacakgeLength = (aneIdsNeededPackage == null ? 0 : aneIdsNeededPackage.length);
        int PresentLength = (currentlyPresentIds == null ? 0 : currentlyPresentIds.length);
        
        if (toPacakgeLength != PresentLength)
        {
            return true;
        }
        
        // Equal lengths of zero mean that both arrays are null or empty.
        if (toPacakgeLength == 0) // then the other list will also be zero
        {
            return false;
        }
        
        // If any ID not present as one of the present one
        ArrayList<String> currentlyPresent = new ArrayList<String>();
        // Copied into a list so that contains can be used; each lookup is a linear scan over the
        // present ids.
        if (currentlyPresentIds != null)
        {
            for (String present : currentlyPresentIds)
            {
                currentlyPresent.add(present);
            }
        }
        
        // aneIdsNeededPackage is non-null here, because its length was checked to be non-zero.
        for (String toPackage : aneIdsNeededPackage)
        {
            if (!currentlyPresent.contains(toPackage))
            {
                return true;
            }
        }
        
        return false;
    }

    /**
     * Rebuilds the project's ANE state from its saved library path and source attachment paths.
     * With unsavedValueCheckNeded true, a dirty working copy stops it, false is returned and the
     * pending edits stay in place. The unused and previously-used library lists are local and
     * discarded. The inner call runs with the check off because it has already been done.
     */
    public boolean clearAndInitialize(IActionScriptProject actionScriptProject, boolean unsavedValueCheckNeded)
    {
        boolean proceed = true; 
        if (unsavedValueCheckNeded)
        {
            proceed = checkForInitializedAndDirtyProjectDetails(actionScriptProject);
        }
        
        if (!proceed)
        {
            return false;
        }
        
        ArrayList<IClassPathEntry> unusedLibs = new ArrayList<IClassPathEntry>();
        ArrayList<IClassPathEntry> usedLibsInPreviousTabs = new ArrayList<IClassPathEntry>();
        proceed = clearAndInitialize(actionScriptProject, actionScriptProject.getProjectSettings().getLibraryPath(), actionScriptProject.getProjectSettings().getSourceAttachmentPaths(), unusedLibs, usedLibsInPreviousTabs, false);
        
        return proceed;
    }
    
    /**
     * Returns false only when an AIR-based project already has a cached working copy with
     * unapplied changes. It returns true in every other case, including a null project or no
     * cached copy.
     */
    private boolean checkForInitializedAndDirtyProjectDetails(IActionScriptProject actionScriptProject)
    {
        if (actionScriptProject != null )
        {
            if (actionScriptProject instanceof IAIRBasedProject)
            {
                if(projectANEWorkingCopyMap != null)
                {
                    ANEProjectInfoWorkingCopy aneProjectInfoWorkingCopy = projectANEWorkingCopyMap.get(actionScriptProject.getProject().getName());
                    if (aneProjectInfoWorkingCopy != null)
                    {
                        if (aneProjectInfoWorkingCopy.isDirty())
                        {
                            return false; // if something is already there in working copy, then project has only to work on that
                        }   
                    }
                }
            }
        }
        
        return true;
    }
    
    /**
     * Resets the committed info and the working copy, loads the given library entries, reruns
     * usage analysis from the last build, then loads packaging choices from the build settings.
     * For AIR projects it then commits everything and tells listeners the project is INITIALIZED.
     * This order matters: the working copy must hold the library entries before usage and build
     * settings are applied to them.
     */
    public boolean clearAndInitialize(IActionScriptProject actionScriptProject, IClassPathEntry[] classPathEntries, IClassPathEntry[] sourceAttachmentPath, ArrayList<IClassPathEntry> unusedLibs, ArrayList<IClassPathEntry> usedLibsInPreviousTabs, boolean unsavedValueCheckNeded)
    {
        String projectName = actionScriptProject.getProject().getName();
        boolean proceed = true; 
        if (unsavedValueCheckNeded)
        {
            proceed = checkForInitializedAndDirtyProjectDetails(actionScriptProject);
        }
        
        if (!proceed)
        {
            // Still fills unusedLibs against the kept working copy, so the caller can report
            // library entries that are not ANEs held by that copy.
            processLibraryList(actionScriptProject, classPathEntries, unusedLibs, usedLibsInPreviousTabs);
            return false;
        }
        
        if (projectANEMap != null)
        {
            // Removed so that getCleanANEProjectInfoWorkingCopy cannot seed the new copy from the
            // old committed data.
            projectANEMap.remove(projectName);  // reset the ane info map
        }
        
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getCleanANEProjectInfoWorkingCopy(actionScriptProject); // reset the working copy
        if (projectInfoWorkingCopy != null)
        {
            projectInfoWorkingCopy.setLibPath(actionScriptProject, classPathEntries, sourceAttachmentPath,unusedLibs,usedLibsInPreviousTabs);
        }
        
        analyzeLastApplicationUsage(actionScriptProject); // analysis for projects which has build before
        
        initializeBuildSettingValues(actionScriptProject);
        
        if (actionScriptProject instanceof IAIRBasedProject)
        {
            // With dirtyCheckNeeded false, a project with no committed info gets it through
            // addProjectInfo; otherwise forceApplyChangesTo writes every difference, so the new
            // state always reaches the app XML.
            applyWorkingCopy((IAIRBasedProject)actionScriptProject, false);
            
            fireAneControlChangeEvent(new AneProjectChangeInfo(actionScriptProject.getProject().getName(), IAneControllerListener.ChangeType.INITIALIZED));
        }
        
        return true;
    }

    /**
     * Reads the cached working copy straight from the map instead of calling
     * getANEProjectInfoWorkingCopy, so no working copy is created here.
     */
    public void refreshCurrentANEDetails (IActionScriptProject actionScriptProject)
    {
        ANEProjectInfoWorkingCopy aneProjectInfoWorkingCopy = projectANEWorkingCopyMap.get(actionScriptProject.getProject().getName());
        if (aneProjectInfoWorkingCopy != null)
        {
            aneProjectInfoWorkingCopy.refreshCurrentANEDetails();
        }
    }
    
    /**
     * Sorts the passed library entries against the ANE paths the working copy holds. An entry
     * whose resolved path is one of them is dropped from unusedLibs; any other entry is added to
     * unusedLibs unless usedLibsInPreviousTabs holds it. Entries with no resolved path are
     * skipped. Example: entry A has a held path and entry B has not and is not used elsewhere, so
     * unusedLibs ends without A and with B.
     */
    private void processLibraryList(IActionScriptProject actionScriptProject,
            IClassPathEntry[] classPathEntries,
            ArrayList<IClassPathEntry> unusedLibs,
            ArrayList<IClassPathEntry> usedLibsInPreviousTabs) 
    {
        ANEProjectInfoWorkingCopy aneProjectInfoWorkingCopy = projectANEWorkingCopyMap.get(actionScriptProject.getProject().getName());
        if (aneProjectInfoWorkingCopy != null)
        {
            ArrayList<IPath> presentANEPath = aneProjectInfoWorkingCopy.getANEPaths();
            if (presentANEPath != null)
            {
                for (IClassPathEntry passedEntry : classPathEntries)
                {
                    IPath path = passedEntry.getResolvedPath();
                    if (path != null)
                    {
                        if (presentANEPath.contains(path))
                        {
                            unusedLibs.remove(passedEntry);
                        }
                        else
                        {
                            boolean usedInSomeOtherTabs = false;
                            if (usedLibsInPreviousTabs != null)
                            {
                                usedInSomeOtherTabs = usedLibsInPreviousTabs.contains(passedEntry);
                            }
                            
                            if (!usedInSomeOtherTabs)
                            {
                                if (unusedLibs != null)
                                {
                                    unusedLibs.add(passedEntry);
                                }
                            }
                        }
                    }
                }
            }
        }        
    }

    /**
     * Copies each platform's stored packaging choices into the working copy. For a platform whose
     * settings have ANE packaging applied, every ANE is first switched off and then only the
     * stored paths are switched on. Paths the copy does not know become dummy entries shown in the
     * export and packaging contexts, and the native SDK path is restored. Platforms without
     * applied settings fall back to the defaults. The desktop AIR target under the "default" id is
     * then handled the same way under its own platform id.
     */
    private void initializeBuildSettingValues (IActionScriptProject actionScriptProject)
    {
        // update Files will be added based on values from build setting values
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(actionScriptProject);
        if (projectInfoWorkingCopy == null)
        {
            return;
        }
        
        IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
       
        ArrayList<String> platformIds = new ArrayList<String>();
        
        ArrayList<String> noSetplatformIds = new ArrayList<String>();
        
        boolean mobileSettingsApplied = false;
        
        if (platforms != null)
        {
            for (IPlatform platform : platforms)
            {
                String platformid = platform.getPlatformId();
                IMultiPlatformBuildTargetSettings multiplatformSettings = (IMultiPlatformBuildTargetSettings)actionScriptProject.getProjectSettings().getBuildTargetSettings(platformid);
                
                if (multiplatformSettings == null )
                {
                    // Platforms skipped here are also left out of platformIds, so the relationship
                    // analysis below ignores them.
                    continue; // build settings are not loaded till now
                }
                
                platformIds.add(platformid);
                
                if (multiplatformSettings.getIsANEPacakgeApplied())
                {
                    IPath[] anePaths = multiplatformSettings.getANEPaths();
                    
                    // Clearing first makes the stored list the exact set that is packaged, rather
                    // than an addition to earlier defaults.
                    projectInfoWorkingCopy.setPackagingNeededforAllANes(platformid, false);
                    IPath[] notPresentAnes = projectInfoWorkingCopy.setPackagingNeeedANEs(anePaths, platformid);
                    if (notPresentAnes != null && notPresentAnes.length != 0)
                    {
                        ArrayList<ANEpathControl.DisplayContext> applicableDisplayContexts = new ArrayList<ANEpathControl.DisplayContext>();
                        applicableDisplayContexts.add(ANEpathControl.DisplayContext.EXPORTING);
                        applicableDisplayContexts.add(ANEpathControl.DisplayContext.PACKAGING);
                        
                        projectInfoWorkingCopy.createDummyAneEntries (notPresentAnes, applicableDisplayContexts,platformid);
                    }
                    
                    String nativeSDKPathString = multiplatformSettings.getNativeSDKPathString();
                    projectInfoWorkingCopy.setNativeSDKFolderPath(platformid, nativeSDKPathString, false);
                }
                else
                {
                    // Then Do all setting as default values	 i.e package all ANEs ON
                    projectInfoWorkingCopy.resetPackagingInformation(platformid);
                    // Collected so that the same-extension-id adjustment below touches only
                    // platforms that are still on defaults.
                    noSetplatformIds.add(platformid);
                }
                
                // Set for every platform whose settings exist, whether or not ANE packaging was
                // applied there.
                mobileSettingsApplied = true;
            }
            
            projectInfoWorkingCopy.adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(noSetplatformIds); // The platform without changed check box will be adjusted properly by going through others
            // Runs over every platform whose settings were loaded, whether stored or defaulted.
            projectInfoWorkingCopy.analyseInterAneRelationshipSettings(actionScriptProject, platformIds);
        }
        
        IApolloBuildTargetSettings airSettings = (IApolloBuildTargetSettings)actionScriptProject.getProjectSettings().getBuildTargetSettings("default");
        if(airSettings != null)
        {
            // Desktop AIR packaging is tracked under this fixed platform id, apart from the mobile
            // platform ids.
            String platformid = "com.adobe.flexbuilder.project.air.native";
            
            // The list is reused so that the analysis below covers only the desktop platform.
            platformIds.clear();
            platformIds.add(platformid);
            
            boolean airANESettingPresent = false;
            if (airSettings.getIsANEPacakgeApplied())
            {
                airANESettingPresent = true;
                IPath[] anePaths = airSettings.getANEPaths();
                
                projectInfoWorkingCopy.setPackagingNeededforAllANes(platformid, false);
                IPath[] notPresentAnes = projectInfoWorkingCopy.setPackagingNeeedANEs(anePaths, platformid);
                if (notPresentAnes != null && notPresentAnes.length != 0)
                {
                    ArrayList<ANEpathControl.DisplayContext> applicableDisplayContexts = new ArrayList<ANEpathControl.DisplayContext>();
                    applicableDisplayContexts.add(ANEpathControl.DisplayContext.EXPORTING);
                    applicableDisplayContexts.add(ANEpathControl.DisplayContext.PACKAGING);
                    
                    projectInfoWorkingCopy.createDummyAneEntries (notPresentAnes, applicableDisplayContexts,platformid);
                }
            }
            else
            {
                // Then Do all setting as default values	 i.e package all ANEs ON
                projectInfoWorkingCopy.resetPackagingInformation(platformid);
            }
            
            // If none of the mobile platform settings already loaded, then this is not a mobile project and we are adjusting default here
            if (!mobileSettingsApplied && !airANESettingPresent ) // The platform without changed check box will be adjusted properly by going through others
            {
                // Defaults are adjusted here only when no mobile platform settings exist and no
                // stored desktop choice is present.
                projectInfoWorkingCopy.adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(platformIds);
            }
            
            projectInfoWorkingCopy.analyseInterAneRelationshipSettings(actionScriptProject, platformIds);
        }
    } 
    
    /**
     * Returns true only for class path entries of kind KIND_FLEX_ANE_FILE; every other kind falls
     * through the switch and yields false.
     */
    public boolean isEntryNeeded (IClassPathEntry entry)
    {
        boolean result = false;
        
        switch(entry.getKind())
        {
            // Only native extension class path entries are relevant
            // to this controller.
            case IClassPathEntry.KIND_FLEX_ANE_FILE: // native extension entry
                result = true;
                break;
        }
        
        return result;
    }
    
    /***
     * function to apply the working copy, which will update the ane list in app xml, add to mapfile, etc
     * @param project
     */
    public void applyWorkingCopy(IAIRBasedProject project, boolean dirtyCheckNeeded)
    {
        // With dirtyCheckNeeded true, a working copy is applied only if dirty, through
        // applyChangesTo; with false it is always applied, through forceApplyChangesTo. On a
        // project's first apply there is no committed info, so addProjectInfo creates it and fills
        // the id lists. The collected ids are then written to the app XML, additions before
        // removals.
        String projectName = project.getProject().getName();
        assert(projectName != null);
        // Read straight from the map, so no working copy is created here; with none cached, only
        // the else branch below runs.
        ANEProjectInfoWorkingCopy workingCopy = projectANEWorkingCopyMap.get(projectName);
        
        ArrayList<String> toBeAddedToAppXMLExtensionIds = new ArrayList<String>();
        ArrayList<String> toBeRemovedAppXMLExtensionIds = new ArrayList<String>();
        
        ANEProjectInfo aneProjectInfo = null;
        
        if (workingCopy != null && (!dirtyCheckNeeded || workingCopy.isDirty()))
        {
            if (projectANEMap != null)
            {
                aneProjectInfo = projectANEMap.get(projectName);
            }
            
            // If This is not the first time we are applying ANE entry to this project, then we will check the dirty, or else we will apply data, which will put the info correctly into AppXML
            
            boolean applied = true;
            if (aneProjectInfo != null)
            {
                if (dirtyCheckNeeded)
                {
                    applied = workingCopy.applyChangesTo(aneProjectInfo, toBeAddedToAppXMLExtensionIds,toBeRemovedAppXMLExtensionIds);  
                }
                else
                {
                    applied = workingCopy.forceApplyChangesTo(aneProjectInfo, toBeAddedToAppXMLExtensionIds,toBeRemovedAppXMLExtensionIds);  
                }
            }
            else
            {
                // add to map for all cases that aneProjectInfo == null
                addProjectInfo(projectName, workingCopy, toBeAddedToAppXMLExtensionIds, toBeRemovedAppXMLExtensionIds);
            }
            
            // applied starts as true, so ids gathered by addProjectInfo on a first apply are also
            // written to the XML.
            if (applied)
            {
                if(toBeAddedToAppXMLExtensionIds != null && toBeAddedToAppXMLExtensionIds.size() != 0)
                {
                    // add entry to xml
                    AppXMLFileANEExtensionHandler.addToAppXmlFile(project, toBeAddedToAppXMLExtensionIds, this);
                }
                
                if(toBeRemovedAppXMLExtensionIds != null && toBeRemovedAppXMLExtensionIds.size() != 0)
                {
                    // remove entry from xml
                    AppXMLFileANEExtensionHandler.deleteFromAppXMLFile(project, toBeRemovedAppXMLExtensionIds, this);
                }
            }
        }
        else
        {
            if (projectANEMap != null)
            {
                aneProjectInfo = projectANEMap.get(projectName);
            }
            
            // Even when nothing is applied, committed info is created if it is missing, so later
            // dirty checks have something to compare against; addProjectInfo does nothing for a
            // null working copy.
            if (aneProjectInfo == null)
            {
                // add to map for all cases that aneProjectInfo == null
                addProjectInfo(projectName, workingCopy, toBeAddedToAppXMLExtensionIds, toBeRemovedAppXMLExtensionIds);
            }
        }
    }
    
    /**
     * Applies only when the working copy has unapplied changes.
     */
    public void applyWorkingCopy(IAIRBasedProject project)
    {
        applyWorkingCopy(project, true);        
    }

    /**
     * Builds committed info from scratch by force-applying the working copy, which fills the two
     * caller-owned id lists with what the app XML needs. The lists are written to the XML only by
     * the caller.
     */
    private void addProjectInfo(String projectName, ANEProjectInfoWorkingCopy workingCopy, ArrayList<String> toBeAddedToAppXMLExtensionIds, ArrayList<String> toBeRemovedAppXMLExtensionIds) {
        if (workingCopy != null)
        {
            ANEProjectInfo aneProjectInfo = new ANEProjectInfo(projectName);
            workingCopy.forceApplyChangesTo(aneProjectInfo,toBeAddedToAppXMLExtensionIds,toBeRemovedAppXMLExtensionIds);  
            if (projectANEMap == null)
            {
                projectANEMap = new HashMap<String, ANEProjectInfo>();
            }
            
            projectANEMap.put(projectName, aneProjectInfo);
        }
    }
    
    /**
     * Called while an application descriptor is being created. The working copy's extension ids go
     * into the XML model when a writer is given, or straight into the file when none is given, as
     * onProjectCreationFinish does. The working copy then records the app XML entries and is
     * committed without a dirty check. Always returns true.
     */
    public boolean onApplicationDescriptorCreation(IAIRBasedProject project, IApplicationXMLModelWriter modelWriter)
    {
        ANEProjectInfoWorkingCopy aneProjectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (aneProjectInfoWorkingCopy != null)
        {
            ArrayList<String> toBeAddedToAppXMLExtensionIds = aneProjectInfoWorkingCopy.getANEsToBeAddedToAppXML();
            if (toBeAddedToAppXMLExtensionIds != null && toBeAddedToAppXMLExtensionIds.size() != 0)
            {
                if (modelWriter != null)
                {
                    AppXMLFileANEExtensionHandler.addToAppXMLModel(modelWriter, toBeAddedToAppXMLExtensionIds);
                }
                else
                {
                    AppXMLFileANEExtensionHandler.addToAppXmlFile(project, toBeAddedToAppXMLExtensionIds, this);
                }
            }   
           
            // Runs even when the id list is null or empty, so the copy's record of app XML entries
            // matches what was written.
            aneProjectInfoWorkingCopy.setAppXmlEntryDeatils(toBeAddedToAppXMLExtensionIds, project);
            
            // then mark the working copy as clean 
            applyWorkingCopy(project, false);
        }
        
        return true;
    }
    
    /**
     * A project counts as initialized once it has a cached working copy.
     * getANEProjectInfoWorkingCopy caches one on any call for an AIR-based project, so any earlier
     * accessor call also makes this true, even if clearAndInitialize has not run.
     */
    public boolean isProjectInitialized(IActionScriptProject project)
    {
        boolean initialized = false;
        if (project != null)
        {
            String projectName = project.getProject().getName();
            if (!initialized)
            {
                if (projectANEWorkingCopyMap != null)
                {
                    initialized = projectANEWorkingCopyMap.containsKey(projectName);
                }
            }
        }
         
        return initialized;
    }

    /**
     * Discards the working copy and its pending edits. The committed info in projectANEMap is
     * kept, so the next working copy is seeded from it.
     */
    public void cancelWorkingCopy(IActionScriptProject project)
    {
        if (project != null && project.getProject() != null)
        {
            String projectName = project.getProject().getName();
            if (projectANEWorkingCopyMap != null)
            {
                projectANEWorkingCopyMap.remove(projectName);
            }
        }
    }
    
    /**
     * Writes a single id into the project's app XML, without touching the working copy or the
     * committed info. It passes null as the listener, where applyWorkingCopy passes this
     * controller.
     */
    public void addExtensionIdtoAppXML(IAIRBasedProject project, String extensionId)
    {
        if (extensionId != null)
        {
            ArrayList<String> extensionIds = new ArrayList<String>();
            extensionIds.add(extensionId);
            AppXMLFileANEExtensionHandler.addToAppXmlFile(project, extensionIds, null);
        }
    }
    
    /**
     * Counterpart of addExtensionIdtoAppXML that removes a single id, with the same null listener.
     */
    public void removeExtensionIdfromAppXML(IAIRBasedProject project, String extensionId)
    {
        if (extensionId != null)
        {
            ArrayList<String> extensionIds = new ArrayList<String>();
            extensionIds.add(extensionId);
            AppXMLFileANEExtensionHandler.deleteFromAppXMLFile(project, extensionIds, null);
        }
    }
   
    /**
     * Build callback. Records the definitions compiled into targetFile, remembers targetFile as
     * the project's latest build, and, if a working copy is cached, reruns usage analysis against
     * it and commits the result. For a project that was never initialized the data is only stored;
     * clearAndInitialize later uses it through analyzeLastApplicationUsage.
     */
    public void projectIsBuilt(IActionScriptProject project, IFile targetFile, String[] definitions)
    {
        if (project != null)
        {
            String projectName = project.getProject().getName();
            if (swfDefinitionInfo == null)
            {
                swfDefinitionInfo = new HashMap<String, SWFFileDefinitionInfo>();
            }
            
            SWFFileDefinitionInfo currentDefinitionInfo = swfDefinitionInfo.get(projectName);            
            boolean add = false;
            // One SWFFileDefinitionInfo per project collects the definitions for all of its target
            // files.
            if (currentDefinitionInfo == null)
            {
                currentDefinitionInfo = new SWFFileDefinitionInfo();
                add = true;
            }
            
            currentDefinitionInfo.addDefinitions(targetFile, definitions);
            if (add)
            {
                swfDefinitionInfo.put(projectName, currentDefinitionInfo);
            }
            
            if(lastTargetFileForProject == null)
            {
                lastTargetFileForProject = new HashMap<String, IFile>();
            }
            lastTargetFileForProject.put(project.getProject().getName(), targetFile);
            
            if (isProjectInitialized(project)) // if the ANE list controls are already created for the current project
            {
                analyzeApplicationUsage(project,targetFile);
                
                if (project instanceof IAIRBasedProject)
                {
                    applyWorkingCopy ((IAIRBasedProject)project,false);
                }
            }
        }
    }
    
    /**
     * Null when no build has been recorded for the project.
     */
    private SWFFileDefinitionInfo getDefinitionObject(IActionScriptProject project) 
    {
        if(swfDefinitionInfo != null && project != null && project.getProject() != null)
        {
            return swfDefinitionInfo.get(project.getProject().getName());
        }
        
        return null;
    }

    /**
     * Reruns usage analysis for the last built target. analyzeApplicationUsage ignores a null
     * file, so a project that has not been built is left unchanged.
     */
    private void analyzeLastApplicationUsage(IActionScriptProject actionScriptProject)
    {
        if (actionScriptProject != null )
        {
            if (actionScriptProject.getProject() != null)
            {
                if (lastTargetFileForProject != null)
                {
                    analyzeApplicationUsage(actionScriptProject, lastTargetFileForProject.get(actionScriptProject.getProject().getName()));
                }
            }
        }
    }
    
    public void analyzeApplicationUsage(IActionScriptProject project, IFile targetFile)
    {
        // A missing definition record resets usage for the target with token -1 rather than
        // analyzing. Projects without a working copy, which are the non-AIR ones, are skipped.
        if (project != null && targetFile != null)
        {
            ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
            if (projectInfoWorkingCopy == null)
            {
                return;
            }
            SWFFileDefinitionInfo definitionInfoObject = getDefinitionObject(project);
            if (definitionInfoObject != null)
            {
                // Both the token and the definitions are looked up by targetFile in the project's
                // record.
                projectInfoWorkingCopy.analyseProjectUsage(project, targetFile, definitionInfoObject.getCurrentToken(targetFile), definitionInfoObject.getDefinitions(targetFile));
            }
            else
            {
                projectInfoWorkingCopy.resetProjectUsage(targetFile,-1);
            }
        }
    }
    
    /**
     * Stores the build target's ANE packaging into the given settings through the working copy,
     * then commits the working copy without a dirty check.
     */
    public void applyBuildSettings (IActionScriptProject project, IMutableApolloBuildTargetSettings buildTargetSettings, String buildTargetId, boolean clearWorkingCopy)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        projectInfoWorkingCopy.applyBuildSettings(project, buildTargetSettings, buildTargetId);
        
        if (project instanceof IAIRBasedProject)
        {
            applyWorkingCopy ((IAIRBasedProject)project,false);
        }

    }

    /**
     * Reads the ids first, so removeAllExtensionIds runs only when the XML holds at least one.
     */
    public void removeAllNativeExtensionEntryFromXML (IAIRBasedProject project, IFile appXML)
    {
        String[] currentlyPresentIds = AppXMLFileANEExtensionHandler.getCurrentlyPresentIds(project, appXML);
        if (currentlyPresentIds != null && currentlyPresentIds.length != 0 )
        {
            AppXMLFileANEExtensionHandler.removeAllExtensionIds(project, appXML);
        }
    }
    
    /**
     * Returns false for projects that have no working copy.
     */
    public boolean isAnyANEUsedInApplication (IActionScriptProject project)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.isAnyANEUsedInApplication();
        }
        
        return false;
    }
    
    /**
     * Returns true, meaning no packaging problem, for projects without a working copy.
     */
    public boolean isCurrentAnePackagingValid (IActionScriptProject project, String buildTargetId)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null && (project instanceof IAIRBasedProject))
        {
            return projectInfoWorkingCopy.isCurrentAnePackagingValid((IAIRBasedProject)project, buildTargetId); 
        }
        
        return true;
    }
    
    /**
     * Returns false for a null project, which gets no working copy.
     */
    public boolean isANEUsageDetailsKnown (IAIRBasedProject project)
    {
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null )
        {
            return projectInfoWorkingCopy.isANEUsageDetailsKnown();            
        }
        
        return false;
    }
    
    /**
     * Registers each listener at most once per project; the map and the project's list are created
     * on first use.
     */
    public void addPackagingChangeListener (IAIRBasedProject project, IAnePackagingChangeListener anePackageChangeListener)
    {
        if (anePackageChangeListeners == null)
        {
            anePackageChangeListeners = new HashMap<String,  ArrayList<IAnePackagingChangeListener>>();
        }
        
        String projectName = project.getProject().getName();
        
        ArrayList<IAnePackagingChangeListener> currentProjectListeners = anePackageChangeListeners.get(projectName);
        if (currentProjectListeners == null)
        {
            currentProjectListeners = new ArrayList<IAnePackagingChangeListener>();
            anePackageChangeListeners.put(projectName, currentProjectListeners);
        }
        
        if (!currentProjectListeners.contains(anePackageChangeListener))
        {
            currentProjectListeners.add(anePackageChangeListener);
        }
    }
    
    /**
     * Tells the project's packaging listeners that the packaging of changedAnePath changed, where
     * the path may be null, as from the by-name overload. It then recomputes the relationships
     * between ANEs across all platforms. Nothing happens, not even the recalculation, unless some
     * packaging listener was registered before.
     */
    public void handlePackageInfoChange (IAIRBasedProject project, IPath changedAnePath)
    {
        if (anePackageChangeListeners != null)
        {
            ArrayList<IAnePackagingChangeListener> currentProjectListeners = anePackageChangeListeners.get(project.getProject().getName());
            
            if (currentProjectListeners != null)
            {
                for (IAnePackagingChangeListener iAnePackagingChangeListener : currentProjectListeners)
                {
                    iAnePackagingChangeListener.anePackagingChanged (project, changedAnePath);
                }
            }
            
            recalculatePackagingDetails(project);
        }
    }
    
    /**
     * Resolves the project by name; names that do not resolve to an AIR-based project are ignored.
     */
    public void handlePackageInfoChange (String projectName)
    {
        IActionScriptProject actionScriptOrFlexProject = FlexProjectManager.getActionScriptOrFlexProject(projectName);
        if (actionScriptOrFlexProject instanceof IAIRBasedProject)
        {
            handlePackageInfoChange ((IAIRBasedProject)actionScriptOrFlexProject,null);
        }
    }

    /**
     * Unlike initializeBuildSettingValues, this passes every known platform id, whether or not
     * settings are loaded for it, and reloads nothing from the build settings.
     */
    private void recalculatePackagingDetails(IAIRBasedProject project)
    {
        // update Files will be added based on values from build setting values
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            IPlatform[] platforms = MultiPlatformManager.getManager().getPlatforms();
           
            ArrayList<String> platformIds = new ArrayList<String>();
            
            if (platforms != null)
            {
                for (IPlatform platform : platforms)
                {
                    String platformid = platform.getPlatformId();
                    platformIds.add(platformid);
                }
            }
            
            projectInfoWorkingCopy.analyseInterAneRelationshipSettings(project, platformIds);
        }
    }
    
    /**
     * Does nothing when the project or the listener was never registered.
     */
    public void removePackagingChangeListener (IAIRBasedProject project, IAnePackagingChangeListener anePackageChangeListener)
    {
        if (anePackageChangeListeners == null)
        {
            return;
        }
        
        String projectName = project.getProject().getName();
        
        ArrayList<IAnePackagingChangeListener> currentProjectListeners = anePackageChangeListeners.get(projectName);
        if (currentProjectListeners != null)
        {
            if (currentProjectListeners.contains(anePackageChangeListener))
            {
                currentProjectListeners.remove(anePackageChangeListener);
            }
        }
    }
    
    /**
     * Gets the packaging error status with currentPlatformId used as both the packaging and the
     * launching platform. It passes that message and the ignored flag to each packaging listener.
     * It returns early, before computing the status, when the project has no listeners.
     */
    public void informErrorsBeingIgnored (IAIRBasedProject project, String currentPlatformId, boolean isErrorsIgnored)
    {
        if (anePackageChangeListeners == null)
        {
            return;
        }
        
        ArrayList<IAnePackagingChangeListener> currentProjectListeners = anePackageChangeListeners.get(project.getProject().getName());
        if (currentProjectListeners == null)
        {
            return;
        }
        
        IStatus packageStatus = getAnePackagingErrorMessage(project, currentPlatformId, currentPlatformId, null);
        String message = packageStatus.getMessage();
        
        for (IAnePackagingChangeListener iAnePackagingChangeListener : currentProjectListeners)
        {
            iAnePackagingChangeListener.anePackagingErrorsIgnored(project, message, isErrorsIgnored);    
        }
    }
    
    /**
     * Initializes the project first if needed, then lets the working copy build the status.
     * Projects that are not AIR-based always get OK_STATUS.
     */
    public IStatus getAnePackagingErrorMessage (IActionScriptProject project, String packagingPlatformId, String launchingPlatformId, String specialMessage)
    {
        if (!isProjectInitialized(project))
        {
            clearAndInitialize(project, false);
        }
        
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null && (project instanceof IAIRBasedProject))
        {
            return projectInfoWorkingCopy.getAnePackagingErrorMessage((IAIRBasedProject)project, packagingPlatformId,launchingPlatformId, specialMessage); 
        }
        
        return Status.OK_STATUS;
    }
    
    /**
     * Initializes the project if needed; returns null for projects without a working copy,
     * otherwise the working copy's answer for the required paths.
     */
    public IPath[] validatePresenceOfANEstoPackage (IActionScriptProject project, IPath[] requriedANEPathList)
    {
        if (!isProjectInitialized(project))
        {
            clearAndInitialize(project,false);
        }
        
        ANEProjectInfoWorkingCopy projectInfoWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (projectInfoWorkingCopy != null)
        {
            return projectInfoWorkingCopy.validatePresenceOfANEstoPackage(requriedANEPathList);
        }
        
        return null;
    }
    
    /**
     * Forgets a closing or deleted project: its committed info, its working copy and its
     * controller listeners.
     */
    private void notifyProjectCloseOrDelete(IProject project)
    {
        if (project != null)
        {
            String projectName = project.getName();
            if(projectANEMap != null)
            {
                if (projectANEMap.containsKey(projectName))
                {
                    projectANEMap.remove(projectName);
                }
            }
            
            if(projectANEWorkingCopyMap != null)
            {
                if (projectANEWorkingCopyMap.containsKey(projectName))
                {
                    projectANEWorkingCopyMap.remove(projectName);
                }
            }
            
            // remove all the listeners
            deleteAllObservers(project.getName());

        }
    }
    
    /**
     * Resource change listener responsible for handling project lifecycle modifications. We need notification when project is
     * closed or deleted so that we can drop the information kept for it.
     * 
     */
    private class ProjectChangeListener implements IResourceChangeListener
    {
        public ProjectChangeListener()
        {
            super();
        }

        /**
         * Defers the work to a UI job, so the maps are changed on the UI thread rather than on the
         * thread that sends the resource event.
         */
        public void resourceChanged(final IResourceChangeEvent event)
        {
            UIJob uiJob = new UIJob("")
            {

                @Override
                public IStatus runInUIThread(IProgressMonitor monitor )
                {
                    // Only PRE_CLOSE and PRE_DELETE events lead to any action; for those events
                    // the resource is the project concerned.
                    if ((event.getType() & IResourceChangeEvent.PRE_CLOSE) != 0 || (event.getType() & IResourceChangeEvent.PRE_DELETE) != 0)
                    {
                        // Project is about to close or be deleted
                        IResource resource = event.getResource();
                        if (resource != null && resource instanceof IProject)
                        {
                            notifyProjectCloseOrDelete((IProject)resource);
                        }
                    }

                    return Status.OK_STATUS;
                }
            };

            // A system job, so it does not appear in the progress views.
            uiJob.setSystem(true);
            uiJob.schedule();
        }
                
    }
    
    private void registerProjectChangeListener()
    {
        // ensure for headless tests we dont get null pointer since they have no windows.
        if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)
        {
            projectChangeListener = new ProjectChangeListener();
            ResourcesPlugin.getWorkspace().addResourceChangeListener(projectChangeListener);
        }
    }
    
    private void registerProjectStatusManagerListener()
    {
        FlexProjectStatusManager.addListener(this);
    }
    
    /***
     * Function to get working copy for a action script project
     * @param project
     * @param initializeProject
     */
    
    public ANEProjectInfoWorkingCopy getANEProjectInfoWorkingCopy(IActionScriptProject project, boolean initializeProject)
    {
        // With initializeProject true, a project with no cached working copy is first built
        // through clearAndInitialize. With false, the copy is only fetched or lazily created.
        if (initializeProject)
        {
            if (!isProjectInitialized(project))
            {
                clearAndInitialize(project,false);
            }
        }
        
        return getANEProjectInfoWorkingCopy(project);
    }
    
    /**
     * Central lookup. Returns null for anything not AIR-based, including null. Otherwise it
     * returns the cached copy, or a new one seeded from the committed info when present and from
     * the project name otherwise. A new copy is cached and wired to the shared observer, so its
     * change notices reach fireAneControlChangeEvent.
     */
    public ANEProjectInfoWorkingCopy getANEProjectInfoWorkingCopy(IActionScriptProject actionScriptProject)
    {
        ANEProjectInfoWorkingCopy workingCopyObject = null;

        if (!(actionScriptProject instanceof IAIRBasedProject)) {
               return null;
        }

        String projectName = actionScriptProject.getProject().getName();

        if (projectANEWorkingCopyMap != null)
        {
            if (projectANEWorkingCopyMap.containsKey(projectName))
            {
                workingCopyObject = projectANEWorkingCopyMap.get(projectName);
            }
        }

        if (workingCopyObject == null)
        {
            if (projectANEMap != null)
            {
                if (projectANEMap.containsKey(projectName))
                {
                    workingCopyObject = new ANEProjectInfoWorkingCopy(projectANEMap.get(projectName));
                }
                else
                {
                    workingCopyObject = new ANEProjectInfoWorkingCopy(projectName);
                }
            }
            else
            {
                workingCopyObject = new ANEProjectInfoWorkingCopy(projectName);
            }

            // Removed before adding, so the shared observer ends up attached once even if the copy
            // already carried it.
            workingCopyObject.deleteObserver(currentObserver);

            // One Observer is shared by every working copy. The project name travels inside each
            // AneProjectChangeInfo, which is how fireAneControlChangeEvent finds the right
            // listeners.
            if (currentObserver == null) 
                 {
                       currentObserver = new Observer()
                       {
                            @Override
                            public void update(Observable o, Object arg)
                            {
                                 // Notifications whose argument is not an AneProjectChangeInfo are
                                 // ignored.
                                 if (arg instanceof AneProjectChangeInfo)
                                 {
                                      fireAneControlChangeEvent ((AneProjectChangeInfo)arg);
                                 }
                            }
                       };
            }

            workingCopyObject.addObserver(currentObserver);
            
            if (projectANEWorkingCopyMap == null) 
                 {    
                       projectANEWorkingCopyMap = new HashMap<String, ANEProjectInfoWorkingCopy>();
                 }
            projectANEWorkingCopyMap.put(projectName, workingCopyObject);
        }
        
        return workingCopyObject;
    }
    
    /**
     * Keeps one list per project name, without duplicates; listeners stay until deleted or until
     * the project closes.
     */
    public void addObserver (IActionScriptProject project, IAneControllerListener listener)
    {
        if (project != null)
        {
            String projectName = project.getProject().getName();
            if (aneControllerListeners == null)
            {
                aneControllerListeners = new HashMap<String,  ArrayList<IAneControllerListener>>();
            }

            ArrayList<IAneControllerListener> listeners = aneControllerListeners.get(projectName);
            if (listeners == null)
            {
                aneControllerListeners.put(projectName, new ArrayList<IAneControllerListener>());
            }
            
            // Read back, so the same list is used whether it was just created or already existed.
            listeners = aneControllerListeners.get(projectName);
            if (!listeners.contains(listener))
            {
                listeners.add(listener);
            }
        }
    }
    
    public void deleteObserver (IActionScriptProject project, IAneControllerListener listener)
    {
        if (project != null)
        {
            if (aneControllerListeners != null)
            {
                String projectName = project.getProject().getName();

                ArrayList<IAneControllerListener> listeners = aneControllerListeners.get(projectName);
                if (listeners != null)
                {
                    listeners.remove(listener);
                }
            }
        }    
    }
    
    /**
     * Drops every controller listener for the project name in one step; called when a project
     * closes or is deleted.
     */
    public void deleteAllObservers (String projectName)
    {
        if (projectName != null)
        {
            if (aneControllerListeners != null)
            {
                aneControllerListeners.remove(projectName);
            }
        }    
    }
    
    /**
     *  invokes the registered listeners of the project
     *  with the given change info
     * @param changeInfoObject 
     */
    private void fireAneControlChangeEvent(AneProjectChangeInfo changeInfoObject) 
    { 
        // Notifies only the listeners registered under the project name carried in the change
        // info; null entries in the list are skipped.
        if (aneControllerListeners != null && changeInfoObject != null )
        {
            String projectName = changeInfoObject.getProjectName();
            ArrayList<IAneControllerListener> listeners = aneControllerListeners.get(projectName);      
           
            if (listeners != null)
            {
                for (IAneControllerListener iAneControllerListener : listeners) {
                    if (iAneControllerListener != null) 
                    {
                        iAneControllerListener.aneContentsChanged(projectName, changeInfoObject.getChangeType());
                    }
                 }
            }
        }
     }

    /**
     * After project creation, an AIR-based project's extension ids are written straight to the app
     * XML file, since no model writer is passed.
     */
    public void onProjectCreationFinish(IActionScriptProject project)
    {
        if (project != null && project instanceof IAIRBasedProject) {
            onApplicationDescriptorCreation((IAIRBasedProject)project, null);
        }
    }

    public void onProjectCreationCancel(IActionScriptProject project)
    {
    }

    /**
     * Builds a throwaway working copy from the project's saved library and source attachment paths
     * and compares its ANE list with the current working copy. The throwaway copy is neither
     * cached nor observed. Returns false for projects that have no current copy.
     */
    public boolean isProjectSettingsSameAsWorkingCopy(IActionScriptProject actionScriptProject) 
    {
        ANEProjectInfoWorkingCopy tempWorkingCopy = new ANEProjectInfoWorkingCopy(actionScriptProject.getProject().getName());
        ArrayList<IClassPathEntry> usedLibsInPreviousTabs = new ArrayList<IClassPathEntry>();
        ArrayList<IClassPathEntry> unusedLibs = new ArrayList<IClassPathEntry>();
        tempWorkingCopy.setLibPath(actionScriptProject, actionScriptProject.getProjectSettings().getLibraryPath(), actionScriptProject.getProjectSettings().getSourceAttachmentPaths(), unusedLibs,usedLibsInPreviousTabs);
        
        ANEProjectInfoWorkingCopy currentWorkingCopy = getANEProjectInfoWorkingCopy(actionScriptProject);
        if (currentWorkingCopy != null)
        {
            return currentWorkingCopy.isANEListSame(tempWorkingCopy);
        }
        
        return false;
    }

    /**
     * Returns null for projects without a working copy.
     */
    public IPath[] getMatchingAnes(IActionScriptProject project, IPath[] packagedAnes, String nativeExtensionPlatformName)
    {
        ANEProjectInfoWorkingCopy currentWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (currentWorkingCopy != null)
        {
            return currentWorkingCopy.getMatchingAnes(packagedAnes, nativeExtensionPlatformName);
        }
        
        return null;
    }

    /**
     * Sets the platform's native SDK path in the working copy only. changedByUser is passed
     * through as given; initializeBuildSettingValues passes false when it restores saved values.
     */
    public void setNativeSDKFolderPath(IActionScriptProject project, String platformID, String sdkPathString, boolean changedByUser)
    {
        ANEProjectInfoWorkingCopy currentWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (currentWorkingCopy != null)
        {
            currentWorkingCopy.setNativeSDKFolderPath(platformID, sdkPathString, changedByUser); 
        }
    }

    /**
     * Returns the path held by the working copy, which may not yet have been applied.
     */
    public String getNativeSDKFolderPath(IAIRBasedProject project, String platformID)
    {
        ANEProjectInfoWorkingCopy currentWorkingCopy = getANEProjectInfoWorkingCopy(project);
        if (currentWorkingCopy != null)
        {
            return currentWorkingCopy.getNativeSDKFolderPath(platformID); 
        }
        
        return null;
    }
    
    /**
     * Tells the cached working copy that its ANE list has reached the project settings. The map is
     * read directly, so a project with no cached copy is left alone.
     */
    public void aneListAppliedToProjectSettings(IActionScriptProject project)
    {
        if (projectANEWorkingCopyMap != null && project != null)
        {
            ANEProjectInfoWorkingCopy currentWorkingCopy = projectANEWorkingCopyMap.get(project.getProject().getName());
            if (currentWorkingCopy != null)
            {
                currentWorkingCopy.aneListAppliedToProjectSettings();
            }
        }
    }
}
