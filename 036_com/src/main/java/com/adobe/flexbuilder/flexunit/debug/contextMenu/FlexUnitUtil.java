package com.adobe.flexbuilder.flexunit.debug.contextMenu;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.flexunit.FlexUnitConstants;
import com.adobe.flexbuilder.flexunit.preferences.FlexUnitPreference;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitRerunLauncher;
import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.part.FileEditorInput;

import com.adobe.flexbuilder.flexunit.debug.dialog.ConfigurationWizard;
import com.adobe.flexbuilder.flexunit.debug.dialog.Messages;

/**
 * Helpers of the unit-test feature: the names it passes around ("package:Class" for a class,
 * "package:Class:method" for a test method; the package is empty in the default package), the
 * generated test application and its launch, and the state of the current test run.
 */
public class FlexUnitUtil
{
	/** The id of the test results view. */
	public static final String RESULT_VIEW_ID = "com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitResultListView"; //$NON-NLS-1$

	/** Whether a test run is going on (between the runner's start and end). */
	private static volatile boolean testRunning = false;

	/**
	 * No instances; all members are static.
	 */
	private FlexUnitUtil()
	{
	}

	// -------------------------------------------------------------------------------------
	// Names
	// -------------------------------------------------------------------------------------

	/**
	 * @return the class as "package:Class"
	 */
	public static String getClassNameInrequiredFormat(IClassDefinition theClass)
	{
		// Code-model objects are read only under the shared CMFactory lock.
		synchronized (CMFactory.getLockObject())
		{
			String packageName = theClass.getPackageName();
			// The default package gives an empty package part: class Foo becomes ":Foo".
			return (packageName == null ? "" : packageName) + ":" + theClass.getBaseName(); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Splits a name in the "package:Class" or "package:Class:method" form.
	 * 
	 * @param trackingNumber 3 for a method name, anything else for a class name
	 * @return package, class and method (the method is empty for a class name)
	 */
	public static ArrayList<String> getPartsOfName(int trackingNumber, String name)
	{
		// The list always holds exactly three entries.
		ArrayList<String> parts = new ArrayList<String>(3);
		String rest = name;
		String method = ""; //$NON-NLS-1$
		if (trackingNumber == 3)
		{
			// Example: "a.b:MyTest:testX" gives the method "testX" and leaves "a.b:MyTest". A name
			// without ':' becomes the method, and the rest is "".
			int methodIndex = rest.lastIndexOf(':');
			method = rest.substring(methodIndex + 1);
			rest = methodIndex < 0 ? "" : rest.substring(0, methodIndex); //$NON-NLS-1$
		}
		// Example: "a.b:MyTest" gives package "a.b" and class "MyTest". Without ':', the package
		// is "" and the class is the whole rest.
		int classIndex = rest.lastIndexOf(':');
		parts.add(classIndex < 0 ? "" : rest.substring(0, classIndex)); //$NON-NLS-1$
		parts.add(rest.substring(classIndex + 1));
		parts.add(method);
		return parts;
	}

	/**
	 * @return the member of the class with the given name, or null
	 */
	public static IDefinition getFunctionMemberDefenition(IClassDefinition theClass, String memberName)
	{
		synchronized (CMFactory.getLockObject())
		{
			// Only public functions declared in the class itself are searched; inherited members
			// are not.
			ASDefinitionFilter filter = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.FUNCTIONS,
					ASDefinitionFilter.SearchScopeValue.IMMEDIATE_MEMBERS, ASDefinitionFilter.AccessValue.PUBLIC, theClass);
			return MemberedDefinitionUtils.getMemberByName(theClass, CMFactory.getManager().getCompilerProjectForDefinition(theClass), memberName, filter);
		}
	}

	/**
	 * Appends to the body of the generated suite function one "testsToRun.push(...)" line per test
	 * method, each running the single method.
	 * 
	 * @return the classes the lines need imported
	 */
	public static Set<String> insertFunctionsInSuiteFunction(StringBuffer body, int tabCount,
			List<String> functions, IProject project)
	{
		Set<String> imports = new LinkedHashSet<String>();
		// With no methods nothing is appended, and even the Request import is left out.
		if (functions == null || functions.isEmpty())
			return imports;
		// The LinkedHashSet keeps first-seen order and drops duplicate imports when a class has
		// several methods.
		imports.add("org.flexunit.runner.Request"); //$NON-NLS-1$
		StringBuilder tabs = new StringBuilder();
		for (int i = 0; i < tabCount; i++)
			tabs.append('\t');
		for (String function : functions)
		{
			ArrayList<String> parts = getPartsOfName(3, function);
			// Example: "a.b:MyTest:testX" gives a.b.MyTest and the line
			// testsToRun.push(Request.method(a.b.MyTest, "testX")); in the default package the
			// bare class name is used.
			String qualifiedName = parts.get(0).length() == 0 ? parts.get(1) : parts.get(0) + "." + parts.get(1); //$NON-NLS-1$
			imports.add(qualifiedName);
			body.append(tabs).append("testsToRun.push(Request.method(").append(qualifiedName) //$NON-NLS-1$
					.append(", \"").append(parts.get(2)).append("\"));").append(FlexUnitConstants.newLine); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return imports;
	}

	/**
	 * Collects what is checked in the test tree (package, test suites/test cases, class, method):
	 * fully checked suites and test cases as classes, the checked methods of partly checked
	 * classes as methods. xmlTestCaseMap gets, per class, the checked methods. The lists and the
	 * map are emptied first: the dialog refills the same ones on each change of the tree.
	 */
	public static void getSelectionDetails(ContainerCheckedTreeViewer tree, ArrayList<String> checkedFunctionList,
			ArrayList<String> checkedTestSuiteClassList, ArrayList<String> checkedTestCaseClassList,
			HashMap<String, HashSet<String>> xmlTestCaseMap)
	{
		// The dialog passes the same collections on every change, so the old content must go
		// first.
		checkedFunctionList.clear();
		checkedTestSuiteClassList.clear();
		checkedTestCaseClassList.clear();
		xmlTestCaseMap.clear();
		for (Object element : tree.getCheckedElements())
		{
			// A grayed element is only partly checked.
			boolean grayed = tree.getGrayed(element);
			// A partly checked class is not run whole. Its checked methods are picked up by the
			// function branch.
			if (element instanceof IClassDefinition && !grayed)
			{
				IClassDefinition theClass = (IClassDefinition)element;
				String className = getClassNameInrequiredFormat(theClass);
				boolean isSuite;
				synchronized (CMFactory.getLockObject())
				{
					// The suite check reads the code model, so it needs the lock as well.
					isSuite = FlexUnitLibraryUtil.isTestSuiteClass(theClass, new ASDefinitionCache(theClass));
				}
				if (isSuite)
					checkedTestSuiteClassList.add(className);
				else
					checkedTestCaseClassList.add(className);
			}
			else if (element instanceof IFunctionDefinition)
			{
				IFunctionDefinition function = (IFunctionDefinition)element;
				IClassDefinition parent;
				String functionName;
				synchronized (CMFactory.getLockObject())
				{
					// The class is looked up under the lock, like every other code-model read.
					parent = (IClassDefinition)function.getAncestorOfType(IClassDefinition.class);
					functionName = function.getBaseName();
				}
				// A function that belongs to no class is skipped.
				if (parent == null)
					continue;
				String className = getClassNameInrequiredFormat(parent);
				// The map records the checked methods of every class, including fully checked
				// ones.
				HashSet<String> methods = xmlTestCaseMap.get(className);
				if (methods == null)
				{
					methods = new HashSet<String>();
					xmlTestCaseMap.put(className, methods);
				}
				methods.add(functionName);
				// Only methods of partly checked classes go into the method list. A fully checked
				// class is already in a class list.
				if (tree.getGrayed(parent))
					checkedFunctionList.add(className + ":" + functionName); //$NON-NLS-1$
			}
		}
	}

	// -------------------------------------------------------------------------------------
	// Files
	// -------------------------------------------------------------------------------------

	public static boolean isFilePresent(String filePath)
	{
		// A null path and a directory both give false.
		return filePath != null && new File(filePath).isFile();
	}

	/**
	 * Adds every file below the folder to the set.
	 */
	public static void getIFile(IFolder folder, Set<IFile> files)
	{
		try
		{
			// Walks subfolders recursively. Members that are neither files nor folders are
			// ignored.
			for (IResource member : folder.members())
			{
				if (member instanceof IFile)
					files.add((IFile)member);
				else if (member instanceof IFolder)
					getIFile((IFolder)member, files);
			}
		}
		catch (CoreException e)
		{
			// On a read error the set keeps the files added so far.
			FlexUnitPlugin.log("Could not read the folder " + folder.getFullPath(), e); //$NON-NLS-1$
		}
	}

	public static void closeStreamIgnoringException(Closeable stream)
	{
		// Null is accepted so that callers can close in finally without checking.
		if (stream == null)
			return;
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			// nothing to do
		}
	}

	/**
	 * Saves the editor of the file, if one is open and dirty, so the file on disk is current.
	 */
	public static void saveEditor(final IFile file)
	{
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// Without an active window or page, nothing is saved.
		if (window == null || window.getActivePage() == null)
			return;
		IEditorPart editor = window.getActivePage().findEditor(new FileEditorInput(file));
		// Passing false saves without asking the user.
		if (editor != null && editor.isDirty())
			window.getActivePage().saveEditor(editor, false);
	}

	/**
	 * @return the location of the project's main source folder
	 */
	public static IPath getMainSourceFolderLocation(IActionScriptProject project)
	{
		IContainer source = project.getMainSourceContainer();
		// Without a main source container, the project root is used.
		return source != null ? source.getLocation() : project.getProject().getLocation();
	}

	/**
	 * @return the location of the generated test application: FlexUnitApplication.mxml in a Flex
	 *         project, FlexUnitApplication.as in an ActionScript project
	 */
	public static IPath getFlexUnitDefaultApplicationLocation(IActionScriptProject project)
	{
		// Example: in a Flex project this gives <source folder>/FlexUnitApplication.mxml.
		String extension = project instanceof IFlexBasedProject ? "mxml" : "as"; //$NON-NLS-1$ //$NON-NLS-2$
		return getMainSourceFolderLocation(project).append(
				FlexUnitConstants.DefaultFlexUnitApplicationNameWithoutExtension).addFileExtension(extension);
	}

	/**
	 * @return the location of the test application with the given qualified name (dots or slashes)
	 *         in a library project
	 */
	public static IPath getFlexUnitCustomApplicationLocation(IFlexLibraryProject project, String qualifiedNameWithoutExtension)
	{
		// Example: "a.b.MyApp" gives <source folder>/a/b/MyApp.mxml.
		return getMainSourceFolderLocation(project).append(qualifiedNameWithoutExtension.replace('.', '/'))
				.addFileExtension("mxml"); //$NON-NLS-1$
	}

	/**
	 * @return the text of an empty application of the project's kind, for the generated test
	 *         application
	 */
	public static String getFlexBasedProjectApplicationFileDefaultContent(IFlexBasedProject project, IPath applicationPath)
	{
		// A project counts as desktop only when its main application has a descriptor file next to
		// it.
		boolean desktop = getMainApplicationDescriptor(project) != null;
		String tag = desktop ? "s:WindowedApplication" : "s:Application"; //$NON-NLS-1$ //$NON-NLS-2$
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + FlexUnitConstants.newLine //$NON-NLS-1$
				+ "<" + tag + " xmlns:fx=\"http://ns.adobe.com/mxml/2009\"" //$NON-NLS-1$ //$NON-NLS-2$
				+ " xmlns:s=\"library://ns.adobe.com/flex/spark\"" //$NON-NLS-1$
				+ " xmlns:mx=\"library://ns.adobe.com/flex/mx\">" + FlexUnitConstants.newLine //$NON-NLS-1$
				+ "</" + tag + ">" + FlexUnitConstants.newLine; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return the desktop descriptor of the project's main application, or null for a web project
	 */
	private static File getMainApplicationDescriptor(IActionScriptProject project)
	{
		IPath mainApplication = project.getProjectSettings().getMainApplicationPath();
		if (mainApplication == null)
			return null;
		// Example: the main application com/Main.mxml gives <source folder>/com/Main-app.xml.
		String name = mainApplication.removeFileExtension().lastSegment();
		File descriptor = getMainSourceFolderLocation(project).append(mainApplication.removeLastSegments(1))
				.append(name + "-app.xml").toFile(); //$NON-NLS-1$
		// A descriptor path that is not an existing file counts as no descriptor.
		return descriptor.isFile() ? descriptor : null;
	}

	/**
	 * In a desktop project, writes the descriptor the test application needs, copied from the main
	 * application's descriptor with the application's own content file and id.
	 */
	public static void createAppXML(IFlexBasedProject project, String applicationNameWithoutExtension)
	{
		File mainDescriptor = getMainApplicationDescriptor(project);
		if (mainDescriptor == null)
			return;
		try
		{
			String xml = new String(Files.readAllBytes(mainDescriptor.toPath()), StandardCharsets.UTF_8);
			// Only the first content and id elements holding plain text are replaced. Text without
			// such an element is copied unchanged.
			xml = xml.replaceFirst("<content>[^<]*</content>", "<content>" + applicationNameWithoutExtension + ".swf</content>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			xml = xml.replaceFirst("<id>[^<]*</id>", "<id>" + applicationNameWithoutExtension + "</id>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The descriptor goes to the source folder root, e.g. <source
			// folder>/FlexUnitApplication-app.xml, and an existing one is overwritten.
			File descriptor = getMainSourceFolderLocation(project).append(applicationNameWithoutExtension + "-app.xml").toFile(); //$NON-NLS-1$
			Files.write(descriptor.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			FlexUnitPlugin.log("Could not write the descriptor of " + applicationNameWithoutExtension, e); //$NON-NLS-1$
		}
	}

	/**
	 * Makes the file at the location a runnable application of the project.
	 */
	public static void addApplicationInApplicationListOfProject(IActionScriptProject project, IPath applicationLocation)
	{
		// Example: <source folder>/FlexUnitApplication.mxml becomes FlexUnitApplication.mxml.
		IPath relative = applicationLocation.makeRelativeTo(getMainSourceFolderLocation(project));
		try
		{
			// The refresh lets the workspace see files written with java.io before the application
			// is registered.
			project.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
			ApplicationList.addApplication(project, relative, false, null);
		}
		catch (CoreException e)
		{
			FlexUnitPlugin.log("Could not add the test application " + relative, e); //$NON-NLS-1$
		}
	}

	// -------------------------------------------------------------------------------------
	// Preferences, launch and run state
	// -------------------------------------------------------------------------------------

	/**
	 * @return the launch mode the preferences give for test runs (debug by default)
	 */
	public static String getPreferenceConfiguredFlexUnitLaunchMode()
	{
		String mode = FlexUnitPlugin.getDefault().getPreferenceStore().getString(FlexUnitPreference.LAUNCH_MODE.getName());
		// A missing or empty preference falls back to the default mode.
		return mode == null || mode.length() == 0 ? FlexUnitConstants.DefaultLaunchModeString : mode;
	}

	/**
	 * @return the qualified name of the test application the preferences give for library
	 *         projects, or the default test application's name
	 */
	public static String getPreferenceConfiguredCustomApplicationQualifiedName()
	{
		String name = FlexUnitPlugin.getDefault().getPreferenceStore().getString(
				FlexUnitPreference.CUSTOM_APPLICATION_NAME.getName());
		// A blank name falls back to the default test application.
		return name == null || name.trim().length() == 0 ? FlexUnitConstants.DefaultFlexUnitApplicationNameWithoutExtension
				: name.trim();
	}

	/**
	 * Shows the test results view.
	 */
	public static void showFlexUnitResultView()
	{
		// syncExec runs on the UI thread and waits for the view to open.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				IWorkbenchPage page = window == null ? null : window.getActivePage();
				if (page == null)
					return;
				try
				{
					page.showView(RESULT_VIEW_ID);
				}
				catch (PartInitException e)
				{
					FlexUnitPlugin.log("Could not show the test results view", e); //$NON-NLS-1$
				}
			}
		});
	}

	/**
	 * Launches the project's generated test application in the given mode.
	 */
	public static void launchApplication(final String mode, final IActionScriptProject project)
	{
		IPath location = getFlexUnitDefaultApplicationLocation(project);
		// Null when the location lies outside the workspace.
		final IFile application = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(location);
		// Runs later on the UI thread, so this method returns before anything is launched.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				if (application == null || !application.exists())
				{
					MessageDialog.openError(Display.getDefault().getActiveShell(),
							Messages.getString("FlexUnit.LaunchErrorTitle"), //$NON-NLS-1$
							Messages.getString("FlexUnit.ApplicationNotFound")); //$NON-NLS-1$
					return;
				}
				// 1 is passed for a Flex-based project with a desktop descriptor, and 2 for any
				// other project.
				int version = project instanceof IFlexBasedProject && getMainApplicationDescriptor(project) != null ? 1 : 2;
				ILaunchConfiguration configuration = FlexUnitRerunLauncher.findLaunchConfiguration(version, project,
						application, mode);
				// When no configuration is found, nothing is launched and no message is shown.
				if (configuration != null)
					DebugUITools.launch(configuration, mode);
			}
		});
	}

	/**
	 * Opens the dialog that chooses the tests to run, which then builds and launches the test
	 * application.
	 */
	public static void launchApplicationRunDialog(IActionScriptProject project, String mode)
	{
		ConfigurationWizard wizard = new ConfigurationWizard(project, mode);
		WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), wizard);
		dialog.open();
	}

	/**
	 * The flag is volatile, so a read from any thread sees the latest value without locking.
	 */
	public static boolean isTestRunning()
	{
		return testRunning;
	}

	public static void updateRunStatusToRunning()
	{
		// Setting the flag does not check whether a run is already going on.
		testRunning = true;
	}

	public static void updateRunStatusToNotRunning()
	{
		testRunning = false;
	}
}
