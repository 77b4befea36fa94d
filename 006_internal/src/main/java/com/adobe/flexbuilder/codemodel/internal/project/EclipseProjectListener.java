package com.adobe.flexbuilder.codemodel.internal.project;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.concurrent.CMThreadPool;
import com.adobe.flexbuilder.codemodel.internal.design.ComponentConfigManager;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.ResourceHandlerManager;
import com.adobe.flexbuilder.codemodel.internal.resourcehandlers.SWCFileHandler;
import com.adobe.flexbuilder.codemodel.internal.search.SearchIndexManager;
import com.adobe.flexbuilder.codemodel.internal.tree.BaseProjectRootNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectRootNode;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecificationListener;
import com.adobe.flexbuilder.codemodel.project.IEclipseRegistrar;
import com.adobe.flexbuilder.codemodel.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.project.IProjectLoadListener;
import com.adobe.flexbuilder.codemodel.project.IProjectManager;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;
import com.adobe.flexbuilder.codemodel.tree.IProjectRootNode;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IActionScriptProjectListener;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class EclipseProjectListener implements IEclipseRegistrar
{
	private EclipseProjectListener.ResourceChangeListener fResourceChangeListener = new EclipseProjectListener.ResourceChangeListener();
	private IDocumentSpecificationListener fDocumentListener;
	private EclipseProjectListener.FlexProjectListener fFlexProjectListener;

	public EclipseProjectListener()
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		workspace.addResourceChangeListener(fResourceChangeListener);

		fDocumentListener = new EclipseProjectListener.DocumentListener();
		CMFactoryInternal.getCodeChangeProxy().addListener(fDocumentListener);

		fFlexProjectListener = new EclipseProjectListener.FlexProjectListener();
		FlexProjectCore.getDefault().addProjectListener(fFlexProjectListener);
	}

	/**
	 * this code listener class will notify us if a flex or as project changes in any way.
	 * We currently respond when the source path changes or the user sets how a SWC must
	 * be linked to their project.
	 */
	private class FlexProjectListener implements IActionScriptProjectListener
	{
		public void projectDescriptionChanged(IActionScriptProject asProject,	IActionScriptProjectSettings originalSettings)
		{
			synchronized (CMFactoryInternal.getLockObject())
			{
				IProject project = asProject.getProject();
				Project codeModelProject = getProject(project);

				if (codeModelProject != null && codeModelProject.getSpecification() != null)
				{
					IPath[] oldPaths = codeModelProject.getSpecification().getSourcePaths();

					IContainer[] containers = asProject.getSourceContainers();
					IPath[] newPaths = new IPath[containers.length];
					for (int i = 0; i < containers.length; i++)
					{
						newPaths[i] = containers[i].getLocation();
					}

					// Any change in the number of source paths forces a reload; if the counts
					// match, the paths are compared by their OS string form, ignoring order.
					boolean cmProjectNeedsUpdate = oldPaths.length != newPaths.length;

					if (!cmProjectNeedsUpdate)
					{
						HashSet<String> newPathSet = new HashSet<String>(newPaths.length);
						for (int i = 0; i < newPaths.length; i++)
						{
							newPathSet.add(newPaths[i].toOSString());
						}

						for (int i = 0; i < oldPaths.length; i++)
						{
							if (!newPathSet.contains(oldPaths[i].toOSString()))
							{
								cmProjectNeedsUpdate = true;
								break;
							}
						}
					}

					if (!cmProjectNeedsUpdate)
					{
						// Check library path too
						IPath[] paths = codeModelProject.getSpecification().getClassPaths();
						HashSet<IPath> pathsSet = new HashSet<IPath>();
						pathsSet.addAll(Arrays.asList(paths));

						IClassPathEntry[] entries = asProject.getProjectSettings().computeToolingLibraryPath();
						cmProjectNeedsUpdate = entries.length != paths.length;

						if (!cmProjectNeedsUpdate)
						{
							for (int i = 0; i < entries.length; i++)
							{
								IClassPathEntry tmEntry = entries[i];
								// Ensure that the path exists in the project.
								IPath path2 = tmEntry.getResolvedPath();
								path2 = BaseProjectSpecification.normalizePath(path2);
								// Library entries whose last segment is the locale placeholder are
								// not required to appear in the cached class paths.
								if (!pathsSet.contains(path2) && (path2.lastSegment()).compareTo("{locale}") != 0)
								{
									cmProjectNeedsUpdate = true;
									break;
								}

								// Check that the linkType is the same
								IProjectSpecification projectSpecification = codeModelProject.getSpecification();
								ICMClassPathEntry entry =projectSpecification.getClassPathEntry(path2);

                                if (entry != null)
                                {
    								int tmLinkType = entries[i].getLinkType();
    								// The tooling link type numbers map, in order, to default,
    								// internal, external, RSL and cross-domain RSL; other values
    								// leave the flag unchanged.
    								switch (tmLinkType)
    								{
    								case 0:
    									cmProjectNeedsUpdate = entry.getLinkType() != ICMClassPathEntry.LinkType.LINK_TYPE_DEFAULT;
    									break;
    								case 1:
    									cmProjectNeedsUpdate = entry.getLinkType() != ICMClassPathEntry.LinkType.LINK_TYPE_INTERNAL;
    									break;
    								case 2:
    									cmProjectNeedsUpdate = entry.getLinkType() != ICMClassPathEntry.LinkType.LINK_TYPE_EXTERNAL;
    									break;
    								case 3:
                                        cmProjectNeedsUpdate = entry.getLinkType() != ICMClassPathEntry.LinkType.LINK_TYPE_RSL;
                                        break;
    								case 4:
                                        cmProjectNeedsUpdate = entry.getLinkType() != ICMClassPathEntry.LinkType.LINK_TYPE_CROSS_DOMAIN_RSL;
                                        break;
    									default:
    								}
    								if (cmProjectNeedsUpdate)
    									break;
                                }
							}
						}
					}

					if (!cmProjectNeedsUpdate && asProject instanceof IFlexBasedProject)
					{
						IFlexBasedProject flexProject = (IFlexBasedProject) asProject;
						IXMLNamespaceManifestPath[] oldManifests = codeModelProject.getManifestPaths();
						XMLNamespaceManifestPath[] manifests = flexProject.getManifestPaths();

						cmProjectNeedsUpdate = oldManifests.length != manifests.length;
						if (!cmProjectNeedsUpdate)
						{
							for (int i = 0; i < manifests.length; i++)
							{
								if (!codeModelProject.hasManifest(new CMManifestPath(manifests[i])))
								{
									cmProjectNeedsUpdate = true;
									break;
								}
							}
						}
					}

					if (!cmProjectNeedsUpdate)
					{
						IPath sdkPath = ((ProjectSpecification) codeModelProject.getSpecification()).getSDKPath();
						// A missing cached SDK path, or no SDK in the current settings, always
						// counts as a change.
						if (sdkPath == null)
							cmProjectNeedsUpdate = true;

						else
						{
							IFlexSDK currentSdk = asProject.getProjectSettings().getFlexSDK();
							if (currentSdk != null)
							{
								cmProjectNeedsUpdate = !sdkPath.equals(currentSdk.getLocation());
							}
							else
							{
								cmProjectNeedsUpdate = true;
							}
						}
					}

					// Clear projectSpecification cache.
					((ProjectSpecification) codeModelProject.getSpecification()).clearProjectCache();

					if (cmProjectNeedsUpdate) // update project
					{
						// Clear all user defined files
						IProjectRootNode iRootNode = codeModelProject.getTreeBaseNode();
						if (iRootNode instanceof ProjectRootNode)
						{
							ProjectRootNode rootNode = (ProjectRootNode) iRootNode;
							ProjectUnitNode unitNode = rootNode.getLocalFiles();
							// User files under the local files node are dropped before the reload
							// so they are not kept from the old settings.
							unitNode.removeAllChildren();
						}

						IProjectLoadListener listener = null;
						// Called while the code model lock is held, so the reload cannot
						// interleave with other resource handling.
						loadProject(project, asProject, codeModelProject, listener);
						CMFactoryInternal.getCodeChangeProxy().projectDescriptionChanged();
					}
				}
			}
		}

	}

	/**
	 * Keeps the code model in sync with workspace resource changes.
	 */
	private final class ResourceChangeListener implements IResourceChangeListener
	{
		/**
		 * Result codes of processDelta, used by handleParsableFileDelta to choose between adding,
		 * removing, or removing then re-adding.
		 */
		private final int ADD = 0;
		private final int REMOVE = 1;
		private final int ADD_AND_REMOVE = 2;

		public void resourceChanged(IResourceChangeEvent event)
		{
			ProjectManager projectManager = CMFactoryInternal.getManager();
			// This is all handled from the Eclipse file system
			if (event.getType() == IResourceChangeEvent.POST_CHANGE)
			{
				// Traverse the delta tree
				IResourceDelta rootDelta = event.getDelta();
				IResourceDelta[] affectedProjects = rootDelta.getAffectedChildren();

				// Walk the projects
				for (int i = 0; i < affectedProjects.length; i++)
				{
					if (affectedProjects[i].getResource().getType() == IResource.PROJECT)
					{

						IProject project = (IProject) affectedProjects[i].getResource();

						synchronized (CMFactory.getLockObject())
						{
							handleProjectDelta(affectedProjects[i], project);

							// Walk the files
							Project codeModelProject = getProject(project);
							if (codeModelProject != null)
							{
								List<IResourceDelta> deltas = new ArrayList<IResourceDelta>();
								collectFileDeltas(affectedProjects[i], deltas);

								boolean processed = false;
								try
								{
									Iterator<IResourceDelta> iter = deltas.iterator();
									while (iter.hasNext())
									{
										IResourceDelta delta = iter.next();
										IResource file = delta.getResource();

										// Ensure important files that need attention
										// get processed.
										IPath filePath = file.getLocation();
										String fileName = file.getName();
										// Only a flex-config.xml at the project root is treated as
										// a settings change and rechecks the whole project
										// description.
										if (fileName != null && fileName.equals("flex-config.xml")
												&& file.getParent() == project)
										{
											// Notify the flex project listener that the file changed
											IProject eclipseProject = project;

											// Grab AS Project reference
											IActionScriptProject proj = FlexProjectManager
													.getActionScriptOrFlexProject(eclipseProject);

											// Notify AS Project listeners of settings change
											fFlexProjectListener.projectDescriptionChanged(proj, null);
										}
										else if ("swc".equals(file.getFileExtension()))
										{
											// A changed SWC that belongs to a library source of
											// any project triggers a description check for that
											// owning project.
											ProjectUnitNode[] units = codeModelProject.getProjectUnitsForFile(
													file.getLocation(), true);
											for (int j = 0; j < units.length; j++)
											{
												if (units[j].getSource().getType() == ProjectSource.ProjectSourceKind.TYPE_LIBRARY)
												{
													// Notify the flex project listener that the file changed
													IProject eclipseProject = ((ProjectSpecification) units[j]
															.getProject().getSpecification()).getEclipseProject();

													// Grab AS Project reference
													IActionScriptProject proj = FlexProjectManager
															.getActionScriptOrFlexProject(eclipseProject);

													// Notify AS Project listeners of settings change
													fFlexProjectListener.projectDescriptionChanged(proj, null);
												}
											}
										}

										if (filePath != null)
										{
											File path = new File(filePath.toOSString());
											String fileStringPath = path.toString();
											FileSpecification fFile = new FileSpecification(fileStringPath);

											// Parsability is checked on the workspace-relative
											// path, while the model is fed the file-system
											// location in fFile.
											if (file.getType() == IResource.FILE
													&& canParseFile(new FileSpecification(file.getFullPath().toOSString())))
											{
												// The first time we get a parsable file, start a block operation
												if (!processed)
												{
													projectManager.beforeBlockOperation();
													projectManager.deferIncluders();
													processed = true;
												}
												handleParsableFileDelta(delta, fFile, true);
												// We do not break out of the loop here because we may also have files to index
											}

											// Update the search index for indexable files.
											if (file instanceof IFile)
											{
												if (SearchIndexManager.getManager().canIndexFile(fFile))
												{
													if (!processed)
													{
														projectManager
																.beforeBlockOperation();
														projectManager.deferIncluders();
														processed = true;
													}
													handleParsableFileDelta(delta, fFile, false);
												}
											}
										}
									}
								}
								finally
								{
									// Turn off the block operation
									if (processed)
									{
										projectManager.processDeferredIncluders();
										projectManager.afterBlockOperation();
									}
								}
							}
						}
					}
				}
			} // end if (event.getType() == ...
			else if (event.getType() == IResourceChangeEvent.PRE_CLOSE)
			{
				IResource res = event.getResource();
				if (res instanceof IProject)
				{
					synchronized (CMFactory.getLockObject())
					{
						ProjectManager manager = CMFactoryInternal.getManager();
						manager.projectClosed(new ProjectSpecification((IProject) res));

						IActionScriptProject proj = FlexProjectManager.getActionScriptOrFlexProject(res);
						ComponentConfigManager.getInstance().deleteComponentCategoryList(proj);
					}
				}
			}
		}

		/**
		 * Collects file-level delta's from the folder level.
		 *
		 * To simplify the model, we describe any file clone as a separate add
		 * and delete. We therefore enforce the ordering. This is safe to do at
		 * the file level only. The other modifications can be described as a
		 * single atomic update event. This determines the ordering.
		 *
		 * @param delta
		 * @param list
		 */
		protected void collectFileDeltas(IResourceDelta delta, List<IResourceDelta> list)
		{
			List<IResourceDelta> deletes = new ArrayList<IResourceDelta>(0);
			List<IResourceDelta> adds = new ArrayList<IResourceDelta>(0);
			List<IResourceDelta> updates = new ArrayList<IResourceDelta>(1);

			collectOrderedFileDeltas(delta, deletes, adds, updates);

			// Order the ops
			if (deletes.size() > 0)
				list.addAll(deletes);
			if (adds.size() > 0)
				list.addAll(adds);
			if (updates.size() > 0)
				list.addAll(updates);
		}

		/**
		 * Collects file-level delta's from the folder level, sorted into
		 * removed, added and otherwise changed files.
		 *
		 * @param delta
		 * @param deletes
		 * @param adds
		 * @param updates
		 */
		private void collectOrderedFileDeltas(IResourceDelta delta,
				List<IResourceDelta> deletes,
				List<IResourceDelta> adds,
				List<IResourceDelta> updates)
		{
			switch (delta.getResource().getType())
			{
			// We only care about update chain to file. The parent
			// folder is useless here.
			case IResource.FOLDER:
			case IResource.PROJECT:

				IResourceDelta[] children = delta.getAffectedChildren();
				for (int i = 0; i < children.length; i++)
				{
					collectOrderedFileDeltas(children[i], deletes, adds, updates);
				}

				break;
			case IResource.FILE:

				if (delta.getKind() == IResourceDelta.REMOVED)
				{
					deletes.add(delta);
				}
				else if (delta.getKind() == IResourceDelta.ADDED)
				{
					adds.add(delta);
				}
				else
				{
					updates.add(delta);
				}
				break;
			}
		}

		private ProjectManager.ResourceEvent getEventForDelta(IResourceDelta delta)
		{
			int kind = delta.getKind();

			switch (kind)
			{
			case IResourceDelta.ADDED:
				return ProjectManager.ResourceEvent.ADDED;
			case IResourceDelta.REMOVED:
				return ProjectManager.ResourceEvent.REMOVED;
			case IResourceDelta.CHANGED:
				return ProjectManager.ResourceEvent.CHANGED;
			}

			// Kinds that are not added, removed or changed are reported as ADDED.
			return ProjectManager.ResourceEvent.ADDED;
		}

		protected void handleParsableFileDelta(IResourceDelta delta, FileSpecification fFile, boolean doingParse)
		{
			ProjectManager projectManager = CMFactoryInternal.getManager();

			int deltaType = processDelta(delta);
			switch (deltaType)
			{
			case ADD:
				if (doingParse)
				{
					projectManager.fileChanged(fFile, getEventForDelta(delta));
				}
				else
				{
					projectManager.indexableFileAdded(fFile);
				}
				break;
			case REMOVE:
				if (doingParse)
				{
					projectManager.fileRemoved(fFile);
				}
				else
				{
					projectManager.indexableFileDeleted(fFile);
				}
				break;
			case ADD_AND_REMOVE:
				if (doingParse)
				{
					projectManager.fileRemoved(fFile);
					projectManager.fileChanged(fFile, getEventForDelta(delta));
				}
				else
				{
					projectManager.indexableFileDeleted(fFile);
					projectManager.indexableFileAdded(fFile);
				}
				break;
			}
		}

		private int processDelta(IResourceDelta delta)
		{
			int externalEvent = -1;
			switch (delta.getKind())
			{
			case IResourceDelta.ADDED:
				externalEvent = ADD;
				break;
			case IResourceDelta.REMOVED:
				externalEvent = REMOVE;
				break;
			case IResourceDelta.CHANGED:
				// A CHANGED delta carrying MOVED_FROM starts as a removal; with OPEN, CONTENT or
				// MOVED_TO also set, or any content change, it becomes a remove followed by an add
				// so the old model is dropped before the file is reparsed.
				if ((delta.getFlags() & IResourceDelta.MOVED_FROM) != 0)
					externalEvent = REMOVE;

				int changeFlags = IResourceDelta.OPEN | IResourceDelta.CONTENT | IResourceDelta.MOVED_TO;
				if ((delta.getFlags() & changeFlags) != 0)
				{
					if (externalEvent == REMOVE || (delta.getFlags() & IResourceDelta.CONTENT) != 0)
						externalEvent = ADD_AND_REMOVE;
					else
						externalEvent = ADD;
				}
				break;
			// Kinds other than added, removed or changed yield -1, which handleParsableFileDelta
			// ignores.
			default:
				externalEvent = -1;
			}

			return externalEvent;
		}

		/**
		 * This delta handler is responsible for listening to
		 * project level modifications: removal, moves and description changes.
		 *
		 * @param root
		 * @param project
		 */
		protected void handleProjectDelta(IResourceDelta root, IProject project)
		{
			if (root.getResource().getType() == IResource.PROJECT)
			{
				ProjectManager manager = CMFactoryInternal.getManager();
				Iterator<Project> iter = manager.getProjects();
				// If more than one registered project matches, the last one found is used.
				Project found = null;
				while (iter.hasNext())
				{
					Project p = (Project) iter.next();
					if (p.getSpecification() instanceof ProjectSpecification
							&& ((ProjectSpecification) p.getSpecification()).getEclipseProject().equals(project))
					{
						found = p;
					}
				}

				if (found != null)
				{
					switch (root.getKind())
					{
					case IResourceDelta.REMOVED:
						// A project is being removed, so refresh the document information.
						CMFactoryInternal.getCodeChangeProxy().refreshDocumentInformation();
						manager.projectDeleted(found);
						break;

					case IResourceDelta.CHANGED:

						if (((root.getFlags() & IResourceDelta.DESCRIPTION) != 0
								|| (root.getFlags() & IResourceDelta.MOVED_FROM) != 0 || (root.getFlags() & IResourceDelta.MOVED_TO) != 0)
								&& root.getResource() != null
								&& root.getResource().getLocation() != null)
						{
							// Check if the project location changed
							IProjectSpecification spec = found.getSpecification();
							if (spec != null)
							{
								IPath newLocation = root.getResource().getLocation();
								IPath cachedSpecLocation = spec.getPath();
								// A move or description change that alters the location is handled
								// as a delete followed by a fresh registration at the new place.
								if (!newLocation.equals(cachedSpecLocation))
								{
									// Let's treat this as a delete/add pair for our purposes.
									CMFactoryInternal.getCodeChangeProxy().refreshDocumentInformation();
									manager.projectDeleted(found);

									registerProject(project, null);
								}
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Splits gathered files: paths ending in "swc" go into this set itself, everything else into
	 * fSource. Duplicates are dropped in both.
	 */
	private final class FileList extends HashSet<IFileSpecification>
	{
		private static final long serialVersionUID = -3887473442652312103L;
		private HashSet<IFileSpecification> fSource = new HashSet<IFileSpecification>(10);

		@Override
		public boolean add(IFileSpecification o)
		{
			if (o.getPath().endsWith("swc"))
			{
				return super.add(o);
			}
			else
			{
				return fSource.add(o);
			}
		}

		public IFileSpecification[] getSourceFiles()
		{
			return (IFileSpecification[]) fSource.toArray((new IFileSpecification[0]));
		}

		public IFileSpecification[] getSWCFiles()
		{
			return (IFileSpecification[]) this.toArray((new IFileSpecification[0]));
		}

		public int resources()
		{
			// Total of source and SWC files, used as the denominator of load progress.
			return this.fSource.size() + this.size();
		}
	}

	/**
	 * Loads one library source into the shared tree and always counts down the latch, even when
	 * the source is null or loading fails.
	 */
	private final class SourceLoader implements Runnable
	{
		private BaseProjectRootNode fProjectRoot;
		private ProjectSource fSource;
		private CountDownLatch fLatch;

		public SourceLoader(ProjectSource source, BaseProjectRootNode root, CountDownLatch latch)
		{
			fProjectRoot = root;
			fSource = source;
			fLatch = latch;
		}

		public void run()
		{
			try
			{
				if (fSource != null)
				{
					fProjectRoot.getOrAddUnit(fSource);
					// References are released after use so the finished task does not keep the
					// tree alive.
					fSource = null;
					fProjectRoot = null;
				}
			}
			finally
			{
				fLatch.countDown();
			}
		}

	}

	private class DocumentListener implements IDocumentSpecificationListener
	{
		public void documentChanged(IDocumentSpecification document)
		{

		}

		public void documentAboutToChange(IDocumentSpecification document)
		{

			// Notify the project manager
			synchronized (CMFactory.getLockObject())
			{
				ProjectManager manager = CMFactoryInternal.getManager();
				manager.documentChanged(document);
			}
		}
	}

	public void shutdown()
	{
		CMFactoryInternal.getCodeChangeProxy().removeListener(fDocumentListener);
	}

	private void gatherFiles(Project project, IFileSpecification file, EclipseProjectListener.FileList files, Collection<IFileSpecification> indexableFiles)
	{
		ResourceHandlerManager resourceHandlerManager = CMFactoryInternal.getResourceHandlerManager();
		// Containers are walked recursively; only leaf files that parse and are not build output
		// join the load list. A file is added for indexing whether or not it was a container.
		if (resourceHandlerManager.canInspectContainer(file))
		{
			List<IFileSpecification> fileList = resourceHandlerManager.inspectContainer(file);
			Iterator<IFileSpecification> iter = fileList.iterator();
			while (iter.hasNext())
			{
				IFileSpecification containedFile = (IFileSpecification) iter.next();
				gatherFiles(project, containedFile, files, indexableFiles);
			}
		}
		else
		{
			if (resourceHandlerManager.canParseFile(file))
			{
				if (!project.getSpecification().isOutputFile(new Path(file.getPath())))
					files.add(file);
			}
		}
		if (SearchIndexManager.getManager().canIndexFile(file))
		{
			indexableFiles.add(file);
		}
	}

	private void gatherAllFiles(IProject eclipseProject, Project project, EclipseProjectListener.FileList files, Collection<IFileSpecification> indexableFiles)
	{
		// Gather all class path entries
		ICMClassPathEntry[] entries = ((ProjectSpecification) project.getSpecification()).getClassPathEntries();
		for (int i = 0; i < entries.length; i++)
		{
			ICMClassPathEntry cpEntry = entries[i];
			if (cpEntry != null)
			{
				if (cpEntry.getKind() == ICMClassPathEntry.ClassPathKind.LIBRARY_FILE)
				{
					IFileSpecification fFile = new FileSpecification(cpEntry.getResolvedPath().toOSString());
					if (CMFactoryInternal.getResourceHandlerManager().canParseFile(fFile))
						files.add(fFile);
					if (SearchIndexManager.getManager().canIndexFile(fFile))
						indexableFiles.add(fFile);
				}
				else if (cpEntry.getKind() == ICMClassPathEntry.ClassPathKind.PATH)
				{
					IFileSpecification file = new FileSpecification(cpEntry.getResolvedPath().toOSString());
					if (CMFactoryInternal.getResourceHandlerManager().canInspectContainer(file))
					{
						List<IFileSpecification> fileList = CMFactoryInternal.getResourceHandlerManager().inspectContainer(file);
						Iterator<IFileSpecification> iter = fileList.iterator();
						while (iter.hasNext())
						{
							IFileSpecification containedFile = (IFileSpecification) iter.next();
							// Only files inside a class path folder that the SWC handler accepts
							// are loaded from it.
							if (SWCFileHandler.getHandler().canParseFile(containedFile))
							{
								files.add(containedFile);
								if (SearchIndexManager.getManager().canIndexFile(containedFile))
								{
									indexableFiles.add(containedFile);
								}
							}
						}
					}
				}
			}
		}

		// Also check for source paths and add those files too
		if (project.getSpecification() instanceof ProjectSpecification)
		{
			ProjectSpecification fSpecification = (ProjectSpecification) project.getSpecification();
			IPath sourcePaths[] = fSpecification.getSourcePaths();

			for (int i = 0; i < sourcePaths.length; i++)
			{
				IFileSpecification rootFile = new FileSpecification(sourcePaths[i].toOSString());
				gatherFiles(project, rootFile, files, indexableFiles);
			}
		}
	}

	/**
	 * Get the project for an eclipse project.
	 * @param eclipseProject
	 *            The eclipse project from which we want to get the
	 *            Code model project.
	 * @return Returns the CodeModel project.
	 */
	Project getProject(IProject eclipseProject)
	{
		ProjectManager manager = CMFactoryInternal.getManager();
		Project project = null;

		// hook out from the CM and get a reference to the CM eclipse project
		IPath path = eclipseProject.getLocation();

		// If there is no physical location for this eclipse project,
		// we have to iterate the registered CM projects to see if
		// there is a virtual match
		if (path == null)
		{
			Iterator<Project> iter2 = manager.getProjects();
			while (iter2.hasNext())
			{
				Project p = (Project) iter2.next();
				if (p.getSpecification() instanceof ProjectSpecification
						&& ((ProjectSpecification) p.getSpecification()).getEclipseProject()
								.equals(eclipseProject))
				{
					project = p;
					break;
				}
			}
		}

		// Otherwise it has a physical path, and we can simply use
		// that to locate it.
		else
		{
			project = manager.getCMProjectFor(path);
		}
		return project;
	}

	/**
	 * Can a resource be parsed by the code model? This does a query lookup of
	 * the file handler registry to see if a handler exists for this archive.
	 * @param file
	 *            the eclipse resource to check.
	 * @return boolean true if the file is parsable
	 */
	boolean canParseFile(IResource file)
	{
		if (file.getType() == IResource.FILE)
		{
			if (canParseFile(new FileSpecification(file.getFullPath().toOSString())))
				return true;
		}

		return false;
	}

	/**
	 * Can a file be parsed by the code model? This does a query lookup of
	 * the file handler registry to see if a handler exists for this archive.
	 * @param toCheck
	 *            the file specification to check.
	 * @return boolean true if the file is parsable
	 */
	private boolean canParseFile(IFileSpecification toCheck)
	{
		return CMFactoryInternal.getResourceHandlerManager().canParseFile(toCheck);
	}

	public boolean isProjectRegistered(IPath projectPath)
	{
		synchronized (CMFactoryInternal.getLockObject())
		{
			IProjectManager projectManager = CMFactoryInternal.getManager();
			if (projectManager.getProjectFor(projectPath) == null)
			{
				return false;
			}
			return true;
		}
	}

	public boolean isProjectRegistered(IProject eclipseProject)
	{
		return isProjectRegistered(eclipseProject.getLocation());
	}

	public void registerProject(IProject eclipseProject, IProjectLoadListener progressListener)
	{
		IProject[] eclipseProjects = new IProject[1];
		eclipseProjects[0] = eclipseProject;
		registerProjects(eclipseProjects, progressListener);
	}

	public boolean areProjectsRegistered(IPath file)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		// A null path, or a path with no workspace files, counts as registered.
		if (file != null)
		{
			IFile[] files = workspace.getRoot().findFilesForLocation(file);
			for (int i = 0; i < files.length; i++)
			{
				if (files[i] != null)
				{
					IProject project = files[i].getProject();
					boolean projectStatus = isProjectRegistered(project.getLocation());
					// Returns false as soon as any owning project is not registered.
					if (projectStatus == false)
					{
						return false;
					}
				}
			}

			return true;
		}

		return true;
	}

	void loadProject(IProject eclipseProject,
			IActionScriptProject asProject,
			Project project,
			IProjectLoadListener progressListener)
	{
		IProject[] eclipseProjects = new IProject[1];
		eclipseProjects[0] = eclipseProject;
		IActionScriptProject[] asProjects = new IActionScriptProject[1];
		asProjects[0] = asProject;
		Project[] projects = new Project[1];
		projects[0] = project;
		loadProjects(eclipseProjects, asProjects, projects, progressListener);
	}

	void loadProjects(IProject[] eclipseProjects,
			IActionScriptProject[] asProjects,
			Project[] projects,
			IProjectLoadListener progressListener)
	{
		if (eclipseProjects == null || asProjects == null || projects == null)
		{
			return;
		}

		ProjectManager projectManager = CMFactoryInternal.getManager();

		Collection<IFileSpecification> indexableFiles = new HashSet<IFileSpecification>();

		projectManager.beforeBlockOperation();
		// Only the first valid project in the array clears and reloads the shared project; later
		// ones reuse it.
		boolean sharedProjectToClear = true;

		for (int i = 0; i < eclipseProjects.length; i++)
		{
			// Entries with any null slot are skipped, which is how registerProjects marks projects
			// that are not to be loaded.
			if (eclipseProjects[i] != null && asProjects[i] != null && projects[i] != null)
			{
				// Do the real work
				// Load the project from the cache.
				doLoadProject(eclipseProjects[i], asProjects[i], projects[i], progressListener, indexableFiles, sharedProjectToClear);

				// Load the shared project only for the very first project loaded.
				sharedProjectToClear = false;
			}
		}

		// set up the files to index
		Iterator<IFileSpecification> indexIter = indexableFiles.iterator();
		// Index entries are gathered across all projects into a set, so a file shared by several
		// projects is indexed once.
		while (indexIter.hasNext())
		{
			IFileSpecification toAdd = (IFileSpecification) indexIter.next();
			projectManager.indexableFileAdded(toAdd);
		}

		projectManager.afterBlockOperation();
		projectManager.afterProjectLoad();
	}

	private void doLoadProject(IProject eclipseProject,
			IActionScriptProject asProject,
			Project project,
			IProjectLoadListener progressListener,
			Collection<IFileSpecification> indexableFiles,
			boolean shouldClearSharedTree)
	{
		// Create stack based references
		final ProjectManager projectManager = CMFactoryInternal.getManager();

		try
		{
			// Preload files only flag
			project.reset();
			project.setIsLoading(true);

			// Fire global listener
			if (progressListener != null)
				progressListener.phaseStart(0);

			// Fire global listener
			if (progressListener != null)
				progressListener.phaseEnd(0);

			// Fire global listener
			if (progressListener != null)
				progressListener.phaseStart(1);

			IProjectSpecification projectSpecification = project.getSpecification();

			final CountDownLatch latch;
			IPath[] pathRoots = projectSpecification.getClassPaths();

			// The latch must count exactly one countDown per queued task: one per class path root,
			// one for the project cache, one for manifests, plus one for the shared project cache
			// when it is cleared. For 4 class path roots that is 7 with the shared tree or 6
			// without; a wrong count makes await() below hang or return early.
			if (shouldClearSharedTree)
				// We will be doing the libraries and ActionScript source, the local files,
				// plus initializing the shared project. So there are pathRoots.length + 3
				//tasks total.
				latch = new CountDownLatch(pathRoots.length + 3);
			else
				// We will be doing the local files and ActionScript source, plus initializing
				// the project. So there are pathRoots.length + 2 tasks total.
				latch = new CountDownLatch(pathRoots.length + 2);

			// Initialize the shared project tree
			if (shouldClearSharedTree)
			{
				Runnable runnable = new Runnable()
				{
					public void run()
					{
						try
						{
							projectManager.getSharedProject().loadCache();
						}
						finally
						{
							latch.countDown();
						}
					}
				};

				// Queue task
				CMThreadPool.getPool().execute(runnable);
			}

			// Load this project
			Runnable runnable = new Runnable()
			{
				public void run()
				{
					try
					{
						project.loadCache();
					}
					catch (Exception e)
					{
						CMFactoryInternal.getWorkspace().log("Error when loading from cache", e);
						return;
					}
					finally
					{
						latch.countDown();
					}
				}
			};

			// Queue task
			CMThreadPool.getPool().execute(runnable);

			// Process manifest paths
			runnable = new Runnable()
			{
				public void run()
				{
					try
					{
						if (asProject instanceof IFlexBasedProject)
						{
							IFlexBasedProject flexProject = (IFlexBasedProject) asProject;
							XMLNamespaceManifestPath[] namespacePaths = flexProject.getManifestPaths();
							CMManifestPath[] paths = new CMManifestPath[namespacePaths.length];
							for (int i = 0; i < namespacePaths.length; i++)
							{
								paths[i] = new CMManifestPath(namespacePaths[i]);
							}
							project.setManifests(paths);
						}
					}
					catch (Exception e)
					{
						CMFactoryInternal.getWorkspace().log("Error when processing manifests", e);
						return;
					}
					finally
					{
						latch.countDown();
					}
				}
			};

			// Queue task
			CMThreadPool.getPool().execute(runnable);


			BaseProjectRootNode treeRoot = (BaseProjectRootNode) projectManager.getSharedProject().getTreeBaseNode();
			for (int i = 0; i < pathRoots.length; i++)
			{
				// Each class path root is loaded into the shared project tree on the pool, not
				// into this project.
				ProjectSource legalSource = ((BaseProjectSpecification) projectSpecification).getLegalSource(pathRoots[i], true);
				Runnable run = new SourceLoader(legalSource, treeRoot, latch);
				CMThreadPool.getPool().execute(run);
			}

			FileList files = new FileList();

			// Collect the files that need to be loaded
			gatherAllFiles(eclipseProject, project, files, indexableFiles);

			// The load methods need to know about resource counters
			int eclipseFiles = files.resources();
			int inputFiles = 0;

			try
			{
				// Blocks until every queued loader has counted down; each task counts down in a
				// finally block, so a failing task still releases the wait. An interrupt is
				// swallowed and loading continues with whatever finished.
				latch.await();
			}
			catch (InterruptedException e)
			{
			}

			// Notify the global listener that we are done
			if (progressListener != null)
				progressListener.phaseEnd(1);

			// Libraries are preloaded before source files so that source parsing can resolve
			// against library definitions; inputFiles carries the running count into the progress
			// figures of preloadFiles.
			inputFiles = preloadASLibrariesAndSource(files.getSWCFiles(), projectManager,
					project.getSpecification(), inputFiles);

			// Do the real work.
			if (progressListener != null)
				progressListener.phaseStart(2);
			inputFiles = preloadFiles(files.getSourceFiles(), projectManager, inputFiles, eclipseFiles, progressListener);
			if (progressListener != null)
				progressListener.phaseEnd(2);
		}
		// Reset state
		finally
		{
			project.setIsLoading(false);
		}
	}

	/**
	 * Loads a collection of source files. We load the files directly.
	 */
	private int preloadFiles(IFileSpecification[] files, ProjectManager projectManager,
			int inputFiles, int eclipseFiles, IProjectLoadListener progressListener)
	{
		projectManager.deferIncluders();
		for (int i = 0; i < files.length; i++)
		{
			IFileSpecification file = files[i];

			if (canParseFile(file))
			{
				// Load up the file
				projectManager.fileChanged(file);

				// Also, some reporting
				if (progressListener != null)
				{
					progressListener.loading(file.getPath());
					float ifFl = (float) inputFiles;
					float efFl = (float) eclipseFiles;
					// Progress is the share of resources handled so far, counting the SWC files
					// already preloaded. For example 10 SWCs and 30 sources give eclipseFiles 40;
					// after 10 SWCs and 10 sources the figure is 50. If eclipseFiles is 0 no file
					// enters this loop, so the division is never reached with an empty list.
					double percentDone = (ifFl / efFl) * 100.0;
					progressListener.progress((int) percentDone);
				}
			}

			// Counted even for files that cannot be parsed so the percentage still reaches the end
			// of the list.
			inputFiles++;
		}
		projectManager.processDeferredIncluders();
		return inputFiles;
	}

	/**
	 * This method preloads ActionScript libraries and File based source path
	 * entries. For ActionScript libraries, we pick up the resource bundle
	 * and enrich the file specification with its path.
	 */
	private int preloadASLibrariesAndSource(IFileSpecification[] files,
			ProjectManager projectManager,
			IProjectSpecification projectSpecification,
			int inputFiles)
	{
		// Identify the resource bundle of each library.
		if (projectSpecification instanceof ProjectSpecification)
		{
			IPath histoPath;
			ProjectSpecification spec = (ProjectSpecification) projectSpecification;
			for (int i = 0; i < files.length; i++)
			{
				// SWCs with a resource bundle are replaced in the array by an enriched
				// specification carrying the bundle path.
				histoPath = spec.getResourceBundleForSWC(files[i]);
				if (histoPath != null)
				{
					// create a new enriched file spec
					SWCFileSpecification swcfs = new SWCFileSpecification(files[i].getPath());
					swcfs.setResourceBundlePath(histoPath.toOSString());
					files[i] = swcfs;
				}
			}
		}

		// Do the real work.
		projectManager.deferIncluders();
		projectManager.preloadASLibrariesAndSource(files);
		projectManager.processDeferredIncluders();
		return inputFiles + files.length;
	}


	public void unregisterProject(IPath projectPath)
	{
		IProjectManager pm = CMFactoryInternal.getManager();
		com.adobe.flexbuilder.codemodel.project.IProject iProject = pm.getProjectFor(projectPath);
		if (iProject instanceof Project)
		{
			Project project = (Project) iProject;
			CMFactoryInternal.getManager().projectDeleted(project);
		}
	}

	public void registerProject(IPath projectPath, IProjectLoadListener progressListener)
	{
		IPath[] projectPaths = new IPath[1];
		projectPaths[0] = projectPath;
		registerProjects(projectPaths, progressListener);
	}

	public void registerProjects(IPath[] projectPaths, IProjectLoadListener progressListener)
	{
		if (projectPaths == null || projectPaths.length == 0)
			return;

		List<IProject> eclipseProjects = new ArrayList<IProject>(projectPaths.length);
		for (int i = 0; i < projectPaths.length; i++)
		{
			if (projectPaths[i] == null)
				continue;

			IResource eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(projectPaths[i]);
			if (eclipseProject instanceof IProject)
				eclipseProjects.add((IProject)eclipseProject);
		}

		registerProjects(eclipseProjects.toArray(new IProject[eclipseProjects.size()]), progressListener);
	}

	public void registerProjects(IProject[] projects, IProjectLoadListener progressListener)
	{
		if (projects == null || projects.length == 0)
			return;

		// A null value tells loadProjects not to load that project
		IActionScriptProject[] asProjects = new IActionScriptProject[projects.length];
		Project[] cmProjects = new Project[projects.length];
		for (int i = 0; i < projects.length; i++)
		{
			IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(projects[i]);
			asProjects[i] = asProject;
		}

		synchronized (CMFactory.getLockObject())
		{
			ProjectManager projectManager = CMFactoryInternal.getManager();

			for (int i = 0; i < projects.length; i++)
			{
				// Null projects and projects already known at their location are skipped; their
				// cmProjects slot stays null so loadProjects leaves them alone.
				if (projects[i] == null || projectManager.getProjectFor(projects[i].getLocation()) != null)
					// Project isn't good or has already been registered
					continue;

				// Load core listeners with the AS project
				if (asProjects[i] != null)
				{
					// We have a valid AS or Flex Project. Let's add it to the project manager.
					ProjectSpecification projectSpecification = new ProjectSpecification(projects[i]);
					projectManager.projectAdded(projectSpecification);
					// Looked up again after projectAdded so the slot holds the manager's own
					// project object.
					cmProjects[i] = getProject(projects[i]);
				}
			}

			// Do the real work.
			loadProjects(projects, asProjects, cmProjects, progressListener);
		}
	}

	public boolean registerFile(IDocumentSpecification doc, IPath file, IProjectLoadListener progressListener)
	{
		// The result is unused; the call is made only for its effect before the lock is taken.
		FlexProjectManager.getActionScriptAndFlexProjects();

		synchronized (CMFactory.getLockObject())
		{
			// Find the workspace files at this location.
			IWorkspace workspace = ResourcesPlugin.getWorkspace();

			IFile[] files = workspace.getRoot().findFilesForLocation(file);

			// Add projects if necessary.
			List<IProject> eclipseProjects = new ArrayList<IProject>();
			for (int i = 0; i < files.length; i++)
			{
				if (files[i] != null)
				{
					IProject project = files[i].getProject();
					// Every unregistered project owning a file at this location is registered
					// first, so a linked file shared by several projects is known to all of them.
					if (project != null && isProjectRegistered(project.getLocation()) == false)
					{
						eclipseProjects.add(project);
					}
				}
			}

			if (eclipseProjects.size() > 0)
			{
				registerProjects(eclipseProjects.toArray(new IProject[eclipseProjects.size()]), progressListener);
			}

			// Do the real work.
			boolean registered = false;
			for (int i = 0; i < files.length; i++)
			{
				if (files[i] != null)
				{
					IProject project = files[i].getProject();
					if (project != null)
					{
						Project cmProject = getProject(project);
						if (cmProject != null)
						{
							FileSpecification spec = new FileSpecification(files[i].getRawLocation()
																  .toOSString());

							cmProject.documentChanged(spec);
							registered = true;
						}
					}
				}
			}
			
			ProjectManager manager = CMFactoryInternal.getManager();
			if (manager != null && registered) 
			{
				// The document is recorded as open only if at least one project took the file.
				manager.registerOpenDoc(doc, file);
			}	
			
			return registered;
		}
	}

	public boolean isExternalFile(IPath file)
	{
		if (CMFactoryInternal.getManager().getExternalProject().findFileNodeInProject(file) != null)
			return true;

		return false;
	}

	public boolean registerFile(IDocumentSpecification doc, IFile file, IProjectLoadListener progressListener)
	{
		if (doc == null || file == null)
			return false;

		return registerFile(doc, file.getLocation(), progressListener);
	}

	public void unregisterFile(IDocumentSpecification doc, IFile file)
	{
		if (doc == null || file == null)
			return;
		unregisterFile(doc, file.getLocation());
	}

	public void unregisterFile(IDocumentSpecification doc, IPath path) 
	{
		synchronized (CMFactory.getLockObject())
		{
			ProjectManager manager = CMFactoryInternal.getManager();
			if (manager != null) 
			{
				manager.unregisterOpenDoc(doc, path);
			}
		}
	}

	public void registerExternalFile(IDocumentSpecification doc, IPath file, IProjectLoadListener progressListener)
	{
		CMFactoryInternal.getManager().getExternalProject().addFile(file);
		
		ProjectManager manager = CMFactoryInternal.getManager();
		if (manager != null) {
			manager.registerOpenDoc(doc, file);
		}
	}

	public void unregisterExternalFile(IDocumentSpecification doc, IPath path) 
	{
		CMFactoryInternal.getManager().getExternalProject().removeFile(path);
		
		ProjectManager manager = CMFactoryInternal.getManager();
		if (manager != null) 
		{
			manager.unregisterOpenDoc(doc, path);
		}
	}
	

	public boolean areProjectsRegistered(IFile file)
	{
		if (file != null)
			return areProjectsRegistered(file.getLocation());

		return false;
	}

	public void unregisterProject(IProject project)
	{
		unregisterProject(project.getLocation());
	}

	public boolean isExternalFile(IFile file)
	{
		if (file != null)
			return isExternalFile(file.getLocation());

		return false;
	}
}
