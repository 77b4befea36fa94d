/*
 * Holds the build and HTML wrapper settings of an ActionScript project, reads and writes them as
 * one XML tree, and checks them before a project is created or changed. Each setting lives in a
 * typed setting object held in a field. getASSettingsRoot wraps those same objects in a new
 * container tree on each call, so reading the description file, writing it and copying from
 * another instance all pass through that tree and land in the fields. The project name and
 * location are kept outside the tree. validate runs the individual checks in a fixed order and
 * returns the first error, or else the first warning. Several checks resolve project-relative
 * paths against the project location or, when that is null, against the default location for the
 * project name.
 */
package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.persist.ArraySetting;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ClassPathSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.PersistableSettings;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * Holds ActionScript project settings for a Flex project.
 * 
 */
public class ActionScriptProjectSettings implements
		IMutableActionScriptProjectSettings
{

	/**
	 * Besides letters, these are the only characters allowed at the start of a main application
	 * file name, and among letters and digits in the rest of its base name.
	 */
	private static final char DOLLAR_SIGN = '$';
	private static final char UNDERSCORE = '_';

	/**
	 * The current version of the AS project settings format.
	 */
	public static final int AS_SETTINGS_VERSION = 1;

	public static final IPath AS_SETTINGS_FILE = new Path(
			".actionScriptProperties");

	/**
	 * Not part of the persisted tree. It is set by the constructors and by updateNameLocation, and
	 * it is only copied by the copy constructor.
	 */
	private String projName;
	/**
	 * May be null. The validators and projectRelativeToAbsolutePath then fall back to the default
	 * location for the project name.
	 */
	private IPath projLocation;

	/**
	 * Read from the file by the IProject constructor and compared with AS_SETTINGS_VERSION. New
	 * settings get AS_SETTINGS_VERSION.
	 */
	private IntSetting version = new IntSetting("version");
	private PathSetting mainAppPath = new PathSetting("mainApplicationPath",
			false, false);

	private StringSetting additionalCompilerArgs = new StringSetting(
			"additionalCompilerArguments");
	private BoolSetting isCopyingDependentFiles = new BoolSetting(
			"copyDependentFiles");
	private BoolSetting isGenerateAccessibleSWF = new BoolSetting(
			"generateAccessible");
	private BoolSetting isStrictCompile = new BoolSetting("strict");
	private BoolSetting isShowWarnings = new BoolSetting("warn");
	private BoolSetting isGenerateHTMLWrappers = new BoolSetting("htmlGenerate");
	private BoolSetting isHTMLPlayerVersionCheck = new BoolSetting(
			"htmlPlayerVersionCheck");
	private PlayerVersionSetting minPlayerVersion = new PlayerVersionSetting(
			"htmlPlayerVersion");
	private BoolSetting isHTMLExpressInstall = new BoolSetting(
			"htmlExpressInstall");
	private BoolSetting isEnableHistoryManagement = new BoolSetting(
			"htmlHistoryManagement");
	private PathSetting outputFolder = new PathSetting("outputFolderPath",
			true, false);
	/**
	 * Null means the output folder is resolved inside the project. When set, validateOutputFolder
	 * requires outputFolder to be a single segment under this location.
	 */
	private PathSetting outputFolderLocation = new PathSetting(
			"outputFolderLocation", true, true);
	private StringSetting rootURL = new StringSetting("rootURL");
	private PathSetting sourceFolder = new PathSetting("sourceFolderPath",
			true, true);
	/**
	 * The three class path settings become child tags of the compiler tag in getASSettingsRoot.
	 * The attribute settings above are attributes of that same tag.
	 */
	private ClassPathSetting sourcePath = new ClassPathSetting(
			"compilerSourcePath", "compilerSourcePathEntry");
	private ClassPathSetting libraryPath = new ClassPathSetting("libraryPath",
			"libraryPathEntry");
	private ClassPathSetting sourceAttachmentPath = new ClassPathSetting(
			"sourceAttachmentPath", "sourceAttachmentPathEntry");
	/**
	 * Each IPath in the array is written as one application tag. The shared itemPath attribute
	 * carries one value at a time between the array and the XML.
	 */
	private ArraySetting applicationPaths = new ArraySetting("applications",
			"application")
	{
		// One instance is reused for every item, so it holds only the item currently being read or
		// written.
		PathSetting itemPath = new PathSetting("path", true, false);

		protected AttrSetting[] getAttributes()
		{
			return new AttrSetting[] { itemPath };
		}

		// Creates an IPath array, which is why the cast in getApplicationPaths succeeds for values
		// that are read back from the file.
		protected Object[] createArray(int size)
		{
			return new IPath[size];
		}

		// Loads item i into itemPath before it is serialized. Without this step, every tag would
		// carry whatever value was loaded last.
		protected void beforeWriteItem(int i)
		{
			itemPath.value = (IPath) value[i];
		}

		// Copies the attribute just parsed into slot i of the array that createArray produced.
		protected void afterReadItem(int i)
		{
			value[i] = itemPath.value;
		}
	};

	/**
	 * Persists the map from CSS source path to destination path as repeated entry tags.
	 */
	private BuildCSSFilesSetting buildCSSFiles = new BuildCSSFilesSetting();

	/**
	 * Builds settings for a project that does not exist yet. The location may be null, which means
	 * the default location.
	 */
	public ActionScriptProjectSettings(String name, IPath loc,
			boolean isFlexLibrary)
	{
		// New settings, fill in all defaults
		version.value = AS_SETTINGS_VERSION;

		this.projName = name;
		this.projLocation = loc;

		// This runs after the name is stored because initializeDefaults derives the main
		// application file name from it.
		initializeDefaults(isFlexLibrary);
	}

	/**
	 * Constructs a new ActionScriptProjectSettings object with all settings
	 * copied from an existing one.
	 * 
	 * @param settings
	 *            An existing settings object
	 */
	public ActionScriptProjectSettings(ActionScriptProjectSettings settings)
	{
		// Both trees come from getASSettingsRoot, so they have the same shape. Each setting of the
		// source is copied into the matching field of this instance, and the field initializers
		// have already created these targets.
		settings.getASSettingsRoot().copyTo(getASSettingsRoot());

		this.projLocation = settings.projLocation;
		this.projName = settings.projName;
	}
	
	/**
	 * Returns a new instance built by the copy constructor. The CSS map is copied into a new
	 * HashMap, while the entry objects themselves are copied by the class path settings.
	 */
	public ActionScriptProjectSettings createClone()
	{
		return new ActionScriptProjectSettings(this);
	}

	/**
	 * The name and location are taken first. The description file is then read into the field
	 * objects through the settings tree.
	 */
	public ActionScriptProjectSettings(IProject project)
	{
		// Find our name and location
		updateNameLocation(project);

		PersistableSettings.readPersistenceFile(project
				.getFile(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE),
				getASSettingsRoot());

		// A file written with a newer format still loads. The hook only signals the situation.
		if (version.value > AS_SETTINGS_VERSION)
			newerVersionEncountered();
	}

	/**
	 * Does nothing here. It is public and not final, so a subclass can override it to react to a
	 * settings file newer than AS_SETTINGS_VERSION.
	 */
	public void newerVersionEncountered()
	{
	}

	/**
	 * Save these settings into the project's description file.
	 * 
	 * @param project
	 *            the project whose description file is written.
	 * @param monitor
	 *            the progress monitor.
	 */
	public void saveDescription(IProject project, IProgressMonitor monitor)
	{
		// Writes the same tree that the IProject constructor reads, so anything saved here loads
		// back into the same fields.
		PersistableSettings.writePersistenceFile(project
				.getFile(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE),
				getASSettingsRoot(), monitor);
	}

	/**
	 * Fills every setting with its default for a new project. Only the wrapper and history flags
	 * differ between library projects and application projects.
	 */
	private void initializeDefaults(boolean isFlexLibrary)
	{
		String name = getProjectName();

		assert name != null;

		// An empty name leaves the main application unset, and validateMainApplication will later
		// report it as an error. For example, the name Game gives Game.as as the main application
		// and as the only entry in the application list.
		if (name.length() > 0 && getMainApplicationPath() == null)
		{
			Path mxml = new Path(name + ".as");
			setMainApplicationPath(mxml);
			setApplicationPaths(new IPath[] { mxml });
		}

		setAdditionalCompilerArgs("");

		setSourcePath(new IClassPathEntry[0]);

		// Builds three library entries from FRAMEWORKS-relative SWC paths. Only the player global
		// entry gets a non-default link type.
		IClassPathEntry playerGlobal = ClassPathEntryFactory
				.newEntry(3, "${FRAMEWORKS}/libs/playerglobal.swc");
		playerGlobal.setLinkType(2);

		IClassPathEntry utilities = ClassPathEntryFactory.newEntry(
				3, "${FRAMEWORKS}/libs/utilities.swc");
		IClassPathEntry flex = ClassPathEntryFactory.newEntry(
				3, "${FRAMEWORKS}/libs/flex.swc");
		// The same flex entry object is placed in both the library path and the source attachment
		// path arrays, so a change made to it through one array shows in the other.
		flex.setSourceValue("${FRAMEWORKS}/source");
		setLibraryPath(new IClassPathEntry[] { playerGlobal, utilities, flex });
		setSourceAttachmentPaths(new IClassPathEntry[] { flex });

		setCopyDependentFiles(true);
		setGenerateAccessibleSWF(false);
		setStrictCompile(true);
		setShowWarnings(true);

		if (isFlexLibrary)
		{
			// We don't generate wrapper files by default for library projects
			setGenerateHTMLWrappers(false);
			setEnableHistoryManagement(false);
		}
		else
		{
			setGenerateHTMLWrappers(true);
			setEnableHistoryManagement(true);
		}

		setHTMLPlayerVersionCheck(true);
		setHTMLMinimumPlayerVersion(FlexProjectConstants.DEFAULT_HTML_PLAYER_VERSION);
		setHTMLExpressInstall(true);

		// The output folder is a relative path with no output folder location, so
		// validateOutputFolder resolves it under the project directory.
		setOutputFolder(new Path("bin"));

		// Starts with an empty map rather than null, because setBuildCSSFiles rejects null.
		setBuildCSSFiles(new HashMap());
	}

	/**
	 * Returns a list of all referenced Flex projects by this Flex Project.
	 * Flex-only, this does not include Java projects.
	 * 
	 * @return list of referenced flex projects
	 */

	public IProject[] computeDynamicReferences()
	{
		// Collects, in library path order, the project of each entry that refers to a Flex library
		// project. Entries with no project are skipped. Duplicates are kept when two entries point
		// to the same project.
		IClassPathEntry[] libPath = getLibraryPath();
		List flexProjects = new ArrayList(libPath.length);

		for (int i = 0; i < libPath.length; i++)
		{
			IFlexLibraryProject proj = libPath[i].getProject();
			if (proj != null)
				flexProjects.add(proj.getProject());
		}

		return (IProject[]) flexProjects.toArray(new IProject[flexProjects
				.size()]);
	}

	/**
	 * Create a project description with the project name, location and the
	 * referenced project set.
	 * 
	 * @return IProjectDescription
	 */
	public IProjectDescription createProjectDescription()
	{
		// Builds a description from the stored name and location. A null location is left as null,
		// which a project description treats as the default location.
		IProjectDescription description = ResourcesPlugin.getWorkspace()
				.newProjectDescription(getProjectName());
		description.setLocation(getProjectLocation());
		description.setDynamicReferences(computeDynamicReferences());
		return description;
	}

	// **************************************************************************
	// * Project-related
	// * information
	// **************************************************************************

	// *************************************************************************
	// Methods for general information
	// *************************************************************************

	public String getProjectName()
	{
		return projName;
	}

	public IPath getProjectLocation()
	{
		return projLocation;
	}

	/**
	 * Package-private. It is used by the IProject constructor to take the name and location from
	 * an existing project.
	 */
	void updateNameLocation(IProject project)
	{

		this.projName = project.getName();
		this.projLocation = project.getLocation();
	}

	// *************************************************************************
	// Methods for Properties
	// *************************************************************************

	public void setMainApplicationPath(IPath value)
	{
		this.mainAppPath.value = value;
	}

	public IPath getMainApplicationPath()
	{
		return this.mainAppPath.value;
	}

	public void setAdditionalCompilerArgs(String value)
	{
		this.additionalCompilerArgs.value = value;
	}

	/**
	 * Never returns null: a missing value reads as an empty string.
	 */
	public String getAdditionalCompilerArgs()
	{
		return this.additionalCompilerArgs.value == null ? ""
				: this.additionalCompilerArgs.value;
	}

	public void setCopyDependentFiles(boolean value)
	{
		this.isCopyingDependentFiles.value = value;
	}

	public boolean isCopyDependentFiles()
	{
		return this.isCopyingDependentFiles.value;
	}

	public void setGenerateAccessibleSWF(boolean value)
	{
		this.isGenerateAccessibleSWF.value = value;
	}

	public boolean isGenerateAccessibleSWF()
	{
		return this.isGenerateAccessibleSWF.value;
	}

	public void setStrictCompile(boolean value)
	{
		this.isStrictCompile.value = value;
	}

	public boolean isStrictCompile()
	{
		return this.isStrictCompile.value;
	}

	public void setShowWarnings(boolean value)
	{
		this.isShowWarnings.value = value;
	}

	public boolean isShowWarnings()
	{
		return this.isShowWarnings.value;
	}

	public void setGenerateHTMLWrappers(boolean value)
	{
		this.isGenerateHTMLWrappers.value = value;
	}

	public boolean isGenerateHTMLWrappers()
	{
		return this.isGenerateHTMLWrappers.value;
	}

	public void setHTMLPlayerVersionCheck(boolean value)
	{
		this.isHTMLPlayerVersionCheck.value = value;
	}

	public boolean isHTMLPlayerVersionCheck()
	{
		return this.isHTMLPlayerVersionCheck.value;
	}

	/**
	 * The value is written with FlashPlayerVersion.toString. A missing attribute reads back as the
	 * default version from FlexProjectConstants.
	 */
	public void setHTMLMinimumPlayerVersion(FlashPlayerVersion value)
	{
		this.minPlayerVersion.value = value;
	}

	public FlashPlayerVersion getHTMLMinimumPlayerVersion()
	{
		return this.minPlayerVersion.value;
	}

	public void setHTMLExpressInstall(boolean value)
	{
		this.isHTMLExpressInstall.value = value;
	}

	public boolean isHTMLExpressInstall()
	{
		return this.isHTMLExpressInstall.value;
	}

	public void setEnableHistoryManagement(boolean value)
	{
		this.isEnableHistoryManagement.value = value;
	}

	public boolean isEnableHistoryManagement()
	{
		return this.isEnableHistoryManagement.value;
	}

	public void setOutputFolder(IPath value)
	{
		this.outputFolder.value = value;
	}

	public IPath getOutputFolder()
	{
		return this.outputFolder.value;
	}

	public void setOutputFolderLocation(IPath value)
	{
		this.outputFolderLocation.value = value;
	}

	public IPath getOutputFolderLocation()
	{
		return this.outputFolderLocation.value;
	}

	public void setRootURL(String value)
	{
		this.rootURL.value = value;
	}

	public String getRootURL()
	{
		return this.rootURL.value;
	}

	public void setSourceFolder(IPath value)
	{
		this.sourceFolder.value = value;
	}

	public IPath getSourceFolder()
	{
		return this.sourceFolder.value;
	}

	public void setSourcePath(IClassPathEntry[] value)
	{
		this.sourcePath.value = value;
	}

	public IClassPathEntry[] getSourcePath()
	{
		return this.sourcePath.value;
	}

	public void setLibraryPath(IClassPathEntry[] value)
	{
		this.libraryPath.value = value;
	}

	public IClassPathEntry[] getLibraryPath()
	{
		return this.libraryPath.value;
	}

	public void setSourceAttachmentPaths(IClassPathEntry[] value)
	{
		this.sourceAttachmentPath.value = value;
	}

	public IClassPathEntry[] getSourceAttachmentPaths()
	{
		return this.sourceAttachmentPath.value;
	}

	public void setApplicationPaths(IPath[] value)
	{
		this.applicationPaths.value = value;
	}

	/**
	 * The cast holds both for arrays passed to setApplicationPaths and for arrays produced by
	 * createArray while reading.
	 */
	public IPath[] getApplicationPaths()
	{
		return (IPath[]) this.applicationPaths.value;
	}

	public Map getBuildCSSFiles()
	{
		return this.buildCSSFiles.value;
	}

	/**
	 * Rejects null, so the map cannot be replaced by a missing value through this setter.
	 */
	public void setBuildCSSFiles(Map map)
	{
		if (map == null)
		{
			throw new IllegalArgumentException();
		}

		this.buildCSSFiles.value = map;
	}

	/**
	 * ActionScript projects report no server context root.
	 */
	public String getServerContextRoot()
	{
		return null;
	}

	private TagSetting getASSettingsRoot()
	{
		// Builds a new tree on every call, but the leaves are the instance's own setting fields.
		// The tree is shaped as an actionScriptProperties tag holding the version and main
		// application attributes. It contains a compiler tag with the compiler and wrapper
		// attributes and the three class path tags, followed by the applications and CSS file
		// tags. The tag and attribute names here are the names used in the file.
		return new ContainerTag("actionScriptProperties", new AttrSetting[] {
				version, mainAppPath }, new TagSetting[] { new ContainerTag(
				"compiler", new AttrSetting[] { additionalCompilerArgs,

				isCopyingDependentFiles, isGenerateAccessibleSWF,
						isStrictCompile, isShowWarnings, isGenerateHTMLWrappers,
						 isHTMLPlayerVersionCheck,
						minPlayerVersion, isHTMLExpressInstall,
						isEnableHistoryManagement, outputFolder,
						outputFolderLocation, rootURL, sourceFolder },
				new TagSetting[] { sourcePath, libraryPath, sourceAttachmentPath }),
				applicationPaths, buildCSSFiles });
	}

	// ------------------------------------------------------- Public Methods --

	/**
	 * Return a status object that represents the results of validating these
	 * properties. Validation returns at the first error encountered;
	 * otherwise the first warning, if any, is returned.
	 */
	public IStatus validate(boolean newProject)
	{
		// Holds the first non-OK status that is not an error. A later warning never replaces an
		// earlier one.
		IStatus fWarning = null;

		IStatus status;

		// Validate project name
		status = validateProjectName(newProject);
		// Errors stop validation at once, so later checks do not run. For example, if the output
		// folder only warns but the main application fails, the main application error is
		// returned. If the output folder and the root URL both warn, the output folder warning is
		// returned.
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		// Validate project location
		status = validateProjectLocation(newProject);
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		status = validateOutputFolder();
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		status = validateRootURL();
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		status = validateSourceFolder();
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		status = validateApplicationPaths();
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		status = validateMainApplication();
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		status = validateAdditionalCompilerArgs();
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		status = validateSourcePath();
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		status = validateLibraryPath();
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		status = validateSourceAttachmentPaths();
		if (isError(status))
			return status;
		if (!status.isOK())
			if (fWarning == null)
				fWarning = status;

		if (fWarning != null)
			return fWarning;

		return Status.OK_STATUS;
	}

	// ------------------------------------------------------ Private Methods --

	/**
	 * Does the specified IStatus represent an error condition?
	 * 
	 * @param status
	 *            The specified IStatus to be tested
	 */
	private static boolean isError(IStatus status)
	{
		// Only ERROR severity counts here. WARNING, INFO and CANCEL statuses are treated as
		// warnings by validate.
		if (status.getSeverity() == IStatus.ERROR)
			return true;
		else
			return false;
	}

	// ....................................................... Property Tests --

	private static final IStatus UNEXPECTED_VALUE_STATUS = createStatus(
			Messages.getString("ActionScriptProjectSettings.unexpectedValue"),
			IStatus.ERROR);

	/**
	 * Validate information specified in libraryPath.
	 */
	protected IStatus validateLibraryPath()
	{
		// Can be empty
		assert (getLibraryPath() != null);
		// With assertions disabled, a null library path is reported as an unexpected value error
		// instead of failing.
		if (getLibraryPath() == null)
			return UNEXPECTED_VALUE_STATUS;

		return Status.OK_STATUS;
	}

	protected IStatus validateSourcePath()
	{
		// Can be empty
		IClassPathEntry[] sourcePath = getSourcePath();

		assert (sourcePath != null);
		if (sourcePath == null)
			return UNEXPECTED_VALUE_STATUS;

		return Status.OK_STATUS;
	}

	protected IStatus validateSourceAttachmentPaths()
	{
		// Can be empty
		IClassPathEntry[] sourceAttachmentPaths = getSourceAttachmentPaths();

		assert (sourceAttachmentPaths != null);
		if (sourceAttachmentPaths == null)
			return UNEXPECTED_VALUE_STATUS;

		return Status.OK_STATUS;
	}

	/**
	 * Validate information specified in additionalCompilerArgs.
	 */
	protected IStatus validateAdditionalCompilerArgs()
	{
		// Can be empty
		String additionalCompilerArgs = getAdditionalCompilerArgs();

		assert (additionalCompilerArgs != null);
		if (additionalCompilerArgs == null)
			return UNEXPECTED_VALUE_STATUS;

		return Status.OK_STATUS;
	}

	/**
	 * Validate information specified in mainApplication.
	 */
	protected IStatus validateMainApplication()
	{
		// A null path or a path with no segments gives the same must-be-set error.
		IPath mainApplication = getMainApplicationPath();
		if (mainApplication == null || isEmpty(mainApplication))
			return createStatus(
					Messages.getString("ActionScriptProjectDescription.mainApplicationMustBeSet"),
					IStatus.ERROR);

		// The main application must equal one of the application paths, compared with
		// IPath.equals.
		IPath[] applications = getApplicationPaths();
		boolean inApplicationsList = false;

		for (int i = 0; i < applications.length; ++i)
		{
			if (applications[i].equals(mainApplication))
			{
				inApplicationsList = true;
				break;
			}
		}

		if (!inApplicationsList)
			return createStatus(
					Messages.getString("ActionScriptProjectDescription.mainApplicationMustBeAnApplication"),
					IStatus.ERROR);

		// fail fast if there are any missing Path segments in main application
		IStatus status = ResourcesPlugin.getWorkspace().validatePath(
				projectRelativeToAbsolutePath(mainApplication).toOSString(),
				IResource.FILE);
		// This workspace path check runs before the per-segment identifier checks, so a path the
		// workspace rejects is reported in the workspace's own words.
		if (!status.isOK())
			return status;

		// Every segment except the last is a package folder, and the last is the file. For
		// example, com/game/Main.as checks com and game as packages and Main.as as a file.
		String[] segments = mainApplication.segments();
		int segmentCount = segments.length;

		for (int i = 0; i < segmentCount; ++i)
		{
			String segment = segments[i];

			if (i + 1 < segmentCount)
				// this is a package
				status = validatePackageSegment(segment);
			else
				// this is a main application file
				status = validateFileSegment(segment);

			if (!status.isOK())
			{
				return status;
			}
		}

		// Reject paths longer than 260 characters before calling toFile().
		IPath projectLoc = getProjectLocation();
		// A null location resolves against the default location for the project name, the same way
		// projectRelativeToAbsolutePath resolves it.
		if (projectLoc == null) // Use default location if not set.
			projectLoc = ActionScriptCore
					.getDefaultProjectLocation(getProjectName());
		IPath absPath = projectLoc.append(mainApplication);
		if (absPath.toOSString().length() > 260)
		{
			return createStatus(
					Messages.getString("ActionScriptProjectDescription.mainApplicationNameTooLong"),
					IStatus.ERROR);
		}

		// The case check below only runs when the parent directory already exists on disk. A new
		// project with no folders skips it.
		File file = absPath.toFile();
		File parent = file.getParentFile();
		if (parent.exists())
		{
			String[] childNames = parent.list();
			String mainApplicationName = mainApplication.lastSegment();
			// reject a sibling whose name differs only in case
			for (int i = 0; i < childNames.length; i++)
			{
				String childName = childNames[i];
				// An exact match is the file itself. Only a sibling whose name differs just in
				// letter case is rejected, such as main.as next to Main.as, and the error names
				// the sibling.
				if (!childName.equals(mainApplicationName))
				{
					if (childName.equalsIgnoreCase(mainApplicationName))
					{
						return createStatus(
								MessageFormat
										.format(
												Messages
														.getString("ActionScriptProjectDescription.mainApplicationFileExistsDifferentCase"),
												new Object[] { childName }),
								IStatus.ERROR);
					}
				}
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Checks a single file name. The first character must be a letter, a dollar sign or an
	 * underscore. The part after the last dot is left to the workspace name check.
	 */
	protected IStatus validateFileSegment(String segment)
	{
		// File name must begin with
		// $, _, or a letter, and followes by zero of more '.',
		// $ or _, letters or digits

		if (segment.length() == 0)
			return createStatus(
					Messages.getString("ActionScriptProjectDescription.mainApplicationMustBeSet"),
					IStatus.ERROR);

		char startsWith = segment.charAt(0);
		if (startsWith != DOLLAR_SIGN && startsWith != UNDERSCORE
				&& !Character.isLetter(startsWith))
		{
			return createStatus(
					MessageFormat
							.format(
									Messages
											.getString("ActionScriptProjectDescription.mainApplicationMustBeginWith"),
									new Object[] { segment }),
					IStatus.ERROR);
		}

		// Only characters between the first one and the last dot are checked. A name without a dot
		// skips this loop. For example, My-App.as fails on the hyphen at index 2, and a.b.as fails
		// on the inner dot.
		int dotIndex = segment.lastIndexOf('.');
		if (dotIndex != -1)
		{
			String withoutPeriod = segment.substring(0, dotIndex);
			int len = withoutPeriod.length();

			for (int i = 1; i < len; ++i)
			{
				char c = withoutPeriod.charAt(i);

				if (!(Character.isLetterOrDigit(c) || c == DOLLAR_SIGN || c == UNDERSCORE))
				{
					return createStatus(
							MessageFormat
									.format(
											Messages
													.getString("ActionScriptProjectDescription.mainApplicationMustContain"),
											new Object[] { segment }),
							IStatus.ERROR);
				}
			}
		}

		// Local rules passed. The workspace's own rules for a file name decide the result.
		IStatus status = ResourcesPlugin.getWorkspace().validateName(segment,
				IResource.FILE);

		return status;
	}

	/**
	 * Checks a package folder segment. It is more relaxed than a file segment: only the first
	 * character is restricted, and the rest is left to the workspace folder-name rules.
	 */
	protected IStatus validatePackageSegment(String segment)
	{
		// The package portion of the name, any segments before the
		// file name.

		// These segments must start with a letter,
		// but the rest of the segment does not need to be following the
		// identifier pattern.

		if (segment.length() == 0)
			return Status.OK_STATUS;

		// Unlike file names, a package segment may not start with a dollar sign or an underscore.
		// For example, _util is rejected, while util-2 passes this check and goes on to the
		// workspace name check.
		char startsWith = segment.charAt(0);
		// don't allow the $ to start a segment, or _, only letters
		if (!Character.isLetter(startsWith))
		{
			return createStatus(
					MessageFormat
							.format(
									Messages
											.getString("ActionScriptProjectDescription.mainApplicationPackageMustBeginWith"),
									new Object[] { segment }),
					IStatus.ERROR);
		}

		IStatus status = ResourcesPlugin.getWorkspace().validateName(segment,
				IResource.FOLDER);

		return status;
	}

	/**
	 * Validate information specified in sourceFolder.
	 */
	protected IStatus validateSourceFolder()
	{
		// A null or empty source folder is accepted. Otherwise the folder is prefixed with the
		// project name as an absolute path, with its device removed, before the workspace path
		// check.
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String name = getProjectName();
		IPath path = getSourceFolder();

		if (path != null)
		{
			if (path.isEmpty())
				return Status.OK_STATUS;

			// Validator doesn't like the fact that source folder is not
			// prefixed with project
			path = new Path(name).makeAbsolute().append(path).setDevice(null);

			// fail fast if there are any missing Path segments in source folder
			IStatus status = workspace.validatePath(path.toOSString(),
					IResource.FOLDER);
			if (!status.isOK())
				return status;
		}

		return Status.OK_STATUS;
	}

	/**
	 * Validate information specified in outputFolder.
	 */
	protected IStatus validateOutputFolder()
	{
		// Resolves the output folder to an absolute directory, validates it, and warns about
		// characters above 255 when no root URL is set. It may rewrite outputFolder and
		// outputFolderLocation, so it changes the settings as well as checking them.
		IPath projectLocation = getProjectLocation();

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String projectName = getProjectName();
		IProject project = workspace.getRoot().getProject(projectName);

		IPath outputFolder = getOutputFolder();
		IPath outputFolderLocation = getOutputFolderLocation();

		// The output folder must be a non-null relative path. Absolute locations are held only in
		// outputFolderLocation.
		assert (outputFolder != null);
		if (outputFolder == null)
			return UNEXPECTED_VALUE_STATUS;
		assert (!outputFolder.isAbsolute());
		if (outputFolder.isAbsolute())
			return UNEXPECTED_VALUE_STATUS;

		IStatus status;
		String outputDir;
		// Without an explicit location, the relative folder is resolved against the project
		// location, or against the default location for the project name when that is null.
		if (outputFolderLocation == null)
		{
			IPath path = outputFolder;

			if (projectLocation == null)
				path = PathUtils.relativeToAbsolute(path, ActionScriptCore.getDefaultProjectLocation(projectName));
			else
				path = PathUtils.relativeToAbsolute(path, projectLocation);

			// When the workspace project has a location, a resolved folder that is not under it is
			// turned into an outside location plus a one-segment folder name.
			if (project != null)
			{
				IPath rootLocation = project.getLocation();
				// This can be null if the project closed or deleted.
				if (rootLocation != null)
				{
					// Counts the leading segments shared with the project directory. A count equal
					// to the project directory's segment count means the folder lies inside the
					// project.
					int len = rootLocation.matchingFirstSegments(path);
					// Check if bin folder is in the projects directory -- if it
					// isn't, create an outputFolderLocation
					if (len != rootLocation.segmentCount())
					{
						// outputFolder must have exactly 1 segment after the prefix
						
						IPath prefix = path.removeFirstSegments(len);
						// For example, with the project at /ws/proj and the folder resolved to
						// /ws/bin, the shared count is 1, the prefix is bin and the new location
						// is /ws. The folder /ws/other/bin would leave two segments and is
						// rejected.
						IPath newOutFolderLoc = path.uptoSegment(len);
						if ((newOutFolderLoc.isEmpty() && !newOutFolderLoc.isRoot()) || (prefix.segmentCount() != 1))
						{
							return createStatus(
											Messages
													.getString("ActionScriptProjectDescription.invalidRootURL"),
											IStatus.ERROR);
						}

						// After this rewrite outputFolderLocation is non-null, so the recursive
						// call takes the other branch and the recursion goes only one level deep.
						setOutputFolder(prefix);
						setOutputFolderLocation(newOutFolderLoc);
						return validateOutputFolder();
					}
				}
			}

			// The device is removed before the workspace path check, as validateSourceFolder does.
			path = path.setDevice(null);
			
			status = workspace.validatePath(path.toOSString(),
					IResource.FOLDER);
			if (!status.isOK())
				return status;
			
			outputDir = path.toOSString();
		}
		else
		{
			// An explicit location must have segments or be the file system root. The folder name
			// must be exactly one segment, which is the shape the split above produces.
			assert (!outputFolderLocation.isEmpty() || outputFolderLocation.isRoot());
			if (! (!outputFolderLocation.isEmpty() || outputFolderLocation.isRoot()))
				return UNEXPECTED_VALUE_STATUS;
			
			assert (outputFolder.segmentCount() == 1);
			if (outputFolder.segmentCount() != 1)
				return UNEXPECTED_VALUE_STATUS;
			
			// Don't allow the workspace as the output location
			if (ResourcesPlugin.getWorkspace().getRoot().getLocation().equals(
					outputFolderLocation))
				return createStatus(
						Messages.getString("ActionScriptProjectDescription.outputCantBeWorkspace"),
						IStatus.ERROR);

			// The link location check is made for the project's bin folder.
			IFolder binFolder = project.getFolder("bin");

			status = workspace.validateLinkLocation(binFolder,
					outputFolderLocation);
			if (!status.isOK())
			{
				// Only an error from the link check stops validation. A warning from it is dropped
				// and checking continues.
				if (status.getSeverity() == IStatus.ERROR)
					return status;
			}

			// Warn if an existing, unlinked bin folder already has contents
			try
			{
				// A CoreException while listing the folder's members is swallowed, and this
				// warning is then simply not produced.
				if (binFolder.exists() && !binFolder.isLinked()
						&& binFolder.members().length > 0)
				{
					return createStatus(MessageFormat
							.format(
									Messages.getString("ActionScriptProjectDescription.binDirWillBeOverwritten"),
									new Object[] { "bin" }),
							IStatus.WARNING);
				}
			}
			catch (CoreException e)
			{
			}
			outputDir = outputFolderLocation.toOSString();
		}
		
		// For example, an output path containing a character above 255 produces this warning only
		// when the root URL is null or empty. If a root URL is set, validateRootURL checks that
		// URL instead.
		if (containsDoubleByte(outputDir) 
			&& (getRootURL() == null || getRootURL().length() == 0) )
			return createStatus(
					Messages.getString("ActionScriptProjectDescription.invalidDefaultRootURLChars"),
					IStatus.WARNING);

		return Status.OK_STATUS;
	}

	/**
	 * Validate information specified in rootURL.
	 */

	protected IStatus validateRootURL()
	{
		String value = getRootURL();
		if (value != null && value.length() > 0)
		{
			try
			{
				new URL(value);
			}
			catch (MalformedURLException e)
			{
				return createStatus(
						Messages
								.getString("ActionScriptProjectDescription.invalidRootURL")
								+ " " + e.getLocalizedMessage(), IStatus.ERROR);
			}
			// A URL that parses but contains a character above 255 gives a warning, not an error.
			if (containsDoubleByte(value))
				return createStatus(
						Messages.getString("ActionScriptProjectDescription.invalidRootURLChars"),
						IStatus.WARNING);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Validate information specified in projectLocation.
	 */
	protected IStatus validateProjectLocation(boolean newProject)
	{
		// Checks the project location. A null location or the default path is validated by length
		// only. An explicit location must be an existing directory whose path matches its
		// canonical form, or a path that has a writable existing ancestor.
		IPath location = getProjectLocation();
		String name = getProjectName();

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);

		// The default path is the workspace root location followed by the project name. A location
		// equal to it is treated as null below.
		IPath defaultPath = workspace.getRoot().getLocation().append(name);

		// Eclipse has a special shortcut, if the `project location` is set to
		// the current location of the workspace, just map it to null,
		// meaning defaultLoc

		if (location != null && location.equals(defaultPath))
			location = null;

		// validateProjectLocation says that when given a null location, that is
		// valid, but doesn't verify that the default location is valid either
		IStatus status;
		status = workspace.validateProjectLocation(project, location);
		if (!status.isOK())
			return status;

		if (location == null)
		{
			if (defaultPath.toOSString().length() > 260) {
				return createStatus(Messages
						.getString("ActionScriptProjectDescription.projectLocationPathTooLong"),
						IStatus.ERROR);
			}
		}
		else
		{
			if (location.isEmpty())
				return createStatus(Messages
						.getString("ActionScriptProjectDescription.projectLocationMustBeSpecified"),
						IStatus.ERROR);

			// Reject paths longer than 260 characters before calling toFile().
			// Canonicalization is only supported via a File object, so the
			// filesystem is hit 2x

			if (location.toOSString().length() > 260) {
				return createStatus(Messages
						.getString("ActionScriptProjectDescription.projectLocationPathTooLong"),
						IStatus.ERROR);
			}

			File file = location.toFile();

			// An existing location must be a directory. Its absolute path is then compared with
			// its canonical path, and a mismatch is reported as a case difference that names the
			// canonical folder.
			if (file.exists())
			{
				if (!file.isDirectory())
					return createStatus(Messages
							.getString("ActionScriptProjectDescription.projectLocationFileExists"),
							IStatus.ERROR);

				try
				{
					File canonicalFile = file.getCanonicalFile();

					Path orig = new Path(file.getAbsolutePath());
					Path canonical = new Path(canonicalFile.getAbsolutePath());

					boolean isEqual = PathUtils.arePathsEqual(orig, canonical);
					if (!isEqual)
					{
						String canonicalStr = canonicalFile.getName();
						return createStatus(
								MessageFormat
										.format(Messages
												.getString("ActionScriptProjectDescription.projectLocationFolderExistsDifferentCase"),
												new Object[] { canonicalStr }),
								IStatus.ERROR);
					}
				}
				catch (IOException e)
				{
					// If canonicalization fails, the error is logged and the location is accepted
					// without the case check.
					FlexProjectCore.log("Could not canonicalize " + file, e);
				}
			}
			else
			{
				// path doesn't exist, see if it could be created
				if (!parentFileExists(file))
				{
					// Reached when no ancestor of the location both exists and is writable. See
					// parentFileExists.
					return createStatus(Messages
							.getString("ActionScriptProjectDescription.invalidProjectLocation"),
							IStatus.ERROR);
				}
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Validate information specified in projectName.
	 */
	protected IStatus validateProjectName(boolean newProject)
	{
		// Checks the project name. It is rejected when it is missing, when it makes the default
		// location path longer than 260 characters, when it duplicates an existing project for a
		// new project, or when the workspace rejects it.
		String name = getProjectName();

		if (name == null || name.length() == 0) {
			return createStatus(Messages
					.getString("ActionScriptProjectDescription.projectNameMustBeSet"),
					IStatus.ERROR);
		}

		IPath path = FlexProjectCore.getDefaultProjectLocation().append(name);
		if (path.toOSString().length() > 260) {
			return createStatus(Messages
					.getString("ActionScriptProjectDescription.projectNameTooLong"),
					IStatus.ERROR);
		}
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		if (newProject)
		{
			// validate that project doesn't already exist, only for NEW projects
			IProject[] projects = workspace.getRoot().getProjects();

			for (int i = 0; i < projects.length; i++)
			{
				IProject project = projects[i];
				String projectName = project.getName();

				// The comparison ignores case, so a new project named MyApp is rejected when myapp
				// already exists.
				if (projectName.compareToIgnoreCase(name) == 0)
					return createStatus(Messages
							.getString("ActionScriptProjectDescription.projectAlreadyExists"),
							IStatus.ERROR);
			}
		}

		IStatus status = workspace.validateName(name, IResource.PROJECT);

		if (!status.isOK())
			return status;

		return Status.OK_STATUS;
	}

	protected IStatus validateApplicationPaths()
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Each application path is resolved to an absolute path and checked as a file path. The
		// first failing status is returned, and later paths are not checked.
		IPath[] paths = getApplicationPaths();
		IStatus status;

		assert (paths != null);
		if (paths == null)
			return UNEXPECTED_VALUE_STATUS;

		for (int i = 0; i < paths.length; i++)
		{
			// fail fast if there are any missing Path segments in resource path
			status = workspace.validatePath(
					projectRelativeToAbsolutePath(paths[i]).toOSString(),
					IResource.FILE);
			if (!status.isOK())
			{
				return status;
			}
		}

		return Status.OK_STATUS;
	}

	// ......................................................... Utilities --

	/**
	 * Return a status with the specified message and severity.
	 * 
	 * @param message
	 *            The specified message
	 * @param severity
	 *            The specified severity
	 */
	private static IStatus createStatus(String message, int severity)
	{
		// All statuses created here use the bundle's symbolic name as the plugin id, the same code
		// 43, and no exception.
		return new Status(severity, FlexProjectCore.getDefault().getBundle()
				.getSymbolicName(), 43, message, null);
	}

	/**
	 * Returns true if the path is non-null and has no segments.
	 */
	protected static boolean isEmpty(IPath path)
	{
		// Null counts as not empty, so callers test for null separately, as
		// validateMainApplication does.
		return (path == null) ? false : (path.segmentCount() == 0);
	}

	/**
	 * Walks up the parent chain and returns true as soon as an ancestor exists and is writable. An
	 * existing read-only ancestor does not stop the walk, so a writable directory above it still
	 * passes. The walk returns false when the root is passed without a match.
	 */
	private static boolean parentFileExists(File file)
	{
		if (file != null)
		{
			File parentFile = file.getParentFile();
			if (parentFile != null)
			{
				if (parentFile.exists() && parentFile.canWrite())
					return true;

				return parentFileExists(parentFile);
			}
		}

		return false;
	}

	/**
	 * True when any char is above 255, the range of ISO-8859-1. An empty string gives false.
	 */
	protected static boolean containsDoubleByte(String str)
	{
		for (int i = 0; i < str.length(); i++)
		{
			if (str.charAt(i) > 255)
				return true;
		}
		return false;
	}

	/**
	 * Resolves a project-relative path against the project location, or against the default
	 * location for the name when the location is null. The device is then removed, for example C:.
	 * With neither a location nor a name, the path is returned unchanged.
	 */
	private IPath projectRelativeToAbsolutePath(IPath path)
	{
		IPath rootLocation = getProjectLocation();

		if (rootLocation == null)
		{
			String projectName = getProjectName();

			if (projectName != null && projectName.length() > 0)
			{
				// Project hasn't been created yet, use the default location
				// to resolve the path.
				rootLocation = ActionScriptCore
						.getDefaultProjectLocation(projectName);
			}
			else
			{
				// No project name to resolve against, so return the path
				// unchanged.
				return path;
			}
		}

		return rootLocation.append(path).setDevice(null);
	}

	/**
	 * Stores the minimum player version as one dotted attribute string and parses it back into a
	 * FlashPlayerVersion.
	 */
	private static class PlayerVersionSetting extends AttrSetting
	{
		public FlashPlayerVersion value;

		PlayerVersionSetting(String name)
		{
			super(name);
		}

		public void write(Element into)
		{
			String str = value.toString('.', true, false);
			into.setAttribute(name, str);
		}

		public void read(Element from)
		{
			// A missing attribute falls back to the default player version instead of leaving the
			// value null.
			if (from.hasAttribute(name))
				value = new FlashPlayerVersion(from.getAttribute(name));
			else
				value = FlexProjectConstants.DEFAULT_HTML_PLAYER_VERSION;
		}

		/**
		 * Copies the reference, so both settings then share one FlashPlayerVersion object.
		 */
		public void copyTo(AttrSetting out)
		{
			((PlayerVersionSetting) out).value = value;
		}
	}

	/**
	 * Writes each map entry as one entry tag with sourcePath and destPath attributes, and reads
	 * the tags back into a new HashMap. Its copyTo gives the target a new HashMap with the same
	 * keys and values, so later puts on one map do not affect the other.
	 */
	private static class BuildCSSFilesSetting extends RepeatingSetting
	{
		/**
		 * Keys are source paths and values are destination paths, both IPath.
		 */
		private Map value;

		private PathSetting sourcePath = new PathSetting("sourcePath", false,
				false);
		private PathSetting destPath = new PathSetting("destPath", false, false);

		// --------------------------------------------------------------------

		BuildCSSFilesSetting()
		{
			// Passes the tag name, the entry tag name and a flag to RepeatingSetting.
			super("buildCSSFiles", "buildCSSFileEntry", true);
		}

		protected AttrSetting[] getAttributes()
		{
			return new AttrSetting[] { sourcePath, destPath };
		}

		/**
		 * Shared between beginWrite and beforeWriteItem. beginWrite must run first, or
		 * beforeWriteItem has no iterator to use.
		 */
		private Iterator iterator;

		protected void beginWrite()
		{
			iterator = value.entrySet().iterator();
		}

		/**
		 * Loads the next entry into the two shared attribute settings and returns true, or returns
		 * false once the map is exhausted, which ends the list of items.
		 */
		protected boolean beforeWriteItem()
		{
			if (iterator.hasNext())
			{
				Map.Entry entry = (Map.Entry) iterator.next();
				sourcePath.value = (IPath) entry.getKey();
				destPath.value = (IPath) entry.getValue();

				return true;
			}

			return false;
		}

		/**
		 * Each read starts from a new empty map, so entries from an earlier state do not survive a
		 * reload.
		 */
		protected void beginRead(int numItems)
		{
			value = new HashMap();
		}

		/**
		 * Stores the attribute pair just parsed. A repeated source path overwrites the earlier
		 * entry, so the last destination wins.
		 */
		protected void afterReadItem()
		{
			value.put(sourcePath.value, destPath.value);
		}

		// --------------------------------------------------------------------

		public void copyTo(TagSetting out)
		{
			((BuildCSSFilesSetting) out).value = new HashMap(value);
		}
	}
}
