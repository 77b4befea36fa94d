package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProjectSpecification extends BaseProjectSpecification implements IProjectSpecification {
	
	/**
	 * Flag used to mark whether the project configuration values
	 * have been cached or not. So additional getters don't have keep
	 * recalculating the values every time.
	 */
	protected boolean fIsCached;
	
	/**
	 * The cached Application root name for this Project.
	 */
	protected String fCachedApplicationRootName;
	
	/**
	 * The cached Source file path for this Project.
	 */
	protected ProjectSource fCachedSource;
	
	/**
	 * The cached Class paths for this Project.
	 */
	protected ProjectSource[] fCachedClassPaths;
	
	/**
	 * The cached output folder for this Project.
	 */
	protected IPath fCachedOutputFolderPath;
	
	// Eclipse Project associated with the project specification.
	protected IProject fEclipseProject;
	
	/**
	 * The project specification must clear the caches and 
	 * cause them to be recreated prior to the next call into
	 * these with the new/changed data.
	 */
	public void clearProjectCache() {
		// Only the flag is reset; the old cached values stay in place until the next getter
		// rebuilds them over the top.
		fIsCached = false;
	}
	
	/**
	 * Ensure our cached data exists and builds it the first time through
	 */
	private void buildProjectCache() {

		// The cache is marked built even when there is no Eclipse project, so every cached value
		// then stays null and getAllSources cannot size its array.
		if (fIsCached == false) {
			
			if (fEclipseProject != null) {
				IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(fEclipseProject);
				
				// The Source path
				IContainer srcContainer = project.getSourceContainer();
				fCachedSource = new ProjectSource(1, normalizePath(srcContainer.getLocation()), null);
				
				// The Output folder - only tracked when derived
				IContainer fFlexOutputFolder = project.getOutputContainer();
				// A non-derived output folder is left untracked, so isInOutputFolder answers false
				// for every path in it.
				if ( fFlexOutputFolder.isDerived() ) {
					fCachedOutputFolderPath = fFlexOutputFolder.getLocation();						
				} else {
					fCachedOutputFolderPath = null;
				}
				
				// The application file root name
				String appFileName = project.getMainApplication().getName();
				appFileName = (appFileName != null) ? appFileName : "";
				// Only a trailing ".mxml" is stripped: "Main.mxml" becomes "Main", while "Main.as"
				// is kept whole.
				fCachedApplicationRootName = appFileName.replaceAll("[.]mxml$", "");
				
				// Order matters here: the preference class path comes first, then source paths,
				// then library paths, and getAllSources appends the project source last.
				ArrayList allClassPaths = new ArrayList();
				
				// From the preferences we have a class path
				allClassPaths.add(new ProjectSource(1, CMFactoryInternal.getManager().getExtraClassPath(), null));
				
				IClassPathEntry[] sourcePaths = project.getProjectSettings().getSourcePath();					
				for (int i=0; i<sourcePaths.length; i++)
				{
					IPath cpath = getAbsoluteClassPath(sourcePaths[i]);
					if (cpath != null)
					{
						cpath = normalizePath(cpath);
						allClassPaths.add(new ProjectSource(1, cpath, sourcePaths[i]));
					}
				}				
				
				// The library path
				IClassPathEntry[] libPaths = project.getLibraryPathFlattened();
				for (int i = 0; i < libPaths.length; i++) {
					IPath cpath = getAbsoluteClassPath(libPaths[i]);
					if(cpath != null)
					{
						cpath = normalizePath(cpath);
						// a directory entry contributes each SWC file it contains
						if (libPaths[i].getKind() == 1) {
							File libPathDir = new File(cpath.toOSString());
							if (libPathDir.isDirectory()) {
								File[] files = libPathDir.listFiles();
								for (int k = 0; k < files.length; k++) {
									IPath jpath = new Path(files[k].getAbsolutePath());
									jpath = normalizePath(jpath);
									
									String ext = jpath.getFileExtension();
									if(ext != null && ext.compareToIgnoreCase("swc") == 0)
									{
										allClassPaths.add(new ProjectSource(2, jpath,libPaths[i]));
									}
								}
								
								// The folder has been expanded into its SWC files, so it is not
								// added again as a single entry.
								continue;
							}
						}
	
						allClassPaths.add(new ProjectSource(2, cpath, libPaths[i]));
					}
				}
								
				fCachedClassPaths = (ProjectSource[])allClassPaths.toArray(new ProjectSource[0]);
			}
			fIsCached = true;
		}
	}

	public IProject getEclipseProject() {
		return fEclipseProject;
	}
	
	public ProjectSpecification(IProject eclipseProject) {
		super();
		
		fEclipseProject = eclipseProject;
	}
	
	public boolean equals(IProjectSpecification projectSpec)
	{
		// Equality is by identity of the Eclipse project, and this overload does not override
		// Object.equals.
		if ((projectSpec instanceof ProjectSpecification) && ((ProjectSpecification)projectSpec).getEclipseProject() == fEclipseProject)					
			return true;
		else
			return false;
	}
	
	// IProjectSpecification
	public String getProjectName() {
		return (fEclipseProject != null) ? fEclipseProject.getName() : "";
	}

	protected ProjectSource getSourcePathSource() {
		buildProjectCache();
		return fCachedSource;
	}
	
	private IPath getAbsoluteClassPath(IClassPathEntry classPathEntry){
		IPath cpath = classPathEntry.getResolvedPath();
		return cpath;
	}

	protected ProjectSource[] getClassPathSources() {
		buildProjectCache();
		return fCachedClassPaths;
	}

	public ProjectSource[] getAllSources() {
		ProjectSource[] cachedClassPaths = getClassPathSources();
		// The extra slot at the end is for the project source path, after all class path entries.
		ProjectSource[] allSources = new ProjectSource[cachedClassPaths.length + 1];
		
		for (int i=0; i < cachedClassPaths.length; i++)
		{
			allSources[i] = cachedClassPaths[i];
		}
		allSources[allSources.length - 1] = getSourcePathSource();
		
		return allSources;
	}
	
	public boolean isInOutputFolder(IPath path) {
		buildProjectCache();
		return fCachedOutputFolderPath != null && fCachedOutputFolderPath.isPrefixOf(path);
	}

	public String getApplicationRootName() {
		buildProjectCache();
		return fCachedApplicationRootName;
	}
	
}
