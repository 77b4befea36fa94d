package com.adobe.flexide.as.core.generator;

import org.apache.flex.compiler.constants.IASKeywordConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Provides information about a class or interface.
 * 
 * 
 */
public abstract class ActionScriptElementModel
{
	/**
	 * The visibility of the element, e.g. internal vs. public
	 */
	public static class Visibility
	{
		/**
		 * Only these two instances exist, since the constructor is private, so identity comparison
		 * is enough.
		 */
		public static final Visibility PUBLIC = new Visibility(IASKeywordConstants.PUBLIC);
		public static final Visibility INTERNAL = new Visibility(IASKeywordConstants.INTERNAL);
		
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
	
	private String packageName = ""; //$NON-NLS-1$
	private String elementName = ""; //$NON-NLS-1$
	private ActionScriptElementModel.Visibility visibility = ActionScriptElementModel.Visibility.PUBLIC;
	
	/**
	 * Starts as an empty array so builders can loop without a null check, though the setter
	 * accepts null.
	 */
	private String[] interfaces = new String[0];
	private ArrayList<String> imports = new ArrayList<String>();

    public void setEclipseProject(IProject project)
    {
        this.project = project;
    }
    
    public IProject getEclipseProject()
    {
        return project;
    }

    /**
     * Set the root folder for the type to be created, e.g., "src".
     */
    public void setRoot(IContainer root)
    {
    	this.root = root;
    }
    
    /**
     * With no root set, falls back to the main source folder of an ActionScript or Flex project,
     * otherwise the project itself; a null project is passed to the lookup as is.
     */
    public IContainer getRoot()
    {
    	if (root == null)
    	{
    		IProject eclipseProject = getEclipseProject();
    		IActionScriptProject flexProject = FlexProjectManager.getActionScriptOrFlexProject(eclipseProject);
    		if (flexProject != null)
				return flexProject.getMainSourceContainer();
			else
				return eclipseProject;
    	}
    	return root;
    }
    
	public void setPackageName(String packageName)
	{
		this.packageName = packageName;
	}
	
	public String getPackageName()
	{
		return packageName;
	}
	
	public void setElementName(String className)
	{
		this.elementName = className;
	}
	
	public String getElementName()
	{
		return elementName;
	}
	
	public void setVisibility(Visibility visibility)
	{
		this.visibility = visibility;
	}
	
	public Visibility getVisibility()
	{
		return visibility;
	}
	
	public void setInterfaceNames(String[] interfaces)
	{
		// The array is stored, not copied; changes by the caller show through.
		this.interfaces = interfaces;
	}
	
	public String[] getInterfaceNames()
	{
		return interfaces;
	}

	/**
	 * Convenience method to add an import based upon the import to
	 * add
	 * @param qname
	 */
	public void addBodyContentImport(String qname)
	{
		imports.add(qname);
	}
	
	/**
	 * Returns a copy of the list of body content imports
	 */
	public List<String> getBodyContentImports()
	{
		// Copy this over to enforce immutability to
		// subclasses
		return new ArrayList<String>(imports);
	}
	
	/**
	 * Returns the path where the folder for the new element is to be located
	 */
	public IPath getFolderPath()
	{
		// Stays null when no root can be found, and getFilePath then also returns null.
		IPath path = null;
		
		IContainer root = getRoot();
		
		if (root != null)
		{
			path = root.getFullPath();
			
			// The default package adds no folders, so the file goes straight into the root.
			if (getPackageName() != null && getPackageName().length() > 0)
			{
				path = path.append(makeFilePathFromPackage(getPackageName()));
			}
		}
		
		return path;
	}
	
	/**
	 * Returns the path to the file to create, e.g., root/package/fileName
	 */
	public IPath getFilePath()
	{
		IPath path = getFolderPath();
		
		if (path != null)
			path = path.append(getFileName());
		
		return path;
	}
	
	public String getFileName()
	{
		return getElementName() + getFileExtension();
	}
	
	/**
	 * Returns the relative path to the package for an element given the package name.
	 */
	private IPath makeFilePathFromPackage(String pName)
	{
		// Each dotted segment becomes one folder: "a.b.c" gives "a/b/c".
		String[] segments = pName.split("\\."); //$NON-NLS-1$
        IPath retVal = new Path(""); //$NON-NLS-1$
        for (int i = 0; i < segments.length; i++)
        {
            retVal = retVal.append(segments[i]);
        }

		return retVal;
	}
	
	public String getFileExtension()
	{
		return ".as"; //$NON-NLS-1$
	}
	
	/**
     * Returns the fully qualified name.
     * If packagename is empty returns elementName
     * 
     * @return fully qualified name
     */
    public String getQualifiedName()
    {
    	// The package name is trimmed but the element name is returned untrimmed when the package
    	// is empty.
    	return "".equals(packageName.trim()) ? 
    			elementName : (packageName.trim() + "." + elementName.trim()); //$NON-NLS-1$
    }
	
	public IActionScriptProject getActionScriptProject()
	{
		return FlexProjectManager.getActionScriptOrFlexProject(getEclipseProject());
	}
}
