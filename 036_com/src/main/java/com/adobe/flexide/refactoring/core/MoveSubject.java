/*
 * Describes one file in a move: the file itself, the destination folder path, the destination
 * source root container and the package name the file will have there. Instances are built only
 * inside this package, and MovePlan uses them for its duplicate and existence checks.
 */
package com.adobe.flexide.refactoring.core;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

public class MoveSubject
{

	private IFile fFile;

	private IPath fDestFolder;

	private IContainer fDestSrcFolder;

	private String fNewPackageName;

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	MoveSubject(IFile file, IContainer destSrcFolder, IPath destFolder, String newPackageName)
	{
		this.fFile = file;
		this.fDestSrcFolder = destSrcFolder;
		this.fDestFolder = destFolder;
		this.fNewPackageName = newPackageName;
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public IFile getFile()
	{
		return fFile;
	}

	public IPath getDestFolder()
	{
		return fDestFolder;
	}

	public String getNewPackageName()
	{
		return this.fNewPackageName;
	}

	public IContainer getDestSrcFolder()
	{
		return this.fDestSrcFolder;
	}

	/**
	 * Destination file path built from the folder and the file's name, e.g. folder /p/src/a/b with
	 * Foo.as gives /p/src/a/b/Foo.as.
	 */
	public IPath getNewPath()
	{
		IPath result = fDestFolder.append("/" + fFile.getName()); //$NON-NLS-1$
		return result;
	}

	public String toString()
	{
		// Calls getLocation on the destination source folder, so that container must be non-null
		// here.
		return this.fFile.getLocation()
			+ " -> "
			+ this.fDestFolder
			+ " (dest src folder: " //$NON-NLS-1$ //$NON-NLS-2$
			+ this.fDestSrcFolder.getLocation()
			+ ", new pkg name: " //$NON-NLS-1$
			+ this.fNewPackageName
			+ ")"; //$NON-NLS-1$
	}

}
