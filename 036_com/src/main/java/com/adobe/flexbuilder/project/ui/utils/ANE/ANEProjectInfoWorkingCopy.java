/*
 * Keeps an editable copy of one project's native extension (ANE) settings, so a settings page can
 * change them and then copy them back. Each ANE is held twice: as an ANEInfoWorkingCopy in
 * aneWorkingCopyList, and as its class path entry in anePathEntryList. addANE and deleteANE change
 * both lists together, set the pending flags and notify observers. applyChangesTo copies the
 * edited state into a target ANEProjectInfo and reports which extension ids to add to or remove
 * from the app XML. The packaging flags for each platform live on each working copy; the analyse
 * methods flag ANEs packaged together that share an extension id, initializer, finalizer or native
 * library, and applyBuildSettings writes the packaged paths into build target settings.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

/**
 * Inherits projectName, aneList, anePathEntryList and nativeSDKPaths from ANEProjectInfo, and also
 * the setChanged and notifyObservers calls that fireEvent uses, since this class does not define
 * them.
 */
public class ANEProjectInfoWorkingCopy extends ANEProjectInfo implements IANEDataContributor
{
	//Used by UI to display the result
	protected ArrayList<ANEInfoWorkingCopy> aneWorkingCopyList;
	/**
	 * Holds placeholder entries for ANE paths that are marked for packaging but are not in the
	 * working list, keyed by path. createDummyAneEntries fills it and getChildDetails shows it;
	 * nothing in this class removes entries.
	 */
	protected HashMap<IPath, InvalidAneInfo> invalidAnes;

	
	//These variables are used to make sure that the properties-> ANe tab is dirty only if there are any pending changes
	private boolean buildSettingChangesPending = false;
	/**
	 * Set by adds and deletes, cleared only by aneListAppliedToProjectSettings. isDirty reports a
	 * change while either this flag or buildSettingChangesPending is set.
	 */
	private boolean aneListChangePending = false;
	/**
	 * Records the platform id passed to the most recent packaging edit (setPackagingNeeedANEs,
	 * setPackagingNeededforAllANes, resetPackagingInformation); it starts empty and
	 * getLastChangedPlatformId returns it.
	 */
	String lastChangedPlatformid = "";
	private void setBuildSettingChangePending(boolean changePendingVariable)
	{
		this.buildSettingChangesPending = changePendingVariable;
	}
	
	private void setAneListChangePending(boolean changePendingVariable)
	{
		this.aneListChangePending = changePendingVariable;
	}

	
	/**
	 * Leaves every list and map null; they are created on first use by addANEInternal,
	 * createDummyAneEntries or setNativeSDKFolderPath.
	 */
	public ANEProjectInfoWorkingCopy(String name) 
	{
		super(name);
		
	}

	/**
	 * Builds a working copy from live project info. ANE objects are cloned, so editing them does
	 * not touch the source. The class path entries are put in a new list but are the same entry
	 * objects. The native SDK map is copied only when the source has one.
	 */
	public ANEProjectInfoWorkingCopy(ANEProjectInfo projectInfoObject)
	{
		super(projectInfoObject.projectName);
		this.copyANEListToWorkingCopyList(projectInfoObject);
		// Always creates a new list, even when the source has none, so after this constructor
		// anePathEntryList is never null, while aneWorkingCopyList stays null when the source
		// aneList was null.
		this.anePathEntryList = new ArrayList<IClassPathEntry>();
		if(projectInfoObject.anePathEntryList != null)
		{
			this.anePathEntryList.addAll(projectInfoObject.anePathEntryList);
		}
		
		//SDK Folder paths
		if (projectInfoObject.nativeSDKPaths != null)
		{
			this.nativeSDKPaths = new HashMap<String, String>();
			this.nativeSDKPaths.putAll(projectInfoObject.nativeSDKPaths);
		}
		
		// Clears both flags so a new copy starts clean; isDirty can still report dirty if a cloned
		// element reports its own changes.
		this.setBuildSettingChangePending(false);
		this.setAneListChangePending(false);
	}
	
	/**
	 * Clones each source ANEInfo twice: one clone is wrapped as the editable working copy and one
	 * goes into aneList, so the two lists do not share element objects. A null source list leaves
	 * both lists unset.
	 */
	private void copyANEListToWorkingCopyList(ANEProjectInfo projectInfoObject) 
	{
		if(projectInfoObject.aneList != null)
		{
			aneWorkingCopyList = new ArrayList<ANEInfoWorkingCopy>();
			this.aneList = new ArrayList<ANEInfo>();
			for (ANEInfo infoObj : projectInfoObject.aneList) 
			{
				aneWorkingCopyList.add(new ANEInfoWorkingCopy(infoObj.clone()));
				aneList.add(infoObj.clone());
			}
		}
	}
	


	/**
	 * Returns the number of working copies after the call, not whether anything was added. A
	 * duplicate entry or a project that isProjectApplicable rejects leaves the count unchanged and
	 * fires no event.
	 */
	public int addANE(IClassPathEntry entry, IAIRBasedProject project,boolean addToAppXML,boolean isInInitialization) 
	{
		if(this.isProjectApplicable(project))
		{
			boolean added = this.addANEInternal(entry, project,addToAppXML,isInInitialization);
			
			if(added)
			{
				this.setAneListChangePending(true);
				this.fireEvent(IAneControllerListener.ChangeType.ANE_ADDED);
			}
		}
		// A null list means nothing has ever been added, so the count is 0.
		return (aneWorkingCopyList == null ? 0 : aneWorkingCopyList.size());
	}
	
	
	
	/**
	 * Adds a batch but sets the pending flag and fires at most one ANE_ADDED event. For example,
	 * three entries of which one is already present add two ANEs, fire one event and return the
	 * old size plus two. A null array returns the current size unchanged.
	 */
	public int addANEs(IClassPathEntry[] aneFileEntries, IAIRBasedProject project,boolean addToAppXML,boolean isInInitialization) 
	{
		boolean added = false;
		boolean currentAdded;
		if(this.isProjectApplicable(project))
		{
			if(aneFileEntries != null)
			{
				for (IClassPathEntry iClassPathEntry : aneFileEntries) 
				{
					currentAdded = this.addANEInternal(iClassPathEntry, project, addToAppXML,isInInitialization);
					if(currentAdded)
					{
						added = true;
					}
				}
				
				if(added)
				{
					this.setAneListChangePending(true);
					this.fireEvent(IAneControllerListener.ChangeType.ANE_ADDED);
				}
			}
		}
		return (aneWorkingCopyList == null ? 0 : aneWorkingCopyList.size());
	}

	/**
	 * Appends this copy's own entry objects to the caller's list and does nothing when no entries
	 * exist; the assert only checks newList when assertions are enabled.
	 */
	public void addClassPathEntries(ArrayList<IClassPathEntry> newList) 
	{
		assert(newList != null);
		if(this.anePathEntryList == null)
		{
			return;
		}
		
		for (IClassPathEntry entry: this.anePathEntryList)
		{
			newList.add(entry);
		}
	}

	
	/**
	 * Fills the working copy from the project's current library path. The build-settings flag is
	 * set even when the project is not applicable and nothing is read.
	 */
	public void setLibPath(IActionScriptProject actionScriptProject,ArrayList<IClassPathEntry> unusedLibs,ArrayList<IClassPathEntry> usedLibsInPreviousTabs) 
	{

		if(this.isProjectApplicable(actionScriptProject))
		{
			IClassPathEntry[] classPathEntries = actionScriptProject.getProjectSettings().getLibraryPath();
			
			this.setLibPath(actionScriptProject, classPathEntries, null,unusedLibs,usedLibsInPreviousTabs);
		}

		this.setBuildSettingChangePending(true);
	}

	/**
	 * Sorts library entries into ANEs and leftovers. Each entry is cloned first, so the link type
	 * change made in addANEInternal lands on the clone and not on the project's entry. Recognised
	 * entries are added in initialization mode, so they keep their default app XML choice and do
	 * not set the build flag; an actual add still sets the list flag. The result is true whenever
	 * isEntryNeeded accepted any entry, even if addANE then rejected it as a duplicate.
	 */
	public boolean setLibPath(IActionScriptProject actionScriptProject,IClassPathEntry[] classPathEntries, IClassPathEntry[] sourceAttachmentPath,ArrayList<IClassPathEntry> unusedLibs,ArrayList<IClassPathEntry> usedLibsInPreviousTabs) 
	{
		assert(actionScriptProject instanceof IAIRBasedProject);
		if (classPathEntries == null)
			return false;
		
		boolean changeApplied = false;
			
		IClassPathEntry entryClone;
		if (this.isProjectApplicable(actionScriptProject))
		{
			for (int i = 0; i < classPathEntries.length; i++)
			{
				entryClone = classPathEntries[i].clone();
				if (isEntryNeeded(entryClone))
				{
					changeApplied = true;
					addANE(entryClone, (IAIRBasedProject)actionScriptProject, false,true);
					// An entry recognised as an ANE must not also be listed as an unused library,
					// so it is removed from the caller's list.
					if(unusedLibs !=null)
					{
						unusedLibs.remove(entryClone);
					}
				}
				else
				{
					//Store the default unused libs
					boolean usedInSomeOtherTabs = false;
					if(usedLibsInPreviousTabs !=null)
					{
						usedInSomeOtherTabs = usedLibsInPreviousTabs.contains(entryClone);
					}
					// A non-ANE entry already claimed by an earlier tab is kept out of unusedLibs,
					// so the same library is not offered twice.
					if(usedInSomeOtherTabs == false)
					{
						if(unusedLibs != null)
						{
							unusedLibs.add(entryClone);
						}
					}
				}
			}
			return changeApplied;
		}
		return changeApplied;

	}

	/**
	 * Sets both pending flags and fires ANE_DELETED on every call, even when element is null or
	 * not in the list. Returns the remaining count.
	 */
	public int deleteANE(IActionScriptProject project,ANEInfoWorkingCopy element) 
	{
		this.deleteANEInternal(project,element);

		this.setBuildSettingChangePending(true);
		this.setAneListChangePending(true);
		this.fireEvent(IAneControllerListener.ChangeType.ANE_DELETED);
			
		return aneWorkingCopyList == null ? 0 : aneWorkingCopyList.size();
	}

		
	/**
	 * Finds the working copy by exact path segments. It returns 0 both when nothing matches and
	 * when the last ANE was removed, so the result alone does not tell these cases apart.
	 */
	public int deleteANE(IActionScriptProject project,IPath anePath)
	{
		if(anePath != null)
		{
			ANEInfoWorkingCopy matchingANE = this.getMatchingANE(anePath);
			if(matchingANE != null)
			{
				return this.deleteANE(project, matchingANE);
			}

		}
		return 0;
	}

	/**
	 * Removes the working copy and the class path entry that matches its extension path. aneList
	 * is not touched here; the removal reaches it only through forceApplyChangesTo.
	 */
	private void deleteANEInternal(IActionScriptProject project, ANEInfoWorkingCopy element)
	{
		IClassPathEntry requiredEntry;
		if(element != null)
		{	
			if(aneWorkingCopyList != null)
			{
				aneWorkingCopyList.remove(element);
			}
			
			if(anePathEntryList != null)
			{
				requiredEntry = this.getMatchingEntry(element.getNativeExtensionPath());
				if(requiredEntry != null)
				{
					anePathEntryList.remove(requiredEntry);
				}
			}
		}
	}

	/**
	 * Adds one ANE unless an entry with the same resolved path or raw value is already present.
	 * The working copy's path is the resolved path when that file exists on disk; otherwise it is
	 * a Path built from the raw entry value. For example, the value libs/x.ane with no file behind
	 * it gives an ANE whose path is libs/x.ane.
	 */
	private boolean addANEInternal(IClassPathEntry entry, IAIRBasedProject project,boolean addToAppXML,boolean isInInitialization)
	{
		if(entryExists(entry))
		{
			return false;
		}
		
		// The entry is modified in place, so the caller's IClassPathEntry instance also takes link
		// type LINK_TYPE_EXTERNAL.
		entry.setLinkType(IClassPathEntry.LINK_TYPE_EXTERNAL);
		
		IPath anePath = entry.getResolvedPath();
		boolean pathValid = false;
		
		if(anePath != null)
		{
			File aneFile = anePath.toFile();
			if(aneFile != null && aneFile.exists())
			{
				pathValid = true;
			}
		}
		
		// The raw-value fallback is why getMatchingEntry also compares raw values: an unresolved
		// ANE is found only through its value string.
		if(pathValid == false)
		{
			//unable to resolve , maynot be present in the build path
			anePath = new Path(entry.getValue());
		}
		
		ANEInfoWorkingCopy newObj = new ANEInfoWorkingCopy(anePath,project);
		
		// During initialization the ANE keeps its own default app XML choice, and the addToAppXML
		// argument is ignored.
		if(isInInitialization == false)
		{
			newObj.setAddToXML(addToAppXML);
		}
		//If not initialized. create new ones
		if(aneWorkingCopyList == null)
		{
			aneWorkingCopyList = new ArrayList<ANEInfoWorkingCopy>();
		}
		
		if(anePathEntryList == null)
		{
			anePathEntryList = new ArrayList<IClassPathEntry>();
		}
		
		//Add the required element
		anePathEntryList.add(entry);
		aneWorkingCopyList.add(newObj);
			
		if(isInInitialization == false)
		{
			this.setBuildSettingChangePending(true);
		}
		
		return true;
	}
	
	private boolean entryExists(IClassPathEntry entry) 
	{
		IClassPathEntry matchinEntry = this.getMatchingEntry(entry);
		return (matchinEntry != null);
	}

	/**
	 * Matches on the resolved path of the given entry; a null entry matches nothing.
	 */
	private IClassPathEntry getMatchingEntry(IClassPathEntry entry)
	{
		if(entry != null)
		{
			IPath entryPath = entry.getResolvedPath();
			return this.getMatchingEntry(entryPath);
		}
		return null;
	}

	/**
	 * An entry matches when its resolved path equals the given path, or when its raw value equals
	 * the path's string form. The second test covers entries stored through the raw-value fallback
	 * in addANEInternal.
	 */
	private IClassPathEntry getMatchingEntry(IPath nativeExtensionPath)
	{
		if(nativeExtensionPath != null && anePathEntryList != null)
		{
			for (IClassPathEntry classPathEntry : anePathEntryList) 
			{
				if(classPathEntry.getResolvedPath().equals(nativeExtensionPath) || classPathEntry.getValue().equals(nativeExtensionPath.toString()))
				{
					return classPathEntry;
				}
			}
		}
		return null;
	}

	/**
	 * Marks this object changed before notifying observers, following the Observable pattern these
	 * calls belong to. Listeners receive the project name and the kind of change.
	 */
	private void fireEvent(IAneControllerListener.ChangeType changeType)
	{
		this.setChanged();
		notifyObservers(new AneProjectChangeInfo(projectName,changeType));
	}
	

	/**
	 * Copies the working state into the target whether or not anything changed, and always returns
	 * true. The two output lists are cleared and refilled. If the caller passes null, local lists
	 * are used and the ids are not reported back. Working copies are cloned into the target's
	 * aneList and each one is marked applied, which clears its own dirtiness. Only the
	 * build-settings flag is reset here; aneListAppliedToProjectSettings resets the list flag.
	 */
	public boolean forceApplyChangesTo(ANEProjectInfo aneProjectInfo, ArrayList<String> toBeAddedToAppXMLExtensionIds,ArrayList<String> toBeRemovedAppXMLExtensionIds) 
	{
		this.setBuildSettingChangePending(false);
		
		if(toBeAddedToAppXMLExtensionIds == null)
		{
			toBeAddedToAppXMLExtensionIds = new ArrayList<String>();
		}
		
		if(toBeRemovedAppXMLExtensionIds == null)
		{
			toBeRemovedAppXMLExtensionIds = new ArrayList<String>();
		}

		toBeAddedToAppXMLExtensionIds.clear();
		toBeRemovedAppXMLExtensionIds.clear();
		
		
		//Apply nativeSDK Paths
		if(this.nativeSDKPaths == null)
		{
			//There are no native SDK paths. Set the variable of clone to null
			if(aneProjectInfo.nativeSDKPaths != null)
			{
				// Clearing before dropping the reference also empties the map for any other holder
				// of that same map object.
				aneProjectInfo.nativeSDKPaths.clear();
			}
			aneProjectInfo.nativeSDKPaths = null;
		}
		else
		{
			aneProjectInfo.nativeSDKPaths = new HashMap<String, String>();
			aneProjectInfo.nativeSDKPaths.putAll(this.nativeSDKPaths);
		}
		
		
		// The target receives its own copy of the entry list, so later edits to the working copy's
		// entries reach the target only on the next apply.
		aneProjectInfo.anePathEntryList = (this.anePathEntryList == null ? null : new ArrayList<IClassPathEntry>(this.anePathEntryList));
		// From here this.aneList and the target's aneList are the same list object, so clearing
		// and refilling it below changes the target in place.
		this.aneList = aneProjectInfo.aneList;
		
		ArrayList<String> prevExistingANEs = new ArrayList<String>();
		if(aneList !=null)
		{
			//Store the information regarding the previously existing ANEs 
			//which is usedto check if any ANES has been removed and need to be updated in application.xml
			for (ANEInfo obj : aneList) 
			{
				prevExistingANEs.add(obj.getExtensionId());
			}
			// Ids are recorded before the list is cleared so that removals can be detected after
			// the rebuild.
			this.aneList.clear();
		}
		
		
		ArrayList<String> currentRequiredANEs = new ArrayList<String>();
		// With no working list, both this.aneList and the target's aneList become null, and every
		// previous id is reported for removal.
		if(this.aneWorkingCopyList != null) //we have a list to copy
		{
			//Recreate the ane List to be copied to the actual project
			if(aneList == null)
			{
				//Initiliaze the list again
				aneList = new ArrayList<ANEInfo>();
			}

			// Copy the content of the working list to the actual list
			for (ANEInfoWorkingCopy workingCopy : this.aneWorkingCopyList)
			{
				String extensionId = workingCopy.getExtensionId();
				currentRequiredANEs.add(extensionId);
				
				// Only ANEs chosen for the app XML are reported for addition, each id once, and
				// they are marked as referred so resetPackagingInformation will package them.
				if(workingCopy.isAddToXML())
				{
					if(toBeAddedToAppXMLExtensionIds.contains(extensionId) == false)
					{
						toBeAddedToAppXMLExtensionIds.add(extensionId);
					}
					workingCopy.setRefferredInApplicationXML(true);
				}


				aneList.add(workingCopy.clone()); 
				workingCopy.changesApplied();
			}
		}
		else
		{
			aneList = null;
		}
		
		aneProjectInfo.aneList = aneList;
		

		//Check if an Ane has been deleted ..in case remove the entry from applicationXML
		for (String prevExistingId: prevExistingANEs) 
		{
			// Removal is decided by extension id. For example, a target with ids A and B and
			// working copies A and C, where C is chosen for the app XML, yields added [C] and
			// removed [B]. An id that is still carried by another ANE is not removed.
			if(currentRequiredANEs.contains(prevExistingId) == false)
			{
				if(toBeRemovedAppXMLExtensionIds.contains(prevExistingId) == false)
				{
					toBeRemovedAppXMLExtensionIds.add(prevExistingId);
				}
			}
		}
		
		
		return true;
	}

	/**
	 * Returns false and leaves both the target and the output lists untouched when isDirty finds
	 * nothing to apply.
	 */
	public boolean applyChangesTo(ANEProjectInfo aneProjectInfo, ArrayList<String> toBeAddedToAppXMLExtensionIds,ArrayList<String> toBeRemovedAppXMLExtensionIds) 
	{
		if(this.isDirty() == false)
		{
			return false;
		}
		
		return this.forceApplyChangesTo(aneProjectInfo,toBeAddedToAppXMLExtensionIds,toBeRemovedAppXMLExtensionIds);
	}

	/**
	 * Either pending flag makes the copy dirty. Only when both are clear are the elements checked,
	 * and the first dirty working copy decides. With a null list and both flags clear, the result
	 * is false.
	 */
	public boolean isDirty() 
	{
		boolean changeApplicationNeeded = true;
		if((this.aneListChangePending == false) && (this.buildSettingChangesPending == false))
		{
			//false so reset it
			changeApplicationNeeded = false;

			//Check if any property of the elements in the working copy has been changed
			if(this.aneWorkingCopyList != null)
			{
				//Iterate Through the list to find out , if any property has been changed for any object
				for (ANEInfoWorkingCopy workingCopy : this.aneWorkingCopyList)
				{
					if(workingCopy.isDirty())
					{
						changeApplicationNeeded = true;
						break;
					}
				}
			}
		}
		return changeApplicationNeeded;
	}

	
	/**
	 * Supplies the tree rows: every working copy, followed by the placeholder entries that apply
	 * to this context. A placeholder is shown only if its display contexts include the context's
	 * display context. When it also carries platform ids, the context's current platform must be
	 * one of them; a null current platform hides it. Placeholders come out in HashMap order, which
	 * is not fixed.
	 */
	public ArrayList<Object> getChildDetails(ANEContext aneContext) 
	{
		ArrayList<Object> children = new ArrayList<Object>();
		
		if(aneWorkingCopyList != null)
		{
			for (ANEInfoWorkingCopy aneWorkingInfoObj : aneWorkingCopyList) 
			{
				children.add(aneWorkingInfoObj);
			}
		}
		
		if(invalidAnes != null)
		{
			ArrayList<ANEpathControl.DisplayContext> displayContexts;
			boolean addObj;
			Collection<InvalidAneInfo> invlaidAneObjects = invalidAnes.values();
			if(invlaidAneObjects != null)
			{
				for (InvalidAneInfo invalidAneInfo : invlaidAneObjects) 
				{
					displayContexts = invalidAneInfo.getDisplayContexts();
					if(displayContexts != null)
					{
						if(displayContexts.contains(aneContext.getDisplayContext()))
						{
							addObj = true; 
							ArrayList<String> invalidPlatformIds = invalidAneInfo.getCurrentPlatform();
							if(invalidPlatformIds != null)
							{
								if(aneContext.getCurrentPlatformId() == null || (invalidPlatformIds.contains(aneContext.getCurrentPlatformId())==false))
								{
									//Not in the list of invalid platforms
									addObj = false;
								}
							}
							if(addObj)
							{
								children.add(invalidAneInfo.getWorkingCopyObject());
							}
						}
					}
				}
			}
		}
		
		return children;
	}

	
	/**
	 * Looks only at the working list, so placeholder entries alone do not count as child data.
	 */
	public boolean hasChildData(ANEContext aneContext) 
	{
		return (aneWorkingCopyList != null ? (aneWorkingCopyList.size() != 0): false);
	}

	/**
	 * The icon is the same for every context.
	 */
	public Image getImage(ANEContext aneContext) 
	{
		return FlexImageDatabase.get("/icons/project/obj/library_obj.gif");
	}

	
	/**
	 * The label is a fixed string for every context.
	 */
	public String getText(ANEContext aneContext) 
	{
		return "Ane List";
	}

	
	/**
	 * Lists the extension ids of ANEs chosen for the app XML, in list order. Unlike
	 * forceApplyChangesTo, a repeated id appears more than once.
	 */
	public ArrayList<String> getANEsToBeAddedToAppXML() 
	{
		ArrayList<String> extensionIds = new ArrayList<String>();
		
		if(aneWorkingCopyList != null)
		{
			//Add extension id
			for (ANEInfoWorkingCopy aneWorkingInfoObj : aneWorkingCopyList) 
			{
				if(aneWorkingInfoObj.isAddToXML())
				{
					extensionIds.add(aneWorkingInfoObj.getExtensionId());
				}
			}
		}
		
		return extensionIds;
	}


	/**
	 * Turns packaging on for the given platform on each ANE that matches a given path; it never
	 * turns packaging off. Null or blank paths are skipped and not reported. Paths with no
	 * matching ANE are returned so the caller can create placeholders; the array is empty when all
	 * matched.
	 */
	public IPath[] setPackagingNeeedANEs(IPath[] anePaths, String platformid)
	{
		ANEInfoWorkingCopy infoObj = null;
		this.lastChangedPlatformid = platformid;
		ArrayList<IPath> notFoundAnePath = new ArrayList<IPath>();
		
		if(anePaths != null && anePaths.length != 0)
		{
			for (IPath anePath : anePaths) 
			{
				if(anePath != null && anePath.toOSString().trim().length() != 0)
				{
					infoObj = getMatchingANE(anePath);
					if(infoObj != null)
					{
						infoObj.setPackagingNeeded(platformid, true,false);
					}
					else
					{
						notFoundAnePath.add(anePath);
					}
				}
			}
		}
		
		return notFoundAnePath.toArray(new IPath[0]);
	}

	/**
	 * Requires an exact segment match. For example, a stored /a/b/x.ane and a query /a/b/x.ane
	 * match with 3 of 3 segments. A query /a/b matches 2 segments, which equals its own count but
	 * not the stored count of 3, so it is rejected. matchingFirstSegments ignores device ids.
	 */
	private ANEInfoWorkingCopy getMatchingANE(IPath anePath)
	{
		if(anePath == null || aneWorkingCopyList == null)
		{
			return null;
		}
		
		IPath nativeExtensionPath;
		int matchingFirstSegmentsCount;
		
		for (ANEInfoWorkingCopy aneWorkingInfoObj : aneWorkingCopyList) 
		{
			nativeExtensionPath = aneWorkingInfoObj.getNativeExtensionPath();
			if(nativeExtensionPath != null)
			{
				matchingFirstSegmentsCount = nativeExtensionPath.matchingFirstSegments(anePath);
				if(matchingFirstSegmentsCount == anePath.segmentCount() && matchingFirstSegmentsCount == nativeExtensionPath.segmentCount())
					{
						return aneWorkingInfoObj;
					}
			}
		}
		return null;
	}

	/**
	 * Returns null for a project that is not applicable, the same value as when nothing is
	 * packaged.
	 */
	public IPath[] getANEstoPackage(IActionScriptProject project,String buildTargetId) 
	{
		if(this.isProjectApplicable(project))
		{
			return this.getANEstoPacakge(buildTargetId);
		}
		return null;
	}

	 
	 /**
	  * Collects the paths of ANEs packaged for the build target in list order, and returns null
	  * rather than an empty array when there are none; applyBuildSettings replaces that null with
	  * an empty array.
	  */
	 public IPath[] getANEstoPacakge(String buildTargetId) 
	 {
		 ArrayList<IPath> requiredANEPaths = new ArrayList<IPath>();
		 
			if(this.aneWorkingCopyList != null)
			{
				for (ANEInfo infoObj : aneWorkingCopyList) 
				{
					if(infoObj.isPackagingNeeded(buildTargetId))
					{
						requiredANEPaths.add(infoObj.getNativeExtensionPath());
					}
				}
			}
			
			if(requiredANEPaths.size() != 0)
			{
				return requiredANEPaths.toArray(new IPath[0]);
			}
			return null;
		}
	 
	 /**
	  * Works like getANEstoPacakge but returns the ANE objects, and null when none are packaged
	  * for the platform.
	  */
	 private ANEInfo[] getAneFilesToPackage(String platformId)
	 {
		 ArrayList<ANEInfo> requiredANEFiles = new ArrayList<ANEInfo>();
			if(this.aneWorkingCopyList != null)
			{
				for (ANEInfo infoObj : aneWorkingCopyList) 
				{
					if(infoObj.isPackagingNeeded(platformId))
					{
						requiredANEFiles.add(infoObj);
					}
				}
			}
			
			if(requiredANEFiles.size() != 0)
			{
				return requiredANEFiles.toArray(new ANEInfo[0]);
			}
			return null;
	 }
	 

	public String[] getANEIdsNeededPackage(IActionScriptProject project, String platformId) 
	{
		return getANEIdsNeededPackage(project, platformId,null);
	}

	/**
	 * Returns each extension id packaged for the platform once. For example, two packaged ANEs
	 * with id x and one with id y give [x, y]. A non-null platform name also drops ANEs that do
	 * not support it. The result is null when no id qualifies, not an empty array.
	 */
	public String[] getANEIdsNeededPackage(IActionScriptProject project, String platformId,String nativeExtensionPlatformName) 
	{
			ArrayList<String> requiredANEIds = new ArrayList<String>();
			String extensionId;
			if(this.aneWorkingCopyList != null)
			{
				for (ANEInfo infoObj : aneWorkingCopyList) 
				{
					extensionId = infoObj.getExtensionId();
					if(infoObj.isPackagingNeeded(platformId) &&  requiredANEIds.contains(extensionId) == false )
					{
						if(nativeExtensionPlatformName == null || infoObj.isNativeExtensionPlatformSupproted(nativeExtensionPlatformName))
						{
							//Add the extension ID to the list to be returned
							requiredANEIds.add(extensionId);
						}
						
					}
				}
			}
			
			if(requiredANEIds.size() != 0)
			{
				return requiredANEIds.toArray(new String[0]);
			}
			return null;
	}

	public String getLastChangedPlatformId() 
	{
		return this.lastChangedPlatformid;
	}


	/**
	 * Sets the same packaging state on every ANE for the platform; the last-changed platform is
	 * recorded only when a list exists.
	 */
	public void setPackagingNeededforAllANes(String platformid, boolean packageRequirementStatus) 
	{
		if(aneWorkingCopyList != null)
		{
			lastChangedPlatformid = platformid;
			for (ANEInfoWorkingCopy infoObj : this.aneWorkingCopyList)
			{
				infoObj.setPackagingNeeded(platformid, packageRequirementStatus,false);
			}
		}
		
	}


	/**
	 * Rebuilds the platform's packaging from usage. An ANE is packaged only when its usage value
	 * is 1 and it is referred in the app XML; every other ANE, including those with usage 0 or -1,
	 * is set to not packaged.
	 */
	public void resetPackagingInformation(String platformid) 
	{
		if(aneWorkingCopyList != null)
		{
			this.lastChangedPlatformid = platformid;
			for (ANEInfoWorkingCopy infoObj : this.aneWorkingCopyList)
			{
				if(infoObj.isUsedInApplication() == 1)
				{
					//check, if this ane has an entry in the applicationXMl. if it does, set the packaging need to true
					if(infoObj.isReferredInApplicationXML())
					{
						infoObj.setPackagingNeeded(platformid, true,false);
					}
					else
					{
						infoObj.setPackagingNeeded(platformid, false,false);
					}
				}
				else
				{
					infoObj.setPackagingNeeded(platformid, false,false);
				}
			}
		}
		
	}

	/**
	 * Marks which ANEs the compiled definitions use. It skips the work when the same file was
	 * already analysed with the same compilation token, and does nothing for a null file or a file
	 * without a full path. Each definition string is matched against the OS path string of the ANE
	 * paths. Usage is first reset to 0 for all ANEs, so one analysis replaces the previous result.
	 */
	public void analyseProjectUsage(IActionScriptProject project, IFile targetFile,int latestCompilationToken,String[] definitions)
	{
		//Analyse only if the file has been modified
		boolean analysisNeeded = false;
		String targetFilePath = "";
		if(targetFile != null)
		{
			if(targetFile.getFullPath() != null)
			{
				analysisNeeded = true;
				targetFilePath = targetFile.getFullPath().toOSString();
				if((this.lastAnalysedFilePath != null) &&(this.lastAnalysedFilePath.equals(targetFilePath)))
				{
					//same file
					if(latestCompilationToken == this.lastAnalysedToken)
					{
						analysisNeeded = false;
					}
				}
			}
		}
		
		if(analysisNeeded)
		{
			HashMap<String, ANEInfoWorkingCopy> aneInfoMapObject = this.intANEMap();
			ANEInfoWorkingCopy requriedANEInfo;
			// definitions must be non-null once analysis runs, because its length is read here.
			for (int i = 0; i < definitions.length; i++)
			{
				requriedANEInfo = aneInfoMapObject.get(definitions[i]);
				if(requriedANEInfo != null)
				{
					requriedANEInfo.setUsedInCurrentApplication(1);
				}
			}
			
			// Stored only after the analysis succeeds, so the next call with the same file and
			// token is skipped.
			this.lastAnalysedFilePath = targetFilePath;
			this.lastAnalysedToken = latestCompilationToken;
		}
	}


	/**
	 * Builds a lookup keyed by the OS path string of each ANE's path and resets every usage value
	 * to 0 as a side effect. If two ANEs share a path, the later one wins in the map.
	 */
	private HashMap<String, ANEInfoWorkingCopy> intANEMap() 
	{
		HashMap<String, ANEInfoWorkingCopy> requriedMap  = new HashMap<String, ANEInfoWorkingCopy>();
		
		if(aneWorkingCopyList != null)
		{
			//Create the Map to avoid looping
			for (ANEInfoWorkingCopy infoObj : aneWorkingCopyList) 
			{
				infoObj.setUsedInCurrentApplication(0);
				requriedMap.put(infoObj.getNativeExtensionPath().toOSString(), infoObj);
			}
		}
		
		return requriedMap;
	}


	/**
	 * Sets every ANE's usage to 0. The last-analysed file and token are kept, so a later
	 * analyseProjectUsage with the same pair is still skipped.
	 */
	public void resetProjectUsage(IFile targetFile, int latestToken) 
	{
		if(aneWorkingCopyList != null)
		{
			//Iterate over the list and reset the variable
			for (ANEInfoWorkingCopy infoObj : aneWorkingCopyList)
			{
				infoObj.setUsedInCurrentApplication(0);
			}
		}		
	}


	/**
	 * Writes the ANE paths to package and the native SDK path for the build target. When
	 * buildTargetSettings is given, it is edited in place and saving is left to the caller. When
	 * it is null, a clone of the project settings is edited and saved through
	 * setProjectDescription. If no Apollo settings can be obtained, the method returns without
	 * changing anything, and the build-settings flag stays set.
	 */
	public void applyBuildSettings(IActionScriptProject project,IMutableApolloBuildTargetSettings buildTargetSettings, String buildTargetId) 
	{
		boolean applySettings = false;
		IMutableActionScriptProjectSettings projectSettingsClone = null;
		if(buildTargetSettings == null)
		{
			projectSettingsClone = project.getProjectSettingsClone();
			if(project != null && projectSettingsClone != null)
			{
				applySettings = true;
				IMutableActionScriptBuildTargetSettings buildSettings = projectSettingsClone.getBuildTargetSettingsClone(buildTargetId);
				if(buildSettings instanceof IMutableApolloBuildTargetSettings)
				{
					buildTargetSettings = (IMutableApolloBuildTargetSettings) buildSettings;
				}
			}	
		}
		
		if(buildTargetSettings == null)
		{
			return;
		}

		//get the new list of AnePaths
		IPath[] anePaths = this.getANEstoPackage(project, buildTargetId);
		
		// Marks the settings as carrying ANE packaging even when the path list ends up empty.
		buildTargetSettings.setIsANEPacakgeApplied(true);
		
		//Apply the new settings
		if(anePaths != null)
		{
			buildTargetSettings.setANEPaths(anePaths);
		}
		else
		{
			buildTargetSettings.setANEPaths(new Path[0]);
		}

		//Apply the native SDK Path
		if(buildTargetSettings instanceof IMutableMultiPlatformBuildTargetSettings)
		{
			((IMutableMultiPlatformBuildTargetSettings) buildTargetSettings).setNativeSDKPathString(this.getNativeSDKFolderPath(buildTargetId));
		}

		if(applySettings)
		{
			projectSettingsClone.setBuildTargetSettings(buildTargetId, buildTargetSettings);
			setProjectDescription(project, projectSettingsClone);
		}
		
		// Cleared only after the settings are written, so an early return leaves the copy dirty.
		this.setBuildSettingChangePending(false);
		
	}
	
	/**
	 * Runs the save under a progress dialog on the UI thread (fork false), which cannot be
	 * cancelled, so it needs an active workbench window. The result is passed through an array
	 * because the anonymous runnable can only change a final local. The array starts as true, so
	 * only a CoreException inside the runnable, which is logged, makes the result false.
	 */
	protected boolean setProjectDescription(final IActionScriptProject project, final IMutableActionScriptProjectSettings description)
	{
		final boolean[] result = new boolean[]{true};
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try
		{
			dialog.run(false, false, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
				{
					try 
					{
						project.setProjectDescription(description, monitor);
					} 
					catch (CoreException e) 
					{
						GlobalLog.log("Could not set project description", e);
						result[0] = false;
					}
				}
				
			});
		}
		catch(InvocationTargetException ex) 
		{
			
		} 
		catch(InterruptedException ex) 
		{
			
		}
		
		return result[0];
	}


	//Other details getters
	public ArrayList<IPath> getANEPaths()
	{
		// Returns every ANE path in list order, packaged or not, in a new list.
		ArrayList<IPath> presentANEPaths = new ArrayList<IPath>();
		if(aneWorkingCopyList!= null)
		{
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList)
			{
				presentANEPaths.add(copyObj.getNativeExtensionPath());
			}
		}
		return presentANEPaths;
	}
	
	/**
	 * True as soon as one ANE has usage 1; a null or empty list gives false.
	 */
	public boolean isAnyANEUsedInApplication()
	{
		if(this.aneWorkingCopyList != null)
		{
			for (ANEInfoWorkingCopy copyObj : this.aneWorkingCopyList) 
			{
				if(copyObj.isUsedInApplication() == 1)
				{
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isANEUsageDetailsKnown()//returns false if the usage of any ANE is unknown
	{
		// -1 is the unknown usage marker here; a null or empty list counts as known.
		if(this.aneWorkingCopyList != null)
		{
			for (ANEInfoWorkingCopy copyObj : this.aneWorkingCopyList) 
			{
				if(copyObj.isUsedInApplication() == -1)
				{
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Checks the native SDK folder for the target first. Then every ANE is checked with the build
	 * target passed as both the packaging and the launching platform, and the first error makes
	 * the result false.
	 */
	public boolean isCurrentAnePackagingValid(IAIRBasedProject project, String buildTargetId)
	{
		//Check for the validity of the native SDk path usage on this platform
		if(isNativeSDKFolderPathValid(buildTargetId) == false)
		{
			return false;
		}

		if(this.aneWorkingCopyList != null)
		{
			for (ANEInfoWorkingCopy copyObj : this.aneWorkingCopyList) 
			{
				//Check for whether there are any platforms on which the ane wont work
				if(copyObj.hasPackagingError(project, buildTargetId, buildTargetId))
				{
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Re-initializes each working copy in place; it does not set pending flags or fire an event.
	 */
	public void refreshCurrentANEDetails() 
	{
		//Refresh the list..re-initialze
		if(this.aneWorkingCopyList != null)
		{
			for (ANEInfoWorkingCopy copyObj : this.aneWorkingCopyList) 
			{
				copyObj.initilze();
			}
		}
	}

	/**
	 * Applies the single-platform adjustment once for each id, in order; a null list does nothing.
	 */
	public void adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(ArrayList<String> platformIds)
	{
		if(platformIds != null)
		{
			for(String platformId: platformIds)
			{
				this.adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(platformId);
			}
		}
		
	}
	
	/**
	 * When an ANE is packaged for a platform it does not support, packaging moves to the first
	 * other ANE with the same extension id that does support it. For example, if A1 (id x) is
	 * packaged for the platform without supporting it and A2 (id x) supports it, A2 becomes
	 * packaged and A1 is unpackaged. When the loop later reaches A2, the id is marked processed
	 * and later ANEs with that id are skipped.
	 */
	public void adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(String platformId)
	{
		if(this.aneWorkingCopyList != null)
		{
			ArrayList<String> processedAExtensionIds = new ArrayList<String>();
			for (ANEInfoWorkingCopy copyObj : this.aneWorkingCopyList)
			{
				String extensioId = copyObj.getExtensionId();
				if(!(processedAExtensionIds.contains(extensioId)))
				{
					if(copyObj.isPackagingNeeded(platformId))
					{
						if(copyObj.isTargetSupproted(platformId) == false)
						{
							//check if any other ane id with the same extension is packged for this platform 
							ArrayList<ANEInfoWorkingCopy> matchingExtensions = this.getExtensionsWithSameId(extensioId);
							if(matchingExtensions != null)
							{
								// The list is newly built by getExtensionsWithSameId, so removing
								// the current ANE here only leaves the other candidates and does
								// not change the working list.
								matchingExtensions.remove(copyObj);
								if(matchingExtensions.size()> 0)
								{
									ANEInfoWorkingCopy platoformSupportedAne = this.findFirstPlatformSupportedAne(matchingExtensions,platformId);
									if(platoformSupportedAne !=null)
									{
										platoformSupportedAne.setPackagingNeeded(platformId, true,false);
										copyObj.setPackagingNeeded(platformId, false,false);
									}
								}
							}
						}
						else
						{
							//If no else , then no more ANEs with this id need to be checked
							processedAExtensionIds.add(extensioId);
						}
					}
				}
			}
		}
	}

	/**
	 * Picks the first ANE in list order that supports the platform, or null if none does.
	 */
	private ANEInfoWorkingCopy findFirstPlatformSupportedAne(ArrayList<ANEInfoWorkingCopy> matchingExtensions, String platformId) 
	{
		if(matchingExtensions != null)
		{
			for (ANEInfoWorkingCopy copyObj : matchingExtensions) 
			{
				if(copyObj.isTargetSupproted(platformId))
				{
					return copyObj;
				}
			}
			
		}
		return null;
	}

	//Get List of ANEs with same ID (extension ID.)
	private ArrayList<ANEInfoWorkingCopy> getExtensionsWithSameId(String extensioId) 
	{
		// Always returns a new list, empty for a null id; ANEs with a null extension id are
		// skipped.
		ArrayList<ANEInfoWorkingCopy> matchingExtensions = new ArrayList<ANEInfoWorkingCopy>();
		if(extensioId != null)
		{
			if(this.aneWorkingCopyList != null)
			{
				for (ANEInfoWorkingCopy copyObj : this.aneWorkingCopyList) 
				{
					if(copyObj != null && copyObj.getExtensionId() != null)
					{
						if(copyObj.getExtensionId().equals(extensioId))
						{
							matchingExtensions.add(copyObj);
						}
					}
				}
				
			}
		}
		return matchingExtensions;
	}

	/**
	 * Builds the packaging status for a build. An error is found when the native SDK folder is
	 * invalid, when isCurrentAnePackagingValid fails, or, if the launch platform differs, when any
	 * ANE has an error for the launch platform. When launching on the native AIR platform, the
	 * caller's special message is replaced with one naming the packaging platform. The error text
	 * is the base message plus the special message separated by blank lines.
	 */
	public IStatus getAnePackagingErrorMessage(IAIRBasedProject project,String packagingPlatformId, String launchingPlatformId,String specialMessage)
	{
		boolean errorFound = false;
		
		//Check for the native Sdk path usage issue
		if(this.isNativeSDKFolderPathValid(packagingPlatformId) == false)
		{
			errorFound = true;
		}

		
		if(this.isCurrentAnePackagingValid(project, packagingPlatformId) == false)
		{
			errorFound = true;
		}
		
		if(this.aneWorkingCopyList != null)
		{
			
			//Some Anes might work on the build target(packaging Platform) but not in the the launch Platform for so only that would be highlighted
				if(launchingPlatformId != null && (launchingPlatformId.equals(packagingPlatformId) == false))
				{
					for (ANEInfoWorkingCopy copyObj : this.aneWorkingCopyList) 
					{
						if(copyObj.hasPackagingError(project, packagingPlatformId, launchingPlatformId))
						{
							errorFound = true;
							break;
						}
					}
					//Use a special message to be appended to the error
					if(errorFound)
					{
						//Check if it is launched on the native platform
						if(launchingPlatformId.equals("com.adobe.flexbuilder.project.air.native"))
						{
							specialMessage = Messages.format("ANE.VALIDATION.PACKAGING_ERROR_ADL_SPECIAL", new String[]{AneUtils.gePlatformDisplayName(packagingPlatformId)});
						}
					}
				}

			String combinedMessage = "";
			if(errorFound)
			{
				combinedMessage = Messages.getString("ANE.VALIDATION.PACKAGING_ERROR");
				
				// A null or blank special message adds nothing, so the status then carries only
				// the base error text.
				if((specialMessage != null )&&(specialMessage.trim().length() != 0))
				{
					combinedMessage += "\n\n" + specialMessage + "\n";
				}
				
			}
			
			if((combinedMessage!= null) && (combinedMessage.trim().length() != 0))
			{
				return new Status(IStatus.ERROR,"ane packaging",combinedMessage);
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * A platform with no registered handler accepts any native SDK path.
	 */
	private boolean isNativeSDKFolderPathUsageValidOnPlatform(String platformID, String sdkPath)
	{
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformID);
		if(platformANEHandler != null)
		{
			return platformANEHandler.isNativeSDKFolderPathUsageValid(sdkPath);
		}
		return true;
	}
	
	private ArrayList<ANEInfoWorkingCopy> getANEstoBePackagedWithSameExtensionId(String extesnionId,String platformId)
	{
		// Placeholder (dummy) objects are left out, so a missing ANE never counts toward a
		// duplicate-id group.
		ArrayList<ANEInfoWorkingCopy> repeatedExtensions = new ArrayList<ANEInfoWorkingCopy>();
		
		if(aneWorkingCopyList != null)
		{
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) 
			{
				if(copyObj.isErrorDummyObject() == false)
				{
					if(copyObj.isPackagingNeeded(platformId))
					{
						if(copyObj.getExtensionId().equals(extesnionId))
						{
							repeatedExtensions.add(copyObj);
						}
					}
				}
			}
		}
		return repeatedExtensions;
	}
	
	/**
	 * currentInitializerOrFinalizer is read before the packaging check and may be null for an ANE
	 * that declares none.
	 */
	private ArrayList<ANEInfoWorkingCopy> getANEstoBePackagedWithSameInitializerOrFinalizer(String intializerOrFinalizer,String platformId,boolean isInitializer)
	{
		// The search value is the receiver of equals, so it must not be null; the analyse method
		// passes only non-blank names.
		ArrayList<ANEInfoWorkingCopy> repeatedExtensions = new ArrayList<ANEInfoWorkingCopy>();
		String currentInitializerOrFinalizer;
		if(aneWorkingCopyList != null)
		{
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) 
			{
				if(copyObj.isErrorDummyObject() == false)
				{
					currentInitializerOrFinalizer = copyObj.getInitializerOrFinalizerClassName(platformId, isInitializer);
					if(copyObj.isPackagingNeeded(platformId))
					{
						if(intializerOrFinalizer.equals(currentInitializerOrFinalizer))
						{
							repeatedExtensions.add(copyObj);
						}
					}
				}
			}
		}
		return repeatedExtensions;
	}

	private ArrayList<ANEInfoWorkingCopy> getANEstoBePackagedWithSameNativeLibrary(String nativeLibrary, String platformId) 
	{
		ArrayList<ANEInfoWorkingCopy> repeatedExtensions = new ArrayList<ANEInfoWorkingCopy>();
			// A null or blank library name returns an empty list at once, so ANEs without a native
			// library never form a group.
			if(aneWorkingCopyList != null && nativeLibrary !=null&&(nativeLibrary.trim().length() != 0))
			{
				String currnetNativeLibrary;
				for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) 
				{
					if(copyObj.isErrorDummyObject() == false)
					{
						// currnetNativeLibrary may be null for an ANE that declares no native
						// library, so it is the argument of the comparison.
						currnetNativeLibrary = copyObj.getNativeLibraryName(platformId);
						if(copyObj.isPackagingNeeded(platformId))
						{
							if(nativeLibrary.equals(currnetNativeLibrary))
							{
								repeatedExtensions.add(copyObj);
							}
						}
					}
				}
			}
			return repeatedExtensions;
	}


	/**
	 * Runs four checks in a fixed order: extension id, initializer, finalizer and native library.
	 * Each check first clears its flag on ANEs whose id is not packaged, then sets or clears the
	 * flag on the packaged ones.
	 */
	public void analyseInterAneRelationshipSettings(IActionScriptProject actionScriptProject, ArrayList<String> platformIds) 
	{
		this.analyseMultipleANEwithSameIdPackagingError(actionScriptProject, platformIds);
		this.analyseMultipleANEwithSameInitializerOrFinalizerPackagingError(actionScriptProject, platformIds,true);
		this.analyseMultipleANEwithSameInitializerOrFinalizerPackagingError(actionScriptProject, platformIds,false);
		this.analyseMultipleANEwithSameNativeLibraryPackagingError(actionScriptProject, platformIds);
	}

	/**
	 * Checks each platform separately. For every extension id packaged there, the ANEs sharing it
	 * are gathered: two or more are all flagged, and exactly one has its flag cleared. For
	 * example, packaged ids x, x and y flag both x ANEs and clear the y ANE.
	 */
	private void analyseMultipleANEwithSameIdPackagingError(IActionScriptProject actionScriptProject,ArrayList<String> platformIds)
	{
		String[] aneIdsNeededPackage;
		ArrayList<ANEInfoWorkingCopy> anestoBePackagedWithSameExtensionId;
		String extesnionId;
		if(platformIds == null)
		{
			return;
		}
		
		for (String platformId : platformIds) 
		{
			aneIdsNeededPackage = this.getANEIdsNeededPackage(actionScriptProject, platformId);
			// Clearing runs before the groups are built, so an ANE that was flagged earlier but is
			// no longer packaged loses its stale flag.
			this.clearMulipleAneWithSameExtensionIdInfoForUnpackedANes(aneIdsNeededPackage,platformId);
			if(aneIdsNeededPackage != null && aneIdsNeededPackage.length != 0)
			{
				for (int i = 0; i < aneIdsNeededPackage.length; i++) 
				{
					extesnionId = aneIdsNeededPackage[i];
					anestoBePackagedWithSameExtensionId = this.getANEstoBePackagedWithSameExtensionId(extesnionId, platformId);
					if(anestoBePackagedWithSameExtensionId != null)
					{
						if(anestoBePackagedWithSameExtensionId.size() > 1)
						{
							this.setMultipleAneWithSameExtensionIdPackagingErrorInfo(anestoBePackagedWithSameExtensionId,platformId);
						}// More that one ANE with same ID is present in the list
						else if(anestoBePackagedWithSameExtensionId.size() == 1)
						{
							anestoBePackagedWithSameExtensionId.get(0).clearMultipleAneWithSameExtensionIDPackagingErrorInfo(platformId);
						}
					}
				}
			}
		}
	}

	/**
	 * Unlike the extension-id check, this one starts from each packaged ANE. A library shared by n
	 * ANEs is grouped n times, each time with the same result: all flagged if n is above one.
	 */
	private void analyseMultipleANEwithSameNativeLibraryPackagingError(IActionScriptProject actionScriptProject,ArrayList<String> platformIds)
	{
		String nativeLibrary;
		String[] aneIdsNeededPackage;
		ANEInfo[] anEstoPackage;
		ArrayList<ANEInfoWorkingCopy> anestoBePackagedWithSameLibrary;
		ANEInfo currentObj;
		
		if(platformIds == null)
		{
			return;
		}
		
		for (String platformId : platformIds) 
		{
			aneIdsNeededPackage = this.getANEIdsNeededPackage(actionScriptProject, platformId);
			
			this.clearRepeatedNativeLibraryInfoForUnpackedANes(aneIdsNeededPackage,platformId);
			
			if(aneIdsNeededPackage != null && aneIdsNeededPackage.length != 0)
			{
				anEstoPackage = this.getAneFilesToPackage(platformId);
				if(anEstoPackage != null && anEstoPackage.length != 0)
				{
					for(int i =0;i<anEstoPackage.length;i++)
					{
						currentObj = anEstoPackage[i];
						nativeLibrary = currentObj.getNativeLibraryName(platformId);
						if(nativeLibrary != null && nativeLibrary.trim().length() != 0)
						{
							//Find all the anes to be packged with same Native libray 
							anestoBePackagedWithSameLibrary = null;
							anestoBePackagedWithSameLibrary = this.getANEstoBePackagedWithSameNativeLibrary(nativeLibrary, platformId);
							
							if(anestoBePackagedWithSameLibrary != null)
							{
								if(anestoBePackagedWithSameLibrary.size() > 1)
								{
									this.setMultipleAneWithSameNativeLibraryPackagingErrorInfo(anestoBePackagedWithSameLibrary,platformId);
								}// More that one ANE with same native library is present in the list
								else if(anestoBePackagedWithSameLibrary.size() == 1)
								{
									anestoBePackagedWithSameLibrary.get(0).clearMultipleAneWithSameNativeLibraryPackagingErrorInfo(platformId);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Works like the native-library check, but compares the initializer class names when
	 * isInitializer is true and the finalizer names when it is false, and sets or clears the
	 * matching flag.
	 */
	public void analyseMultipleANEwithSameInitializerOrFinalizerPackagingError(IActionScriptProject actionScriptProject, ArrayList<String> platformIds,boolean isInitializer) 
	{
		String intializerOrFinalizer;
		String[] aneIdsNeededPackage;
		ANEInfo[] anEstoPackage;
		ArrayList<ANEInfoWorkingCopy> anestoBePackagedWithSameInitializerOrFinalizer;
		ANEInfo currentObj;
		
		if(platformIds == null)
		{
			return;
		}
		
		for (String platformId : platformIds) 
		{
			aneIdsNeededPackage = this.getANEIdsNeededPackage(actionScriptProject, platformId);
			
			this.clearRepeatedInitializerOrFinalizerInfoForUnpackedANes(aneIdsNeededPackage,platformId,isInitializer);
			
			if(aneIdsNeededPackage != null && aneIdsNeededPackage.length != 0)
			{
				anEstoPackage = this.getAneFilesToPackage(platformId);
				if(anEstoPackage != null && anEstoPackage.length != 0)
				{
					for(int i =0;i<anEstoPackage.length;i++)
					{
						currentObj = anEstoPackage[i];
						intializerOrFinalizer = currentObj.getInitializerOrFinalizerClassName(platformId,isInitializer);
						if(intializerOrFinalizer != null && intializerOrFinalizer.trim().length() != 0)
						{
							//Find all the anes to be packged with same initializer or finalizer
							anestoBePackagedWithSameInitializerOrFinalizer = null;
							anestoBePackagedWithSameInitializerOrFinalizer = this.getANEstoBePackagedWithSameInitializerOrFinalizer(intializerOrFinalizer, platformId,isInitializer);
							
							if(anestoBePackagedWithSameInitializerOrFinalizer != null)
							{
								if(anestoBePackagedWithSameInitializerOrFinalizer.size() > 1)
								{
									this.setMultipleAneWithSameInitializerOrFinalizerPackagingErrorInfo(anestoBePackagedWithSameInitializerOrFinalizer,platformId,isInitializer);
								}// More that one ANE with same initializer is present in the list
								else if(anestoBePackagedWithSameInitializerOrFinalizer.size() == 1)
								{
									if(isInitializer)
									{
										anestoBePackagedWithSameInitializerOrFinalizer.get(0).clearMultipleAneWithSameInitializerPackagingErrorInfo(platformId);
									}
									else
									{
										anestoBePackagedWithSameInitializerOrFinalizer.get(0).clearMultipleAneWithSameFinalizerPackagingErrorInfo(platformId);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Chooses the code for the initializer or finalizer flag, as listed in the comment on the
	 * shared routine.
	 */
	private void clearRepeatedInitializerOrFinalizerInfoForUnpackedANes(String[] aneIdsNeededPackage,String platformId,boolean isInitializer)
	{
		if(isInitializer)
		{
			clearInterANERelationshipInfoForUnpackedANes(aneIdsNeededPackage, platformId, 2);
		}
		else
		{
			clearInterANERelationshipInfoForUnpackedANes(aneIdsNeededPackage, platformId, 3);
		}
	}
	
	
	private void clearRepeatedNativeLibraryInfoForUnpackedANes(String[] aneIdsNeededPackage,String platformId) 
	{
		clearInterANERelationshipInfoForUnpackedANes(aneIdsNeededPackage, platformId, 4);
	}

	
	// typeOfInfo: 0 extension id, 2 initializer, 3 finalizer, 4 native library
	private void clearInterANERelationshipInfoForUnpackedANes(String[] aneIdsNeededPackage1,String platformId,int typeOfInfo)
	{
		// getANEIdsNeededPackage returns null when nothing is packaged for the platform, and in
		// that case this method returns before clearing any flag.
		if(aneIdsNeededPackage1 == null)
		{
			return;
		}
		// The ids are copied into a list so that contains can be used for each ANE below.
		ArrayList<String> aneIdsNeededPackage = new ArrayList<String>();
		
		for (int i = 0; i < aneIdsNeededPackage1.length; i++)
		{
			aneIdsNeededPackage.add(aneIdsNeededPackage1[i]);
		}
		
		if(aneWorkingCopyList != null)
		{
			String currentExtensionId;
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) 
			{
				currentExtensionId = copyObj.getExtensionId();
				// The test is by extension id, so an unpackaged ANE whose id is shared with a
				// packaged ANE keeps its flag.
				if(!(aneIdsNeededPackage.contains(currentExtensionId)))
				{
					//This element is not packaged to be packged now. so clear the multiple ane with same id info for this element now
					if(typeOfInfo == 0)
					{
						copyObj.clearMultipleAneWithSameExtensionIDPackagingErrorInfo(platformId);
					}
					else if(typeOfInfo == 2)
					{
						copyObj.clearMultipleAneWithSameInitializerPackagingErrorInfo(platformId);
					}
					else if(typeOfInfo == 3)
					{
						copyObj.clearMultipleAneWithSameFinalizerPackagingErrorInfo(platformId);
					}
					else if(typeOfInfo == 4)
					{
						copyObj.clearMultipleAneWithSameNativeLibraryPackagingErrorInfo(platformId);
					}
				}
			}
		}
	
	}
	
	private void clearMulipleAneWithSameExtensionIdInfoForUnpackedANes(String[] aneIdsNeededPackage1,String platformId)
	{
		this.clearInterANERelationshipInfoForUnpackedANes(aneIdsNeededPackage1 ,platformId,0);
	}

	/**
	 * Flags every member of a duplicate-id group for the platform.
	 */
	private void setMultipleAneWithSameExtensionIdPackagingErrorInfo(ArrayList<ANEInfoWorkingCopy> anEstoBePackagedWithSameExtensionId, String platformId) 
	{
		for (ANEInfoWorkingCopy aneInfoWorkingCopy : anEstoBePackagedWithSameExtensionId) 
		{
			aneInfoWorkingCopy.setMultipleAneWithSameExtensionIDPackagingErrorInfo(platformId);
		}
	}

	/**
	 * Flags every member of the group with the initializer or the finalizer error, as
	 * isInitializer selects.
	 */
	private void setMultipleAneWithSameInitializerOrFinalizerPackagingErrorInfo(ArrayList<ANEInfoWorkingCopy> anEstoBePackagedWithSameExtensionId, String platformId,boolean isInitializer) 
	{
		for (ANEInfoWorkingCopy aneInfoWorkingCopy : anEstoBePackagedWithSameExtensionId) 
		{
			if(isInitializer)
			{
				aneInfoWorkingCopy.setMultipleAneWithSameInitializerPackagingErrorInfo(platformId);
			}
			else
			{
				aneInfoWorkingCopy.setMultipleAneWithSameFinalizerPackagingErrorInfo(platformId);
			}
		}
	}

	/**
	 * Flags every member of a group that shares a native library on the platform.
	 */
	private void setMultipleAneWithSameNativeLibraryPackagingErrorInfo(ArrayList<ANEInfoWorkingCopy> anestoBePackagedWithSameLibrary,String platformId)
	{
		for (ANEInfoWorkingCopy aneInfoWorkingCopy : anestoBePackagedWithSameLibrary) 
		{
			aneInfoWorkingCopy.setMultipleAneWithSameNativeLibraryPackagingErrorInfo(platformId);
		}		
	}

	/**
	 * Keeps the requested paths that equal the path of some working copy, in the order requested.
	 * The test uses IPath equality, not the segment match that getMatchingANE uses. A null working
	 * list gives an empty result; otherwise the requested array must be non-null.
	 */
	public IPath[] validatePresenceOfANEstoPackage(IPath[] requriedANEPathList) 
	{
		ArrayList<IPath> validAnes = new ArrayList<IPath>();
		ArrayList<IPath> existingAnes = new ArrayList<IPath>();
		
		if(this.aneWorkingCopyList != null)
		{
			for (ANEInfoWorkingCopy workingCopyObj : aneWorkingCopyList)
			{
				existingAnes.add(workingCopyObj.getNativeExtensionPath());
			}
			
			//Iterate over the old list and fill the valid anes
			IPath passedPath;
			for (int i = 0; i < requriedANEPathList.length; i++) 
			{
				passedPath = requriedANEPathList[i];
				if(existingAnes.contains(passedPath))
				{
					validAnes.add(passedPath);
				}
			}
		}
		
		return validAnes.toArray(new IPath[0]);
	}

	
	/**
	 * Creates one placeholder for each missing path: a path-less working copy carrying a "does not
	 * exist in build path" message, the display contexts and the build platform. When the same
	 * path comes again, only the platform id is added, and the display contexts from the first
	 * call are kept.
	 */
	public void createDummyAneEntries(IPath[] notPresentAnes,ArrayList<ANEpathControl.DisplayContext> applicableDisplayContexts, String buildPlatformId)
	{
		
		InvalidAneInfo invalidAneInfoObj;
		if(notPresentAnes != null)
		{
			if(notPresentAnes.length != 0)
			{
				for (int i = 0; i < notPresentAnes.length; i++)
				{
					IPath notPresentAne = notPresentAnes[i];
					if(invalidAnes == null)
					{
						invalidAnes = new HashMap<IPath, InvalidAneInfo>();
					}
					if(invalidAnes.containsKey(notPresentAne) == false)
					{
						ANEInfoWorkingCopy infoObjDummy = new ANEInfoWorkingCopy(null);
						infoObjDummy.setErrorAnePath(notPresentAne.toOSString());
						infoObjDummy.addSpecialErrorMessage(Messages.getString("ANE_REFERRED_DOES_NOT_EXIST_IN_BUILD_PATH"));
						
						invalidAneInfoObj = new InvalidAneInfo();
						invalidAneInfoObj.setAnePath(notPresentAne);
						invalidAneInfoObj.setWorkingCopyObject(infoObjDummy);
						invalidAneInfoObj.setDisplayContexts(applicableDisplayContexts);
						invalidAneInfoObj.addCurrentPlatform(buildPlatformId);
						
						invalidAnes.put(notPresentAne,invalidAneInfoObj);
					}
					else
					{
						//Add the build platform id to the existing entry
						invalidAneInfoObj = invalidAnes.get(notPresentAne);
						invalidAneInfoObj.addCurrentPlatform(buildPlatformId);
					}
				}
			}
		}
	}

	/**
	 * Marks as referred in the app XML each ANE whose extension id is in the list; it never clears
	 * that mark.
	 */
	public void setAppXmlEntryDeatils(ArrayList<String> addedToAppXMLExtensionIds,IAIRBasedProject project) 
	{
		if(this.aneWorkingCopyList != null)
		{
			if(addedToAppXMLExtensionIds != null && addedToAppXMLExtensionIds.size() > 0)
			{
				//Iterate over the working ANes to check if their ids corresponds to the ID.
				String extensionId;
				for (ANEInfoWorkingCopy workingCopyObj : this.aneWorkingCopyList)
				{
					extensionId = workingCopyObj.getExtensionId();
					if(addedToAppXMLExtensionIds.contains(extensionId))
					{
						workingCopyObj.setRefferredInApplicationXML(true);
					}
				}
			}
		}
	}
	
	//Check if the ANE list of the passed working copy equals the list of this working copy
	public boolean isANEListSame(ANEProjectInfoWorkingCopy tempWorkingCopy) 
	{
		// Compares the sizes of the working lists, but the contents of the entry lists by raw
		// value, ignoring order. For example, [a, b] and [b, a] are equal. Only this copy's values
		// are looked up in the other's, so [a, a] against [a, b] is also equal. If either working
		// list is null, the result is false, even when both are null.
		if((tempWorkingCopy.aneWorkingCopyList != null) && (this.aneWorkingCopyList != null))
		{
			//Check the size of the two list..if not same return false
			if(tempWorkingCopy.aneWorkingCopyList.size() != this.aneWorkingCopyList.size())
			{
				//size not equal
				return false;
			}
			else
			{
				//size is ame .. check for each element of the list 
				ArrayList<String> pathList = new ArrayList<String>();
				for (IClassPathEntry workingCopyObjPath : tempWorkingCopy.anePathEntryList) 
				{
					pathList.add(workingCopyObjPath.getValue());
				}
				
				for (IClassPathEntry workingCopyObjPath: this.anePathEntryList) 
				{
					if(!(pathList.contains(workingCopyObjPath.getValue())))
					{
						return false;
					}
				}
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Returns the working copies typed as ANEInfo, or null when no list exists.
	 */
	public ANEInfo[] getANEs() 
	{
		if(this.aneWorkingCopyList != null)
		{
			return this.aneWorkingCopyList.toArray(new ANEInfo[0]);
		}
		return null;
	}


	//Get the IANE path list from the passed entries whose platfom is same
	public IPath[] getMatchingAnes(IPath[] packagedAnes,String nativeExtensionPlatformName)
	{
		// Matches by OS path string and returns the working copies' own path objects, in
		// working-list order, keeping those whose ANE supports the named platform.
		ArrayList<String> pathNames = new ArrayList<String>();
		ArrayList<IPath> requriedPaths = new ArrayList<IPath>();
		if(packagedAnes != null)
		{
			for (IPath path : packagedAnes) 
			{
				pathNames.add(path.toOSString());
			}
		}
		
		if(aneWorkingCopyList != null)
		{
			String currentPathString;
			for (ANEInfo infoObj : this.aneWorkingCopyList)
			{
				currentPathString = infoObj.getNativeExtensionPath().toOSString();
				if(pathNames.contains(currentPathString))
				{
					if(infoObj.isNativeExtensionPlatformSupproted(nativeExtensionPlatformName))
					{
						requriedPaths.add(infoObj.nativeExtensionPath);
					}
				}
			}
		}
		
		return requriedPaths.toArray(new IPath[0]);
	}
	
	/**
	 * A path is valid only if the platform's handler accepts it and, when it is not blank, a file
	 * or folder exists at that location. A null or blank path passes the existence check.
	 */
	private boolean isNativeSDKFolderPathValid(String platformID) 
	{
		boolean valid = true;
		//Check For the usage..if the path is getting used
		String nativeSDKPath = this.getNativeSDKFolderPath(platformID);
		
		if(isNativeSDKFolderPathUsageValidOnPlatform(platformID, nativeSDKPath) == false)
		{
			valid = false;
		}
		
		//Check if the native Folder exists		
		if(valid)
		{
			valid = false;
			File nativeSDKFolder;
			if((nativeSDKPath== null) || (nativeSDKPath.trim().length() == 0))
			{
				valid = true;
			}
			else
			{
				IPath path = new Path(nativeSDKPath);
				nativeSDKFolder = path.toFile();
				if(nativeSDKFolder != null && nativeSDKFolder.exists())
				{
					valid = true;
				}
			}
		}
		return valid;
	}

	/**
	 * Returns null both when no map exists and when the platform has no path set.
	 */
	public String getNativeSDKFolderPath(String platformID) 
	{
		if(nativeSDKPaths != null)
		{
			return nativeSDKPaths.get(platformID);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Replaces or removes the platform's path: a blank or null value only removes it. Only a
	 * change made by the user sets the build-settings flag and tells the ANE controller, so a
	 * programmatic set does not make the copy dirty.
	 */
	public void setNativeSDKFolderPath(String platformID,String sdkPathString, boolean changedByUser) 
	{
		if(this.nativeSDKPaths == null)
		{
			this.nativeSDKPaths = new HashMap<String, String>();
		}
		
		if(this.nativeSDKPaths.containsKey(platformID))
		{
			//remove the path
			this.nativeSDKPaths.remove(platformID);
		}
		//Set the path string only if It is valid
		if(sdkPathString != null && (sdkPathString.trim().length() != 0))
		{
			this.nativeSDKPaths.put(platformID, sdkPathString);
		}
		if(changedByUser)
		{
			this.setBuildSettingChangePending(true);
			ANEController aneController = ANEController.getANEController();
			if(aneController != null)
			{
				aneController.handlePackageInfoChange(projectName);
			}
		}
	}
	
	/**
	 * Returns the largest minimum native SDK version among the ANEs packaged for the platform. For
	 * example, versions 3, 7 and 5 give 7. The result is -1 when no ANE is packaged.
	 */
	public int getHighestRequiredSDKVersion(String platformID) 
	{
		int highestSDKVersion = -1;
		int requriedNativeSDKVersion;
		ANEInfo[] aneFilesToPackage;
		if(aneWorkingCopyList != null && (aneFilesToPackage = this.getAneFilesToPackage(platformID)) != null && aneFilesToPackage.length != 0)
		{
			
			for (ANEInfo infoObj : aneFilesToPackage) 
			{
				requriedNativeSDKVersion = infoObj.getNativeSDKRequiredMinVersion(platformID);
				if(requriedNativeSDKVersion > highestSDKVersion)
				{
					highestSDKVersion = requriedNativeSDKVersion;
				}
			}
		}
		
		return highestSDKVersion;
	}

	/**
	 * Clears only the list flag. forceApplyChangesTo clears the build flag and the elements'
	 * dirtiness, so isDirty returns false only after both steps have run.
	 */
	public void aneListAppliedToProjectSettings() 
	{
		this.setAneListChangePending(false);
	}
}
