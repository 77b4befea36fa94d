/*
 * Keeps the FlexUnit libraries on an ActionScript or Flex project's library path, and sorts
 * code-model classes and functions into FlexUnit 1 or FlexUnit 4 test cases, suites and test
 * methods. updateBuildPath builds the expected entries from the SDK major version and the plugin's
 * custom-framework preferences. It compares them with a clone of the current library path,
 * collects entries to add and remove, and commits the result through a modal progress dialog. The
 * classification and lookup methods read the code model only while holding
 * CMFactory.getLockObject(). Many of them build on one another, such as isTestCaseTestFunction,
 * isTestCaseClass and isTestMethod.
 */
package com.adobe.flexbuilder.flexunit.util;

import com.adobe.flexbuilder.codemodel.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTags;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

/**
 * Utility methods specific to the FlexUnit package and library.
 */
@SuppressWarnings({ "restriction"})
public class FlexUnitLibraryUtil {	

    // FLEXUNIT_LIB_LOCATION is the flexunit library located in the SDK
	public static final String FLEXUNIT_LIB_VARIABLE ="${FLEXUNIT_LIB_LOCATION}"; //$NON-NLS-1$
	
	// FLEXUNIT_LOCALE_LOCATION is the flexunit locale library located in the SDK
	public static final String FLEXUNIT_LOCALE_VARIABLE ="${FLEXUNIT_LOCALE_LOCATION}"; //$NON-NLS-1$
	
	// Selectors for getFlexunitSwcPathForTheCurrentSdkVersion that choose between the libs folder
	// and the locale folder.
	private static final int LIB_PATH_LIBS = 1;
	private static final int LIB_PATH_LOCALE = 2;

	// Reset on every build path update and never set to true
	private static boolean currentRefreshCausedSdkChange = false;
	
	/**
	 * Returns the flexunit path based on the current SDK version.
	 * @param pathType Whether it needs to get the path for lib folder or locale folder from the flexUnit SWC
	 * @throws CoreException
	 * @return the path to the flexunit library
	 */
	private static String getFlexunitSwcPathForTheCurrentSdkVersion(int pathType, IActionScriptProject asProject) throws CoreException {
		// Builds the result as base placeholder + "/version" + clamped SDK major + "libs" or
		// "locale" + "/". For example, LIB_PATH_LIBS on a 4.x SDK gives
		// "${FLEXUNIT_LIB_LOCATION}/version4libs/".
		String requiredLocation = null;
	      
		String tpeIndicatorString = null;
	      if(pathType==LIB_PATH_LIBS)
	      {
	    	  requiredLocation = getFlexunitSwcPath();
	    	  tpeIndicatorString = "libs";
	      }
	     else if(pathType==LIB_PATH_LOCALE)
	     {
	    	 requiredLocation = getFlexunitRbSwcPath();
	    	 tpeIndicatorString = "locale";
	     }
	      
	      
	      // The SDK comes from the project's live settings, not from the clone that
	      // updateBuildPath edits.
	      IFlexSDK currentSDk = asProject.getProjectSettings().getFlexSDK();

	      Version currentSDKVersion = currentSDk.getVersion();
	      int majorVersion = currentSDKVersion.getMajor();
	      
	      // Clamps the major version so only version3 and version4 folders are ever produced:
	      // major 2 becomes 3 and major 5 becomes 4.
	      if (majorVersion <= 3) 
	      {
	        majorVersion = 3;
	      } 
	      if (majorVersion >= 4) 
	      {
	        majorVersion = 4;
	      } 

	      requiredLocation += "/version" + majorVersion +tpeIndicatorString +  "/";
	      return requiredLocation;
	}
	
	// Reads the "customFrameworkPath" preference of the FlexUnit plugin. It may be an empty
	// string, so callers test for that before using it.
	private static String getFlexUnitCustomSWCPath() {
		
		IPreferenceStore store = FlexUnitPlugin.getDefault().getPreferenceStore();
		String requiredLocation = null;
		
		requiredLocation = store.getString("customFrameworkPath");

		return requiredLocation;
	}
	
	/**
	 * Checks if it is required to add a new library path entry to this project depending on FlexUnit SWC path.
	 * If so, adds the appropriate library path entries
	 * @param project The project for which the new element should be added
	 * @return True if the build path was updated and the dialog should be rerun otherwise false.
	 */
	public static boolean updateBuildPath(IProject project)
	{
		// Cleared at the start of each update, so didLastRefreshChangedSDK reports only on the
		// most recent call.
		currentRefreshCausedSdkChange = false;
		boolean extendedSwcMissing = false;
		IActionScriptProject currentAsProject = FlexProjectManager.getActionScriptOrFlexProject(project);

			// All edits go into a settings clone, and the live project changes only when
			// updateBuildPathInPrgressMonitor commits it.
			IMutableActionScriptProjectSettings asProjectSettings = currentAsProject.getProjectSettingsClone();
			IClassPathEntry[] classPathEntries = asProjectSettings.getLibraryPath();

			// pathEntries is the mutable copy that receives the removals and additions.
			// classPathEntries stays unchanged while it is scanned below.
			final ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>(classPathEntries.length);
			Collections.addAll(pathEntries, classPathEntries);
			ArrayList<IClassPathEntry> pathEntriesToBeRemoved = new ArrayList<IClassPathEntry>();
			ArrayList<IClassPathEntry> pathEntriesToBeAdded = new ArrayList<IClassPathEntry>();
			boolean flexunitPathsNeedToBeFixed = false;
			boolean extendedSwcExistsInBuildPath = false;
			boolean baseLocaleSwcExistsInBuildPath = false;
			try {
				IPreferenceStore store = FlexUnitPlugin.getDefault().getPreferenceStore();
				// The custom path counts as active only when this flag is set and the stored path
				// is non-empty (checked again just below).
				boolean isCustomPathSpecified = store.getBoolean("isCustomFrameworkPathSpecified");
				String flexUnitPath = null;
				
				String extendedSwcFlexUnitPath = null;
				String localeSwcFlexUnitPath = null;

				String baseLibSwcPathToBeAdded = null;
				String baseLocaleSwcPathToBeAdded = null;

				// flexUnitPath is the SDK-versioned libs prefix, such as
				// "${FLEXUNIT_LIB_LOCATION}/version4libs/". The two unversioned placeholders below
				// are used to spot FlexUnit entries of any version.
				flexUnitPath = getFlexunitSwcPathForTheCurrentSdkVersion(LIB_PATH_LIBS, currentAsProject);
				baseLibSwcPathToBeAdded = getFlexunitSwcPath();
				baseLocaleSwcPathToBeAdded = getFlexunitRbSwcPath(); 
				
				String flexUnitCustomPath = FlexUnitLibraryUtil.getFlexUnitCustomSWCPath();
				isCustomPathSpecified = isCustomPathSpecified && flexUnitCustomPath != null && !"".equalsIgnoreCase(flexUnitCustomPath);
				
				IClassPathEntry commonClassPathEntryToBeUsed = null;
				IClassPathEntry projectClassPathEntryToBeUsed = null;
				
				String commonClasspathCustomcomboPath = null;
				String projectPathCustomcomboPath = null;
								
				boolean isCustomFrameworkPathValid = true;
				boolean isCommonPathChecked = true;
				boolean commonPathExistsInBuildPath = false;
				boolean projectPathExistsInBuildPath = false;
				

				// With an active custom path, derives its Common entry and its ASProject or
				// FlexProject entry, and records whether each folder exists on disk so that later
				// steps can fall back to the SDK copies.
				if(isCustomPathSpecified && (flexUnitCustomPath!=null) && (!"".equalsIgnoreCase(flexUnitCustomPath))){
				
					char ch = (char)92; // path separator on Windows
					
					if(!SWT.getPlatform().equals("win32")) ch = (char)47; // path separator on other systems
					
					// Adds a trailing separator so the subfolder name becomes a child, for example
					// "C:\fu" becomes "C:\fu\Common".
					if(flexUnitCustomPath.charAt(flexUnitCustomPath.length()-1)!=ch){
						flexUnitCustomPath += ch;
					}
					
					commonClasspathCustomcomboPath = flexUnitCustomPath + "Common";
					// getClassPathEntry returns null when any path segment is not a valid folder
					// name.
					commonClassPathEntryToBeUsed =  getClassPathEntry(commonClasspathCustomcomboPath, currentAsProject);
					// If the custom Common folder is missing on disk, isCommonPathChecked turns
					// false and the SDK's versioned Common entry is added instead.
					if (isCommonPathChecked) {
						IPath flexUnitLibCommonPath = new Path(commonClasspathCustomcomboPath);
						if (!flexUnitLibCommonPath.toFile().exists()) {
							isCommonPathChecked = false;
						}
					}
					
					projectPathCustomcomboPath = flexUnitCustomPath + "ASProject";
					// Flex-based projects take the FlexProject subfolder, and plain ActionScript
					// projects take ASProject.
					if(currentAsProject instanceof IFlexBasedProject){
						projectPathCustomcomboPath = flexUnitCustomPath + "FlexProject";
					}
					projectClassPathEntryToBeUsed= getClassPathEntry(projectPathCustomcomboPath, currentAsProject);
					// The custom project folder is used only if both custom entries could be built
					// and the project folder exists.
					if(commonClassPathEntryToBeUsed == null || projectClassPathEntryToBeUsed == null){
						isCustomFrameworkPathValid = false;
					}
					
					if (isCustomFrameworkPathValid) {
						IPath flexUnitLibProjectPathPath = new Path(projectPathCustomcomboPath);
						boolean flexUnitLibFolderExists = flexUnitLibProjectPathPath.toFile().exists();	
						if (!flexUnitLibFolderExists) {
							isCustomFrameworkPathValid = false;
						}
					}
					
				}
				
				// Check which flexunit paths are already on the library path and which are stale
				for (int j=0; j<classPathEntries.length; j++) {
					// A prefix test (indexOf == 0) on Path-normalised strings decides whether an
					// existing entry lies under a FlexUnit folder, so separator differences do not
					// affect the match.
					IClassPathEntry currentClassPathEntry = classPathEntries[j];
					String libPathString = new Path(currentClassPathEntry.getValue()).toString();
					String flexUnitPathString = new Path(flexUnitPath).toString();

					// Among entries under the versioned libs folder, an "Extended" suffix marks
					// the extended SWC as present. When a custom path is active, SDK Common and
					// Project entries are queued for removal because the custom ones replace them.
					if (libPathString.indexOf(flexUnitPathString)==0) {
						if (libPathString.endsWith("Extended")) {
							extendedSwcExistsInBuildPath = true;
						}
						else{
							if(isCustomPathSpecified && libPathString.indexOf(new Path(baseLibSwcPathToBeAdded).toString())==0){
								if(libPathString.endsWith("Project") || libPathString.endsWith("Common")){
									pathEntriesToBeRemoved.add(currentClassPathEntry);
								}
							}
						}						
					}
												
					// When a custom path is stored but switched off, entries inside that folder
					// are queued for removal so the SDK entries can take their place. This covers
					// its Common or *Project subfolders and the folder itself.
					if(!isCustomPathSpecified && flexUnitCustomPath !=null && !flexUnitCustomPath.trim().equalsIgnoreCase("")){
						String buildpathPath = new Path(libPathString).toString();
						String flexUnitCustomPathString = new Path(flexUnitCustomPath).toString();
					
						if(buildpathPath.indexOf(flexUnitCustomPathString)==0){
							if(buildpathPath.endsWith("Project") || buildpathPath.endsWith("Common")){
								pathEntriesToBeRemoved.add(currentClassPathEntry);
							}else if(buildpathPath.equals(flexUnitCustomPathString)){
								pathEntriesToBeRemoved.add(currentClassPathEntry);
							}
						}						
					}
					
					// With an active custom path, only an exact match with a custom path that
					// passed its checks counts as already present.
					if(isCustomPathSpecified && flexUnitCustomPath!=null && !"".equalsIgnoreCase(flexUnitCustomPath)){
						if (isCommonPathChecked) {
							if(libPathString.equals(new Path(commonClasspathCustomcomboPath).toString()) ){
								commonPathExistsInBuildPath = true;
							}
						}
						if(isCustomFrameworkPathValid){
							if (libPathString.equals(new Path(projectPathCustomcomboPath).toString()) ) {
								projectPathExistsInBuildPath = true;
							}
						}					
					}
					else if (libPathString.indexOf(new Path(baseLibSwcPathToBeAdded).toString())==0 && libPathString.endsWith("Common")){
						commonPathExistsInBuildPath = true;
					}
					else if (libPathString.indexOf(new Path(baseLibSwcPathToBeAdded).toString())==0 && libPathString.endsWith("Project")) {
						projectPathExistsInBuildPath = true;
					}
					
					// The locale SWC counts as present if any entry starts with the locale
					// placeholder, whatever its version.
					if (libPathString.indexOf(new Path(baseLocaleSwcPathToBeAdded).toString())==0) {
						baseLocaleSwcExistsInBuildPath = true;
					}
				}
				
				// Adds a missing Common entry. It uses the custom one when that folder exists;
				// otherwise it uses the SDK path, such as
				// "${FLEXUNIT_LIB_LOCATION}/version4libs/Common".
				if (!commonPathExistsInBuildPath ) {
					
					IClassPathEntry commonClassPathEntryToBeAdded = null;
					if(isCustomPathSpecified){
						if(isCommonPathChecked && commonClassPathEntryToBeUsed != null){
							commonClassPathEntryToBeAdded = commonClassPathEntryToBeUsed;
							pathEntriesToBeAdded.add(commonClassPathEntryToBeAdded);						
						}
						else{
							commonClasspathCustomcomboPath = flexUnitPath + "Common";
							commonClassPathEntryToBeAdded = getClassPathEntry(commonClasspathCustomcomboPath, currentAsProject);
							pathEntriesToBeAdded.add(commonClassPathEntryToBeAdded);
						}
						
					}
					else{
						commonClasspathCustomcomboPath = flexUnitPath + "Common";
						commonClassPathEntryToBeAdded = getClassPathEntry(commonClasspathCustomcomboPath, currentAsProject);
						pathEntriesToBeAdded.add(commonClassPathEntryToBeAdded);
					}
				}
				
				// Chooses the project entry: the custom project subfolder if valid, otherwise the
				// custom folder itself, or the SDK's versioned FlexProject or ASProject folder
				// when no custom path is active.
				if (!projectPathExistsInBuildPath) {
					
					IClassPathEntry projectClassPathEntryToBeAdded = null;
					if(isCustomPathSpecified && flexUnitCustomPath!=null && !"".equalsIgnoreCase(flexUnitCustomPath)){
						if (isCustomFrameworkPathValid) {
							projectClassPathEntryToBeAdded = projectClassPathEntryToBeUsed;
							pathEntriesToBeAdded.add(projectClassPathEntryToBeAdded);
						}
						else
						{
							char ch = (char)92; // path separator on Windows
							String flexKey = flexUnitCustomPath;
							if(!SWT.getPlatform().equals("win32")) ch = (char)47; // path separator on other systems
							
							// Strips one trailing separator so the entry names the folder, for
							// example "/home/fu/" becomes "/home/fu".
							if(flexKey.charAt(flexKey.length()-1)==ch){
								flexKey = flexKey.substring(0,flexKey.length()-1);
							}
							projectClassPathEntryToBeAdded = getClassPathEntry(flexKey, currentAsProject);
							pathEntriesToBeAdded.add(projectClassPathEntryToBeAdded);
						}						
					}else{
						if (currentAsProject instanceof IFlexBasedProject) {
							projectPathCustomcomboPath = flexUnitPath + "FlexProject";
						} else {
							projectPathCustomcomboPath = flexUnitPath + "ASProject";
						}
						projectClassPathEntryToBeAdded = getClassPathEntry(projectPathCustomcomboPath, currentAsProject);
						pathEntriesToBeAdded.add(projectClassPathEntryToBeAdded);
					}
				}
				// The extended SWC always comes from the SDK's versioned folder, even with a
				// custom path, for example
				// "${FLEXUNIT_LIB_LOCATION}/version3libs/ASProject_Extended".
				if (!extendedSwcExistsInBuildPath) {
					if (currentAsProject instanceof IFlexBasedProject) {
						extendedSwcFlexUnitPath = flexUnitPath + "FlexProject_Extended";
					} 
					else {
						extendedSwcFlexUnitPath = flexUnitPath + "ASProject_Extended";
					}
					
					IClassPathEntry extendedSwcPathEntryToBeAdded = getClassPathEntry(extendedSwcFlexUnitPath, currentAsProject);
					pathEntriesToBeAdded.add(extendedSwcPathEntryToBeAdded);
				}
				if (!baseLocaleSwcExistsInBuildPath) {
					// The locale entry is the versioned locale folder itself, such as
					// "${FLEXUNIT_LOCALE_LOCATION}/version4locale/".
					localeSwcFlexUnitPath = getFlexunitSwcPathForTheCurrentSdkVersion(LIB_PATH_LOCALE, currentAsProject);
					IClassPathEntry localeSwcPathEntryToBeAdded = getClassPathEntry(localeSwcFlexUnitPath, currentAsProject);
					pathEntriesToBeAdded.add(localeSwcPathEntryToBeAdded);
				}
				
				// Any pending addition or removal causes a rewrite of the library path and a true
				// result, which tells the caller to rerun its dialog.
				if (pathEntriesToBeAdded.size() !=0 || pathEntriesToBeRemoved.size()!=0) {
					flexunitPathsNeedToBeFixed = true;
				}
				
				if (flexunitPathsNeedToBeFixed) {
					// Removals are applied before additions, so new entries go at the end of the
					// library path.
					pathEntries.removeAll(pathEntriesToBeRemoved);
					pathEntries.addAll(pathEntriesToBeAdded);
					classPathEntries = (IClassPathEntry[]) pathEntries.toArray(new IClassPathEntry[0]);
					
					updateBuildPathInPrgressMonitor(currentAsProject, classPathEntries , asProjectSettings);
					return true;
				}
				return false;
			} catch (CoreException e) {
				// A CoreException from the path lookups is logged, and control falls through to
				// the final return.
				FlexUnitPlugin.log(e.getMessage(),e);
			}
			return !extendedSwcMissing;
	}

	// Runs setLibraryPath and setProjectDescription in a modal progress dialog, on the calling
	// thread (fork false) and without cancel. Failures are logged and not passed back, so
	// updateBuildPath returns true whatever happens here.
	private static void updateBuildPathInPrgressMonitor(final IActionScriptProject currentAsProject,
			final IClassPathEntry[] classPathEntries, final IMutableActionScriptProjectSettings asProjectSettings) {
		try {
			new ProgressMonitorDialog(new Shell(65664)).run(false, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws java.lang.reflect.InvocationTargetException, InterruptedException {

					monitor.beginTask(Messages.getString("NewFlexUnitTestCaseClassWizard.UpdateBuildPathBeginTaskLabel"), 100);
																				
					monitor.subTask(Messages.getString("NewFlexUnitTestCaseClassWizard.UpdateBuildPathSubTaskLabel")); //$NON-NLS-1$													
	
					monitor.worked(10);
	
					// The new entries go into the cloned settings, which then replace the
					// project's description.
					asProjectSettings.setLibraryPath(classPathEntries);
					try {
						currentAsProject.setProjectDescription(asProjectSettings, null);
					} catch (CoreException e) {
						GlobalLog.log(e.getMessage(), e);
					}

				}
			});
		} catch (InvocationTargetException e) {
			GlobalLog.log(e.getMessage(), e);
		} catch (InterruptedException e) {
			GlobalLog.log(e.getMessage(), e);
		}
	}
	
	// Reports the flag that updateBuildPath clears at the start of each call.
	public static boolean didLastRefreshChangedSDK()
	{
		return currentRefreshCausedSdkChange;
	}
	
	/**
	 * Gets the flexunit location based on the SDK.
	 * @throws CoreException
	 * @return the path to the flexunit library
	 */
	private static String getFlexunitSwcPath() throws CoreException {
		
		// Returns the placeholder token as it is; no SDK lookup takes place here, despite the
		// throws clause.
		return FLEXUNIT_LIB_VARIABLE;
	}
	/**
	 * Gets the flexunit locale location based on the SDK.
	 * @throws CoreException
	 * @return the path to the flexunit locale library
	 */
	public static String getFlexunitRbSwcPath() throws CoreException {
		
		return FLEXUNIT_LOCALE_VARIABLE;
	}
	
	/**
	 * Creates a new {@link IClassPathEntry} for the given path.
	 * @param classpath
	 * @param project
	 * @return the newly created IClassPathEntry, or null if the path is empty or invalid
	 */
	private static IClassPathEntry getClassPathEntry(String classpath, IActionScriptProject project) {
		
		// Null and empty paths both give null, so callers must cope with a missing entry.
		if (classpath == null) {
			return null;
		}
		
		String newPath = classpath;
		
		if (newPath.length() == 0) {
			return null;
		}

		IPath path = new Path(newPath);

		IWorkspace workspace = ResourcesPlugin.getWorkspace();		
		
		// The whole path must be valid, and each segment must pass the workspace's folder-name
		// check. One bad segment gives null.
		if (!path.isValidPath(newPath)) {
			return null;
		}
			
		int segCount = path.segmentCount();
		
		for (int i = 0; i < segCount; ++i) {
			IStatus status = workspace.validateName(path.segment(i), IResource.FOLDER);
			
			if (!status.isOK()) {
				return null;
			}
		}
		
		// The entry is built against the project's live settings, not the clone that
		// updateBuildPath edits.
		IClassPathEntry entry = ClassPathEntryFactory.newEntry(1, newPath, project.getProjectSettings());
		

		return entry;
	}


	/**
	 * Returns true if given method in a Class is a testMethod
	 */
	public static boolean isTestCaseTestFunction(IFunction method){
				boolean retValue = false;
				
				// Holding the code-model lock, a function qualifies if it is named test* or tagged
				// [Test], is not a constructor, and its enclosing class is a test case. For
				// example, testAdd in a TestCase subclass qualifies.
				synchronized(CMFactory.getLockObject()){
					if(isTestMethod(method)){
						if(method.isConstructor())
							return false;
						IClass parent = (IClass)method.getAncestorOfType(IClass.class);
						if(parent!=null)
							retValue = isTestCaseClass(parent);
					}
					return retValue;
				}
	}
	
	/**
	 * Returns true if given class is a FlexUnit class
	 */
	public static boolean isTestCaseClass(IClass clazz){
		// A class is a test case if it subclasses the FlexUnit 1 TestCase, or if it has any
		// non-static function tagged [Test].
		synchronized(CMFactory.getLockObject()){
			if (isFlexUnit1TestCaseClass(clazz))
				return true;

			if (isAnyFlexUnit4TestMethodPresent(clazz))
				return true;

			return false;
		}
	}

	/**
	 * Returns true if given class is a flexUnit 1 test case class
	 */
	public static boolean isFlexUnit1TestCaseClass(IClass clazz){
				synchronized(CMFactory.getLockObject()){
					// TestCase and WarningTestCase are excluded, so only their subclasses count as
					// test cases.
					if(clazz.isInstanceOf("flexunit.framework.TestCase")){
						String classQualifiedName = clazz.getQualifiedName();
						if("flexunit.framework.TestCase".equals(classQualifiedName)
								|| "flexunit.framework.WarningTestCase".equals(classQualifiedName)){
							return false;
						}
						return true;
					}
					return false;
				}
	}

	/**
	 * Returns true if given class contains any FlexUnit4 test method
	 */
	private static boolean isAnyFlexUnit4TestMethodPresent(IClass currentClass) {
		boolean testMethodFound = false;	
		synchronized(CMFactory.getLockObject()){
			// Only the class's non-static function members, taken through an immediate-member
			// filter, are checked. The scan stops at the first [Test] match.
			ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(
					currentClass, ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);
			filter.setExcludedModifier(ASModifier.STATIC);
			IDefinition[] memberFunctions = new IDefinition[0];
			memberFunctions = currentClass.getAllMembers(filter);
			for (IDefinition memberFunction: memberFunctions)
			{
				if (memberFunction instanceof IFunction)
				{
					IFunction function = (IFunction) memberFunction;
					if (isFlexUnit4TestMethod(function))
					{
						testMethodFound = true;
						break;
					}
				}
			}
			return testMethodFound;
		}
	}

	/**
	 * Returns True if give function has [Test] tag
	 */
	public static boolean isFlexUnit4TestMethod(IFunction function) {
		// Matches metadata by tag name only; a function with no metadata is not a test.
		IMetaTags metaTags = function.getMetaTags();
		if (metaTags != null && metaTags.hasTagByName("Test")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns if given element is a FlexUnit1 TestCase method
	 */
	public static boolean isFlexUnit1TestMethod(IFunction function) {
		// The prefix match is case-sensitive: "testFoo" and "tester" match, but "TestFoo" does
		// not.
		if (function.getName().startsWith("test")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if given function is a FlexUnit TestMethod
	 */
	public static boolean isTestMethod(IFunction method){
		if(isFlexUnit4TestMethod(method) || isFlexUnit1TestMethod(method)){
			return true;
		}
		return false;
	}
	
	/**
	 * Returns true if given class is FlexUnit TestSuite class
	 */
	public static boolean isTestSuiteClass(IClass clazz) {
		synchronized(CMFactory.getLockObject()){
			// A TestSuite subclass is judged by isFlexUnit1TestSuiteClass, so TestSuite itself
			// returns false before its metadata is checked. Other classes qualify through [Suite]
			// or [RunWith] metadata.
			if(clazz.isInstanceOf("flexunit.framework.TestSuite")){
				return isFlexUnit1TestSuiteClass(clazz);
			}
			if(clazz.getMetaTagsByName("Suite").length >0 ){
				return true;
			}
			if(clazz.getMetaTagsByName("RunWith").length >0){
				return true;
			}
			return false;
		}
	}
	
	public static boolean isFlexUnit1TestSuiteClass(IClass clazz){
		synchronized(CMFactory.getLockObject()){
			return (clazz.isInstanceOf("flexunit.framework.TestSuite")
					&& !"flexunit.framework.TestSuite".equals(clazz.getQualifiedName()));
		}
	}
	
	/**
	 * Returns all methods of a FlexUnit Class that needs to be a valid FlexUnit TestMethod
	 */
	public static IDefinition[] getSortedTestMethods(IClass classElement){
		
		// Suites yield no test methods, even if they carry [Test] functions.
		if (isTestSuiteClass(classElement)) {
			return new IDefinition[0];
		}
		
		boolean isFlexUnit1TestCaseClass = isFlexUnit1TestCaseClass(classElement);
		IDefinition[] memberFunctions = new IDefinition[0];
		final ArrayList<IFunction> testFunctions = new ArrayList<IFunction>();
		synchronized(CMFactory.getLockObject()){
			ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(classElement,
        	ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);
			filter.setExcludedModifier(ASModifier.STATIC);
			memberFunctions = classElement.getAllMembers(filter);
			for (IDefinition memberFunction : memberFunctions) {
				if (memberFunction instanceof IFunction) {
					IFunction function = (IFunction) memberFunction;
					boolean isTestMethod = false;

					// FlexUnit 1 classes use the name-prefix rule and all other classes use the
					// [Test] tag. So a [Test] method in a TestCase subclass that is not named
					// test* is left out.
					if (isFlexUnit1TestCaseClass) {
						isTestMethod = isFlexUnit1TestMethod(function);
					}
					else {
						isTestMethod = isFlexUnit4TestMethod(function);
					}

					//checking for zero argument condition
					if (isTestMethod) { 
						// Test methods that take arguments are skipped; a null argument array
						// counts as none.
						IVariable[] arguments = function.getArguments();
						if ((arguments != null) && (arguments.length > 0)) {
							continue;
						}
						testFunctions.add(function);
					}	
					
					// The list is sorted again after each member is visited, which gives the same
					// order as one final sort: case-insensitive by name, so "testa" comes before
					// "testB".
					Collections.sort(testFunctions, new Comparator<IFunction>() {
	
						public int compare(IFunction function1, IFunction function2) {
							return function1.getName().compareToIgnoreCase(function2.getName());
						}
					});
				}
			}

		}
		// The array holds only IFunction objects, typed as IDefinition.
		return testFunctions.toArray(new IDefinition[]{});
	}

	/**
	 * Returns true if a FlexUnit TestMethod exists in a FlexUnit Class
	 */
	public static boolean isTestMethodPresent(IClass classElement) {
		// Uses the same classification as getSortedTestMethods but stops at the first match.
		// Unlike that method, it also counts test methods that take arguments.
		if (isTestSuiteClass(classElement)) {
			return false;
		}
		boolean isFlexUnit1TestCaseClass = isFlexUnit1TestCaseClass(classElement);
		IDefinition[] memberFunctions = new IDefinition[0];

		synchronized(CMFactory.getLockObject()){
			ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(classElement,
        	ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);
			filter.setExcludedModifier(ASModifier.STATIC);
			memberFunctions = classElement.getAllMembers(filter);
			for (IDefinition memberFunction : memberFunctions) {
				if (memberFunction instanceof IFunction) {
					IFunction function = (IFunction) memberFunction;
					boolean isTestMethod = false;

					if (isFlexUnit1TestCaseClass) {
						isTestMethod = isFlexUnit1TestMethod(function);
					}
					else {
						isTestMethod = isFlexUnit4TestMethod(function);
					}

					if (isTestMethod) { 
						return true;
					}
				}
			}
			return false;
		}
	}
	
	
	public static IClass  getIClass(IFile fileToRun) {
		
		
		
		if(fileToRun == null){
			return null;
		}
		
		com.adobe.flexbuilder.codemodel.project.IProject cmProject = null;
		try
		{
			// Loads the project into the code model before looking it up. Any exception is logged
			// and leaves cmProject null, so the method returns null.
			CMLoadServiceProvider.getLoadService().loadProject(fileToRun.getProject(), (Shell)null);
			synchronized (CMFactory.getLockObject())
			{
				cmProject = CMFactory.getManager().getProjectFor(fileToRun.getProject());
			}
		}
		catch (Exception e)
		{
			GlobalLog.log("error: ", e);
		}
		if (cmProject != null){
			synchronized (CMFactory.getLockObject())
			{
				// Walks file node, then package, then package scope node, and returns the first
				// IClass it finds. Null means the file is not in the project or declares no class
				// in a package.
				IFileNode fileNode = cmProject.findFileNodeInProject(fileToRun.getLocation());
	            if (fileNode != null)
	            {
	            	IASNode[] childrenNodes = fileNode.getChildren();
	            	 for (int i = 0; i < childrenNodes.length; i++)
	 	            {
	            		if(childrenNodes[i] instanceof IPackage){
	            			// search for class declaration
	            			IASNode[] packageChildrenNodes = childrenNodes[i].getChildren();
	            			 for (int j = 0; j < packageChildrenNodes.length; j++)
	 	            		{
	            				 if(packageChildrenNodes[j] instanceof IScopedNode){
	            					 IASNode[] classNodes = packageChildrenNodes[j].getChildren();
	            					 for(int k=0; k< classNodes.length; k++){
	            						 IASNode node = classNodes[k];
	            						 if (node instanceof IClass){
	            							 IClass clazz = (IClass) node;
				            				return clazz;
	            						 }
	            					 }
	            				 }
	            		 	}
	            			
	            		}
	 	            		
	 	            }
	            	return null;
	            }
	            else
	            {
	            	return null;
	            }
			}
		}
		return null;
	
	}
	
	public static boolean doesProjectHaveError(IActionScriptProject actionScriptProject){
		IMarker[] markers = new IMarker[0];
		
		try {
			// Finds problem markers of all subtypes at any depth. If the lookup fails, the array
			// stays empty and the result is false.
			markers = actionScriptProject.getProject().findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		} catch (CoreException e) {
			GlobalLog.log(e.getMessage());
		}
		for (int i = 0, markersLength = markers.length; i < markersLength; i++) {
			IMarker marker = markers[i];
			// A marker with no severity reads as 0, which is not treated as an error.
			int attribute = marker.getAttribute(IMarker.SEVERITY, 0);
			if (attribute == IMarker.SEVERITY_ERROR) {
				return true;
			}
		}
		return false;
	}
	
	public static HashMap<String, HashSet<IClass>> getAllCodeModelTestCaseAndTestSuiteClasses(IProject project){
		com.adobe.flexbuilder.codemodel.project.IProject  cmProject = loadProjectFor(project);
		// Both keys are present even when the project cannot be loaded, so callers can call
		// get("TestCases") or get("TestSuites") without a null check.
		HashMap<String, HashSet<IClass>> tcTsClassMap = new HashMap<String, HashSet<IClass>>();
		tcTsClassMap.put("TestCases", new HashSet<IClass>());
		tcTsClassMap.put("TestSuites", new HashSet<IClass>());
		
		if(cmProject == null){
			return tcTsClassMap;
		}
		
		IClass[] all = new IClass[0];
		
		synchronized (CMFactory.getLockObject()) {
			IClassNameIndex index = (IClassNameIndex)cmProject.getIndex("className"); //$NON-NLS-1$
			all = index.getAllClasses(true);
		}
        for (IClass clazz:all) {	
        	// The test-case check runs first, so a class that matches both rules is placed only
        	// under TestCases.
        	if (isTestCaseClass(clazz)) {
        		tcTsClassMap.get("TestCases").add(clazz);
			}else if (isTestSuiteClass(clazz)) {
				tcTsClassMap.get("TestSuites").add(clazz);
			}		
        }
			
		return tcTsClassMap;
	}
	
	public static com.adobe.flexbuilder.codemodel.project.IProject loadProjectFor(IProject project){
		// Loads the project into the code model, then returns its code-model project, or null if
		// the manager has none.
		CMLoadServiceProvider.getLoadService().loadProject(project, new Shell(65664));
		synchronized (CMFactory.getLockObject()) {
			com.adobe.flexbuilder.codemodel.project.IProject projectFor = CMFactory.getManager().getProjectFor(project);
			if(projectFor != null){
				return projectFor;
			}		
		}
		return null;
	}

	public static HashSet<String> getAllTestClasses(IProject project) {
		HashSet<String> classQualifiedNames = new HashSet<String>();
		
		HashMap<String, HashSet<IClass>> hashMap = getAllCodeModelTestCaseAndTestSuiteClasses(project);
		
        // Joins the qualified names of test cases and suites; a name that appears twice is kept
        // once by the set.
        for (HashSet<IClass> set : hashMap.values()) {
            for (IClass clazz : set) {
                String classQualifiedName = null;
                synchronized (CMFactory.getLockObject()) {
                    classQualifiedName = clazz.getQualifiedName();
                }
                classQualifiedNames.add(classQualifiedName);
            }
        }
        
		return classQualifiedNames;
	}
	
	

}
