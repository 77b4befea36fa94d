package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.definitions.IPackage;
import com.adobe.flexbuilder.codemodel.internal.swc.SwcManager;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import org.apache.flex.compiler.filespecs.IFileSpecification;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import org.apache.flex.compiler.internal.mxml.MXMLNamespaceMapping;
import org.apache.flex.compiler.mxml.IMXMLNamespaceMapping;
import org.apache.flex.compiler.scopes.IFileScope;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.apache.flex.compiler.common.IPathResolver;
import org.apache.flex.compiler.config.ConfigurationPathResolver;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * A CM specific implementation of a project, this
 * also houses CM-specific data, such as file lists.
 */
public class ProjectSpecification extends BaseProjectSpecification
{
	/**
	 * Project to reference
	 */
	protected IProject fEclipseProject;
	
	/**
	 * True if the project cache is built
	 */
	protected boolean fIsCached;
	
	/**
	 * Cached application name
	 */
	protected String fCachedApplicationRootName;
	
	/**
	 * Holds a list of all the files that are considered part of the project
	 */
	protected ProjectSource[] fCachedSources;
	
	/**
	 * Holds a list of all the class path sources of the project
	 */
	protected ProjectSource[] fCachedClassPaths;
	
	/**
	 * Cached location of the derived output folder
	 */
	protected IPath fCachedOutputFolderPath;

	/**
	 * Cached Paths and CPE's for adoption later
	 */
	protected Map<IPath,ICMClassPathEntry> fEntryMap;
	
	/**
	 * Holds generated output files that should not be indexed
	 */
	protected HashSet<IPath> fGeneratedFiles = new HashSet<IPath>( 2 );
	
	/**
	 * Version of MXML specific to this project
	 */
	private MXMLVersion fVersion = MXMLVersion.CURRENT;
	
	/**
	 * Table of resource bundles associated with the project
	 */
	private HashMap<String, IPath> fResourceBundles = new HashMap<String, IPath>( 5 );
	
	/**
	 * Set of project kinds
	 */
	private EnumSet<ProjectKind> fKindSet;
	
	/**
	 * Cached path
	 */
	private IPath fProjectPath;
	
	/**
	 * Cached SDK path
	 */
	private IPath fSDKPath = null;

	// Resets the cache, forcing a rebuild when requested
	public void clearProjectCache()
	{
		// Only marks the cache stale. Cached fields keep their old values until the next call that
		// rebuilds.
		fIsCached = false;
	}
	
	// Determines if this project is of the requested type
	public boolean isProjectKind( ProjectKind kind)
	{
		// fKindSet is only set by buildProjectCache, and stays null when the project does not
		// exist.
		buildProjectCache();
		return fKindSet != null && fKindSet.contains( kind );
	}

	// Builds a cache of the project information
	private void buildProjectCache()
	{
		boolean shouldCache = true;
		if ( ! fIsCached )
		{
			// A missing project is marked cached with everything left null, so later getters
			// return null until clearProjectCache.
			if ( fEclipseProject == null || ! fEclipseProject.exists())
			{
				fIsCached = shouldCache;
				return;
			}
			
			fProjectPath = fEclipseProject.getLocation();
			IActionScriptProject actionScriptProject = FlexProjectManager.getActionScriptOrFlexProject( fEclipseProject );
			boolean isLib = actionScriptProject instanceof IFlexLibraryProject;
			boolean isAir = actionScriptProject instanceof IAIRBasedProject;
			// A library that is also AIR-based carries both kinds. STANDARD_PROJECT is used only
			// when it is neither.
			if (isLib && isAir)
			{
				fKindSet = EnumSet.of(ProjectKind.AIR_PROJECT, ProjectKind.LIBRARY_PROJECT);
			}
			else if (isLib)
			{
				fKindSet = EnumSet.of(ProjectKind.LIBRARY_PROJECT);
			}
			else if (isAir)
			{
				fKindSet = EnumSet.of(ProjectKind.AIR_PROJECT);
			}
			else
			{
				fKindSet = EnumSet.of(ProjectKind.STANDARD_PROJECT);
			}
			
			// Update the type paths
			IContainer[] sourceContainers = actionScriptProject.getSourceContainers();
			IClassPathEntry[] pathEntries = actionScriptProject.getProjectSettings().getSourcePath();
			HashSet<ProjectSource> potentialSources = new HashSet<ProjectSource>();
			for (int i = 0; i < sourceContainers.length; i++)
			{
				IPath location = sourceContainers[i].getLocation();
				File file = location.toFile();
				// Falls back only when the container's location does not exist on disk.
				if (!file.exists())
				{
					try 
					{
						IPath fullPath = sourceContainers[i].getProject().getLocation();
						// Strips the project-location prefix so the remainder can be tried as an
						// absolute path. For example, /ws/p/src with project /ws/p matches 2
						// segments and becomes /src.
						int matching = location.matchingFirstSegments(fullPath);
						if (matching > 0)
						{
							location = location.removeFirstSegments(matching).makeAbsolute();
						}
						//For external folders
						if (location == null || !location.toFile().exists())
						{
							// Assumes source container i lines up with source path entry i-1.
							// Index 0 has no entry to fall back on.
							if ((i - 1) >= 0 && pathEntries[i - 1] != null)
							{
								location = pathEntries[i - 1].getResolvedPath();
							}
						}
					} 
					catch (Exception e) 
					{
						CMFactoryInternal.getWorkspace().warn("Could not resolve source path", e);
						// A resolution failure still lets the rest of the cache fill in, but
						// leaves fIsCached false so the next call rebuilds.
						shouldCache = false;
					}
				}
				// The filesystem root is never treated as a source folder.
				if (location != null && !location.isRoot())
				{
					potentialSources.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_SOURCE, normalizePath(location), null));
				}
			}
			// The set removes duplicate sources, and array order is not defined.
			fCachedSources = potentialSources.toArray(new ProjectSource[0]);
			
			// Get any generated swc or swf file names
			IContainer outputFolder = actionScriptProject.getOutputContainer();
			// Only a derived output folder counts for isInOutputFolder.
			if ( outputFolder != null && outputFolder.isDerived())
			{
				fCachedOutputFolderPath = outputFolder.getLocation();
			}
			else
			{
				fCachedOutputFolderPath = null;
			}
			
			// Clear the entry map
			fEntryMap = new HashMap<IPath,ICMClassPathEntry>();
			
			// Clear the list
			fGeneratedFiles = new HashSet<IPath>( 2 );

			// Get the swc or swf file
			if ( outputFolder != null )
			{
				if ( !( actionScriptProject instanceof IFlexLibraryProject ))
				{
					// Build list of debug versions of output swf files
					IFile[] applicationFiles = actionScriptProject.getApplicationFiles();
					for ( int i=0; i < applicationFiles.length; i++ )
					{
						IFile outputDebugSWFFile = actionScriptProject.getOutputDebugSWFFile( applicationFiles[i] );
						if (outputDebugSWFFile != null)
						{
							fGeneratedFiles.add( outputDebugSWFFile.getLocation());
						}
					}
				}
				else
				{
					// For libraries only the debug SWC is recorded as generated output.
					IFile outputDebugSWCFile = ((IFlexLibraryProject) actionScriptProject).getOutputDebugSWCFile();
					if (outputDebugSWCFile != null)
					{
						fGeneratedFiles.add(outputDebugSWCFile.getLocation());
					}
				}
			}
			else
			{
				fGeneratedFiles.clear();
			}
			
			// Store the application name
			String appFileName = actionScriptProject.getMainApplication().getName();
			appFileName = (appFileName != null) ? appFileName : "";
			// Only a trailing ".mxml" is stripped. For example, Main.mxml becomes Main, while
			// Main.as stays Main.as.
			fCachedApplicationRootName = appFileName.replaceAll("[.]mxml$",  "");
			
			// Build the list of class paths for the project
			ArrayList<ProjectSource> allClassPaths = new ArrayList<ProjectSource>();
			IActionScriptProjectSettings projectSettings = actionScriptProject.getProjectSettings();
			
			// Get SDK information
			IFlexSDK flexSDK = projectSettings.getFlexSDK();
			if ( flexSDK != null )
			{
				// Get the sdk path
				fSDKPath = flexSDK.getLocation();
				// With no SDK, fSDKPath keeps its previous value and only the version is reset.
				fVersion = CMFactoryInternal.getMXMLLanguageManager().getMXMLVersion( flexSDK.getVersion());
			}
			else
			{
				fVersion = MXMLVersion.CURRENT;
			}
			
			// Look for locale adjustment path
			Path locPath = new Path( "/locale/{locale}" ); //$NON-NLS-1$
			boolean hasLocalePath = false;
			IClassPathEntry[] libPaths = actionScriptProject.getProjectSettings().computeToolingLibraryPath();
			for ( int i = 0; i < libPaths.length; i++ )
			{
				IPath path = libPaths[i].getResolvedPath();
				if ( path != null )
				{
					path = normalizePath( path );
					// KIND_PATH entries are folders. Those ending in /locale/{locale} feed resource
					// bundles; other folders add their SWC children. Either way the folder itself
					// is also registered below.
					if ( libPaths[i].getKind() == IClassPathEntry.KIND_PATH )
					{
						if ( libPaths[i].getResolvedPath().toOSString().endsWith( locPath.toOSString()))
						{
							hasLocalePath = true;
							processResourceBundles( libPaths[i].getResolvedPath());
						}
						else
						{
							// Add any child libraries
							IClassPathEntry[] childLibraries = libPaths[i].getChildLibraries(actionScriptProject.getProjectSettings().getSourceAttachmentPaths());
							for (int c = 0; c < childLibraries.length; c++)
							{
								IPath filePath = normalizePath(childLibraries[c].getResolvedPath());
								String fileExtension = filePath.getFileExtension();
								// A child that is not an SWC registers the parent folder again
								// under the same path. The map keeps the last such entry, but the
								// list gains a duplicate for each one.
								if (fileExtension != null && SwcManager.checkExtension(fileExtension))
								{
									CMClassPathEntry entry = new CMClassPathEntry( childLibraries[c] );
									allClassPaths.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_LIBRARY,filePath, entry));
									fEntryMap.put( filePath, entry );
								}
								else
								{
									CMClassPathEntry entry = new CMClassPathEntry( libPaths[i] );
									allClassPaths.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_LIBRARY,path, entry));
									fEntryMap.put( path, entry );
								}
							}
						}
						CMClassPathEntry entry = new CMClassPathEntry( libPaths[i] );
						allClassPaths.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_LIBRARY,path, entry));
						fEntryMap.put( path, entry );
					}
					else
					{
						ICMClassPathEntry entry = new CMClassPathEntry( libPaths[i] );
						allClassPaths.add(new ProjectSource(ProjectSource.ProjectSourceKind.TYPE_LIBRARY,path, entry));
						fEntryMap.put( path, entry );
					}
				}
			}
			
			// If no locale specific path was found in the lib path, use the system default
			if ( ! hasLocalePath )
			{
				IFlexSDK sdk = actionScriptProject.getProjectSettings().getFlexSDK();
				if ( sdk != null )
				{
					File frameworksDir = sdk.getFrameworksDir();
					if ( frameworksDir != null )
					{
						IPath path = new Path( frameworksDir.getAbsolutePath());
						path = path.append( "/locale/{locale}" ); //$NON-NLS-1$
						processResourceBundles( path );
					}
				}
			}
			
			// Cache the class paths
			fCachedClassPaths = allClassPaths.toArray(new ProjectSource[0]);
			
			// Project cache is now complete
			fIsCached = shouldCache;
		}
	}
	
	// Extracts the resource bundles from the specficied directory
	private void processResourceBundles( IPath localePath )
	{
		// Replaces the {locale} segment with the platform locale. For example,
		// /sdk/frameworks/locale/{locale} becomes /sdk/frameworks/locale/en_US.
		IPath path = localePath.removeLastSegments( 1 );
		path = path.append( Platform.getNL());
		
		File file = new File( path.toOSString());
		if ( file.isDirectory())
		{
			File[] files = file.listFiles();
			if ( files != null )
			{
				for ( int j=0; j < files.length; j++ )
				{
					// If the path is a UNC path, we can't use normalize since it will remove the empty first segment
					// this will cause problems on a remote launch, so don't normalize those
					IPath filePath;
					String pathString = files[j].getAbsolutePath();
					// Paths starting with a double slash or double backslash keep their leading
					// empty segment.
					if ( ! pathString.startsWith( "//" ) && ! pathString.startsWith( "\\\\" ))
					{
						filePath = normalizePath( new Path( pathString ));
					}
					else
					{
						filePath = new Path( null, pathString );
					}
					
					String fileExtension = filePath.getFileExtension();
					if ( fileExtension != null && SwcManager.checkExtension(fileExtension))
					{
						// Bundles are keyed by file name, so a later directory with the same name
						// replaces an earlier one.
						fResourceBundles.put( filePath.lastSegment(), filePath );
					}
				}
			}
		}
	}
	
	// Get the Eclipse Project Resource
	public IProject getEclipseProject()
	{
		return fEclipseProject;
	}
	
	/**
	 * Creates a new CM-specific version of an Eclipse project to be indexed and managed
	 * 
	 * @param eclipseProject Eclipse project to reference
	 */
	public ProjectSpecification( IProject eclipseProject )
	{
		super();
		
		// Initialize
		fEclipseProject = eclipseProject;
		
		// Initialize cache
		fProjectPath = fEclipseProject.getLocation();
	}
	
	/**
	 * Gets the locations of the projects referencing this project, depending on the node under evaluation:
	 * 
	 *   - If the node comes from swc's, we search for library projects whose output SWC is one of them,
	 *     and recursively for the projects referencing such a library project
	 *     
	 *   - Otherwise we search the projects referencing this project, recursively following
	 *     library projects that link in the SWC in question
	 */
	public IPath[] getReferencingProjects(IASNode node)
	{
		HashSet<IProject> referencingProjects = new HashSet<IProject>();
		HashSet<IPath> qProjects = new HashSet<IPath>();
		HashSet<String> containingPaths = new HashSet<String>();
		HashSet<IPath> externalSWCs = new HashSet<IPath>();
		
		// Gathers the SWC paths the node comes from. Other nodes use their nearest enclosing file
		// node.
		if (node instanceof IFileNode)
		{
			if ( SwcManager.endsWithExtension(((IFileNode)node).getPath()))
			{
				containingPaths.add(((IFileNode)node).getPath());
			}
		}
		else if (node instanceof IPackage)
		{
			String[] allContainedFilePaths = ((IPackage)node).getAllContainedFilePaths();
			for (int i = 0; i < allContainedFilePaths.length; i++)
			{
				if ( SwcManager.endsWithExtension(allContainedFilePaths[i]))
				{
					containingPaths.add(allContainedFilePaths[i]);
				}
			}
		}
		else
		{
			IASNode type = node.getAncestorOfType(IFileNode.class);
			if (type instanceof IFileNode && SwcManager.endsWithExtension(((IFileNode)type).getPath()))
			{
				containingPaths.add(((IFileNode)type).getPath());
			}
		}
		
		return getReferencingProjects(containingPaths, referencingProjects, qProjects, externalSWCs);
	}

	/**
	 * Same as {@link #getReferencingProjects(IASNode)}, for a definition's file scope: a scope
	 * read from a SWC stands for that SWC.
	 */
	public IPath[] getReferencingProjects(IFileScope scope)
	{
		HashSet<String> containingPaths = new HashSet<String>();
		String path = scope != null ? scope.getContainingPath() : null;
		if (path != null && SwcManager.endsWithExtension(path))
		{
			containingPaths.add(path);
		}
		return getReferencingProjects(containingPaths, new HashSet<IProject>(), new HashSet<IPath>(), new HashSet<IPath>());
	}

	private IPath[] getReferencingProjects(HashSet<String> containingPaths, HashSet<IProject> referencingProjects,
		HashSet<IPath> qProjects, HashSet<IPath> externalSWCs)
	{
		// Setup stuff to visit
		HashSet<IProject> visitedProjects = new HashSet<IProject>();
		Stack<IProject> toBeVisitedProjects = new Stack<IProject>();
		
		// Node came from an SWC, so look for projects that produce or link that SWC.
		if (containingPaths.size() > 0)
		{
			IActionScriptProject[] flexProjects = FlexProjectManager.getActionScriptAndFlexProjects();
			for (int i = 0; i < flexProjects.length; i++)
			{
				// Easy constant search, is this file the same as the output SWC?
				if (flexProjects[i].getProject() != fEclipseProject && flexProjects[i] instanceof IFlexLibraryProject)
				{
					IFile outputSWC = ((IFlexLibraryProject) flexProjects[i]).getOutputDebugSWCFile();
					if (outputSWC != null && containingPaths.contains(outputSWC.getLocation().toOSString()))
					{
						// Enlist recursive search
						if (!visitedProjects.contains(flexProjects[i].getProject()) && !toBeVisitedProjects.contains(flexProjects[i].getProject()))
						{
							toBeVisitedProjects.push(flexProjects[i].getProject());
						}
						
						// We're looking for a project that is either another library or ANY project with a potential main.mxml or main.as, so just use all
						// referencing projects
						IProject[] projects = flexProjects[i].getProject().getReferencingProjects();
						
						for (int j = 0; j < projects.length; j++)
						{
							referencingProjects.add(projects[j]);
							
							// Enlist for recursive search
							if (!visitedProjects.contains(projects[j]) && !toBeVisitedProjects.contains(projects[j]))
							{
								toBeVisitedProjects.push(projects[j]);
							}
						}
						
						// Found a result, break out
						break;
					}
				}
				
				// Scan the library path to see if it contains an SWC we're looking for
				IClassPathEntry[] pathEntries = flexProjects[i].getLibraryPathFlattened();
				for (int p = 0; p < pathEntries.length; p++)
				{
					if (pathEntries[p].getKind() == IClassPathEntry.KIND_LIBRARY_FILE)
					{
						IPath resolvedPath = pathEntries[p].getResolvedPath();
						// This uses toOSString, like the other checks.
						if (resolvedPath != null  && containingPaths.contains(resolvedPath.toOSString()))
						{
							// If, for instance an external path in another project has an SWC that we might need to match we add this
							// project's path into the referencing project
							externalSWCs.add(flexProjects[i].getProject().getLocation());
							break;
						}
					}
				}
			}
		}
		else
		{
			// We could be the actual SWC root of a project, look for an SWC in this folder and insert that
			// into the referencing search if we don't find any results
			IActionScriptProject actionScriptOrFlexProject = FlexProjectManager.getActionScriptOrFlexProject(fEclipseProject );
			if (actionScriptOrFlexProject instanceof IFlexLibraryProject)
			{
				IFile outputDebugSWCFile = ((IFlexLibraryProject) actionScriptOrFlexProject).getOutputDebugSWCFile();
				if (outputDebugSWCFile != null)
				{
					containingPaths.add(outputDebugSWCFile.getLocation().toOSString());
				}
			}

			// We're looking for a project that is either another library or ANY project with a potential main.mxml or main.as, so just use all
			// referencing projects
			IProject[] projects = fEclipseProject.getReferencingProjects();
			for (int i = 0; i < projects.length; i++)
			{
				referencingProjects.add(projects[i]);
				
				// Enlist for recursive search
				if (!visitedProjects.contains(projects[i]) && !toBeVisitedProjects.contains(projects[i]))
				{
					toBeVisitedProjects.push(projects[i]);
				}
			}
		}
		
		// If we didn't find any referencing projects add the external swcs
		if (referencingProjects.size() == 0 && externalSWCs.size() > 0)
		{
			qProjects.addAll(externalSWCs);
		}
		
		// If we have anything that needs to be visited, begin searching that
		if (toBeVisitedProjects.size() > 0)
		{
			while (!toBeVisitedProjects.empty())
			{
				// Remove the project
				IProject project = toBeVisitedProjects.pop();
				
				// Get flex or AS project, we don't handle any other types
				IActionScriptProject actionScriptOrFlexProject = FlexProjectManager.getActionScriptOrFlexProject(project);
				
				// If this is another library we want to look for the containing path in a linked in path
				if (actionScriptOrFlexProject instanceof IFlexLibraryProject)
				{
					IClassPathEntry[] libraryPaths = actionScriptOrFlexProject.getLibraryPathFlattened();
					for (int i = 0; i < libraryPaths.length; i++)
					{
						IClassPathEntry pathEntry = libraryPaths[i];
						// Only library file entries linked internally carry the SWC onward, and then that
						// library's own SWC is added to the search.
						if (pathEntry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE && pathEntry.getLinkType() == IClassPathEntry.LINK_TYPE_INTERNAL)
						{
							IPath resolvedPath = pathEntry.getResolvedPath();
							if (resolvedPath != null && containingPaths.contains(resolvedPath.toOSString()))
							{
								// Get the SWC file for this project, this is the file that we care about
								IFile swcFile = ((IFlexLibraryProject)actionScriptOrFlexProject).getOutputDebugSWCFile();
								if (swcFile != null)
								{
									containingPaths.add(swcFile.getLocation().toOSString());
								}
								IProject[] projects = project.getReferencingProjects();
								for (int j = 0; j < projects.length; j++)
								{
									referencingProjects.add(projects[j]);
									
									// Enlist for recursive search
									if (!visitedProjects.contains(projects[j]) && !toBeVisitedProjects.contains(projects[j]))
									{
										toBeVisitedProjects.push(projects[j]);
									}
								}
							}
						}
					}
				}
				// A project is marked visited only after it is processed. The stack check stops it
				// from being queued twice meanwhile.
				visitedProjects.add(project);
			}
		}
		
		// If we have any references add them in
		if (referencingProjects.size() > 0)
		{
			for (IProject project : referencingProjects)
			{
				// Filter out references to the current project
				if (project.getProject() != fEclipseProject)
				{
					qProjects.add(project.getLocation());
				}
			}
		}
		
		// Convert list to array
		return qProjects.toArray(new IPath[0]);
	}
	
	// Compares this project to the specified project for equality
	public boolean equals( IProjectSpecification projectSpec )
	{
		// Identity of the wrapped Eclipse project decides equality. This overloads equals rather
		// than overriding equals(Object).
		if (( projectSpec instanceof ProjectSpecification) && ( ((ProjectSpecification)projectSpec).getEclipseProject() == fEclipseProject ))
		{
			return true;
		}
		return false;
	}

	// Gets a hash code for this project
	@Override
	public int hashCode()
	{
		// Throws if the project is null.
		return fEclipseProject.hashCode();
	}
	
	// Gets the name of the project
	public String getProjectName()
	{
		return fEclipseProject != null ? fEclipseProject.getName() : ""; //$NON-NLS-1$
	}

	protected ProjectSource[] getSourcePathSources()
	{
		buildProjectCache();
		
		return fCachedSources;
	}
	
	protected ProjectSource[] getClassPathSources()
	{
		buildProjectCache();
		
		return fCachedClassPaths;
	}
	
	// Gets the classpath entry interface with the specified path and returns it
	public ICMClassPathEntry getClassPathEntry( IPath path )
	{
		buildProjectCache();
		return fEntryMap.get( path );
	}
	
	// Gets all the classpath entries for the project
	public Set<ICMClassPathEntry> getClassPathEntries()
	{
		buildProjectCache();
		return new LinkedHashSet<ICMClassPathEntry>( fEntryMap.values() );
	}
	
	// Gets the resource bundle holding the ASDoc of this swc file, or null if the locale has none
	public File getASDocBundleForSWC( String swcFileName )
	{
		buildProjectCache();
		String lastSegment = new Path( swcFileName ).removeFileExtension().lastSegment() + "_rb.swc"; //$NON-NLS-1$
		IPath bundle = fResourceBundles.get( lastSegment );
		return bundle != null ? bundle.toFile() : null;
	}
	
	// Gets the resource bundle that we want to use for this swc file
	public IPath getResourceBundleForSWC( IFileSpecification swcFile )
	{
		Path path = new Path( swcFile.getPath() );
		// Derives the bundle name from the SWC name. For example, framework.swc becomes
		// framework_rb.swc.
		String lastSegment = path.removeFileExtension().lastSegment();
		lastSegment += "_rb.swc";  //$NON-NLS-1$
		IPath retVal = fResourceBundles.get( lastSegment );
		
		// If we have not found a resource bundle, and if the swc file is airglobal, see if we can get playerglobal resources
		if (( retVal == null ) && ( swcFile.getPath().endsWith( "airglobal.swc" )))  //$NON-NLS-1$
		{
			Path pg = new Path( "playerglobal.swc" ); //$NON-NLS-1$
			String name = pg.removeFileExtension().lastSegment();
			name +=  "_rb.swc";  //$NON-NLS-1$
			return fResourceBundles.get( name );
		}
		
		return retVal;
	}
	
	// Determines if the specified file is in the output directory
	public boolean isInOutputFolder( IPath path )
	{
		buildProjectCache();
		
		if ( fCachedOutputFolderPath != null )
		{
			return fCachedOutputFolderPath.isPrefixOf( path );
		}
		return false;
	}
	
	public String getApplicationRootName()
	{
		buildProjectCache();
		
		return fCachedApplicationRootName;
	}
	
	
	// Returns the path of this project
	public IPath getPath()
	{
		// Set in the constructor and refreshed on rebuild. No cache build is triggered here.
		return fProjectPath;
	}
	
	// Returns the path of the project's SDK
	public IPath getSDKPath() 
	{
		return fSDKPath;
	}
	
	// Determines if the specified file is an output file
	public boolean isOutputFile( IPath path )
	{
		// Does not build the cache first, so this is empty until another getter has built it.
		return fGeneratedFiles.contains( path );
	}
	
	// Gets the version of MXML to use with this project
	public MXMLVersion getMXMLVersion()
	{
		// Stays CURRENT until the cache is built.
		return fVersion;
	}
	/**
	 * The namespace manifests of a Flex project (its own and the SDK's, as configured);
	 * ActionScript-only projects have none.
	 */
	public IMXMLNamespaceMapping[] getManifestPaths()
	{
		IActionScriptProject project = fEclipseProject != null ? FlexProjectManager.getActionScriptOrFlexProject( fEclipseProject ) : null;
		if ( !(project instanceof IFlexBasedProject) )
			return new IMXMLNamespaceMapping[0];
		
		XMLNamespaceManifestPath[] paths = ((IFlexBasedProject)project).getManifestPaths();
		ArrayList<IMXMLNamespaceMapping> mappings = new ArrayList<IMXMLNamespaceMapping>();
		for ( int i = 0; paths != null && i < paths.length; i++ )
		{
			if ( paths[i] != null && paths[i].getManifestPath() != null )
				mappings.add( new MXMLNamespaceMapping( paths[i].getXmlNamespace(), paths[i].getManifestPath().toOSString() ) );
		}
		return mappings.toArray( new IMXMLNamespaceMapping[mappings.size()] );
	}

	/**
	 * The source files of the classes a library project includes (its "include classes"), found
	 * under the source paths as .as or .mxml files, or its source folders when it includes all
	 * classes; other projects include none.
	 */
	protected Collection<File> getIncludeSources()
	{
		IActionScriptProject project = fEclipseProject != null ? FlexProjectManager.getActionScriptOrFlexProject( fEclipseProject ) : null;
		if ( !(project instanceof IFlexLibraryProject) )
			return Collections.emptyList();
		
		String[] includeClasses = ((IFlexLibraryProject)project).getFlexLibraryProjectSettings().getIncludeClasses();
		ArrayList<File> files = new ArrayList<File>();
		if ( ((IFlexLibraryProject)project).getFlexLibraryProjectSettings().isIncludeAllClasses() )
		{
			for ( IPath sourcePath : getSourcePaths() )
				files.add( sourcePath.toFile() );
			return files;
		}
		if ( includeClasses == null )
			return files;
		
		IPath[] sourcePaths = getSourcePaths();
		for ( int i = 0; i < includeClasses.length; i++ )
		{
			String relative = includeClasses[i].replace( '.', '/' );
			for ( int j = 0; j < sourcePaths.length; j++ )
			{
				File as = sourcePaths[j].append( relative + ".as" ).toFile(); //$NON-NLS-1$
				File mxml = sourcePaths[j].append( relative + ".mxml" ).toFile(); //$NON-NLS-1$
				if ( as.exists() )
				{
					files.add( as );
					break;
				}
				if ( mxml.exists() )
				{
					files.add( mxml );
					break;
				}
			}
		}
		return files;
	}
	
	/**
	 * A library path folder counts as holding SWCs when any file directly in it is a SWC.
	 */
	public boolean libraryPathDirectoryEntryContainsSWC( IPath path )
	{
		File[] children = path.toFile().listFiles();
		if ( children != null )
		{
			for ( int i = 0; i < children.length; i++ )
			{
				if ( children[i].isFile() && SwcManager.checkExtension( new Path( children[i].getName() ).getFileExtension() ) )
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Configuration files are resolved against the project's main source folder, with paths
	 * inside the workspace project taken first.
	 */
	protected IPathResolver getPathResolver()
	{
		IActionScriptProject project = fEclipseProject != null ? FlexProjectManager.getActionScriptOrFlexProject( fEclipseProject ) : null;
		if ( project == null || project.getMainSourceContainer() == null || project.getMainSourceContainer().getLocation() == null )
			return super.getPathResolver();
		return new FlashBuilderPathResolver( project, project.getMainSourceContainer().getLocation().toOSString() );
	}
	
	/**
	 * Resolves the paths of configuration files: absolute paths as they are, then paths of
	 * members of the project, then paths relative to the root folder.
	 */
	public static class FlashBuilderPathResolver extends ConfigurationPathResolver
	{
		private final IActionScriptProject fProject;
		
		public FlashBuilderPathResolver( IActionScriptProject project, String rootDirectory )
		{
			super( rootDirectory );
			fProject = project;
		}
		
		public File resolve( String path )
		{
			File file = new File( path );
			if ( file.isAbsolute() )
				return file;
			if ( fProject != null && fProject.getProject() != null )
			{
				IResource member = fProject.getProject().findMember( path );
				if ( member != null && member.getLocation() != null )
					return member.getLocation().toFile();
			}
			return super.resolve( path );
		}
	}
}
