package com.adobe.flexbuilder.project.compiler.internal;

import org.apache.flex.compiler.config.Configurator;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.FlexProjectMetadata;
import com.adobe.flexbuilder.project.internal.SourcePathLinkUpdater;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.RslUtil;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.util.macro.IMacro;
import com.adobe.flexbuilder.util.macro.IMacroMap;
import com.adobe.flexbuilder.util.macro.MacroMap;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.Version;

public class BuilderUtils {

	private static final String CONFIG_XML_SUFFIX = "-config.xml"; //$NON-NLS-1$

	public static IStatus copyAndOptimizeRSLs(IActionScriptProject asProject,
			IContainer outputContainer, boolean isReleaseBuild,
			Set<String> swcsUsed, FlexModuleRSLMap moduleRSLMap,
			IProgressMonitor monitor) {
		MultiStatus status = new MultiStatus(FlexProjectCore.getDefault()
				.getBundle().getSymbolicName(),
				43, "", null);

		if (!(asProject instanceof IFlexProject))
			return status;

		IFlexProject flexProject = (IFlexProject) asProject;
		IClassPathEntry[] libpath = flexProject.computeCompilerLibraryPath();

		IFlexSDK flexSDK = flexProject.getProjectSettings().getFlexSDK();
		Version flexSDKVersion = null;
		int defaultLinkType = asProject.getProjectSettings()
				.getEffectiveDefaultLinkType();
		List<File> extractedSwfFiles = new ArrayList<File>();
		SubMonitor progress = SubMonitor.convert(monitor, libpath.length);

		boolean is45AndAbove = false;
		if (flexSDK != null) {
			flexSDKVersion = flexSDK.getVersion();

			is45AndAbove = (flexSDKVersion != null)
					&& flexSDKVersion
							.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0;
		}

		try {
			Set<IContainer> moduleOutputFolders = null;
			HashMap<IContainer, Set<String>> containerRSLsUsed = null;

			// Module folders and the RSLs each one needs are only collected for SDK 4.5 and above.
			// Below 4.5 both collections stay null, and copyRSLsForModules is never called with
			// them.
			if (is45AndAbove) {
				moduleOutputFolders = new HashSet<IContainer>();
				containerRSLsUsed = new HashMap<IContainer, Set<String>>();
				// Collect the output folders of the project's modules and the
				// RSLs each of them requires
				Module[] modules = flexProject.getProjectSettings().getModules();
				if (modules != null) {
					for (int i = 0; i < modules.length; i++) {
						// Only MXML modules are considered. Several modules can share one output
						// folder, so their RSL sets are merged by union per folder.
						if (FlexModuleRSLMap.isMXMLModule(modules[i])) {
							IPath moduleSWF = modules[i].getOutputSwf();
							if (moduleSWF != null) {
								IFile moduleFile = outputContainer.getFile(moduleSWF);
								if (moduleFile != null && moduleFile.getParent() != null) {
									// add folder for copy later
									moduleOutputFolders.add(moduleFile.getParent());
									// we need to map this info so later we can figure out
									// which swfs to use for each module
									Set<String> rslsForModule = moduleRSLMap.getRSLsRequiredForModule(
											asProject.getProject().getName(), modules[i]);
									if (rslsForModule != null) {
										Set<String> rslsForOutputFolder = containerRSLsUsed.get(moduleFile.getParent());
										if (rslsForOutputFolder == null) {
											rslsForOutputFolder = new HashSet<String>();
											containerRSLsUsed.put(moduleFile.getParent(), rslsForOutputFolder);
										}
										rslsForOutputFolder.addAll(rslsForModule);
									}
								}
							}
						}
					}
				}
			}

			for (int i = 0; i < libpath.length; i++) {
				IClassPathEntry entry = libpath[i];

				int linkType = ProjectUtil.getEffectiveLinkType(entry,
						defaultLinkType);

				// Link type 3 entries get only their library.swf pulled out of the swc, and only
				// when auto-extract is set on the entry. Link type 4 entries instead walk every
				// cross-domain RSL they list.
				if (linkType == 3
						&& entry.getAutoExtractSwf()) {
					extractSwfFileToLocation(entry.getRslUrl(), entry,
							asProject, outputContainer, extractedSwfFiles,
							status, progress.newChild(0));

				} else if (linkType == 4) {
					CrossDomainRslEntry[] rsls = entry.getCrossDomainRsls();
					boolean hasLocalSwf = false;
					String signedRslName = null;
					boolean useLocalDebugRSLSwfs = asProject
							.getProjectSettings().isUseDebugRSLSwfs();

					for (int j = 0; j < rsls.length; j++) {
						// An RSL is handled when it is marked for auto-extraction, or in a
						// non-release build that uses local debug RSL swfs. In that debug case
						// every listed RSL is visited, not just the auto-extract ones.
						if (rsls[j].getAutoExtractSwf()
								|| (!isReleaseBuild && useLocalDebugRSLSwfs)) {
							String rsl = rsls[j].getRslUrl();
							boolean isSignedRsl = rsl.toLowerCase()
									.endsWith(".swz"); //$NON-NLS-1$

							// A signed (.swz) RSL is skipped only in a debug build with local
							// debug swfs on. It is remembered in signedRslName below so that its
							// unsigned .swf twin can be copied instead.
							if (isReleaseBuild
									|| !useLocalDebugRSLSwfs
									|| !isSignedRsl) {
								// A true return means the RSL was copied, is already up to date,
								// or was deleted as unused. On false the swf is extracted from the
								// swc instead.
								if (!copyRslFileToLocation(rsl, entry,
										asProject, outputContainer, swcsUsed,
										flexSDKVersion, false, progress.newChild(0))) {
									extractSwfFileToLocation(
											rsl, entry, asProject,
											outputContainer, extractedSwfFiles,
											status, progress.newChild(0));
								}

								// Module output folders only exist from SDK 4.5 on, so each module
								// folder gets its own copy of the RSL.
								if (is45AndAbove) {
									copyRSLsForModules(rsl, entry, asProject,
											moduleOutputFolders, extractedSwfFiles,
											flexSDKVersion, containerRSLsUsed,
											status, progress);
								}

								if (rsl.toLowerCase().endsWith(".swf")) { //$NON-NLS-1$
									hasLocalSwf = true;
								}
							}

							if (useLocalDebugRSLSwfs && isSignedRsl)
								signedRslName = rsl;

							if(progress.isCanceled()) {
								break;
							}
						}
					}

					// In a debug build with local debug swfs, when no .swf RSL was produced above,
					// a .swf named after the signed RSL (or the swc itself) is copied. For
					// example, "framework_4.5.swz" becomes "framework_4.5.swf".
					if (!isReleaseBuild
							&& asProject.getProjectSettings()
									.isUseDebugRSLSwfs() && !hasLocalSwf) {
						IPath rslPath;
						if (signedRslName != null)
							rslPath = new Path(signedRslName);
						else
							rslPath = entry.getResolvedPath();

						if (rslPath != null) {
							rslPath = rslPath.removeFileExtension();
							final String rslSwfUrl = rslPath.lastSegment()
									+ ".swf"; //$NON-NLS-1$

							if (!copyRslFileToLocation(rslSwfUrl, entry,
									asProject, outputContainer, swcsUsed,
									flexSDKVersion, false, progress.newChild(0))) {
								extractSwfFileToLocation(rslSwfUrl,
										entry, asProject, outputContainer,
										extractedSwfFiles, status, progress.newChild(0));
							}

							if (is45AndAbove) {
								copyRSLsForModules(rslSwfUrl, entry, asProject,
										moduleOutputFolders, extractedSwfFiles,
										flexSDKVersion, containerRSLsUsed, status,
										progress);
							}
						}
					}
				}

				// Cancelling stops after the current entry and returns whatever status has built
				// up so far; entries already processed are left in place.
				if (progress.isCanceled())
					return status;

				progress.worked(1);
			}

			return status;
		} finally {
			progress.done();
		}
	}

	private static void copyRSLsForModules(String rsl, IClassPathEntry entry,
			IActionScriptProject asProject,
			Set<IContainer> moduleOutputFolders,
			List<File> extractedSwfFiles,
			Version flexSDKVersion,
			HashMap<IContainer, Set<String>> containerRSLsUsed,
			MultiStatus status, SubMonitor progress) {
		// This temporarily clears force-load on the shared entry so that copyRslFileToLocation
		// applies unused-RSL removal per module folder. The flag must be restored at the end; an
		// exception in between would leave it cleared.
		boolean turnOffForceLoad = false;
		boolean ignoreRemoveUnusedRSLOff = false;
		if (entry.isForceLoad()) {
			turnOffForceLoad = true;
			// turning off forceLoad
			// for copy purpose
			entry.setForceLoad(false);
		}

		// When the project does not remove unused RSLs, the per-module copy still filters by what
		// each module uses (ignoreRemoveUnusedRSL=true).
		if (!asProject.getProjectSettings().isRemoveUnusedRSL())
			ignoreRemoveUnusedRSLOff = true;

		Iterator iterator = moduleOutputFolders.iterator();
		while (iterator.hasNext()) {
			IContainer subOutputFolder = (IContainer) iterator
					.next();
			Set<String> swcsForOutputFolder = containerRSLsUsed.get(subOutputFolder);
			boolean removedSwc = false;
			// make a new set to avoid accidental errors
			if (swcsForOutputFolder == null) {
				swcsForOutputFolder = new HashSet<String>();
			}
			/*
			 * force-load has been turned off earlier, so remove
			 * the corresponding swc entry from
			 * swcsForOutputFolder set
			 */
			if ((turnOffForceLoad || ignoreRemoveUnusedRSLOff)
					&& swcsForOutputFolder.contains(entry.getResolvedPath()
							.lastSegment())) {
				swcsForOutputFolder.remove(entry.getResolvedPath()
						.lastSegment());
				removedSwc = true;
			}
			if (!copyRslFileToLocation(rsl, entry, asProject,
					subOutputFolder, swcsForOutputFolder,
					flexSDKVersion, ignoreRemoveUnusedRSLOff, progress.newChild(0))) {
				extractSwfFileToLocation(rsl, entry,
						asProject, subOutputFolder,
						extractedSwfFiles,
						status, progress.newChild(0));
			}
			if (removedSwc) {
				swcsForOutputFolder.add(entry.getResolvedPath()
						.lastSegment());
			}
		}

		if (turnOffForceLoad) {
			// setting forceLoad to true back
			entry.setForceLoad(true);
		}
	}

	/**
	 * Copies all data from the InputStream to the OutputStream. Does not close
	 * the streams.
	 * 
	 * @throws IOException
	 *             if an error occurs while copying.
	 */
	public static void streamOutput(InputStream in, OutputStream out)
			throws IOException {
		// Each pass reads at most len bytes, and the next read uses the count just returned. A
		// short read therefore shrinks later reads, but since read returns -1 rather than 0 at end
		// of stream, the loop still ends.
		int len = 8192;
		byte[] bytes = new byte[len];
		while ((len = in.read(bytes, 0, len)) != -1)
			out.write(bytes, 0, len);
		out.flush();
	}

	/**
	 * This method copies dependent files included by the source and target Swf
	 * files to their destination folders.
	 * 
	 * @param asProject The project to use.
	 * @param delta The resource delta to use.
	 * @param oldEmbeddedFilesList The previously embedded files.
	 * @param embeddedFilesList The embedded files to be copied
	 * @param outputContainer The output container to copy the files into.
	 * @param compilerArgs The compiler arguments to check for locales.
	 * @param monitor The progress monitor to use.
	 */
	public static void copyDependents(IActionScriptProject asProject,
			IResourceDelta delta, Set<String> oldEmbeddedFilesList,
			Set<String> embeddedFilesList, IContainer outputContainer,
			String compilerArgs, IProgressMonitor monitor)
			throws CoreException {

		if (outputContainer == null)
			return;

		// When the output container is the project root, nothing is copied, so source files are
		// never copied onto themselves.
		if (outputContainer instanceof IProject)
			return;

		// Get the names of the application-config files; the visitor checks
		// file names against them when deciding which files to copy to the
		// output folder.
		IFile[] appFiles = asProject.getApplicationFiles();
		List<String> appConfigFiles = new ArrayList<String>(appFiles.length);

		for(int i=0; i<appFiles.length; i++) {
			String name = appFiles[i].getName();
			// This assumes every application file name contains a '.'. For example, "Main.mxml"
			// becomes "Main-config.xml"; a name without a dot would throw.
			name = name.substring(0, name.lastIndexOf('.'));
			name = name + CONFIG_XML_SUFFIX;
			appConfigFiles.add(name);
		}

		List<IResource> filesToCopy;

		try {
			DependentFilesResourceVisitor visitor = new DependentFilesResourceVisitor(
					asProject.getSourceContainers(),
					embeddedFilesList,
					appConfigFiles);

			// With no delta, as on a full build, every source container is walked, including
			// locale-resolved variants of each path. Otherwise only the changed resources are
			// visited.
			if (delta == null) {
				IContainer[] sourceContainers = asProject.getSourceContainers();

				for (int i = 0; i < sourceContainers.length; i++) {
					IPath originalPath = sourceContainers[i]
							.getProjectRelativePath();
					IPath[] inPaths = SourcePathLinkUpdater
							.resolveLocaleInPath(originalPath, compilerArgs);

					for (IPath inPath : inPaths) {
						// When the path resolves to a different locale folder, that folder is
						// visited instead of the original container. An unresolved path falls back
						// to the container itself.
						if (inPath != null && !inPath.equals(originalPath)) {
							IResource findMember = asProject.getProject()
									.findMember(inPath);

							if (findMember != null && findMember.exists()) {
								findMember.accept(visitor);
							}
						} else {
							if (sourceContainers[i].exists()) {
								sourceContainers[i].accept(visitor);
							} else {
								GlobalLog
										.log(
												"Avoiding non-existent source container " + originalPath + " while figuring out files to copy to output folder.", //$NON-NLS-1$ //$NON-NLS-2$
												new Exception());
							}
						}
					}
				}
			} else {
				delta.accept(visitor);

				/*
				 * If asset src/target names in main application tag get changed
				 * Then we need to copy the new asset file and ensure any
				 * previous asset files are removed
				 */
				if (oldEmbeddedFilesList != null) {
					// Files that used to be embedded but no longer are get visited again, so that
					// renamed asset targets are picked up.
					for (String file : oldEmbeddedFilesList) {
						if (!embeddedFilesList.contains(file)) {
							IFile sourceResource = asProject
									.getFile(new Path(file));

							if (sourceResource != null
									&& sourceResource.exists()) {
								sourceResource.accept(visitor);
							}
						}
					}
				}

			}

			filesToCopy = visitor.getFilesToCopy();
		} catch (CoreException e) {
			GlobalLog.log(
					"Could not traverse changed resources in project " //$NON-NLS-1$
							+ asProject.getProject().getName() + ".", e); //$NON-NLS-1$
			return;
		}

		if (filesToCopy == null)
			filesToCopy = new ArrayList<IResource>();

		if (filesToCopy.isEmpty())
			return;

		IPath outputContainerPath = outputContainer.getProjectRelativePath();

		if (outputContainerPath == null)
			return;

		// Refresh the output folder so it is in sync before copying
		try {
			// A failed refresh is ignored; the copy then goes ahead against whatever the workspace
			// believes is on disk.
			outputContainer.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (CoreException e) {
		}

		// Copy the files
		if (monitor != null) {
			if (monitor.isCanceled())
				return;

			String taskname = MessageFormat
					.format(
							Messages
									.getString("FlexIncrementalBuilder.copyingFilesToOutputFolder"), //$NON-NLS-1$
							asProject.getProject().getName());
			monitor.beginTask(taskname, filesToCopy.size());
		}

		for (IResource f : filesToCopy) {
			IProgressMonitor subMonitor = null;

			if (monitor != null)
				subMonitor = new SubProgressMonitor(monitor, 1);

			IPath localRelativePath = asProject.makeSourceRelativePath(f);

			if (f.getType() == IResource.FOLDER) {
				IFolder newFolder = outputContainer
						.getFolder(localRelativePath);

				if (!newFolder.exists()) {
					try {
						newFolder.create(true, true, subMonitor);
					} catch (CoreException e) {
						GlobalLog.log("Could not create folder " + //$NON-NLS-1$
								newFolder.getFullPath()
								+ " in output folder.", e); //$NON-NLS-1$
						continue;
					}

					try {
						newFolder.setDerived(true);
					} catch (CoreException e) {
						GlobalLog.log("Could not mark " + newFolder + //$NON-NLS-1$
								" as derived.", e); //$NON-NLS-1$
					}
				}

				continue;
			}

			IPath outputFilePath = outputContainerPath
					.append(localRelativePath);
			IFile outputFile = asProject.getProject().getFile(outputFilePath);

			if (outputFile.exists()) {
				try {
					// An existing output file is deleted first, read-only or not, and then copied
					// fresh, because copy with FORCE does not replace an existing destination.
					deleteIncludingReadOnly(outputFile, monitor);
				} catch (CoreException e) {
					GlobalLog.log("Could not replace file " + //$NON-NLS-1$
							outputFile.getName() + " in output folder.", e);//$NON-NLS-1$
					continue;
				}
			} else {
				// Sometimes the file still exists on disk but not in the
				// workspace; this might be because the workspace is out of sync
				File tempFile = outputFile.getLocation().toFile();

				// A file that is on disk but unknown to the workspace is deleted directly. If that
				// fails, the copy is skipped so it will not collide with the stale file.
				if (tempFile.exists()) {
					tempFile.delete();

					if (tempFile.exists()) {
						GlobalLog.log("Could not replace file " + //$NON-NLS-1$
								outputFile.getName()
								+ " in output folder.", new RuntimeException());//$NON-NLS-1$
						continue;
					}

					outputFile.getParent().refreshLocal(IResource.DEPTH_ONE,
							null);
				} else {
					// Missing parent folders are created on disk and then refreshed into the
					// workspace before the copy.
					createParents(outputFile,
							monitor == null ? null : new SubProgressMonitor(
									monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				}
			}

			try {
				if (f.exists()) {
					// DERIVED keeps copied assets out of team sharing; setDerived is set again
					// explicitly as well.
					f.copy(outputFile.getFullPath(),
							IResource.FORCE | IResource.DERIVED, subMonitor);
					outputFile.setDerived(true);
				}
			} catch (CoreException e) {
				GlobalLog.log("Could not copy file " + f.getName() + //$NON-NLS-1$
						" to output folder.", e); //$NON-NLS-1$
			}
		}

		if (monitor != null)
			monitor.done();
	}

	public static void deleteIncludingReadOnly(IResource resource,
			IProgressMonitor monitor) throws CoreException {
		ResourceAttributes attrs = resource.getResourceAttributes();
		// Read-only resources are made writable first, since a delete would otherwise fail on
		// them.
		if (attrs != null && attrs.isReadOnly()) {
			attrs.setReadOnly(false);
			resource.setResourceAttributes(attrs);
		}
		resource.delete(true, monitor);
	}

	private static void deleteOutputTemplateFiles(IActionScriptProject project,
			IContainer targetContainer, IFile applicationFile,
			GeneratedHTMLResources generatedHTMLResources,
			IProgressMonitor monitor) throws CoreException {
		IFolder historyFolder = targetContainer.getFolder(new Path("history")); //$NON-NLS-1$

		// Determine expressInstallSwfFile
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		IFile playerProductInstallFile = null;
		// Apache Flex SDKs name their express-install swf in their own config. Every other SDK
		// uses the fixed name, and createMacros must give the same answer. The SDK must not be
		// null here.
		if (sdk.isApacheFlexSDK()) {
			playerProductInstallFile = targetContainer.getFile(new Path(sdk
					.getApacheFlashBuilderConfig().get_expressInstallSWF()));
		} else {
			playerProductInstallFile = targetContainer.getFile(new Path(
					"playerProductInstall.swf")); //$NON-NLS-1$
		}

		IFile swfObjectFile = targetContainer.getFile(new Path("swfobject.js")); //$NON-NLS-1$
		IPath sourceRelativePath = project
				.makeSourceRelativePath(applicationFile);
		IPath outputRelativePath = LaunchMode.DEBUG
				.toHTMLLaunchPath(sourceRelativePath);
		IFile htmlFile = targetContainer.getFile(outputRelativePath);

		// Each derived wrapper file or folder is deleted unless the current template still
		// produces a file of the same name. Matching is by name only, not by path.
		if (swfObjectFile != null && swfObjectFile.exists()
				&& swfObjectFile.isDerived()) {
			Iterator<IFile> fIter = generatedHTMLResources.files();
			boolean found = false;
			while (fIter.hasNext() && !found) {
				IFile f = fIter.next();
				if (f.getName().equals(swfObjectFile.getName())) {
					found = true;
				}
			}
			if (!found) {
				swfObjectFile.delete(true, monitor);
			}
		}

		if (historyFolder != null && historyFolder.exists()
				&& historyFolder.isDerived()) {
			Iterator<IFile> fIter = generatedHTMLResources.files();
			boolean found = false;
			while (fIter.hasNext() && !found) {
				IContainer dir = fIter.next().getParent();
				if (dir.getName().equals(historyFolder.getName())) {
					found = true;
				}
			}
			if (!found) {
				historyFolder.delete(true, monitor);
			}
		}

		if (playerProductInstallFile != null
				&& playerProductInstallFile.exists()
				&& playerProductInstallFile.isDerived()) {
			Iterator<IFile> fIter = generatedHTMLResources.files();
			boolean found = false;
			while (fIter.hasNext() && !found) {
				IFile f = fIter.next();
				if (f.getName().equals(playerProductInstallFile.getName())) {
					found = true;
				}
			}
			if (!found) {
				playerProductInstallFile.delete(true, monitor);
			}
		}

		// The HTML page is removed once the template no longer has an index.template.html.
		if (htmlFile != null && htmlFile.exists() && htmlFile.isDerived()) {
			Iterator<IFile> fIter = generatedHTMLResources.files();
			boolean found = false;
			while (fIter.hasNext()) {
				IFile f = fIter.next();
				if (f.getName().equals("index.template.html")) { //$NON-NLS-1$
					found = true;
					break;
				}
			}
			if (!found) {
				htmlFile.delete(true, monitor);
			}
		}
	}

	public static void generateAndCopyFiles(IActionScriptProject project,
			IFile application, CompileResult result,
			GeneratedHTMLResources generatedHTMLResources,
			Set<String> embeddedFilesList,
			IProblemManager problemManager, IContainer outputContainer,
			IFile outputReleaseSWFFile, IFile outputDebugSWFFile,
			IProgressMonitor monitor, boolean needsHtml) throws CoreException {
		// Three units of work: refreshing the output container, the release wrapper and the debug
		// wrapper.
		monitor.beginTask(null, 3);
		try {
			outputContainer.refreshLocal(IResource.DEPTH_INFINITE,
					new SubProgressMonitor(monitor, 1,
							SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));

			if (outputReleaseSWFFile != null && outputReleaseSWFFile.exists()) {
				outputReleaseSWFFile.setDerived(true);

				/*
				 * If the builder determines that the application needs an HTML
				 * wrapper then it finds the unique application name and passes
				 * it onto the HTML wrapper template.
				 */
				if (needsHtml && generatedHTMLResources != null) {
					IFile releaseHtml = project.getOutputReleaseHTMLFile(
							application, outputReleaseSWFFile.getParent());
					if (releaseHtml != null) {
						// Ignore exceptions during HTML wrapper generation
						try {
							writeHtmlWrapper(project, releaseHtml, outputReleaseSWFFile,
								result.getReleaseSWFReport(), application, LaunchMode.RUN,
								generatedHTMLResources, problemManager,
								new SubProgressMonitor(monitor, 1));
						} catch (CoreException e) {
							GlobalLog.log("Could not write HTML wrapper.", e); //$NON-NLS-1$
						}
					}
				}

				if (generatedHTMLResources != null
						&& project.getProjectSettings()
								.isGenerateHTMLWrappers())
					deleteOutputTemplateFiles(project,
							outputReleaseSWFFile.getParent(), application,
							generatedHTMLResources, monitor);
			}

			if (outputDebugSWFFile != null && outputDebugSWFFile.exists()) {
				outputDebugSWFFile.setDerived(true);

				/*
				 * If the builder determines that the application needs an HTML
				 * wrapper then it finds the unique application name and passes
				 * it onto the HTML wrapper template.
				 */
				 if(needsHtml && generatedHTMLResources != null) {
					IFile debugHtml = project.getOutputDebugHTMLFile(application);
					if (debugHtml != null) {							
						// Ignore exceptions during HTML wrapper generation
						try {
							writeHtmlWrapper(project, debugHtml, outputDebugSWFFile,
									result.getDebugSWFReport(), application, LaunchMode.DEBUG,
									generatedHTMLResources, problemManager,
									new SubProgressMonitor(monitor, 1));
						} catch (CoreException e) {
							GlobalLog.log("Could not write HTML wrapper.", e); //$NON-NLS-1$
						}
					}
				}

				if (generatedHTMLResources != null
						&& project.getProjectSettings()
								.isGenerateHTMLWrappers())
					deleteOutputTemplateFiles(project,
							outputDebugSWFFile.getParent(), application,
							generatedHTMLResources, monitor);
			}

			// add asset files only if copyDependentFiles property is set to
			// true
			if (project.getProjectSettings().isCopyDependentFiles()) {
				// This assumes embeddedFilesList is not null whenever dependent-file copying is
				// on.
				embeddedFilesList.addAll(result.getEmbeddedFiles());

				// We add output Swfs here to keep track (so that in an
				// incremental build we
				// know if the output is changed in a subsequent build so that
				// embedded assets change
				// as well)
				if (outputDebugSWFFile != null) {
					// The output swf names are recorded as locations under the main source
					// container. A later incremental build can then see that an output changed and
					// copy its embedded assets again.
					IFile outputFile = project.getMainSourceContainer().getFile(
							new Path(outputDebugSWFFile.getName()));
					embeddedFilesList.add(outputFile.getLocation().toOSString());
				}

				if (outputReleaseSWFFile != null) {
					IFile outputFile = project.getMainSourceContainer().getFile(
							new Path(outputReleaseSWFFile.getName()));
					embeddedFilesList.add(outputFile.getLocation().toOSString());
				}
			}
		} finally {
			monitor.done();
		}
	}

	public static void updateGeneratedHTMLResources(IProject project,
			GeneratedHTMLResources generatedHTMLResources) {
		FlexProjectMetadata projectMetadata = FlexProjectMetadata
				.forProject(project);
		FlexProjectMetadata.GeneratedHTMLResourcesElement oldHTMLResources = projectMetadata
				.getGeneratedHTMLResources(true);
		FlexProjectMetadata.GeneratedHTMLResourcesElement.FileElement[] oldFiles = oldHTMLResources.getFiles();
		for (int i = 0; i < oldFiles.length; i++) {

		}
	}

	private static void writeHtmlWrapper(final IActionScriptProject project,
			IFile mainGeneratedHtmlFile, IFile swfFile,
			MovieProperties report, final IFile application,
			final LaunchMode mode,
			GeneratedHTMLResources generatedHTMLResources,
			IProblemManager problemManager, IProgressMonitor monitor)
			throws CoreException {
		FlexProjectMetadata.SwfElement movieMetadata;
		// A fresh compile report is saved into the project metadata. Without one, the SWF's
		// metadata from an earlier build is used, which may be null; createMacros then falls back
		// to defaults.
		if (report != null)
			movieMetadata = saveMovieMetadata(swfFile, report);
		else
			movieMetadata = getMovieMetadata(swfFile);

		final IMacroMap macros = createMacros(project, movieMetadata,
				application, mode);

		// Locate an html-template folder
		final IFolder folder = application.getProject().getFolder(
				"html-template"); //$NON-NLS-1$

		// copy all the files inside the wrapper folder to output folder
		if (folder.exists()) {
			copyWrapperFolder(folder, mainGeneratedHtmlFile,
					swfFile.getParent(), generatedHTMLResources, macros,
					problemManager, monitor);
		} else {
			String errorMessage = MessageFormat
					.format(
							Messages
									.getString("FlexIncrementalBuilder.folderDoesNotExist"), //$NON-NLS-1$
							folder.getProjectRelativePath().toOSString());
			problemManager.logProblem(new Problem(ProblemSeverity.ERROR,
					ProblemType.HTML_TEMPLATE_PROBLEM, application
							.getProject(), application, new IResource[] { application
							.getProject() },
					application.getProject().getFullPath(), -1, -1,
					errorMessage, (String) null,
					(String) null));
		}
	}

	private static FlexProjectMetadata.SwfElement saveMovieMetadata(IFile swfFile,
			MovieProperties report) {
		FlexProjectMetadata metadata = FlexProjectMetadata
				.forProject(swfFile.getProject());
		// Passing true to getSwf creates the metadata element if it is missing.
		FlexProjectMetadata.SwfElement swfInfo = metadata.getSwf(swfFile.getFullPath(), true);

		swfInfo.setWidth(getWidthMacroValue(report));
		swfInfo.setHeight(getHeightMacroValue(report));

		swfInfo.setBackgroundColor(report.backgroundColor);
		// A missing page title is stored as an empty string.
		swfInfo.setPageTitle(report.pageTitle == null ? "" : report.pageTitle); //$NON-NLS-1$

		return swfInfo;
	}

	private static FlexProjectMetadata.SwfElement getMovieMetadata(IFile swfFile) {
		FlexProjectMetadata metadata = FlexProjectMetadata
				.forProject(swfFile.getProject());
		return metadata.getSwf(swfFile.getFullPath(), false);
	}

	private static String getWidthMacroValue(MovieProperties report) {
		return getWidthOrHeightAsString(report.width, report.widthPercent);
	}

	private static String getHeightMacroValue(MovieProperties report) {
		return getWidthOrHeightAsString(report.height, report.heightPercent);
	}

	/**
	 * A fixed pixel size wins over a percentage; percentValue is a fraction. For example, 0 and
	 * 0.5 give "50%"; 300 and 0.5 give "300"; neither set gives "100%".
	 */
	private static String getWidthOrHeightAsString(int intValue,
			double percentValue) {
		if (intValue > 0)
			return Integer.toString(intValue);
		else if (percentValue > 0)
			return Integer.toString((new Double(percentValue * 100)).intValue())
					+ "%"; //$NON-NLS-1$
		else
			return "100%"; //$NON-NLS-1$
	}

	/**
	 * Copies a single template file into the target container. The main
	 * index.template.html is written to the generated HTML file; other files
	 * get macros substituted in their names, and a ".template" part of the
	 * name is stripped, in which case macros are also substituted in the
	 * contents. The copied file is marked as derived and recorded in the
	 * generated HTML resources.
	 * 
	 * @param templateFile
	 *            The template file to use.
	 * @param mainGeneratedHtmlFile
	 *            The main generated HTML file.
	 * @param targetContainer
	 *            The target container.
	 * @param generatedHTMLResources
	 *            The generated HTML resources to record the file in.
	 * @param macros
	 *            The macro map used to replace the values in the target files.
	 * @param problemManager
	 *            The problem manager to report substitution errors to.
	 * @param monitor
	 *            The progress monitor to monitor the copying process.
	 * @throws CoreException
	 */
	private static void copyWrapperFile(IFile templateFile,
			IFile mainGeneratedHtmlFile, IContainer targetContainer,
			GeneratedHTMLResources generatedHTMLResources, IMacroMap macros,
			IProblemManager problemManager, IProgressMonitor monitor)
			throws CoreException {
		monitor
				.beginTask(
						Messages
								.getString("FlexIncrementalBuilder.tasknameDuringCompile_copyingFile"), 1); //$NON-NLS-1$

		try {
			// If the filename contains the ".template" extension,
			// then strip the ".template" out. If a macro appears in their
			// filenames, then attempt to substitute the values.
			String targetFilename = templateFile.getName();
			IPath targetPath;
			IFile targetFile;

			boolean needsMacroSubstitutionInFileContents = false;

			// Only the top-level index.template.html becomes the main HTML file. A file with that
			// name in a subfolder is treated like any other template.
			if (templateFile.getParent().equals(
					templateFile.getProject()
							.findMember("html-template")) && //$NON-NLS-1$
					targetFilename
							.equals("index.template.html")) { //$NON-NLS-1$
				targetFilename = mainGeneratedHtmlFile.getName();
				targetFile = mainGeneratedHtmlFile;
				targetPath = targetFile.getFullPath();
				needsMacroSubstitutionInFileContents = true;
			} else {
				// See if filename contains substitutable macros. If not, then
				// targetFilename
				// is unchanged.
				targetFilename = performFilenameMacroSubstitution(
						targetFilename, macros);

				// Strip any trailing ".template" extension in the resulting
				// filename.
				Pattern p = Pattern.compile("\\.template\\b"); //$NON-NLS-1$

				Matcher m = p.matcher(targetFilename);

				// Eliminate the ".template" substring from the filename if
				// found.
				if (m.find()) {
					needsMacroSubstitutionInFileContents = true;
					targetFilename = m.replaceFirst(""); //$NON-NLS-1$
				}

				targetPath = targetContainer.getFullPath().append(
						targetFilename);
				targetFile = targetContainer.getWorkspace().getRoot().getFile(
						targetPath);

			}

			Map<String, String> oldMacros = generatedHTMLResources
					.get(targetFile);
			Map<String, String> newMacros = new HashMap<String, String>();

			if (needsMacroSubstitutionInFileContents) {
				InputStream inputStream = templateFile.getContents();
				try {
					// The template is read in its own charset, but the result is always written as
					// UTF-8.
					Reader reader = new InputStreamReader(inputStream,
							templateFile.getCharset());
					StringWriter writer = new StringWriter(0);
					try {
						macros.performMacroSubstitution(reader, writer);
					} catch (IOException e) {
						// A substitution failure is reported as a problem, yet the file is still
						// written with whatever output was produced up to that point.
						problemManager
								.logProblem(new Problem(
										ProblemSeverity.ERROR,
										ProblemType.COMPILER_PROBLEM,
										targetFile.getProject(),
										null,
										Problem.EMPTY_RESOURCE_ARRAY,
										new Path(targetFile.getLocation()
												.toString()), -1, -1, e
												.getLocalizedMessage(), null,
										-1, null));
					}

					ByteArrayInputStream in = new ByteArrayInputStream(writer
							.toString().getBytes("UTF-8")); //$NON-NLS-1$

					if (targetFile.exists()) {
						targetFile.setContents(in, true, false,
								new SubProgressMonitor(monitor, 1));
					} else
						targetFile.create(in, true, new SubProgressMonitor(
								monitor, 1));
				} catch (UnsupportedEncodingException e) {
					GlobalLog.log("Unsupported encoding in template file", e); //$NON-NLS-1$
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						GlobalLog.log("Error closing file", e); //$NON-NLS-1$
					}
				}
			} else if (targetFile.exists()) {
				InputStream inputStream = templateFile.getContents();

				try {
					clearReadOnlyFlag(targetFile);
					targetFile.setContents(inputStream, true, false,
							new SubProgressMonitor(monitor, 1));
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						GlobalLog.log("Error closing file", e); //$NON-NLS-1$
					}
				}
			} else {
				templateFile.copy(targetPath, true, new SubProgressMonitor(
						monitor, 1));
				clearReadOnlyFlag(targetFile);
			}

			targetFile.setDerived(true);
			// newMacros is never filled and the comparison result is unused, so the stored macros
			// for every file are an empty map.
			if (oldMacros != null) {
				boolean equals = oldMacros.equals(newMacros);
			}

			// Record the template file together with its macros
			generatedHTMLResources.put(templateFile, newMacros);
		}

		finally {
			monitor.done();
		}
	}

	// Performs macro substitution for the filename to get the reference of
	// target file name from the original file name, where the target filename
	// keeps
	// changing after each macro substitution. For e.g. ...
	// ${title}.template.macrosOriginal.js ==> a.template.macrosOriginal.js
	// ==> a.macrosOriginal.js
	private static String performFilenameMacroSubstitution(String oldFilename,
			IMacroMap macros) {
		// Filename macros are substituted on their own before ".template" is stripped. For
		// example, "${title}.template.js" becomes "a.template.js", then "a.js".
		StringWriter sw = new StringWriter(oldFilename.length());

		try {
			macros.performMacroSubstitution(new StringReader(oldFilename), sw);
		} catch (IOException e) {
			// This really just can't happen, since we're dealing with in-memory
			// Strings only.
			GlobalLog.log("Error during macro substitution", e); //$NON-NLS-1$
			return oldFilename;
		}

		return sw.toString();
	}

	private static void clearReadOnlyFlag(IFile file) throws CoreException {
		ResourceAttributes attributes = file.getResourceAttributes();

		if (attributes != null && attributes.isReadOnly()) {
			attributes.setReadOnly(false);
			file.setResourceAttributes(attributes);
		}
	}

	/**
	 * Copies the contents of the wrapper folder to the target container folder.
	 * 
	 * @param wrapperFolder
	 *            The HTML wrapper folder containing the contents to copy.
	 * @param mainGeneratedHtmlFile
	 *            The main generated HTML file.
	 * @param targetContainer
	 *            The derived file container that will receive the copied
	 *            wrapper contents.
	 * @param generatedResources
	 *            The generated HTML resources to record the files in.
	 * @param macros
	 *            The macro map used to replace the values in names and files.
	 * @param problemManager
	 *            The problem manager to report errors to.
	 * @param monitor
	 *            The progress monitor to monitor the copying process.
	 * @throws CoreException
	 */
	private static void copyWrapperFolder(IFolder wrapperFolder,
			IFile mainGeneratedHtmlFile, IContainer targetContainer,
			GeneratedHTMLResources generatedResources,
			final IMacroMap macros, IProblemManager problemManager,
			IProgressMonitor monitor) throws CoreException {
		final IResource members[] = wrapperFolder.members();

		monitor
				.beginTask(
						Messages
								.getString("FlexIncrementalBuilder.tasknameDuringCompile_copyingFolder"), members.length * 2); //$NON-NLS-1$

		try {
			// Members were listed before the refresh, so files that appear only after it are not
			// copied on this pass.
			wrapperFolder.refreshLocal(IResource.DEPTH_ONE, monitor);

			for (int i = 0; i < members.length && !monitor.isCanceled(); i++) {
				IResource member = members[i];
				int type = member.getType();

				// If we come across a folder, we perform macro substitution on
				// the folder's name, and then copy the contents recursively.
				if (type == IResource.FOLDER) {
					// Substitute any macros in the folder's name. If no change
					// occurs, the
					// string is unchanged from its prior value.
					String folderName = member.getName();
					folderName = performFilenameMacroSubstitution(folderName,
							macros);

					IPath targetPath = targetContainer.getFullPath().append(
							folderName);
					IFolder targetFolder = targetContainer.getWorkspace()
							.getRoot().getFolder(targetPath);

					if (!targetFolder.exists()) {
						targetFolder.create(true, true, new SubProgressMonitor(
								monitor, 1));
						targetFolder.setDerived(true);
					}

					copyWrapperFolder((IFolder) member, mainGeneratedHtmlFile,
							targetFolder, generatedResources, macros,
							problemManager, new SubProgressMonitor(monitor, 1));
				} else {
					// Wrapper folders are assumed to hold only files and folders.
					assert (type == IResource.FILE);

					copyWrapperFile((IFile) member, mainGeneratedHtmlFile,
							targetContainer, generatedResources, macros,
							problemManager, new SubProgressMonitor(monitor, 2));
				}
			}
		} finally {

			monitor.done();
		}
	}

	private static IMacroMap createMacros(final IActionScriptProject project,
			final FlexProjectMetadata.SwfElement movieMetadata, final IFile application,
			final LaunchMode mode) {
		MacroMap macros = new MacroMap();

		// Each macro is resolved lazily when the template is substituted, so it reads the project
		// settings as they stand at that moment.
		macros.put("project", new IMacro() { //$NON-NLS-1$
					public String resolve() {
						return project.getProjectSettings().getProjectName();
					}
				});

		macros.put("application", new IMacro() { //$NON-NLS-1$
					public String resolve() {
						return application.getFullPath()
								.removeFileExtension().lastSegment();
					}
				});

		macros.put("title", new IMacro() { //$NON-NLS-1$
					public String resolve() {
						String pageTitle = null;

						if (movieMetadata != null) {
							pageTitle = movieMetadata.getPageTitle();
						}

						if (pageTitle == null) {
							pageTitle = application.getFullPath()
									.removeFileExtension().lastSegment();
						}

						// The title is escaped because it is inserted into HTML.
						return XMLUtil.escapeForNonEncoded(pageTitle);
					}
				});

		// With the player version check off, the version macros all become "0".
		macros.put("version_major", new IMacro() { //$NON-NLS-1$
					public String resolve() {
						if (project.getProjectSettings().isHTMLPlayerVersionCheck()) {
							return Integer.toString(project
									.getProjectSettings()
									.getTargetPlayerVersion().getMajor());
						}

						return "0"; //$NON-NLS-1$
					}
				});

		macros.put("version_minor", new IMacro() { //$NON-NLS-1$
					public String resolve() {
						if (project.getProjectSettings().isHTMLPlayerVersionCheck()) {
							return Integer.toString(project
									.getProjectSettings()
									.getTargetPlayerVersion().getMinor());
						}

						return "0"; //$NON-NLS-1$
					}
				});

		macros.put("version_revision", new IMacro() { //$NON-NLS-1$
					public String resolve() {
						if (project.getProjectSettings().isHTMLPlayerVersionCheck()) {
							return Integer.toString(project
									.getProjectSettings()
									.getTargetPlayerVersion().getRevision());
						}

						return "0"; //$NON-NLS-1$
					}
				});

		macros.put("build_suffix", new IMacro() { //$NON-NLS-1$
					public String resolve() {
						return mode.getLaunchPathExtension();
					}
				});

		macros.put("expressInstallSwf", new IMacro() { //$NON-NLS-1$
					public String resolve() {
						if (project.getProjectSettings().isHTMLExpressInstall()) {
							IFlexSDK sdk = project.getProjectSettings()
									.getFlexSDK();
							// This must agree with the express-install file name used in
							// deleteOutputTemplateFiles.
							if (sdk.isApacheFlexSDK()) {
								return sdk.getApacheFlashBuilderConfig()
										.get_expressInstallSWF();
							} else {
								return "playerProductInstall.swf"; //$NON-NLS-1$
							}
						}

						return ""; //$NON-NLS-1$
					}
				});

		macros.put("useBrowserHistory", new IMacro() { //$NON-NLS-1$
					public String resolve() {
						if (project.getProjectSettings()
								.isEnableHistoryManagement()) {
							// "--" turns the template's history markup into a comment; an empty
							// string leaves it active.
							return "--"; //$NON-NLS-1$
						} else {
							return ""; //$NON-NLS-1$
						}
					}
				});

		/*
		 * If we're not binding the template to a particular SWF, then just
		 * return suitable defaults.
		 */

		if (movieMetadata != null) {
			macros.put("swf", new IMacro() { //$NON-NLS-1$
						public String resolve() {
							String fullPath = movieMetadata.getElement()
									.getAttribute("fullPath"); //$NON-NLS-1$
							IPath path = new Path(fullPath);
							path = path.removeFileExtension();

							return path.lastSegment();
						}
					});

			macros.put("bgcolor", new IMacro() { //$NON-NLS-1$
						public String resolve() {
							int bgcolor = movieMetadata.getBackgroundColor();
							// Padding and then keeping the last six hex digits gives a fixed-width
							// color. For example, 255 becomes "#0000ff". Values wider than 24 bits
							// are truncated to their low six digits.
							String hex = "000000" + Integer.toHexString(bgcolor); //$NON-NLS-1$
							hex = hex.substring(hex.length() - 6);
							return "#" + hex; //$NON-NLS-1$
						}
					});

			macros.put("width", new IMacro() { //$NON-NLS-1$
						public String resolve() {
							return movieMetadata.getWidth();
						}
					});

			macros.put("height", new IMacro() { //$NON-NLS-1$
						public String resolve() {
							return movieMetadata.getHeight();
						}
					});
		} else {
			// These defaults are used when no SWF metadata is bound.
			macros.put("swf", new IMacro() { //$NON-NLS-1$
						public String resolve() {
							IPath path = application.getFullPath();
							path = path.removeFileExtension();

							return path.lastSegment();
						}
					});

			macros.put("bgcolor", new IMacro() { //$NON-NLS-1$
						public String resolve() {
							return "#888888"; //$NON-NLS-1$
						}
					});

			macros.put("width", new IMacro() { //$NON-NLS-1$
						public String resolve() {
							return "200"; //$NON-NLS-1$
						}
					});

			macros.put("height", new IMacro() { //$NON-NLS-1$
						public String resolve() {
							return "200"; //$NON-NLS-1$
						}
					});
		}

		return macros;
	}

	private static void createParents(IFile outputFile, IProgressMonitor monitor)
			throws CoreException {
		IContainer parent = outputFile.getParent();
		// Folders are created with java.io and then made visible with a refresh, instead of
		// through workspace create calls.
		if (parent instanceof IFolder && !parent.exists()) {
			parent.getLocation().toFile().mkdirs();
		}
		parent.refreshLocal(IResource.DEPTH_ZERO, monitor);
	}

	/**
	 * This method determines if the location string represents file that needs
	 * to be extracted from within a swc file. Status of this process is
	 * reported into the caller supplied MultiStatus object.
	 * 
	 * @param location
	 *            The location string to process.
	 * @param entry
	 *            The class path entry.
	 * @param asProject
	 *            The main as project to copy into.
	 * @param outputContainer
	 *            The output container.
	 * @param extractedSwfFiles
	 *            A list of extracted swf files.
	 * @param status
	 *            A multi-status to add to receive the status.
	 * @param monitor
	 *            A progress monitor to work with.
	 * @return false for URLs, signed RSLs and when cancelled, true otherwise;
	 *         this value is NOT equivalent to status.isOK().
	 */
	private static boolean extractSwfFileToLocation(String location,
			IClassPathEntry entry, IActionScriptProject asProject,
			IContainer outputContainer, List<File> extractedSwfFiles,
			MultiStatus status, IProgressMonitor monitor) {
		try {
			// Any parseable URL counts as remote and is left alone. The return value tells the
			// caller nothing was extracted.
			new URL(location);
			// This is a legitimate URL - we don't check to see if it actually
			// resolves to a resource.
			return false;
		} catch (MalformedURLException e) {
			// OK, process the URL as a path.
		}

		// Ignore any signed RSL files.
		if (RslUtil.isSignedRsl(location))
			return false;

		IPath url = new Path(location);
		// Absolute paths are not extracted, but they return true so callers do not retry.
		if (url.isAbsolute())
			return true;

		IPath fullUrl = outputContainer.getLocation().append(url);
		IPath sourceSwcPath = entry.getResolvedPath();

		if (sourceSwcPath == null) {
			return true;
		}

		if (!sourceSwcPath.isAbsolute()) {
			sourceSwcPath = asProject.getMainSourceContainer().getFile(
					sourceSwcPath).getLocation();
		}

		File sourceSwc = sourceSwcPath.toFile();

		if (!sourceSwc.exists()) {
			// we have nothing to do
			status
					.add(FlexProjectCore
							.createErrorStatus(
									MessageFormat
											.format(
													Messages
															.getString("FlexIncrementalBuilder.error.couldNotFindSourceSwc"), //$NON-NLS-1$
													sourceSwcPath.lastSegment()),
									null));
			return true;
		}

		// The extracted swf gets the swc's timestamp below, so an unchanged swc skips extraction
		// on the next build.
		File destSwf = fullUrl.toFile();
		if (destSwf.exists()
				&& sourceSwc.lastModified() <= destSwf.lastModified())
			return true;

		if (monitor != null) {
			if (monitor.isCanceled())
				return false;

			String taskname = MessageFormat
					.format(
							Messages
									.getString("FlexIncrementalBuilder.extractingSwf"), //$NON-NLS-1$
							destSwf.getName(), sourceSwc.getName());

			monitor.beginTask(taskname, IProgressMonitor.UNKNOWN);
		}

		ZipInputStream zipFile;

		try {
			zipFile = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(sourceSwc.getAbsolutePath())));
		} catch (FileNotFoundException e1) {
			GlobalLog.log("Error reading swc file: " + sourceSwc.getName(), e1); //$NON-NLS-1$
			status.add(FlexProjectCore.createErrorStatus(MessageFormat.format(
					Messages
							.getString("FlexIncrementalBuilder.error.errorReadingSwc"), //$NON-NLS-1$
					sourceSwcPath.lastSegment()), null));
			return true;
		}

		ZipEntry entry_ = null;

		try {
			entry_ = zipFile.getNextEntry();
		} catch (IOException e1) {
			GlobalLog.log("Error reading swc file: " + sourceSwc.getName(), e1); //$NON-NLS-1$
		}

		// Zip entries are scanned until library.swf is found. Only that entry is written; a swc
		// without it returns true with nothing extracted.
		do {
			if (entry_ == null)
				break;

			if (!entry_.getName().equals("library.swf")) { //$NON-NLS-1$
				if (monitor != null) {
					monitor.worked(1);

					if (monitor.isCanceled())
						return false;
				}

				try {
					entry_ = zipFile.getNextEntry();
				} catch (IOException e1) {
					GlobalLog.log("Error reading swc file: " + //$NON-NLS-1$
							sourceSwc.getName(), e1);
					entry_ = null;
				}
				continue;
			}

			// We finally found the library.swf file!
			try {
				final byte[] bytes = new byte[8192];

				createFile(zipFile, entry_, bytes, destSwf, false);
				destSwf.setLastModified(sourceSwc.lastModified());
				IFile outputFile = outputContainer.getFile(url);

				if (outputFile != null) {
					try {
						outputFile
								.refreshLocal(
										IResource.DEPTH_INFINITE,
										monitor == null ? null : new SubProgressMonitor(
												monitor, 1, 
												SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
						outputFile.setDerived(true);
					} catch (CoreException e) {
						GlobalLog.log("Error refreshing output file: " + //$NON-NLS-1$
								outputFile.getName(), e);
					}
				}
			} catch (final IOException e1) {
				GlobalLog.log("Error extracting library.swf from swc file: " + //$NON-NLS-1$
						sourceSwc.getName(), e1);
				status
						.add(FlexProjectCore
								.createErrorStatus(
										MessageFormat
												.format(
														Messages
																.getString("FlexIncrementalBuilder.error.errorReadingSwc"), //$NON-NLS-1$
														sourceSwcPath
																.lastSegment()),
										null));
			}

			if (extractedSwfFiles != null) {
				extractedSwfFiles.add(destSwf);
			}

			break;
		} while (true);

		try {
			zipFile.close();
		} catch (IOException e1) {
			GlobalLog.log("Error closing swc file: " + sourceSwc.getName(), e1); //$NON-NLS-1$
		}

		if (monitor != null)
			monitor.done();

		return true;
	}

	private static boolean copyRslFileToLocation(String destUrl,
			IClassPathEntry entry, IActionScriptProject asProject,
			IContainer outputContainer, Set<String> librarySwcs,
			Version flexSDKVersion, boolean ignoreRemoveUnusedRSL, IProgressMonitor monitor) {
		// When this method returns false, the caller tries to extract the
		// swf from the swc instead; if it returns true, the caller takes no
		// further action.

		IPath destPath = null;

		try {
			new URL(destUrl);
			return false;
		} catch (MalformedURLException e) {
			// OK, it's a path.
			destPath = new Path(destUrl);
			String swcName = entry.getResolvedPath().lastSegment();

			// add remove unused rsls functionality
			IActionScriptProjectSettings projectSettings = asProject
					.getProjectSettings();
			// Unused-RSL pruning applies only for SDK 4.5 and above. The swc name, for example
			// "spark.swc", must be missing from the set of swcs used by the application or module.
			if (flexSDKVersion != null
					&& flexSDKVersion
							.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0
					&& (ignoreRemoveUnusedRSL || projectSettings
							.isRemoveUnusedRSL()) && !librarySwcs.contains(swcName)) {
				/*
				 * The library isn't used by the application, so its RSL is
				 * removed unless the library is force-loaded. The
				 * ignoreRemoveUnusedRSL flag is used for modules.
				 */
				boolean isRSLForced = false;

				isRSLForced = entry.isForceLoad();

				if (!isRSLForced) {
					// Here we make sure we remove the RSL file now that
					// compile
					// doesn't have it
					IFile destRSLFile = outputContainer.getFile(destPath);

					if (destRSLFile.exists()) {
						try {
							destRSLFile.delete(true, null);
						} catch (CoreException e1) {
							GlobalLog.log("Could not delete unused RSL file " //$NON-NLS-1$
									+ destRSLFile.getName(), e1);
						}
					}

					// copyAndOptimizeRSLs should ignore this swc
					return true;
				}
			}
		}

		File srcFile = RslUtil.findRslFile(asProject, entry, RslUtil
				.isSignedRsl(destUrl));

		if (srcFile == null) {
			// No RSL file was found
			return false;
		}

		if (!srcFile.exists() || srcFile.isDirectory())
			return false;

		// Only actually copy the file if needed
		IContainer outputDir = outputContainer;
		IFile destFile = outputDir.getFile(destPath);
		long destModified = destFile.getLocalTimeStamp();

		// An up-to-date destination returns false, which leads the caller to try extraction. That
		// is skipped in turn when the destination swf is newer than the swc.
		if (destModified != IFile.NULL_STAMP
				&& srcFile.lastModified() <= destModified)
			return false;

		if (monitor != null) {
			if (monitor.isCanceled())
				return false;

			String taskname = MessageFormat
					.format(
							Messages
									.getString("FlexIncrementalBuilder.copyingFileTo"), //$NON-NLS-1$
							srcFile.getAbsolutePath(), destPath.toString());

			monitor.beginTask(taskname, IProgressMonitor.UNKNOWN);
		}

		FileInputStream in = null;

		try {
			createParents(destFile, monitor);
			in = new FileInputStream(srcFile);

			if (destFile.exists())
				destFile.setContents(new BufferedInputStream(in), true, false,
						monitor);
			else
				destFile.create(in, true, monitor);

			destFile.setDerived(true);
		} catch (FileNotFoundException e1) {
			GlobalLog.log("Could not copy file " + destFile.getName() + //$NON-NLS-1$
					" to output folder.", e1); //$NON-NLS-1$
		} catch (CoreException e1) {
			GlobalLog.log("Could not copy file " + destFile.getName() + //$NON-NLS-1$
					" to output folder.", e1); //$NON-NLS-1$
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					GlobalLog.log("Could not close " + srcFile, e1);//$NON-NLS-1$
				}
			}
		}

		if (monitor != null) {
			monitor.worked(1);
			monitor.done();
		}

		return true;
	}

	private static void createFile(ZipInputStream zipInputStream,
			ZipEntry entry, byte[] bytes, File file, boolean overwrite)
			throws IOException {
		// A file whose timestamp equals the entry time is treated as already extracted. When
		// overwriting is off, that is the only up-to-date check made.
		if (!overwrite && file.exists()
				&& entry.getTime() == file.lastModified()) {
			return;
		}

		OutputStream out = null;

		try {
			ensureDirectoryExists(file);
			out = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			GlobalLog.log("Could not open " + file + " for writing.", e); //$NON-NLS-1$ //$NON-NLS-2$
			throw e;
		}

		boolean success = false;
		try {
			if (out != null) {
				int read = zipInputStream.read(bytes);
				while (read > 0) {
					out.write(bytes, 0, read);
					read = zipInputStream.read(bytes, 0, bytes.length);
				}
			}

			success = true;
		} catch (IOException e) {
			GlobalLog.log("Could not write to " + file, e); //$NON-NLS-1$
			throw e;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// A close failure is rethrown only after a successful write, so it never hides
					// the original error.
					if (success) {
						GlobalLog.log("Could not close " + file, e);//$NON-NLS-1$
						throw e;
					}
				}
			}

			// This runs even when writing failed, so a partial file can carry the entry's
			// timestamp.
			file.setLastModified(entry.getTime());
		}
	}

	private static void ensureDirectoryExists(File file) {
		File directory = file.getParentFile();

		if (directory != null && !directory.exists())
			directory.mkdirs();
	}

	public static IProject[] computeReferencedBuildOrder(IProject[] baseProjects)
			throws CoreException {
		// Collect the given projects together with all projects they
		// reference, recursively, and order them for building.

		HashSet<IProject> unorderedProjects = new HashSet<IProject>();

		for (int i = 0; i < baseProjects.length; i++) {
			unorderedProjects.add(baseProjects[i]);
			addReferencedProjects(baseProjects[i], unorderedProjects);
		}

		IProject[] projectSet = unorderedProjects
				.toArray(new IProject[unorderedProjects.size()]);

		return computeBuildOrder(projectSet);
	}

	private static void addReferencedProjects(IProject project,
			Set<IProject> references) throws CoreException {
		if (project.isOpen()) {
			IProject[] projects = project.getReferencedProjects();

			for (int i = 0; i < projects.length; i++) {
				IProject refProject = projects[i];

				// skip missing projects and ones already collected
				if (refProject.exists() && !references.contains(refProject)) {
					references.add(refProject);
					addReferencedProjects(refProject, references);
				}
			}
		}
	}

	private static IProject[] computeBuildOrder(IProject[] projects) {
		// First, try to honor the workspace description's ordering for
		// building, if it exists. If it does not (because none has been
		// set), fall back on the platform's computed ordering.

		String[] orderedNames = ResourcesPlugin.getWorkspace()
				.getDescription().getBuildOrder();
		// Projects named in the workspace build order come first, in that order. Any others
		// follow, keeping the order of the set they came from.
		if (orderedNames != null) {
			List<IProject> orderedProjects = new ArrayList<IProject>(projects.length);
			List<IProject> unorderedProjects = new ArrayList<IProject>(projects.length);

			for (int i = 0; i < projects.length; i++)
				unorderedProjects.add(projects[i]);

			for (int i = 0; i < orderedNames.length; i++) {
				String projectName = orderedNames[i];

				Iterator<IProject> iterator = unorderedProjects.iterator();

				while (iterator.hasNext()) {
					IProject project = iterator.next();

					if (project.getName().equals(projectName)) {
						orderedProjects.add(project);
						iterator.remove();
						break;
					}
				}
			}

			orderedProjects.addAll(unorderedProjects);
			return orderedProjects.toArray(new IProject[orderedProjects.size()]);
		}

		IWorkspace.ProjectOrder po = ResourcesPlugin.getWorkspace()
				.computeProjectOrder(projects);
		return po.projects;
	}

	public static boolean isLegacyCompilerDisabled(IActionScriptProject project) {
		IActionScriptProjectSettings settings = project.getProjectSettings();
		boolean legacyCompilerDisabled = settings.isLegacyCompilerDisabled();

		IFlexSDK flexSDK = settings.getFlexSDK();

		// The legacy compiler is always disabled for Flash SDKs
		if (flexSDK != null && flexSDK.isFlashSDK()) {
			return true;
		}

		// Disabling the legacy compiler only takes effect on SDK 4.5 and above; an unknown SDK
		// version counts as below.
		if (legacyCompilerDisabled && flexSDK != null) {
			Version flexSDKVersion = flexSDK.getVersion();
			// New compiler is not available in Flex SDK versions < 4.5
			boolean is45AndAbove = (flexSDKVersion != null)
					&& flexSDKVersion
							.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0;
			legacyCompilerDisabled = is45AndAbove;
		}
		return legacyCompilerDisabled;
	}

	/**
	 * Gets the project Configurator for the specific project
	 * 
	 * @param project
	 *            A reference to the IProject
	 * @return Configurator object for the specific project
	 */
	public static Configurator getProjectConfigurator(IProject project) {
		Configurator configurator;
		// Registering the project and looking it up share one lock, so two threads cannot both
		// register the same project.
		synchronized (CMFactory.getLockObject()) {
			if (!CMFactory.getRegistrar().isProjectRegistered(project))
				CMFactory.getRegistrar().registerProject(project, null);
			com.adobe.flexbuilder.codemodel.project.IProject compilerProject = CMFactory
					.getManager().getProjectFor(project);
			configurator = compilerProject.getConfigurator();
		}

		return configurator;
	}
}
