/*
 * Keeps the current build target name per ActionScript project and platform, formats and parses
 * target display names and "platform-name" keys, and reads and edits build target settings. The
 * current-target cache is a static map keyed by workspace project name. setAsCurrentBuildTarget
 * fills it, getCurrentBuildTargetName reads it and falls back to project settings, and
 * clearCurrentBuildTargetName removes one platform's entry. Methods that persist changes take a
 * settings clone from the project, modify it, and commit it with setProjectDescription. Two of
 * them do this inside a ProgressMonitorDialog on the active workbench shell.
 */
package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.NewLaunchParameter;
import com.adobe.flexbuilder.project.internal.BuildTargetSettings;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;

public class ActionscriptBuildTargetSettingsHelper {
	
	/**
	 * getDefaultBuildTargetName returns this for every platform id except the default one,
	 * including a null id.
	 */
	public static final String STANDARD_BUILD_TARGET_NAME = "device";
	public static final String ANY_BUILD_TARGET_NAME = "any";
	
	/**
	 * Maps a project name to its cached current-target info, held only in memory. It stays null
	 * until setAsCurrentBuildTarget is first called with a non-null name.
	 */
	private static HashMap<String, ActionScriptBuildTargetInfo> projectBuildTargetInfo = null;
	
	/**
	 * A null project is ignored. Otherwise the pair is recorded in the project's info, and that
	 * info is created on first use for the project.
	 */
	public static void setAsCurrentBuildTarget(IActionScriptProject project, String platformId, String buildTargetName) {
		
		if (project == null) {
			return;
		}
		
		// if buildTargetName is null, we are trying to remove information.
		if (buildTargetName == null) {
			clearCurrentBuildTargetName(project, platformId);
			return;
		}
		
		// The map is created lazily, so readers such as getCurrentBuildTargetName must treat a
		// null map as an empty cache.
		if (projectBuildTargetInfo == null) {
			projectBuildTargetInfo = new HashMap<String, ActionScriptBuildTargetInfo>();
		}
		
		String proejctName = project.getProject().getName();
		ActionScriptBuildTargetInfo currentProjectInfo = projectBuildTargetInfo.get(proejctName);
		// A new info object is reachable only through the put below. For an existing entry, that
		// put stores the same object again.
		if (currentProjectInfo == null) {
			currentProjectInfo = new ActionScriptBuildTargetInfo();
		}
		currentProjectInfo.addBuildTargetDetails(platformId, buildTargetName);
		
		projectBuildTargetInfo.put(proejctName, currentProjectInfo);
	}
	
	/**
	 * Looks up the workspace project by name and then delegates to getCurrentBuildTargetName.
	 * Returns null when ActionScriptCore yields no ActionScript project for it.
	 */
	public static String getCurrentBuildTargetName1(String projectName, String platformId) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project != null) {
			IActionScriptProject actProject = ActionScriptCore.getProject(project);
			if (actProject != null) {
				return getCurrentBuildTargetName(actProject, platformId);
			}
		}
		return null;
	}
	
	/**
	 * The project must be non-null because its name is read first. Nothing happens if the map or
	 * the project's entry does not exist yet. The entry is kept after removal even when no
	 * platforms remain in it.
	 */
	public static void clearCurrentBuildTargetName(IActionScriptProject project, String platformId) {
		String projectName = project.getProject().getName();
		if (projectBuildTargetInfo != null) {
			ActionScriptBuildTargetInfo currentProjectInfo = projectBuildTargetInfo.get(projectName);
			if (currentProjectInfo != null) {
				currentProjectInfo.removeBuildTargetDetails(platformId);
				// Removing the key and putting it back stores the same mutated object, so the map
				// ends up with the info minus this platform.
				projectBuildTargetInfo.remove(projectName);
			    projectBuildTargetInfo.put(projectName, currentProjectInfo);
			}
		}
	}
	
	// returns build name as ""buildName" [standardBuildName]"
	public static String getCurrentBuildTargetDetailedName(IActionScriptProject project, String platformID) {
		IActionScriptBuildTargetSettings currentBuildTargetSettings = project.getProjectSettings().getCurrentBuildTargetSettings(platformID);
		if (currentBuildTargetSettings != null) {
			String buildTargetName = currentBuildTargetSettings.getBuildTargetName();
			String standardBuildTargetName = currentBuildTargetSettings.getStandardBuildTargetName();
			return getDetailedBuildName(buildTargetName, standardBuildTargetName);
		}
		return null;
	}
	
	/**
	 * The cache takes precedence, so a name set through setAsCurrentBuildTarget wins over the
	 * current flag stored in settings until it is cleared.
	 */
	public static String getCurrentBuildTargetName(IActionScriptProject project, String platformId) {
		String buildTargetName = null;
		
		// getting name from the cached build target info
		String projectName = project.getProject().getName();
		if (projectBuildTargetInfo != null) {
			ActionScriptBuildTargetInfo currentProjectInfo = projectBuildTargetInfo.get(projectName);
			if (currentProjectInfo != null) {
				buildTargetName = currentProjectInfo.getBuildTargetName(platformId);
			}
		}
		
		if (buildTargetName != null) {
			return buildTargetName;
		}
		
		// if nothing is cached, get it from build settings of project.
		IActionScriptBuildTargetSettings currentBuildTargetSettings = project.getProjectSettings().getCurrentBuildTargetSettings(platformId);
		if (currentBuildTargetSettings != null) {
			buildTargetName = currentBuildTargetSettings.getBuildTargetName();
			// caching the name which was retrieved.
			setAsCurrentBuildTarget(project, platformId, buildTargetName);
		}
	
		return buildTargetName;
	}
	
	/**
	 * For example, platform "abc" and target "debug" give "abc-debug".
	 * getPlatformIdFromCombinedKey and getBuildTargetNameFromCombinedKey split such a key back
	 * apart.
	 */
	public static String getCombinedkey(String platformId, String buildTargetName) {
		return platformId + "-" + buildTargetName;
	}
	
	/**
	 * This is only a prefix test with no check for the "-" separator. Key "abc-debug" matches
	 * "abc" and also matches "ab".
	 */
	public static boolean isPlatformMatching(String key, String platformID) {
		if (key != null && platformID != null) {
			if (key.indexOf(platformID) == 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads each name through the "buildTargetName" string setting, in settings order. Returns an
	 * empty array when the platform has no settings.
	 */
	public static String[] getAllBuildTargetNames(IActionScriptProject actionScriptProject, String platformId) {
		ArrayList<String> buildTargetNames = new ArrayList<String>(0);
		IActionScriptBuildTargetSettings[] allBuildTargetSettings = actionScriptProject.getProjectSettings().getAllBuildTargetSettings(platformId);
		if (allBuildTargetSettings != null) {
			for (IActionScriptBuildTargetSettings buildTargetSettings : allBuildTargetSettings) {
				buildTargetNames.add(buildTargetSettings.getStringSetting("buildTargetName"));
			}
		}
		return buildTargetNames.toArray(new String[0]);
	}
	
	// returns build names as ""buildName" [standardBuildName]"
	public static String[] getAllBuildTargetDetailedNames(IActionScriptProject actionScriptProject, String platformId) {
		ArrayList<String> buildTargetNames = new ArrayList<String>(0);
		IActionScriptBuildTargetSettings[] allBuildTargetSettings = actionScriptProject.getProjectSettings().getAllBuildTargetSettings(platformId);
		if (allBuildTargetSettings != null) {
			for (IActionScriptBuildTargetSettings buildTargetSettings : allBuildTargetSettings) {
				String combinedName = buildTargetSettings.getBuildTargetName();
				String buildTargetStandardName = buildTargetSettings.getStandardBuildTargetName();
				combinedName = getDetailedBuildName(combinedName, buildTargetStandardName);
				buildTargetNames.add(combinedName);
			}
		}
		return buildTargetNames.toArray(new String[0]);
	}
	
	public static String getDefaultBuildTargetName(String platformId) {
		if (platformId != null) {
			if (IActionScriptBuildTargetSettings.DEFAULT_PLATFORM_ID.equals(platformId)) {
				return IActionScriptBuildTargetSettings.DEFAULT_BUILD_TARGET_NAME;
			}
		}
		return STANDARD_BUILD_TARGET_NAME;
	}
	
	/**
	 * Splits at the first hyphen. "abc-my-target" gives "abc", and a key without a hyphen is
	 * returned whole.
	 */
	public static String getPlatformIdFromCombinedKey(String cobminedKey) {
		int index = cobminedKey.indexOf("-");
		if (index != -1) {
			return cobminedKey.substring(0, index);
		}
		return cobminedKey;
	}
	
	/**
	 * Keeps everything after the first hyphen, so "abc-my-target" gives "my-target". A key without
	 * a hyphen is returned unchanged.
	 */
	public static String getBuildTargetNameFromCombinedKey(String cobminedKey) {
		int index = cobminedKey.indexOf("-");
		if (index != -1) {
			return cobminedKey.substring(index + 1);
		}
		return cobminedKey;
	}
	
	/**
	 * Falls back to the given name when the target is missing or has no standard name, so the
	 * result is non-null whenever buildTargetName is.
	 */
	public static String getStandardBuildTargetName(IActionScriptProject actionScriptProject, String platformId, String buildTargetName) {
		IActionScriptBuildTargetSettings buildTargetSettings = actionScriptProject.getProjectSettings().getBuildTargetSettings(platformId, buildTargetName);
		if (buildTargetSettings != null) {
			String standardBuildTargetName = buildTargetSettings.getStandardBuildTargetName();
			if (standardBuildTargetName != null) {
				return standardBuildTargetName; 
			}
		}
		return buildTargetName;
	}
	
	/**
	 * Each settings object must be a BuildTargetSettings, otherwise the cast throws. Only the
	 * in-memory flags change, because this method does not call setProjectDescription.
	 */
	public static void makeAllBuildTargetsAsNonCurrent(IActionScriptProject actionScriptProject, String platformId) {
		IActionScriptBuildTargetSettings[] allBuildTargetSettings = actionScriptProject.getProjectSettings().getAllBuildTargetSettings(platformId);
		if (allBuildTargetSettings != null) {
			for (IActionScriptBuildTargetSettings buildTargetSettings : allBuildTargetSettings) {
				BuildTargetSettings settings = (BuildTargetSettings) buildTargetSettings;
				settings.setIsCurrentBuildTarget(false);
			}
		}
	}
	
	/**
	 * Each target's name must be non-null for the equals check. The target named
	 * currentBuildTargetName keeps its current flag unchanged.
	 */
	public static void makeOtherBuildTargetsAsNonCurrent(IActionScriptProject actionScriptProject, String platformId,
			String currentBuildTargetName) {
		IActionScriptBuildTargetSettings[] allBuildTargetSettings = actionScriptProject.getProjectSettings().getAllBuildTargetSettings(platformId);
		if (allBuildTargetSettings != null) {
			for (IActionScriptBuildTargetSettings buildTargetSettings : allBuildTargetSettings) {
				if (buildTargetSettings.getBuildTargetName().equals(currentBuildTargetName) == false) {
					BuildTargetSettings settings = (BuildTargetSettings) buildTargetSettings;
					settings.setIsCurrentBuildTarget(false);
				}
			}
		}
	}
	

	/**
	 * Collects targets whose standard name, or their own name when no standard name is set,
	 * appears in standardBuildTargetNames. Returns null if the platform id or the name array is
	 * null, and an empty array when the platform has no settings.
	 */
	public static String[] getAllBuildTargetNamesBasedOnStandardBuildTargetName(IActionScriptProject actionScriptProject,
			String platformId, String[] standardBuildTargetNames, boolean currentTargetOrderNeeded) {
		
		ArrayList<String> reqdBuildTargetNames = new ArrayList<String>();
		
		if (platformId != null && standardBuildTargetNames != null) {
			
			// The array is copied into a list so that membership can be tested with contains.
			ArrayList<String> stndrdBuildTargetNames = new ArrayList<String>();
			for (String buildTargetName : standardBuildTargetNames) {
				stndrdBuildTargetNames.add(buildTargetName);
			}
			
			IActionScriptBuildTargetSettings[] allBuildTargetSettings = actionScriptProject.getProjectSettings().getAllBuildTargetSettings(platformId);
			int currentTargetIndex = -1;
			int addedItemIndex = 0;
			if (allBuildTargetSettings != null) {
				for (IActionScriptBuildTargetSettings buildTargetSettings : allBuildTargetSettings) {
					String currentStandardBuildTargetName = buildTargetSettings.getStandardBuildTargetName();
					if (currentStandardBuildTargetName == null) {
						currentStandardBuildTargetName = buildTargetSettings.getBuildTargetName();
					}
					
					if (stndrdBuildTargetNames.contains(currentStandardBuildTargetName)) {
						reqdBuildTargetNames.add(buildTargetSettings.getBuildTargetName());
						// If several matching targets are flagged current, the last one is the one
						// that moves to the front.
						if (buildTargetSettings.isCurrentBuildTarget()) {
							currentTargetIndex = addedItemIndex;
						}
						addedItemIndex++;
					}
				}
				
				// bringing current build target name as the first target.
				if (currentTargetIndex != -1 && currentTargetIndex != 0 && currentTargetOrderNeeded) {
					String currentTargetName = reqdBuildTargetNames.remove(currentTargetIndex);
					reqdBuildTargetNames.add(0, currentTargetName);
				}
			}
			
			return reqdBuildTargetNames.toArray(new String[0]);
		}
		return null;
	}
	
	/**
	 * Removes the target without any dialog. A CoreException from the commit is only logged, so
	 * callers cannot tell whether the removal was saved.
	 */
	public static void removeBuildTargetOriginal(IActionScriptProject project, String platformId, String buildTargetName) {
		
		IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
		settings.removeBuildTarget(platformId, buildTargetName);

		try {
			project.setProjectDescription(settings, null);
		} catch (CoreException e) {
			GlobalLog.log(e.getMessage());
		}
	}
	
	
	public static void removeBuildTarget(final IActionScriptProject project, final String platformId, final String buildTargetName) {
		IRunnableWithProgress runnable;

		// Needs an active workbench window, so this must run where one exists, typically on the UI
		// thread.
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		try {

			runnable = new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					
					IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
					settings.removeBuildTarget(platformId, buildTargetName);

					try {
						project.setProjectDescription(settings, null);
					} catch (CoreException e) {
						GlobalLog.log(e.getMessage());
					}
				}
			};

			// Passing false for fork runs the removal on the calling UI thread, and false for
			// cancelable gives no cancel button. Exceptions thrown out of the dialog are ignored.
			dialog.run(false, false, runnable);
		} catch (InvocationTargetException e1) {
		} catch (InterruptedException e1) {
		}
	}
	
	/**
	 * "myDebug" with standard name "debug" gives "myDebug [debug]". Names that differ only in
	 * case, such as "debug" and "DEBUG", stay unbracketed, and a null standard name leaves the
	 * name as it is.
	 */
	public static String getDetailedBuildName(String buildTargetName, String currentCreatedBuildTargetStandardName) {
		String combinedName = buildTargetName;
		if (currentCreatedBuildTargetStandardName != null && !currentCreatedBuildTargetStandardName.equalsIgnoreCase(combinedName)) {
			combinedName = combinedName + " [" +  currentCreatedBuildTargetStandardName + "]";
		}
		return combinedName;
	}
	
	/**
	 * Takes the text before the first "[" and trims it, so "myDebug [debug]" gives "myDebug". A
	 * plain name is returned trimmed.
	 */
	public static String getBuildTargetNameFromDetailedName(String combinedBuildTargetName) {
		String buildTargetName = combinedBuildTargetName;
		int index = buildTargetName.indexOf("[");
		if (index != -1) {
			buildTargetName = buildTargetName.substring(0, index);
		}
		buildTargetName = buildTargetName.trim();
		return buildTargetName;
	}

	/**
	 * Takes the text between the first "[" and the next "]". Without brackets it returns the whole
	 * trimmed string, so "debug" gives "debug", which matches how getDetailedBuildName omits a
	 * standard name equal to the target name.
	 */
	public static String getStandardBuildTargetNameFromDetailedName(String combinedBuildTargetName) {
		String standardBuildTargetName = combinedBuildTargetName;
		int index = standardBuildTargetName.indexOf("[");
		if (index != -1) {
			standardBuildTargetName = standardBuildTargetName.substring(index + 1);
		}
		index = standardBuildTargetName.indexOf("]");
		if (index != -1) {
			standardBuildTargetName = standardBuildTargetName.substring(0, index);
		}

		standardBuildTargetName = standardBuildTargetName.trim();
		return standardBuildTargetName;
	}
	
	/**
	 * Returns false for a null project instead of throwing, and true only when the settings
	 * contain this platform and name pair.
	 */
	public static boolean isBuildTargetPresent(IActionScriptProject project, String platformID, String buildTargetName) {
		if (project != null) {
			IActionScriptBuildTargetSettings buildTargetSettings = project.getProjectSettings().getBuildTargetSettings(platformID, buildTargetName);
			if (buildTargetSettings != null) {
				return true;
			}
		}
		return false;
	}
	
	public static void addChangesToBuildSettignsWorkingCopy(final IActionScriptProject project, final String platformId, 
			final String buildTargetName, ArrayList<ILaunchParameter> newParameters, ArrayList<ILaunchParameter> edittedParameters,
			ILaunchParameter.ParameterType paramType) {

		// Works on a clone of the target's settings. Parameter changes apply only when that clone
		// is an IMutableApolloBuildTargetSettings.
		IMutableActionScriptBuildTargetSettings buildTargetSettings = project.getProjectSettingsClone().getBuildTargetSettingsClone(platformId, buildTargetName);
		
		if (buildTargetSettings != null && buildTargetSettings instanceof IMutableApolloBuildTargetSettings) {
			// parameterChanged always returns true, so any non-null list is applied. toArray into
			// a NewLaunchParameter array throws ArrayStoreException if an element is another
			// ILaunchParameter type.
			if (newParameters != null && parameterChanged(newParameters, paramType, 1)) {
				((IMutableApolloBuildTargetSettings)buildTargetSettings).setAddedParameters
				(newParameters.toArray(new NewLaunchParameter[0]), paramType);
			}
			
			// Edited parameters are copied into NewLaunchParameter objects instead of being cast,
			// so any ILaunchParameter is accepted here.
			if (edittedParameters != null && parameterChanged(edittedParameters, paramType, 2)) {
				((IMutableApolloBuildTargetSettings)buildTargetSettings).setModifiedParameters
				(getNewParameterArray(edittedParameters), paramType);
			}
		}
		
		// The anonymous runnable below can capture only a final local, so the modified clone is
		// copied into this one.
		final IMutableActionScriptBuildTargetSettings finalBuildTargetSettings = buildTargetSettings;
		
		IRunnableWithProgress runnable;

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		
		try {

			runnable = new IRunnableWithProgress() {

				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					
					// A fresh project clone is taken when the runnable executes, and the prepared
					// target clone is placed into it before the whole project settings are
					// committed.
					IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();

					settings.setBuildTargetSettings(platformId, buildTargetName, finalBuildTargetSettings);
					
					try {
						project.setProjectDescription(settings, null);
					} catch (CoreException e) {
						GlobalLog.log(e.getMessage());
					}
				}
			};

			// Runs on the UI thread without cancel. Commit failures are logged, and dialog
			// exceptions are ignored.
			dialog.run(false, false, runnable);
		} catch (InvocationTargetException e1) {
		} catch (InterruptedException e1) {
		}
	}
	
	
	/**
	 * Ignores all of its arguments and always reports a change.
	 */
	private static boolean parameterChanged(ArrayList<ILaunchParameter> newParameters,
			ILaunchParameter.ParameterType paramType, int kind) {
		return true;
	}
	
	/**
	 * The cast requires Apollo-based settings. Returns null when the target does not exist.
	 */
	public static ILaunchParameter[] getAddedParameters(IAIRBasedProject project, String platformId, String buildTargetName, ILaunchParameter.ParameterType paramType) {
		IApolloBuildTargetSettings settings = (IApolloBuildTargetSettings) 
		project.getProjectSettings().getBuildTargetSettings(platformId, buildTargetName);
		
		if (settings != null) {
			return settings.getAddedParameters(paramType);
		}
		
		return null;
	}
	
	/**
	 * Same lookup as getAddedParameters, but returns the modified-parameter list for the given
	 * parameter type.
	 */
	public static ILaunchParameter[] getModifiedParameters(IAIRBasedProject project, String platformId, String buildTargetName, ILaunchParameter.ParameterType paramType) {
		IApolloBuildTargetSettings settings = (IApolloBuildTargetSettings) 
		project.getProjectSettings().getBuildTargetSettings(platformId, buildTargetName);
		
		if (settings != null) {
			return settings.getModifiedParameters(paramType);
		}
		
		return null;
	}
	
	/**
	 * Wraps each parameter with the NewLaunchParameter constructor, keeping list order. A null
	 * list yields null.
	 */
	private static NewLaunchParameter[] getNewParameterArray(ArrayList<ILaunchParameter> launchParameters) {
		NewLaunchParameter[] array = null;
	
		if (launchParameters != null) {
			array = new NewLaunchParameter[launchParameters.size()];
			int index = 0;
			for(ILaunchParameter param : launchParameters) {
				array[index] = new NewLaunchParameter(param);
				index++;
			}
			return array;
		}
		
		return array;
	}
}
