/*
 * Stores the settings of a new ActionScript source element (Eclipse project, source root, package,
 * name, visibility, interface names) and derives from them where the file goes. getFilePath builds
 * on getFolderPath, which builds on getRoot. As a result the target path follows the package name
 * below the project's source container, unless a root has been set explicitly.
 */
package com.adobe.flexbuilder.editors.actionscript.generator;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public abstract class ActionScriptElementModel
{

	/**
	 * Only the two instances PUBLIC and INTERNAL exist, since the constructor is private.
	 */
	public static class Visibility
	{
		public static final Visibility PUBLIC = new Visibility("public"); //$NON-NLS-1$

		public static final Visibility INTERNAL = new Visibility("internal"); //$NON-NLS-1$

		private String keyword;

		private Visibility(String keyword)
		{
			this.keyword = keyword;
		}

		public String getKeyword()
		{
			return keyword;
		}

		public String toString()
		{
			return getKeyword();
		}
	}

	private IProject project;
    
    private IContainer root;
	
	/**
	 * An empty package name means the default package; it produces no folder segment.
	 */
	private String packageName = new String(""); //$NON-NLS-1$

	private String elementName = new String(""); //$NON-NLS-1$

	private Visibility visibility = Visibility.PUBLIC;

	/**
	 * Empty rather than null by default, since the builder constructor iterates it directly.
	 */
	private String[] interfaces = new String[] {};

	public ActionScriptElementModel()
	{
		super();
	}

	public void setEclipseProject(IProject project)
	{
		this.project = project;
	}
	
	public IProject getEclipseProject()
	{
		return this.project;
	}
    
	public void setRoot(IContainer root)
	{
		this.root = root;
	}
	
	/**
	 * Without an explicit root, this uses the source container of the ActionScript or Flex project
	 * for the Eclipse project, or the Eclipse project itself when there is no such project.
	 */
	public IContainer getRoot()
	{
		if (this.root == null)
		{
			IProject eclipseProject = this.getEclipseProject();
			IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(eclipseProject);
			return flexProject != null ? flexProject.getSourceContainer() : eclipseProject;
		}
		else
		{
			return this.root;
		}
	}
	
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}

	public String getPackageName()
	{
		return this.packageName;
	}

	public void setElementName(String className)
	{
		this.elementName = className;
	}

	public String getElementName()
	{
		return this.elementName;
	}

	public void setVisibility(Visibility visibility)
	{
		this.visibility = visibility;
	}

	public Visibility getVisibility()
	{
		return this.visibility;
	}

	public void setInterfaceNames(String[] interfaces)
	{
		this.interfaces = interfaces;
	}

	public String[] getInterfaceNames()
	{
		return this.interfaces;
	}

	/**
	 * Example: root /proj/src with package a.b gives /proj/src/a/b. An empty or null package
	 * leaves /proj/src, and a null root gives null.
	 */
	public IPath getFolderPath()
	{
		IPath path = null;
		IContainer root = this.getRoot();
		
		if (root != null)
		{
			path = root.getFullPath();
			
			String packageName = this.getPackageName();
			if (packageName != null && packageName.length() > 0)
			{
				path = path.append(makeFilePathFromPackage(this.getPackageName()));
			}
		}
		
		return path;		
	}

	/**
	 * Appends getFileName, e.g. /proj/src/a/b/Foo.as for element Foo; the result stays null when
	 * the folder path is null.
	 */
	public IPath getFilePath()
	{
		IPath path = this.getFolderPath();
		
		if (path != null)
		{
			path = path.append(this.getFileName());
		}
		
		return path;
	}

	public String getFileName()
	{
		return this.getElementName() + this.getFileExtension();
	}

	/**
	 * Splits on dots, so a.b.c becomes the relative path a/b/c.
	 */
	private IPath makeFilePathFromPackage(String pName)
	{
		String[] segments = pName.split("\\.");
		IPath retVal = new Path(""); //$NON-NLS-1$
		for (int i = 0; i < segments.length; i++)
		{
			retVal = retVal.append(segments[i]);
		}
		return retVal;
	}

	/**
	 * Return file extension. This is the place to plug in support for other file types,
	 * for example MXML.
	 * @return String ".as"
	 */
	public String getFileExtension()
	{
		return ".as";
	}
}
