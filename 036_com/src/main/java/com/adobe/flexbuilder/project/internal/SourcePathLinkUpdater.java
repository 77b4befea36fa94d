/*
 * Keeps a project's top-level linked folders whose names start with "[source path] " in step with
 * the source path entries that lie outside the project. The existing links and the wanted links
 * are each put into a Link array sorted by folder name. The two arrays are then walked together
 * like a sorted-list diff: names only in the old array are deleted, names only in the new array
 * are created, and a shared name whose target changed is recreated. Wanted links come from path
 * entries with "{locale}" expanded, and clashing last segments are made unique by adding earlier
 * segments. The work runs as a workspace runnable under the project's modify rule, and
 * projectDescriptionChanged schedules it as a background Job only when the source paths changed.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.ISourcePathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

public class SourcePathLinkUpdater implements ISourcePathLinkUpdater
{
	/**
	 * Only folders that are linked and carry this prefix count as source path links, so linked
	 * folders with other names are never touched.
	 */
	public static final String LINK_PREFIX = "[source path] ";
	
	/**
	 * Ordering and equality use only the folder name, which is what lets the merge line up an old
	 * link with its replacement even when the targets differ.
	 */
	protected static class Link implements Comparable<Link>
	{
		public IFolder linkFolder;
		public IPath targetPath;
		
		public Link(IFolder linkFolder, IPath targetPath)
		{
			this.linkFolder = linkFolder; this.targetPath = targetPath;
		}

		// this comparison is only worried about IResource.getName(), ignoring targetPath.
		public int compareTo(Link o)
		{
			return linkFolder.getName().compareTo(o.linkFolder.getName());
		}
		
		// this equals() is only worried about IResource.getName(), ignoring targetPath.
		public boolean equals(Object o)
		{
			if(o instanceof Link && ((Link)o).compareTo(this) == 0)
			{
				return true;
			}
			
			return false;
		}
	
	}

	public void updateSourcePathLinks(final IActionScriptProject actionScriptProject, IProgressMonitor monitor)
	{
		// Uses the source path currently held in the project settings.
		updateSourcePathLinks(actionScriptProject, actionScriptProject.getProjectSettings().getSourcePath(), monitor);
	}
	
	public void updateSourcePathLinks(final IActionScriptProject actionScriptProject, final IClassPathEntry[] newSourcePath, IProgressMonitor monitor)
	{
		IWorkspaceRunnable runnable = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor lmonitor) throws CoreException
			{
				// Ensures done is called only if beginTask ran.
				boolean beganMonitor = false;
				
				if(lmonitor == null) lmonitor = new NullProgressMonitor();
				
				try
				{
					IProject project = actionScriptProject.getProject();
					// A closed or missing project leaves everything as it is.
					if (!project.isAccessible())
						return;
					
					Link[] oldLinks = getOldSourcePathLinks(actionScriptProject);
					Link[] newLinks = getNewSourcePathLinks(actionScriptProject, newSourcePath);
					
					// Total work is the number of old links plus new links; each merge step
					// reports how many entries it used up.
					lmonitor.beginTask(Messages.getString("ClasspathLinkCreator.0"), oldLinks.length + newLinks.length); //$NON-NLS-1$
					beganMonitor = true;
					
					// kludge: we should be able to take IProgressMonitors, 
					// but this layer doesn't get individual progress ticks,
					// so we fake it, estimating when each link is done updating
					
					int worked = 0;
					
					// For example, old [A, C] and new [B, C] give: A<B deletes A; C>B creates B;
					// C=C with the same target keeps C. The loop ends once both arrays are used
					// up.
					for(int i = 0, j = 0; i < oldLinks.length || j < newLinks.length; )
					{
						// Cancelling stops between steps and leaves the links partly updated.
						if(lmonitor.isCanceled()) return;
						
						try
						{
							Link oldLink = i == oldLinks.length ? null : oldLinks[i];
							Link newLink = j == newLinks.length ? null : newLinks[j];
							
							// if we're at the end of the old links, create the new link
							if(oldLink == null)
							{
								// Indexes move forward before the create or delete call, so a step
								// that throws is logged by the inner catch and not retried;
								// without this the loop would repeat the same failing entry
								// forever.
								j++;
								createLink(newLink);
							}
							
							// if we're at the end of the new links, delete the old link
							else if(newLink == null)
							{
								i++;
								deleteLink(oldLink);
							}
							
							else
							{
								int compare = oldLink.compareTo(newLink);
								
								// this is a removed link
								if(compare < 0)
								{
									i++;
									deleteLink(oldLink);
								}
								
								// a new link
								else if(compare > 0)
								{
									j++;
									createLink(newLink);
								}
								
								// otherwise, a changed link, or...
								else
								{
									i++;
									j++;
									
									// Same name but a different or null old target: the link is
									// deleted and created again. Equal targets leave the link
									// untouched.
									if(!(oldLink.targetPath != null && oldLink.targetPath.equals(newLink.targetPath)))
									{
										deleteLink(oldLink);
										createLink(newLink);
									}
								}
							}
							
							// Reports only the entries used since the last step, which is one or
							// two.
							lmonitor.worked((i + j) - worked);
							worked = i + j;
						}
						catch(CoreException e)
						{
							GlobalLog.log("Error updating source path links.", e); //$NON-NLS-1$
						}
					}
				}
				catch (CoreException e)
				{
					GlobalLog.log("Error updating source path links.", e); //$NON-NLS-1$
				}
				finally
				{
					if(beganMonitor) lmonitor.done();
				}
			}
		};
		
		try {
			// AVOID_UPDATE batches resource change notifications until the whole runnable ends.
			FlexWorkspaceRunner.run(runnable, getRule(actionScriptProject), IWorkspace.AVOID_UPDATE, monitor);
		}
		catch(CoreException e)
		{
			GlobalLog.log("Error updating source path links.", e);
		}
	}

	/**
	 * Compares lengths and then membership by OS path string, so order is ignored; for example,
	 * [a, b] and [b, a] are equal.
	 */
	private boolean areSourcePathsEqual(IClassPathEntry[] sourcePaths, IClassPathEntry[] otherPaths) {
		if (sourcePaths.length != otherPaths.length)
			return false;
		
		HashSet<String> srcPaths = new HashSet<String>(sourcePaths.length);
		for (int i = 0; i < sourcePaths.length; i++) {
			srcPaths.add(sourcePaths[i].getSourcePath().toOSString());
		}

		for (IClassPathEntry entry : otherPaths) {
			if (!srcPaths.contains(entry.getSourcePath().toOSString())) {
				return false;
			}
		}
		return true;
	}

	public void projectDescriptionChanged(final IActionScriptProject actionScriptProject, IActionScriptProjectSettings oldSettings) {
		IActionScriptProjectSettings newSettings = actionScriptProject.getProjectSettings();
		// With no old settings there is nothing to compare, so links are always updated.
		if (oldSettings == null
		|| !areSourcePathsEqual(newSettings.getSourcePath(), oldSettings.getSourcePath())) {
			Job job = new Job(Messages.getString("ClasspathLinkCreator.0")) {
				public IStatus run(IProgressMonitor monitor) {
					updateSourcePathLinks(actionScriptProject, monitor);

					if (monitor.isCanceled())
						return Status.CANCEL_STATUS;
					return Status.OK_STATUS;
				}
			};
			job.schedule();
		}
	}
	
	protected ISchedulingRule getRule(final IActionScriptProject actionScriptProject)
	{
		return ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(actionScriptProject.getProject());
	}
	
	protected void createLink(final Link link) throws CoreException
	{
		IWorkspaceRunnable runnable = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException
			{
				// ALLOW_MISSING_LOCAL lets the link be made even when its target does not exist
				// yet.
				link.linkFolder.createLink(link.targetPath, IResource.ALLOW_MISSING_LOCAL, monitor);
			}
		};
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		ISchedulingRule rule;
		
		rule = workspace.getRuleFactory().createRule(link.linkFolder);
		FlexWorkspaceRunner.run(runnable, rule, IWorkspace.AVOID_UPDATE, null);
	}
	
	protected void deleteLink(Link link) throws CoreException
	{
		// Refuses any folder that is not a link, so a real folder with the prefix is never
		// deleted.
		if(!link.linkFolder.isLinked()) throw new IllegalArgumentException(MessageFormat.format("Cannot delete \"{0}\" because it is not a link", link.linkFolder.getFullPath()));
		
		if(link.linkFolder.exists())
		{
			// Deleting a linked folder removes only the link, not the target's content.
			link.linkFolder.delete(true, false, null);
		}
	}
	
	public Link[] getOldSourcePathLinks(IActionScriptProject actionScriptProject) throws CoreException
	{
		Map<IFolder, IPath> oldSourcePathLinks = new HashMap<IFolder, IPath>();
		
		// Only direct members of the project are checked; deeper links are ignored.
		IResource[] resources = actionScriptProject.getProject().members();
		for(int i = 0; i < resources.length; i++)
		{
			IResource resource = resources[i];
			
			if(resource instanceof IFolder)
			{
				IFolder folder = (IFolder)resource;
				// The raw location is the link target as stored, before path variables are
				// resolved.
				if(isSourcePathLink(folder))
					oldSourcePathLinks.put(folder, resource.getRawLocation());
			}
		}

		return linkMapToSortedArray(oldSourcePathLinks);
	}

	
	public boolean isSourcePathLink(IFolder folder)
	{
		return isSourcePathLink((IResource)folder);
	}
	
	public static boolean isSourcePathLink(IResource resource)
	{
		if(resource.isLinked())
		{
			String name = resource.getName();
			if(name.startsWith(LINK_PREFIX))
				return true;
		}
		
		return false;
	}
	
	public static IPath[] resolveLocaleInPath(IPath path, IActionScriptProjectSettings asProjectSettings)
	{
		return resolveLocaleInPath(path,asProjectSettings.getAdditionalCompilerArgs());
	}

	/**
	 * A path holding "{locale}" gives one path per locale of the compiler arguments; any other
	 * path, or one when no locale is given, comes back alone.
	 */
	public static IPath[] resolveLocaleInPath(IPath path, String additionalCompilerArgs)
	{
		String strPath = path.toString();
		// Only a path containing the literal text "{locale}" is expanded.
		if (strPath.indexOf("{locale}") >= 0)
		{
			String[] locales = CommandLineArgumentsTokenizer.getLocales(additionalCompilerArgs);
			if (locales != null && locales.length > 0)
			{
				IPath[] paths = new IPath[locales.length];
				for (int i = 0; i < locales.length; i++)
				{
					// Quoting keeps the braces and any "$" or "\" in a locale from acting as regex
					// syntax; for example, "C:/loc/{locale}" with en_US and fr_FR gives two paths.
					String newStrPath = strPath.replaceAll(Pattern.quote("{locale}"), Matcher.quoteReplacement(locales[i]));
					assert(!newStrPath.equals(strPath));
					// A path starting with two backslashes is built with a null device, so the
					// leading backslashes are not read as a device.
					if (newStrPath.startsWith("\\\\"))
					{
						// UNC network paths have no device
						paths[i] = new Path(null, newStrPath);
					}
					else
					{
						paths[i] = new Path(newStrPath);
					}
				}
				return paths;
			}
		}
		
		return new IPath[] { path };
	}
	
	protected Link[] getNewSourcePathLinks(IActionScriptProject project, IClassPathEntry[] sourcePath)
	{
		// Targets are grouped by last segment because that segment becomes the link name, so a
		// group with two or more targets needs longer names.
		Map<String, Set<IPath>> mapLastSegmentToSetOfPaths = new HashMap<String, Set<IPath>>();
		for(int i = 0; i < sourcePath.length; i++)
		{
			IClassPathEntry entry = sourcePath[i];
			// KIND_PATH: source entries
			if(entry.getKind() == IClassPathEntry.KIND_PATH)
			{
				// Ensure that paths with {locale} inside them are resolved first
				// so that their last segment is real and not "{locale}"
				for (IPath path : resolveLocaleInPath(entry.getLinkablePath(), project.getProjectSettings()))
				{
				
				// don't make a link for paths inside the project.
				// in case the path has changed relative to the project, 
				// check to see if the platform thinks the path is within the project already
				IPath relPath = PathUtils.absoluteToRelative(path, project.getProject().getLocation());
				// A path that comes back unchanged is treated as lying outside the project
				// location; only such paths get a link.
				if (relPath.equals(path))
				{
					String lastSegment = path.lastSegment();
					Set<IPath> targets = mapLastSegmentToSetOfPaths.get(lastSegment);
					
					// A set drops identical paths that come from repeated entries.
					if(targets == null) targets = new HashSet<IPath>();
					targets.add(path);
					mapLastSegmentToSetOfPaths.put(lastSegment, targets);
				}
				}
			}
		}
		
		Map<IFolder, IPath> newSourcePathLinks = new HashMap<IFolder, IPath>();
		for(String lastSegment : mapLastSegmentToSetOfPaths.keySet())
		{
			Set<IPath> targets = mapLastSegmentToSetOfPaths.get(lastSegment);
			
			assert(targets.size() != 0);
			
			// One target gives a simple name, such as "[source path] src".
			if(targets.size() == 1)
			{
				IFolder linkFolder = project.getProject().getFolder(LINK_PREFIX + lastSegment);
				newSourcePathLinks.put(linkFolder, targets.iterator().next());
			}
			
			// calculate a unique name by adding more and more segments, and working from there.
			else
			{
				// For example, /a/x/src and /b/y/src clash at 1 segment ("src"), so the whole pass
				// restarts at 2 and gives "x-src" and "y-src". Each clash restarts the pass with
				// one more segment, up to MAX_SEGMENTS.
				int segments = 1;
				boolean isUnique;
				final int MAX_SEGMENTS = 100;
				
				Map<IFolder, IPath> uniqueNames = new HashMap<IFolder, IPath>();
				do
				{
					uniqueNames.clear();
					Iterator<IPath> targetIter = targets.iterator();
					isUnique = true;
					
					while(isUnique && targetIter.hasNext())
					{
						IPath target = targetIter.next();
						IFolder uniqueName = project.getProject().getFolder(LINK_PREFIX + getNSegments(target, segments));
						
						if(uniqueNames.containsKey(uniqueName))
						{
							isUnique = false;
							segments++;
							continue;
						}
						
						uniqueNames.put(uniqueName, target);
					}
				}
				while(!isUnique && segments < MAX_SEGMENTS);
				
				// If names are still not unique after MAX_SEGMENTS, this group gets no links at
				// all.
				if(isUnique)
				{
					for(IFolder linkFolder : uniqueNames.keySet())
					{
						IPath target = uniqueNames.get(linkFolder);
						newSourcePathLinks.put(linkFolder, target);
					}
				}
			}	
		}
		
		return linkMapToSortedArray(newSourcePathLinks);
	}
	
	/**
	 * @return the last n segments of the path, separated by dashes.
	 */
	protected String getNSegments(IPath path, int segmentCount)
	{
		// For example, "C:/a/b" with 2 gives "a-b". With 3, which is more than its 2 segments, the
		// device "C:" loses its last character and the result is "C-a-b".
		assert(segmentCount >= 1);
		
		StringBuffer retval = new StringBuffer();
		
		// adds drive letter when asking for too many segments of a drive letter path
		if(segmentCount > path.segmentCount()) {	
			String device = path.getDevice();
			if(device != null && device.length() > 0) {
				retval.append(device.substring(0, device.length() - 1)); // the drive letter
				retval.append('-');
			}
		}
		
		String[] segments = path.segments();
		// Asking for more segments than the path has uses all of them.
		segmentCount = Math.min(segmentCount, segments.length);
		int firstSegment = segments.length - segmentCount;
		for(int i = firstSegment; i < segments.length; i++)
		{
			retval.append(segments[i]);
			if(i < segments.length - 1) retval.append('-');
		}
		
		return retval.toString();
	}
	
	protected Link[] linkMapToSortedArray(Map<IFolder, IPath> links)
	{
		Link[] retval = new Link[links.size()];
		int i = 0;
		for(IFolder folder : links.keySet())
		{
			IPath path = links.get(folder);
			retval[i++] = new Link(folder, path);
		}
		// Sorting by folder name restores the order the merge needs, which the HashMap does not
		// keep.
		Arrays.sort(retval);
		return retval;
	}
	
	//pass in a path from another project (possibly) which may contain the source path link path and 
	//return the path, stripped of that, if it, in fact, does match
	public static IPath resolveRelativePath(IPath path){
		// For a relative path starting with the prefix, drops the link folder segment; for
		// example, "[source path] src/com/Foo.as" gives "com/Foo.as". Any other path comes back
		// unchanged.
		if (!path.isAbsolute() &&
		path.toString().startsWith(LINK_PREFIX)) {
			return path.removeFirstSegments(1);
		}
		else
			return path;
	}
}
