/*
 * Holds the settings of a library project that are kept in their own description file, on top of
 * the base project settings held by the superclass. Persisted values live in setting objects that
 * getFlexLibSettingsRoot wraps in a fresh container tag on each call, so reading, writing and
 * copying all walk the same tree. The project constructor reads that file and records its
 * modification stamp. saveDescription writes the superclass part first, then this file inside a
 * workspace runnable, and refreshes the stamp. The default library exclusion list is chosen by
 * project kind: ActionScript-only, plain, or multi-platform.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.persist.ArraySetting;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.PersistableSettings;
import com.adobe.flexbuilder.project.persist.PersistenceException;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class FlexLibraryProjectSettings extends ActionScriptProjectSettings
	implements IMutableFlexLibraryProjectSettings
{
	/**
	 * Modification stamp of the description file when it was last read or written here; -1 means
	 * neither has happened for this instance.
	 */
	private long flexLibSettingsFileTimeStamp;

	/**
	 * Used for plain (single-platform) library projects that are not ActionScript-only.
	 */
	private static final String [] sLibraryExclusionList = new String [] {
		"${PROJECT_FRAMEWORKS}/libs/flex.swc",
		"${PROJECT_FRAMEWORKS}/libs/core.swc"
	};
	
	/**
	 * Used when the multi-platform config is on and the project is not ActionScript-only.
	 */
	private static final String [] sLibraryExclusionListMobile = new String [] {
		"${PROJECT_FRAMEWORKS}/libs/datavisualization.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation_agent.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation_flashflexkit.swc",
		"${PROJECT_FRAMEWORKS}/libs/qtp.swc",
		"${PROJECT_FRAMEWORKS}/libs/air/applicationupdater.swc",
		"${PROJECT_FRAMEWORKS}/libs/air/applicationupdater_ui.swc",
		"${PROJECT_FRAMEWORKS}/libs/utilities.swc",
		"${PROJECT_FRAMEWORKS}/libs/air/airspark.swc",
		"${PROJECT_FRAMEWORKS}/libs/mx/mx.swc",
		"${PROJECT_FRAMEWORKS}/libs/air/airframework.swc",
		"${PROJECT_FRAMEWORKS}/libs/flex.swc",
		"${PROJECT_FRAMEWORKS}/libs/netmon.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation_air.swc",
		"${PROJECT_FRAMEWORKS}/libs/qtp_air.swc",
		"${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc",
		"${PROJECT_FRAMEWORKS}/libs/sparkskins.swc",
		"${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc"
	};
	
	/**
	 * Used for ActionScript-only library projects; the list includes the locale folder as well as
	 * framework SWCs.
	 */
	private static final String [] sLibraryExclusionListActionScriptLibrary = new String [] {
		"${PROJECT_FRAMEWORKS}/libs/framework.swc",
		"${PROJECT_FRAMEWORKS}/libs/rpc.swc",
		"${PROJECT_FRAMEWORKS}/libs/charts.swc",
		"${PROJECT_FRAMEWORKS}/libs/datavisualization.swc",
		"${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc",
		"${PROJECT_FRAMEWORKS}/libs/flash-integration.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation_charts.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation_agent.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation_flashflexkit.swc",
		"${PROJECT_FRAMEWORKS}/libs/qtp.swc",
		"${PROJECT_FRAMEWORKS}/locale/{locale}",
		"${PROJECT_FRAMEWORKS}/libs/netmon.swc",
		"${PROJECT_FRAMEWORKS}/libs/automation_air.swc",
		"${PROJECT_FRAMEWORKS}/libs/spark.swc",
		"${PROJECT_FRAMEWORKS}/libs/qtp_air.swc",
		"${PROJECT_FRAMEWORKS}/libs/sparkskins.swc",
		"${PROJECT_FRAMEWORKS}/libs/videoPlayer.swc",
		"${PROJECT_FRAMEWORKS}/libs/mx/mx.swc",
		"${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc",
		"${PROJECT_FRAMEWORKS}/libs/authoringsupport.swc",
		"${PROJECT_FRAMEWORKS}/libs/air/applicationupdater.swc",
		"${PROJECT_FRAMEWORKS}/libs/air/applicationupdater_ui.swc",
		"${PROJECT_FRAMEWORKS}/libs/air/airspark.swc",
		"${PROJECT_FRAMEWORKS}/libs/air/airframework.swc"
	};
	public FlexLibraryProjectSettings(String projectName,
									  IPath projectLocation,
									  boolean overrideHTMLWrapperDefault,
									  boolean useMultiPlatformConfig,
									  boolean isFCCompatible,
									  boolean isASOnly)									  
	{
		super(projectName, projectLocation, overrideHTMLWrapperDefault);
		this.setIsAsOnlyLibraryProject(isASOnly);
		
		setOutputFolder(new Path("bin"));
		
		// Pins new settings at version 3, so upgrade leaves them unchanged.
		version.value = 3;
		
		setIncludeClasses(new String [] {});
		setIncludeFiles(new HashMap<IPath, IPath>());
		setManifestPaths(new XMLNamespaceManifestPath[] {});
	
		setIncludeNetmonSwc(false);
		setIncludeAllClasses(true);
		flexLibSettingsFileTimeStamp = -1;
		
		setUseMultiPlatformConfig(useMultiPlatformConfig);
		// Runs after the project-kind flags are set; getDefaultLibraryPathExclusionList,
		// overridden below, chooses its list from those flags.
		setLibraryPath(getDefaultLibraryPath());
	}
	
	public FlexLibraryProjectSettings(ActionScriptProjectSettings baseSettings)
	{
		super(baseSettings);
		// Settings that are already library settings go through the copy constructor instead,
		// which also copies the library tree.
		assert !(baseSettings instanceof FlexLibraryProjectSettings);
		
		version.value = 3;
		
		setIncludeClasses(new String [] {});
		setIncludeFiles(new HashMap<IPath, IPath>());
		setManifestPaths(new XMLNamespaceManifestPath[] {});
	
		flexLibSettingsFileTimeStamp = -1;
	}
		
	public FlexLibraryProjectSettings(FlexLibraryProjectSettings projectSettings)
	{
		super(projectSettings);
		
		// Each call to getFlexLibSettingsRoot builds a container over one instance's setting
		// objects, so copyTo writes the source values into this instance's fields; the resource
		// map is copied into a new HashMap rather than shared.
		projectSettings.getFlexLibSettingsRoot().copyTo(getFlexLibSettingsRoot());
		
		flexLibSettingsFileTimeStamp = projectSettings.flexLibSettingsFileTimeStamp;
		setIsAsOnlyLibraryProject(projectSettings.isAsOnlyLibraryProject());
	}
	
	@Override
	public ActionScriptProjectSettings createClone()
	{
		return new FlexLibraryProjectSettings(this);
	}
	
	
	protected FlexLibraryProjectSettings(IProject project)
	{
		super(project);
		
		IFile file = project.getFile(FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
		// Fills the setting objects from the description file before the nature check and stamp
		// below.
		PersistableSettings.readPersistenceFile(file, getFlexLibSettingsRoot());
		try
		{
			// Failure to query the nature is ignored, so the flag keeps its default of false.
			if(project.hasNature("com.adobe.flexbuilder.project.aslibnature"))
				setIsAsOnlyLibraryProject(true);
		}catch(CoreException e)
		{
			
		}
				
		flexLibSettingsFileTimeStamp = file.getModificationStamp();
	}
	
	protected void upgrade()
	{
		super.upgrade();
		
		// A file newer than version 3 is reported, but the upgrade steps below still run.
		if (version.value > 3)
			newerVersionEncountered();
		
		// Example: a version-2 file with link type 0 gets link type 1 here, and includeAllClasses
		// is then forced to false by the next step.
		if (version.value < 3)
		{
			int linkType = getDefaultLinkType();
			if (linkType == 0)
				setDefaultLinkType(1);
		}
		
		if (version.value <= 2)
		{
			isIncludeAllClasses.value = false;
		}		
	}
	
	

	@Override
	public void saveDescription(IProject project, IProgressMonitor monitor)
	{
		// A null monitor is replaced so the cancellation check below can be made without a null
		// test.
		if (monitor == null)
			monitor = new NullProgressMonitor();
		
		super.saveDescription(project, monitor);
		
		// If the superclass save was cancelled, the library file is not written and the stamp
		// stays as before.
		if (monitor.isCanceled())
			return;
		
		final IFile file = project.getFile(FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRunnable wr = new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException
			{
				// The project may be gone by the time the runnable runs; writing is skipped then.
				if (!file.getProject().exists())
					return;
				PersistableSettings.writePersistenceFile(file, getFlexLibSettingsRoot(), monitor);
				// Taken right after the write so the stamp matches the file this instance
				// produced.
				flexLibSettingsFileTimeStamp = file.getModificationStamp();
			}
		};
		
		try
		{
			// Holds the modify rule on the file only; AVOID_UPDATE batches resource change
			// notifications until the runnable ends.
			FlexWorkspaceRunner.run(wr, workspace.getRuleFactory().modifyRule(file),
				IWorkspace.AVOID_UPDATE,
				new NullProgressMonitor());
		}
		catch (CoreException e)
		{
			FlexProjectCore.log("Error writing persistence file " + file, e);
			// The method declares no checked exception, so failures reach callers as
			// PersistenceException after being logged.
			throw new PersistenceException(Messages.getString("FlexLibraryProjectSettings.errorMessage") + file, e); //$NON-NLS-1$
		}
	}
	public long getFlexLibSettingsFileTimeStamp()
	{
		return flexLibSettingsFileTimeStamp;
	}
	
	@Override
	protected IClassPathEntry [] getDefaultLibraryPathExclusionList()
	{
		String[] exclusionList = new String [] {};
		
		// The null checks cover a call made before this class's field initializers have run, for
		// example from the superclass constructor; a null ActionScript-only flag picks the
		// ActionScript list. Example: flag false and multi-platform false gives two entries,
		// flex.swc and core.swc.
		if(isAsOnlyLibraryProject == null || isAsOnlyLibraryProject.value == true)
			exclusionList = sLibraryExclusionListActionScriptLibrary;
		else if(isUseMultiPlatformConfig == null || isUseMultiPlatformConfig.value == false)
			exclusionList = sLibraryExclusionList;
		else
			exclusionList = sLibraryExclusionListMobile;
		
		List<IClassPathEntry> entries = new ArrayList<IClassPathEntry>(exclusionList.length);
		
		// Each path is turned into an entry of the same kind, with this settings object passed
		// along.
		for (String library : exclusionList)
			entries.add(ClassPathEntryFactory.newEntry(
				3, library, this));
		return entries.toArray(new IClassPathEntry [entries.size()]);
	}	
	
	private IntSetting version = new IntSetting("version");  //$NON-NLS-1$
	
	/**
	 * Persists the map of included resources as repeated resourceEntry tags, each with sourcePath
	 * and destPath attributes.
	 */
	private static class IncludeResourcesSetting extends RepeatingSetting
	{
		private Map<IPath, IPath> value;
		
		
		IncludeResourcesSetting()
		{
			super("includeResources", "resourceEntry", false); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		@Override
		protected AttrSetting[] getAttributes()
		{
			return new AttrSetting [] {
				sourcePath,
				destPath
			};
		}

		private PathSetting sourcePath= new PathSetting("sourcePath", false); //$NON-NLS-1$
		private PathSetting destPath = new PathSetting("destPath", false); //$NON-NLS-1$

		
		/**
		 * Only valid between beginWrite and the last beforeWriteItem of one write.
		 */
		private Iterator<Map.Entry<IPath, IPath>> iterator;
		
		@Override
		protected void beginWrite()
		{
			iterator = value.entrySet().iterator();
		}

		@Override
		protected boolean beforeWriteItem()
		{
			// Loads the next map entry into the two attribute settings; returning false ends the
			// write. HashMap order is unspecified, so entries may be written in any order.
			if (iterator.hasNext())
			{
				Map.Entry<IPath, IPath> mapEntry = iterator.next();
				sourcePath.value = mapEntry.getKey();
				destPath.value = mapEntry.getValue();
				return true;
			} else {
				return false;
			}
		}
		

		@Override
		protected void beginRead(int nItems)
		{
			// Each read starts a new map, discarding what was held; nItems is not used.
			value = new HashMap<IPath, IPath>();
		}
		
		@Override
		protected void afterReadItem()
		{
			// A repeated source path keeps the destination read last.
			value.put(sourcePath.value, destPath.value);
		}

		@Override
		public void copyTo(TagSetting dest)
		{
			((IncludeResourcesSetting)dest).value = new HashMap<IPath, IPath>(value);
		}
	};
	
	/**
	 * Persists the class list as classEntry tags, each carrying one path attribute; the array is
	 * written even when empty.
	 */
	private ArraySetting<String> includeClasses = 
		new ArraySetting<String>("includeClasses", "classEntry", false /*omitIfEmpty*/) //$NON-NLS-1$ //$NON-NLS-2$
	{
		@Override
		protected AttrSetting[] getAttributes()
		{
			return new AttrSetting[] { path };
		}
		
		private StringSetting path = new StringSetting("path", null);  //$NON-NLS-1$

		@Override
		protected String[] createArray(int length)
		{
			return new String[length];
		}
		
		@Override
		protected void beforeWriteItem(int i)
		{
			// Copies element i into the attribute before the framework writes it; reads do the
			// reverse into an array sized by createArray.
			path.value = value[i];
		}
		
		@Override
		protected void afterReadItem(int i)
		{
			value[i] = path.value;
		}
	};
	
	/**
	 * Returns the stored array itself, so changes by the caller show up in the settings.
	 */
	public String[] getIncludeClasses()
	{
		return includeClasses.value;
	}
	
	public void setIncludeClasses(String[] classes)
	{
		// Null is rejected so the write code can always index into the array.
		if (classes == null)
			throw new IllegalArgumentException();
		includeClasses.value = classes;
	}
	
	private IncludeResourcesSetting includeFiles = new IncludeResourcesSetting();
	/**
	 * Returns the live map, not a copy.
	 */
	public Map<IPath, IPath> getIncludeFiles()
	{
		return includeFiles.value;
	}

	public void setIncludeFiles(Map<IPath, IPath> resources)
	{
		// Null is rejected because beginWrite iterates the map without a check.
		if (resources == null)
			throw new IllegalArgumentException();		
		includeFiles.value = resources;		
	}

	/**
	 * Persists each manifest entry as a namespace string plus a manifest path.
	 */
	private ArraySetting<XMLNamespaceManifestPath> manifestPaths =
		new ArraySetting<XMLNamespaceManifestPath>("namespaceManifests", "namespaceManifestEntry", false /*omitIfEmpty*/) //$NON-NLS-1$ //$NON-NLS-2$
	{
		@Override
		protected AttrSetting[] getAttributes()
		{
			return new AttrSetting[] { namespace, path };
		}
		
		private StringSetting namespace = new StringSetting("namespace", null); //$NON-NLS-1$
		private PathSetting path = new PathSetting("manifest", false);  //$NON-NLS-1$

		@Override
		protected XMLNamespaceManifestPath[] createArray(int length)
		{
			return new XMLNamespaceManifestPath[length];
		}
		
		@Override
		protected void beforeWriteItem(int i)
		{
			XMLNamespaceManifestPath item = value[i];
			namespace.value = item.getXmlNamespace();
			path.value = item.getManifestPath();
		}
		
		@Override
		protected void afterReadItem(int i)
		{
			// A new entry object is built per item from the two attributes just read.
			value[i] = new XMLNamespaceManifestPath(namespace.value, path.value);
		}
	};
	
	public XMLNamespaceManifestPath[] getManifestPaths()
	{
		return manifestPaths.value;
	}
	
	public void setManifestPaths(XMLNamespaceManifestPath[] paths)
	{
		if (paths == null)
			throw new IllegalArgumentException();
		manifestPaths.value = paths;
	}
	
	public boolean canChangeSDKConfig(){ return true;}
	
	/**
	 * Defaults to true when the attribute is absent from the file; upgrade sets it false for files
	 * of version 2 or below.
	 */
	private BoolSetting isIncludeAllClasses = new BoolSetting("includeAllClasses", true);  //$NON-NLS-1$
	public void setIncludeAllClasses(boolean include)
	{
		isIncludeAllClasses.value = include;
	}
	public boolean isIncludeAllClasses()
	{
		return isIncludeAllClasses.value;
	}
	
	
	/**
	 * Also selects the config file in getFlexConfigPath and the exclusion list above.
	 */
	private BoolSetting isUseMultiPlatformConfig = new BoolSetting("useMultiPlatformConfig", false);  //$NON-NLS-1$
	public void setUseMultiPlatformConfig(boolean useMultiPlatformConfig)
	{
		isUseMultiPlatformConfig.value = useMultiPlatformConfig;
	}
	public boolean useMultiPlatformConfig()
	{
		return isUseMultiPlatformConfig.value;
	}
	
	/**
	 * Not part of the persisted tree below; the project constructor sets it from the project
	 * nature.
	 */
	private BoolSetting isAsOnlyLibraryProject = new BoolSetting("isASOnlyLibraryProject", false);  //$NON-NLS-1$
	
	public boolean isAsOnlyLibraryProject()
	{
		return isAsOnlyLibraryProject.value;
	}
	
	public void setIsAsOnlyLibraryProject(boolean isAsOnlyLibraryProjectVal)
	{
		isAsOnlyLibraryProject.value = isAsOnlyLibraryProjectVal;
	}
	
	/**
	 * Persists three attributes and three child tags under flexLibProperties; a new container is
	 * built on each call over the same setting objects.
	 */
	private TagSetting getFlexLibSettingsRoot()
	{
		return new ContainerTag("flexLibProperties", //$NON-NLS-1$
			new AttrSetting [] {
			version,
			isIncludeAllClasses,
			isUseMultiPlatformConfig
		},
		new TagSetting []
		{
			includeClasses,
			includeFiles,
			manifestPaths
		});
	}
	
	/**
	 * Writes the current library settings to a temporary file deleted at JVM exit and returns it;
	 * if the temp file cannot be created it returns null, and if a later step fails with
	 * IOException the file is returned anyway.
	 */
	public File getFlexLibraryProjectDescriptionFile()
	{
		File file = null;
		try
		{
			file = File.createTempFile("temp",
				FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toOSString());
			file.deleteOnExit();
			// The absolute temp path is mapped to a workspace file handle so the same persistence
			// writer can be used; no monitor is passed.
			IFile f = 
				ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(file.getAbsolutePath()));
			PersistableSettings.writePersistenceFile(f, getFlexLibSettingsRoot(), null);
		}
		catch (IOException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		return file;
	}
	
	public boolean isAutoRSLOrdering()
	{
		return false;
	}

	public int getEffectiveDefaultLinkType()
	{
		int linkType = getDefaultLinkType();
		// Example: a stored link type of 0 is reported as 2, while any other value such as 1 is
		// returned as is.
		if (linkType == 0)
			return 2;
		return linkType;
	}

	@Override
	protected IStatus validateMainApplication()
	{
		return Status.OK_STATUS;
	}
	
	@Override
	protected void enableSpecialSettings()
	{
		
	}
	
	@Override
	protected AttrSetting[] getModifiedAttributeSetting(AttrSetting[] attrSettings)
	{
		return attrSettings;
	}
	
	public String getFlexConfigPath()
	{
		// With the multi-platform config on, the framework's mobile config file replaces whatever
		// path the superclass would give.
		return (useMultiPlatformConfig() == true) ? "${PROJECT_FRAMEWORKS}/" + "airmobile-config.xml" :  super.getFlexConfigPath() ;
	}
}
