package com.adobe.flexbuilder.project.fxp;

import com.adobe.flexbuilder.project.fxp.persist.ChecksumSetting;
import com.adobe.flexbuilder.project.fxp.persist.ResourceAddSetting;
import com.adobe.flexbuilder.project.fxp.persist.ResourceDeleteSetting;
import com.adobe.flexbuilder.project.fxp.persist.ResourceMoveSetting;
import com.adobe.flexbuilder.project.fxp.persist.ResourceRenameSetting;
import com.adobe.flexbuilder.project.persist.AttrSetting;
import com.adobe.flexbuilder.project.persist.ContainerTag;
import com.adobe.flexbuilder.project.persist.IntSetting;
import com.adobe.flexbuilder.project.persist.PersistableSettings;
import com.adobe.flexbuilder.project.persist.TagSetting;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Holds the add, delete, rename and move records and file checksums kept in a project's
 * .fxpChanges file, and reads and writes that file.
 */
public class FXPChanges
{
	private static final String PATENT_MARKING = "AdobePatentID = \"B896\"";

	public static final int VERSION = 1;
	
	public static final IPath FXP_CHANGES_FILE = new Path(".fxpChanges");
	
	public static final String TAG_FXP_CHANGES 	= "fxpChanges",
							   TAG_REVISIONS	= "revisions",
							   TAG_REVISION		= "revision",
							   TAG_ADD			= "add",
							   TAG_DELETE		= "delete",					   
							   TAG_RENAME		= "rename",
							   TAG_MOVE			= "move",
							   TAG_CHANGE		= "change",	
							   TAG_CHECKSUMS	= "checksums",
							   TAG_CHECKSUM		= "checksum";
	
	public static final String ATT_FROM 	= "from",
							   ATT_TO		= "to",
							   ATT_PATH		= "path",
							   ATT_VERSION	= "version",
							   ATT_VALUE	= "value";

	private IntSetting fVersion = new IntSetting(ATT_VERSION);
	
	private ResourceAddSetting fAddSetting = new ResourceAddSetting();

	private ResourceDeleteSetting fDeleteSetting = new ResourceDeleteSetting();
		
	private ResourceRenameSetting fRenameSetting = new ResourceRenameSetting();

	private ResourceMoveSetting fMoveSetting = new ResourceMoveSetting();
	
	private ChecksumSetting fChecksums = new ChecksumSetting(TAG_CHECKSUMS, TAG_CHECKSUM);

	private File fFile;
	
	private IProject fIProject;
	
	/**
	 * A new root tag is built on each call, but it wraps the same setting objects, so reading
	 * fills these fields and writing saves their current contents.
	 */
	public TagSetting getFXPChangesRoot()
	{
		return new ContainerTag(TAG_FXP_CHANGES,
								new AttrSetting[]{fVersion},
								new TagSetting[]{fAddSetting, fDeleteSetting, fRenameSetting, fMoveSetting, fChecksums});
	}

	/*
	 * Constructor FXPChanges
	 * @param - project IProject whose .fxpChanges file is read, if present
	 */
	public FXPChanges(IProject project)
	{	
		IFile file = project.getFile(".fxpChanges");
		if (file != null && file.exists())
		{
			// Reading happens before the version is set, so whatever version the file holds is
			// replaced by VERSION on the next write.
			PersistableSettings.readPersistenceFile(file, getFXPChangesRoot());
			fFile = file.getLocation().toFile();
		}

		fIProject = project;
		// If no .fxpChanges file exists, fFile stays null, and writeToDisk creates the file under
		// the project location.
		fVersion.value = VERSION;
	}
		
	/*
	 * Constructor FXPChanges
	 * @param - fxpChangesFile - File .fxpChanges that lives at the project root of an abbreviated FXP
	 */
	public FXPChanges(File fxpChangesFile)
	{	
		if (fxpChangesFile != null && fxpChangesFile.exists())
		{
			PersistableSettings.readPersistenceFile(fxpChangesFile, getFXPChangesRoot());
			fFile = fxpChangesFile;
		}		

		// This constructor leaves fIProject null, so writeToDisk and addRename on such an instance
		// fail whenever they reach the project.
		fVersion.value = VERSION;
	}
	
	/*
	 * Method addRename
	 * @param - from - IPath representing original location of file
	 * @param - to - IPath representing new location of file
	 */
	public void addRename(IPath from, IPath to)
	{
		fRenameSetting.addChild(from, to);
		// Every rename is written to disk at once, without checksums.
		writeToDisk(false);
	}
	
	/*
	 * Method commitChanges
	 * @param - changes - a batch of changes to be comitted into the .fxpChanges file
	 */
	void commitChanges(Map<IPath, IPath> changes)
	{
		// Change classification: a null value means a delete, an unchanged path means an add, the
		// same parent folder means a rename, and anything else is a move. For example, /p/src/a.as
		// to /p/src/b.as is a rename, and /p/src/a.as to /p/bin/a.as is a move.
		Iterator<IPath> itOriginalResources = changes.keySet().iterator();
		while (itOriginalResources.hasNext())
		{
			IPath original = itOriginalResources.next();
			IPath after = changes.get(original);
	
			if (after == null)
				fDeleteSetting.addChild(original);
			else if (original.equals(after))
				fAddSetting.addChild(original);
			else if (original.removeLastSegments(1).equals(after.removeLastSegments(1)))
				fRenameSetting.addChild(original, after);
			else
				fMoveSetting.addChild(original, after);
		}
	}
	
	/*
	 * Method writeToDisk
	 * @param - computeChecksums - Boolean that determines whether checksums will be generated
	 */	
	public void writeToDisk(boolean computeChecksums)
	{
		IFile iFile = null;
		
		try
		{
			File localFile = fFile;
			
			// fFile is set only after a successful write, so a failed first write creates the file
			// again next time.
			if (localFile == null)
			{
				// We are creating a new .fxpChanges file
				String projectLocation = fIProject.getLocation().addTrailingSeparator().toOSString();
				localFile = new File(projectLocation + ".fxpChanges");
			
				if (!localFile.exists())
					localFile.createNewFile();
			}
			
			if (computeChecksums)
			{
				// Old checksums are cleared first, so files that have been deleted since the last
				// run leave no stale entries.
				fChecksums.clear();
				generateChecksums(fIProject);
			}
			
			iFile = fIProject.getFile(".fxpChanges");
			// The write goes through the workspace IFile, not localFile, so the workspace sees the
			// change.
			PersistableSettings.writePersistenceFile(iFile, getFXPChangesRoot(), null);
			
			// Set the file once we have succesfully created and written to it
			fFile = localFile;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			GlobalLog.log(ioe.getMessage(), ioe);
		}
	}
	
	/*
	 * Method generateChecksums
	 * @param - container - A container from which to recursively generate checksums
	 */	
	private void generateChecksums(IContainer container)
	{
		try
		{
			// This walks the whole container tree, including the .fxpChanges file itself. A
			// CoreException stops the walk of this container only, and the checksums gathered so
			// far are kept.
			IResource[] members = container.members();
			for (int i = 0; i < members.length; i++)
			{
				IResource m = members[i];
			
				if (m instanceof IContainer)
					generateChecksums((IContainer)m);
				else if (m instanceof IFile)
				{
					IFile f = (IFile)m;
					IPath path = f.getFullPath();
					long checksum = FXPUtility.getFileChecksum(f.getLocation().toFile());
					fChecksums.addChild(path, checksum);
				}
			}
		}
		catch (CoreException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
	}
	
	/*
	 * Method getFile
	 * @return A file representing the physical on-disk location of the .fxpChanges file
	 */	
	public File getFile()
	{
		return fFile;
	}
	
	/*
	 * Method getRenameSetting
	 * @return instance of a ResouceRenameSetting representing setting details as represented in the .fxpChanges file
	 */		
	public ResourceRenameSetting getRenameSetting() { return fRenameSetting; }
	
	/*
	 * Method getMoveSetting
	 * @return instance of a ResourcMoveSetting representing setting details as represented in the .fxpChanges file
	 */		
	public ResourceMoveSetting getMoveSetting() { return fMoveSetting; }
	
	/*
	 * Method getAddSetting
	 * @return instance of a ResourceAddSetting representing setting details as represented in the .fxpChanges file
	 */	
	public ResourceAddSetting getAddSetting() { return fAddSetting; }
	
	/*
	 * Method getDeleteSetting
	 * @return instance of a ResourceDeleteSetting representing setting details as represented in the .fxpChanges file
	 */	
	public ResourceDeleteSetting getDeleteSetting() { return fDeleteSetting; }
}
