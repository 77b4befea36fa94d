package com.adobe.flexbuilder.flexunit.util;

import org.apache.flex.compiler.common.ASModifier;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IPackageNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.mxml.IMXMLDocumentNode;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.regex.Matcher;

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
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Version;

@SuppressWarnings("restriction")
public class FlexUnitLibraryUtil
{
	private static final String PROJECT_STRING = "Project";

	private static final String AS_PROJECT = "ASProject";

	private static final String FLEX_PROJECT = "FlexProject";

	private static final String COMMON = "Common";

	public static final String FLEXUNIT_LIB_VARIABLE = "${FLEXUNIT_LIB_LOCATION}";

	public static final String FLEXUNIT_LOCALE_VARIABLE = "${FLEXUNIT_LOCALE_LOCATION}";

	private final static int LIB_PATH_LIBS = 1;

	private final static int LIB_PATH_LOCALE = 2;

	// This static variable is used to communicate between different buildpath
	// refreshes.
	private static boolean currentRefreshCausedSdkChange = false;

	/**
	 * This method returns the complete path for the specified FlexUnit library,
	 * keeping in mind the current SDK.
	 *
	 * @param libPathType
	 * @param project
	 * @return
	 */
	private static String getFlexunitSwcPathForTheCurrentSdkVersion(int libPathType, IActionScriptProject project)
	{
		String requiredLocation = null;

		if (libPathType == LIB_PATH_LIBS)
		{
			requiredLocation = getFlexunitSwcPath();

			IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
			Version version = sdk.getVersion();
			int majorVersion = version.getMajor();

			// Clamps the SDK major version to 3 or 4, so SDK 2 resolves to "version3libs/" and SDK
			// 5 or later resolves to "version4libs/".
			if (majorVersion <= 3)
			{
				majorVersion = 3;
			}
			if (majorVersion >= 4)
			{
				majorVersion = 4;
			}

			// The result always ends with "/", so callers append a bare library name such as
			// Common to get "${FLEXUNIT_LIB_LOCATION}/version4libs/Common".
			requiredLocation += "/version" + majorVersion + "libs/";
		}
		else if (libPathType == LIB_PATH_LOCALE)
		{
			// The locale path does not depend on the SDK version; the project argument is not read
			// on this branch.
			requiredLocation = getFlexunitRbSwcPath();
		}

		// Stays null for any libPathType other than LIB_PATH_LIBS or LIB_PATH_LOCALE.
		return requiredLocation;
	}

	/**
	 * This method returns the custom path for the FlexUnit libraries specified
	 * in the preference page.
	 *
	 * @return
	 */
	private static String getFlexUnitCustomSWCPath()
	{
		IPreferenceStore preferenceStore = FlexUnitPlugin.getDefault().getPreferenceStore();
		String requiredLocation = null;

		// An unset preference gives the store's default string, which callers treat as "no custom
		// path" when empty.
		requiredLocation = preferenceStore.getString("customFrameworkPath");

		return requiredLocation;
	}

	/**
	 * This method updates the library path of the given project so that it
	 * contains the FlexUnit libraries matching the current SDK, and displays a
	 * progress monitor while doing so.
	 * <p>
	 * The libraries added are the Common, the project-level (ASProject or
	 * FlexProject), the Extended and the locale libraries. So depending on
	 * whether we have a pure AS project or a Flex project, we decide which
	 * project-level and Extended library is added. If a custom library path is
	 * specified in the preference page, the Common and project-level libraries
	 * are taken from there instead.
	 *
	 * @param project
	 *            IProject
	 * @return true if the library path was changed; false otherwise
	 */
	public static boolean updateBuildPath(IProject project)
	{
		// Reset on every call so didLastRefreshChangedSDK reports only on the latest refresh;
		// nothing in this class sets it to true.
		currentRefreshCausedSdkChange = false;

		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
		// Works on a clone of the settings; changes only reach the project when
		// updateBuildPathInPrgressMonitor writes them back.
		IMutableActionScriptProjectSettings settings = asProject.getProjectSettingsClone();

		IClassPathEntry[] classPath = settings.getLibraryPath();
		ArrayList<IClassPathEntry> pathEntries = new ArrayList<IClassPathEntry>(classPath.length);
		Collections.addAll(pathEntries, classPath);

		ArrayList<IClassPathEntry> pathEntriesToBeRemoved = new ArrayList<IClassPathEntry>();
		ArrayList<IClassPathEntry> pathEntriesToBeAdded = new ArrayList<IClassPathEntry>();

		boolean extendedSwcExistsInBuildPath = false;
		boolean baseLocaleSwcExistsInBuildPath = false;

		IPreferenceStore preferenceStore = FlexUnitPlugin.getDefault().getPreferenceStore();
		boolean isCustomPathSpecified = preferenceStore.getBoolean("isCustomFrameworkPathSpecified");
		// Data entered on the preference page will not have java-style
		// separator ("/").
		// However the build path may have stored the path separator as "/" or
		// "\\". So we would need to normalize the javastyle path (and escape
		// the "\" by replaceAll)
		String libPath = getFlexunitSwcPathForTheCurrentSdkVersion(LIB_PATH_LIBS, asProject);
		String baseLibPath = getFlexunitSwcPath();
		String baseLoclaePath = getFlexunitRbSwcPath();
		String customSWCPath = getFlexUnitCustomSWCPath();
		isCustomPathSpecified = isCustomPathSpecified && customSWCPath != null && !"".equalsIgnoreCase(customSWCPath);
		IClassPathEntry commonClassPathEntry = null;
		IClassPathEntry projectClassPathEntry = null;

		String commonLibPath = null;
		String projectLibPath = null;
		boolean isProjectpathValid = true;
		boolean isCommonPathValid = true;
		boolean commonPathExistsInBuildPath = false;
		boolean projectPathExistsInBuildPath = false;
		boolean customPathExistsInBuildPath = false;

		// If a custom path was specified in the Framework Preference page, then
		// use the new-style FlexUnit SWC paths. Also, verify that these SWCs
		// actually exist. If they don't, then we are going to revert back to
		// the default levels.
		if (isCustomPathSpecified && customSWCPath != null && !"".equalsIgnoreCase(customSWCPath))
		{
			// Check if the custom path ends with the separator. If not, then we
			// need to append it.
			if (customSWCPath.charAt(customSWCPath.length() - 1) != File.separatorChar)
			{
				// Appending the separator lets COMMON and the project-level names be concatenated
				// directly, e.g. "C:\\libs" becomes "C:\\libs\\Common".
				customSWCPath += File.separatorChar;
			}
			commonLibPath = customSWCPath + COMMON;
			// May be null if any segment fails workspace name validation.
			commonClassPathEntry = getClassPathEntry(commonLibPath, asProject);

			// Verify whether the common path actually exists.
			if (isCommonPathValid)
			{
				IPath commonPath = new Path(commonLibPath);
				if (!commonPath.toFile().exists())
				{
					isCommonPathValid = false;
				}
			}

			// Default to ASProject path
			projectLibPath = customSWCPath + AS_PROJECT;

			// Flex-based projects use FlexProject unless they are AS-only library projects, which
			// fall back to ASProject. The same test is repeated for the default path and for the
			// Extended library.
			if ((asProject instanceof IFlexBasedProject)
				&& (!(asProject instanceof IFlexLibraryProject) || !((IFlexLibraryProject)asProject)
					.getFlexLibraryProjectSettings().isAsOnlyLibraryProject()))
			{
				projectLibPath = customSWCPath + FLEX_PROJECT;
			}
			projectClassPathEntry = getClassPathEntry(projectLibPath, asProject);

			// Verify whether the project-level path actually exists.
			if (commonClassPathEntry == null || projectClassPathEntry == null)
			{
				isProjectpathValid = false;
			}
			if (isProjectpathValid)
			{
				IPath projectPath = new Path(projectLibPath);
				if (!projectPath.toFile().exists())
				{
					isProjectpathValid = false;
				}
			}
		}

		// Scans the existing library path once to find which FlexUnit entries are already present
		// and which stale ones must be removed.
		for (int i = 0; i < classPath.length; i++)
		{
			IClassPathEntry entry = classPath[i];
			// Normalizing through Path lets entries stored with "/" or "\\" compare against the
			// variable-based paths by prefix.
			String strEntryPath = new Path(entry.getValue()).toString();
			// Only entries under the version-specific library folder are checked for Extended, so
			// an Extended entry from the other SDK version is not counted and a new one gets
			// added.
			if (strEntryPath.indexOf(new Path(libPath).toString()) == 0)
			{
				if (strEntryPath.endsWith("Extended")) // NOI18N
				{
					extendedSwcExistsInBuildPath = true;
				}
				// And if the flag is true then remove common and project
				// levels.
				else if (isCustomPathSpecified && strEntryPath.indexOf(new Path(baseLibPath).toString()) == 0
					&& (strEntryPath.endsWith(PROJECT_STRING) || strEntryPath.endsWith(COMMON)))
				{
					pathEntriesToBeRemoved.add(entry);
				}
			}

			// If a custom path was not specified but if there is a custom path
			// specified
			// on the build path and it has now been removed in the preference
			// page,
			// we need to remove it from the build path.
			if (!isCustomPathSpecified && customSWCPath != null && !customSWCPath.trim().equalsIgnoreCase(""))
			{
				String strCustomSWCPath = new Path(customSWCPath).toString();
				if (strEntryPath.indexOf(strCustomSWCPath) == 0)
				{
					if (strEntryPath.endsWith(PROJECT_STRING) || strEntryPath.endsWith(COMMON))
					{
						pathEntriesToBeRemoved.add(entry);
					}
					else
					{
						if (strEntryPath.equals(strCustomSWCPath))
						{
							pathEntriesToBeRemoved.add(entry);
						}
					}
				}
			}

			if (isCustomPathSpecified && customSWCPath != null && !"".equalsIgnoreCase(customSWCPath))
			{
				if (isCommonPathValid && strEntryPath.equals(new Path(commonLibPath).toString()))
				{
					commonPathExistsInBuildPath = true;
				}
				if (isProjectpathValid && strEntryPath.equals(new Path(projectLibPath).toString()))
				{
					projectPathExistsInBuildPath = true;
				}
				// When neither custom sub-library exists, the custom folder itself is added as a
				// single entry; this detects whether it is already on the path in either separator
				// style.
				if (!isProjectpathValid && !isCommonPathValid)
				{
					String customStr = customSWCPath;
					if (customStr.charAt(customStr.length() - 1) == File.separatorChar)
					{
						customStr = customStr.substring(0, customStr.length() - 1);
					}

					if (strEntryPath.equals(customStr)
						|| strEntryPath.replaceAll("/", Matcher.quoteReplacement("\\")).equals(customStr)) //$NON-NLS-1$//$NON-NLS-2$
					{
						customPathExistsInBuildPath = true;
					}
				}
			}
			else if (strEntryPath.indexOf(new Path(baseLibPath).toString()) == 0 && strEntryPath.endsWith(COMMON))
			{
				commonPathExistsInBuildPath = true;
			}
			else if (strEntryPath.indexOf(new Path(baseLibPath).toString()) == 0
				&& strEntryPath.endsWith(PROJECT_STRING))
			{
				projectPathExistsInBuildPath = true;
			}

			// Any entry under the locale variable counts, so the locale library is never added
			// twice.
			if (strEntryPath.indexOf(new Path(baseLoclaePath).toString()) == 0)
			{
				baseLocaleSwcExistsInBuildPath = true;
			}
		}

		if (!commonPathExistsInBuildPath)
		{
			if (isCustomPathSpecified)
			{
				// We want to add this build path only if it actually exists in
				// the preference page.
				if (isCommonPathValid && commonClassPathEntry != null)
				{
					pathEntriesToBeAdded.add(commonClassPathEntry);
				}
				else
				{
					// Falls back to the default, version-specific Common library when the custom
					// one does not exist on disk.
					commonLibPath = libPath + COMMON;
					commonClassPathEntry = getClassPathEntry(commonLibPath, asProject);
					pathEntriesToBeAdded.add(commonClassPathEntry);
				}
			}
			else
			{
				commonLibPath = libPath + COMMON;
				commonClassPathEntry = getClassPathEntry(commonLibPath, asProject);
				pathEntriesToBeAdded.add(commonClassPathEntry);
			}
		}

		if (!projectPathExistsInBuildPath)
		{
			// We want to add this build path only if it actually exists in the
			// preference page.
			if (isCustomPathSpecified && customSWCPath != null && !"".equalsIgnoreCase(customSWCPath))
			{
				if (isProjectpathValid)
				{
					pathEntriesToBeAdded.add(projectClassPathEntry);
				}
				else
				{
					// customSWCPath is non-empty here, as the condition above checks; charAt
					// relies on this.
					String customStr = customSWCPath;

					// remove the ending separator if it exists
					if (customStr.charAt(customStr.length() - 1) == File.separatorChar)
					{
						customStr = customStr.substring(0, customStr.length() - 1);
					}

					// add the custom path only if it doesn't already exist
					if (!customPathExistsInBuildPath)
					{
						// The bare custom folder stands in for both sub-libraries when neither
						// exists.
						pathEntriesToBeAdded.add(getClassPathEntry(customStr, asProject));
					}
				}
			}
			else
			{
				projectLibPath = libPath + AS_PROJECT;
				if ((asProject instanceof IFlexBasedProject)
					&& (!(asProject instanceof IFlexLibraryProject) || !((IFlexLibraryProject)asProject)
						.getFlexLibraryProjectSettings().isAsOnlyLibraryProject()))
				{
					projectLibPath = libPath + FLEX_PROJECT;
				}
				projectClassPathEntry = getClassPathEntry(projectLibPath, asProject);
				pathEntriesToBeAdded.add(projectClassPathEntry);
			}
		}

		if (!extendedSwcExistsInBuildPath)
		{
			if ((asProject instanceof IFlexBasedProject)
				&& (!(asProject instanceof IFlexLibraryProject) || !((IFlexLibraryProject)asProject)
					.getFlexLibraryProjectSettings().isAsOnlyLibraryProject()))
			{
				pathEntriesToBeAdded.add(getClassPathEntry(libPath + FLEX_PROJECT + "_Extended", asProject)); // $NON-NLS-1//$NON-NLS-2//$NON-NLS-3//$NON-NLS-4
			}
			else
			{
				pathEntriesToBeAdded.add(getClassPathEntry(libPath + AS_PROJECT + "_Extended", asProject)); // $NON-NLS-1//$NON-NLS-2//$NON-NLS-3//$NON-NLS-4
			}
		}

		if (!baseLocaleSwcExistsInBuildPath)
		{
			String localePath;
			// A null return from getClassPathEntry is added as is.
			localePath = getFlexunitSwcPathForTheCurrentSdkVersion(LIB_PATH_LOCALE, asProject);
			pathEntriesToBeAdded.add(getClassPathEntry(localePath, asProject));
		}

		// Only update the build path if there is something to add or remove.
		if (pathEntriesToBeAdded.size() != 0 || pathEntriesToBeRemoved.size() != 0)
		{
			// Removals are applied before additions, so an entry that is both removed and re-added
			// stays on the path.
			pathEntries.removeAll(pathEntriesToBeRemoved);
			pathEntries.addAll(pathEntriesToBeAdded);
			classPath = pathEntries.toArray(new IClassPathEntry[0]);
			updateBuildPathInPrgressMonitor(asProject, classPath, settings);
			// Returns true only when entries were added or removed, letting callers skip refresh
			// work otherwise.
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * This method updates the Build Path of the specified project and displays
	 * a Progress Monitor while the build path is updated.
	 *
	 * @param asProject
	 * @param classPath
	 * @param settings
	 */
	private static void updateBuildPathInPrgressMonitor(final IActionScriptProject asProject,
		final IClassPathEntry[] classPath, final IMutableActionScriptProjectSettings settings)
	{
		try
		{
			// ProgressMonitorDialog constructor requires a parent of type
			// Shell, so a new one is created with the given SWT style
			new ProgressMonitorDialog(new Shell(65664)).run(false, false,
				new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
					{
						monitor.beginTask(Messages.getString("NewFlexUnitTestCaseClassWizard.UpdateBuildPathBeginTaskLabel"), 100); //$NON-NLS-1$
						monitor.subTask(Messages.getString("NewFlexUnitTestCaseClassWizard.UpdateBuildPathSubTaskLabel")); //$NON-NLS-1$
						monitor.worked(10);

						settings.setLibraryPath(classPath);

						try
						{
							// A CoreException here is logged only, so the method still returns
							// normally and updateBuildPath still reports true.
							asProject.setProjectDescription(settings, null);
						}
						catch (CoreException e)
						{
							// If the project is in a bad state, we can't
							// programatically update the project.
							// So we log the error.
							GlobalLog.log(e.getMessage(), e);
						}
					}
				});
		}
		catch (InvocationTargetException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		catch (InterruptedException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
	}

	// Can be used by the callee to display some meaningful message. The value
	// is reset everytime updateBuildPath is called.
	public static boolean didLastRefreshChangedSDK()
	{
		// Always false after any updateBuildPath call, since this class only ever resets it.
		return currentRefreshCausedSdkChange;
	}

	private static String getFlexunitSwcPath()
	{
		return FLEXUNIT_LIB_VARIABLE;
	}

	/**
	 * Convenience method: Creates Class Path Entry. If we couldn not create the
	 * path, then return null.
	 *
	 * @param classpath
	 * @param project
	 * @return
	 */
	private static IClassPathEntry getClassPathEntry(String classpath, IActionScriptProject project)
	{
		// Returns null for a null or empty path, for an invalid path, or when any segment is not a
		// valid workspace folder name; callers must cope with null entries.
		if (classpath == null)
			return null;
		String newPath = classpath;

		if (newPath.length() == 0)
		{
			return null;
		}

		IPath path = new Path(newPath);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		if (path.isValidPath(newPath))
		{
			// validate the segments
			int segmentCount = path.segmentCount();
			for (int i = 0; i < segmentCount; i++)
			{
				// Each segment, including one such as "${FLEXUNIT_LIB_LOCATION}", must pass
				// folder-name validation or no entry is created.
				IStatus status = workspace.validateName(path.segment(i), IResource.FOLDER);
				if (!status.isOK())
				{
					return null;
				}
			}
		}
		else
		{
			return null;
		}

		return ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH, newPath,
			project.getProjectSettings());
	}

	public static String getFlexunitRbSwcPath()
	{
		return FLEXUNIT_LOCALE_VARIABLE;
	}

	/**
	 * A function is considered to be a test case function based on the following cases:
	 * <ul>
	 * <li>A function name matching "test.*" or</li>
	 * <li>A function tagged with the [Test] metadata</li>
	 * </ul>
	 * However, the following things are not test function cases:-
	 * <ul>
	 * <li>Constructor</li>
	 * <li>Functions that do not belong to a test case class</li>
	 * </ul>
	 * 
	 * @param function The function definition
	 * @return true if the function is a test function; false otherwise
	 */
    public static boolean isTestCaseTestFunction(IFunctionDefinition function)
    {
		boolean retValue = false;
		// Code model queries are serialized on the shared CMFactory lock; the same lock guards
		// every code model access in this class.
		synchronized (CMFactory.getLockObject())
		{

			// A function is considered to be a test function if it satisfies
			// one of the following conditions:-
			// 1. A function name matching "test.*"
			// 2. A function tagged with the [Test] metadata

			if (isTestMethod(function))
			{
				// But the constructor should be ignored.
				if (function.isConstructor())
				{
					return false;
				}

				// Functions outside a class, such as package-level ones, return false.
				IClassDefinition parent = (IClassDefinition)function.getAncestorOfType(IClassDefinition.class);

				if (parent != null)
				{
					ICompilerProject compilerProjectForDefinition = CMFactory.getManager()
						.getCompilerProjectForDefinition(parent);
					if (compilerProjectForDefinition == null)
					{
						// Without a compiler project the class cannot be checked against the
						// framework types, so the function is not treated as a test.
						return false;
					}
					ASDefinitionCache asCache = new ASDefinitionCache(compilerProjectForDefinition);

					// Reaching this point implies that a test function has
					// been found. But we do not return true until it belongs
					// to a test case
					retValue = isTestCaseClass(parent, asCache);
				}
			}
		}

		return retValue;
	}

	/**
	 * Determines whether a class is a test case class: either a FlexUnit 1 test
	 * case class, or a class in which a FlexUnit 4 test method is present.
	 *
	 * @param classDefinition
	 *            The class definition
	 * @return true if the class is a FlexUnit test case class; false otherwise
	 */
	public static boolean isTestCaseClass(IClassDefinition classDefinition, ASDefinitionCache asCache)
	{
		synchronized (CMFactory.getLockObject())
		{

			// Check for FlexUnit1 style of test methods first.
			if (isFlexUnit1TestCaseClass(classDefinition, asCache))
			{
				return true;
			}

			// If not found, then we need to check for any FlexUnit4 style of
			// test methods.
			if (isAnyFlexUnit4TestMethodPresent(classDefinition, asCache))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Determines whether the specified class is a FlexUnit 1 TestCase class or
	 * not.
	 * <p>
	 * Note that "flexunit.framework.TestCase" and
	 * "flexunit.framework.WarningTestCase" classes are not considered to be
	 * test case classes.
	 *
	 * @param classDefinition
	 *            The class definition
	 * @param asCache
	 *            The AS Project
	 * @return true if it is a FlexUnit 1 test case class; false otherwise
	 */
	public static boolean isFlexUnit1TestCaseClass(IClassDefinition classDefinition, ASDefinitionCache asCache)
	{
		synchronized (CMFactory.getLockObject())
		{
			// The framework base classes themselves are excluded so only user subclasses count.
			if (classDefinition.isInstanceOf("flexunit.framework.TestCase", asCache.getProject())) //$NON-NLS-1$
			{
				String classQualifiedName = classDefinition.getQualifiedName();

				return !"flexunit.framework.TestCase".equals(classQualifiedName) //$NON-NLS-1$
					&& !"flexunit.framework.WarningTestCase".equals(classQualifiedName); //$NON-NLS-1$
			}
			return false;
		}
	}

	// Checks if any FlexUnitTest 4 test method is present in the
	// classDefinition.
	private static boolean isAnyFlexUnit4TestMethodPresent(IClassDefinition currentClass, ASDefinitionCache asCache)
	{
		boolean testMethodFound = false;
		synchronized (CMFactory.getLockObject())
		{
			// First get a filter for all functions that can be present inside a
			// class
			ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(currentClass,
				ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);
			// Static functions are excluded, so a static [Test] function does not make the class a
			// test case.
			filter.setExcludedModifier(ASModifier.STATIC);

			IDefinition[] memberFunctions = new IDefinition[0];
			memberFunctions = MemberedDefinitionUtils.getAllMembers(currentClass, asCache.getProject(), filter);

			for (IDefinition memberFunction : memberFunctions)
			{
				if (memberFunction instanceof IFunctionDefinition)
				{
					IFunctionDefinition function = (IFunctionDefinition)memberFunction;
					if (isFlexUnit4TestMethod(function))
					{
						testMethodFound = true;
						break;
					}
				}
			}
		}
		return testMethodFound;
	}

	/**
	 * Determines whether the specified function is a FlexUnit4 test method or
	 * not.
	 *
	 * @param function
	 *            The function definition
	 * @return true if it is a FlexUnit 4 test method; false otherwise
	 */
	public static boolean isFlexUnit4TestMethod(IFunctionDefinition function)
	{
		// Only the metadata tag is checked; the method name, parameters and visibility are not.
		return function.hasMetaTagByName("Test"); //$NON-NLS-1$
	}

	/**
	 * Determines whether the specified function is a FlexUnit1 style of test
	 * method or not.
	 */
	public static boolean isFlexUnit1TestMethod(IFunctionDefinition function)
	{
		// The prefix check is case-sensitive, so "Test" or "TEST" prefixed names do not match.
		if (function.getBaseName().startsWith("test")) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}

	/**
	 * Determines whether the specified function is a test method or not. A
	 * test method satisfies one of the following conditions:
	 * <ul>
	 * <li>It starts with "test"
	 * <li><b>OR</b> it has the <i><code>Test</code></i> metatag present in the
	 * metadata
	 * </ul>
	 * <p>
	 * <b>Note</b> that it is better to use either <i>FlexUnit4 style of
	 * tagging</i> a Test method or <i>FlexUnit3 style of naming</i> a Test
	 * method but not both.
	 *
	 * @param function
	 *            The function definition
	 * @return true if it is a test method; false otherwise
	 */
	public static boolean isTestMethod(IFunctionDefinition function)
	{
		if (isFlexUnit4TestMethod(function) || isFlexUnit1TestMethod(function))
		{
			return true;
		}

		return false;
	}

	/**
	 * Determines whether a given class is a Test Suite class or not.
	 *
	 * @param classDefinition The class definition
	 * @param asCache The AS Project
	 *
	 * @return true if the class is a test suite class; false otherwise
	 */
	public static boolean isTestSuiteClass(IClassDefinition classDefinition, ASDefinitionCache asCache)
	{
		synchronized (CMFactory.getLockObject())
		{
			// check for AS-Style of test suite classes
			if (classDefinition.isInstanceOf("flexunit.framework.TestSuite", asCache.getProject())) //$NON-NLS-1$
			{
				return isFlexUnit1TestSuiteClass(classDefinition, asCache);
			}

			// Check for the Suite annotation
			if (classDefinition.getMetaTagsByName("Suite").length > 0) //$NON-NLS-1$
			{
				return true;
			}

			// check for the RunWith annotation
			else if (classDefinition.getMetaTagsByName("RunWith").length > 0) //$NON-NLS-1$
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Determines whether the specified class is a FlexUnit 1 Test Suite class
	 * or not.
	 * <p>
	 * Note that "flexunit.framework.TestSuite" is not considered to be a test
	 * suite class.
	 *
	 * @param classDefinition
	 *            The class definition
	 * @param asCache
	 *            The AS Project
	 * @return true if it is a FlexUnit 1 test suite class; false otherwise
	 */
	public static boolean isFlexUnit1TestSuiteClass(IClassDefinition classDefinition, ASDefinitionCache asCache)
	{
		synchronized (CMFactory.getLockObject())
		{
			return classDefinition.isInstanceOf("flexunit.framework.TestSuite", asCache.getProject()) //$NON-NLS-1$
				&& !"flexunit.framework.TestSuite".equals(classDefinition.getQualifiedName()); //$NON-NLS-1$
		}
	}

	/**
	 * This method filters out static members, and then returns only those
	 * test methods that take no arguments, sorted by name.
	 *
	 * @return the sorted test methods; an empty array for a test suite class,
	 *         or null if no compiler project is found for the class
	 */
	public static IDefinition[] getSortedTestMethods(IClassDefinition classElement)
	{

		ICompilerProject compilerProjectForDefinition = CMFactory.getManager().getCompilerProjectForDefinition(
			classElement);
		if (compilerProjectForDefinition == null)
		{
            return null;
		}
		ASDefinitionCache asCache = new ASDefinitionCache(compilerProjectForDefinition);

		// Suite classes yield an empty array, never null, so callers can tell them apart from a
		// missing compiler project.
		if (isTestSuiteClass(classElement, asCache))
		{
			return new IDefinition[0];
		}
		boolean isFlexUnit1TestCaseClass = isFlexUnit1TestCaseClass(classElement, asCache);
		IDefinition[] memberFunctions = new IDefinition[0];
		ArrayList<IFunctionDefinition> testFunctions = new ArrayList<IFunctionDefinition>();

		synchronized (CMFactory.getLockObject())
		{
			// First get a filter for all functions that can be present
			// inside a class
			ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(classElement,
				ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);
			filter.setExcludedModifier(ASModifier.STATIC);

			memberFunctions = MemberedDefinitionUtils.getAllMembers(classElement, compilerProjectForDefinition, filter);

			for (IDefinition memberFunction : memberFunctions)
			{
				if (memberFunction instanceof IFunctionDefinition)
				{
					IFunctionDefinition function = (IFunctionDefinition)memberFunction;

					boolean isTestMethod = false;

					// FlexUnit 1 classes use name-based detection only; every other class uses
					// [Test] metadata only, never both.
					if (isFlexUnit1TestCaseClass)
					{
						isTestMethod = isFlexUnit1TestMethod(function);
					}
					else
					{
						isTestMethod = isFlexUnit4TestMethod(function);

					}

					// Ignore functions that take parameters.
					if (isTestMethod)
					{
						IParameterDefinition[] parameters = function.getParameters();
						// Test methods with parameters cannot be run without arguments, so they
						// are skipped.
						if (parameters != null && parameters.length > 0)
						{
							continue;
						}

						testFunctions.add(function);
					}
				}

				// Sorting runs once per member rather than once after the loop; the final order is
				// the same, case-insensitive by base name.
				Collections.sort(testFunctions, new Comparator<IFunctionDefinition>()
				{
					@Override
					public int compare(IFunctionDefinition f1, IFunctionDefinition f2)
					{
						return f1.getBaseName().compareToIgnoreCase(f2.getBaseName());
					}
				});
			}
		}
		return testFunctions.toArray(new IDefinition[] {});
	}

	/**
	 * This method returns true if test methods are present in this class.
	 *
	 * @param classElement
	 * @return
	 */
	public static boolean isTestMethodPresent(IClassDefinition classElement, ASDefinitionCache cache)
	{
		// If it is a test suite, then none of the member functions should be
		// considered. So we immediately return false
		if (isTestSuiteClass(classElement, cache))
		{
			return false;
		}

		boolean isFlexUnit1TestCaseClass = isFlexUnit1TestCaseClass(classElement, cache);

		IDefinition[] memberFunctions = new IDefinition[0];

		synchronized (CMFactory.getLockObject())
		{
			// First get a filter for all functions that can be present inside a
			// class
			ASDefinitionFilter filter = ASDefinitionFilter.createImmediateMemberFilter(classElement,
				ASDefinitionFilter.ClassificationValue.FUNCTIONS, false);

			filter.setExcludedModifier(ASModifier.STATIC);

			// Looks up the compiler project separately from the given cache; the result is passed
			// to getAllMembers without a null check.
			ICompilerProject compilerProject = CodeModelSupport.findCompilerProjectForDefinition(classElement);
			memberFunctions = MemberedDefinitionUtils.getAllMembers(classElement, compilerProject, filter);

			for (IDefinition memberFunction : memberFunctions)
			{
				if (memberFunction instanceof IFunctionDefinition)
				{
					IFunctionDefinition function = (IFunctionDefinition)memberFunction;
					boolean isTestMethod = false;
					if (isFlexUnit1TestCaseClass)
					{
						isTestMethod = isFlexUnit1TestMethod(function);
					}
					else
					{
						isTestMethod = isFlexUnit4TestMethod(function);
					}

					if (isTestMethod)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the class definition of the first class found in the given AS
	 * file, or the class definition of the given MXML file.
	 *
	 * @param file
	 * @return Corresponding class definition or null on Failure/Exception
	 */
	public static IClassDefinition getIClass(IFile file)
	{
		if (file == null)
		{
			return null;
		}

		// first make sure that the code model for the project
		// is loaded, else we'll get null below
		com.adobe.flexbuilder.codemodel.project.IProject cmProject = null;

		try
		{
			// Loading first ensures getProjectFor returns a populated project; any exception
			// leaves cmProject null and the method returns null.
			CMLoadServiceProvider.getLoadService().loadProject(file.getProject(), null);

			synchronized (CMFactory.getLockObject())
			{
				cmProject = CMFactory.getManager().getProjectFor(file.getProject());
			}
		}
		catch (Exception e)
		{
			GlobalLog.log("error: ", e); //$NON-NLS-1$
		}

		// use code model the make sure the MXML/AS model is populated
		// this project must be part of a Flex or AIR or server project
		// and the path must be a package relative path
		if (cmProject != null)
		{
			synchronized (CMFactory.getLockObject())
			{
				IFileNode fileNode = cmProject.findFileNodeInProject(file.getLocation());
				if (fileNode != null)
				{
					int n = fileNode.getChildCount();
					for (int i = 0; i < n; i++)
					{
                        IASNode fileNodeChild = fileNode.getChild(i);

                        if (fileNodeChild instanceof IPackageNode)
						{
                            int m = fileNodeChild.getChildCount();
                            for (int j = 0; j < m; j++)
							{
                                IASNode packageNodeChild = fileNodeChild.getChild(j);
                                if (packageNodeChild instanceof IScopedNode)
								{
                                    IScopedNode block = (IScopedNode)packageNodeChild;
                                    int l = block.getChildCount();
                                    for (int k = 0; k < l; k++)
									{
                                        IASNode blockChild = block.getChild(k);
                                        // we found a public class
                                        if (blockChild instanceof IClassNode)
										{
                                            IClassNode classNode = (IClassNode)blockChild;
                                            IClassDefinition classDefinition = classNode
													.getDefinition();
                                            return classDefinition;
                                        }
                                    }
                                }
                            }
                        }
						else if (fileNodeChild instanceof IMXMLDocumentNode)
						{
                            // Note: if the method signature changes, we need to
							// change the following line.
							return ((IMXMLDocumentNode)fileNodeChild).getClassDefinition();
                        }
                    }
                    // should never reach here for MXML files
                    return null;
                }
			}
		}

		return null;
	}

	/**
	 * This checks if the project contains an error marker.
	 *
	 * @return true if the project contains a problem marker of error severity.
	 */
	public static boolean doesProjectHaveError(IActionScriptProject actionScriptProject)
	{
		IMarker[] markers = new IMarker[0];
		try
		{
			// Searches the project and all descendants, including subtypes of problem markers.
			markers = actionScriptProject.getProject().findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE);
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage());
		}

		for (IMarker marker : markers)
		{
			// Markers without a severity attribute default to info and are not counted as errors.
			int severity = marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
			if (severity == IMarker.SEVERITY_ERROR)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Retrieves all the classes from a given IProject using the Code Model, and returns two HashSet(s) that contain
	 * Test Case classes and Test Suite classes respectively.
	 * 
	 * @param project
	 * @return TestCaseTestSuiteClassMap - A Map with the following values;
	 * <p>"TestCases" - {@link HashSet} of {@link IClassDefinition}s that represent the Test Cases</p>
	 * <p>"TestSuites" - {@link HashSet} of {@link IClassDefinition}s that represent the Test Suites</p>
	 * <p>If the values are an empty {@link HashSet}, then both Test Cases and Test Suites are empty.</p>
	 */
    public static HashMap<String, HashSet<IClassDefinition>> getAllCodeModelTestCaseAndTestSuiteClasses(IProject project)
    {

        // This call opens a new Shell for the load service and so must run on the UI thread.
        com.adobe.flexbuilder.codemodel.project.IProject cmProject = FlexUnitLibraryUtil.loadProjectFor(project);
        // As an initial condition, we assume that the project has no test cases or test suites
        HashMap<String, HashSet<IClassDefinition>> tcTsClassMap = new HashMap<String, HashSet<IClassDefinition>>();
        // Both keys are always present, so callers can read either set without a null check even
        // when the project cannot be loaded.
        tcTsClassMap.put("TestCases", new HashSet<IClassDefinition>()); //$NON-NLS-1$
        tcTsClassMap.put("TestSuites", new HashSet<IClassDefinition>()); //$NON-NLS-1$

        // If the code model project is null at this point, that implies that it is an invalid configuration, in which
        // case, the HashMap will still be empty
        if (cmProject == null)
        {
            return tcTsClassMap;
        }

        IClassDefinition[] all = new IClassDefinition[0];
        synchronized (CMFactory.getLockObject())
        {
            IClassNameIndex classNameIndex = (IClassNameIndex)cmProject.getIndex("className"); //$NON-NLS-1$

            // The class list is copied out under the lock; the per-class checks below take the
            // lock themselves.
            all = classNameIndex.getAllClasses(true);
        }

        ASDefinitionCache asCache = new ASDefinitionCache(cmProject);

        for (IClassDefinition classDefinition : all)
        {

            // A class that is both a test case and a suite is put only in TestCases.
            if (FlexUnitLibraryUtil.isTestCaseClass(classDefinition, asCache))
            {
                tcTsClassMap.get("TestCases").add(classDefinition); //$NON-NLS-1$
            }
            else if (FlexUnitLibraryUtil.isTestSuiteClass(classDefinition, asCache))
            {
                tcTsClassMap.get("TestSuites").add(classDefinition); //$NON-NLS-1$
            }
        }

        return tcTsClassMap;
    }

    /**
	 * Loads the code model project for the given project.
	 *
	 * @param project
	 * @return the code model project, or null if there is none
	 */
	public static com.adobe.flexbuilder.codemodel.project.IProject loadProjectFor(IProject project)
	{
		// Make sure the code model project is loaded before looking it up.
		CMLoadServiceProvider.getLoadService().loadProject(project, new Shell(65664));

		synchronized (CMFactory.getLockObject())
		{
			com.adobe.flexbuilder.codemodel.project.IProject projectFor = CMFactory.getManager().getProjectFor(project);

			if (null != projectFor)
			{
				return projectFor;
			}

		}
        return null;
    }

    /**
     * Retrieves all the test case and test suite class elements from a given IProject using Code Model, and returns a HashSet that contains the qualified names of these classes.
     * 
     * @param project
     * @return {@link HashSet} containing qualified names of test classes found in the project.
     */
    public static HashSet<String> getAllTestClasses(IProject project)
    {
        HashSet<String> classQualifiedNames = new HashSet<String>();

        // Retrieve Test classes from Code Model.
        HashMap<String, HashSet<IClassDefinition>> hashMap = getAllCodeModelTestCaseAndTestSuiteClasses(project);

        // Test cases and suites are merged into one set of names, so the caller cannot tell which
        // is which.
        for (HashSet<IClassDefinition> set : hashMap.values())
        {
            for (IClassDefinition classElement : set)
            {
                String classQualifiedName = null;
                // Retrieve qualified name.
                synchronized (CMFactory.getLockObject())
                {
                	// A qualified name read as null is added to the set as is.
                	classQualifiedName = classElement.getQualifiedName();
                }
                classQualifiedNames.add(classQualifiedName);
            }
        }

        return classQualifiedNames;
    }
}
