/*
 * Pairs a folder with the source root that contains it, and turns the path segments between them
 * into a dotted package name. The second constructor finds the root by scanning the project's
 * source containers under the code-model lock. getName and getLeafName build both names lazily in
 * buildNames and cache them, and getDisplayname shows the default package with a localized label.
 * equals compares the workspace paths of folder and root.
 */
package com.adobe.flexide.refactoring.core;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class PackageFolder
{

	private IContainer fSourceRoot;

	private IContainer fFolder;

	private String fName = null;

	private String fLeafName = null;

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public PackageFolder(IContainer sourceRoot, IContainer folder)
	{
		this.fSourceRoot = sourceRoot;
		this.fFolder = folder;
	}

	/**
	 * If no project or no containing source container is found, root and folder stay null and
	 * getDisplayname gives an empty string.
	 */
	public PackageFolder(IContainer packageContainer)
	{
		synchronized(CMFactory.getLockObject())
		{ 
			IActionScriptProject asProject;

			asProject = FlexProjectManager.getActionScriptOrFlexProject(packageContainer);

			if (asProject != null)
			{
				IContainer[] sourceContainers = asProject.getSourceContainers();
				for (IContainer curContainer : sourceContainers)
				{
					// A source container matches if it is the folder itself or one of its
					// ancestors.
					boolean contains =
						curContainer.getLocation().equals(packageContainer.getLocation())
							|| curContainer.getLocation()
								.addTrailingSeparator()
								.isPrefixOf(packageContainer.getLocation());
					if (contains)
					{
						if (this.fSourceRoot == null)
						{
							this.fSourceRoot = curContainer;
							this.fFolder = packageContainer;
						}
						else
						{
							// With nested roots the deeper one wins, e.g. roots /p/src and
							// /p/src/gen for folder /p/src/gen/a select /p/src/gen.
							if (this.fSourceRoot.getLocation()
								.addTrailingSeparator()
								.isPrefixOf(curContainer.getLocation()))
							{
								this.fSourceRoot = curContainer;
							}
						}
					}
				}
			}
		}
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public String toString()
	{
		return this.getDisplayname();
	}

	public String getName()
	{
		// Only a null fName triggers buildNames, so when no root was found the build is attempted
		// again on every call.
		if (this.fName == null)
			this.buildNames();
		return this.fName;
	}

	public String getLeafName()
	{
		if (this.fLeafName == null)
			this.buildNames();
		return this.fLeafName;
	}

	public String getDisplayname()
	{
		String name = this.getName();
		if (name == null)
			return ""; //$NON-NLS-1$
		// The empty name stands for the default package.
		if (name.length() == 0)
			name = Messages.getString("PackageFolder.defaultPackage"); //$NON-NLS-1$
		return name;
	}

	private void buildNames()
	{
		String qualifiedName = null;

		if (this.fSourceRoot == null)
			return;

		IPath sourcePath = this.fSourceRoot.getLocation();
		IPath packagePath = this.fFolder.getLocation();

		// Falls back to workspace full paths when the folder has no file-system location or it
		// does not lie under the root's location, so both paths use the same kind of path.
		if (packagePath == null || !sourcePath.isPrefixOf(packagePath))
		{
			packagePath = this.fFolder.getFullPath();
			sourcePath = this.fSourceRoot.getFullPath();
		}

		int sourceSegmentsNumber = sourcePath.segmentCount();

		// Segments below the root, e.g. root /p/src (2 segments) and folder /p/src/com/foo (4)
		// give depth 2, name "com.foo" and leaf "foo".
		int depth = packagePath.segmentCount() - sourceSegmentsNumber;
		if (depth != 0)
		{
			this.fLeafName = this.fFolder.getName();
			qualifiedName = packagePath.segment(sourceSegmentsNumber);

			for (int i = 1; i < depth; i++)
			{
				qualifiedName =
					qualifiedName + "." + packagePath.segment(sourceSegmentsNumber + i); //$NON-NLS-1$
			}
		}
		else
		{
			// Depth 0 means the folder is the source root itself, which is the default package.
			qualifiedName = ""; //$NON-NLS-1$
			this.fLeafName = ""; //$NON-NLS-1$
		}

		this.fName = qualifiedName;
	}

	/**
	 * Looks only at direct members and counts .as, .mxml and .css files; a CoreException is logged
	 * and gives false.
	 */
	public boolean hasCodeFileChildren()
	{
		try
		{
			IResource[] members = this.fFolder.members();
			for (IResource resource : members)
			{
				if (resource instanceof IFile)
				{
					String extension = ((IFile) resource).getFileExtension();
					if (extension != null
						&& (extension.equals("as") || extension.equals("mxml") || extension.equals("css"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					{
						return true;
					}
				}
			}
		}
		catch (CoreException e)
		{
			Activator.log(e.getLocalizedMessage(), e);
		}

		return false;
	}

	/**
	 * True if any direct member is a file, whatever its extension; errors are logged and give
	 * false.
	 */
	public boolean hasFileChildren()
	{
		try
		{
			IResource[] members = this.fFolder.members();
			for (IResource resource : members)
			{
				if (resource instanceof IFile)
					return true;
			}
		}
		catch (CoreException e)
		{
			Activator.log(e.getLocalizedMessage(), e);
		}
		return false;
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public IContainer getFolder()
	{
		return this.fFolder;
	}

	public IContainer getSourceRoot()
	{
		return this.fSourceRoot;
	}

	/* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		PackageFolder other = (PackageFolder) obj;
		if (this.fFolder == null && other.fFolder != null)
		{
			return false;
		}
		if (this.fSourceRoot == null && other.fSourceRoot != null)
		{
			return false;
		}
		// Roots are compared by workspace path string rather than by identity; two null roots
		// count as equal.
		if (this.fSourceRoot != null
			&& (other.fSourceRoot == null || !this.fSourceRoot.getFullPath()
			.toString()
			.equals(other.fSourceRoot.getFullPath().toString())))
		{
			return false;
		}
		if (this.fFolder != null
			&& (other.fFolder == null || !this.fFolder.getFullPath().toString().equals(other.fFolder.getFullPath().toString())))
		{
			return false;
		}

		return true;
	}

}
