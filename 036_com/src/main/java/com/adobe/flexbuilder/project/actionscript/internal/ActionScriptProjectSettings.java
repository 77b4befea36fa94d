/*
 * Holds one project's ActionScript build settings as setting objects, and getASSettingsRoot
 * arranges them into one XML tree that is used to read, write and clone the properties file. A
 * loaded instance is read from the file first. Then onLoaded repairs library entries, adds source
 * attachments, upgrades step by step from the stored version number and upgrades build targets.
 * saveDescription writes the tree back under a workspace rule and marks the file as current. The
 * compiler library path is built from the library path, cached, reordered by a dependency order
 * supplied from outside, and dropped when the library path or RSL ordering changes.
 */
package com.adobe.flexbuilder.project.actionscript.internal;

import com.adobe.flexbuilder.project.ApplicationDomainCollection;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexSDKClassPathEntry;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.ActionscriptBuildTargetSettingsHelper;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IProjectUpgrader;
import com.adobe.flexbuilder.project.actionscript.PublishSourceSettings;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.project.fxp.FXPException;
import com.adobe.flexbuilder.project.fxp.FXPProperties;
import com.adobe.flexbuilder.project.fxp.FXPUtility;
import com.adobe.flexbuilder.project.internal.ActionScriptWorker;
import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ClassPathSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.OptionalContainerTag;
import com.adobe.flexbuilder.project.persist.PathArraySetting;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.PersistableSettings;
import com.adobe.flexbuilder.project.persist.PersistenceException;
import com.adobe.flexbuilder.project.persist.RepeatingSetting;
import com.adobe.flexbuilder.project.persist.SourceAttachmentSetting;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.project.themes.FlexTheme;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.MultiRule;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Version;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Most persisted values live in small setting objects whose value field holds the data, and
 * persistence reaches them only through getASSettingsRoot and newCompilerTag. A new persisted
 * field must therefore be added to one of those two trees, or it will be neither saved nor copied
 * by the clone constructor. Plain Java fields such as the name, location and timestamps are copied
 * by hand instead.
 */
public class ActionScriptProjectSettings
       implements IMutableActionScriptProjectSettings
{   
    /**
     * DOLLAR_SIGN and UNDERSCORE are the only non-letter characters validateFileSegment accepts as
     * the first character of a file name, and the only non-alphanumeric ones it accepts in the
     * rest of the base name.
     */
    private static final char DOLLAR_SIGN = '$';
    private static final char UNDERSCORE = '_';
    /**
     * Compared against the lower-cased main file of the active theme, so a theme whose main file
     * ends in ".SWC" also counts as a library.
     */
    private static final String SWC = ".swc";
	protected static final String DASH = "-";

    /**
     * Format steps of the settings file. upgrade compares the version number read from the file
     * against these constants to decide which migrations run, so a stored value of 1 runs every
     * step from the oldest one onward.
     */
    public static final int AS_SETTINGS_VERSION_201 = 1;
    public static final int AS_SETTINGS_VERSION_MOXIE_PREALPHA = 2;
    public static final int AS_SETTINGS_VERSION_MOXIE = 3;
    public static final int AS_SETTINGS_VERSION_GUMBO_PRE_FX_RENAME = 4;
    public static final int AS_SETTINGS_VERSION_GUMBO_PRE_RSL_DEFAULT = 5;
    public static final int AS_SETTINGS_VERSION_GUMBO = 6;
    public static final int AS_SETTINGS_VERSION_SLIDER = 8;
    public static final int AS_SETTINGS_VERSION_HERO_SDK_RENAME = 9;
    public static final int AS_SETTINGS_VERSION_HERO = 10;
    public static final int AS_SETTINGS_VERSION_FB47 = 11;
    /**
     * Version given to new projects and written after upgrade. A stored value above it only
     * triggers newerVersionEncountered.
     */
    public static final int AS_SETTINGS_VERSION = 11;

    /**
     * Per-application data kept in ApplicationsSetting's map, keyed by application path. Currently
     * it holds only the AIR exclude paths, which ApplicationsSetting reads and writes only for AIR
     * projects.
     */
    protected static class AppSettings implements Cloneable
    {
        public Set<IPath> airExclude = new HashSet<IPath>();
        
        @Override
        public AppSettings clone()
        {
            // A fresh instance with its own set, so editing the copy's exclusions leaves the
            // original untouched. The IPath objects themselves are shared between the two.
            AppSettings retval = new AppSettings();
            for (IPath path : airExclude)
                retval.airExclude.add(path);
            return retval;
        }
    }

    static public final IPath AS_SETTINGS_FILE = new Path(".actionScriptProperties"); //$NON-NLS-1$
    
    /**
     * Passed to the project upgrader's SDK chooser through getFlexSDKFilter. It gives an ERROR
     * status for SDKs older than FLEX_VERSION_3 and for Flash SDKs, and leaves every other SDK to
     * IFlexSDKFilter.ALLOW_ALL.
     */
    static public IFlexSDKFilter FLEX_SDK_FILTER =  new IFlexSDKFilter()
	{
		public IStatus filter(IFlexSDK flexSDK)
		{
			// The version test comes first, so an old SDK that is also a Flash SDK reports the
			// old-SDK message.
			if (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0)
			{
				String message = Messages.getString("ActionScriptProjectSettings.oldSDKNotSupported");
	            return new Status(IStatus.ERROR, "com.adobe.flexbuilder.project", 0, message, null);
			}

			if (flexSDK.isFlashSDK())
			{
				String message = Messages.getString("ActionScriptProjectSettings.FlashSDKNotSupported");
	            return new Status(IStatus.ERROR, "com.adobe.flexbuilder.project", 0, message, null);							
			}
			
			return IFlexSDKFilter.ALLOW_ALL.filter(flexSDK);
		}
	};
	//if this flag is set to true then we force sdk choose dialog to display when upgrading the project
	protected boolean forceSDKChooserOnUpgrade = false;

    /**
     * Workspace-side store for values that may not be in the file yet: the SDK picked during an
     * upgrade, the Flex 3 compatibility choice and whether the fx rename warning was shown.
     * getFlexSDKName and isFlex3CompatibilityMode fall back to it. saveDescription deletes its
     * upgrade entries once matching values have been written.
     */
    protected FlexProjectPreferences preferences = new FlexProjectPreferences(this);

    /**
     * Cache of computeCompilerLibraryPath, where null means it must be rebuilt. It is cleared by
     * invalidateLibraryPathCaches and by setComputedLibraryDependencyOrder, and
     * computeToolingLibraryPathInternal reuses it when present. Access goes through synchronized
     * methods, except for the clone constructor.
     */
    protected IClassPathEntry[] compilerLibraryPath = null;
    /**
     * Absolute SWC file paths in dependency order, supplied through
     * setComputedLibraryDependencyOrder. computeCompilerLibraryPath matches them against
     * File.getAbsolutePath of each existing library file. Null means no order is known, and
     * librarySettingsChanged then reports true.
     */
    private List<String> dependencyOrderedLibraryList = null;
    /**
     * Last path segments that removeApolloAlphaSWCs drops from the library path of version-201 AIR
     * projects.
     */
    private static final String APOLLO_ALPHA_GLOBAL_SWC = "apolloglobal.swc";
    private static final String APOLLO_ALPHA_FRAMEWORK_SWC = "apolloframework.swc";

    /**
     * Version number of the file as last read or written. getPermissionIfUpgradingProjectFile
     * compares it with version.value, which upgrade raises, to decide whether saving would rewrite
     * an older file. The SDK chooser job also reads it after upgrade has already replaced
     * version.value.
     */
    private int currentOnDiskVersion;
    /**
     * Workspace modification stamp of the settings file at the last read or write, or -1 for a new
     * project that has never been saved.
     */
    private long asSettingsFileTimeStamp;

// --------------------
// Constructors
// --------------------

    private ActionScriptProjectSettings(File file)
    { 
    	// Reads a file outside the workspace. No project name, location or timestamp is set,
    	// onLoaded is not run, and currentOnDiskVersion keeps its Java default of 0.
    	PersistableSettings.readPersistenceFile(file, getASSettingsRoot());
    }
    /**
     * Gives read-only access to settings read straight from the given file. No upgrade step runs,
     * so values appear exactly as stored.
     */
    public static IActionScriptProjectSettings getProjectSettingsFromFile(File file)
    {   
        return new ActionScriptProjectSettings(file);
    }
    

    /**
     * Construct settings for a new project, initialized with default values.
     */
    public ActionScriptProjectSettings(String projectName, IPath projectLocation, boolean overrideHTMLWrapperDefault)
    {
    	// Name and location are assigned before initializeDefaults, because it derives the main
    	// application file from the project name.
    	version.value = AS_SETTINGS_VERSION;

    	projName = projectName;
        projLocation = projectLocation;

        // initializeDefaults calls methods on getFlexSDK()'s result without a null check, so an
        // SDK must be resolvable when a new project's settings are built.
        initializeDefaults(overrideHTMLWrapperDefault);
        // The on-disk version equals the current version, so a new project never triggers the
        // upgrade prompt. A timestamp of -1 marks a file that has not been written yet.
        currentOnDiskVersion = AS_SETTINGS_VERSION;
        asSettingsFileTimeStamp = -1;
        projectUUID.value = UUID.randomUUID().toString();
    }
    
    /**
     * Clone constructor.
     * 
     * WARNING! This is tightly coupled to the auto-persistence classes, so we maintain it
     * manually. If a new field is added, make sure it is included here.
     *       
     * @param other
     */
    protected ActionScriptProjectSettings(ActionScriptProjectSettings other)
    {
    	// Project name, location, timestamp and on-disk version are not part of the settings tree,
    	// so they are copied field by field.
    	projLocation = other.projLocation;
    	projName = other.projName;
    	asSettingsFileTimeStamp = other.asSettingsFileTimeStamp;
        currentOnDiskVersion = other.currentOnDiskVersion;
    	
    	projectUUID.value = other.projectUUID.value;

        // Copied by hand because BuildTargetsSetting.read sets it as a side effect and it is not
        // itself an attribute of the tree.
        isBuildTargetsEnabled = other.isBuildTargetsEnabled;
        
        // Each call to getASSettingsRoot builds a new container around this object's own setting
        // fields, so copyTo writes straight into the clone's fields. The collection settings
        // (applications, workers, modules, CSS files, build targets) copy their contents. Plain
        // settings copy only references.
        other.getASSettingsRoot().copyTo(getASSettingsRoot());

        // Also need deep copy of values which can change.
        if (other.compilerLibraryPath != null)
        {
            // Copies the array only. The entries are shared with the original, so editing an entry
            // in place affects both.
            compilerLibraryPath = Arrays.copyOf(other.compilerLibraryPath, other.compilerLibraryPath.length);
        }
        if (other.dependencyOrderedLibraryList != null)
        {
            dependencyOrderedLibraryList = new ArrayList<String>(other.dependencyOrderedLibraryList);
        }
    }

    /**
     * Create a clone which can be manipulated independently of the original object.
     * 
     * WARNING! This is tightly coupled to the auto-persistence classes, so we maintain it
     * manually. If a new field is added, make sure it is included here.
     * 
     * @return A copy of this object.
     */
    public ActionScriptProjectSettings createClone()
    {
    	return new ActionScriptProjectSettings(this);
    }

    /**
     * Construct settings to hold project settings read from a file.
     */
    protected ActionScriptProjectSettings(IProject project)
    {  
    	// Name and location come from the workspace project first, because reading the file can
    	// resolve paths relative to them.
    	updateNameLocation(project);
        IFile file = project.getFile(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
        PersistableSettings.readPersistenceFile(file, getASSettingsRoot());
    	// The stamp lets callers compare it with the file's current stamp through
    	// getASSettingsFileTimeStamp and spot outside edits.
    	asSettingsFileTimeStamp = file.getModificationStamp();
        // Right after reading, the on-disk version equals the loaded version. It stays at the old
        // value after upgrade raises version.value, and that gap is what
        // getPermissionIfUpgradingProjectFile detects.
        currentOnDiskVersion = version.value;
    }
    
    /**
     * A method to perform any special work which needs to happen when a project
     * has been created from a file. Subclasses may override to add additional
     * steps to the upgrade process.
     */
    public void onLoaded()
    {
    	// Order matters. Modified entries are read before source attachments are added from the
    	// library path, both happen before upgrade rewrites paths, and build targets are upgraded
    	// last because upgrade may create default ones.
    	libraryPath.readModifiedEntries();
    	
    	addDefaultSourceAttachmentPaths();
    	
    	upgrade();
    	
    	upgradeBuildTargetSettings();
    }
    
    /**
     * Perform necessary upgrades to bring settings compatible with current version.
     * Guarded against "newer version" errors by allowing subclasses to override
     * newerVersionEncountered()
     */
    protected void upgrade()
    {
    	// Only a hook is called and loading continues. The assignment at the end of this method
    	// sets version.value to AS_SETTINGS_VERSION in every case, including this one.
    	if (version.value > AS_SETTINGS_VERSION)
    	{
    		newerVersionEncountered();
    	}
    	
        // Renames the ${FRAMEWORKS} prefix to ${PROJECT_FRAMEWORKS} for versions 1 and 2. This
        // runs before the version-201 block, so the entries are in the form that
        // replaceHardcodedSwcListWithSdk compares against.
        if (version.value <= AS_SETTINGS_VERSION_MOXIE_PREALPHA)
        {
            adjustVariableNamesForMoxie();
        }

        // This may be null when the stored or preferred SDK name does not resolve, so every use
        // below checks it.
        IFlexSDK sdk = getFlexSDK();

        // 201 -> MOXIE_PREALPHA
        if (version.value == AS_SETTINGS_VERSION_201)
        {
            // Example: for a destination at or above FLEX_VERSION_3 and below FLEX_VERSION_4,
            // ${PROJECT_FRAMEWORKS}/libs/playerglobal.swc becomes
            // ${PROJECT_FRAMEWORKS}/libs/player/playerglobal.swc. That is the first entry of the
            // hardcoded list, so the replacement below can match it.
            if (sdk != null)
            {
                // for older projects we happen to know what version the library paths were
                // generated from.
                adjustLibraryPathsForFlexVersionChange(FlexProjectConstants.FLEX_VERSION_201, sdk.getVersion());
            }
            
            replaceHardcodedSwcListWithSdk();
            removeHardcodedDefaultFlexSourceLocation();
            
            // isAIR looks at the natures of the workspace project, so this branch applies only to
            // a project that exists in the workspace.
            if (isAIR())
            {
                removeApolloAlphaSWCs();
                warnApolloAlphaMigration();
            }
        }
            
        // AS_SETTINGS_VERSION_GUMBO_PRE_FX_RENAME
        if (version.value == AS_SETTINGS_VERSION_GUMBO_PRE_FX_RENAME)
        {
            // warn about the fx: namespace rename
            if (sdk != null && sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0 &&
                FlexBuilderInstallation.isFlexBuilder())
            {
                // Version-4 projects only get this warning. Because the next branch is an else-if,
                // they never reach the SDK chooser, even when forceSDKChooserOnUpgrade is set.
                warnPreFxRenameProject();
            }
        }
        
        else if (version.value < AS_SETTINGS_VERSION || forceSDKChooserOnUpgrade)
        {
            // Reached for any older version other than 4, or when forceSDKChooserOnUpgrade is set.
            if (FlexBuilderInstallation.isFlexBuilder())
            {
                // The chooser runs later in a UI job. The compatibility check below reads the
                // preferences now, so it sees a choice saved before this load, not the one about
                // to be made in the dialog.
                pickFlexSDKWhenUpgrading();
                
                Boolean isFlex3CompatibilityMode = preferences.getUseFlex3CompatibilityMode();
                // A null Boolean means no compatibility choice has been stored.
                if(isFlex3CompatibilityMode!=null && isFlex3CompatibilityMode == true)
                {
                     setFlex3CompatibilityMode(true);
                }
            }
        }
        
        // additional upgrade code for projects which already had an SDK selected.
        if (version.value < AS_SETTINGS_VERSION_HERO_SDK_RENAME && (FlexBuilderInstallation.isThermo() || getFlexSDKName().length() > 0 || preferences.getUpgradeFlexSDK() != null))
        {
            // Projects saved before the SDK rename step had paths written for FLEX_VERSION_410.
            // They are rewritten only when the resolved SDK is at or above FLEX_VERSION_450, and
            // that same crossing also adds the advancedgrids.swc exclusion.
            if (sdk != null)
            {
                Version sdkVersion = sdk.getVersion();
                if (sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
                {
                    adjustLibraryPathsForFlexVersionChange(FlexProjectConstants.FLEX_VERSION_410, sdkVersion);
                }
            }
        }
        
        // as of AS_SETTINGS_VERSION_HERO projects use build targets
        if (version.value < AS_SETTINGS_VERSION_HERO)
        {
        	// Hook that has an empty body in this class, called for every project older than the
        	// build-target format.
        	createDefaultBuildTargetsWhenUpgrading();
        }

        // convert standard RSLs of older projects to cross-domain RSLs
        if(version.value < AS_SETTINGS_VERSION_FB47 && FlexBuilderInstallation.isFlexBuilder() 
        		&& hasStandardRSLs())
        {
        	// The warning is only scheduled and shows later. The conversion happens right away,
        	// and both run only when FlexBuilderInstallation.isFlexBuilder() holds and some
        	// RSL-linked entry exists.
        	warnRSLUpgrade();
        	updateStandardRSLs();
        }
        
        // Add a UUID if upgrading from an older version
        if( version.value < AS_SETTINGS_VERSION )
        {
        	// Called only for its side effect: it creates and stores a random UUID when the file
        	// had none.
        	getProjectUUID();
        }
        // version.value is now current, but currentOnDiskVersion keeps the old value until the
        // next save, so the file is still seen as needing an upgrade.
        version.value = ActionScriptProjectSettings.AS_SETTINGS_VERSION;
    }
    
    /**
     * Collects every cross-domain RSL library. The SDK entry is expanded into its child libraries,
     * filtered by the source attachment paths, and other entries are checked directly. A null
     * library path gives an empty collection.
     */
    public ApplicationDomainCollection getApplicationDomains()
	{
    	ApplicationDomainCollection domainInfo = new ApplicationDomainCollection();
    	IClassPathEntry[] libraryPath = getLibraryPath();
    	if(libraryPath != null)
    	{
    		for(int i= 0 ; i <  libraryPath.length ; i++) 
    		{
    			IClassPathEntry library = libraryPath[i];
    			if (library.getKind() == IClassPathEntry.KIND_FLEX_SDK)
    			{
    				IClassPathEntry[] childLibs = library.getChildLibraries(getSourceAttachmentPaths());
    				for (IClassPathEntry childLibrary : childLibs)
    				{
    					if (childLibrary.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL)
    						domainInfo.addEntry(childLibrary);
    				}
    			}
    			else if (library.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL)
    				domainInfo.addEntry(library);
    			 
    		}
    	}
    	
		return domainInfo;
	}
    
    /**
     * Same walk as getApplicationDomains, but it keeps only cross-domain RSLs marked force-load
     * and returns their resolved locations as files. The result is an empty array when there are
     * none.
     */
    public File[] getForceRSLs()
    {
    	ArrayList<File> forceRSLs = new ArrayList<File>();
    	
		IClassPathEntry[] libraryPath = getLibraryPath();
		if (libraryPath != null)
		{
			for (int i = 0; i < libraryPath.length; i++)
			{
				IClassPathEntry library = libraryPath[i];
				if (library.getKind() == IClassPathEntry.KIND_FLEX_SDK)
				{
					IClassPathEntry[] childLibs = library.getChildLibraries(getSourceAttachmentPaths());
					for (IClassPathEntry childLibrary : childLibs)
					{
						if (childLibrary.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL
								&& childLibrary.isForceLoad())
						{
							forceRSLs.add(new File(childLibrary.getResolvedPath().toOSString()));
						}
					}
				} 
				else if (library.getLinkType() == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL
						&& library.isForceLoad())
				{
					forceRSLs.add(new File(library.getResolvedPath().toOSString()));
				}
			}
		}
		return forceRSLs.toArray(new File[0]);
    }

	/**
	 * Turns every standard RSL into a cross-domain RSL, both SDK children and plain library files.
	 * Entries are changed in place, and setLibraryPath is not called.
	 */
	private void updateStandardRSLs()
	{
		IClassPathEntry[] libraryPath = getLibraryPath();
		if (libraryPath != null)
		{
			for (IClassPathEntry entry : libraryPath)
			{
				if (entry.getKind() == IClassPathEntry.KIND_FLEX_SDK)
				{
					IClassPathEntry[] children = entry
									.getChildLibraries(getSourceAttachmentPaths());
					if (children != null)
					{
						for (IClassPathEntry child : children)
						{
							if (child.getLinkType() == IClassPathEntry.LINK_TYPE_RSL)
							{
								convertStandardRSL(child);
							}
						}
					}
				} 
				else if (entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE 
						&& entry.getLinkType() == IClassPathEntry.LINK_TYPE_RSL)
				{
					convertStandardRSL(entry);
				}
			}
		}
	}
	
	 /**
	  * Uses the same test as updateStandardRSLs and stops at the first match. The inner break
	  * leaves only the child loop, and the check at the end of the outer loop then ends the
	  * search.
	  */
	 private boolean hasStandardRSLs()
	{
		boolean hasStandardRSL = false;

		IClassPathEntry[] libraryPath = getLibraryPath();
		if (libraryPath != null)
		{
			for (IClassPathEntry entry : libraryPath)
			{
				if (entry.getKind() == IClassPathEntry.KIND_FLEX_SDK)
				{
					IClassPathEntry[] children = entry
									.getChildLibraries(getSourceAttachmentPaths());
					if (children != null)
					{
						for (IClassPathEntry child : children)
						{
							if (child.getLinkType() == IClassPathEntry.LINK_TYPE_RSL)
							{
								hasStandardRSL = true;
								break;
							}
						}
					}
				} 
				else if (entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE 
						&& entry.getLinkType() == IClassPathEntry.LINK_TYPE_RSL)
				{
					hasStandardRSL = true;
				}
				
				if (hasStandardRSL)
					break;
			}
		}
		return hasStandardRSL;
	}
 
	/**
	 * Wraps the old RSL URL in a single cross-domain entry, with an empty second argument and the
	 * old auto-extract flag. An entry with a null URL stays a standard RSL.
	 */
	private void convertStandardRSL(IClassPathEntry entry)
	{
		String url = entry.getRslUrl();
		if (url != null)
		{
			CrossDomainRslEntry cdEntry = new CrossDomainRslEntry(url, "",
					entry.getAutoExtractSwf());
			CrossDomainRslEntry[] cdEntries = new CrossDomainRslEntry[1];
			cdEntries[0] = cdEntry;
			entry.setRslUrl(null);
			entry.setLinkType(IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL);
			entry.setCrossDomainRsls(cdEntries);
		}
	}

	/**
	 * True only for a project with the plain ActionScript nature and none of the three other
	 * natures listed. Any CoreException from hasNature, such as for a closed project, gives false.
	 */
	private boolean isProjectFlashSDKBased()
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String projectName = getProjectName();
		IProject project = workspace.getRoot().getProject(projectName);
		try
		{
			if (project.hasNature("com.adobe.flexbuilder.project.flexnature") //$NON-NLS-1$
					|| project.hasNature("com.adobe.flexbuilder.project.flexlibnature") //$NON-NLS-1$
					|| project.hasNature("com.adobe.flexbuilder.flashbridge.flashpronature")) //$NON-NLS-1$
			{
				return false;
			}
			if (!project.hasNature("com.adobe.flexbuilder.project.actionscriptnature")) //$NON-NLS-1$
			{
				return false;
			}
			return true;
		}
		catch (CoreException e)
		{
			return false;
		}
	}

	/**
	 * Asks the project upgrader which SDK to use for the upgraded project.
	 */
	private void pickFlexSDKWhenUpgrading()
	{
		// Only the first configuration element of the first extension is used. If the upgrader
		// cannot be created, the error is logged and nothing is scheduled.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("com.adobe.flexbuilder.project.projectUpgrader"); //$NON-NLS-1$
		IExtension[] extensions = point.getExtensions();
		assert extensions.length == 1;
		IConfigurationElement topElem = extensions[0].getConfigurationElements()[0];
		IProjectUpgrader upgrader = null;
		try
		{
			upgrader = (IProjectUpgrader) topElem.createExecutableExtension("class"); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			FlexProjectCore.log("Error creating project upgrader", e); //$NON-NLS-1$
		}
		assert upgrader != null;
		if (upgrader != null)
		{
			final IProjectUpgrader finalUpgrader = upgrader;
			// These values are captured now, because upgrade sets version.value to current before
			// the job runs. isPreMoxie covers version 1 only, and isPreGumbo covers versions below
			// 4.
			final boolean isPreMoxie = version.value <= AS_SETTINGS_VERSION_201;
			boolean isPreGumbo = version.value < AS_SETTINGS_VERSION_GUMBO_PRE_FX_RENAME;
			final boolean showFlex3CompatOption = isPreGumbo && !isImportedCatalystProject();
			UIJob job = new UIJob(Messages.getString("ActionScriptProjectSettings.askingUserWhichSDKToUse")) //$NON-NLS-1$
			{
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					// There are three cases. A project that should use the Flash SDK but is not
					// marked is switched over and saved. A project with no SDK name and no
					// preferred upgrade SDK gets the chooser. Any other project is left alone.
					if (!getUseFlashSDK() && isProjectFlashSDKBased())
					{
						finalUpgrader.upgradeFlashSDK(ActionScriptProjectSettings.this);
						setUseFlashSDK(true);
						setFlexSDKName(""); //$NON-NLS-1$
						setDisableLegacyCompiler(true);
						IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
						if (project != null)
							saveDescription(project, null);
					}
					else if (getFlexSDKName().length() == 0 && preferences.getUpgradeFlexSDK() == null)
					{
						// The choice goes into the preferences, not into flexSDKName. Resetting
						// the flag stops the save below from deleting that preference entry
						// because of an earlier setFlexSDKName call.
						changedSDKName = false;
						String sdkChoice = finalUpgrader.upgradeSDK(ActionScriptProjectSettings.this,
								getFlexSDKFilter(), isPreMoxie, showFlex3CompatOption);
						if (sdkChoice != null && !sdkChoice.equals("")) //$NON-NLS-1$
						{
							// flexSDKName stays null, so getFlexSDKName now returns this choice
							// from the preferences.
							preferences.setUpgradeFlexSDK(sdkChoice);
							if (finalUpgrader.getUseFlex3CompatibilityMode())
							{
								preferences.setUseFlex3CompatibilityMode(true);
								setFlex3CompatibilityMode(true);
								// Reset for the same reason as changedSDKName, so the save keeps
								// the preference just written.
								changedFlex3CompatMode = false;
							}
							setDisableLegacyCompiler(!finalUpgrader.isLegacyCompilerSelected());
							// This uses currentOnDiskVersion because version.value is already
							// current when the job runs. It repeats the library path rewrite that
							// upgrade skipped while no SDK name was known.
							if (currentOnDiskVersion < AS_SETTINGS_VERSION_HERO_SDK_RENAME)
							{
								IFlexSDK sdk = getFlexSDK();
								if (sdk != null)
								{
									Version sdkVersion = sdk.getVersion();
									if (sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
									{
										adjustLibraryPathsForFlexVersionChange(FlexProjectConstants.FLEX_VERSION_410, sdkVersion);
									}
								}
							}
							IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
							if (project != null)
								saveDescription(project, null);
						}
					}
					return Status.OK_STATUS;
				}
			};
			// A system job under the workspace root rule, so it does not overlap other workspace
			// changes and the save inside it can take its own rule.
			job.setSystem(true);
			job.setRule(ResourcesPlugin.getWorkspace().getRoot());
			job.schedule();
		}
	}

	/**
	 * Reads the .fxpProperties file in the project folder. The result is true only when its
	 * authoring tool equals the fixed tool name. A missing file, a null tool or an FXPException
	 * gives false.
	 */
	protected boolean isImportedCatalystProject()
	{
		File fxpPropsFile = getProjectLocation().append(".fxpProperties").toFile(); //$NON-NLS-1$
		if (fxpPropsFile.exists())
		{
			try
			{
				FXPProperties fxpProps = FXPUtility.getFXPProperties(fxpPropsFile);
				String tool = fxpProps.getAuthoringTool();
				if (tool == null || !tool.equals("Catalyst")) //$NON-NLS-1$
					return false;
				return true;
			}
			catch (FXPException e)
			{
				return false;
			}
		}
		return false;
	}

	private void warnPreFxRenameProject()
	{
		// Shown at most once per project, based on a preferences flag.
		if (preferences.getHaveShownFxRenameWarning())
			return;

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint("com.adobe.flexbuilder.project.projectUpgrader"); //$NON-NLS-1$
		IExtension[] extensions = point.getExtensions();
		assert extensions.length == 1;
		IConfigurationElement topElem = extensions[0].getConfigurationElements()[0];
		IProjectUpgrader upgrader = null;
		try
		{
			upgrader = (IProjectUpgrader) topElem.createExecutableExtension("class"); //$NON-NLS-1$
		}
		catch (CoreException e)
		{
			FlexProjectCore.log("Error creating project upgrader", e); //$NON-NLS-1$
		}
		assert upgrader != null;
		if (upgrader != null)
		{
			final IProjectUpgrader finalUpgrader = upgrader;
			UIJob job = new UIJob(Messages.getString("ActionScriptProjectSettings.warnFxPrefixTitle")) //$NON-NLS-1$
			{
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					finalUpgrader.warnPreFxRenameProject(getProjectName());
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.setRule(ResourcesPlugin.getWorkspace().getRoot());
			job.schedule();
			// The flag is set once the job is scheduled, before the user has seen the dialog.
			preferences.setHaveShownFxRenameWarning(true);
		}
	}

	/**
	 * False for a null name, a project missing from the workspace, or a CoreException, which is
	 * logged. Otherwise the result follows the presence of the AIR nature.
	 */
	protected boolean isAIR()
	{
		String name = getProjectName();
		if (name != null)
		{
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
			assert project != null;
			if (project != null && project.exists())
			{
				try
				{
					return project.hasNature("com.adobe.flexbuilder.project.apollonature"); //$NON-NLS-1$
				}
				catch (CoreException e)
				{
					GlobalLog.log(null, e);
					return false;
				}
			}
		}
		return false;
	}

	/**
     * Removes apolloglobal.swc and apolloframework.swc from the library path.
     */
    protected void removeApolloAlphaSWCs()
    {
        // Works on a copy of the library path and calls setLibraryPath only when at least one
        // entry matched.
        List<IClassPathEntry> libs = new ArrayList<IClassPathEntry>(Arrays.asList(getLibraryPath()));
        ArrayList<Integer> removeIndexes = new ArrayList<Integer>(2);

        for (int i=0; i<libs.size(); i++)
        {
            IClassPathEntry lib = libs.get(i);
            String pathStr = lib.getValue();

            // don't replace empty paths
            if (pathStr.length() > 0)
            {
                IPath path = new Path(pathStr);
                String file = path.segment(path.segmentCount()-1);

                if (file.equals(APOLLO_ALPHA_GLOBAL_SWC) ||
                	file.equals(APOLLO_ALPHA_FRAMEWORK_SWC)) {
		                removeIndexes.add(new Integer(i));
	                }
            }
        }
        
        if (removeIndexes.size() > 0)
        {
            // Removes from the highest index down so earlier indexes stay valid. With matches at
            // [1, 3], index 3 goes first, then 1.
            for (int i=removeIndexes.size()-1; i >= 0; i--)
            {
                int r = removeIndexes.get(i).intValue();
                libs.remove(r);
            }
            IClassPathEntry[] newLibs = libs.toArray(new IClassPathEntry[libs.size()]);
            setLibraryPath(newLibs);
        }
       
    }
    
    /**
     * Tells the user that an apollo alpha project has to be migrated.
     */
    protected void warnApolloAlphaMigration()
    {
        // Error dialog with no parent shell. Any exception while opening it is logged. The job has
        // no scheduling rule.
        UIJob job = new UIJob(Messages.getString("ActionScriptProjectSettings.apolloAlphaMigrationTitle")) //$NON-NLS-1$
        {
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
                String title = Messages.getString("ActionScriptProjectSettings.apolloAlphaMigrationTitle"); //$NON-NLS-1$
                String message = MessageFormat.format(Messages.getString("ActionScriptProjectSettings.apolloAlphaMigration"), getProjectName()); //$NON-NLS-1$

                try {
                    MessageDialog.openError(null, title, message);
                }
                catch (Exception ex) {
                    GlobalLog.log(null, ex);
                }

                return Status.OK_STATUS;
            }
        };

        job.schedule();
    }
    
    /**
     * Static, so it is shared by every settings instance in this JVM and not saved. Ticking the
     * toggle silences the RSL warning for all projects until restart.
     */
    static private boolean showRSLUpgradeWarning = true;
    
    protected void warnRSLUpgrade()
	{
		if (showRSLUpgradeWarning)
		{
			// Strings are resolved before the job is created so the anonymous class can capture
			// them as finals.
			final String title = MessageFormat
							.format(Messages
											.getString("ActionScriptProjectSettings.warnUpgradeRSLTitle"),
											getProjectName());
			final String message = Messages
							.getString("ActionScriptProjectSettings.warnUpgradeRSLMessage");
			final String toggleMessage = Messages
							.getString("ActionScriptProjectSettings.warnUpgradeRSLToggleMessage");
			UIJob job = new UIJob(
							Messages.getString("ActionScriptProjectSettings.warnUpgradeRSLTitle")) 
			{
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					try 
					{
						// Display.getCurrent is valid here because runInUIThread runs on the UI
						// thread.
						MessageDialogWithToggle warningDialog = new MessageDialogWithCenteredToggle(
										Display.getCurrent().getActiveShell(),
										title,
										null, // accept the default window icon
										message,
										MessageDialog.INFORMATION,
										// OK button only
										new String[] { IDialogConstants.OK_LABEL },
										0, // OK is the default
										toggleMessage, false);
						warningDialog.open();
						// The toggle is read after open returns, which for this modal dialog is
						// after the user closed it.
						if (warningDialog.getToggleState())
						{
							showRSLUpgradeWarning = false;
						}
					} 
					catch (Exception ex) 
					{
						GlobalLog.log(null, ex);
					}
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.setRule(ResourcesPlugin.getWorkspace().getRoot());
			job.schedule();
		}
	}
    
    /**
     * Replaces the hardcoded Flex 2.0.1 SWC entries in the library path with the Flex SDK entry.
     * The link type and RSL settings of the old entries are kept on the corresponding SDK children.
     */
    protected void replaceHardcodedSwcListWithSdk()
    {
        // Hardcoded entries are built with this project as context so that indexOf can compare
        // them with real library path entries through their equals method.
        List<IClassPathEntry> flex201SWCs = Arrays.asList(new IClassPathEntry[]
            {
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/player/playerglobal.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/utilities.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/flex.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/framework.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/rpc.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_agent.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/qtp.swc", this), //$NON-NLS-1$
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH, "${PROJECT_FRAMEWORKS}/locale/{locale}", this), //$NON-NLS-1$
            });

        List<IClassPathEntry> oldLibraryPath = new ArrayList<IClassPathEntry>();
        oldLibraryPath.addAll(Arrays.asList(getLibraryPath()));

        IFlexSDKClassPathEntry newSDKEntry = getDefaultFlexSDKClassPathEntry();
        // A null argument is passed for the source attachment paths.
        IClassPathEntry[] newSDKChildLibraries = newSDKEntry.getChildLibraries(null);
        List<IClassPathEntry> newSDKChildLibraryList = Arrays.asList(newSDKChildLibraries);

        // Set by any removal or match. Without a change the library path is left as it was and the
        // new SDK entry is discarded.
        boolean anyChanges = false;

        // remove entries from the hardcoded list which are not part of the new SDK
        for (Iterator<IClassPathEntry> iter = oldLibraryPath.iterator(); iter.hasNext();)
        {
            IClassPathEntry entry = iter.next();
            // Drops old hardcoded entries that the new SDK does not supply. User-added libraries
            // and SDK-supplied ones stay for the next loop.
            if (flex201SWCs.indexOf(entry) != -1 && newSDKChildLibraryList.indexOf(entry) == -1)
            {
                anyChanges = true;
                iter.remove();
            }
        }

        // replace old entries which are also SDK children by the SDK entry
        for (int i = 0; i < newSDKChildLibraries.length; i++)
        {
            IClassPathEntry sdkChild = newSDKChildLibraries[i];

            int index = oldLibraryPath.indexOf(sdkChild);
            // An SDK child missing from the old path but present in the hardcoded list was removed
            // by the user. It is excluded so the SDK does not bring it back. Example: a project
            // that dropped rpc.swc gets rpc.swc on the SDK exclusion list.
            if (index == -1)
            {
                // if proposed swc is in flex201SWCs exclude it from the sdk.
                // this ensures parity in the hardcoded list and moving to the sdk.
                if (flex201SWCs.indexOf(sdkChild) != -1)
                    newSDKEntry.addToExclusionList(sdkChild);
            }
            else
            {
                // The old entry's link type, and for standard RSLs its URL and auto-extract flag,
                // move onto the SDK child. The old entry is then removed.
                anyChanges = true;
                // keep the linkage type & RSL info from the old library path entry.
                IClassPathEntry oldEntry = oldLibraryPath.get(index);
                int linkType = oldEntry.getLinkType();
                sdkChild.setLinkType(linkType);
                if (linkType == IClassPathEntry.LINK_TYPE_RSL)
                {
                    sdkChild.setAutoExtractSwf(oldEntry.getAutoExtractSwf());
                    sdkChild.setRslUrl(oldEntry.getRslUrl());
                }

                oldLibraryPath.remove(index);
            }
        }

        // put the SDK at the first position.
        if (anyChanges)
        {
            // The SDK entry goes first, and the remaining user libraries keep their order after
            // it.
            oldLibraryPath.add(0, newSDKEntry);
            setLibraryPath(oldLibraryPath.toArray(new IClassPathEntry[oldLibraryPath.size()]));
        }
    }

    protected void adjustVariableNamesForMoxie()
    {
        // Path treats "${FRAMEWORKS}" as one segment. For example, ${FRAMEWORKS}/libs/flex.swc
        // becomes ${PROJECT_FRAMEWORKS}/libs/flex.swc, and this applies to source attachments,
        // source path, library path and SDK exclusions.
        searchReplaceAllPaths(new PathPrefixUpdater(new Path("${FRAMEWORKS}"), new Path("${PROJECT_FRAMEWORKS}"))); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    protected void removeHardcodedDefaultFlexSourceLocation()
    {
        // Entries are written back into the same array that getLibraryPath returned, so
        // setLibraryPath compares that array with itself and leaves the caches alone.
        IClassPathEntry[] libraryPath = getLibraryPath();
        for (int i = 0; i < libraryPath.length; i++)
        {
            String sourceAttachment = libraryPath[i].getRawSourceValue();
            if ("${PROJECT_FRAMEWORKS}/source".equals(sourceAttachment)) //$NON-NLS-1$
            {
                // The entry is cloned before its source is cleared, so any other holder of the
                // original entry is unaffected.
                libraryPath[i] = libraryPath[i].clone();
                libraryPath[i].setSourceValue(null);
            }
        }
        setLibraryPath(libraryPath);

        // Source attachment entries whose source is the default framework source folder are
        // dropped, as are any whose getSourceValue is null. The others are kept unchanged.
        IClassPathEntry[] sourcePath = getSourceAttachmentPaths();
        List<IClassPathEntry> newSourcePath = new ArrayList<IClassPathEntry>(sourcePath.length);
        for (int i = 0; i < sourcePath.length; i++)
        {
            IClassPathEntry entry = sourcePath[i];
            String sourceAttachment = entry.getRawSourceValue();
            if ("${PROJECT_FRAMEWORKS}/source".equals(sourceAttachment)) //$NON-NLS-1$
            {
                entry = entry.clone();
                entry.setSourceValue(null);
            }

            // skip empty entries if we just deleted their source attachment
            if (entry.getSourceValue() != null)
                newSourcePath.add(sourcePath[i]);
        }
        setSourceAttachmentPaths(newSourcePath.toArray(new IClassPathEntry[newSourcePath.size()]));
    }

    protected void adjustLibraryPathsForFlexVersionChange(Version sourceFlexVersion, Version destFlexVersion)
    {
        // Equal versions change nothing. Otherwise, for each of five SWC kinds, any path exactly
        // equal to the old version's location is renamed to the new version's location.
        if (!sourceFlexVersion.equals(destFlexVersion))
        {
            String sourceLocation = getPlayerGlobalSwcLocation(sourceFlexVersion);
            String destLocation = getPlayerGlobalSwcLocation(destFlexVersion);
            if (!sourceLocation.equals(destLocation))
                searchReplaceAllPaths(new EntirePathUpdater(new Path(sourceLocation), new Path(destLocation)));

            // Example: from below FLEX_VERSION_3 to between FLEX_VERSION_3 and FLEX_VERSION_4,
            // charts.swc becomes datavisualization.swc. From below FLEX_VERSION_3 to
            // FLEX_VERSION_450 or later, both locations are charts.swc, so nothing is rewritten.
            sourceLocation = getChartsSwcLocation(sourceFlexVersion);
            destLocation = getChartsSwcLocation(destFlexVersion);
            if (!sourceLocation.equals(destLocation))
                searchReplaceAllPaths(new EntirePathUpdater(new Path(sourceLocation), new Path(destLocation)));

            sourceLocation = getAutomationChartsSwcLocation(sourceFlexVersion);
            destLocation = getAutomationChartsSwcLocation(destFlexVersion);
            if (!sourceLocation.equals(destLocation))
                searchReplaceAllPaths(new EntirePathUpdater(new Path(sourceLocation), new Path(destLocation)));

            sourceLocation = getCoreSwcLocation(sourceFlexVersion);
            destLocation = getCoreSwcLocation(destFlexVersion);
            if (!sourceLocation.equals(destLocation))
                searchReplaceAllPaths(new EntirePathUpdater(new Path(sourceLocation), new Path(destLocation)));

            sourceLocation = getAuthoringSupportSwcLocation(sourceFlexVersion);
            destLocation = getAuthoringSupportSwcLocation(destFlexVersion);
            if (!sourceLocation.equals(destLocation))
                searchReplaceAllPaths(new EntirePathUpdater(new Path(sourceLocation), new Path(destLocation)));

            // Runs only when crossing FLEX_VERSION_450 upward, which is when getChartsSwcLocation
            // moves back to charts.swc.
            if (destFlexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0 && 
                sourceFlexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) < 0)
                adjustForChartsSwcSplit();
        }
    }

    /**
     * A project that excluded charts.swc from the SDK also gets advancedgrids.swc excluded. The
     * exclusion list is rebuilt one element longer with the new entry last.
     */
    private void adjustForChartsSwcSplit()
    {
        IClassPathEntry[] libraryPath = getLibraryPath();
        for (int i = 0; i < libraryPath.length; i++)
        {
            if (libraryPath[i].getKind() == IClassPathEntry.KIND_FLEX_SDK)
            {
                IFlexSDKClassPathEntry flexSdk = (IFlexSDKClassPathEntry)libraryPath[i];
                IClassPathEntry[] excluded = flexSdk.getExcludedEntries();
                for (IClassPathEntry entry : excluded)
                {
                    if (entry.getValue().equals("${PROJECT_FRAMEWORKS}/libs/charts.swc"))
                    {
                        IClassPathEntry[] newExcludedPaths = new IClassPathEntry[excluded.length+1];
                        for (int k = 0; k < excluded.length; k++)
                            newExcludedPaths[k] = excluded[k];
                        
                        // The new exclusion takes its context from the charts entry it
                        // accompanies.
                        newExcludedPaths[excluded.length] = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc", entry.getContext());
                        flexSdk.setExcludedEntries(newExcludedPaths);
                    }
                }
            }
        }
    }

    /**
     * Maps an old path to a replacement, or returns it unchanged. searchReplacePaths treats a null
     * result as no change.
     */
    protected interface IPathUpdater
    {
        IPath updatePath(IPath oldPath);
    };

    /**
     * Source attachments and source path are rewritten first and the library path last, so
     * setLibraryPath sees the final array and drops the caches when it differs.
     */
    protected void searchReplaceAllPaths(IPathUpdater libraryPathUpdater)
    {
        setSourceAttachmentPaths(searchReplacePaths(getSourceAttachmentPaths(), libraryPathUpdater));
        setSourcePath(searchReplacePaths(getSourcePath(), libraryPathUpdater));
        IClassPathEntry[] newLibraryPath = searchReplacePaths(getLibraryPath(), libraryPathUpdater);

        // We want to convert exclusion list as well. 
        for (int i = 0; i < newLibraryPath.length; i++)
        {
            // An SDK entry whose own path did not change is the original object, so its exclusion
            // list is updated in place.
            if (newLibraryPath[i].getKind() == IClassPathEntry.KIND_FLEX_SDK)
            {
                IFlexSDKClassPathEntry flexsdk = (IFlexSDKClassPathEntry) newLibraryPath[i];
                flexsdk.setExcludedEntries(searchReplacePaths(flexsdk.getExcludedEntries(), libraryPathUpdater));
            }
        }
        
        setLibraryPath(newLibraryPath);
    }
    
    /**
     * Returns a new array of the same length. Unchanged entries are reused and changed ones are
     * cloned. Both the entry value and its raw source value go through the updater. A null input
     * gives null.
     */
    protected IClassPathEntry[] searchReplacePaths(IClassPathEntry[] paths, IPathUpdater libraryPathUpdater)
    {
        if (paths == null)
            return null;
        
        IClassPathEntry[] retval = new IClassPathEntry[paths.length];
        for (int i = 0; i < paths.length; i++)
        {
            IPath oldPath = new Path(paths[i].getValue());
            IPath newPath = libraryPathUpdater.updatePath(oldPath);
            // A null or equal result counts as unchanged, so that entry is not cloned.
            boolean pathChanged = newPath != null && !newPath.equals(oldPath);
            
            String oldSourceValue = paths[i].getRawSourceValue();
            IPath oldSourcePath, newSourcePath;
            if (oldSourceValue != null)
            {
                oldSourcePath = new Path(oldSourceValue);
                newSourcePath = libraryPathUpdater.updatePath(oldSourcePath);
            }
            else
            {
                oldSourcePath = newSourcePath = null;
            }
            boolean sourcePathChanged = newSourcePath != null && !newSourcePath.equals(oldSourcePath);

            if (pathChanged || sourcePathChanged)
            {
                // Example with a prefix updater from ${FRAMEWORKS} to ${PROJECT_FRAMEWORKS}: an
                // entry ${FRAMEWORKS}/libs/a.swc with source ${FRAMEWORKS}/src becomes a clone
                // holding both paths under ${PROJECT_FRAMEWORKS}.
                IClassPathEntry entry = paths[i].clone();
                if (newPath != null)
                    entry.setValue(newPath.toString());
                if (newSourcePath != null)
                    entry.setSourceValue(newSourcePath.toString());
                retval[i] = entry;
            }
            else
            {
                retval[i] = paths[i];
            }
        }
        return retval;
    }

    /**
     * Update a path when it exactly matches a provided value
     */
    protected static class EntirePathUpdater implements IPathUpdater
    {
        /**
         * Matches only when the whole path equals m_oldPath, using IPath.equals. Every match
         * returns the same m_newPath instance.
         */
        private final IPath m_oldPath;
        private final IPath m_newPath;

        public EntirePathUpdater(IPath oldPath, IPath newPath)
        {
            m_oldPath = oldPath;
            m_newPath = newPath;
        }

        public IPath updatePath(IPath oldPath)
        {
            if (oldPath != null && oldPath.equals(m_oldPath))
                return m_newPath;
            else
                return oldPath;
        }
    }

    /**
     * Update a path when it begins with a given segment value
     */
    protected static class PathPrefixUpdater implements IPathUpdater
    {
        private final IPath m_oldPrefix;
        /**
         * Cached so that each updatePath compares one count instead of recounting the prefix.
         */
        private final int m_oldPrefixSegmentCount;
        private final IPath m_newPrefix;

        public PathPrefixUpdater(IPath oldPrefix, IPath newPrefix)
        {
            m_oldPrefix = oldPrefix;
            m_oldPrefixSegmentCount = oldPrefix.segmentCount();
            // An empty prefix would match every path, because zero matching segments would equal a
            // count of zero.
            assert m_oldPrefixSegmentCount > 0;
            m_newPrefix = newPrefix;
        }

        public IPath updatePath(IPath oldPath)
        {
            IPath newPath = oldPath;

            if (oldPath != null)
            {
                int matchingSegments = oldPath.matchingFirstSegments(m_oldPrefix);
                // A match means every prefix segment equals the leading segments of the path. With
                // a one-segment prefix, ${FRAMEWORKS}/libs/x.swc keeps libs/x.swc as the suffix,
                // which is appended to the new prefix.
                if (matchingSegments == m_oldPrefixSegmentCount)
                {
                    IPath suffix = oldPath.removeFirstSegments(m_oldPrefixSegmentCount);
                    newPath = m_newPrefix.append(suffix);
                }
            }

            return newPath;
        }
    }

    /**
     * The result depends on which version band holds flexVersion: below FLEX_VERSION_3, below
     * FLEX_VERSION_4, below FLEX_VERSION_450, below FLEX_VERSION_460, or later. The second and
     * third bands give the same location.
     */
    private String getPlayerGlobalSwcLocation(Version flexVersion)
    {
        String sdkLocation;
        
        if (flexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0)
            sdkLocation = "${PROJECT_FRAMEWORKS}/libs/playerglobal.swc"; //$NON-NLS-1$
        else if (flexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0)
            sdkLocation = "${PROJECT_FRAMEWORKS}/libs/player/playerglobal.swc"; //$NON-NLS-1$
        else if (flexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) < 0)
            sdkLocation = "${PROJECT_FRAMEWORKS}/libs/player/playerglobal.swc"; //$NON-NLS-1$
        else if (flexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_460) < 0)
            sdkLocation = "${PROJECT_FRAMEWORKS}/libs/player/10.2/playerglobal.swc"; //$NON-NLS-1$
        else
            sdkLocation = "${PROJECT_FRAMEWORKS}/libs/player/11.1/playerglobal.swc"; //$NON-NLS-1$
        
        return sdkLocation;
    }

    private String getChartsSwcLocation(Version flexVersion)
    {
        // Three bands: charts.swc below FLEX_VERSION_3, datavisualization.swc up to
        // FLEX_VERSION_450, then charts.swc again.
        return flexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0 ? "${PROJECT_FRAMEWORKS}/libs/charts.swc" : //$NON-NLS-1$
        	(flexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) < 0 ? "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc" : //$NON-NLS-1$
        		"${PROJECT_FRAMEWORKS}/libs/charts.swc"); //$NON-NLS-1$ 
    }

    private String getAuthoringSupportSwcLocation(Version flexVersion)
    {
        // The SWC that is utilities.swc before FLEX_VERSION_450 is authoringsupport.swc from then
        // on.
        return flexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) < 0 ? "${PROJECT_FRAMEWORKS}/libs/utilities.swc" : //$NON-NLS-1$
        	"${PROJECT_FRAMEWORKS}/libs/authoringsupport.swc"; //$NON-NLS-1$ 
    }

    private String getCoreSwcLocation(Version flexVersion)
    {
        // The core SWC is flex.swc before FLEX_VERSION_450 and core.swc from then on.
        return flexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) < 0 ? "${PROJECT_FRAMEWORKS}/libs/flex.swc" : //$NON-NLS-1$
        	"${PROJECT_FRAMEWORKS}/libs/core.swc"; //$NON-NLS-1$ 
    }

    private String getAutomationChartsSwcLocation(Version flexVersion)
    {
        // automation_charts.swc before FLEX_VERSION_3 and automation_dmv.swc from then on.
        return flexVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) < 0 ? "${PROJECT_FRAMEWORKS}/libs/automation_charts.swc" : //$NON-NLS-1$
        	"${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc"; //$NON-NLS-1$ 
    }

    /**
     * A hook method that subclasses may override to provide a custom response when
     * a newer version of the AS settings file is encountered.
     * Called by {@link #upgrade()}.    
     */
    public void newerVersionEncountered()
    {
        // by default the newer version is loaded and unknown fields are ignored.
    }
    
    private static MessageDialogWithToggle openOkCancelWarning(Shell parent, String title, String message,
                                                               String toggleMessage, boolean toggleState,
                                                               IPreferenceStore store, String key)
    {
        // OK is button index 0 and the default. open blocks until the dialog closes. With a null
        // store and key, the toggle is not written to preferences by the dialog itself.
        MessageDialogWithToggle dialog = new MessageDialogWithToggle(parent, title, null, message, MessageDialog.WARNING,
            new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, toggleMessage, toggleState);
        dialog.setPrefStore(store);
        dialog.setPrefKey(key);
        dialog.open();
        return dialog;
    }

    /**
     * Set up project settings such that the next save operation will write a <code>.actionscriptProperties</code> file
     * that has been upgraded to the current version.
     */
    public void upgradeProjectSettingsVersion()
    {
        // After this call the on-disk version matches the in-memory version, so no further upgrade
        // prompt appears.
        currentOnDiskVersion = version.value;
    }
    
    /**
     * Prompt the user for whether to upgrade a project. Respects the preference setting.
     * Returns false if the user cancels the upgrade.
     */
    public boolean getPermissionIfUpgradingProjectFile(final IProject project)
    {
        // Asks only when the file is older than the loaded settings, the warning preference is on
        // and the workbench is running. In any other case the answer is yes.
        if (currentOnDiskVersion < version.value
                && FlexProjectCore.getDefault().getPluginPreferences().getBoolean("warnBeforeUpgradingProjects") //$NON-NLS-1$
                && PlatformUI.isWorkbenchRunning())
        {
            Display display = PlatformUI.getWorkbench().getDisplay();
            if (display != null)
            {
                // syncExec blocks this thread until the UI thread has run the prompt. The
                // one-element array carries the result out of the anonymous Runnable.
                final IStatus[] status = new IStatus[1];
                display.syncExec(new Runnable()
                {
                    public void run()
                    {
                        status[0] = warn();
                    }
                    
                    private IStatus warn()
                    {
                        Shell activeShell = FlexProjectCore.getActiveShell();
                        // Without an active shell nobody can answer, so the upgrade goes ahead.
                        if (activeShell == null) // no warning without a UI
                            return Status.OK_STATUS;
                        
                        String title = Messages.getString("ActionScriptProjectSettings.msgboxTitlebarProjectFileWillBeUpgraded"); //$NON-NLS-1$
                        String message = MessageFormat.format(Messages.getString("ActionScriptProjectSettings.msgboxTextWarningProjectWillBeUpgraded"), project.getName()); //$NON-NLS-1$
                        String dontShowAgain = Messages.getString("ActionScriptProjectSettings.dontShowAgain"); //$NON-NLS-1$

                        // getReturnCode is the index of the pressed button. Only 0, OK, counts as
                        // consent, so Cancel or closing the dialog another way cancels the
                        // upgrade.
                        MessageDialogWithToggle msg = openOkCancelWarning(activeShell, title, message, dontShowAgain, 
                            false, null, null);

                        // if they cancel, don't save.
                        if (msg.getReturnCode() == 0)
                        {
                            // "Don't show again" is honored only together with OK. It then turns
                            // the preference off and saves it at once.
                            if (msg.getToggleState())
                            {
                                FlexProjectCore.getDefault().getPluginPreferences().setValue(
                                    "warnBeforeUpgradingProjects", false); //$NON-NLS-1$
                                FlexProjectCore.getDefault().savePluginPreferences();
                            }
                            return Status.OK_STATUS;
                        }
                        else
                        {
                            return Status.CANCEL_STATUS;
                        }
                    }
                });
                
                // False is returned only for an explicit cancel status. Any other outcome lets the
                // caller save.
                if (status[0] != null && status[0].getSeverity() == IStatus.CANCEL)
                    return false;
            }
        }
        return true;
    }
    
    /**
     * Gets called when project is saved to disk.
     * 
     * Forces upgrade of old projects when saved.
     * 
     * @param project The project used to find an <code>IFile</code> object in which to store the settings.
     * @param monitor The progress monitor to use for the operation.
     */
    public void saveDescription(IProject project, IProgressMonitor monitor)
    {
    	// The file is written by a workspace runnable under a combined rule: modifying the file
    	// plus the preferences' save rule. AVOID_UPDATE batches resource notifications until the
    	// runnable ends.
    	if (monitor == null)
    		monitor = new NullProgressMonitor();
    	
    	IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final IFile file = project.getFile(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE);
        IWorkspaceRunnable wr = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException
			{
				try
				{
					// Checked again inside the runnable because the project may have been deleted
					// before the rule was granted.
					if (!file.getProject().exists())
						return;

					// A null stored value means isFlex3CompatibilityMode() returned the
					// preference. Writing it out explicitly keeps it, because the change flag set
					// here makes the code below delete those preference entries.
					if (isFlex3CompatibilityMode.value == null
							&& isFlex3CompatibilityMode() == true)
					{// store the value inherited from the preferences
						setFlex3CompatibilityMode(true);
					}

					PersistableSettings.writePersistenceFile(file,
							getASSettingsRoot(), monitor);

					// The stamp is read after writing so it matches the new file.
					asSettingsFileTimeStamp = file.getModificationStamp();
					
					// From here the file on disk is current, so the upgrade prompt will not show
					// again for this load.
					upgradeProjectSettingsVersion();
					// Once an SDK name has been set and written, any SDK choice left over in the
					// preferences from an upgrade is discarded.
					if (changedSDKName)
					{
						changedSDKName = false;
						preferences.deleteAllUpgradeFlexSDKs();
					}
                    if (changedFlex3CompatMode)
                    {
                        changedFlex3CompatMode = false;
                        preferences.deleteAllFlex3CompatibilitySettings();
                    }
				}
				finally
				{
					monitor.done();
				}
			}
		};
        
        try
        {
            // A missing project is skipped silently, without writing or failing.
            if (file.getProject().exists())
            {
            	ISchedulingRule rule = MultiRule.combine(workspace
                     .getRuleFactory().modifyRule(file), preferences.getSaveSchedulingRule());
                FlexWorkspaceRunner.run(wr, rule, IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
            }
        }
        catch (CoreException e)
        {
        	// A CoreException from the run is logged and rethrown as a PersistenceException naming
        	// the file.
        	FlexProjectCore.log("Error writing persistence file " + file, e); //$NON-NLS-1$
        
            throw new PersistenceException(Messages.getString("ActionScriptProjectSettings.errorMessage")  //$NON-NLS-1$
                                           + file, e);
        }
    }
    
    public long getASSettingsFileTimeStamp()
    {
    	return asSettingsFileTimeStamp;
    }

    // ------------------------------
    // Helper Methods to set defaults
    // ------------------------------
    private void initializeDefaults(boolean overrideHTMLWrapperDefault)
    {
        // A non-empty name with no main application gives the name plus
        // getDefaultApplicationExtension() as the main and only application. For example, "Foo"
        // becomes Foo.as.
        String projectName = getProjectName();
        assert(projectName != null);
        if (projectName.length() > 0)
        {
            if (getMainApplicationPath() == null)
            {
                IPath mainApplicationPath = new Path(projectName + getDefaultApplicationExtension());
                setMainApplicationPath(mainApplicationPath);
                
                setApplicationPaths(new IPath[] { mainApplicationPath });
            }
        }

        IFlexSDK sdk = getFlexSDK();
        // The compiler arguments start as "-locale " followed by the SDK's locale. getLocales
        // later parses this back.
        String additionalCompilerArgs = "-locale " + sdk.getFlexLocale();//$NON-NLS-1$
        setAdditionalCompilerArgs(additionalCompilerArgs);
        setSourcePath(new IClassPathEntry[0]);
        // getDefaultLibraryPath can be overridden, so a subclass's library path and exclusions
        // apply already during construction.
        setLibraryPath(getDefaultLibraryPath());
        setSourceAttachmentPaths(new IClassPathEntry[0]);
        setCopyDependentFiles(true);
        setUseFTEInMXComponents(false);
        setGenerateAccessibleSWF(false);
        setStrictCompile(true);
        setShowWarnings(true);
        setVerifyDigests(true);
        setRemoveUnusedRSL(sdk.getDefaultRemoveUnusedRSLs());

        setAutoRSLOrdering(true);
        setUseDebugRSLSwfs(true);

        setIncludeNetmonSwc(false);
        
        // Wrapper generation and history management are switched together: both off when the
        // caller asks to override the default, both on otherwise.
        if (overrideHTMLWrapperDefault == true)
        {
            setGenerateHTMLWrappers(false);         // no HTML wrappers by default
            setEnableHistoryManagement(false);      // disable history by default
        }
        else
        {
            setGenerateHTMLWrappers(true);          // generate html wrappers by default
            setEnableHistoryManagement(true);       // enable history by default
        }

        setHTMLPlayerVersionCheck(true);
        // The sentinel is stored instead of a concrete version. getTargetPlayerVersion resolves it
        // against the current SDK each time it is asked.
        setTargetPlayerVersion(USE_MINIMUM_PLAYER_FOR_SDK);
        setHTMLExpressInstall(true);
        setOutputFolder(new Path("bin-debug")); //$NON-NLS-1$
        setModules(new Module[0]);
        setBuildCSSFiles(new HashMap<IPath, IPath>());
        // An empty name is stored as null and also sets changedSDKName, so the first save clears
        // any upgrade SDK held in the preferences.
        setFlexSDKName(""); //$NON-NLS-1$
        setUseFlashSDK(false);
        setFlexTheme(null);
        setUseAIRConfig(getDefaultUseAIRConfigValue());
        PublishSourceSettings defaultSettings = new PublishSourceSettings();
        setPublishSourceSettings(defaultSettings);
        
        // Called last so an override sees all other defaults already in place.
        enableSpecialSettings();
    }
    
    protected void enableSpecialSettings()
    {
    	enableAdvancedTeletemetry(false);
    }

    protected String getDefaultApplicationExtension()
    {
        return ".as";   //$NON-NLS-1$
    }

    /**
     * Adds each child library of each library entry to the source attachments when it has a source
     * value and is not already listed. Existing attachments stay first. Children with no raw
     * source whose resolved path lies inside this project are skipped.
     */
    private void addDefaultSourceAttachmentPaths()
    {
        IClassPathEntry[] libraryPath = getLibraryPath();
        IClassPathEntry[] sourceAttachmentPaths = getSourceAttachmentPaths();
        List<IClassPathEntry> newSourceAttachmentPaths = new ArrayList<IClassPathEntry>();
        newSourceAttachmentPaths.addAll(Arrays.asList(sourceAttachmentPaths));
        
        for (int i = 0; i < libraryPath.length; i++)
        {
            IClassPathEntry[] children = libraryPath[i].getChildLibraries(sourceAttachmentPaths);            
            if (children != null)
            {
                for (int j = 0; j < children.length; j++)
                {
                	boolean skip = false;
                	
                	// Skip all SWCs pointing to the same project
                	String childRawSourceValue = children[j].getRawSourceValue();
                    if (childRawSourceValue == null)
                    {
                        // it may be a project local SWC
                        IPath childResolvedPath = children[j].getResolvedPath();
                        // Checked first because getProjectLocation asserts a non-empty name when
                        // no location is stored.
                        if (projLocation != null || 
                           (getProjectName() != null && getProjectName().length() > 0))
                           {
                               IPath thisProjectLocation = getProjectLocation();
                               if ((childResolvedPath != null) && (thisProjectLocation != null))
                               {
                                   // Example: with the project at /ws/Foo, a child resolved to
                                   // /ws/Foo/libs/a.swc matches 2 of 2 segments and is skipped.
                                   int matchingSegments = childResolvedPath.matchingFirstSegments(thisProjectLocation);
                                   if (matchingSegments == thisProjectLocation.segmentCount())
                                   {
                                       skip = true; 
                                   }
                               }
                           }
                    }
                    
                	if(!skip)
                	{
                    if(children[j].getSourceValue() != null && !newSourceAttachmentPaths.contains(children[j]))
                         newSourceAttachmentPaths.add(children[j]);
                }
            }
        }
        }
        setSourceAttachmentPaths(newSourceAttachmentPaths.toArray(new IClassPathEntry[newSourceAttachmentPaths.size()]));
    }


    /**
     * Default value of the AIR config setting for new projects. Subclasses may override.
     */
    protected boolean getDefaultUseAIRConfigValue()
    {
        return false;
    }
    /**
     * Subclasses can override to change the default library path of a newly created project's
     * settings. Also see {@link #getDefaultLibraryPathExclusionList()} for an alternative.
     */
    public IClassPathEntry[] getDefaultLibraryPath()
    {
        // A single SDK entry, with the default exclusion list applied.
        return new IClassPathEntry[] { getDefaultFlexSDKClassPathEntry() };
    }
    
    /**
     * Returns the default Flex SDK entry with the default exclusion list applied.
     */
    protected IFlexSDKClassPathEntry getDefaultFlexSDKClassPathEntry()
    {
        // The SDK entry gets this project as context. A null exclusion list leaves it with no
        // exclusions, and both branches return the same object.
        IFlexSDKClassPathEntry flexSDK = ClassPathEntryFactory.newFlexSDKEntry(this);
        IClassPathEntry[] exclusionList = getDefaultLibraryPathExclusionList();
        if (exclusionList != null)
        {
            for (int i = 0; i < exclusionList.length; i++)
            {
                flexSDK.addToExclusionList(exclusionList[i]);
            }
            return flexSDK;
        }
        else
        {
            return flexSDK;
        }
    }

    /**
     * Common factory method to return the path to the Flex config file.
     * @return the path to the flex-config.xml or air-config.xml file in the SDK as a project context path.
     */
    public String getFlexConfigPath()
    {
        // Project-context path of the SDK config file: air-config.xml when useAIRConfig() is set,
        // flex-config.xml otherwise.
        return useAIRConfig() ? "${PROJECT_FRAMEWORKS}/air-config.xml" : "${PROJECT_FRAMEWORKS}/flex-config.xml" ;
    }

    /**
     * Subclasses can override to change which library paths are excluded from the SDK by default.
     */
    protected IClassPathEntry[] getDefaultLibraryPathExclusionList()
    {
        // New projects reference the whole SDK but leave these libraries and the locale folder
        // out. The entries carry this project as context so they compare equal to real library
        // path entries.
        return new IClassPathEntry[] {
        	ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/framework.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/rpc.swc", this), 
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/charts.swc", this), 
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc", this), 
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/flash-integration.swc", this), 
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_charts.swc", this), 
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc", this), 
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation.swc", this), 
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_agent.swc", this), 
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_flashflexkit.swc", this), 
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/qtp.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH, "${PROJECT_FRAMEWORKS}/locale/{locale}", this),  //$NON-NLS-1$
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/netmon.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_air.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/spark.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/qtp_air.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/videoPlayer.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc", this),
            ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc", this),

        };
    }

    public IProject[] computeDynamicReferences()
    {
        // Lists the project of every library entry that refers to a library project, in library
        // path order. A null library path gives an empty array. The result feeds
        // createProjectDescription.
        IClassPathEntry[] libraryPath = getLibraryPath();
        int libraryPathLength = libraryPath != null ? libraryPath.length : 0;

        List<IProject> dynamicReferences = new ArrayList<IProject>(libraryPathLength);
        for (int i = 0; i < libraryPathLength; i++)
        {
            assert (libraryPath != null);
            IFlexLibraryProject libraryProject = libraryPath[i].getFlexLibraryProject();
            if (libraryProject != null)
            {
                dynamicReferences.add(libraryProject.getProject());
            }
        }
        return dynamicReferences.toArray(new IProject[dynamicReferences.size()]);
    }
 
    /**
     * Build the library path that the compiler uses.  This is the project's library path with the
     * Flex SDK entry replaced by its child swc libraries.
     * @return List&lt;IClassPathEntry&gt; for the library path that the compiler needs.
     */
    private List<IClassPathEntry> computeCompilerLibraryPathUnordered()
    {
        // The SDK entry is replaced, in its place, by its child libraries filtered through the
        // source attachments. Other entries keep their position. Children that come back null add
        // nothing.
        List<IClassPathEntry> retval = new ArrayList<IClassPathEntry>();
        IClassPathEntry[] libraryPath = getLibraryPath();
        if (libraryPath != null)
        {
            for (int i = 0; i < libraryPath.length; i++)
            {
                if (libraryPath[i].getKind() == IClassPathEntry.KIND_FLEX_SDK)
                {
                    IClassPathEntry[] childLibraries = libraryPath[i].getChildLibraries(getSourceAttachmentPaths());
                    if (childLibraries != null)
                    {
                        retval.addAll(Arrays.asList(childLibraries));
                    }
                }
                else
                {
                    retval.add(libraryPath[i]);
                }
            }
            return retval;
        }
        else
        {
            return retval;
        }
    }
    
    
    
    /**
     * Compute compiler library path ordered according to the computed dependency order.
     */
    public synchronized IClassPathEntry[] computeCompilerLibraryPath()
    {
    	// If settings haven't changed the cached path is still valid
        if (compilerLibraryPath != null) return compilerLibraryPath;

        // A non-null cache is returned as is. Reordering happens only with automatic RSL ordering,
        // an SDK at or above FLEX_VERSION_4, at least one library file linked as an RSL, and a
        // known dependency order. Otherwise the unordered path is cached.
        List<IClassPathEntry> libPath = computeCompilerLibraryPathUnordered();

        // With automatic RSL ordering the libraries are reordered by their dependency order.
        if (isAutoRSLOrdering())
        {
			// The SDK is found by name here, not through getFlexSDK.
			IFlexSDK sdk = FlexProjectCore.getDefault().getFlexSDKPreferences().getItem(getFlexSDKName());
		
		    if (sdk != null && sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
			{
		        try
				{
					// Maps the absolute path of each existing library file back to its entry, so
					// the dependency order strings can be turned into entries.
					Map<String, IClassPathEntry> libPathMap = new HashMap<String, IClassPathEntry>(libPath.size());
					
					boolean haveRSLs = false;
					List<File> librariesList = new ArrayList<File>(libPath.size());

					for (IClassPathEntry lib : libPath)
					{
						if (lib.getKind() == IClassPathEntry.KIND_LIBRARY_FILE)
						{
							// Combines the entry's own link type with the project default from
							// getEffectiveDefaultLinkType.
							int linkType = ProjectUtil.getEffectiveLinkType(lib, getEffectiveDefaultLinkType());
										
							if (!haveRSLs &&
							    (linkType == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL ||
							     linkType == IClassPathEntry.LINK_TYPE_RSL))
							{
							   haveRSLs = true;
							}
	
							// Only files that exist on disk take part. Missing ones keep their
							// unordered position.
							File swcFile = lib.getResolvedPath().toFile();
							if(swcFile.exists())
							{
								librariesList.add(swcFile);
								libPathMap.put(swcFile.getAbsolutePath(), lib);
							}
						}
					}
					if (haveRSLs)
					{
						// Entries named in the dependency order are moved, one by one, to the
						// front in that order. The rest keep their relative order after them.
						// Example: [A, B, C] with order [C, A] becomes [C, A, B].
						Vector<IClassPathEntry> newLibPath = new Vector<IClassPathEntry>(libPath);
						File[] libraries = librariesList.toArray(new File[librariesList.size()]);
						if(libraries.length > 0 && dependencyOrderedLibraryList != null)
						{					
							// Persist dependency order information when the Toolkit lock solution is needed
							if(ToolKitLockUtil.isTookKitLockAndDependecyInfoCacheSolutionNeeded())
							{
								DependencyOrderInfoManager dependencyOrderInfoManager = 
									DependencyOrderInfoManager.getDependencyOrderInfoManager();
								if(dependencyOrderInfoManager != null)
								{
									dependencyOrderInfoManager.addDependencyOrerInfo(getProjectName(),
																					libraries, dependencyOrderedLibraryList);
								}
							}
						
							if(dependencyOrderedLibraryList != null)
							{
								int index = 0;
								for(final String item : dependencyOrderedLibraryList)
								{
									IClassPathEntry entry = libPathMap.get(item);
									
									if(entry != null)
									{
							            newLibPath.remove(entry);
										// index advances only for entries that matched, so
										// unmatched names leave no gaps.
										newLibPath.add(index++, entry);
									}
								}
							}							
							libPath = newLibPath;
						}
					}
				}
		        catch(RuntimeException e)
		        {
		        	// Any RuntimeException during reordering is logged, and the unordered path is
		        	// cached instead.
		        	GlobalLog.log("Exception in Toolkit.getDependencyOrder().",e);
		        }
			}
        }
        // The result stays cached until the library path, the RSL ordering or the dependency order
        // changes.
        compilerLibraryPath = libPath.toArray(new IClassPathEntry[libPath.size()]);
        return compilerLibraryPath;
    }
    
    /**
     * Helper method to compute the library path as it appears to the tooling -
     * that is, the actual path to be used in editing and intelligence operations.
     * Primary difference is that the library path for the tooling use has the current 
     * theme included.
     * @return List&lt;IClassPathEntry&gt; active library path
     */
    protected List<IClassPathEntry> computeToolingLibraryPathInternal()
    {
        List<IClassPathEntry> libPath;
        // A cached compiler path is reused, in its dependency order. Otherwise the unordered path
        // is built without filling the cache.
        if (compilerLibraryPath != null)
        {
            libPath = new ArrayList<IClassPathEntry>(compilerLibraryPath.length+1);
            libPath.addAll(Arrays.asList(compilerLibraryPath));
        }
        else
        {
            libPath = computeCompilerLibraryPathUnordered();
        }
        
        // Insert active theme
        IFlexTheme theme = getFlexTheme();
        // A theme adds its main file as one more library at the end, when it has a location and
        // that file ends in .swc.
        if (theme != null && theme.getLocation(this) != null)
        {
            String strMain = theme.getMain();
            if (strMain != null && strMain.toLowerCase().endsWith(SWC))
            {
	            // Example: a theme at /themes/Dark with main Dark.swc adds the library
	            // /themes/Dark/Dark.swc.
	            String swcLoc = theme.getLocation(this).append(theme.getMain().toString()).
	                toOSString();
	            String sourceLoc = null;
	            if (theme.getSourceLocation() != null && theme.getSourceLocation().length() > 0)
	            {
	                // An SDK theme's source folder is taken relative to the SDK location, and any
	                // other theme's relative to the theme location. With no SDK, an SDK theme gets
	                // no source.
	                if (theme.isSDK())
	                {
	                    IFlexSDK flexSDK = getFlexSDK();
	                    if (flexSDK != null)
	                        sourceLoc = flexSDK.getLocation().append(theme.getSourceLocation()).toOSString();
	                }
	                else
	                    sourceLoc = theme.getLocation(this).append(theme.getSourceLocation()).toOSString();
	            }
	            IClassPathEntry swc = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, swcLoc, this);
	            if (sourceLoc != null)
	                swc.setSourceValue(sourceLoc);
	            libPath.add(swc);
            }
        }      
        
        return libPath;
    }
    
    
    public synchronized IClassPathEntry[] computeToolingLibraryPath()
    {
        // Synchronized like computeCompilerLibraryPath, so the compiler path cache is read
        // consistently.
        List<IClassPathEntry> libPath = computeToolingLibraryPathInternal();

        return libPath.toArray(new IClassPathEntry[libPath.size()]);
    }

    
    /**
     * Create a new IProjectDescription object for these settings.
     * 
     * @return IProjectDescription
     */
    public IProjectDescription createProjectDescription()
    {
    	IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProjectDescription description = workspace.newProjectDescription(getProjectName());
        // projLocation is null for a project in the default location, which the workspace treats
        // as its default.
        description.setLocation(projLocation);
        description.setDynamicReferences(computeDynamicReferences());
        return description;
    }

    // -----------
    // Fields
    // -----------
    private String projName;
    /**
     * Null when the project lives in the default location. getProjectLocation then computes that
     * location from the name.
     */
    private IPath projLocation;
    
    // -----------------
    // Various Getters
    // -----------------

    /**
     * Get the name of project from settings.
     */
    public String getProjectName()
    {
        return projName;
    }

    /**
     * Get the location on disk of the project. 
     */
    public IPath getProjectLocation()
    {
        // Falls back to the default location for the name. This requires a non-empty name, as the
        // assertions state.
        if (projLocation == null)
        {
            String projectName = getProjectName();
            assert(projectName != null && projectName.length() > 0);
            assert(ActionScriptCore.getDefaultProjectLocation(projectName) != null);
            assert(ActionScriptCore.getDefaultProjectLocation(projectName).isAbsolute());
        	return ActionScriptCore.getDefaultProjectLocation(projectName);
        }
        
        return projLocation;
    }

    void updateNameLocation(IProject project)
    {
        // Refreshes name and location from the workspace project, for example after it was renamed
        // or moved.
        projName = project.getName();
        projLocation = project.getLocation();
    }

    // ---------------------------------------------------------
    // Class fields and inner classes to implement persistability automatically
    // ---------------------------------------------------------
    
    // --------------------------------------------------------
    // Root settings fields (which appear as part of the root <actionScriptProperties> tag
    // --------------------------------------------------------

    private final IntSetting version = new IntSetting("version"); //$NON-NLS-1$
    /**
     * Root attribute that is null until generated. getProjectUUID fills it lazily, and new
     * projects get one at construction.
     */
    private StringSetting projectUUID = new StringSetting("projectUUID", null);

    /**
     * For use when cloning the project setting, we don't want two projects with the same registered UUID
     * @param uuid
     */
    public void setProjectUUID(String uuid)
    {
     	projectUUID.value = uuid;
    }
    
    /**
     * Return the current Id used to uniquely identify this project within the workspace.
     * @return the current Id used to uniquely identify this project within the workspace.
     */
    public String getProjectUUID()
    {
    	// The first read creates and stores a random UUID, so files that lack one gain it on their
    	// next save.
    	if( projectUUID.value == null)
    		projectUUID.value = UUID.randomUUID().toString();
    	
    	return projectUUID.value;
    }
    
    private final PathSetting mainAppPath = new PathSetting("mainApplicationPath", false); //$NON-NLS-1$
    public void setMainApplicationPath(IPath path)
    {
        mainAppPath.value = path;
    }
    public IPath getMainApplicationPath()
    {
        return mainAppPath.value;
    }
   
    // --------------------------------------------------------
    // <compiler> tag and its attribute settings
    // --------------------------------------------------------
    
    private final StringSetting additionalCompilerArgs = new StringSetting("additionalCompilerArguments", null); //$NON-NLS-1$
    public void setAdditionalCompilerArgs(String args)
    {
        // Any change of the arguments also drops the parsed locales, because getLocales derives
        // them from this string.
        additionalCompilerArgs.value = args;
        
        //invalidate locales
        locales = null;
    }
    public String getAdditionalCompilerArgs()
    {
        // A missing attribute reads back as an empty string, never null.
        if (additionalCompilerArgs.value == null)
        {
            return "";
        }
        return additionalCompilerArgs.value;
    }

    // -------------------------------------------
    // <compiler> bool value attributes
    // -------------------------------------------

    private final BoolSetting isCopyingDependentFiles = new BoolSetting("copyDependentFiles"); //$NON-NLS-1$
    public void setCopyDependentFiles(boolean is)
    {
        isCopyingDependentFiles.value = is;
    }
    public boolean isCopyDependentFiles()
    {
        return isCopyingDependentFiles.value;
    }

    private final BoolSetting isFTEInMXComponents = new BoolSetting("fteInMXComponents"); //$NON-NLS-1$
    public void setUseFTEInMXComponents(boolean is)
    {
        isFTEInMXComponents.value = is;
    }
    public boolean isUseFTEInMXComponents()
    {
        return isFTEInMXComponents.value;
    }

    private final BoolSetting isGenerateAccessibleSWF = new BoolSetting("generateAccessible"); //$NON-NLS-1$
    public void setGenerateAccessibleSWF(boolean is)
    {
        isGenerateAccessibleSWF.value = is;
    }
    public boolean isGenerateAccessibleSWF()
    {
        return isGenerateAccessibleSWF.value;
    }

    private final BoolSetting isStrictCompile = new BoolSetting("strict"); //$NON-NLS-1$
    public void setStrictCompile(boolean is)
    {
        isStrictCompile.value = is;
    }
    public boolean isStrictCompile()
    {
        return isStrictCompile.value;
    }

    private final BoolSetting isShowWarnings =  new BoolSetting("warn"); //$NON-NLS-1$
    public void setShowWarnings(boolean is)
    {
        isShowWarnings.value = is;
    }
    public boolean isShowWarnings()
    {
        return isShowWarnings.value;
    }
    
    private final BoolSetting isIncludeNetmonSwc =  new BoolSetting("includeNetmonSwc"); //$NON-NLS-1$
    public void setIncludeNetmonSwc(boolean is)
    {
    	isIncludeNetmonSwc.value = is;
    }
    public boolean isIncludeNetmonSwc()
    {
    	return isIncludeNetmonSwc.value;
    }

    private final BoolSetting isVerifyDigests =  new BoolSetting("verifyDigests", true); //$NON-NLS-1$
    public void setVerifyDigests(boolean is)
    {
        isVerifyDigests.value = is;
    }
    public boolean isVerifyDigests()
    {
        return isVerifyDigests.value;
    }
    
    private final BoolSetting isRemoveUnusedRSL =  new BoolSetting("removeUnusedRSL", true); //$NON-NLS-1$
    public void setRemoveUnusedRSL(boolean is)
    {
    	isRemoveUnusedRSL.value = is;
    }
    public boolean isRemoveUnusedRSL()
    {
    	return isRemoveUnusedRSL.value;
    }
    
    /**
     * Stored as a string so there are three states: "true", "false", or null for not set, in which
     * case the preference applies.
     */
    private final StringSetting isFlex3CompatibilityMode =  new StringSetting("flex3CompatMode", null); //$NON-NLS-1$
    private boolean changedFlex3CompatMode = false;
    public void setFlex3CompatibilityMode(boolean is)
    {
    	isFlex3CompatibilityMode.value = is ? "true" : "false";
    	// Marks the preference copy as stale, so the next save deletes it after writing this
    	// explicit value.
    	changedFlex3CompatMode = true;
    }  
    public boolean isFlex3CompatibilityMode()
    {
    	// An explicit value in the file wins. Otherwise the preference applies, and false when
    	// neither is set.
    	if(isFlex3CompatibilityMode != null && isFlex3CompatibilityMode.value != null)
    	{// if set returning it. else will fall through.
    		return isFlex3CompatibilityMode.value.equalsIgnoreCase("true");
    	}
        Boolean retVal = preferences.getUseFlex3CompatibilityMode();
        if(retVal!=null )
        	return retVal;
        return false;
    }

    private final BoolSetting isUseDebugRSLSwfs =  new BoolSetting("useDebugRSLSwfs", true); //$NON-NLS-1$
    public void setUseDebugRSLSwfs(boolean use)
    {
        isUseDebugRSLSwfs.value = use;
    }
    public boolean isUseDebugRSLSwfs()
    {
        return isUseDebugRSLSwfs.value;
    }
    
    private final BoolSetting isAutoRSLOrdering =  new BoolSetting("autoRSLOrdering", true); //$NON-NLS-1$
    public void setAutoRSLOrdering(boolean auto)
    {
	    // Caches are dropped only on an actual change, because the ordering decides whether
	    // computeCompilerLibraryPath reorders.
	    boolean oldValue = isAutoRSLOrdering.value;
    	isAutoRSLOrdering.value = auto;
	    if (oldValue != isAutoRSLOrdering.value)
	    	invalidateLibraryPathCaches();
    }
    public boolean isAutoRSLOrdering()
    {
	    return isAutoRSLOrdering.value;
    }

    // --------------------------------------------------------
    // <html> bool value attributes
    // --------------------------------------------------------

    private final BoolSetting isGenerateHTMLWrappers = new BoolSetting("htmlGenerate"); //$NON-NLS-1$
    public void setGenerateHTMLWrappers(boolean is)
    {
        isGenerateHTMLWrappers.value = is;
    }
    public boolean isGenerateHTMLWrappers()
    {
        return isGenerateHTMLWrappers.value;
    }

    private final BoolSetting isHTMLPlayerVersionCheck = new BoolSetting("htmlPlayerVersionCheck"); //$NON-NLS-1$
    public void setHTMLPlayerVersionCheck(boolean is)
    {
        isHTMLPlayerVersionCheck.value = is;
    }
    public boolean isHTMLPlayerVersionCheck()
    {
        return isHTMLPlayerVersionCheck.value;
    }
    
    private class PlayerVersionSetting extends AttrSetting
    {
        /**
         * Shared by minHTMLPlayerVersion, which is read but never written, and
         * targetPlayerVersion, which defaults to the SDK-minimum sentinel when absent. A missing
         * htmlPlayerVersion attribute leaves the value unchanged.
         */
        public FlashPlayerVersion value;
        PlayerVersionSetting(String name)
        {
            super(name);
        }
        @Override
        public void write(Element parent)
        {
            // htmlPlayerVersion is read but no longer written.
            if (name.equals("htmlPlayerVersion"))
                return;
            // The value must be non-null when written, because toString is called on it.
            String strVal = value.toString('.',  true, false);
            parent.setAttribute(name, strVal);
        }
        @Override
        public void read(Element parent)
        {
            if (parent.hasAttribute(name))
            {
                value = new FlashPlayerVersion(parent.getAttribute(name));
            }
            else if (name.equals("targetPlayerVersion"))
            {
            	// If targetPlayerVersion not defined, use the minimum player from the SDK.
            	value = USE_MINIMUM_PLAYER_FOR_SDK;
            }
        }

        /**
         * Copies the reference only.
         */
        public void copyTo(AttrSetting dest)
        {
            ((PlayerVersionSetting)dest).value = value;
        }
    };
    private final PlayerVersionSetting minHTMLPlayerVersion = new PlayerVersionSetting("htmlPlayerVersion"); //$NON-NLS-1$
    private final PlayerVersionSetting targetPlayerVersion = new PlayerVersionSetting("targetPlayerVersion");
    public void setTargetPlayerVersion(FlashPlayerVersion ver)
    {
        targetPlayerVersion.value = ver;
    }
    
    public FlashPlayerVersion getTargetPlayerVersion()
    {
    	// The sentinel is resolved against the SDK. With no SDK the result is
    	// FLASH_PLAYER_VERSION_30. Otherwise it is the SDK's AIR or plain target, depending on
    	// useAIRConfig. Any explicit value is returned unchanged.
    	if(targetPlayerVersion.value.compareTo(USE_MINIMUM_PLAYER_FOR_SDK) == 0)
    	{
    		FlashPlayerVersion version = null;
    		IFlexSDK sdk = getFlexSDK();

    		if (sdk == null)
    			return FlexProjectConstants.FLASH_PLAYER_VERSION_30;
    		if (useAIRConfig())
    		{
    			version = getAirTargetPlayerVersionFromSDK(sdk);
    		}
    		else
    		{
    			version = sdk.getTargetPlayerVersion();
    		}
    		// When the SDK names no target, AIR projects fall back by SDK version. Example: an SDK
    		// at or above FLEX_VERSION_450 gives DEFAULT_TARGET_PLAYER_VERSION_AIR_2_5. Other
    		// projects get FLASH_PLAYER_VERSION_30.
    		if (version == null)
    		{
    			if(useAIRConfig())
    			{
    				if(sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
    					return FlexProjectConstants.DEFAULT_TARGET_PLAYER_VERSION_AIR_2_5;
    				else if(sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_320) >= 0)
    					return FlexProjectConstants.DEFAULT_TARGET_PLAYER_VERSION_AIR_1_5;
    				else
    					return FlexProjectConstants.DEFAULT_TARGET_PLAYER_VERSION_AIR_1_1;
    			}
    			return FlexProjectConstants.FLASH_PLAYER_VERSION_30; 
    		}
    		return version;
    	}
    	else
    		return targetPlayerVersion.value;
    }
    
    public boolean isUseMinimumPlayerVersionForSDK()
    {
    	// True while the stored value is the sentinel, even though getTargetPlayerVersion reports
    	// a concrete version.
    	if(targetPlayerVersion.value.compareTo(USE_MINIMUM_PLAYER_FOR_SDK) == 0)
    		return true;
    	return false;
    }
    
    public FlashPlayerVersion getAirTargetPlayerVersionFromSDK(IFlexSDK sdk)
    {
    	return sdk.getAirTargetPlayerVersion(false);
    }
    
    private final BoolSetting isHTMLExpressInstall = new BoolSetting("htmlExpressInstall"); //$NON-NLS-1$
    public void setHTMLExpressInstall(boolean is)
    {
        isHTMLExpressInstall.value = is;
    }
    public boolean isHTMLExpressInstall()
    {
        return isHTMLExpressInstall.value;
    }
    
    private final BoolSetting isEnableHistoryManagement = new BoolSetting("htmlHistoryManagement"); //$NON-NLS-1$
    public void setEnableHistoryManagement(boolean is)
    {
        isEnableHistoryManagement.value = is;
    }
    public boolean isEnableHistoryManagement()
    {
        return isEnableHistoryManagement.value;
    }
    
    // -------------------------------------------
    // <html> string value attributes
    // -------------------------------------------

    private final StringSetting rootURL = new StringSetting("rootURL", null); //$NON-NLS-1$
    public void setRootURL(String url)
    {
        rootURL.value = url;
    }
    public String getRootURL()
    {
        return rootURL.value;
    }

    // --------------------------------------------------------
    // <sourceFolder> tag and its attribute settings
    // --------------------------------------------------------
    public void setSourceFolder(IPath folder)
    {
        // Same stored value as setMainSourceFolder, under a second name.
        setMainSourceFolder(folder);
    }
    public IPath getSourceFolder()
    {
        return getMainSourceFolder();
    }
    private final PathSetting sourceFolder = new PathSetting("sourceFolderPath", true); //$NON-NLS-1$
    public void setMainSourceFolder(IPath folder)
    {
        sourceFolder.value = folder;
    }
    public IPath getMainSourceFolder()
    {
        return sourceFolder.value;
    }

    // ----------------------------------------------------------
    // <flexSDK> tag and its atribute settings
    // ----------------------------------------------------------
   
    private final StringSetting flexSDKName = new StringSetting("flexSDK", null); //$NON-NLS-1$
    private boolean changedSDKName = false;
    public void setFlexSDKName(String sdkName)
    {
        // An empty name is stored as null, which makes getFlexSDKName fall back to the
        // preferences. A null argument is not accepted; pass "" to clear.
        if (sdkName.length() == 0)
            sdkName = null;
        flexSDKName.value = sdkName;
        changedSDKName = true;
    }
    public String getFlexSDKName()
    {
    	// The stored name wins. Otherwise the preferred upgrade SDK is used, and "" when there is
    	// none, so the result is never null.
    	if(flexSDKName.value != null && flexSDKName.value != null)
    		return flexSDKName.value;
        String retval = null;
        retval = preferences.getUpgradeFlexSDK();
        return retval == null ? "" : retval; //$NON-NLS-1$
    }
    public IFlexSDK getFlexSDK()
    {
        // The Flash SDK flag overrides any SDK name.
        if (getUseFlashSDK())
            return FlexProjectCore.getDefault().getFlexSDKPreferences().getDefaultFlashSDK();
        else
            return FlexProjectCore.getDefault().getFlexSDKPreferences().getItem(getFlexSDKName());
    }

    private final BoolSetting useFlashSDK = new BoolSetting("useFlashSDK"); //$NON-NLS-1$
    public void setUseFlashSDK(boolean flashSDK)
    {
        useFlashSDK.value = flashSDK;
    }

    public boolean getUseFlashSDK()
    {
        return useFlashSDK.value;
    }
    
    private final BoolSetting useAIRConfig = new BoolSetting("useApolloConfig"); //$NON-NLS-1$
    /**
     * Indicates that this project is set up for Adobe AIR projects.  Adobe AIR and "Apollo" and are used
     * interchangeably here.
     */
    public void setUseAIRConfig(boolean useAIR)
    {
        useAIRConfig.value = useAIR;
    }

    public boolean useAIRConfig()
    {
        return useAIRConfig.value;
        
    }

    public boolean canChangeSDKConfig()
    {
    	return false;
    }

    private final BoolSetting isAdvancedTeletemetryNeeded = new BoolSetting("advancedTelemetry", false);
    public void enableAdvancedTeletemetry(boolean advancedTelemetryNeeded)
    {
    	isAdvancedTeletemetryNeeded.value = advancedTelemetryNeeded;
    }
    
    public boolean isAdvancedTeletemetryEnabled()
    {
    	return isAdvancedTeletemetryNeeded.value;
    }
    
    private final StringSetting advancedTelemetryPassword = new StringSetting("advancedTelemetryPassword", null);
    public void setAdvancedTelemetryPassword(String password)
    {
    	advancedTelemetryPassword.value = password;    	
    }
    
    public String getAdvancedTelemetryPassword()
    {
    	return advancedTelemetryPassword.value;
    }
    
    
    // --------------------------------------------------------
    // <flashCatalyst> tag and its attribute settings
    // --------------------------------------------------------
    
    private final BoolSetting isValidateFlashCatalystCompatibility = new BoolSetting("validateFlashCatalystCompatibility");
    /**
     * Optional container holding one attribute.
     */
    private final ContainerTag flashCatalystSettings = 
    	new OptionalContainerTag("flashCatalyst", 
    			new AttrSetting[] { isValidateFlashCatalystCompatibility }, 
    			new TagSetting[] {});

    public boolean isValidateFlashCatalystCompatibility()
    {
        return isValidateFlashCatalystCompatibility.value;
    }

    public void setValidateFlashCatalystCompatibility(boolean validate)
    {
        isValidateFlashCatalystCompatibility.value = validate;
    }

    // ----------------------------------------------------------
    // main tag settings
    // ----------------------------------------------------------
    private final PathSetting outputFolder = new PathSetting("outputFolderPath", true); //$NON-NLS-1$
    /**
     * Null for a folder inside the project. For a linked folder it holds the external location,
     * possibly with variables, while outputFolder holds the link name.
     */
    private final PathSetting outputFolderLocation = new PathSetting("outputFolderLocation", true);
    public void setOutputFolder(IPath folderPath)
    {
        // Choosing a project-local folder drops any linked location.
        outputFolder.value = folderPath;
        outputFolderLocation.value = null;
    }
    public void setOutputFolder(IPath extPath, String linkName)
    {
        // The link name becomes a one-segment path inside the project.
        outputFolder.value = new Path(linkName);
        outputFolderLocation.value = extPath;
    }
    public IPath getOutputFolder()
    {
        return outputFolder.value;
    }
    public IPath getAbsoluteOutputFolder()
    {
        // Example: a local folder bin-debug in a project at /ws/Foo gives /ws/Foo/bin-debug. A
        // linked location first has project variables resolved, then workspace path variables.
        IPath folder = outputFolderLocation.value;
        if (folder == null)
        {
             if (outputFolder.value == null)
            	 return null;
             else if (outputFolder.value.isAbsolute())
                return outputFolder.value;
             else
                return getProjectLocation().append(outputFolder.value);
        }
        else
        {
            folder = PathVariableResolver.resolvePath(folder, this);
            folder = ResourcesPlugin.getWorkspace().getPathVariableManager().resolvePath(folder);
        }
        return folder;
    }
    public IPath getUnresolvedOutputFolderPath()
    {
    	return outputFolderLocation.value;
    }
    public boolean isLocalOutputFolder()
    {
    	// Local means no linked location is stored.
    	if (outputFolderLocation.value == null)
    		return true;
    	else
    		return false;
    }

    
    // ----------------------------------------------------------
    // <compilerSourcePath> tag
    // ----------------------------------------------------------

    private final ClassPathSetting sourcePath =  new ClassPathSetting("compilerSourcePath", "compilerSourcePathEntry", this); //$NON-NLS-1$ //$NON-NLS-2$
    public void setSourcePath(IClassPathEntry[] classPath)
    {
        // The array is stored as given, and each entry's context is set to this project.
        sourcePath.value = classPath;
        setContextOfClassPathEntries(sourcePath.value, this);
    }
    public IClassPathEntry[] getSourcePath()
    {
        return sourcePath.value;
    }
    
    // ----------------------------------------------------------
    // <libraryPath> tag
    // ----------------------------------------------------------

    private final ClassPathSetting libraryPath = new ClassPathSetting("libraryPath", "libraryPathEntry", 0, this);   //$NON-NLS-1$ //$NON-NLS-2$
    public void setLibraryPath(IClassPathEntry[] libPath)
    {
    	// The old array is kept only so it can be compared with the new one.
    	IClassPathEntry[] oldLibPath = libraryPath.value;
    	libraryPath.value = libPath;
        setContextOfClassPathEntries(libraryPath.value, this);
    	// Caches are dropped only when the arrays differ element by element. Passing back the same
    	// array after editing it in place compares it with itself and keeps the caches.
    	if(libraryPathsDiffer(libPath, oldLibPath))
    		invalidateLibraryPathCaches();
    }
    public IClassPathEntry[] getLibraryPath()
    {
        return libraryPath.value;
    }
    
    private void setContextOfClassPathEntries(IClassPathEntry[] entries, IActionScriptProjectSettings context)
    {
        // A null array is accepted and left as is.
        if (entries != null)
        {
            for (int i = 0; i < entries.length; i++)
            {
				entries[i].setContext(context);
            }
        }
    }

    // ----------------------------------------------------------
    // <sourceAttachmentPath> tag
    private final SourceAttachmentSetting sourceAttachmentPath = new SourceAttachmentSetting("sourceAttachmentPath", "sourceAttachmentPathEntry", this); 
    public void setSourceAttachmentPaths(IClassPathEntry[] srcPath)   
    {
        // Stored as given. Unlike setLibraryPath, entry context and caches are not touched.
        sourceAttachmentPath.value = srcPath;
    }
    public IClassPathEntry[] getSourceAttachmentPaths()
    {
        return sourceAttachmentPath.value;
    }   
    
    private class ThemeSetting extends TagSetting
    {
		/**
		 * The theme element is written only when a theme is set. Reading looks the theme up again
		 * by its stored location, so a theme that can no longer be found reads back as null. A
		 * missing element leaves the value unchanged.
		 */
		public IFlexTheme value;
		
		ThemeSetting(String theme)
		{
			super(theme);
		}
		
		public String themeIsDefault = "themeIsDefault";
	    public String themeIsSDK = "themeIsSDK";
	    public String themeLocation = "themeLocation";
		@Override
		public void write(Element parent)
		{
			if (value != null)
			{
               Element elem = parent.getOwnerDocument()
               .createElement(name);
               parent.appendChild(elem);

			        	
			    if (value.isDefault())
			    	elem.setAttribute(themeIsDefault, "true");
				else
					elem.setAttribute(themeIsDefault, "false");
				
				if (value.isSDK())
				    elem.setAttribute(themeIsSDK, "true");
				else
					elem.setAttribute(themeIsSDK, "false");
				// The unresolved location is written, so path variables survive the round trip.
				elem.setAttribute(themeLocation, value.getUnresolvedLocation().toString());
			}
		}

		@Override
		public void read(Element parent)
		{
		    IFlexTheme theme = null;
		    NodeList list = parent.getElementsByTagName(name);
		    if (list.getLength() != 0)
		    {
		    	Element themeNode = (Element) list.item(0);    	
		    	String location = themeNode.getAttribute("themeLocation");
			 	boolean isSdk = true;
		    	// Any value other than "true", including a missing attribute, means the theme is
		    	// not from the SDK.
		    	if (themeNode.getAttribute(themeIsSDK).equals("true"))
		    	{
		    		isSdk = true;
		    	}
		    	else
		    		isSdk = false;
		    	theme = getTheme(location, isSdk);
		    	if (theme != null)
		    	{
			    	// The default flag is applied by casting to FlexTheme, which assumes that is
			    	// the concrete type returned.
			    	if (themeNode.getAttribute(themeIsDefault).equals("true"))
			    	{
			    		((FlexTheme)theme).setDefault(true);
			    	}
			    	else
			    		((FlexTheme)theme).setDefault(false);	    		
		    	}
				value = theme;
		    }	
		}

		@Override
		public void copyTo(TagSetting dest)
		{
			((ThemeSetting)dest).value = value;
		}
	
        /* Searches for the theme among the SDK themes or among the project specific themes.
         * Returns the theme if found; null otherwise.
         */
        private IFlexTheme getTheme(String location, boolean isSDK)
        {
            try
            {
                // SDK themes are matched by resolved location among the SDK's themes. Other themes
                // are loaded from metadata.xml in their resolved folder. Any exception is logged
                // and yields null.
                if (location == null)
                {
                    return null;
                }
                
                if (isSDK)
                {
                    ArrayList<IFlexTheme> sdkThemes = FlexThemeUtility.getSDKThemes(ActionScriptProjectSettings.this, true);
                    if (sdkThemes == null)
                        return null;
                    return filterOnLocation(sdkThemes.toArray(new IFlexTheme[0]), location);
                }
                else
                {
                    IPath absPath = new Path(location);
                    absPath = PathVariableResolver.resolvePath(absPath, ActionScriptProjectSettings.this);
                    absPath = absPath.append("metadata.xml");
                    return FlexThemeUtility.getThemeFromMetadata(absPath.toOSString(),
                                                                    ActionScriptProjectSettings.this);
                }
            }
            catch (Exception e)
            {
                GlobalLog.log("Could not fetch details for the theme " + location, e);
                return null;
            }
        }

        private IFlexTheme filterOnLocation(IFlexTheme[] themes, String location)
        {
            for (int i=0; i < themes.length; i++)
            {
                IPath loc = themes[i].getLocation(ActionScriptProjectSettings.this);
                // The stored location is resolved with this project's variables, and the first
                // theme whose location equals it wins.
                IPath currentLoc = PathVariableResolver.resolvePath(new Path(location), ActionScriptProjectSettings.this);
                if (loc != null && loc.equals(currentLoc))
                    return themes[i];
            }
            return null;
        }
    }
    
    private final ThemeSetting theme = new ThemeSetting("theme");
	public void setFlexTheme(IFlexTheme currentTheme)
	{
		theme.value = currentTheme;
	}
	public IFlexTheme getFlexTheme()
	{
		return theme.value;
	}
	
	private final BoolSetting analyticsEnabled = new BoolSetting("analytics");
	/**
	 * Root attribute for analytics. enableAnalytics sets it to true and disableAnalytics to false.
	 */
	public void enableAnalytics()
	{
        if(analyticsEnabled != null)
		    analyticsEnabled.value = true;
	}
	public void disableAnalytics()
	{
		analyticsEnabled.value = false;
	}
    public boolean isAnalyticsEnabled()
    {
        if (analyticsEnabled == null)
            return false;

        return analyticsEnabled.value;
    }
        
    // ----------------------------------------------------------
    // <applications> tag (contains <application> subtags per application) and
    //		accessors for subelements
    // ----------------------------------------------------------

    protected class ApplicationsSetting extends RepeatingSetting
    {
        /**
         * Insertion order follows the file or setApplicationPaths, and getApplicationPaths returns
         * keys in that order. The map is null until one of them has run.
         */
        public LinkedHashMap<IPath,AppSettings> mapAppPathToSettings;
        private Iterator<Map.Entry<IPath,AppSettings>> iterator;
        public ApplicationsSetting()
        {
            super("applications", "application", false); //$NON-NLS-1$ //$NON-NLS-2$
        }
        @Override
        protected AttrSetting[] getAttributes()
        {
            return new AttrSetting[] { itemPath };
        }
        @Override
        protected TagSetting[] getTags()
        {
            // isAIR checks the workspace project's nature, so airExcludes is read and written only
            // for AIR projects that exist in the workspace.
            if (isAIR())
                return new TagSetting[] { airExcludes };
            else
                return new TagSetting[0];
        }

        PathSetting itemPath = new PathSetting("path", false); //$NON-NLS-1$
        PathArraySetting airExcludes = new PathArraySetting("airExcludes", "airExclude", true); //$NON-NLS-1$ //$NON-NLS-2$
        @Override
        protected void afterReadItem()
        {
            AppSettings perAppSettings = new AppSettings();
            
            if (isAIR())
            {
                for (IPath path : airExcludes.value)
                    perAppSettings.airExclude.add(path);
            }
            
            // A duplicate path in the file replaces the earlier entry's settings.
            mapAppPathToSettings.put(itemPath.value, perAppSettings);
        }
        @Override
        protected boolean beforeWriteItem()
        {
            // Each call moves one map entry into the attribute settings for writing. Returning
            // false ends the element list.
            if (iterator.hasNext())
            {
                Map.Entry<IPath,AppSettings> mapEntry = iterator.next();
                itemPath.value = mapEntry.getKey();
                
                if (isAIR())
                    airExcludes.value = mapEntry.getValue().airExclude.toArray(new IPath[0]);
                return true;
            }
            return false;
        }
        @Override
        protected void beginRead(int items)
        {
            mapAppPathToSettings = new LinkedHashMap<IPath,AppSettings>(items);
        }
        @Override
        protected void beginWrite()
        {
            iterator = mapAppPathToSettings.entrySet().iterator();
        }
        @Override
        public void copyTo(TagSetting dest)
        {
        	// The copy gets its own map and cloned AppSettings, so exclusion edits do not leak
        	// between clones.
        	ApplicationsSetting asdest = ((ApplicationsSetting)dest);
        	asdest.mapAppPathToSettings = new LinkedHashMap<IPath,AppSettings>();
        	for (Map.Entry<IPath,AppSettings> entry : mapAppPathToSettings.entrySet())
        	{
        		asdest.mapAppPathToSettings.put(entry.getKey(), entry.getValue().clone());
        	}
        }
    }
    protected ApplicationsSetting applicationPaths = new ApplicationsSetting();
    
	public void setApplicationPaths(IPath[] paths)
	{
        // Paths that are kept keep their AppSettings, new paths get empty ones, and missing ones
        // are dropped. Example: old {A, B} with new [B, C] keeps B's excludes, gives C none and
        // drops A.
        Map<IPath,AppSettings> oldMap = applicationPaths.mapAppPathToSettings;
        applicationPaths.mapAppPathToSettings = new LinkedHashMap<IPath,AppSettings>();
        for (IPath path : paths)
        {
            AppSettings settings = oldMap != null ? oldMap.get(path) : null;
            if (settings == null)
                settings = new AppSettings();
            applicationPaths.mapAppPathToSettings.put(path, settings);
        }
	}
	
	public IPath[] getApplicationPaths()
	{
		// Requires the map to exist, created either by reading the file or by setApplicationPaths.
		return applicationPaths.mapAppPathToSettings.keySet().toArray(new IPath[0]);
	}

    // ----------------------------------------------------------
    // <workers> tag (contains <worker> subtags per worker) and
    //		accessors for subelements
    // ----------------------------------------------------------
	protected class WorkersSetting extends RepeatingSetting
    {
        public ArrayList<IActionScriptWorker> workers;
        /**
         * Stored as an attribute on the workers element itself, outside the repeated items, so
         * read and write handle it after the superclass.
         */
        public String workerManagerFilePath;
        private Iterator<IActionScriptWorker> iterator;
        public WorkersSetting()
        {
            super("workers", "worker", true); //$NON-NLS-1$ //$NON-NLS-2$
            workers = new ArrayList<IActionScriptWorker>();
            iterator = workers.iterator();
            this.workerManagerFilePath = null;
        }
        @Override
        protected AttrSetting[] getAttributes()
        {
            return new AttrSetting[] { itemPath, embedWorker };
        }

        PathSetting itemPath = new PathSetting("path", false); //$NON-NLS-1$
        BoolSetting embedWorker =  new BoolSetting("embed", true); //$NON-NLS-1$
        
        public void read(Element parent)
        {
        	super.read(parent);
        	// After the items are read, the same element is found again for its manager file
        	// attribute, which stays unchanged when absent.
        	Element workersElement = TagSetting.getOptionalSingleElement(parent, "workers");
        	if (workersElement != null) 
        	{
        		if (workersElement.hasAttribute("managerFilePath")) 
        		{
        			this.workerManagerFilePath = workersElement.getAttribute("managerFilePath");
        		}
        	}
        }
        
        public void write(Element parent)
        {
        	super.write(parent);
        	// The superclass writes the element first, and the attribute is then added to it. A
        	// null or empty path writes no attribute.
        	if (this.workerManagerFilePath != null && this.workerManagerFilePath.length() > 0) 
        	{
        		Element workersElement = TagSetting.getOptionalSingleElement(parent, "workers");
        		if (workersElement != null) 
        		{
        			workersElement.setAttribute("managerFilePath", workerManagerFilePath);
        		}        		
        	}
        }
                
        
        @Override
        protected void afterReadItem()
        {
            // Each worker element becomes a worker built from its path and embed flag.
            workers.add(new ActionScriptWorker(itemPath.value, embedWorker.value));
        }
        @Override
        protected boolean beforeWriteItem()
        {
            if (iterator.hasNext())
            {
                IActionScriptWorker nextWorker = iterator.next();
                
                itemPath.value = nextWorker.getSourcePath();
                embedWorker.value = nextWorker.isEmbed();
                
                return true;
            }
            return false;
        }
        @Override
        protected void beginRead(int items)
        {
            workers = new ArrayList<IActionScriptWorker>(items);
        }
        @Override
        protected void beginWrite()
        {
            iterator = workers.iterator();
        }
        @Override
        public void copyTo(TagSetting dest)
        {
        	WorkersSetting asdest = ((WorkersSetting)dest);
        	asdest.workers = new ArrayList<IActionScriptWorker>();
        	for (IActionScriptWorker entry : workers)
        	{
        		asdest.workers.add(entry.clone());
        	}
        	asdest.workerManagerFilePath = this.workerManagerFilePath;
        }
    }
    
    WorkersSetting workerSetting = new WorkersSetting();

    @Override
    public void setWorkers(IActionScriptWorker[] workers) 
    {
    	// The list is new but the workers are the caller's objects.
    	workerSetting.workers = new ArrayList<IActionScriptWorker>();
        for (IActionScriptWorker worker : workers)
        	workerSetting.workers.add(worker);
    }

    @Override
    public IActionScriptWorker[] getWorkers() 
    {
    	if (workerSetting.workers != null)
    		return workerSetting.workers.toArray(new IActionScriptWorker[0]);
    	return new IActionScriptWorker[0];
    }
    
    @Override
    public String getWorkerManagerFilePath() 
    {
    	return this.workerSetting.workerManagerFilePath;
    }
    
    @Override
    public void setWorkerManagerFilePath(String filePath) 
    {
    	// Null or empty values are ignored, so this setter cannot clear a path once set.
    	if (filePath != null && filePath.length() > 0)
    		this.workerSetting.workerManagerFilePath = filePath;
    }
    
    @Override
    public void setAirExcludePaths(IPath app, IPath[] paths)
    {
        // Only applications already in the map can get exclusions. An unknown path is logged and
        // ignored.
        AppSettings appSettings = applicationPaths.mapAppPathToSettings.get(app);
        if (appSettings != null)
        {
            appSettings.airExclude.clear();
            appSettings.airExclude.addAll(Arrays.asList(paths));
        }
        else
        {
        	GlobalLog.log("Internal error: setting air exclude path of an app that is not in our app list: " + app, null); //$NON-NLS-1$
        }
    }
    
    public IPath[] getAirExcludePaths(IPath app)
    {
        // An unknown application gets an empty array.
        AppSettings appSettings = applicationPaths.mapAppPathToSettings.get(app);
        if (appSettings != null)
            return appSettings.airExclude.toArray(new IPath[0]);
        else
            return new IPath[0];
    }

    // ----------------------------------------------------------
    // <modules> tag (contains <module> subtags per application) and
    //		accessors for subelements
    // ----------------------------------------------------------
    private static class ModulesSetting extends RepeatingSetting
    {
        ModulesSetting()
        {
        super("modules", "module", true); //$NON-NLS-1$ //$NON-NLS-2$
        }
        private final PathSetting sourceModule = new PathSetting("sourcePath", false); //$NON-NLS-1$
        private final PathSetting outputSwf = new PathSetting("destPath", false); //$NON-NLS-1$
        private final BoolSetting optimizeEnabled = new BoolSetting("optimize"); //$NON-NLS-1$
        private final PathSetting optimizationContext = new PathSetting("application", true); //$NON-NLS-1$
        private Module[] value;
        /**
         * One counter serves both as the fill position while reading and the next module while
         * writing. beginRead and beginWrite reset it.
         */
        private int i;
        @Override
        protected AttrSetting[] getAttributes()
        {
            return new AttrSetting[]{ sourceModule, outputSwf, optimizeEnabled, optimizationContext };
        }
        @Override
        protected void beginRead(int nItems)
        {
            // The array is sized from the element count, and afterReadItem fills it in document
            // order.
            value = new Module[nItems];
            i = 0;
        }
        @Override
        protected void afterReadItem()
        {
            value[i] = new Module(sourceModule.value, outputSwf.value,
                                  optimizeEnabled.value, optimizationContext.value);
            ++i;
        }
        @Override
        protected void beginWrite()
        {
            i = 0;
        }
        @Override
        protected boolean beforeWriteItem()
        {
            // Writing stops at the end of the array, which must be non-null by then: set by
            // setModules or by reading.
            if (i == value.length)
                return false;

            sourceModule.value = value[i].getModuleSource();
            outputSwf.value = value[i].getOutputSwf();
            optimizeEnabled.value = value[i].isOptimizeEnabled();
            optimizationContext.value = value[i].getOptimizationContext();

            ++i;
            return true;
        }
        public void copyTo(TagSetting dest)
        {
            // The copy holds cloned modules.
            Module[] destValue = new Module[value.length];
            for (int i = 0; i < value.length; ++i)
            {
                destValue[i] = value[i].clone();
            }
            ((ModulesSetting)dest).value = destValue;
        }
    }
    private final ModulesSetting modules = new ModulesSetting();
    public Module[] getModules()
    {
        return modules.value;
    }

    public void setModules(Module[] value)
    {
        if (modules == null)
            throw new IllegalArgumentException();
        // The array is stored as given, not copied.
        modules.value = value;
    }

    // ----------------------------------------------------------
    // <buildCSSFiles> tag (contains <buildCSSFileEntry> tags per entry) and
    //		accessors for subelements
    // ----------------------------------------------------------
    private static class BuildCSSFilesSetting extends RepeatingSetting
    {
        BuildCSSFilesSetting()
        {
            super("buildCSSFiles", "buildCSSFileEntry", true); //$NON-NLS-1$ //$NON-NLS-2$
        }
        @Override
        protected AttrSetting[] getAttributes()
        {
            return new AttrSetting[] { sourcePath, destPath };
        }
        private final PathSetting sourcePath = new PathSetting("sourcePath", false); //$NON-NLS-1$
        private final PathSetting destPath = new PathSetting("destPath", false); //$NON-NLS-1$
        /**
         * A HashMap, so modules are written in hash order rather than insertion order. A duplicate
         * source path in the file keeps the last destination.
         */
        private Map<IPath,IPath> value;
        private Iterator<Map.Entry<IPath,IPath>> iterator;
        @Override
        protected void beginWrite()
        {
            iterator = value.entrySet().iterator();
        }
        @Override
        protected boolean beforeWriteItem()
        {
            if (iterator.hasNext())
            {
                Map.Entry<IPath,IPath> mapEntry = iterator.next();
                sourcePath.value = mapEntry.getKey();
                destPath.value = mapEntry.getValue();
                return true;
            }
            return false;
        }
        @Override
        protected void beginRead(int nItems)
        {
            value = new HashMap<IPath,IPath>();
        }
        @Override
        protected void afterReadItem()
        {
            value.put(sourcePath.value, destPath.value);
        }
        public void copyTo(TagSetting dest)
        {
            ((BuildCSSFilesSetting)dest).value = new HashMap<IPath, IPath>(value);
        }
    }

    private final BuildCSSFilesSetting buildCSSFiles = new BuildCSSFilesSetting();
    public Map<IPath,IPath> getBuildCSSFiles()
    {
        return buildCSSFiles.value;
    }
    public void setBuildCSSFiles(Map<IPath,IPath> cssFiles)
    {
        // Null is rejected. The map is stored as given, so later edits by the caller show up here.
        if (cssFiles == null)
            throw new IllegalArgumentException();

        buildCSSFiles.value = cssFiles;
    }
    
    public String getServerContextRoot()
	{
    	return null;
	}
    
    // -----------------------------------------------------------
    // <publishSource> tag (contains <folder>, <sourcePathIncludes> and <sourceExcludes> tags.
    // and accessors for subelements
    // -----------------------------------------------------------
    private final StringSetting publishSourceOutputDirectory = new StringSetting("folder", new PublishSourceSettings().outputDirectory);
    
    private final PathArraySetting publishSource_SourcePathIncludes = 
    	 new PathArraySetting("sourcePathIncludes", "include", true);
    private final PathArraySetting publishSource_SourceExcludes = 
    	new PathArraySetting("sourceExcludes", "exclude", true);
    
    /**
     * A missing element loads the defaults. On write, the element is skipped entirely when the
     * settings equal a fresh default object, so the comparison depends on
     * PublishSourceSettings.equals.
     */
    private final ContainerTag publishSourceSettings = new ContainerTag("publishSource", 
    		new AttrSetting[] { publishSourceOutputDirectory }, 
    		new TagSetting[] { publishSource_SourcePathIncludes, publishSource_SourceExcludes })
    {
		@Override
	    public void read(Element parent)
	    {
	        Element root = TagSetting.getOptionalSingleElement(parent, name);
	        if (root != null)
	        {
	        	super.read(parent);
	        }
	        else
	        {
	            // use default values if there is no element (ie a new project)
    			PublishSourceSettings defaultSettings = new PublishSourceSettings();
    			setPublishSourceSettings(defaultSettings);
	        }
	    }
		@Override
		public void write(Element parent)
		{
			PublishSourceSettings currentSettings = getPublishSourceSettings();
			PublishSourceSettings defaultSettings = new PublishSourceSettings();
			
			// don't write a publishSource if you can use the defaults
			
			if (!currentSettings.equals(defaultSettings))
			{
				super.write(parent);
			}
		}
    };
    
    public PublishSourceSettings getPublishSourceSettings()
    {
    	// Builds a new object from the three fields on each call. The path arrays are shared with
    	// this instance.
    	PublishSourceSettings retval = new PublishSourceSettings();
    	retval.outputDirectory = publishSourceOutputDirectory.value;
    	retval.sourcePathIncluded = publishSource_SourcePathIncludes.value;
    	retval.sourceExcluded = publishSource_SourceExcludes.value;
    	return retval;
    }
    
    public void setPublishSourceSettings(PublishSourceSettings settings)
    {
    	publishSourceOutputDirectory.value = settings.outputDirectory;
    	publishSource_SourcePathIncludes.value = settings.sourcePathIncluded;
    	publishSource_SourceExcludes.value = settings.sourceExcluded;
    }

    /**
     * Returns the root of the persisted settings representation.
     */
    private TagSetting getASSettingsRoot()
    {
        // Built anew on every call but around the same field objects, so reading into this tree
        // fills this instance. The tag order here is the element order in the written file.
        return new ContainerTag("actionScriptProperties",  //$NON-NLS-1$
                new AttrSetting[] { version, mainAppPath, projectUUID, analyticsEnabled },
                new TagSetting[] {
                    newCompilerTag(),
                    theme,
                    applicationPaths,
                    modules,
                    workerSetting,
                    buildCSSFiles,
                    publishSourceSettings,
                    flashCatalystSettings, 
                    buildTargets
                });
    }

    private TagSetting newCompilerTag()
    {
        // The compiler element's attributes come from this list with the telemetry flag appended.
        // minHTMLPlayerVersion is listed but its write is skipped. Source path, library path and
        // source attachments are nested tags.
        return new ContainerTag("compiler", 
                getModifiedAttributeSetting(new AttrSetting[] {
                        additionalCompilerArgs,
                        isCopyingDependentFiles,
                        isGenerateAccessibleSWF,
                        isStrictCompile,
                        isShowWarnings,
                        isIncludeNetmonSwc,
                        isGenerateHTMLWrappers,
                        isHTMLPlayerVersionCheck,
                        minHTMLPlayerVersion,
                        isHTMLExpressInstall,
                        isEnableHistoryManagement,
                        outputFolder,
                        outputFolderLocation,
                        rootURL,
                        sourceFolder,
                        flexSDKName,
                        useFlashSDK,
                        useAIRConfig,
                        isVerifyDigests,
                        isRemoveUnusedRSL,
                        targetPlayerVersion,
                        isUseDebugRSLSwfs,
                        isAutoRSLOrdering,
                        isFlex3CompatibilityMode,
                        isFTEInMXComponents
                }), 
                new TagSetting[] {
                        sourcePath,
                        libraryPath,
                        sourceAttachmentPath
                });
    }
    
    protected AttrSetting[] getModifiedAttributeSetting(AttrSetting[] attrSettings)
    {
    	if(attrSettings != null)
    	{
    		// Copies the list into an array one longer and puts the telemetry setting last. The 25
    		// compiler settings become 26. A null list is returned as null.
    		AttrSetting[] newattrSettings = new AttrSetting[attrSettings.length+1];
    		int index = 0;
    		for(AttrSetting setting : attrSettings)
    		{
    			newattrSettings[index] = setting;
    			index++;
    		}
    		newattrSettings[index] = isAdvancedTeletemetryNeeded;
    	
    		return newattrSettings;
    	}
    	return attrSettings;
    }
    // ---------------------------------------
    // Persistability logic
    // ---------------------------------------

    /**
     * Validate the settings of the project.
     * 
     * @param isNewProject boolean to determine whether the project is newly created or being modified.
     * @return The first error status, otherwise the first non-OK status, otherwise OK.
     */
    public IStatus validate(boolean isNewProject)
    {
        IStatus status;
        IStatus firstNonError = null;

        // Checks run in a fixed order, and the first ERROR is returned at once. Otherwise the
        // first non-OK status is kept. Example: a location warning followed by an output folder
        // error returns the error. validateOutputFolder may rewrite the output folder settings.
        status = validateProjectName(isNewProject);
        if (isError(status))
          return status;
        else if (!status.isOK() && firstNonError == null)
        	firstNonError = status;

        status = validateProjectLocation(isNewProject);
        if (isError(status))
          return status;
        else if (!status.isOK() && firstNonError == null)
        	firstNonError = status;

        status = validateOutputFolder();
        if (isError(status))
          return status;
        else if (!status.isOK() && firstNonError == null)
        	firstNonError = status;

        status = validateRootURL();
        if (isError(status))
          return status;
        else if (!status.isOK() && firstNonError == null)
        	firstNonError = status;

        status = validateSourceFolder();
        if (isError(status))
          return status;
        else if (!status.isOK() && firstNonError == null)
        	firstNonError = status;
        
        status = validateApplicationPaths();
        if (isError(status))
          return status;
        else if (!status.isOK() && firstNonError == null)
        	firstNonError = status;
        
        status = validateMainApplication();
        if( isError( status ) )
            return status;
        else if( !status.isOK() && firstNonError == null )
        	firstNonError = status;


        status = validateAdditionalCompilerArgs();
        if( isError( status ) )
            return status;
        else if( !status.isOK() && firstNonError == null )
        	firstNonError = status;

        status = validateSourcePath();
        if( isError( status ) )
            return status;
        else if( !status.isOK() && firstNonError == null )
        	firstNonError = status;
        
        status = validateLibraryPath();
        if( isError( status ) )
            return status;
        else if( !status.isOK() && firstNonError == null )
        	firstNonError = status;

        status = validateSourceAttachmentPaths();
        if( isError( status ) )
            return status;
        else if( !status.isOK() && firstNonError == null )
        	firstNonError = status;

        status = validateFlexSDK();
        if (isError(status))
        	return status;
        else if (!status.isOK() && firstNonError == null)
        	firstNonError = status;
        
		if (firstNonError != null)
			return firstNonError;

        return Status.OK_STATUS;
    }

    public IStatus validateFlexSDK()
    {
    	// getFlexSDKName is never null, so the lookup always runs. The result is an ERROR when the
    	// preferences hold no SDK under that name.
    	String sdkname = getFlexSDKName();
    	if (sdkname != null)
    	{
    		IFlexSDKPreferences flexSDKPreferences = FlexProjectCore.getDefault().getFlexSDKPreferences();
    		IFlexSDK sdk = flexSDKPreferences.getItem(sdkname);
    		
			if (sdk == null)
            {    
				String msg = MessageFormat.format(Messages.getString("ActionScriptProjectSettings.noFlexSDKWithSpecifiedName"), sdkname);
				return createStatus(msg, IStatus.ERROR);
            }
    	}
        return Status.OK_STATUS;
    }

    
    private static boolean isError(IStatus status)
    {
        if (status.getSeverity() == IStatus.ERROR)
            return true;

        return false;
    }

    /**
     * Shared by every null-value check. It is created at class load through createStatus, which
     * needs the plug-in to be available by then.
     */
    private static final IStatus UNEXPECTED_VALUE_STATUS = createStatus(Messages.getString("ActionScriptProjectSettings.unexpectedValue"), IStatus.ERROR);//$NON-NLS-1$

    protected IStatus validateLibraryPath()
    {
        assert getLibraryPath() != null;
        if( getLibraryPath() == null )
        {
            return UNEXPECTED_VALUE_STATUS;
        }

        return Status.OK_STATUS;
    }

    protected IStatus validateSourcePath()
    {
        IClassPathEntry[] sourcePath = getSourcePath();

        assert sourcePath != null;

        if( sourcePath == null )
        {
            return UNEXPECTED_VALUE_STATUS;
        }

        return Status.OK_STATUS;
    }
    
    protected IStatus validateSourceAttachmentPaths()
    {
        IClassPathEntry[] sap = getSourceAttachmentPaths();

        assert sap != null;

        if( sap == null )
        {
            return UNEXPECTED_VALUE_STATUS;
        }

        return Status.OK_STATUS;
    }
    
    protected IStatus validateAdditionalCompilerArgs()
    {
        String additionalCompilerArgs = getAdditionalCompilerArgs();

        assert additionalCompilerArgs != null;

        if( additionalCompilerArgs == null )
        {
            return UNEXPECTED_VALUE_STATUS;
        }

        additionalCompilerArgs.length();

        return Status.OK_STATUS;
    }
    

    protected IStatus validateMainApplication()
    {
		IPath mainApplication = getMainApplicationPath();
		// isEmpty(null) is false, so a null main application is caught by the first test, and an
		// empty path by the second.
		if (mainApplication != null && !isEmpty(mainApplication))
		{
			IPath[] applicationPaths = getApplicationPaths();
			boolean bFound = false;
			for (int i = 0; i < applicationPaths.length; i++)
			{
				if (applicationPaths[i].equals(mainApplication))
				{
					bFound = true;
					break;
				}
			}
			
			if (!bFound)
			{
		        return createStatus(Messages.getString("ActionScriptProjectDescription.mainApplicationMustBeAnApplication"), IStatus.ERROR); //$NON-NLS-1$

			}
			
			//should be a valid path
			IStatus status = ResourcesPlugin.getWorkspace().validatePath(
					projectRelativeToAbsolutePath(mainApplication).toOSString(),
					IResource.FILE);
		    // The workspace path check runs before the naming checks, and its status is returned
		    // as is.
		    if(!status.isOK())
		    {
		    	return status;
		    }
		    
			//check for correct casing of package names and files
			String[] segments = mainApplication.segments();
			// All segments but the last are package folders and the last is the file. Example:
			// com/Foo.as checks "com" as a package and "Foo.as" as a file.
			int length = segments.length;
			for (int i = 0; i < length; i++)
			{
				String segment = segments[i];
				if (i+1 < length)
					status = validatePackageSegment(segment);
				else
					status = validateFileSegment(segment);
				if (!status.isOK())
					return status;
			}

			// limit total length for explicitly set filename fields
			IPath projectLocation = getProjectLocation();
			// The absolute path may be at most 260 characters long.
			IPath absolutePath = projectLocation.append(mainApplication);
			if (absolutePath.toOSString().length() > 260)
			{
				return createStatus(Messages.getString("ActionScriptProjectDescription.mainApplicationNameTooLong"), IStatus.ERROR); //$NON-NLS-1$
			}

			// check for an existing file whose name differs only in case
			File file = absolutePath.toFile();
			// An existing sibling whose name differs only in case is rejected, for example foo.as
			// next to a main application named Foo.as.
			File parent = file.getParentFile();
			if (parent.exists())
			{
				String[] children = parent.list();
				String simpleFilename = mainApplication.lastSegment();
				for (int i = 0; i < children.length; i++)
				{
					String child = children[i];
					if (!child.equals(simpleFilename) && child.equalsIgnoreCase(simpleFilename))
					{
						return createStatus(MessageFormat.format(Messages.getString("ActionScriptProjectDescription.mainApplicationFileExistsDifferentCase"), child), IStatus.ERROR); //$NON-NLS-1$
					}
				}
			}
			
			return Status.OK_STATUS;
		}
		else
		{
	        return createStatus(Messages.getString("ActionScriptProjectDescription.mainApplicationMustBeSet"), IStatus.ERROR); //$NON-NLS-1$
		}
    }
	
	protected IStatus validateFileSegment(String segment)
	{
		// An empty file name counts as an unset main application.
		if (segment.length() == 0)
		{
	        return createStatus(Messages.getString("ActionScriptProjectDescription.mainApplicationMustBeSet"), IStatus.ERROR); //$NON-NLS-1$
		}

		// check for valid identifier
		char firstChar = segment.charAt(0);
		if (firstChar != DOLLAR_SIGN && firstChar != UNDERSCORE && !Character.isLetter(firstChar))
		{
	        return createStatus(MessageFormat.format(Messages.getString("ActionScriptProjectDescription.mainApplicationMustBeginWith"), segment), IStatus.ERROR); //$NON-NLS-1$
		}

		// Only the part before the last dot is checked character by character. A name with no dot
		// skips this check and goes straight to the workspace name rules.
		int index = segment.lastIndexOf('.');	
		if (index != -1)
		{		
			String base = segment.substring(0, index);
			int length = base.length();
			// Starts at index 1 because the first character was checked above. Example: My-App.as
			// has base My-App and fails on the '-'.
			for (int i = 1; i < length; i++)
			{
				char aChar = base.charAt(i);
				if (!Character.isLetterOrDigit(aChar) && aChar != DOLLAR_SIGN && aChar != UNDERSCORE)
				{
					return createStatus(MessageFormat.format(Messages.getString("ActionScriptProjectDescription.mainApplicationMustContain"), segment), IStatus.ERROR); //$NON-NLS-1$
				}
			}
		}
		
        IWorkspace w = ResourcesPlugin.getWorkspace();

        return w.validateName(segment, IResource.FILE);
	}
	
	protected IStatus validatePackageSegment(String segment)
	{
		// Empty segments pass. A package must start with a letter; unlike a file, '$' and '_' are
		// not allowed there.
		if (segment.length() == 0)
		{
			return Status.OK_STATUS;
		}
		
		if (!Character.isLetter(segment.charAt(0)))
		{
	        return createStatus(MessageFormat.format(Messages.getString("ActionScriptProjectDescription.mainApplicationPackageMustBeginWith"), segment), IStatus.ERROR); //$NON-NLS-1$	
		}

        IWorkspace w = ResourcesPlugin.getWorkspace();

        return w.validateName(segment, IResource.FOLDER);
	}

    protected IStatus validateSourceFolder()
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        String projectName = getProjectName();
        IPath sourcePath = getMainSourceFolder();

        // A null or empty folder is valid. Otherwise /<project>/<folder> is checked as a workspace
        // folder path. Example: project Foo with folder src checks /Foo/src.
        if (sourcePath != null)
        {
            if (sourcePath.isEmpty())
            {
            	return Status.OK_STATUS;
            }

            IPath projectPath = new Path(projectName).makeAbsolute();
            sourcePath = projectPath.append(sourcePath);
            sourcePath = sourcePath.setDevice(null);
            IStatus status = workspace.validatePath(sourcePath.toOSString(),
                                                    IResource.FOLDER);
            if (!status.isOK())
            {
                return status;
            }

        }

        return Status.OK_STATUS;
    }

    /**
     * Validates the output folder, either local to the project or linked to an external location.
     */
    protected IStatus validateOutputFolder()
    {
        // Example: a project at /ws/Foo whose absolute output is /ws/out shares 1 of 2 segments.
        // "out" becomes the link name and /ws the link location, and the folder is checked again
        // as a linked folder.
        IPath location = getProjectLocation();
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        String projectName = getProjectName();
        IProject project = workspace.getRoot().getProject(projectName);
        IPath outputPath = getOutputFolder();
        
        // A null folder with no absolute location means defaults are used, which is valid.
        if (outputPath == null && getAbsoluteOutputFolder() == null)
        {
        	// means we're using defaults
            return Status.OK_STATUS;
        }
        
        assert(outputPath != null);
        if (outputPath == null)
            return UNEXPECTED_VALUE_STATUS;
        
        // We want this to be the linkName.
        assert(!outputPath.isAbsolute());
        // The stored folder must be project-relative. An absolute one ends here with the
        // unexpected value status.
        if (outputPath.isAbsolute())
            return UNEXPECTED_VALUE_STATUS;
        
        // test consistency of variable resolution.
        assert(outputFolderLocation.value == null || outputFolderLocation.value.isAbsolute() || 
        		!outputFolderLocation.value.equals(workspace.getPathVariableManager().resolvePath(outputFolderLocation.value)));

        // A local folder may be turned into a linked one below, and validating again then takes
        // the linked branch.
        if (isLocalOutputFolder())
        {
            IPath newPath = getAbsoluteOutputFolder();
            if (project != null)
            {
                int segments = location.matchingFirstSegments(newPath);
                if (segments != location.segmentCount())
                {
                    IPath newOF = newPath.removeFirstSegments(segments);
                    IPath newOFL = newPath.uptoSegment(segments);
                    // Only a remainder of exactly one segment with a usable parent can become a
                    // linked folder. Anything else is rejected with the invalid root URL message.
                    if ((newOFL.isEmpty() && !newOFL.isRoot()) || newOF.segmentCount() != 1)
                    {
                        return createStatus(Messages.getString("ActionScriptProjectDescription.invalidRootURL"), IStatus.ERROR); //$NON-NLS-1$
                    }
                    else
                    {
                        setOutputFolder(newOFL, newOF.lastSegment());
                        // After setOutputFolder stores a location, isLocalOutputFolder is false,
                        // so this second pass takes the linked branch.
                        return validateOutputFolder();
                    }
                }
                else
                {
                    outputPath = newPath;
                }
            }
            else
            {
                outputPath = newPath;
            }
            // The device is stripped before the workspace path check, and UNC paths skip that
            // check.
            outputPath = outputPath.setDevice(null);
            if (!outputPath.isUNC())
            {
                IStatus status = workspace.validatePath(outputPath.toOSString(), IResource.FOLDER);

                if (!status.isOK())
                {
                    return status;
                }
            }
            
            String actualPath = outputPath.toOSString();
            
            // A folder path with characters above 255 only warns, and only when no root URL is
            // set.
            if (containsDoubleByte(actualPath) && 
                (getRootURL() == null || getRootURL().length() == 0))
            {
                return createStatus(Messages.getString("ActionScriptProjectDescription.invalidDefaultRootURLChars"), IStatus.WARNING); //$NON-NLS-1$
            }

            return Status.OK_STATUS;
        }
        
        // The output folder is a linked resource.
        return validateLinkedOutputFolder();
    }
    
    private IStatus validateLinkedOutputFolder()
    {
        IProject project = null;
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        String projectName = getProjectName();
        project = workspace.getRoot().getProject(projectName);
        IPath linkedOutputFolder = getAbsoluteOutputFolder();

        assert(!linkedOutputFolder.isEmpty() || linkedOutputFolder.isRoot());

        // The resolved location must not be empty unless it is the file system root, and the link
        // name must be one segment.
        if (linkedOutputFolder.isEmpty() && !linkedOutputFolder.isRoot())
        {
            return UNEXPECTED_VALUE_STATUS;
        }

        assert(outputFolder.value.segmentCount() == 1);
        if (outputFolder.value.segmentCount() != 1)
        {
            return UNEXPECTED_VALUE_STATUS;
        }
        
        // The workspace root itself cannot be the output folder.
        if (ResourcesPlugin.getWorkspace().getRoot().getLocation().equals(linkedOutputFolder))
            return createStatus(Messages.getString("ActionScriptProjectDescription.outputCantBeWorkspace"), IStatus.ERROR); //$NON-NLS-1$

        // The link location is checked against a handle for the folder "bin-debug", whatever the
        // link name is.
        IFolder folder = project.getFolder("bin-debug"); //$NON-NLS-1$

        if (!linkedOutputFolder.isUNC())
        {
            IStatus status = workspace.validateLinkLocation(folder, linkedOutputFolder);

            // Link location warnings are dropped, and only errors are returned.
            if (!status.isOK() && status.getSeverity() != IStatus.ERROR)
            {
                // don't return warnings here, to avoid over warning.
            }
            else if (!status.isOK())
            {
                return status;
            }
        }

        try
        {
            // An existing real folder with content only warns that it will be overwritten. Errors
            // while listing it are ignored.
            if (folder.exists() && !folder.isLinked())
            {
                if (folder.members().length > 0)
                {
                    return createStatus(MessageFormat.format(Messages.getString("ActionScriptProjectDescription.binDirWillBeOverwritten"), "bin-debug"), IStatus.WARNING); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        catch (CoreException e)
        {
        	// problems listing the contents of the bin folder are ignored
        }

		String actualPath = linkedOutputFolder.toOSString();
		
		if (containsDoubleByte(actualPath) &&
              (getRootURL() == null || getRootURL().length() ==0))
		{
			return createStatus(Messages.getString("ActionScriptProjectDescription.invalidDefaultRootURLChars"), IStatus.WARNING); //$NON-NLS-1$
		}

        return Status.OK_STATUS;
    }
    
	
    protected IStatus validateRootURL()
    {
        String rootURL =getRootURL();

        if (rootURL != null && rootURL.length() > 0)
        {
            try
            {
                // The URL only has to parse as a java.net.URL. Characters above 255 then give a
                // warning, not an error.
                new URL(rootURL);
            }
            catch (MalformedURLException ex)
            {
            	return createStatus(Messages.getString("ActionScriptProjectDescription.invalidRootURL") + " " + ex.getLocalizedMessage(), IStatus.ERROR); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            if (containsDoubleByte(rootURL))
            {
                return createStatus(Messages.getString("ActionScriptProjectDescription.invalidRootURLChars"), IStatus.WARNING); //$NON-NLS-1$
            }
        }

        return Status.OK_STATUS;
    }

    protected IStatus validateProjectLocation(boolean isNewProject)
    {
        IPath projectLocation =getProjectLocation();
        String projectName =getProjectName();
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IProject handle = workspace.getRoot().getProject(projectName);
        IPath defaultLocation =
            workspace.getRoot().getLocation().append(projectName);
        
        // The default location is passed as null so the workspace validates it as the default.
        if ((projectLocation != null) && projectLocation.equals(defaultLocation))
        {
            projectLocation = null;
        }

        
        IStatus status =
            workspace.validateProjectLocation(handle, projectLocation);

        if (!status.isOK())
        {
            return status;
        }

        // can't do more with a null project location
        if (projectLocation == null)
        {
            // except limit the length of the default location
            if (defaultLocation.toOSString().length() > 260)
            {
                return createStatus(Messages.getString("ActionScriptProjectDescription.projectLocationPathTooLong"), IStatus.ERROR); //$NON-NLS-1$
            }
        }
        else
        {
            if (projectLocation.isEmpty())
            {
                return createStatus(Messages.getString("ActionScriptProjectDescription.projectLocationMustBeSpecified"), IStatus.ERROR); //$NON-NLS-1$
            }
            
            // limit the length for an explicitly set path
            if (projectLocation.toOSString().length() > 260)
            {
                return createStatus(Messages.getString("ActionScriptProjectDescription.projectLocationPathTooLong"), IStatus.ERROR); //$NON-NLS-1$
            }

            // check to ensure that the specified path isn't a file
            File projectFile = projectLocation.toFile();
            // An existing path must be a directory. A path that does not exist needs some
            // existing, writable ancestor.
            if (projectFile.exists())
            {
                if (!projectFile.isDirectory())
                {
                    return createStatus(Messages.getString("ActionScriptProjectDescription.projectLocationFileExists"), IStatus.ERROR); //$NON-NLS-1$
                }

                // compare canonical with absolute path to detect a folder existing with different case
                try
                {
                    // A differing canonical path reveals a folder stored with different case, for
                    // example foo typed while Foo exists on a case-insensitive file system.
                    File canonicalFile = projectFile.getCanonicalFile();

                    IPath projectFilePath = new Path(projectFile.getAbsolutePath());
                    IPath canonicalFilePath = new Path(canonicalFile.getAbsolutePath());

                    if (!PathUtils.arePathsEqual(projectFilePath, canonicalFilePath))
                    {
                        String canonicalName = canonicalFile.getName();

                        return createStatus(MessageFormat.format(Messages.getString("ActionScriptProjectDescription.projectLocationFolderExistsDifferentCase"), canonicalName), IStatus.ERROR); //$NON-NLS-1$									
                    }
                }
                catch (IOException e)
                {
                	FlexProjectCore.log("Could not canonicalize " +  projectFile, e); //$NON-NLS-1$
                }
                
            }
            else if (!parentFileExists(projectFile))
            {
                return createStatus(Messages.getString("ActionScriptProjectDescription.invalidProjectLocation"), IStatus.ERROR); //$NON-NLS-1$
            }
        }

        return Status.OK_STATUS;
    }

    protected IStatus validateProjectName(boolean isNewProject)
    {
        String projectName = getProjectName();
        if( projectName == null || projectName.length() == 0 )
        {
            return createStatus(Messages.getString("ActionScriptProjectDescription.projectNameMustBeSet"), IStatus.ERROR);//$NON-NLS-1$
        }

        // check to see that the path length is not too long
        IPath path =
            FlexProjectCore.getDefaultProjectLocation().append(projectName);

        // The length check uses the default location plus the name, whatever location was chosen.
        if (path.toOSString().length() > 260)
        {
            return createStatus(Messages.getString("ActionScriptProjectDescription.projectNameTooLong"), IStatus.ERROR); //$NON-NLS-1$
        }
        
        // check the project name for casing problems
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        // Only new projects are compared, case-insensitively, with the existing projects, since an
        // existing project would match itself.
        if( isNewProject )
        {
	        IProject[] projects = workspace.getRoot().getProjects();
	        
	        for( int i = 0; i < projects.length; ++i )
	        {
	        	IProject project = projects[i];
	        	if( project.getName().compareToIgnoreCase( projectName ) == 0 )
	        	{
		            return createStatus(Messages.getString("ActionScriptProjectDescription.projectAlreadyExists"), IStatus.ERROR); //$NON-NLS-1$	        		
	        	}
	        }
        }

        return workspace.validateName(projectName, IResource.PROJECT);
    }

    protected IStatus validateApplicationPaths()
    {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IPath[] applicationPaths = getApplicationPaths();

        assert applicationPaths != null;
        if (applicationPaths == null)
        {
            return UNEXPECTED_VALUE_STATUS;
        }

        
        for (int i=0; i<applicationPaths.length; i++)
        {
            // Each application path is made absolute against the project location, with the device
            // removed, and then checked as a file path.
            IPath path = projectRelativeToAbsolutePath(applicationPaths[i]);
			
			IStatus status = workspace.validatePath(path.toOSString(),
                                                    IResource.FILE);
        	if(!status.isOK())
        	{
        		return status;
        	}
        }
        
        return Status.OK_STATUS;
	}

    private static IStatus createStatus(String message, int severity)
    {
        // Every status made here uses the plug-in's symbolic name and the fixed code 43.
        return new Status(severity, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43,//$NON-NLS-1$
                          message, null);        
    }
    
	protected static boolean isEmpty(IPath path)
	{
		// Null is not empty, and only a path with zero segments is.
		if (path == null) 
		{
			return false;
		}
		
		if (path.segmentCount() == 0)
		{
			return true;
		}
		
		return false;
	}
   
   

    private static boolean parentFileExists(File child)
    {
        if (child != null)
        {
            // Walks up from the file's parent and succeeds at the first existing, writable
            // ancestor. Example: for /a/b/c with /a existing and writable, the result is true.
            File parentFile = child.getParentFile();

            if (parentFile != null)
            {
                return parentFile.exists() && parentFile.canWrite() ? true : parentFileExists(parentFile);
            }
        }

        return false;
    }

    public static boolean containsDoubleByte(String s)
    {
        for (int i = 0; i<s.length(); i++)
        {
            // Any character with a code above 255 counts. For example, é (233) does not count,
            // while a CJK ideograph does.
            if ((s.charAt(i)) > 255)
            {
                return true;
            }
        }

        return false;
    }
    
    private IPath projectRelativeToAbsolutePath(IPath path)
	{
		IPath projectLocation = getProjectLocation();
		// The device is removed so the result fits the workspace path checks it feeds.
		return projectLocation.append(path).setDevice(null);
	}
    
    public IFlexSDKFilter getFlexSDKFilter()
    {
        return FLEX_SDK_FILTER;
    }
    
    //-----------------------------------------------
    //-----------------------------------------------
    public int getAirDefaultLinkTypeFromSDK(IFlexSDK sdk)
    {
    	return sdk.getAirDefaultLinkType(false);
    }
    
    public int getEffectiveDefaultLinkType()
    {
        int linkType = getDefaultLinkType();

        // Only the DEFAULT link type is resolved through the SDK's AIR or plain default. An
        // explicit project default is returned unchanged. Without an SDK the result is INTERNAL.
        if (linkType == IClassPathEntry.LINK_TYPE_DEFAULT)
        {
            IFlexSDK sdk = getFlexSDK();
            if(sdk == null)
            	return IClassPathEntry.LINK_TYPE_INTERNAL;
            if (useAIRConfig())
                linkType = getAirDefaultLinkTypeFromSDK(getFlexSDK());
            else
                linkType = getFlexSDK().getDefaultLinkType();

            // An SDK default of RSL or cross-domain RSL becomes INTERNAL for this resolved
            // default. Example: an SDK default of RSL resolves to INTERNAL.
            if (linkType == IClassPathEntry.LINK_TYPE_RSL || linkType == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL)
                linkType = IClassPathEntry.LINK_TYPE_INTERNAL;
        }

        return linkType;
    }

    public int getDefaultLinkType()
    {
        // Kept on the library path setting object rather than in its own field.
        return libraryPath.defaultLinkType;
    }

    public void setDefaultLinkType(int linkType)
    {
        // Only INTERNAL, RSL, DEFAULT and EXTERNAL are accepted. Any other value, including
        // LINK_TYPE_CROSS_DOMAIN_RSL, throws IllegalArgumentException.
        if (linkType == IClassPathEntry.LINK_TYPE_INTERNAL 
            || linkType == IClassPathEntry.LINK_TYPE_RSL
            || linkType == IClassPathEntry.LINK_TYPE_DEFAULT 
            || linkType == IClassPathEntry.LINK_TYPE_EXTERNAL)
        {
            libraryPath.defaultLinkType = linkType;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * A method to return the temporary actionScriptProperties file that saves the current ActionScript Project Settings.
     * @return the temporary actionScriptProperties file
     */
    public File getTemporaryActionScriptPropertiesFile()
    {
        File file = null;
        
        try
        {
            // Temporary file named with the "temp" prefix and the settings file name as suffix,
            // removed when the JVM exits.
            file = File.createTempFile("temp", ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE.toOSString());
            file.deleteOnExit();
            
            PersistableSettings.writePersistenceFile(file, getASSettingsRoot(), null);
        }
        catch (IOException e)
        {
            // An IOException is logged. The method then returns null if the file could not be
            // created, or else the file, possibly incomplete.
            GlobalLog.log(e.getMessage(), e);
        }
        return file;
    }

    /**
     * Clears the cached compiler library path and the computed dependency order.
     */
    public synchronized void invalidateLibraryPathCaches()
    {
    	// Both are cleared together, so the next computeCompilerLibraryPath rebuilds the path and
    	// librarySettingsChanged reports true until a new order arrives.
    	compilerLibraryPath = null;
    	dependencyOrderedLibraryList = null;
    }

    public void invalidateCaches()
    {
    	invalidateLibraryPathCaches();
    }
    
    public static boolean libraryPathsDiffer(IClassPathEntry[] newLibraryPath, IClassPathEntry[] oldLibraryPath)
    {
    	// A null on either side counts as different, so the first assignment always drops the
    	// caches. Example: [A, B] against [B, A] differs because order matters.
    	if(newLibraryPath == null || oldLibraryPath == null)
    		return true;
    	
    	// The order of the library paths matters, so compare element by element.
    	
    	if(newLibraryPath.length != oldLibraryPath.length)
    		return true;

    	for(int i = 0; i < newLibraryPath.length; i++)
    	{
    		if (!newLibraryPath[i].equals(oldLibraryPath[i]))
    			return true;
    	}
    	
    	return false;
    }

	public synchronized boolean librarySettingsChanged()
	{
        // True whenever no dependency order is held, which includes right after any cache
        // invalidation.
        if(dependencyOrderedLibraryList == null)
        	return true;

        return false;
	}
	
	/**
	 * Set when the file had a buildTargets element, or copied by the clone constructor. It gates
	 * every build target accessor except removeAllBuildTargets, and it decides whether the element
	 * is written.
	 */
	protected boolean isBuildTargetsEnabled = false;
	
	protected boolean isBuildTargetsEnabled()
	{
		return isBuildTargetsEnabled;
	}
	
	protected class BuildTargetsSetting extends TagSetting
	{
		public BuildTargetsSetting()
		{
			super("buildTargets");
		}
		
		/**
		 * Keys combine platform id and build target name. A target read without a platform id is
		 * stored under its bare name. Insertion order decides which target counts as first for a
		 * platform.
		 */
		public LinkedHashMap<String, ActionScriptBuildTargetSettings> buildTargetsMap = new LinkedHashMap<String, ActionScriptBuildTargetSettings>();
        private Iterator<Map.Entry<String, ActionScriptBuildTargetSettings>> iterator;
        /**
         * Scratch settings refilled for each buildTarget element while reading and for each map
         * entry while writing.
         */
        private final StringSetting platformIdSettings =
            new StringSetting("platformId", null); //$NON-NLS-1$
        private final StringSetting buildTargetNameSettings =
            new StringSetting("buildTargetName", null); //$NON-NLS-1$
        private final StringSetting standardBuildTargetNameSettings =
                new StringSetting("basedOn", null); //$NON-NLS-1$
        private ActionScriptBuildTargetSettings targetSettings = null;
        
		@Override
		public void read(Element parent)
		{
			Element elem = getOptionalSingleElement(parent, name);
			if (elem != null)
			{
				// Just having the element enables build targets, even if it holds no entries.
				isBuildTargetsEnabled = true;
				NodeList entries = elem.getElementsByTagName("buildTarget");
				int length = entries.getLength();
				beginRead(length);
	            for (int i = 0; i < length; i++)
	            {
	                Element itemElem = (Element)entries.item(i);
	                platformIdSettings.read(itemElem);
	                buildTargetNameSettings.read(itemElem);
	                standardBuildTargetNameSettings.read(itemElem);
	                
	                // The settings class is chosen by platform id, or by target name when the
	                // platform is missing, so subclasses can return their own types.
	                targetSettings = createBuildTargetSettings(platformIdSettings.value, buildTargetNameSettings.value, standardBuildTargetNameSettings.value);
	                AttrSetting[] itemAttrs = targetSettings.getAttributes();
	                for (int attrIndex = 0; attrIndex < itemAttrs.length; attrIndex++)
	                {
	                    itemAttrs[attrIndex].read(itemElem);
	                }
	                
	                TagSetting[] itemTags =  targetSettings.getTags(true);
	                for (int tagIndex = 0; tagIndex < itemTags.length; tagIndex++)
	                {
	                	itemTags[tagIndex].read(itemElem);
	                }
	                
	                afterReadItem();
	            }
			}
			else
			{
				// A missing element leaves an empty map but does not clear an enabled flag.
				beginRead(0);
			}
		}
		
		protected void afterReadItem() 
		{
			String key = buildTargetNameSettings.value;
			if (platformIdSettings.value != null)
			{
				key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformIdSettings.value, buildTargetNameSettings.value);
			}
			
			// A clone is stored, so the scratch object can be reused for the next item.
			buildTargetsMap.put(key, targetSettings.createClone());
		}
		
        protected boolean beforeWriteItem()
        {
            if (iterator.hasNext())
            {
                Map.Entry<String, ActionScriptBuildTargetSettings > mapEntry = iterator.next();
                String key = mapEntry.getKey();
                // Platform and name are split back out of the key. The write loop itself emits
                // only the target's own attributes and tags.
                platformIdSettings.value = ActionscriptBuildTargetSettingsHelper.getPlatformIdFromCombinedKey(key);
                buildTargetNameSettings.value = ActionscriptBuildTargetSettingsHelper.getBuildTargetNameFromCombinedKey(key);
                targetSettings = mapEntry.getValue();

                return true;
            }
            return false;
        }
		@Override
		public void write(Element parent)
		{
			// When disabled, no element is written at all.
			if (!isBuildTargetsEnabled())
				return;
	        Element elem = parent.getOwnerDocument().createElement(name);
	        parent.appendChild(elem);
            beginWrite();
	        while (beforeWriteItem())
	        {
		        AttrSetting[] itemAttrs = targetSettings.getAttributes();
		        TagSetting[] itemTags = targetSettings.getTags(false);
		        Element itemElem = parent.getOwnerDocument().createElement("buildTarget");
		        elem.appendChild(itemElem);
		        for (int attrIndex = 0; attrIndex < itemAttrs.length; attrIndex++)
		            itemAttrs[attrIndex].write(itemElem);	                
		        for (int tagIndex = 0; tagIndex < itemTags.length; tagIndex++)
		            itemTags[tagIndex].write(itemElem);
	        }
		}
		
        protected void beginRead(int items)
        {
            // Sized from the count of entries.
            buildTargetsMap = new LinkedHashMap<String, ActionScriptBuildTargetSettings>(items);
        }
        protected void beginWrite()
        {
            iterator = buildTargetsMap.entrySet().iterator();
        }
       
		@Override
		public void copyTo(TagSetting dest)
		{
        	BuildTargetsSetting asdest = ((BuildTargetsSetting)dest);
        	asdest.buildTargetsMap = new LinkedHashMap<String, ActionScriptBuildTargetSettings>();
        	for (Map.Entry<String, ActionScriptBuildTargetSettings> entry : buildTargetsMap.entrySet())
        	{
        		// The copy holds cloned build target settings.
        		asdest.buildTargetsMap.put(entry.getKey(), entry.getValue().createClone());
        	}
		}
		
	}
	
	protected BuildTargetsSetting buildTargets = new BuildTargetsSetting();
	
	/**
	 * Get build target(s).
	 * @return String[] build targets
	 */
	public String[] getBuildTargets()
	{
		// Keys come back in map insertion order.
		return buildTargets.buildTargetsMap.keySet().toArray(new String[buildTargets.buildTargetsMap.size()]);
	}
	
	/**
	 * Set build target settings.
	 * @param platformId Platform of the build target
	 * @param buildTargetName Name of the build target
	 * @param settings IMutableActionScriptBuildTargetSettings
	 */
	public void setBuildTargetSettings(String platformId, String buildTargetName, IMutableActionScriptBuildTargetSettings settings)
	{
		// Ignored when build targets are disabled. The settings object is stored as given, not
		// cloned.
		if (!isBuildTargetsEnabled())
			return;
		assert(settings instanceof ActionScriptBuildTargetSettings);
		buildTargets.buildTargetsMap.put(ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName), (ActionScriptBuildTargetSettings)settings) ;
	}
	
	/**
	 * Get the build target settings of the given platform and build target name.
	 * @param platformID Platform of the build target
	 * @param buildTargetName Name of the build target
	 * @return IActionScriptBuildTargetSettings
	 */
	public IActionScriptBuildTargetSettings getBuildTargetSettings(String platformID, String buildTargetName)
	{
		if (!isBuildTargetsEnabled())
			return null;

		// if caller requests no specific target, then by default return the first one of matching platform
		if (buildTargetName == null || buildTargetName.equals("any"))
		{
		    // With no name, or "any", the first key matching the platform in insertion order wins.
		    // If none matches, the combined key lookup below runs with the name as given.
		    for (String buildTargetKey :getBuildTargets())
		    {
		        if (ActionscriptBuildTargetSettingsHelper.isPlatformMatching(buildTargetKey, platformID))
                    return buildTargets.buildTargetsMap.get(buildTargetKey);
		    }
		}

		
		return buildTargets.buildTargetsMap.get(ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformID, buildTargetName));
	}
	
	public IActionScriptBuildTargetSettings[] getAllBuildTargetSettings(String platformID)
	{
		// Returns null rather than an empty array when build targets are disabled. Matches come in
		// insertion order.
		if (!isBuildTargetsEnabled())
			return null;
		String[] buildTargetKeys =getBuildTargets();
		ArrayList<IActionScriptBuildTargetSettings>  settings = new ArrayList<IActionScriptBuildTargetSettings>(0);
		
		for (String buildTargetKey : buildTargetKeys)
		{
			if (ActionscriptBuildTargetSettingsHelper.isPlatformMatching(buildTargetKey, platformID))
			{
				settings.add(buildTargets.buildTargetsMap.get(buildTargetKey));
			}
		}
		return settings.toArray(new IActionScriptBuildTargetSettings[0]);

	}
	
	/**
	 * find the current buildtarget setting
	 * there should be only one current build target per platform
	 * @param platformID
	 * @return
	 */
	public IActionScriptBuildTargetSettings getCurrentBuildTargetSettings(String platformID)
	{
		if (!isBuildTargetsEnabled())
			return null;
		
		// always return something if any build target of the platform is there
		IActionScriptBuildTargetSettings[] allBuildTargetSettings = getAllBuildTargetSettings(platformID);
		// With several targets the first one flagged current wins. With one target, or none
		// flagged, the first target is returned.
		if (allBuildTargetSettings != null && allBuildTargetSettings.length > 1)
		{
			for (IActionScriptBuildTargetSettings buildTargetSettings : allBuildTargetSettings)
			{
				if (buildTargetSettings.isCurrentBuildTarget())
				{
					return buildTargetSettings;
				}
			}
		}
		if (allBuildTargetSettings != null && allBuildTargetSettings.length > 0)
		{
			return allBuildTargetSettings[0];
		}
		
		return null;
	}
	
	/**
	 * Get clone of IActionScriptBuildTargetSettings.
	 * @param platformId Platform of the build target
	 * @param buildTargetName Name of the build target
	 * @return Clone of the IActionScriptBuildTargetSettings.
	 */
	public IMutableActionScriptBuildTargetSettings getBuildTargetSettingsClone(String platformId, String buildTargetName)
	{	
		if (!isBuildTargetsEnabled())
			return null;
        String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		// The result is a clone, so changes take effect only through setBuildTargetSettings.
		if (buildTargets.buildTargetsMap.containsKey(key))
			return buildTargets.buildTargetsMap.get(key).createClone();
		return null;
	}
	
	/**
	 * Remove an IActionScriptBuildTargetSettings
	 * @param platformId Platform of the build target
	 * @param buildTargetName Name of the build target
	 * @return The removed build target settings
	 */
	public IMutableActionScriptBuildTargetSettings removeBuildTarget(String platformId, String buildTargetName)
	{
		if (!isBuildTargetsEnabled())
			return null;
        String key = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
		// Returns the removed settings, or null when the key is absent.
		return buildTargets.buildTargetsMap.remove(key);
	}
	
	/**
	 * Remove all build target settings of the given platform
	 * @param platformId Platform of the build targets
	 */
	public void removeAllBuildTargets(String platformId)
	{
        // Loops over a copied key array, so removing from the map during the loop is allowed. This
        // method runs even when build targets are disabled.
        String[] buildTargetKeys =getBuildTargets();
        ArrayList<IActionScriptBuildTargetSettings>  settings = new ArrayList<IActionScriptBuildTargetSettings>(0);
        
        for (String buildTargetKey : buildTargetKeys)
        {
            if (ActionscriptBuildTargetSettingsHelper.isPlatformMatching(buildTargetKey, platformId))
            {
                buildTargets.buildTargetsMap.remove(buildTargetKey);
            }
        }
	}
	
	
	protected ActionScriptBuildTargetSettings createBuildTargetSettings(String platformId, String buildTargetName, String standardBuildTargetName)
	{
		// Without a platform id the build target name selects the settings class.
		ActionScriptBuildTargetSettings settings = createBuildTargetSettings(platformId != null ? platformId : buildTargetName);
		settings.setBuildTarget(platformId, buildTargetName, standardBuildTargetName);
		return settings;
	}

	/**
	 * Creates the settings object of a build target of the given platform; project kinds with
	 * their own build target settings (desktop, mobile) override this.
	 */
	protected ActionScriptBuildTargetSettings createBuildTargetSettings(String platformId)
	{
		return new ActionScriptBuildTargetSettings(platformId);
	}

	/**
	 * The first build target of the platform (the build target a platform had before it could
	 * have several).
	 */
	public IActionScriptBuildTargetSettings getBuildTargetSettings(String platformId)
	{
		return getBuildTargetSettings(platformId, null);
	}

	/**
	 * Sets the settings as the build target they name (the platform's default build target for
	 * settings made for a platform only).
	 */
	public void setBuildTargetSettings(String platformId, IMutableActionScriptBuildTargetSettings settings)
	{
		ActionScriptBuildTargetSettings targetSettings = (ActionScriptBuildTargetSettings)settings;
		String buildTargetName = targetSettings.getBuildTargetName();
		// The settings are stamped with the platform before being stored under the combined key,
		// and nothing is stored when build targets are disabled.
		targetSettings.setBuildTarget(platformId, buildTargetName, targetSettings.getStandardBuildTargetName());
		setBuildTargetSettings(platformId, buildTargetName, settings);
	}

	/**
	 * Clone of the first build target of the platform.
	 */
	public IMutableActionScriptBuildTargetSettings getBuildTargetSettingsClone(String platformId)
	{
		// Uses the first target of the platform.
		IActionScriptBuildTargetSettings settings = getBuildTargetSettings(platformId, null);
		return settings != null ? ((ActionScriptBuildTargetSettings)settings).createClone() : null;
	}

	/**
	 * Removes the first build target of the platform.
	 */
	public IMutableActionScriptBuildTargetSettings removeBuildTarget(String platformId)
	{
		IActionScriptBuildTargetSettings settings = getBuildTargetSettings(platformId, null);
		// The first target of the platform is removed by its own build target name.
		return settings != null ? removeBuildTarget(platformId, settings.getBuildTargetName()) : null;
	}
	
	/**
	 * This method is invoked when the project is loaded from the disk.
	 */
	protected void upgradeBuildTargetSettings()
	{		
		if( buildTargets.buildTargetsMap!=null)
		{
			Iterator<Map.Entry<String, ActionScriptBuildTargetSettings>> iter = buildTargets.buildTargetsMap.entrySet().iterator();
			while( iter.hasNext()  )
			{
				Map.Entry<String, ActionScriptBuildTargetSettings> entry = iter.next();				
				// Each target gets its load hook before the keys are rebuilt, since that hook may
				// change the platform id or name the keys derive from.
				entry.getValue().onProjectLoaded();
				
			}
		}
		reCreateBuildTargetMap();
	}
	
	private void reCreateBuildTargetMap()
	{		
		if( buildTargets.buildTargetsMap!=null)
		{
			Set<String> keySet1 = buildTargets.buildTargetsMap.keySet();
			// Keys are copied first so entries can be removed and re-added during the loop.
			ArrayList<String> keySet = new ArrayList<String>();	
			for(String key:keySet1)
			{
				keySet.add(key);
			}
			for(String key:keySet)
			{
				ActionScriptBuildTargetSettings settings=  buildTargets.buildTargetsMap.get(key);	
				if(settings!=null)
				{	
					String platformId = settings.getTopLevelPlatformID();			
					String buildTargetName = settings.getBuildTargetName();	
					String newKey = ActionscriptBuildTargetSettingsHelper.getCombinedkey(platformId, buildTargetName);
					// Keys that differ only in case are left alone. Re-added entries move to the
					// end of insertion order, which can change which target counts as first for a
					// platform.
					if(newKey!=null && !newKey.equalsIgnoreCase(key))
					{
						buildTargets.buildTargetsMap.remove(key);	
						buildTargets.buildTargetsMap.put(newKey, settings);
					}
				}		
			}	
		}
	}
	
	/**
	 * Empty in this class. upgrade calls it for projects older than the build-target format.
	 */
	protected void createDefaultBuildTargetsWhenUpgrading()
	{

	}



    private class MessageDialogWithCenteredToggle extends MessageDialogWithToggle
    {

        public MessageDialogWithCenteredToggle(Shell parentShell, String dialogTitle, Image image,
                                               String message, int dialogImageType, String[] dialogButtonLabels,
                                               int defaultIndex, String toggleMessage, boolean toggleState)
        {
            super(parentShell, dialogTitle, image, message, dialogImageType, dialogButtonLabels, defaultIndex,
                  toggleMessage, toggleState);
        }
        
        protected Button createToggleButton(Composite parent)
        {
            // An empty label reserves space before the toggle button in the shell.
            new Label(parent.getShell(), SWT.NONE);
    
            // The checkbox, like the spacer label, is added to the dialog's shell rather than to
            // the composite passed in.
            Button button = new Button(parent.getShell(), SWT.CHECK);
    
            button.setFont(parent.getFont());
            button.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    // Mirrors the checkbox into the dialog's toggle state, which warnRSLUpgrade
                    // reads after open returns.
                    setToggleState(button.getSelection());
                }
            });
  
            return button;
        }
        
    }

    public boolean isLegacyCompilerDisabled()
    {
        // Follows the Flash SDK flag.
        return getUseFlashSDK();
    }

    public void setDisableLegacyCompiler(boolean selection)
    {
    }

    // Locales parsed from the additional compiler arguments; reset when the arguments change.
    private Collection<String> locales = null;
    
    public Collection<String> getLocales()
    {
        // Parsed lazily from the compiler arguments and cached until setAdditionalCompilerArgs
        // clears it. No locales give an empty list. A non-empty result is a fixed-size view.
        if (locales == null)
        {
            String[] parsedLocales = CommandLineArgumentsTokenizer.getLocales(getAdditionalCompilerArgs());
    
            if (parsedLocales != null && parsedLocales.length != 0)
            {
                locales = Arrays.asList(parsedLocales);
            }
            else
            {
                locales = Collections.emptyList();
            }
        }
    
        return locales;
    }

	public void setComputedLibraryDependencyOrder(List<String> dependencyOrder)
	{
		// The list is stored by reference and the compiler path cache is dropped, so the next
		// computeCompilerLibraryPath applies this order.
		dependencyOrderedLibraryList = dependencyOrder;
        compilerLibraryPath = null;
	}
}
