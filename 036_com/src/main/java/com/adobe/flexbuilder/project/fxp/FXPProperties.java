/*
 * Keeps a project's .fxpProperties file in step with the project's build settings, and reads that
 * file back. Each field is a setting object bound to one attribute or child tag, and
 * getFXPPropertiesRoot joins them into one tree that is used both to read
 * (PersistableSettings.readPersistenceFile) and to write (writePersistenceFile). Once an FXP is
 * attached, updateFile refreshes the library, source, misc, top-level and formatting values from
 * that FXP's project and then writes the file. An instance built only from a File just exposes the
 * values read, because every update method and writeToDisk dereference fFXP.
 */
package com.adobe.flexbuilder.project.fxp;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.fxp.persist.LinkedSetting;
import com.adobe.flexbuilder.project.fxp.persist.LinkedSrcSetting;
import com.adobe.flexbuilder.project.fxp.persist.LinkedThemeSetting;
import com.adobe.flexbuilder.project.fxp.persist.ProjectSetting;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.BoolSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.OptionalContainerTag;
import com.adobe.flexbuilder.project.persist.PathSetting;
import com.adobe.flexbuilder.project.persist.PersistableSettings;
import com.adobe.flexbuilder.project.persist.StringSetting;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class FXPProperties
{
	private static final String PATENT_MARKING = "AdobePatentID = \"B896\"";
	/**
	 * Written into the version attribute by fillTopLevelTags on every update, replacing whatever
	 * version was read from disk.
	 */
	public static final int VERSION = 15;
	public static final int VERSION_CATALYST_10 = 4;

	public static final String TAG_THEME            = "theme";
	public static final String TAG_FXP_PROPERTIES   = "fxpProperties";
	public static final String TAG_PROJECTS         = "projects";
	public static final String TAG_PROJECT          = "project";
	public static final String TAG_SRC              = "src";
	public static final String TAG_SWC              = "swc";
	public static final String TAG_MISC             = "misc";
	public static final String TAG_LINKED           = "linked";
	public static final String TAG_MXML_FORMATTING_PREFS = "mxmlFormattingPrefs";	

	public static final String ATT_PROJECT                      = "project";
	public static final String ATT_PARENT_PROJECT               = "parentProject";
	public static final String ATT_VERSION                      = "version";
	public static final String ATT_UUID                         = "uuid";
	public static final String ATT_PROJECT_UUID                 = "projectUUID";
	public static final String ATT_FILENAME                     = "filename";
	public static final String ATT_LOCATION                     = "location";
	public static final String ATT_PATH                         = "path";
	public static final String ATT_COMPILES                     = "compiles";
	public static final String ATT_POSITION                     = "position";	
	public static final String ATT_SDK_VERSION                  = "sdkVersion";
	public static final String ATT_IS_MAIN                      = "isMain";
	public static final String ATT_AUTHORING_TOOL               = "authoringTool";
	public static final String ATT_PURE_CATALYST_PROJECT        = "pureCatalystProject";

	public static final String ATT_KEEP_MXML_ATTRIBUTES_ORGANIZED = "mxmlKeepAttributeValuesOrganized";
	public static final String ATT_ALIGN_MXMLATTRIBUTES           = "mxmlAlignAttributes";
	public static final String ATT_LINE_WIDTH                     = "maxLineWidth";
	public static final String ATT_GROUP_MXML_ATTRIBUTES_BY_STATE = "groupAttributesByState";
	public static final String ATT_MXML_ATTRIBUTE_ORDER           = "mxmlAttributeOrder";

	public static final String ABBR_ATT_ABBREVIATED = "abbreviated";
	public static final String ABBR_ATT_MAIN_APP_PATH = "mainApplicationPath";
	
	/** <fxpProperties
	 * 		version="4"
	 * 		uuid="8717c672-81e0-4173-9a45-74b3a14495ca"
	 * 		parentProject="583c72d0-7b71-4f8d-acf7-73cebda56b26"
	 * ***/
	private IntSetting fVersion = new IntSetting(ATT_VERSION);
	private StringSetting fParentProject = new StringSetting(ATT_PARENT_PROJECT, null);
	private PathSetting fOutputPath = new PathSetting("path", false);
	/**
	 * projectUUID="FFJP1LAP-7L"
	 */
	private StringSetting fProjectUUID = new StringSetting(ATT_PROJECT_UUID, null);
	/**
	 * uuid="ZDGVD856-I"
	 */
	private StringSetting fUUID = new StringSetting(ATT_UUID, null);
	/**
	 * compiles="false"
	 */
	private StringSetting fCompiles = new StringSetting(ATT_COMPILES, null);
	private StringSetting fSDKVersion = new StringSetting(ATT_SDK_VERSION, null);
	private StringSetting fAuthoringTool = new StringSetting(ATT_AUTHORING_TOOL, null);
	/**
	 * Defaults to false when the attribute is absent; only setIsPureCatalystProject changes it,
	 * and no update method does.
	 */
	private BoolSetting fPureCatalystProject = new BoolSetting(ATT_PURE_CATALYST_PROJECT, false);

	
	/**
	 * <projects>
	 * 		<project location="FFJP1LAP-7L">
	 */
	private ProjectSetting fProjectTag = new ProjectSetting(TAG_PROJECTS, TAG_PROJECT);
		
	/**
	 * <swc path="flexlibs\flash-10_0_0A.swc" uuid="protected-2278e74a-a053-47ae-932a-35c2f3a65d06"/>
	 */
	private LinkedSetting fSwcTag = new LinkedSetting(TAG_SWC, TAG_LINKED);
	
	/**
	 * <src location="src" isMain="true" path="/"/>
	 */
	private LinkedSrcSetting fSrcTag = new LinkedSrcSetting(TAG_SRC, TAG_LINKED);
	
	/**
	 * <misc location="testProjectFiles\Main.mxml" path="/linkedFiles/Test2/Main.mxml" uuid="ZDGVD856-I"/>
	 */
	private LinkedSetting fMiscTag = new LinkedSetting(TAG_MISC, TAG_LINKED);

	/**
	 * <theme location="C:\Program Files (x86)\Adobe\Flex Builder 4.5\sdks\4.5.0\frameworks\themes\Spark\spark.swc" uuid="N0VBLOKR-7L" />
	 */
	private LinkedThemeSetting fThemeTag = new LinkedThemeSetting();
	
	/**
	 * No update method here sets it, so a write puts back the value that was read.
	 */
	private BoolSetting fAbbreviated = new BoolSetting(ABBR_ATT_ABBREVIATED);
	
	private PathSetting fMainAppPath = new PathSetting(ABBR_ATT_MAIN_APP_PATH, true);

	/**
	 * These five values are filled from the MXML formatting preferences provider by
	 * fillMxmlFormattingTag and are persisted as attributes of the mxmlFormattingPrefs tag.
	 */
	private BoolSetting fKeepMXMLAttributesOrganized = new BoolSetting(ATT_KEEP_MXML_ATTRIBUTES_ORGANIZED);
	private BoolSetting fMxmlAlignAttributes = new BoolSetting(ATT_ALIGN_MXMLATTRIBUTES);
	private IntSetting fLineWidth = new IntSetting(ATT_LINE_WIDTH);
	private BoolSetting fGroupMxmlAttributesByState = new BoolSetting(ATT_GROUP_MXML_ATTRIBUTES_BY_STATE);
	private StringSetting fMxmlAttributeOrder = new StringSetting(ATT_MXML_ATTRIBUTE_ORDER, null);
		
	/**
	 * 	<mxmlFormattingPrefs mxmlKeepAttributeValuesOrganized="true" mxmlAlignAttributes="true" maxLineWidth="30" groupAttributesByState="true" mxmlAttributeOrder="width height">
	 *  </mxmlFormattingPrefs>
	 */
	private OptionalContainerTag fMxmlFormattingPrefsTag = new OptionalContainerTag(
		TAG_MXML_FORMATTING_PREFS,
		new AttrSetting[]{fKeepMXMLAttributesOrganized, fMxmlAlignAttributes, fLineWidth, fGroupMxmlAttributesByState, fMxmlAttributeOrder },
		new TagSetting[0] );

	/**
	 * Gives access to the project, its linked files and its UUIDs; it is null for instances
	 * created by readFXPProperties.
	 */
	private FXP fFXP;
	/**
	 * Set by the File constructor, or by writeToDisk after its first successful write, so later
	 * writes reuse the same file.
	 */
	private File fFile;
	
	/*
	 * Static methods to retrieve FXPProperties
	 */

	public static FXPProperties getFXPProperties(FXP fxp)
	{
		// Both branches end in a write. An existing file is read first, then updated from the
		// project and saved; otherwise a fresh instance is filled from the project and a new file
		// is created.
		FXPProperties resultProp = null;
		
		// check if a .fxpProperties exists
		if(fxp.getProject().getProject().getFile(".fxpProperties").exists() == true)
		{
			IFile file = fxp.getProject().getProject().getFile(".fxpProperties");
			IPath location = file.getLocation();
			// Reading before fFXP is attached matters, because updateSrcPath and updateLibPath
			// reuse the location, path and uuid of the items loaded here when they match current
			// entries.
			resultProp = FXPProperties.readFXPProperties(location.toFile());
			
			// set the fxp so you can write to disk
			resultProp.fFXP = fxp;
			resultProp.updateFile();
		}
		else
		{
			resultProp = new FXPProperties(fxp);
		}
		return resultProp;
	}
	
	public static FXPProperties readFXPProperties(File fxpPropertiesFile)
	{
		// No FXP is attached, so nothing is updated or written; the getters return only what the
		// file held.
		return new FXPProperties(fxpPropertiesFile);
	}

	public static FXPProperties getFXPProperties(IProject project)
	{
		// Unlike the FXP overload, this one creates nothing and returns null when the project has
		// no .fxpProperties file.
		if(project.getFile(".fxpProperties").exists() == true)
		{
			IFile file = project.getFile(".fxpProperties");
			IPath location = file.getLocation();
			return FXPProperties.readFXPProperties(location.toFile());
		}
		else
		{
			return null;
		}
	}
			
	/* setup tree from bottom up
	 * 
	 */
	private TagSetting getFXPPropertiesRoot()
	{
		// A new container is built on each call but wraps the live setting fields, so reading
		// fills these fields and writing emits their current values. Because it is rebuilt each
		// time, it picks up the fresh fProjectTag, fMiscTag and fCompiles objects that the update
		// methods assign.
		return new ContainerTag(TAG_FXP_PROPERTIES,
				new AttrSetting[]{fVersion, fCompiles, fSDKVersion, fParentProject, fUUID, fProjectUUID, fAuthoringTool, fPureCatalystProject, fAbbreviated, fMainAppPath},
				new TagSetting[]{fProjectTag, fSrcTag, fSwcTag, fMiscTag, fThemeTag.getContainerTag(), fMxmlFormattingPrefsTag });
	}
	
	private FXPProperties(FXP fxp)
	{
		this.fFXP   = fxp;
		updateFile();
	}
	private FXPProperties(File fxpPropertiesFile)
	{
		// Parses the file into the setting fields through the tree, then keeps the file so that a
		// later writeToDisk writes back to it.
		PersistableSettings.readPersistenceFile(fxpPropertiesFile, getFXPPropertiesRoot());
		this.fFile = fxpPropertiesFile;
	}
	
	public Boolean getCompiles()
	{
		// Returns null when the attribute was absent or reset. Otherwise Boolean(String) gives
		// true only for "true" in any case, so "false" or "yes" both yield false.
		Boolean compiles = null;
		if(fCompiles != null && fCompiles.value != null)
		{
			compiles = new Boolean(fCompiles.value);
		}
		return compiles;			
	}
	
	public void setMainProject(String mainProject)
	{
		assert(ResourcesPlugin.getWorkspace().getRoot().getProject(mainProject) != null);
		// Nothing is stored until the next writeToDisk, and fillTopLevelTags overwrites this value
		// with the parent's project UUID whenever the FXP has a parent project.
		fParentProject.value = mainProject;
	}

	public String getSDKVersion()
	{
		return this.fSDKVersion.value;
	}
	public int getVersion()
	{
		return this.fVersion.value;
	}
	
	public String getMainProject()
	{
		return this.fParentProject.value;
	}
	public String getProjectUUID()
	{
		return this.fProjectUUID.value;
	}
	public String getUUID()
	{
		return this.fUUID.value;
	}
	private void updateSrcPath()
	{
		assert(fFXP != null);
		
		// Snapshot of the source items as read; the removal pass at the end walks this snapshot,
		// so items added during this method are never candidates for removal.
		LinkedSetting.LinkedItem[] src = fSrcTag.getItems();
	
		/**************************************************
		 * update the fxpProperties src with the current src from the project
		 */
		IActionScriptProjectSettings settings = fFXP.getProject().getProjectSettings();
		IClassPathEntry[] srcPath = settings.getSourcePath();	
		for (int i = 0; i < srcPath.length; i++) 
		{
			IClassPathEntry e = srcPath[i];
			// get the main source file and mark it as such
			boolean isMain =  fFXP.getProject().getMainSourceContainer().getLocation().equals(new Path(e.getValue()));
			
			String nextSrc = e.getValue();
			
			// skip src folders that are eclipse linked resources
			IPath nextPath =  new Path(nextSrc);
			// Entries that appear as targets in the Eclipse linked-file map are left out here;
			// updateMiscLinkages records those links instead.
			if(fFXP.getEclipseLinkedFiles().values().contains(nextPath) == true)
			{
				continue;
			}
			// Adding a leading separator and then stripping it with removeLeadingSeparator
			// normalises the entry, so both "src" and "/src" become "src" before matching.
			if(nextSrc.indexOf(java.io.File.separator) != 0)
			{
				nextSrc = java.io.File.separator + nextSrc;
			}
			IPath setValue = new Path(nextSrc);
			IPath entry = FXPUtility.removeLeadingSeparator(setValue);
			boolean replaced = false;
			// An existing item matches on either its location or its path, the path compared
			// without a leading separator. On a match it is removed and re-added at position i
			// with its old location, path and uuid but the newly computed isMain flag.
			for (int j = 0; j < src.length; j++) {

				String first = src[j].location.toString();
				String second = src[j].path.toString();

				IPath one = new Path(first);
				IPath two = FXPUtility.removeLeadingSeparator(new Path(second));
				 
				if(one.equals(entry) == true || two.equals(entry) == true)
				{
					// update the old entry with the new entry
					IPath location = src[j].location;
					IPath path = src[j].path;
					String uuid = src[j].uuid;
					fSrcTag.removeChild(entry);
					fSrcTag.addChild(location, path, uuid, i, isMain); // add to end
					replaced = true;
				} 				
			}
			// A reused item means this source entry is finished, so the linked-file lookup and
			// new-item creation below are skipped.
			if(replaced == true)
			{
				// break out of the outer loop
				continue;
			}			
			
			// Concrete paths (not workspace or system variables) may point at a linked copy, so
			// the linked-file map is searched first.
			if(FXPUtility.isPathVariable(e) == false)
			{
                // the src may be inside or outside the project - check
        		Map<File,File> dependencies = fFXP.getLinkedFiles();
        		Iterator<File> it = dependencies.keySet().iterator();	
        		
        		while (it.hasNext()) {
					File originalLocation = it.next();
					
					File next = dependencies.get(originalLocation);
					
					// Slashes become backslashes on both strings so the project prefix can be
					// stripped by text. For example, project C:\ws\p and copy C:\ws\p\linked\lib
					// give the path \linked\lib.
					String pathString = next.getAbsolutePath().replace('/', '\\');
					
					String projectLocation = fFXP.getProject().getProject().getLocation().toString().replace('/', '\\');
					String newPath = pathString.replace(projectLocation, "");

					IPath next2 = new Path(originalLocation.getAbsolutePath());
					// The entry matches when it equals the original absolute location. The new
					// item then records the original as location and the project-relative copy as
					// path, tagged with the workspace UUID.
					if(entry.makeAbsolute().equals(next2.makeAbsolute()) == true)
					{
						IPath location = new Path(originalLocation.getAbsolutePath());
												
						IPath path = new Path(newPath);
						
						// add to end
						fSrcTag.addChild(location, path, fFXP.getWorkspaceUUID(), i, isMain);
						
						replaced = true;
					}					
				}
				// With no linked copy, location and path both start as the entry value; location
				// is replaced only when the workspace maps the linkable path to a linked file.
				if(replaced == false)
				{
					IPath linkablePath = e.getLinkablePath();
					IPath location = new Path(e.getValue());
					IPath path = new Path(e.getValue());
					
					//  check to see if the src is a linked resource
					IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(linkablePath);
					if(files != null && files.length > 0 && files[0] != null && files[0].isLinked() == true)
					{
						location = files[0].getLocation();
					}
					
					// add to end
					fSrcTag.addChild(location, path, fFXP.getWorkspaceUUID(), i, isMain);
				}					
			}
			else
			{
				// src is a workspace or system variable
				// add to end
				fSrcTag.addChild(entry, entry, fFXP.getWorkspaceUUID(), i , isMain);
			}									
		}
        // remove any items that are no longer necessary
		ArrayList<IPath> srcToRemove = new ArrayList<IPath>();
		for (int i = 0; i < src.length; i++) 
		{
			IPath path = src[i].path;
			path = FXPUtility.removeLeadingSeparator(path);
			// iterate through the projects src and if not found on the src remove from list
			boolean found = false;
			
			// Paths beginning with "$" are variable-based entries and are always kept.
			if(path.toString().startsWith("$") == true)
			{
				found = true; // preserve the multiplatform
			}
			else
			{				
				for (int j = 0; j < srcPath.length; j++) {
					IPath linkablePath = srcPath[j].getLinkablePath();
					
					if(linkablePath == null)
					{
						continue;
					}
					// get the project location
					IPath projectLocation = fFXP.getProject().getProject().getLocation();
					
					String projectPath = projectLocation.toString().replace('/', '\\');
					
					// Both sides are made absolute, turned into backslash strings and stripped of
					// the project location. As a result, C:\ws\p\src on the project side and \src
					// from the file compare equal as \src.
					IPath absoluteSrcPathEntry = new Path(linkablePath.makeAbsolute().toOSString().replace('/', '\\').replace(projectPath, ""));
				
					IPath absolutePropsEntry = new Path(path.makeAbsolute().toOSString().replace('/', '\\').replace(projectPath, ""));
					
					if(absoluteSrcPathEntry.equals(absolutePropsEntry) == true)
					{
						found = true;
						break;
					}
					
				}
			}
			if(found == false)
			{
				// remove from this list
				srcToRemove.add(path);
			}				
		}
		// Removal happens after the scan so the item set is not changed while it is being
		// compared.
		for(int i=0; i < srcToRemove.size(); i++)
		{
			fSrcTag.removeChild(srcToRemove.get(i));
		}		
	}

	private void updateLibPath()
	{
		assert(fFXP != null);
		
		/**************************************************
		 *  re-create the project entry
		 */
		fProjectTag = new ProjectSetting(TAG_PROJECTS, TAG_PROJECT);

		// Snapshot of the swc items as read; the removal pass below checks only these.
		LinkedSetting.LinkedItem[] swcs = fSwcTag.getItems();

		/**************************************************
		 * update the fxpProperties src with the current libPath from the project
		 * 
		 * only readd them if there is no protected source
		 */
		IActionScriptProjectSettings settings = fFXP.getProject().getProjectSettings();
		IClassPathEntry[] libPath = settings.getLibraryPath();	
		for ( int i = 0; i < libPath.length; i++) 
		{			
			IClassPathEntry entry = libPath[i];
			boolean replaced = false;
			// check the hashtable of all protected files to determine  
			if(fFXP.getProtectedEntries().get(entry) != null)
			{
				// add to end
				IPath entryPath = fFXP.getProtectedEntries().get(entry);
				fSwcTag.addChild(entryPath, entryPath, fFXP.getWorkspaceUUID(), i);
				continue;
			}
			// for a default framework build up the sdkPlaceHolder
			if(entry.getKind() == IClassPathEntry.KIND_FLEX_SDK)
			{
				IPath sdkPlaceHolder = new Path("sdkPlaceHolder");
				fSwcTag.removeChild(sdkPlaceHolder);
				fSwcTag.addChild(sdkPlaceHolder, sdkPlaceHolder, fFXP.getWorkspaceUUID(), i);
				replaced = true;
			}
			if(entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE)
			{
				// For a library project, each linked copy whose linked project UUID equals the
				// library's UUID becomes a project child named after the copy. replaced stays
				// false, so the entry also goes through the linked-file check further down.
				IFlexLibraryProject flexLibrary = entry.getFlexLibraryProject();
				if(flexLibrary != null)
				{
					String projectUUID = flexLibrary.getProjectSettings().getProjectUUID();
					Map<File,File> dependencies = fFXP.getLinkedFiles();
					Iterator<File> it = dependencies.values().iterator();	
	        		
	        		while (it.hasNext()) 
	        		{
						File next = it.next();
						if(fFXP.getLinkedProjectUUID(next) != null && fFXP.getLinkedProjectUUID(next).equals(projectUUID))
						{
							fProjectTag.addChild(next.getName(), fFXP.getLinkedProjectUUID(next), fFXP.getWorkspaceUUID(), i);
						}
					}        			
				}
				else
				{
					// handle the swc case
					IPath entryPath = FXPUtility.removeLeadingSeparator( new Path(entry.getValue()) );
					
					for (int j = 0; j < swcs.length; j++) 
					{
						IPath swcPath = FXPUtility.removeLeadingSeparator(swcs[j].path.makeRelative());
						if(swcPath.equals(entryPath.makeRelative()) == true)
						{
							// update the old entry with the new entry
							IPath location = swcs[j].location;
							IPath path = swcs[j].path;
							String uuid = swcs[j].uuid;
							fSwcTag.removeChild(entryPath);
							fSwcTag.addChild(location, path, uuid, i);
							replaced = true;
						}
					}
				}				
			}
			// swcs in the project
			else if(entry.getKind() == IClassPathEntry.KIND_PATH)
			{
				IPath entryPath = new Path(entry.getValue());
				for (int j = 0; j < swcs.length; j++) 
				{
					// Stored swc paths are made project-relative before comparing, because
					// KIND_PATH values are compared as given.
					IPath swc = removeProjectPrefix(swcs[j].path);
					swc = FXPUtility.removeLeadingSeparator(swc);
					if(swc.equals(entryPath))
					{
						// update the old entry with the new entry
						IPath location = swcs[j].location;
						IPath path = swcs[j].path;
						String uuid = swcs[j].uuid;
						fSwcTag.removeChild(entryPath);
						fSwcTag.addChild(location, path, uuid, i);
						replaced = true;
					}
				}
			}				
			// Non-SDK entries that reused no stored item are added as new items here.
			if(entry.getKind() != IClassPathEntry.KIND_FLEX_SDK && replaced == false)
			{
				if(FXPUtility.isPathVariable(entry) == false)
				{
		            // the swc may be inside or outside the project - check
	        		Map<File,File> dependencies = fFXP.getLinkedFiles();
	        		Iterator<File> it = dependencies.keySet().iterator();	
	        		
	        		while (it.hasNext()) {
						File originalLocation = it.next();
						
						File next = dependencies.get(originalLocation);
						
						String pathString = next.getAbsolutePath().replace('/', '\\');
						
						String projectLocation = fFXP.getProject().getProject().getLocation().toString().replace('/', '\\');
						String newPath = pathString.replace(projectLocation, "");

						// On a match, the original location is stripped of the project location
						// when it lies inside the project. For example, /ws/p/libs/a.swc becomes
						// /libs/a.swc, while paths outside the project stay absolute.
						if(entry.getLinkablePath().equals(new Path(originalLocation.getAbsolutePath())) == true)
						{
							// make the path project relative if it lies inside the project
							IPath originalPath = new Path(originalLocation.getAbsolutePath());
							IPath projectPath = settings.getProjectLocation();
							if(projectPath.isPrefixOf(originalPath) == true)
							{
								originalPath = new Path(originalPath.toString().replace(settings.getProjectLocation().toString(), ""));
							}
														
							// add to end
							fSwcTag.addChild(originalPath, new Path(newPath), fFXP.getWorkspaceUUID(), i);
						}					
					}
				}
				else
				{
					// swc is a workspace or system variable
					IPath next = FXPUtility.removeLeadingSeparator(new Path(entry.getValue()));
					// add to end
					fSwcTag.addChild(next, next, fFXP.getWorkspaceUUID(), i);
				}
			}
		}
		// remove any items that are no longer necessary
		ArrayList<IPath> swcsToRemove = new ArrayList<IPath>();
		for (int i = 0; i < swcs.length; i++) 
		{
			IPath path = swcs[i].path;
			path = FXPUtility.removeLeadingSeparator(path);
			// iterate through the projects swcs and if not found on the swcs remove from list
			boolean found = false;

			// The SDK placeholder and "$" variable entries always survive; all other items must
			// match a library path entry.
			if(path.equals(new Path("sdkPlaceHolder")))
			{
				found = true;
			}
			else if(path.toString().startsWith("$") == true)
			{
				found = true; // preserve the multiplatform
			}
			else
			{				
				for (int j = 0; j < libPath.length; j++) 
				{
					IPath linkablePath = libPath[j].getLinkablePath();
					
					if(linkablePath == null)
					{
						continue;
					}
					// Both sides are compared after removing the project prefix and the leading
					// separator, so absolute and project-relative forms of the same swc match.
					linkablePath = removeProjectPrefix(linkablePath);
					
					linkablePath = FXPUtility.removeLeadingSeparator(linkablePath);
					
					if(linkablePath.equals(path))
					{
						found = true;
						break;
					}			
				}
			}					
			if(found == false)
			{
				// remove from this list
				swcsToRemove.add(path);
			}				
		}
		for(int i=0; i < swcsToRemove.size(); i++)
		{
			fSwcTag.removeChild(swcsToRemove.get(i));
		}
	}

	private void updateMiscLinkages() {
		// The misc tag is rebuilt each time from the Eclipse linked-file map. Each link becomes
		// one item with the external path as location, the local path as path, and position 0.
		fMiscTag = new LinkedSetting(TAG_MISC, TAG_LINKED);
		// add protected eclipse linkages
		Map<IPath,IPath> links = fFXP.getEclipseLinkedFiles();
		Iterator<IPath> it = links.keySet().iterator();
		while(it.hasNext() == true)
		{
			IPath localPath = it.next();
			IPath externalPath = links.get(localPath);
			
			//add to the end
			
			fMiscTag.addChild(externalPath, localPath, fFXP.getWorkspaceUUID(), 0);
			
		}
	}

	private void updateFile()
	{
		// No-op for instances without an FXP. Otherwise every section is refreshed before
		// writeToDisk, so the file written reflects all of them.
		if(fFXP != null)
		{
			updateLibPath();
			updateSrcPath();
			updateMiscLinkages();
			fillTopLevelTags();
			fillMxmlFormattingTag();
			writeToDisk();
		}
	}
	
	public void writeToDisk()
	{	
		try
		{
		IFile fxpPropertiesFile = null;		
		String location = null;
		IProject project = null;
		File props = null; 		
		// Both branches need fFXP to find the project. A known file is reused; otherwise an empty
		// OS file is created at the project location so the workspace file can be created from it
		// below.
		if(fFile != null)
		{
			props = fFile;
			project = fFXP.getProject().getProject();
		}
		else
		{
			project = fFXP.getProject().getProject();	
			// there must be a valid location to write
			location = fFXP.getProject().getProject().getLocation().addTrailingSeparator().toOSString();
			
			props = new File(location + ".fxpProperties");
			
			if(props.exists() == false)
			{
				props.createNewFile();
			}		
		}
		
		fxpPropertiesFile = project.getFile(".fxpProperties");
		if(fxpPropertiesFile.exists() == false)
		{
			// Registers the file with the workspace when it is not yet known there; the actual
			// content is written by writePersistenceFile afterwards.
			fxpPropertiesFile.create(new FileInputStream(props), true, null);
		}
		
		// Derived is the Eclipse flag for resources generated from other data.
		fxpPropertiesFile.setDerived(true);	
		
		PersistableSettings.writePersistenceFile(fxpPropertiesFile, getFXPPropertiesRoot(), null);
		
		// Reached only when every step succeeded; on an IOException or CoreException the error is
		// logged, fFile keeps its old value, and nothing is thrown to the caller.
		fFile = props;
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			GlobalLog.log(ioe.getMessage(), ioe);
		} catch (CoreException e) {
			GlobalLog.log(e.getMessage(), e);
		}
		
	}
	
	private void fillTopLevelTags()
	{
		assert(fFXP != null);
		// Reset on every update, so the compiles attribute carries a value only when the condition
		// below sets it.
		fCompiles = new StringSetting(ATT_COMPILES, null);
		
		fVersion.value = VERSION;
		
		String fxpOutput = fFXP.getOutputPath();
		
		// Keeps the folder of the output file with a trailing separator; for example
		// "bin/Main.swf" becomes "bin/".
		fOutputPath.value = new Path(fxpOutput).removeLastSegments(1).addTrailingSeparator();
		
		fProjectUUID.value  = fFXP.getProject().getProjectSettings().getProjectUUID();
		fUUID.value         = fFXP.getWorkspaceUUID();

		IFlexSDK sdk = fFXP.getProject().getProjectSettings().getFlexSDK();
		if(sdk != null)
		{
			fSDKVersion.value = sdk.getVersion().toString();
		}

		// The tool name depends only on the running installation, not on the value read from the
		// file.
		fAuthoringTool.value = FlexBuilderInstallation.isFlexBuilder() ? "Flex Builder" : "Catalyst";
		// this might be an embedded project
		if(fFXP.hasCompilationErrors() != null && fFXP.getParentProject() != null && fFXP.getParentProject().getProject().getName().equals(fFXP.getProject().getProject().getName()))
		{
			boolean hasCompilationErrors = fFXP.hasCompilationErrors();
			fCompiles.value = new Boolean(!hasCompilationErrors).toString();
		}
		if(fFXP.getParentProject() != null)
		{
			fParentProject.value = fFXP.getParentProject().getProjectSettings().getProjectUUID();
		}
		
	}
	
	private void fillMxmlFormattingTag()
	{
		// When no provider is registered, the values read from the file, or the defaults, stay in
		// place and are written back unchanged.
		if ( FlexProjectCore.mxmlFormatPreferencesProvider != null )
		{
			fKeepMXMLAttributesOrganized.value = FlexProjectCore.mxmlFormatPreferencesProvider.getKeepAttributesOrganizedPref();
			fMxmlAlignAttributes.value = FlexProjectCore.mxmlFormatPreferencesProvider.getAlignAttributesPref();
			fLineWidth.value = FlexProjectCore.mxmlFormatPreferencesProvider.getMaxLineWidthPref();
			fGroupMxmlAttributesByState.value = FlexProjectCore.mxmlFormatPreferencesProvider.getGroupAttributesByStatePref();
			fMxmlAttributeOrder.value = FlexProjectCore.mxmlFormatPreferencesProvider.getAttributeOrderPrefRaw();
		}
	}
	
	public boolean isMxmlFormattingPreferencesTagPresent()
	{
		// Tells whether the mxmlFormattingPrefs tag was present in the file that was read.
		return fMxmlFormattingPrefsTag.getTagIsPresent();
	}
	
	public boolean getKeepMXMLAttributesOrganized()
	{
		return fKeepMXMLAttributesOrganized.value;
	}
	
	public boolean getMxmlAlignAttributes()
	{
		return fMxmlAlignAttributes.value;
	}
	
	public int getLineWidth()
	{
		return fLineWidth.value;
	}
	
	public boolean getGroupMxmlAttributesByState()
	{
		return fGroupMxmlAttributesByState.value;
	}
	
	public String getMxmlAttributeOrder()
	{
		return fMxmlAttributeOrder.value;
	}

	/**
	 * Removes the project location by plain text replacement, but only when it is a path prefix of
	 * the input; other paths are returned unchanged.
	 */
	private IPath removeProjectPrefix(IPath swc) {
		IActionScriptProjectSettings settings = fFXP.getProject().getProjectSettings();
		
		if(settings.getProjectLocation().isPrefixOf(swc) == true)
		{
			swc = new Path(swc.toString().replace(settings.getProjectLocation().toString(), ""));
		}
		return swc;
	}

	public File getFile() {
		return fFile;
	}
	
	public FXP getFXP()
	{
		return this.fFXP;
	}
	
	public String getAuthoringTool(){
		return fAuthoringTool.value;
	}
	
	public boolean getIsPureCatalystProject()
	{
		return fPureCatalystProject.value;				
	}
	
	/**
	 * Only the in-memory value changes; it reaches disk at the next writeToDisk.
	 */
	void setIsPureCatalystProject(boolean value)
	{
		fPureCatalystProject.value = value;
	}
	
	ProjectSetting getProjectSetting()
	{
		return this.fProjectTag;
	}
	
	LinkedSetting getSwcSetting()
	{
		return this.fSwcTag;
	}
	
	LinkedSrcSetting getSrcSetting()
	{
		return this.fSrcTag;
	}
	
	LinkedSetting getMiscSetting()
	{
		return this.fMiscTag;
	}

	LinkedThemeSetting getFlexThemeSetting()
	{
		return this.fThemeTag;
	}
	
	boolean isAbbreviated()
	{
		return this.fAbbreviated.value;
	}
	
	
}
