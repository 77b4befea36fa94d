/*
 * Keeps an editable copy of a project's native extension (ANE) list, its classpath entries, the
 * native SDK paths and the hide-symbol options, apart from the committed ANEProjectInfo until it
 * is applied. Adds and deletes set pending flags and notify observers; isDirty combines those
 * flags with each item's own dirty state; applyChangesTo or forceApplyChangesTo then copy
 * everything into the target and report which extension ids to add to or remove from the
 * application XML. Packaging queries filter items by platform id and build target name, and the
 * analyse methods flag ANEs that clash on extension id, initializer, finalizer or native library.
 * applyBuildSettings writes the packaging list, native SDK path and hide option into build target
 * settings. The same object also feeds a tree view through getChildDetails, getImage and getText.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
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

public class ANEProjectInfoWorkingCopy extends ANEProjectInfo implements IANEDataContributor {
	/**
	 * Editable items, one per ANE. Null until the copy constructor finds a non-null source list or
	 * addANEInternal adds the first entry; nearly every method here treats null the same as an
	 * empty list.
	 */
	protected ArrayList<ANEInfoWorkingCopy> aneWorkingCopyList;
	/**
	 * Placeholder entries for ANEs that are referenced but absent from the build path, keyed by
	 * path. Created lazily by createDummyAneEntries and read by getChildDetails.
	 */
	protected HashMap<IPath, InvalidAneInfo> invalidAnes;

	// used when the status of all current ANE objects is changed at one go
	String lastChangedPlatformid = "";


	/**
	 * Builds an object for the named project only; the working list and the entry list stay null
	 * until ANEs are added.
	 */
	public ANEProjectInfoWorkingCopy(String projectName) {
		super(projectName);
	}

	/**
	 * Set by lib path changes, deletes, non-initialization adds and user edits of the SDK path or
	 * hide option; cleared by forceApplyChangesTo and applyBuildSettings.
	 */
	private boolean buildSettingChangesPending = false;
	/**
	 * Set when ANEs are added or deleted. Besides the constructor, only
	 * aneListAppliedToProjectSettings clears it, so isDirty stays true after an apply until that
	 * method is called.
	 */
	private boolean aneListChangePending = false;

	private void setBuildSettingChangePending(boolean status) {
		buildSettingChangesPending = status;
	}

	private void setAneListChangePending(boolean status) {
		aneListChangePending = status;
	}

	/**
	 * Makes the working copy from committed data: the ANE list, the entry list and the SDK path
	 * map are each put into new collections, so adding or removing entries here does not change
	 * the source's collections. Both flags start false, so a fresh copy is dirty only if one of
	 * its items reports itself dirty.
	 */
	public ANEProjectInfoWorkingCopy(ANEProjectInfo projectInfoObject) {
		super(projectInfoObject.projectName);
		copyANEListToWorkingCopyList(projectInfoObject);
		anePathEntryList = new ArrayList<IClassPathEntry>();
		if (projectInfoObject.anePathEntryList != null) {
			anePathEntryList.addAll(projectInfoObject.anePathEntryList);
		}
		if (projectInfoObject.nativeSDKPaths != null) {
			nativeSDKPaths = new HashMap<String, String>();
			nativeSDKPaths.putAll(projectInfoObject.nativeSDKPaths);
		}
		setBuildSettingChangePending(false);
		setAneListChangePending(false);
	}

	/**
	 * Each source ANEInfo is cloned twice: one clone is wrapped as a working copy and the other is
	 * kept in aneList. When the source list is null, both lists here are left as they were.
	 */
	private void copyANEListToWorkingCopyList(ANEProjectInfo projectInfoObject) {

		if (projectInfoObject.aneList != null) {
			aneWorkingCopyList = new ArrayList<ANEInfoWorkingCopy>();
			aneList = new ArrayList<ANEInfo>();
			for (ANEInfo infoObj : projectInfoObject.aneList) {
				aneWorkingCopyList.add(new ANEInfoWorkingCopy(infoObj.clone()));
				aneList.add(infoObj.clone());
			}
		}
	}

	/**
	 * Returns the list size after the attempt. The list flag is set and listeners are notified
	 * only when the entry was new; adding an entry that already matches one leaves the count
	 * unchanged and fires no event. Nothing happens for a project that fails isProjectApplicable.
	 */
	public int addANE(IClassPathEntry entry, IAIRBasedProject project, boolean addToAppXML, boolean isInInitialization) {
		if (isProjectApplicable(project)) {
			if (addANEInternal(entry, project, addToAppXML, isInInitialization)) {
				setAneListChangePending(true);
				fireEvent(IAneControllerListener.ChangeType.ANE_ADDED);
			}
		}
		return (aneWorkingCopyList == null) ? 0 : aneWorkingCopyList.size();
	}

	/**
	 * Adds a batch of entries and fires a single ANE_ADDED event if at least one of them was new,
	 * not one event per entry. A null array, or a project that is not applicable, only returns the
	 * current size.
	 */
	public int addANEs(IClassPathEntry[] aneFileEntries, IAIRBasedProject project, boolean addToAppXML,
			boolean isInInitialization) {
		boolean added = false;
		if (isProjectApplicable(project) && (aneFileEntries != null)) {

			for (IClassPathEntry iClassPathEntry : aneFileEntries) {
				IClassPathEntry entry = iClassPathEntry;

				boolean currentAdded = addANEInternal(entry, project, addToAppXML, isInInitialization);
				if (currentAdded) {
					added = true;
				}
			}

			if (added) {
				setAneListChangePending(true);
				fireEvent(IAneControllerListener.ChangeType.ANE_ADDED);
			}
		}

		return (aneWorkingCopyList == null) ? 0 : aneWorkingCopyList.size();
	}

	/**
	 * Appends this object's path entries to the caller's list without checking for duplicates; a
	 * null entry list appends nothing.
	 */
	public void addClassPathEntries(ArrayList<IClassPathEntry> newList) {
		assert newList != null;
		if (anePathEntryList == null) {
			return;
		}
		for (IClassPathEntry entry : anePathEntryList) {
			newList.add(entry);
		}
	}

	/**
	 * Reads the library path from the project's own settings and delegates with no source
	 * attachment path. The build-setting flag is set even when the project is not applicable and
	 * nothing was examined.
	 */
	public void setLibPath(IActionScriptProject actionScriptProject, ArrayList<IClassPathEntry> unusedLibs,
			ArrayList<IClassPathEntry> usedLibsInPreviousTabs) {
		if (isProjectApplicable(actionScriptProject)) {
			IClassPathEntry[] classPathEntries = actionScriptProject.getProjectSettings().getLibraryPath();
			setLibPath(actionScriptProject, classPathEntries, null, unusedLibs, usedLibsInPreviousTabs);
		}
		setBuildSettingChangePending(true);

	}

	/**
	 * Sorts every library entry. Entries that isEntryNeeded accepts are added as ANEs in
	 * initialization mode and taken out of unusedLibs; the rest go into unusedLibs unless an
	 * earlier tab already uses them. Returns true as soon as any entry is needed, even when addANE
	 * skips it as a duplicate.
	 */
	public boolean setLibPath(IActionScriptProject actionScriptProject, IClassPathEntry[] classPathEntries,
			IClassPathEntry[] sourceAttachmentPath, ArrayList<IClassPathEntry> unusedLibs,
			ArrayList<IClassPathEntry> usedLibsInPreviousTabs) {
		// Only checked when assertions are enabled; the cast in the addANE call below still
		// requires an IAIRBasedProject.
		assert (actionScriptProject instanceof IAIRBasedProject);
		if (classPathEntries == null) {
			return false;
		}
		boolean changeApplied = false;

		if (isProjectApplicable(actionScriptProject)) {
			for (int i = 0; i < classPathEntries.length; i++) {
				// The clone is what gets added, and also what unusedLibs.remove and contains
				// compare against, so those calls depend on the clone comparing equal to stored
				// entries.
				IClassPathEntry entry = classPathEntries[i].clone();
				if (isEntryNeeded(entry)) {
					changeApplied = true;
					addANE(entry, (IAIRBasedProject) actionScriptProject, false, true);
					if (unusedLibs != null) {
						unusedLibs.remove(entry);
					}
				}
				else {
					boolean usedInSomeOtherTabs = false;
					if (usedLibsInPreviousTabs != null) {
						usedInSomeOtherTabs = usedLibsInPreviousTabs.contains(entry);
					}
					if (!usedInSomeOtherTabs) {
						if (unusedLibs != null) {
							unusedLibs.add(entry);
						}
					}
				}

			}
		}
		return changeApplied;
	}

	/**
	 * Both pending flags are set and ANE_DELETED is fired even when element is null or no longer
	 * listed. Returns the remaining count.
	 */
	public int deleteANE(IActionScriptProject project, ANEInfoWorkingCopy element) {
		deleteANEInternal(project, element);
		setBuildSettingChangePending(true);
		setAneListChangePending(true);
		fireEvent(IAneControllerListener.ChangeType.ANE_DELETED);
		return (aneWorkingCopyList == null) ? 0 : aneWorkingCopyList.size();
	}

	/**
	 * Deletes the working copy whose path matches exactly. Returns 0 when the path is null or
	 * matches nothing, a value a caller cannot tell apart from an emptied list.
	 */
	public int deleteANE(IActionScriptProject project, IPath anePath) {
		if (anePath != null) {
			ANEInfoWorkingCopy matchingANE = getMatchingANE(anePath);
			if (matchingANE != null) {
				return deleteANE(project, matchingANE);
			}
		}
		return 0;
	}

	/**
	 * Removes the working copy and the classpath entry that getMatchingEntry finds for the item's
	 * path, so the two lists shrink together just as addANEInternal grows them together.
	 */
	private void deleteANEInternal(IActionScriptProject project, ANEInfoWorkingCopy element) {
		if (element != null) {

			if (aneWorkingCopyList != null) {
				aneWorkingCopyList.remove(element);
			}
			if (anePathEntryList != null) {
				IClassPathEntry requiredEntry = getMatchingEntry(element.getNativeExtensionPath());
				if (requiredEntry != null) {
					anePathEntryList.remove(requiredEntry);
				}
			}
		}
	}

	/**
	 * Rejects an entry that getMatchingEntry already finds, then sets link type 2 on it. The ANE
	 * path is the resolved path when that file exists, otherwise a Path built from the raw entry
	 * value; for example, an entry whose resolved file is missing is recorded under new
	 * Path(entry.getValue()).
	 */
	private boolean addANEInternal(IClassPathEntry entry, IAIRBasedProject project, boolean addToAppXML,
			boolean isInInitialization) {

		if (entryExists(entry)) {
			return false;
		}

		entry.setLinkType(2);

		IPath anePath = entry.getResolvedPath();
		boolean pathValid = false;
		if (anePath != null) {
			// use the resolved path only if the file exists, otherwise the raw
			// entry value

			File aneFile = anePath.toFile();
			if (aneFile != null) {
				if (aneFile.exists()) {
					pathValid = true;
				}
			}
		}

		if (!pathValid) {
			anePath = new Path(entry.getValue());
		}

		ANEInfoWorkingCopy newObj = new ANEInfoWorkingCopy(anePath, project);

		// In initialization mode the working copy keeps whatever add-to-XML state its constructor
		// gave it; only interactive adds take the caller's choice.
		if (!isInInitialization) {
			newObj.setAddToXML(addToAppXML);
		}

		if (aneWorkingCopyList == null) {
			aneWorkingCopyList = new ArrayList<ANEInfoWorkingCopy>();
		}

		if (anePathEntryList == null) {
			anePathEntryList = new ArrayList<IClassPathEntry>();
		}

		// The entry and its working copy are appended together, so each ANE has both a classpath
		// entry and a working copy until deleteANEInternal removes the pair.
		anePathEntryList.add(entry);

		aneWorkingCopyList.add(newObj);

		// Only the build-setting flag is skipped during initialization; addANE still sets the list
		// flag when the entry is new.
		if (!isInInitialization) {
			setBuildSettingChangePending(true);
		}
		return true;
	}

	private boolean entryExists(IClassPathEntry entry) {
		if (getMatchingEntry(entry) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Marks this observable as changed and then notifies observers with the project name and the
	 * kind of change.
	 */
	private void fireEvent(IAneControllerListener.ChangeType changeType) {
		setChanged();
		notifyObservers(new AneProjectChangeInfo(projectName, changeType));
	}

	// applies the working copy to the passed project info without a dirty check
	public boolean forceApplyChangesTo(ANEProjectInfo aneProjectInfo,
			ArrayList<String> toBeAddedToAppXMLExtensionIds, ArrayList<String> toBeRemovedAppXMLExtensionIds) {

		// Copies without a dirty check. Only the build-setting flag is cleared here; the list flag
		// waits for aneListAppliedToProjectSettings.
		setBuildSettingChangePending(false);

		// A null output list is replaced with a local one, so its results are dropped; callers
		// must pass lists to receive the extension ids.
		if (toBeAddedToAppXMLExtensionIds == null) {
			toBeAddedToAppXMLExtensionIds = new ArrayList<String>();
		}

		if (toBeRemovedAppXMLExtensionIds == null) {
			toBeRemovedAppXMLExtensionIds = new ArrayList<String>();
		}

		// Both output lists are cleared, so they hold only the results of this apply.
		toBeAddedToAppXMLExtensionIds.clear();
		toBeRemovedAppXMLExtensionIds.clear();

		// With no SDK paths here, the target's map is cleared and then dropped. Otherwise the
		// target gets a new map holding a copy of this object's entries.
		if (nativeSDKPaths == null) {
			if (aneProjectInfo.nativeSDKPaths != null) {
				aneProjectInfo.nativeSDKPaths.clear();
			}
			aneProjectInfo.nativeSDKPaths = null;
		}
		else {
			aneProjectInfo.nativeSDKPaths = new HashMap<String, String>();
			aneProjectInfo.nativeSDKPaths.putAll(nativeSDKPaths);
		}

		// The target gets its own copy of this object's path entry list. Later edits here reach the
		// target only on the next apply.
		aneProjectInfo.anePathEntryList = (anePathEntryList == null ? null : new ArrayList<IClassPathEntry>(anePathEntryList));
		// From here on, this object's aneList refers to the target's own list object. Its ids are
		// recorded and then it is cleared and refilled in place, so anyone else holding that list
		// sees the new contents.
		aneList = aneProjectInfo.aneList;

		ArrayList<String> prevExistingANEs = new ArrayList<String>();

		if (aneList != null) {
			for (ANEInfo obj : aneList) {
				prevExistingANEs.add(obj.getExtensionId());
			}
			aneList.clear();

		}
		ArrayList<String> currentRequiredANEs = new ArrayList<String>();
		// Each working copy adds its id to the required set. Ids of items marked add-to-XML go
		// into the add list once each, and those items are marked as referred in the XML. A clone
		// goes into the target list, and changesApplied is called on the working copy after its
		// clone is taken.
		if (aneWorkingCopyList != null) {
			if (aneList == null) {
				aneList = new ArrayList<ANEInfo>();
			}
			for (ANEInfoWorkingCopy workingCopy : aneWorkingCopyList) {
				String extensionId = workingCopy.getExtensionId();
				currentRequiredANEs.add(extensionId);
				if (workingCopy.isAddToXML()) {
					// only unique values are added to the collection
					if (!toBeAddedToAppXMLExtensionIds.contains(extensionId)) {
						toBeAddedToAppXMLExtensionIds.add(extensionId);
					}
					workingCopy.setRefferredInApplicationXML(true);
				}
				aneList.add(workingCopy.clone());
				workingCopy.changesApplied();
			}
		}
		else {
			// With no working list, the target ends up with a null ANE list rather than an empty
			// one.
			aneList = null;
		}

		aneProjectInfo.aneList = aneList;

		// Ids present before and no longer required go into the remove list. Example: previous ids
		// {a, b}; working copies b (add-to-XML) and c (not) give add list [b] and remove list [a].
		// The add list holds every add-to-XML id, not only new ones.
		for (String prevExistingId : prevExistingANEs) {
			if (!currentRequiredANEs.contains(prevExistingId)) {
				if (!toBeRemovedAppXMLExtensionIds.contains(prevExistingId)) {
					toBeRemovedAppXMLExtensionIds.add(prevExistingId);
				}
			}
		}
		// Always reports success once it has run.
		return true;
	}

	/*
	 * Syncs the backing data model with the working copy data model if the
	 * working copy is dirty.
	 */

	public boolean applyChangesTo(ANEProjectInfo aneProjectInfo, ArrayList<String> toBeAddedToAppXMLExtensionIds,
			ArrayList<String> toBeRemovedAppXMLExtensionIds) {

		// Returns false and leaves the target untouched when nothing is pending; otherwise it
		// behaves as forceApplyChangesTo.
		if (!isDirty()) {
			return false;
		}
		return forceApplyChangesTo(aneProjectInfo, toBeAddedToAppXMLExtensionIds, toBeRemovedAppXMLExtensionIds);
	}

	/**
	 * Dirty when either pending flag is set. With both flags clear, it is dirty only if at least
	 * one working copy reports itself dirty; a null or empty list is clean.
	 */
	public boolean isDirty() {
		boolean changeApplicationNeeded = true;

		if (!aneListChangePending && !buildSettingChangesPending) {
			changeApplicationNeeded = false;
			// checking flag on individual datamodel objects
			if (aneWorkingCopyList != null) {
				for (ANEInfoWorkingCopy workingCopyObj : aneWorkingCopyList) {
					if (workingCopyObj.isDirty()) {
						changeApplicationNeeded = true;
						break;
					}
				}
			}
		}
		return changeApplicationNeeded;

	}

	/**
	 * Returns every working copy, then the placeholders that apply to the context's display
	 * context. A placeholder that has a platform list is shown only when the context's current
	 * platform is in that list, so a context with no platform hides it. For example, platforms
	 * [p1] hide it under p2. A placeholder with no platform list is shown for any platform.
	 */
	public ArrayList<Object> getChildDetails(ANEContext aneContext) {
		ArrayList<Object> children = new ArrayList<Object>();
		if (aneWorkingCopyList != null) {
			for (ANEInfoWorkingCopy aneWorkingInfoObj : aneWorkingCopyList) {
				children.add(aneWorkingInfoObj);
			}
		}

		if (invalidAnes != null) {

			Collection<InvalidAneInfo> invlaidAneObjects = invalidAnes.values();
			if (invlaidAneObjects != null) {

				for (InvalidAneInfo invalidAneInfo : invlaidAneObjects) {
					ArrayList<ANEpathControl.DisplayContext> displayContexts = invalidAneInfo.getDisplayContexts();
					if (displayContexts != null) {
						if (displayContexts.contains(aneContext.getDisplayContext())) {

							boolean addObj = true;
							ArrayList<String> invalidPlatformIds = invalidAneInfo.getCurrentPlatform();
							if (invalidPlatformIds != null) {
								if (aneContext.getCurrentPlatformId() != null) {
									if (!invalidPlatformIds.contains(aneContext.getCurrentPlatformId())) {
										addObj = false;
									}
								}
								else {
									addObj = false;
								}
							}

							if (addObj) {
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
	 * Counts only real working copies; placeholders for missing ANEs do not make the node
	 * expandable.
	 */
	public boolean hasChildData(ANEContext aneContext) {
		return (aneWorkingCopyList != null) ? (aneWorkingCopyList.size() != 0) : false;
	}

	public Image getImage(ANEContext aneContext) {
		return FlexImageDatabase.get("/icons/project/obj/library_obj.gif");
	}

	public String getText(ANEContext aneContext) {
		return "Ane List";
	}

	/**
	 * Ids can repeat when several ANEs share an extension id, unlike the deduplicated add list
	 * built in forceApplyChangesTo.
	 */
	public ArrayList<String> getANEsToBeAddedToAppXML() {
		ArrayList<String> extensionIds = new ArrayList<String>();
		if (aneWorkingCopyList != null) {
			for (ANEInfoWorkingCopy aneWorkingInfoObj : aneWorkingCopyList) {
				if (aneWorkingInfoObj.isAddToXML()) {
					extensionIds.add(aneWorkingInfoObj.getExtensionId());
				}
			}
		}
		return extensionIds;
	}

	/**
	 * Marks each listed ANE as needing packaging for the platform and target after resolving its
	 * path to an absolute one. Paths that match no working copy are returned so the caller can
	 * report them, and blank paths are skipped. ANEs not listed keep their current state. The
	 * platform id is recorded even when the array is empty.
	 */
	public IPath[] setPackagingNeeedANEs(IActionScriptProject actionScriptProject, IPath[] anePaths, String platformid,
			String buildTargetNamae) {

		this.lastChangedPlatformid = platformid;
		ArrayList<IPath> notFoundAnePath = new ArrayList<IPath>();

		if ((anePaths != null) && (anePaths.length != 0)) {
			for (IPath aneOrigPath : anePaths) {
				IPath anePath = aneOrigPath;
				anePath = this.getAbsolutePath(actionScriptProject, anePath);
				if ((anePath != null) && (anePath.toOSString().trim().length() != 0)) {
					ANEInfoWorkingCopy infoObj = getMatchingANE(anePath);
					if (infoObj != null) {
						infoObj.setPackagingNeeded(platformid, buildTargetNamae, true, false, false);
					}
					else {
						notFoundAnePath.add(anePath);
					}
				}
			}
		}
		return notFoundAnePath.toArray(new IPath[0]);
	}

	/**
	 * Resolves with variable expansion enabled, against the project's settings.
	 */
	private IPath getAbsolutePath(IActionScriptProject actionScriptProject, IPath anePath) {
		IActionScriptProjectSettings settings = actionScriptProject.getProjectSettings();

		anePath = getResolvedPathForProjectSettings(anePath, true, settings);

		return anePath;
	}

	// resolves the path to an absolute path if possible, taking path
	// variables and the project location into account.
	public static IPath getResolvedPathForProjectSettings(IPath path, boolean expandVariables,
			IActionScriptProjectSettings context) {
		// A relative path first goes through PathVariableResolver: resolved when expanding,
		// unwrapped otherwise. When unwrapping returns a different object (a reference
		// comparison), the path is taken to contain a variable and is not anchored to the project
		// below.
		boolean bContinue = true;
		boolean containsVariable = false;
		if (!path.isAbsolute()) {
			IPath newPath = expandVariables ? PathVariableResolver.resolvePath(path, context)
				: PathVariableResolver.unwrapPath(path, context);
			if (newPath != path && !expandVariables) {
				containsVariable = true;
			}
			path = newPath;
		}

		// A path that is still relative is anchored to the project. Without expansion, the project
		// location is prefixed and the workspace lookup is skipped. With expansion, an existing
		// member or folder of the named project gives its location; when nothing exists there, the
		// workspace lookup still runs.
		if (!path.isAbsolute() && !containsVariable && context != null) {
			bContinue = false;

			if (!expandVariables) {
                IPath projectLocation = context.getProjectLocation();
                if (projectLocation != null) {
                    path = projectLocation.append(path);
                }
			}
			else {
				String projectName = context.getProjectName();
				if (projectName != null) {
					IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(context.getProjectName());
					if (project != null) {
						IResource resource = project.findMember(path);
						if (resource == null) {
							resource = project.getFolder(path);
						}
						if (resource != null && resource.exists()) {
							path = resource.getLocation();
						}
						else {
							bContinue = true; // Create lazy path.
						}
					}
				}
			}
		}

		// Treats the path as a workspace path. An existing member returns its location. Otherwise,
		// for two or more segments, the parent folder is resolved and the last segment appended,
		// so /p/libs/x.ane gets a file system path while libs exists even if x.ane does not. A
		// missing parent or anything thrown returns the path unchanged.
		if (bContinue) {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			IResource resource = workspace.getRoot().findMember(path);
			if (resource != null) {
				return resource.getLocation();
			}
			if (path.segmentCount() > 1) {
				try {
					IPath pathPrefix = path.removeLastSegments(1);
					IPath pathSuffix = path.removeFirstSegments(path.segmentCount() - 1);
					IResource directory = workspace.getRoot().findMember(pathPrefix);
					if (directory == null) {
						return path;
					}
					return directory.getLocation().append(pathSuffix);
				}
				catch (Throwable e) {
					return path;
				}
			}
		}
		return path;
	}

	/**
	 * Turns an absolute path into the form kept in build settings. A path inside the project
	 * becomes project-relative, for example /ws/p/libs/a.ane with project /ws/p gives libs/a.ane.
	 * Other paths are wrapped with path variables, and when wrapping yields null or the same path,
	 * makePathVariableRelative is tried.
	 */
	private IPath getRelativePath(IActionScriptProject project, IPath path) {
		// make path relative to the project directory if the path is below the
		// project

		IPath relativePath = path;
		IPath projectPath = project.getProject().getLocation();
		if (projectPath.matchingFirstSegments(path) == projectPath.segmentCount()) {
			relativePath = path.makeRelativeTo(projectPath);
		}
		// must be relative to a path variable, or externalized path variable
		else {
			relativePath = PathVariableResolver.wrapPath(path, project.getProjectSettings());
		}

		if (relativePath == null || relativePath.equals(path)) {
			relativePath = PathVariableResolver.makePathVariableRelative(relativePath, project.getProjectSettings(),
				true);
		}
		return relativePath;

	}

	/**
	 * Returns the first working copy whose path has exactly the same segments. The shared leading
	 * segments must cover both paths, so /a/b matches /a/b but neither /a nor /a/b/c.
	 */
	private ANEInfoWorkingCopy getMatchingANE(IPath anePath) {
		if ((anePath != null) && (null != aneWorkingCopyList)) {
			for (ANEInfoWorkingCopy aneWorkingInfoObj : aneWorkingCopyList) {
				IPath nativeExtensionPath = aneWorkingInfoObj.getNativeExtensionPath();
				if (nativeExtensionPath != null) {
					int matchingFirstSegmentsCount = nativeExtensionPath.matchingFirstSegments(anePath);
					if (matchingFirstSegmentsCount == anePath.segmentCount()) {
						if (matchingFirstSegmentsCount == nativeExtensionPath.segmentCount()) {
							return aneWorkingInfoObj;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Null either when the project is not applicable or when nothing is to be packaged.
	 */
	public IPath[] getANEstoPackage(IActionScriptProject project, String platformId,
			String buildTargetName, boolean getAutoCalculatedAlso) {
		if (isProjectApplicable(project)) {
			return getANEstoPacakge(platformId, buildTargetName, getAutoCalculatedAlso);
		}
		return null;
	}

	/**
	 * Collects the paths of ANEs flagged for this platform and target, in list order. Returns null
	 * rather than an empty array when there are none, so callers must null-check, as
	 * applyBuildSettings does.
	 */
	public IPath[] getANEstoPacakge(String platformId, String buildTargetName, boolean getAutoCalculatedAlso) {
		ArrayList<IPath> requiredANEPaths = new ArrayList<IPath>();
		if (aneWorkingCopyList != null) {
			for (ANEInfo infoObj : aneWorkingCopyList) {
				if (infoObj.isPackagingNeeded(platformId, buildTargetName, getAutoCalculatedAlso)) {
					requiredANEPaths.add(infoObj.getNativeExtensionPath());
				}
			}
		}
		if (requiredANEPaths.size() != 0) {
			return requiredANEPaths.toArray(new IPath[0]);
		}
		return null;
	}

	/**
	 * Returns the working copy objects themselves, typed as ANEInfo, or null when none needs
	 * packaging.
	 */
	private ANEInfo[] getAneFilesToPackage(String platformId, String buildTargetName, boolean getAutoCalculatedAlso) {
		ArrayList<ANEInfo> requiredANEFiles = new ArrayList<ANEInfo>();
		if (aneWorkingCopyList != null) {
			for (ANEInfo infoObj : aneWorkingCopyList) {
				if (infoObj.isPackagingNeeded(platformId, buildTargetName, getAutoCalculatedAlso)) {
					requiredANEFiles.add(infoObj);
				}
			}
		}
		if (requiredANEFiles.size() != 0) {
			return requiredANEFiles.toArray(new ANEInfo[0]);
		}
		return null;
	}

	public String[] getANEIdsNeededPackage(IActionScriptProject project, String platformId,
			String buildTargetName, boolean getAutoCalculatedAlso) {
		return getANEIdsNeededPackage(project, platformId, buildTargetName, null, getAutoCalculatedAlso);
	}

	/**
	 * Extension ids are deduplicated in list order. With a native platform name, only ANEs that
	 * support it contribute, so when the first ANE with an id lacks support, a later one with the
	 * same id can still add it.
	 */
	public String[] getANEIdsNeededPackage(IActionScriptProject project, String platformId,
			String buildTargetName, String nativeExtensionPlatformName, boolean getAutoCalculatedAlso) {
		ArrayList<String> requiredANEIds = new ArrayList<String>();
		if (aneWorkingCopyList != null) {

			for (ANEInfo infoObj : aneWorkingCopyList) {
				String extensionId = infoObj.getExtensionId();
				if (infoObj.isPackagingNeeded(platformId, buildTargetName, getAutoCalculatedAlso)) {
					if (!requiredANEIds.contains(extensionId)) {
						if (nativeExtensionPlatformName == null ||
								infoObj.isNativeExtensionPlatformSupproted(nativeExtensionPlatformName)) {
							requiredANEIds.add(extensionId);
						}
					}
				}
			}
		}
		if (requiredANEIds.size() != 0) {
			return requiredANEIds.toArray(new String[0]);
		}
		return null;
	}

	public String getLastChangedPlatformId() {
		return lastChangedPlatformid;
	}

	/**
	 * Sets the same packaging status on every ANE for this platform and target, and records the
	 * platform when the list exists.
	 */
	public void setPackagingNeededforAllANes(String platformid, String buildTargetNamae,
			boolean packageRequirementStatus) {
		if (aneWorkingCopyList != null) {
			lastChangedPlatformid = platformid;
			for (ANEInfoWorkingCopy infoObj : aneWorkingCopyList) {
				infoObj.setPackagingNeeded(platformid, buildTargetNamae, packageRequirementStatus, false, false);
			}
		}
	}

	/**
	 * An ANE is packaged only when its usage code is 1 and it is referred in the application XML;
	 * unknown (-1) or unused ANEs are set to not packaged. This uses the same call as the manual
	 * setters but with a different last argument.
	 */
	public void autoCalculatePackagingInformation(String platformid, String buildTargetNamae) {
		if (aneWorkingCopyList != null) {
			lastChangedPlatformid = platformid;
			for (ANEInfoWorkingCopy infoObj : aneWorkingCopyList) {
				// 1: used in the current application
				if (infoObj.isUsedInApplication() == 1
						&& infoObj.isReferredInApplicationXML()) {
					infoObj.setPackagingNeeded(platformid, buildTargetNamae, true, false, true);
				}
				else {
					infoObj.setPackagingNeeded(platformid, buildTargetNamae, false, false, true);
				}
			}
		}

	}

	/**
	 * Skips the work when the same file path is analysed again with the same compilation token.
	 * Otherwise every ANE's usage is reset to 0 and each definition equal to an ANE's OS path
	 * string marks that ANE as used (1). A null target file changes nothing. definitions must be
	 * non-null whenever analysis runs.
	 */
	public void analyseProjectUsage(IActionScriptProject project, IFile targetFile,
			int latestCompilationToken, String[] definitions) {

		String targetFilePath = "";
		boolean analysisNeeded = false;
		if (targetFile != null) {
			if (targetFile.getFullPath() != null) {

				analysisNeeded = true;
				targetFilePath = targetFile.getFullPath().toOSString();

				if ((lastAnalysedFilePath != null) && (lastAnalysedFilePath.equals(targetFilePath))) {
					if (latestCompilationToken == lastAnalysedToken) {
						analysisNeeded = false;

					}
				}
			}
		}
		if (analysisNeeded) {

			HashMap<String, ANEInfoWorkingCopy> aneInfoMapObject = intANEMap();

			for (int i = 0; i < definitions.length; i++) {
				ANEInfoWorkingCopy requriedANEInfo = aneInfoMapObject.get(definitions[i]);
				if (requriedANEInfo != null) {
					requriedANEInfo.setUsedInCurrentApplication(1);
				}
			}

			// The cache is updated only after a real analysis, so the next call with this file and
			// token returns early.
			lastAnalysedFilePath = targetFilePath;
			lastAnalysedToken = latestCompilationToken;
		}
	}

	/**
	 * Resets usage on every item as a side effect, then maps OS path strings to items; when two
	 * items share a path string, the later one wins.
	 */
	private HashMap<String, ANEInfoWorkingCopy> intANEMap() {
		HashMap<String, ANEInfoWorkingCopy> requriedMap = new HashMap<String, ANEInfoWorkingCopy>();
		if (aneWorkingCopyList != null) {
			for (ANEInfoWorkingCopy infoObj : aneWorkingCopyList) {

				infoObj.setUsedInCurrentApplication(0);
				requriedMap.put(infoObj.getNativeExtensionPath().toOSString(), infoObj);

			}
		}
		return requriedMap;
	}

	/**
	 * Both arguments are ignored. Usage is reset to 0 while the analysis cache is kept, so a later
	 * analyseProjectUsage call with the same file and token still returns early.
	 */
	public void resetProjectUsage(IFile targetFile, int latestToken) {

		if (aneWorkingCopyList != null) {

			for (ANEInfoWorkingCopy infoObj : aneWorkingCopyList) {
				infoObj.setUsedInCurrentApplication(0);
			}
		}
	}

	/*
	 * Applies the packaging settings to the passed build target settings. If
	 * none are passed, the build target settings are taken from a clone of the
	 * project settings, which is then written back to the project.
	 */

	public void applyBuildSettings(IActionScriptProject project,
			IMutableApolloBuildTargetSettings buildTargetSettings, String platformId, String buildTargetName) {

		// With caller-supplied settings, persisting them is the caller's job. Otherwise the
		// project settings are cloned and the clone's build target settings are used only when
		// they are AIR-type. When no settings are found, the method returns early and leaves the
		// build-setting flag set.
		boolean applySettings = false;
		IMutableActionScriptProjectSettings projectSettingsClone;
		projectSettingsClone = null;

		// find the project settings and build target settings objects
		if (buildTargetSettings == null) {
			projectSettingsClone = project.getProjectSettingsClone();
			if ((project != null) && (projectSettingsClone != null)) {
				applySettings = true;
				IMutableActionScriptBuildTargetSettings buildSettings = projectSettingsClone
					.getBuildTargetSettingsClone(platformId, buildTargetName);
				if (buildSettings instanceof IMutableApolloBuildTargetSettings) {
					buildTargetSettings = (IMutableApolloBuildTargetSettings) buildSettings;
				}
			}
		}

		if (buildTargetSettings == null) {
			return;
		}

		// Includes auto-calculated packaging, unlike isBuildTargetSettingsChanged, which asks for
		// explicit packaging only.
		IPath[] anePaths = getANEstoPackage(project, platformId, buildTargetName, true);

		// packaging apply flag is set every time, even if there are no ANE paths
		buildTargetSettings.setIsANEPacakgeApplied(true);

		if (anePaths != null) {
			// Stores paths in project-relative or variable-relative form instead of absolute ones.
			IPath[] realtiveAnePaths = getRelativeAnePaths(project, anePaths);
			buildTargetSettings.setANEPaths(realtiveAnePaths);
		}
		else {
			// An empty array rather than null, so any ANE paths stored earlier are replaced.
			buildTargetSettings.setANEPaths(new Path[0]);
		}

		if (buildTargetSettings instanceof IMutableMultiPlatformBuildTargetSettings) {
			((IMutableMultiPlatformBuildTargetSettings) buildTargetSettings)
				.setNativeSDKPathString(getNativeSDKFolderPath(platformId, buildTargetName));
			((IMutableMultiPlatformBuildTargetSettings) buildTargetSettings)
				.setHideANELibSymbols(getHideAneLibSymbolOption(platformId, buildTargetName));
		}

		// write the cloned project settings back to the project
		if (applySettings) {
			projectSettingsClone.setBuildTargetSettings(platformId, buildTargetName, buildTargetSettings);
			this.setProjectDescription(project, projectSettingsClone);
		}
		setBuildSettingChangePending(false);
	}

	/**
	 * Converts each path, keeping the absolute path when conversion yields null, so the output has
	 * as many paths as the input.
	 */
	private IPath[] getRelativeAnePaths(IActionScriptProject project, IPath[] anePaths) {
		if (anePaths != null) {
			ArrayList<IPath> relativePaths = new ArrayList<IPath>();
			for (IPath path : anePaths) {
				IPath relativePath = getRelativePath(project, path);
				if (relativePath != null) {
					relativePaths.add(relativePath);
				}
				else {
					relativePaths.add(path);
				}
			}
			return relativePaths.toArray(new IPath[0]);
		}
		return anePaths;
	}

	/**
	 * Sets the project's configuration.
	 *
	 * @param description
	 *            the configuration object
	 * @return true if the description was successfully set false otherwise
	 */

	protected boolean setProjectDescription(final IActionScriptProject project,
			final IMutableActionScriptProjectSettings description) {
		// The runnable runs in the UI thread (fork false) and cannot be cancelled. It needs an
		// active workbench window for the dialog's shell. A one-element array carries the result
		// out of the anonymous class. result[0] becomes false only when setProjectDescription
		// throws CoreException inside the runnable.
		final boolean[] result = new boolean[] { true };

		final ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getShell());
		try {

			dialog.run(false, false, new IRunnableWithProgress() {

				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						project.setProjectDescription(description, monitor);
					}
					catch (CoreException e) {
						GlobalLog.log("Could not set project description", e); //$NON-NLS-1$
						result[0] = false;
					}
				}
			});
		}
		catch (InvocationTargetException e) {
		}
		catch (InterruptedException e) {
		}
		return result[0];
	}

	/**
	 * A new list of every working copy's path in list order; empty, not null, when there are none.
	 */
	public ArrayList<IPath> getANEPaths() {

		ArrayList<IPath> presentANEPaths = new ArrayList<IPath>();
		if (aneWorkingCopyList != null) {
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
				presentANEPaths.add(copyObj.getNativeExtensionPath());
			}
		}

		return presentANEPaths;
	}

	/**
	 * True as soon as one ANE has usage code 1.
	 */
	public boolean isAnyANEUsedInApplication() {
		if (aneWorkingCopyList != null) {

			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
				if (copyObj.isUsedInApplication() == 1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * False as soon as one ANE has usage code -1; a null or empty list counts as known.
	 */
	public boolean isANEUsageDetailsKnown() {
		if (aneWorkingCopyList != null) {

			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
				// -1: usage status unknown
				if (copyObj.isUsedInApplication() == -1) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The native SDK folder is checked first, for the selected build target only; then each ANE is
	 * asked about packaging errors with both target names, and the first error ends the check.
	 */
	public boolean isCurrentAnePackagingValid(IAIRBasedProject project, String platformId,
			String launchConfigBuildTargetName, String selectedBuildTargetName) {
		// check if the passed sdk folder is valid or not on that platform
		if (!isNativeSDKFolderPathValid(project, platformId, selectedBuildTargetName)) {
			return false;
		}

		// then check for individual ANE level errors
		if (aneWorkingCopyList != null) {
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
				if (copyObj.hasPackagingError(project, platformId, launchConfigBuildTargetName,
						selectedBuildTargetName)) {
					return false;
				}
			}
		}
		return true;
	}

	public void refreshCurrentANEDetails() {
		if (aneWorkingCopyList != null) {

			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
				copyObj.initilze();
			}
		}
	}

	// the passed ids are combined keys of platform id and build target name
	public void adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(ArrayList<String> combinedIds) {

		// Each combined key is split into platform id and build target name, and the per-target
		// adjustment runs for each pair.
		if (combinedIds != null) {
			for (String combinedId : combinedIds) {
				String platformId = ActionscriptBuildTargetSettingsHelper.getPlatformIdFromCombinedKey(combinedId);
				String buildTargetName = ActionscriptBuildTargetSettingsHelper
					.getBuildTargetNameFromCombinedKey(combinedId);
				adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(platformId, buildTargetName);
			}
		}
	}

	/**
	 * Trace: A1 (packaged, unsupported) and A2 (supported) share an id, so A2 is set to packaged
	 * and A1 to not packaged. The id is recorded as processed only when a packaged, supported ANE
	 * is reached, which here happens later at A2. matchingExtensions is a fresh list, so removing
	 * from it leaves the working list alone.
	 */
	public void adjustPackagingOfAnesWithSameExtensionIdBasedOnSuportedPlatform(String platformId, String buildTargetName) {
		// an ANE to be packaged whose target is not supported hands over the
		// packaging to another ANE with the same extension id that supports it
		if (aneWorkingCopyList != null) {

			ArrayList<String> processedAExtensionIds = new ArrayList<String>();
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
				String extensioId = copyObj.getExtensionId();
				if (!processedAExtensionIds.contains(extensioId)) {
					if (copyObj.isPackagingNeeded(platformId, buildTargetName, true)) {
						if (!copyObj.isTargetSupproted(platformId, buildTargetName)) {

							ArrayList<ANEInfoWorkingCopy> matchingExtensions = this
								.getExtensionsWithSameId(extensioId);
							if (matchingExtensions != null) {
								// the current one which is not platform
								// supported must be in the list
								matchingExtensions.remove(copyObj);
								if (matchingExtensions.size() > 0) {

									// now find the first extension whose
									// platform is supported

									ANEInfoWorkingCopy platoformSupportedAne = findFirstPlatformSupportedAne(
										matchingExtensions, platformId, buildTargetName);
									if (platoformSupportedAne != null) {
										platoformSupportedAne.setPackagingNeeded(platformId, buildTargetName, true,
											false, true);
										copyObj.setPackagingNeeded(platformId, buildTargetName, false, false, true);
									}
								}
							}
						}
						else {
							// record that this ane has been processed so that
							// the processing is not repeated
							processedAExtensionIds.add(extensioId);
						}
					}
				}

			}
		}

	}

	/**
	 * Returns the first candidate, in list order, that supports the platform and target, or null.
	 */
	private ANEInfoWorkingCopy findFirstPlatformSupportedAne(ArrayList<ANEInfoWorkingCopy> matchingExtensions,
			String platformId, String buildTargetName) {
		if (matchingExtensions != null) {
			for (ANEInfoWorkingCopy copyObj : matchingExtensions) {
				if (copyObj.isTargetSupproted(platformId, buildTargetName)) {
					return copyObj;
				}
			}
		}
		return null;
	}

	/**
	 * A new list of every working copy whose non-null id equals the given one; empty for a null
	 * id.
	 */
	private ArrayList<ANEInfoWorkingCopy> getExtensionsWithSameId(String extensioId) {

		ArrayList<ANEInfoWorkingCopy> matchingExtensions = new ArrayList<ANEInfoWorkingCopy>();
		if (extensioId != null) {
			if (aneWorkingCopyList != null) {
				for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
					if ((copyObj != null) && (copyObj.getExtensionId() != null)
							&& (copyObj.getExtensionId().equals(extensioId))) {
						matchingExtensions.add(copyObj);
					}
				}
			}
		}
		return matchingExtensions;
	}

	/**
	 * Builds a detailed error only when validation fails and a working list exists; with a null
	 * list the result is OK even if validation failed. An unknown platform id falls back to a
	 * fixed desktop label. A blank special message is left out.
	 */
	public IStatus getAnePackagingErrorMessage(IAIRBasedProject project, String platformId,
			String launchConfigBuildTargetName, String selectedBuildTargetName, String specialMessage) {

		boolean seterror = false;
		if (!isCurrentAnePackagingValid(project, platformId, launchConfigBuildTargetName, selectedBuildTargetName)) {
			seterror = true;
		}

		if (aneWorkingCopyList != null) {
			String combinedMessage = "";

			if (seterror) {
				IPlatform platform = MultiPlatformManager.getManager().getPlatformByID(platformId);
				String platfomName = "Air - Desktop";
				if (platform != null) {
					platfomName = platform.getShortName();
				}

				combinedMessage = Messages.getString("ANE.VALIDATION.PACKAGING_ERROR_DETAILED1") + "\n" + "\n";
				combinedMessage = combinedMessage
						+ Messages.getString("ANE.VALIDATION.PACKAGING_ERROR_DETAILED2") + " " + platfomName + "\n";
				combinedMessage = combinedMessage
					+ Messages.getString("ANE.VALIDATION.PACKAGING_ERROR_DETAILED3") + " " + selectedBuildTargetName
					+ "\n";
				combinedMessage = combinedMessage
					+ Messages.getString("ANE.VALIDATION.PACKAGING_ERROR_DETAILED4") + " "
					+ launchConfigBuildTargetName + "\n";
				if ((specialMessage != null) && (specialMessage.trim().length() != 0)) {
					combinedMessage = combinedMessage + "\n" + "\n" + specialMessage + "\n";
				}
			}

			if ((combinedMessage != null) && (combinedMessage.trim().length() != 0)) {
				return new Status(IStatus.ERROR, "ane packaging", combinedMessage);
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * When no handler is registered for the platform, the SDK path counts as valid here.
	 */
	private boolean isNativeSDKFolderPathUsageValidOnPlatform(IAIRBasedProject project, String platformID,
			String sdkPath) {
		IANEPackageHandler platformANEHandler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformID);
		if (platformANEHandler != null) {
			return platformANEHandler.isNativeSDKFolderPathUsageValid(sdkPath, project);
		}
		return true;

	}

	/**
	 * Placeholder objects are skipped; real items are expected to have a non-null extension id.
	 */
	private ArrayList<ANEInfoWorkingCopy> getANEstoBePackagedWithSameExtensionId(String extesnionId, String platformId,
			String buildTargetName) {
		ArrayList<ANEInfoWorkingCopy> repeatedExtensions = new ArrayList<ANEInfoWorkingCopy>();
		if (aneWorkingCopyList != null) {
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
				if (!copyObj.isErrorDummyObject()) {
					if (copyObj.isPackagingNeeded(platformId, buildTargetName, true)) {
						if (copyObj.getExtensionId().equals(extesnionId)) {
							repeatedExtensions.add(copyObj);
						}
					}
				}
			}
		}
		return repeatedExtensions;
	}

	/**
	 * Compares by class name for the same platform, target and kind (initializer or finalizer),
	 * among packaged non-placeholder ANEs.
	 */
	private ArrayList<ANEInfoWorkingCopy> getANEstoBePackagedWithSameInitializerOrFinalizer(
			String intializerOrFinalizer, String platformId, String buildTargetName, boolean isInitializer) {
		ArrayList<ANEInfoWorkingCopy> repeatedExtensions = new ArrayList<ANEInfoWorkingCopy>();
		if (aneWorkingCopyList != null) {
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
				if (!copyObj.isErrorDummyObject()) {
					String currentInitializerOrFinalizer = copyObj.getInitializerOrFinalizerClassName(platformId,
						buildTargetName, isInitializer);
					if (copyObj.isPackagingNeeded(platformId, buildTargetName, true)) {
						if (intializerOrFinalizer.equals(currentInitializerOrFinalizer)) {
							repeatedExtensions.add(copyObj);
						}
					}
				}
			}
		}
		return repeatedExtensions;
	}

	/**
	 * A blank or null library name yields an empty list, so it never counts as a clash.
	 */
	private ArrayList<ANEInfoWorkingCopy> getANEstoBePackagedWithSameNativeLibrary(String nativeLibrary,
			String platformId, String buildTargetName) {
		ArrayList<ANEInfoWorkingCopy> repeatedExtensions = new ArrayList<ANEInfoWorkingCopy>();
		if (aneWorkingCopyList != null) {
			if ((nativeLibrary != null) && (nativeLibrary.trim().length() != 0)) {
				for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
					if (!copyObj.isErrorDummyObject()) {
						String currnetNativeLibrary = copyObj.getNativeLibraryName(platformId, buildTargetName);
						if (copyObj.isPackagingNeeded(platformId, buildTargetName, true)) {
							if (nativeLibrary.equals(currnetNativeLibrary)) {
								repeatedExtensions.add(copyObj);
							}

						}
					}
				}
			}
		}
		return repeatedExtensions;
	}

	/**
	 * Runs four clash checks in turn: same extension id, same initializer, same finalizer and same
	 * native library.
	 */
	public void analyseInterAneRelationshipSettings(IActionScriptProject actionScriptProject,
			ArrayList<String> platformIds) {
		analyseMultipleANEwithSameIdPackagingError(actionScriptProject, platformIds);
		analyseMultipleANEwithSameInitializerOrFinalizerPackagingError(actionScriptProject, platformIds, true);
		analyseMultipleANEwithSameInitializerOrFinalizerPackagingError(actionScriptProject, platformIds, false);
		analyseMultipleANEwithSameNativeLibraryPackagingError(actionScriptProject, platformIds);
	}

	/**
	 * Each string is split as a combined platform and build target key. Flags are first cleared on
	 * ANEs whose id is not packaged; then each packaged id used by two or more packaged ANEs flags
	 * all of them, and a single user has its flag cleared.
	 */
	private void analyseMultipleANEwithSameIdPackagingError(IActionScriptProject actionScriptProject,
			ArrayList<String> combinedIds) {

		if (combinedIds == null) {
			return;
		}

		for (String combinedId : combinedIds) {
			String platformId = ActionscriptBuildTargetSettingsHelper.getPlatformIdFromCombinedKey(combinedId);
			String buildTargetName = ActionscriptBuildTargetSettingsHelper.getBuildTargetNameFromCombinedKey(combinedId);
			String[] aneIdsNeededPackage = getANEIdsNeededPackage(actionScriptProject, platformId, buildTargetName,
				true);

			clearMulipleAneWithSameExtensionIdInfoForUnpackedANes(aneIdsNeededPackage, platformId, buildTargetName);

			if (aneIdsNeededPackage != null && aneIdsNeededPackage.length != 0) {
				for (int i = 0; i < aneIdsNeededPackage.length; i++) {
					String extesnionId = aneIdsNeededPackage[i];
					ArrayList<ANEInfoWorkingCopy> anestoBePackagedWithSameExtensionId = getANEstoBePackagedWithSameExtensionId(
						extesnionId, platformId, buildTargetName);
					if (anestoBePackagedWithSameExtensionId != null) {
						if (anestoBePackagedWithSameExtensionId.size() > 1) {
							setMultipleAneWithSameExtensionIdPackagingErrorInfo(
								anestoBePackagedWithSameExtensionId, platformId, buildTargetName);
						}
						else if (anestoBePackagedWithSameExtensionId.size() == 1) {
							anestoBePackagedWithSameExtensionId.get(0)
								.clearMultipleAneWithSameExtensionIDPackagingErrorInfo(platformId, buildTargetName);
						}
					}
				}
			}
		}
	}

	/**
	 * Each string is used as a platform id, and every build target of that platform is checked.
	 * For each packaged ANE with a non-blank library name, all packaged ANEs sharing that name are
	 * flagged when there are two or more, or cleared when it is the only one.
	 */
	private void analyseMultipleANEwithSameNativeLibraryPackagingError(IActionScriptProject actionScriptProject,
			ArrayList<String> platformIds) {

		if (platformIds == null) {
			return;
		}

		for (String platformId : platformIds) {
			String[] allBuildTargetNames = ActionscriptBuildTargetSettingsHelper.getAllBuildTargetNames(
				actionScriptProject, platformId);
			if ((allBuildTargetNames != null) && (allBuildTargetNames.length > 0)) {
				for (String buildTargetName : allBuildTargetNames) {
					String[] aneIdsNeededPackage = getANEIdsNeededPackage(actionScriptProject, platformId,
						buildTargetName, true);
					clearRepeatedNativeLibraryInfoForUnpackedANes(aneIdsNeededPackage, platformId, buildTargetName);
					if (aneIdsNeededPackage != null && aneIdsNeededPackage.length != 0) {
						ANEInfo[] anEstoPackage = getAneFilesToPackage(platformId, buildTargetName, true);

						if ((anEstoPackage != null) && (anEstoPackage.length != 0)) {
							// now check whether native library is a repeated
							// entry
							for (int packageIndex = 0; packageIndex < anEstoPackage.length; packageIndex++) {
								ANEInfo currentObj = anEstoPackage[packageIndex];
								String nativeLibrary = currentObj.getNativeLibraryName(platformId, buildTargetName);
								if (nativeLibrary != null && nativeLibrary.trim().length() != 0) {
									ArrayList<ANEInfoWorkingCopy> anestoBePackagedWithSameLibrary = null;
									anestoBePackagedWithSameLibrary = getANEstoBePackagedWithSameNativeLibrary(
										nativeLibrary, platformId, buildTargetName);
									if (anestoBePackagedWithSameLibrary != null) {
										if (anestoBePackagedWithSameLibrary.size() > 1) {
											setMultipleAneWithSameNativeLibraryPackagingErrorInfo(
												anestoBePackagedWithSameLibrary, platformId, buildTargetName);
										}
										else if (anestoBePackagedWithSameLibrary.size() == 1) {
											anestoBePackagedWithSameLibrary.get(0)
												.clearMultipleAneWithSameNativeLibraryPackagingErrorInfo(platformId,
													buildTargetName);
										}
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
	 * Same scheme as the native library check, but keyed on the initializer class name when
	 * isInitializer is true and the finalizer class name otherwise, setting or clearing the
	 * matching flag.
	 */
	public void analyseMultipleANEwithSameInitializerOrFinalizerPackagingError(
			IActionScriptProject actionScriptProject, ArrayList<String> platformIds, boolean isInitializer) {

		if (platformIds == null) {
			return;
		}

		for (String platformId : platformIds) {
			String[] allBuildTargetNames = ActionscriptBuildTargetSettingsHelper.getAllBuildTargetNames(
				actionScriptProject, platformId);
			if ((allBuildTargetNames != null) && (allBuildTargetNames.length > 0)) {
				for (String buildTargetName : allBuildTargetNames) {
					String[] aneIdsNeededPackage = getANEIdsNeededPackage(actionScriptProject, platformId,
						buildTargetName, true);
					clearRepeatedInitializerOrFinalizerInfoForUnpackedANes(aneIdsNeededPackage, platformId,
						buildTargetName, isInitializer);
					if (aneIdsNeededPackage != null && aneIdsNeededPackage.length != 0) {
						ANEInfo[] anEstoPackage = getAneFilesToPackage(platformId, buildTargetName, true);

						if ((anEstoPackage != null) && (anEstoPackage.length != 0)) {
							// now check whether the initializer or finalizer is a
							// repeated entry
							for (int packageIndex = 0; packageIndex < anEstoPackage.length; packageIndex++) {
								ANEInfo currentObj = anEstoPackage[packageIndex];
								String intializerOrFinalizer = currentObj.getInitializerOrFinalizerClassName(platformId,
									buildTargetName, isInitializer);
								if (intializerOrFinalizer != null && intializerOrFinalizer.trim().length() != 0) {

									ArrayList<ANEInfoWorkingCopy> anestoBePackagedWithSameInitializerOrFinalizer = null;
									anestoBePackagedWithSameInitializerOrFinalizer = getANEstoBePackagedWithSameInitializerOrFinalizer(
										intializerOrFinalizer, platformId, buildTargetName, isInitializer);
									if (anestoBePackagedWithSameInitializerOrFinalizer != null) {
										if (anestoBePackagedWithSameInitializerOrFinalizer.size() > 1) {
											setMultipleAneWithSameInitializerOrFinalizerPackagingErrorInfo(
												anestoBePackagedWithSameInitializerOrFinalizer, platformId,
												buildTargetName, isInitializer);
										}
										else if (anestoBePackagedWithSameInitializerOrFinalizer.size() == 1) {
											if (isInitializer) {
												anestoBePackagedWithSameInitializerOrFinalizer.get(0)
													.clearMultipleAneWithSameInitializerPackagingErrorInfo(platformId,
														buildTargetName);
											}
											else {
												anestoBePackagedWithSameInitializerOrFinalizer.get(0)
													.clearMultipleAneWithSameFinalizerPackagingErrorInfo(platformId,
														buildTargetName);
											}
										}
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
	 * Chooses info type 2 for initializers and 3 for finalizers.
	 */
	private void clearRepeatedInitializerOrFinalizerInfoForUnpackedANes(String[] aneIdsNeededPackage, String platformId,
			String buildTargetName, boolean isInitializer) {
		if (isInitializer) {
			clearInterANERelationshipInfoForUnpackedANes(aneIdsNeededPackage, platformId, buildTargetName, 2);
		}
		else {
			clearInterANERelationshipInfoForUnpackedANes(aneIdsNeededPackage, platformId, buildTargetName, 3);
		}
	}

	private void clearRepeatedNativeLibraryInfoForUnpackedANes(String[] aneIdsNeededPackage, String platformId,
			String buildTargetName) {
		clearInterANERelationshipInfoForUnpackedANes(aneIdsNeededPackage, platformId, buildTargetName, 4);
	}

	// typeOfInfo: 0 extension id, 2 initializer, 3 finalizer, 4 native library
	private void clearInterANERelationshipInfoForUnpackedANes(String[] aneIdsNeededPackage1, String platformId,
			String buildTargetName, int typeOfInfo) {

		// Returns without clearing anything when the array is null, which is what
		// getANEIdsNeededPackage returns when nothing is packaged. Otherwise it clears the chosen
		// flag only on ANEs whose id is absent from the array.
		if (aneIdsNeededPackage1 == null) {
			return;
		}

		ArrayList<String> aneIdsNeededPackage = new ArrayList<String>();
		for (int i = 0; i < aneIdsNeededPackage1.length; i++) {
			aneIdsNeededPackage.add(aneIdsNeededPackage1[i]);
		}

		if (aneWorkingCopyList != null) {
			for (ANEInfoWorkingCopy copyObj : aneWorkingCopyList) {
				String currentExtensionId = copyObj.getExtensionId();
				if (!aneIdsNeededPackage.contains(currentExtensionId)) {
					if (typeOfInfo == 0) {
						copyObj.clearMultipleAneWithSameExtensionIDPackagingErrorInfo(platformId, buildTargetName);
					}
					else if (typeOfInfo == 2) {
						copyObj.clearMultipleAneWithSameInitializerPackagingErrorInfo(platformId, buildTargetName);
					}
					else if (typeOfInfo == 3) {
						copyObj.clearMultipleAneWithSameFinalizerPackagingErrorInfo(platformId, buildTargetName);
					}
					else if (typeOfInfo == 4) {
						copyObj.clearMultipleAneWithSameNativeLibraryPackagingErrorInfo(platformId, buildTargetName);
					}
				}
			}
		}
	}

	private void clearMulipleAneWithSameExtensionIdInfoForUnpackedANes(String[] aneIdsNeededPackage1, String platformId,
			String buildTargetName) {

		clearInterANERelationshipInfoForUnpackedANes(aneIdsNeededPackage1, platformId, buildTargetName, 0);
	}

	private void setMultipleAneWithSameExtensionIdPackagingErrorInfo(
			ArrayList<ANEInfoWorkingCopy> anEstoBePackagedWithSameExtensionId, String platformId, String buildTargetName) {

		for (ANEInfoWorkingCopy aneInfoWorkingCopy : anEstoBePackagedWithSameExtensionId) {
			aneInfoWorkingCopy.setMultipleAneWithSameExtensionIDPackagingErrorInfo(platformId, buildTargetName);
		}
	}

	private void setMultipleAneWithSameInitializerOrFinalizerPackagingErrorInfo(
			ArrayList<ANEInfoWorkingCopy> anEstoBePackagedWithSameExtensionId, String platformId,
			String buildTargetName, boolean isInitializer) {
		for (ANEInfoWorkingCopy aneInfoWorkingCopy : anEstoBePackagedWithSameExtensionId) {
			if (isInitializer) {
				aneInfoWorkingCopy.setMultipleAneWithSameInitializerPackagingErrorInfo(platformId, buildTargetName);
			}
			else {
				aneInfoWorkingCopy.setMultipleAneWithSameFinalizerPackagingErrorInfo(platformId, buildTargetName);
			}
		}
	}

	private void setMultipleAneWithSameNativeLibraryPackagingErrorInfo(
			ArrayList<ANEInfoWorkingCopy> anestoBePackagedWithSameLibrary, String platformId, String buildTargetName) {

		for (ANEInfoWorkingCopy aneInfoWorkingCopy : anestoBePackagedWithSameLibrary) {
			aneInfoWorkingCopy.setMultipleAneWithSameNativeLibraryPackagingErrorInfo(platformId, buildTargetName);
		}

	}

	/**
	 * Returns the absolute forms of the given paths that equal a working copy path, in the order
	 * given. The array must be non-null whenever the working list exists; with no working list the
	 * result is empty.
	 */
	public IPath[] validatePresenceOfANEstoPackage(IActionScriptProject project, IPath[] requriedANEPathList) {

		ArrayList<IPath> validAnes = new ArrayList<IPath>();
		ArrayList<IPath> existingAnes = new ArrayList<IPath>();
		if (aneWorkingCopyList != null) {
			for (ANEInfoWorkingCopy workingCopyObj : aneWorkingCopyList) {
				existingAnes.add(workingCopyObj.getNativeExtensionPath());
			}
			for (int i = 0; i < requriedANEPathList.length; i++) {
				IPath passedPath = requriedANEPathList[i];
				passedPath = getAbsolutePath(project, passedPath);
				if (existingAnes.contains(passedPath)) {
					validAnes.add(passedPath);
				}
			}
		}
		return validAnes.toArray(new IPath[0]);

	}

	// creates placeholder working copy objects for referenced ANEs that are
	// not present in the build path
	public void createDummyAneEntries(IPath[] notPresentAnes,
			ArrayList<ANEpathControl.DisplayContext> applicableDisplayContexts, String buildPlatformId,
			String buildTargetNamae) {

		// A path seen for the first time gets a placeholder working copy with an error message,
		// the given display contexts and the build platform. For a path already known, only the
		// platform is appended; its display contexts stay as first set.
		if (notPresentAnes == null || notPresentAnes.length == 0) {
			return;
		}

		for (int i = 0; i < notPresentAnes.length; i++) {
			IPath notPresentAne = notPresentAnes[i];
			if (invalidAnes == null) {
				invalidAnes = new HashMap<IPath, InvalidAneInfo>();
			}
			if (!invalidAnes.containsKey(notPresentAne)) {
				ANEInfoWorkingCopy infoObjDummy = new ANEInfoWorkingCopy(null);
				infoObjDummy.setErrorAnePath(notPresentAne.toOSString());
				infoObjDummy.addSpecialErrorMessage(Messages.
					getString("ANE_REFERRED_DOES_NOT_EXIST_IN_BUILD_PATH"));

				InvalidAneInfo invalidAneInfoObj = new InvalidAneInfo();
				invalidAneInfoObj.setAnePath(notPresentAne);
				invalidAneInfoObj.setWorkingCopyObject(infoObjDummy);
				invalidAneInfoObj.setDisplayContexts(applicableDisplayContexts);
				invalidAneInfoObj.addCurrentPlatform(buildPlatformId);
				invalidAnes.put(notPresentAne, invalidAneInfoObj);
			}
			else {
				InvalidAneInfo invalidAneInfo = invalidAnes.get(notPresentAne);
				invalidAneInfo.addCurrentPlatform(buildPlatformId);
			}
		}
	}

	/**
	 * Only ever sets the referred flag to true, for ANEs whose id is in the list; it never clears
	 * it.
	 */
	public void setAppXmlEntryDeatils(ArrayList<String> addedToAppXMLExtensionIds, IAIRBasedProject project) {
		if (aneWorkingCopyList != null) {
			if ((addedToAppXMLExtensionIds != null) && (addedToAppXMLExtensionIds.size() > 0)) {
				for (ANEInfoWorkingCopy workingCopyObj : aneWorkingCopyList) {
					String extensionId = workingCopyObj.getExtensionId();
					if (addedToAppXMLExtensionIds.contains(extensionId)) {
						workingCopyObj.setRefferredInApplicationXML(true);
					}
				}
			}
		}
	}

	/**
	 * Returns false if either working list is null or their sizes differ; otherwise each raw entry
	 * value here must appear among the other object's entry values.
	 */
	public boolean isANEListSame(ANEProjectInfoWorkingCopy tempWorkingCopy) {

		if ((tempWorkingCopy.aneWorkingCopyList == null) || (this.aneWorkingCopyList == null)) {
			return false;
		}
		else {
			if (tempWorkingCopy.aneWorkingCopyList.size() != this.aneWorkingCopyList.size()) {
				return false;
			}
			else {
				ArrayList<String> pathList = new ArrayList<String>();
				for (IClassPathEntry workingCopyObjPath : tempWorkingCopy.anePathEntryList) {
					pathList.add(workingCopyObjPath.getValue());
				}
				for (IClassPathEntry workingCopyObjPath : this.anePathEntryList) {
					if (pathList.contains(workingCopyObjPath.getValue())) {
						continue;
					}
					else {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Returns the working copy objects themselves, not clones, or null when there is no list.
	 */
	public ANEInfo[] getANEs() {
		if (aneWorkingCopyList != null) {
			return aneWorkingCopyList.toArray(new ANEInfo[0]);
		}
		return null;
	}

	/**
	 * Matches by OS path string and keeps only ANEs that support the given native platform. The
	 * order follows the working list, not the input.
	 */
	public IPath[] getMatchingAnes(IPath[] packagedAnes, String nativeExtensionPlatformName) {
		ArrayList<String> pathNames = new ArrayList<String>();
		ArrayList<IPath> requriedPaths = new ArrayList<IPath>();
		if (packagedAnes != null) {
			for (IPath path : packagedAnes) {
				pathNames.add(path.toOSString());
			}
		}

		if (aneWorkingCopyList != null) {
			for (ANEInfo infoObj : aneWorkingCopyList) {
				String currentPathString = infoObj.getNativeExtensionPath().toOSString();
				if (pathNames.contains(currentPathString)) {
					if (infoObj.isNativeExtensionPlatformSupproted(nativeExtensionPlatformName)) {
						requriedPaths.add(infoObj.nativeExtensionPath);
					}
				}
			}
		}
		return requriedPaths.toArray(new IPath[0]);
	}

	/**
	 * A platform handler rejection decides the result at once. Otherwise a blank or missing SDK
	 * path is valid, and a set path is valid only when the folder exists.
	 */
	private boolean isNativeSDKFolderPathValid(IAIRBasedProject project, String platformID, String buildTargetName) {
		boolean valid = true;
		String nativeSDKPath = this.getNativeSDKFolderPath(platformID, buildTargetName);
		if (!isNativeSDKFolderPathUsageValidOnPlatform(project, platformID, nativeSDKPath)) {
			valid = false;
		}

		// if it is already false because of wrong use on the platform
		// then validating further is not required
		if (valid) {
			valid = false;
			if ((nativeSDKPath == null) || (nativeSDKPath.trim().length() == 0)) {
				valid = true;
			}
			else {
				IPath path = new Path(nativeSDKPath);
				if (path != null) {
					File nativeSDKFolder = path.toFile();
					if (nativeSDKFolder != null && nativeSDKFolder.exists()) {
						valid = true;
					}
				}
			}
		}
		return valid;
	}

	/**
	 * The map key combines platform id and build target name. A blank or null path removes the
	 * entry, so clearing the field drops the setting. A user change also sets the build-setting
	 * flag and tells the controller.
	 */
	public void setNativeSDKFolderPath(String platformId, String buildTargetName, String sdkPathString,
			boolean changedByUser) {
		// no file exists check is done here

		if (nativeSDKPaths == null) {
			nativeSDKPaths = new HashMap<String, String>();
		}

		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);

		// replace any existing value
		if (nativeSDKPaths.containsKey(key)) {
			nativeSDKPaths.remove(key);
		}
		if (sdkPathString != null && sdkPathString.trim().length() != 0) {
			nativeSDKPaths.put(key, sdkPathString);
		}

		if (changedByUser) {
			setBuildSettingChangePending(true);
			ANEController aneController = ANEController.getANEController();
			if (aneController != null) {
				aneController.handlePackageInfoChange(projectName, platformId, buildTargetName);
			}
		}
	}

	/**
	 * Any int option is stored under the combined key, replacing the previous value; a user change
	 * also sets the flag and notifies the controller.
	 */
	public void setHideAneLibSymbols(String platformId, String buildTargetName, int passedOption, boolean changedByUser) {
		if (hideAneLibSymbols == null) {
			hideAneLibSymbols = new HashMap<>();
		}

		String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);

		// replace any existing value
		if (hideAneLibSymbols.containsKey(key)) {
			hideAneLibSymbols.remove(key);
		}

		hideAneLibSymbols.put(key, passedOption);

		if (changedByUser) {
			setBuildSettingChangePending(true);
			ANEController aneController = ANEController.getANEController();
			if (aneController != null) {
				aneController.handlePackageInfoChange(projectName, platformId, buildTargetName);
			}
		}
	}

	/**
	 * The largest minimum SDK version among ANEs packaged for the target; -1 when none is
	 * packaged.
	 */
	public int getHighestRequiredSDKVersion(String platformID, String buildTargetName) {
		int highestSDKVersion = -1;
		if (aneWorkingCopyList != null) {
			ANEInfo[] aneFilesToPackage = getAneFilesToPackage(platformID, buildTargetName, true);
			if ((aneFilesToPackage != null) && (aneFilesToPackage.length != 0)) {
				for (ANEInfo infoObj : aneFilesToPackage) {
					int requriedNativeSDKVersion = infoObj.getNativeSDKRequiredMinVersion(platformID, buildTargetName);
					if (requriedNativeSDKVersion > highestSDKVersion) {
						highestSDKVersion = requriedNativeSDKVersion;
					}
				}
			}
		}
		return highestSDKVersion;
	}
	
	/*
	 * Resets the ANE list change flag after the working copy has been applied
	 * to the project settings.
	 */
	public void aneListAppliedToProjectSettings() {
		// Call this after the applied list reaches the project settings; until then isDirty keeps
		// reporting true.
		setAneListChangePending(false);
	}

	public boolean isBuildTargetSettingsChanged(String platformId, String buildTargetName,
			IApolloBuildTargetSettings settings) {
		// Compares explicitly packaged paths against the stored paths as OS strings, ignoring
		// order. A different count means changed, for example 2 packaged against 1 stored; with
		// equal counts, any packaged path missing from the settings means changed.
		IPath[] anEstoPacakge = getANEstoPacakge(platformId, buildTargetName, false);
		IPath[] settingsAnePaths = settings.getANEPaths();
		if (anEstoPacakge == null) {
			anEstoPacakge = new IPath[0];
		}
		if (settingsAnePaths == null) {
			settingsAnePaths = new IPath[0];
		}

		if (anEstoPacakge.length != settingsAnePaths.length) {
			return true;
		}
		else {
			ArrayList<String> settingsPaths = new ArrayList<String>();
			for (IPath path : settingsAnePaths) {
				settingsPaths.add(path.toOSString());
			}
			for (IPath packagePath : anEstoPacakge) {
				if (!settingsPaths.contains(packagePath.toOSString())) {
					return true;
				}
			}
		}
		return false;
	}
}
