package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectManager;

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
import org.eclipse.core.runtime.IPath;

/**
 * Collects the non-derived files under the source container that are not skipped by extension,
 * suffix, name or location; works both as a full-tree visitor and as a delta visitor.
 */
class DependentFilesResourceVisitor implements IResourceDeltaVisitor, IResourceVisitor
{
	private List filesToCopy;

	/**
	 * Extensions are stored with their leading dot because shouldVisitFile prefixes one before the
	 * lookup.
	 */
	private static Collection skipExtensions;
	private static final String JAVA_DOT_FILE_EXTENSION = ".java"; //$NON-NLS-1$
	private static final String CLASS_DOT_FILE_EXTENSION = ".class"; //$NON-NLS-1$
	private static final String PROPERTIES_DOT_FILE_EXTENSION = ".properties"; //$NON-NLS-1$
	private static final String CLASSPATH_DOT_FILE = ".classpath"; //$NON-NLS-1$
	private static final String APOLLO_XML_SUFFIX = "-app.xml"; //$NON-NLS-1$
	private static final String FLEX_CONFIG_FILE = "flex-config.xml"; //$NON-NLS-1$
	private static final String SERVICES_CONFIG_FILE = "services-config.xml"; //$NON-NLS-1$
	private static final String REMOTING_CONFIG_FILE = "remoting-config.xml"; //$NON-NLS-1$
	private static final String PROXY_CONFIG_FILE = "proxy-config.xml"; //$NON-NLS-1$
	private static final String MESSAGING_CONFIG_FILE = "messaging-config.xml"; //$NON-NLS-1$
	private static final String DATA_MNGMNT_CONFIG_FILE = "data-management-config.xml"; //$NON-NLS-1$

	static
	{
		skipExtensions = new HashSet(6);
		skipExtensions.add(".mxml"); //$NON-NLS-1$
		skipExtensions.add(".as"); //$NON-NLS-1$
		skipExtensions.add(".swc"); //$NON-NLS-1$
		skipExtensions.add(".java"); //$NON-NLS-1$
		skipExtensions.add(".class"); //$NON-NLS-1$
		skipExtensions.add(".properties"); //$NON-NLS-1$
	}

	private static List skipSuffixes;
	static
	{
		skipSuffixes = new ArrayList(2);
		skipSuffixes.add("-app.xml"); //$NON-NLS-1$
	}

	private static List skipFilenames;
	static
	{
		skipFilenames = new ArrayList(1);
		skipFilenames.add(".classpath"); //$NON-NLS-1$
		skipFilenames.add("flex-config.xml"); //$NON-NLS-1$
		skipFilenames.add("services-config.xml"); //$NON-NLS-1$
		skipFilenames.add("remoting-config.xml"); //$NON-NLS-1$
		skipFilenames.add("proxy-config.xml"); //$NON-NLS-1$
		skipFilenames.add("messaging-config.xml"); //$NON-NLS-1$
		skipFilenames.add("data-management-config.xml"); //$NON-NLS-1$
	}

	private final Collection skipFilesList;
	private final Collection additionalSkipFileNames;
	private IContainer sourceContainer;

	public DependentFilesResourceVisitor(IContainer sourceContainer, Collection skipFilesList, Collection additionalSkipFileNames)
	{
		this.skipFilesList = skipFilesList;
		filesToCopy = new ArrayList(20);
		this.sourceContainer = sourceContainer;
		this.additionalSkipFileNames = additionalSkipFileNames;
	}

	public boolean visit(IResource resource) throws CoreException
	{
		// Returning false also prunes every child, so nothing below a derived folder is collected.
		if (resource.isDerived())
			return false;
		
		// Visit all children of the project
		if (resource instanceof IProject)
		{
			// The project itself lies outside any deeper source container, so it must be entered
			// before the source-container check can match its descendants.
			return true;
		}

		// Skip certain special files
		if (FlexProjectManager.isSpecialResource(resource))
		{
			return false;
		}

		// Visit only resources in the source directory of the project
		if (!isInSourceContainer(resource))
		{
			// Pruning here also stops descent into sibling folders, but folders above the source
			// container still fail this test, so the source container should sit directly under
			// the project.
			return false;
		}

		// Determine if the resource is a file that should be copied
		if (resource instanceof IFile)
		{
			if (shouldVisitFile(resource))
			{
				filesToCopy.add(resource);
			}
			// Files have no children, so false only ends this branch; collecting already happened
			// above.
			return false;
		}

		// Keep visiting children
		return true;
	}

	private boolean isInSourceContainer(IResource resource)
	{
		IPath sourceFullPath = sourceContainer.getFullPath();
		IPath resourceFullPath = resource.getFullPath();
		
		// Counts the leading segments shared with the source path, e.g. /p/src/a/B.mxml against
		// /p/src gives 2, equal to the source segment count, so it is inside.
		int matchedSegments = resourceFullPath.matchingFirstSegments(sourceFullPath);
		if (matchedSegments==sourceFullPath.segmentCount())
			return (true);
		
		return (false);
	}

	/**
	 * Returns true only if no skip rule matches; checks run cheapest first, ending with the
	 * location lookup.
	 */
	private boolean shouldVisitFile(IResource resource)
	{
		// Skip certain files by extension
		String fileExtension = new StringBuffer().append(".").append(resource.getFileExtension()).toString(); //$NON-NLS-1$
		if (skipExtensions.contains(fileExtension))
			return false;

		// Check for suffix matches
		for (int i = 0; i < skipSuffixes.size(); ++i)
		{
			String suffix = (String)skipSuffixes.get(i);
			if (resource.getName().endsWith(suffix))
				return false;
		}
		
		// Skip certain files by name
		if (skipFilenames.contains(resource.getName()))
			return false;

		// Check with additional skipped filenames
		if (additionalSkipFileNames != null && additionalSkipFileNames.contains(resource.getName()))
			return false;

		// Finally check with the list of skipped file locations
		// Check using both resource and string representation of resource
		
		if (skipFilesList != null && (skipFilesList.contains(resource) || skipFilesList.contains(resource.getLocation().toOSString())))
			return false;

		return true;
	}

	/**
	 * Files to copy contains the files the visitor found.
	 */
	public List getFilesToCopy()
	{
		return filesToCopy;
	}

	public boolean visit(IResourceDelta delta) throws CoreException
	{
		// Removed resources cannot be copied, and false also skips their children in the delta.
		if (delta.getKind() == IResourceDelta.REMOVED)
			return false;

		return visit(delta.getResource());
	}

}
