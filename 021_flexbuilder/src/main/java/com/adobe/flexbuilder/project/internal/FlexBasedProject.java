package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Common code for Flex-based projects.
 */
public abstract class FlexBasedProject extends ActionScriptProject implements IFlexBasedProject {

	protected final static String DASH = "-"; //$NON-NLS-1$

	public FlexBasedProject(IMutableActionScriptProjectSettings desc, boolean isAsync, IProgressMonitor monitor) throws CoreException {
		super(desc, isAsync, monitor);
	}

	public FlexBasedProject(IMutableActionScriptProjectSettings desc, IProject project, IProgressMonitor monitor) throws CoreException {
        super(desc, project, monitor);
	}

	public FlexBasedProject(ActionScriptNature nature, IProgressMonitor monitor) throws CoreException {
		super(nature, monitor);
	}

	/**
	 * Given a path: if it's absolute then return it unchanged, otherwise if it's relative then return the absolute path which 
	 * is the source folder plus the relative path
	 */
	protected IPath resolvePathRelativeToSourceFolder(IPath path) {
		// if the path is absolute then no resolving required
		if(path.toFile().isAbsolute())
			return path;

		// find the project's source folder and prepend it to the relative path
		IContainer sourceFolder = getSourceContainer();
		if (sourceFolder != null) {
			IPath sourceFolderLocation = sourceFolder.getLocation();
			if (sourceFolderLocation != null)
				path = sourceFolderLocation.append(path);
		}
		return path;
	}

	/**
	 * Look in the compiler arguments to find any paths to manifests.
	 * Also, if the manifest path is relative, convert it to absolute by 
	 * prepending the source folder.
	 * Return them as IPaths.
	 * @return A list of XMLNamespaceManifestPaths - pairs of (URL, Manifest File) that were
	 * declared in the compiler argument list. 
	 */
	protected List getManifestPathsFromCompilerArguments() {

		LinkedList manifestPaths = new LinkedList(); // Set<XMLPathNSPair>
		String additionalCompilerArgs = getProjectSettings().getAdditionalCompilerArgs();
		String[] args = CommandLineArgumentsTokenizer.tokenize(additionalCompilerArgs);

		// Each match needs a flag followed by two values, so the loop stops two short of the end;
		// a flag without both values is ignored.
		for (int i = 0; i < args.length - 2; i++) {
			if (args[i].startsWith("-")) { //$NON-NLS-1$
				String command = args[i].substring(1);
				// The two spellings name the same option, and each gives a namespace URI followed
				// by a manifest file path.
				if (command.equals("namespace") || command.equals("compiler.namespaces.namespace")) { //$NON-NLS-2$ //$NON-NLS-1$
					String xmlPart = args[i + 1];
					String manifestPart = args[i + 2];
					IPath manifestFile = resolvePathRelativeToSourceFolder(new Path(manifestPart));
					// resolvePathRelativeToSourceFolder returns whatever path it is given, so
					// every matched pair is added.
					if (manifestFile != null) {
                        XMLNamespaceManifestPath xmlPathNSPair = new XMLNamespaceManifestPath(xmlPart, manifestFile);
                        manifestPaths.add(xmlPathNSPair);
					}
				}
			}
		}
		return manifestPaths;
	}

	/**
	 * Given a builtin manifest file, return the appropriate workspace independent
	 * PathVariable.
	 * @param xmlPart The manifest xml namespace
	 * @param manifestFile The file path of the manifest file declared
	 * @return The workspace independent path
	 */
	protected XMLNamespaceManifestPath getBuiltInManifestPath(String xmlPart, File manifestFile) {
		// convert to workspace independent path
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IPathVariableManager pathVariableManager = workspace.getPathVariableManager();
		// The path variable manager rewrites the absolute file path into a form that does not
		// depend on the workspace.
		IPath manifestPathRelToInstall = pathVariableManager.resolvePath(new Path(manifestFile.getAbsolutePath()));
        XMLNamespaceManifestPath xmlPathNSPair = new XMLNamespaceManifestPath(xmlPart, manifestPathRelToInstall);
		return xmlPathNSPair;
	}

	/**
	 * A Utility class to help with the updating of Framework library paths,
	 * including sourcePath attachments.
	 */
	protected static class LibPathUpdater {
		
    	ArrayList /*<IClasspathEntry>*/ libPath;
    	ArrayList /*<IClasspathEntry>*/ sourcePath;

	    /**
	     * Create a new LibPathUpdater that will append filenames
	     * to the provided list of IClasspathEntry.
	     * It will do this to internal lists libPath and sourcePath,
	     * to return a copy of the updated versions with the
	     * {@link #getLibraryPath()} and {@link #getSourceAttachmentPaths()} methods.
	     * @param classPathEntries
	     */
	    public LibPathUpdater(IClassPathEntry /*<IClasspathEntry>*/[] classPathEntries) {
	        // Six extra slots are reserved because callers usually add a few framework libraries.
	        libPath = new ArrayList(classPathEntries.length + 6);
	        sourcePath = new ArrayList(1);
	        //add existing entries to new list
	        for (int i = 0; i < classPathEntries.length; i++) {
		        libPath.add(classPathEntries[i]);
	        	// Only entries that have a source attachment also go into the source path list.
	        	if (classPathEntries[i].getSourceValue() != null)
	        		sourcePath.add(classPathEntries[i]);
	        }
	    }

	    /**
	     * Adds the provided filename as a new IClasspath entry if it is not already present.
	     * This method will also assume that the provided fileName will be a .swc
	     * with link type 1. If you wish to add a sourcePath attachment as well,
	     * use the {@link #addSwcIfNew(String, String)} method instead.
	     * @param fileName
	     */
	    public void addSwcIfNew(String fileName) {
	        addSwcIfNew(fileName, null, 1);
	    }

	    /**
	     * Adds the provided filename as a new IClasspathEntry if it is not already present.
	     * This method will also assume that the provided fileName will be a file.
	     */
	    public void addPathIfNew(String fileName) {
	        // Kind 1 marks a path entry; it is added only when no equal entry is already in the
	        // list, which depends on the equals method of the entries.
	        IClassPathEntry classPathEntry = ClassPathEntryFactory.newEntry(1, fileName);
	        if (libPath.contains(classPathEntry) == false)
	        	libPath.add(classPathEntry);
	    }

	    /**
	     * Adds the provided filename (assumed to be a .swc)
	     * as a new IClasspathEntry if it is not already present with the
	     * provided linkage type (the property that determines how the compiler merges the .swc
	     * into the resulting .swf)
	     * If you wish to add a sourcePath attachment as well,
	     * use the {@link #addSwcIfNew(String, String, int)} method instead.
	     * @param libFileName - the name of the file
	     * @param linkType - the desired link type
	     */
	    public void addSwcIfNew(String libFileName, int linkType) {
	    	//call through
	    	addSwcIfNew(libFileName, null, linkType);
	    }

	    /**
	     * Adds the provided filename as a new IClasspathEntry if it is not already present.
	     * This method will also assume that the provided fileName will be a 
	     * .swc with link type 1.
	     * @param libFileName
	     * @param sourcePathAttachment
	     */
	    public void addSwcIfNew(String libFileName, String sourcePathAttachment) {
	    	//Call through
	    	addSwcIfNew(libFileName, sourcePathAttachment, 1);
	    }

	    /**
	     * Adds the provided filename (assumed to be a .swc)
	     * as a new IClasspathEntry if it is not already present with the
	     * provided linkage type (the property that determines how the compiler merges the .swc
	     * into the resulting .swf)
	     * Pass null as sourcePathAttachment to add no source attachment.
	     * @param libFileName - the name of the file
	     * @param sourcePathAttachment - the name of the file to attach to the classpath entry
	     * @param linkType - the desired link type
	     */
	    public void addSwcIfNew(String libFileName, String sourcePathAttachment, int linkType) {

	    	// Kind 3 marks a .swc entry. The link type and attachment are set before the contains
	    	// checks because they may take part in equality.
	    	IClassPathEntry classPathEntry = ClassPathEntryFactory.newEntry(3, libFileName);
	    	classPathEntry.setLinkType(linkType);
	    	if (sourcePathAttachment != null) {
	    		classPathEntry.setSourceValue(sourcePathAttachment);
	    		if (this.sourcePath.contains(classPathEntry) == false)
	    			this.sourcePath.add(classPathEntry);
	    	}
	       	if (libPath.contains(classPathEntry) == false)
	        	libPath.add(classPathEntry);
	    }

	    /**
	     * Get library path property for the updated list.
	     * @return - a copy of the list, in IClasspathEntry[] format
	     */
	    public IClassPathEntry[] getLibraryPath() {
	        IClassPathEntry newClassPathEntries[] = new IClassPathEntry[libPath.size()];
	        // toArray fills the new array, so changes to the returned array do not touch the
	        // internal list.
	        return (IClassPathEntry[])libPath.toArray(newClassPathEntries);
	    }

	    /**
	     * Get sourceAttachmentPath property for the updated list.
	     * @return - a copy of the list, in IClasspathEntry[] format
	     */
	    public IClassPathEntry[] getSourceAttachmentPaths() {
	        IClassPathEntry newClassPathEntries[] = new IClassPathEntry[sourcePath.size()];
	        return (IClassPathEntry[])sourcePath.toArray(newClassPathEntries);
	    }

	    public String toString() {
	    	StringBuffer sb = new StringBuffer("libraryPath: ");
	    	sb.append(libPath.toString());
	    	sb.append("\nsourceAttachmentPaths: ");
	    	sb.append(sourcePath.toString());
			return sb.toString();
	    }
	}
}
