/*
 * Walks a project's resources, or a resource delta, and gathers the files under the given source
 * containers that pass the skip rules, leaving out compiler source, library, build and
 * configuration files. The skip rules live in static lists shared by all instances. The first
 * construction asks the extension registry for a file exclusion contributor and uses its lists, or
 * falls back to the built-in defaults. Each visit call's return value decides whether children are
 * entered, and the accepted files pile up in getFilesToCopy in visit order.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;

public class DependentFilesResourceVisitor implements IResourceDeltaVisitor, IResourceVisitor
{

	private static final String JAVA_DOT_FILE_EXTENSION = ".java";
	private static final String CLASS_DOT_FILE_EXTENSION = ".class";
	private static final String PROPERTIES_DOT_FILE_EXTENSION = ".properties";
	private static final String CLASSPATH_DOT_FILE = ".classpath";
	private static final String APOLLO_XML_SUFFIX = "-app.xml";
	private static final String APOLLO_CONFIG_FILE = "air-config.xml";
	private static final String SERVICES_CONFIG_FILE = "services-config.xml";
	private static final String REMOTING_CONFIG_FILE = "remoting-config.xml";
	private static final String PROXY_CONFIG_FILE = "proxy-config.xml";
	private static final String MESSAGING_CONFIG_FILE = "messaging-config.xml";
	private static final String DATA_MNGMNT_CONFIG_FILE = "data-management-config.xml";
	private final Collection<String> skipFilesList;
	
	private final Collection<String> additionalSkipFileNames;
	
    private List<IResource> filesToCopy;
    
    private IContainer[] sourceContainers;
    
    /**
     * Shared by all instances. It is set at most once, by the first successful registry lookup,
     * and after that every new instance reloads the skip lists from it.
     */
    private static IFileExclusionContributor fileExclusionContributor = null;
    /**
     * Set once the registry offered no contributor or creating one failed, so later instances
     * reuse the default lists without asking the registry again.
     */
    private static boolean defaultSkipListInitialized = false;
    
    public static Collection<String> defaultSkipExtensions = new HashSet<String>(6);
    
    static
    {
    	// the compiler ignores these extensions
    	defaultSkipExtensions.add(".mxml");
    	defaultSkipExtensions.add(".as");
    	defaultSkipExtensions.add(".swc");
    	defaultSkipExtensions.add(".fxg");
    	defaultSkipExtensions.add(DependentFilesResourceVisitor.JAVA_DOT_FILE_EXTENSION);
    	defaultSkipExtensions.add(DependentFilesResourceVisitor.CLASS_DOT_FILE_EXTENSION);
    	defaultSkipExtensions.add(DependentFilesResourceVisitor.PROPERTIES_DOT_FILE_EXTENSION);
    } 
    
    public static List<String> defaultSkipSuffixes = new ArrayList<String>(2);
    
    static
    {
    	// the compiler ignores files with these suffixes
    	defaultSkipSuffixes.add(DependentFilesResourceVisitor.APOLLO_XML_SUFFIX); 	
    }
    
    public static List<String> defaultSkipFilenames = new ArrayList<String>(1);
    
    static
    {
    	defaultSkipFilenames.add(CLASSPATH_DOT_FILE);
    	defaultSkipFilenames.add("flex-config.xml");
    	defaultSkipFilenames.add(APOLLO_CONFIG_FILE);
    	defaultSkipFilenames.add(SERVICES_CONFIG_FILE);
    	defaultSkipFilenames.add(REMOTING_CONFIG_FILE);
    	defaultSkipFilenames.add(PROXY_CONFIG_FILE);
    	defaultSkipFilenames.add(MESSAGING_CONFIG_FILE);
    	defaultSkipFilenames.add(DATA_MNGMNT_CONFIG_FILE);
    }
    
    /**
     * The active skip rules are static and so shared across instances. They point either at the
     * default collections or at the contributor's lists, and each construction may replace them.
     */
    private static Collection<String> skipExtensions;
    private static List<String> skipSuffixes;
    private static List<String> skipFilenames;
    
    /**
     * constructor
     * 
     * @param skipFilesList a list of resources or OS paths that will be skipped.
     * @param additionalSkipFileNames a list of file names to be skipped.
     */
	public DependentFilesResourceVisitor(IContainer[] sourceContainers, Collection<String> skipFilesList, Collection<String> additionalSkipFileNames)
    {
	    this.skipFilesList = skipFilesList;
	    this.filesToCopy = new ArrayList<IResource>(20);
	    this.sourceContainers = sourceContainers;
	    this.additionalSkipFileNames = additionalSkipFileNames;
	    this.initializeSkipList();
    }
    
    private void initializeDefaultSkipList()
    {    	
    	skipExtensions = defaultSkipExtensions;
    	skipSuffixes = defaultSkipSuffixes;
    	skipFilenames = defaultSkipFilenames;
    }
    
    private void initializeSkipList()
    {
    	// First use: look up the contributor. Only the first configuration element is used if
    	// several are registered.
    	if (fileExclusionContributor == null && ! defaultSkipListInitialized)
    	{
    		IExtensionRegistry registry = Platform.getExtensionRegistry();
            IConfigurationElement [] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.project.fileExclusionContributor");
            if (elements.length == 0)
            {
            	this.initializeDefaultSkipList();
            	defaultSkipListInitialized = true;
            	return;
            }
            
            IConfigurationElement topElem = elements[0];
           
            try {
            	fileExclusionContributor = (IFileExclusionContributor) topElem.createExecutableExtension("class");
            	skipExtensions = fileExclusionContributor.getExtensionList();
            	skipSuffixes = fileExclusionContributor.getSuffixList();
            	skipFilenames = fileExclusionContributor.getFileList();
            } catch (CoreException ce)
            {
            	FlexProjectCore.log("Error creating File Exclusion Contributor", ce);
            	this.initializeDefaultSkipList();
            	defaultSkipListInitialized = true;
            	return;
            }

    	}
    	else if (fileExclusionContributor != null)
    	{
    		// With a contributor already known, its lists are reloaded on every construction, so
    		// whatever it returns now takes effect. When only the defaults were chosen, neither
    		// branch runs and the static lists stay as they are.
    		skipExtensions = fileExclusionContributor.getExtensionList();
    		skipSuffixes = fileExclusionContributor.getSuffixList();
    		skipFilenames = fileExclusionContributor.getFileList();
    	}
    }
    
	/**
	 * True enters the children and false prunes them. The checks run in this order: derived and
	 * special resources are cut off with their subtrees, and projects are always entered. Files
	 * are collected only here and are never descended into.
	 */
	public boolean visit(IResource resource) throws CoreException
    {
		// If the resource is derived, stop processing it.
    	if (resource.isDerived()) {
    		return false;
    	}        
        if (resource instanceof IProject)
        {
            return true;
        }
                

        if(FlexProjectManager.isSpecialResource(resource)){
        	return false;
        }

        // We need to make sure that we continue to travel down ancestors
        // even if they are not in the source container.  For example:
        // /project/Folder1/Folder2/srcFolder3.  We need to travel to
        // Folder1 and then Folder2 before we get to srcFolder.  We may
        // never hit the actual mxml folder.
        if (isAncestorOfOrEqualToSourceContainer(resource))
        {
        	return true;
        }
        
        // Otherwise, we want to make sure that the file is underneath a source container.
        if (! isInSourceContainer(resource))
        {
        	return false;
        }

        if (resource instanceof IFile)
        {
        	if (shouldVisitFile(resource))
            	filesToCopy.add(resource);
            return false;
        }
        
        return true;
    }
	
	/**
	 * Only containers are compared, each against every source container through PathUtils with its
	 * third argument false. A file always yields false, so files fall through to the
	 * source-container check.
	 */
	private boolean isAncestorOfOrEqualToSourceContainer(IResource resource)
	{
		if (resource instanceof IContainer)
		{
    		IContainer container = (IContainer)resource;
    		for (int i = 0; i < sourceContainers.length; i++)
    		{
    			if (PathUtils.isDescendantOfOrEqual(container, sourceContainers[i], false))
    			{
    				return true;
    			}
    		}
		}
		
		return false;
	}
	
	/**
	 * Compares file-system locations, so a resource counts as inside when a source container's
	 * location is a prefix of its own. A resource with no location returns false at once, and an
	 * empty container array also gives false.
	 */
	private boolean isInSourceContainer(IResource file)
	{
		for (int i = 0; i < sourceContainers.length; i++)
		{
			IPath srcPath = sourceContainers[i].getLocation();
			IPath filePath = file.getLocation();		
			if (filePath == null)
				return false;
			
			if (srcPath.isPrefixOf(filePath))
				return true;
		}
		
		return false;
	}
	
	/**
	 * The rules run in order: extension, name suffix, exact name, the caller's extra names, then
	 * the caller's skip list. For example "logo.png" passes the defaults, while "Main-app.xml" is
	 * dropped by the suffix rule.
	 */
	private boolean shouldVisitFile(IResource resource)
	{
		// The dot is added because getFileExtension returns the extension without it. A file with
		// no extension yields ".null" here, which matches none of the default extensions.
		String extension = '.' + resource.getFileExtension();
		// Want to skip any .mxml files that may be outside of
		// the source folders.
    	if (skipExtensions.contains(extension))
    		return false;
    	
    	// Ignore file like -app.xml files
    	for (int i = 0; i < skipSuffixes.size(); i++)
    	{
    		String suffix = skipSuffixes.get(i);
    		if (resource.getName().endsWith(suffix))
    			return false;
    	}
    	
    	if (skipFilenames.contains(resource.getName()))
    		return false;
    	
    	// check skip files list
    	if( this.additionalSkipFileNames != null
    			&& this.additionalSkipFileNames.contains(resource.getName()))
    	{
    		return false;
    	}
    	
		if(this.skipFilesList != null)
		{
			// The list may hold IResource objects or OS path strings, so both forms are tested.
			if(this.skipFilesList.contains(resource) 
			   || this.skipFilesList.contains(resource.getLocation().toOSString()))
			{
				return false;
			}				
		}
		    	
    	return true;
	}
    
    public List<IResource> getFilesToCopy()
    {
        return filesToCopy;
    }

    /**
     * Removed resources are pruned with their children. Added or changed ones go through the same
     * rules as a full walk.
     */
    public boolean visit(IResourceDelta delta) throws CoreException
    {
        if (delta.getKind() == IResourceDelta.REMOVED)
        {
            return false;
        }
        
        return visit(delta.getResource());
    }

}
