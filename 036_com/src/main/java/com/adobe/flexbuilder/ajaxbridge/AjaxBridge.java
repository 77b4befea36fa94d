package com.adobe.flexbuilder.ajaxbridge;

import com.adobe.flexbuilder.ajaxbridge.extract.SProjectExtractor;
import com.adobe.flexbuilder.ajaxbridge.nodes.SAbstractNode;
import com.adobe.flexbuilder.ajaxbridge.nodes.SProject;
import com.adobe.flexbuilder.ajaxbridge.ui.MainDialog;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * Static helpers shared by the plug-in; the private constructor keeps the class from being
 * instantiated.
 */
public final class AjaxBridge {

	// PRIVATE: CONSTRUCTOR //

	private AjaxBridge() {}
	
	// PUBLIC STATIC FUNCTIONS //
	
	public static boolean isProject(Object input) {
		if (input != null) {
			if (input instanceof IResource && ((IResource)input).getType() == IResource.PROJECT) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isInheritedFolder(Object input) {
		if (input != null && input instanceof SAbstractNode) {
			SAbstractNode node = (SAbstractNode)input;
			if (node.isFolder() && node.isInherited()) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isClass(Object input) {
		if (input != null) {
			if (input instanceof IClassDefinition) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isFolder(Object input) {
		if (input != null) {
			if (input instanceof IResource && ((IResource)input).getType() == IResource.FOLDER) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isFile(Object input) {
		if (input != null) {
			if (input instanceof IResource && ((IResource)input).getType() == IResource.FILE) {
				return true;
			}
		}
		return false;
	}
	/**
	 * Removes [source path] label from the input.
	 * @param label
	 * @return
	 */
	public static String clearSrcDecorator(String label) {
		// Only the first occurrence of the prefix is removed; a label without it comes back
		// unchanged.
		StringBuffer sb = new StringBuffer(label);
		String srcPrefix = "[source path] ";
		if (sb.indexOf(srcPrefix) != -1) {
			sb.delete(sb.indexOf(srcPrefix), sb.indexOf(srcPrefix)+srcPrefix.length());
		}
		return sb.toString();
	}
	
	/**
	 * Get the location of the installed plug-in or <code>null</code> if it cannot be found
	 * @param bundleID
	 * @return
	 */
	public static IPath getBundleLocation(String bundleID) {
		
		IPath path = null;

		if (bundleID != null) {
			
			Bundle bundle = Platform.getBundle(bundleID);
			if (bundle != null) {
				
				// Resolves the bundle root, and toFileURL may extract it to disk, so the path is a
				// real file-system location; an IOException is logged and null is returned.
				URL locationUrl = FileLocator.find(bundle, new Path("/"), null);
				if (locationUrl != null) {
					try {
						URL fileUrl = FileLocator.toFileURL(locationUrl);
						path = Path.fromOSString(fileUrl.getFile());
					}
					catch (IOException ioe) {
						GlobalLog.log(null, ioe);
					}
				}
			}
		}
		
		return path;
	}
	
	/**
	 * Retrieves/creates/loads the CM for the given project if need be.
	 * 
	 * @param project
	 * @return
	 */
	public static IProject getCM(org.eclipse.core.resources.IProject project) {
		// Reuses a loaded model when one exists, otherwise loads the project, which may show UI
		// through the new Shell.
		return projectIsLoaded(project) ? retrieveCMProjectFor(project) : loadProjectFor(project);
	}
	
	/**
	 * Get the CM for a given resource. Just finds the resource's project first, 
	 * then calls <code>getCM(project)</code>
	 * 
	 * @param resource
	 * @return
	 */
	public static IProject getCM(IResource resource) {
		if (resource == null) return null;
		org.eclipse.core.resources.IProject project = resource.getProject();
		if (project == null) return null;
		return getCM(project);
	}
	
	/**
	 * Returns the path to this bundle's location on the file system.
	 * 
	 * @return
	 */
	public static IPath getCurrentBundleLocation() {
		return getBundleLocation("com.adobe.flexbuilder.ajaxbridge");
	}
	
	/**
	 * Return the currently selected project based on the user's selection.
	 * Returns null if the user has selected nothing from the current view,
	 * or if the selection is not an ActionScript or Flex project.
	 * 
	 * @return SProject wrapping the project, null if failed.
	 */
	public static SProject getCurrentProject() {
		// Null is returned when nothing is selected or the project has neither the ActionScript
		// nor the Flex nature.
		SProject ret = null;
		SProjectExtractor extractor = new SProjectExtractor();
		Object result = extractor.extractDefault();
		if (result != null) {
			// The extractor's default result is cast directly to an Eclipse project, so it must
			// only ever yield projects.
			org.eclipse.core.resources.IProject project = (org.eclipse.core.resources.IProject)result;
			SProject root = new SProject(project);
			// The flag from getProjectType is what isAS and isMXML test below.
			root.addFlag(getProjectType(project));
			if (root.isAS() || root.isMXML()) {
				ret = root;
			}
		}
		return ret;
	}
	
	public static IActionScriptProject getCurrentActionScriptProject() {
		IActionScriptProject asProj = null;
		SProject sProject = getCurrentProject();
		if (sProject != null) {
			asProj = FlexProjectManager.getActionScriptOrFlexProject((IResource)sProject.getSource());
		}
		return asProj;
	}
	
	/**
	 * Returns the default export path (the AjaxBridge folder within the current project's root)
	 * 
	 * @return
	 */
	public static IPath getDefaultExportPath() {
		// The export folder is always named AjaxBridge inside the current project's location, for
		// example /ws/proj/AjaxBridge.
		SProjectExtractor extractor = new SProjectExtractor();
		org.eclipse.core.resources.IProject project = (org.eclipse.core.resources.IProject)extractor.extractDefault();
		IPath path = project.getLocation();
		path  = path.append("AjaxBridge");
		return path;
	}
	
	/**
	 * Returns the project type flag for the supplied project resource
	 * (64 for ActionScript, 128 for Flex, 0 otherwise)
	 * 
	 * @param project
	 * @return
	 */
	public static int getProjectType(org.eclipse.core.resources.IProject project) {
		int ret = 0;
		
		if (project != null) {
			try {
				boolean isAS = project.hasNature("com.adobe.flexbuilder.project.actionscriptnature");
				boolean isFlex = project.hasNature("com.adobe.flexbuilder.project.flexnature");
				// Flex is checked second, so a project with both natures gets 128, not 64; a
				// CoreException leaves the result at 0.
				if (isAS) ret = 64;
				if (isFlex) ret = 128;
			}
			catch (CoreException ce) {
				GlobalLog.log(null, ce);
			}
		}
		
		return ret;
	}
	
	/**
	 * Starts the ajax bridge. Does all the work to find the current project, doesn't need
	 * params.
	 */
	public static void init() {
		SProject project = getCurrentProject();
		if (project != null) {
			
			IProject cmproj = null;
			
			// The dialog opens only when a code model could be found or loaded for the project;
			// otherwise init does nothing.
			cmproj = getCM((org.eclipse.core.resources.IProject)project.getSource());
						
			if (cmproj != null) {
				MainDialog dialog = new MainDialog();
				dialog.open();
			}
		}
	}
	
	/**
	 * Load the project given the resource.
	 * 
	 * @param project
	 * @return
	 */
	public static IProject loadProjectFor(org.eclipse.core.resources.IProject project) {
		IProject ret = null;
		try {
			// Any failure while loading is logged and null is returned instead of being thrown.
			CMLoadServiceProvider.getLoadService().loadProject(project, new Shell(65664));
			ret = retrieveCMProjectFor(project);
		}
		catch (Exception e) {
			GlobalLog.log(null, e);
		}
		return ret;
	}
	
	/**
	 * Helper method that will assist in stripping out the export path
	 * from the input absolute path. The export path will always be
	 * the root of your output directory path. Any input path
	 * passed beneath that will be viable, all others will be
	 * output in whatever directory the project gets generated
	 * within.
	 * 
	 * @param inputPath The path you wish to strip of the root.
	 * @return Updated path.
	 */
	public static String makeProjectRelativePath(IPath inputPath) {
		IPath outputPath = null;
		// Dropping the last segment of the export path gives the project location, for example
		// /ws/proj.
		IPath projectPath = getDefaultExportPath().removeLastSegments(1);
		// With /ws/proj/src/a.js against /ws/proj, three segments match and src/a.js is left; with
		// no common segment the input path is kept whole.
		int similarSegments = inputPath.matchingFirstSegments(projectPath);
		if (similarSegments > 0) {
			outputPath = inputPath.removeFirstSegments(similarSegments);
		}
		else {
			outputPath = inputPath;
		}
		String device = outputPath.getDevice();
		// A device such as "C:" is stripped from the portable string so the result starts with the
		// path segments.
		if (device != null) {
			return outputPath.toPortableString().replaceFirst(device, "");
		}
		else {
			return outputPath.toPortableString();
		}
	}
	
	/**
	 * Load state of the CM project for the given project resource
	 * 
	 * @param project
	 * @return
	 */
	public static boolean projectIsLoaded(org.eclipse.core.resources.IProject project) {
		return retrieveCMProjectFor(project) != null;
	}
	
	/**
	 * Read the first size characters from file, returning it as a string.
	 *
	 * @param file The File that you want to read.
	 * @param size The number of characters that you want to read.
	 * @return The first size characters of the file as a String
	 */
	public static String readFileHeader(File file, int size) {         
		// The buffer never exceeds 2048 chars or the requested size.
		final int BUFFER_SIZE = Math.min(2048, size);
		StringWriter writer = new StringWriter(size);
		FileReader reader = null;
		try {
			reader = new FileReader(file);
			char[] buffer = new char[BUFFER_SIZE];
			int read = 0;
			int totalRead = 0;
			// Reads stop at end of file or once size characters are collected.
			while (totalRead < size && (read = reader.read(buffer, 0, BUFFER_SIZE)) != -1) {
				totalRead += read;
				// The last chunk is trimmed to the limit. With size 5000, reads of 2048, 2048 and
				// 2048 total 6144, so the third write is cut by 1144 to 904 characters.
				if (totalRead > size) {
					read -= (totalRead - size);
				}
				writer.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			close(reader);
		}
		
		return writer.getBuffer().toString();
	}
	
	
	/**
	 * Closes a reader, logging any failure.
	 * 
	 * @param input A reader, may be null.
	 */
	public static void close(Reader input)
	{
		// A null reader is ignored, and close failures are only logged.
		try {
			if (input != null)
				input.close();
				
		} catch (Exception e) {
			GlobalLog.log(null, e);
		}
		
	}

	/**
	 * Refresh a project resource. Use this to make sure Eclipse knows there was a change.
	 * 
	 * @param location
	 */
	public static void refreshProjectResource(IPath location) {
		String relativePath = null;
		// Requires a current Flex or ActionScript project; getCurrentProject returns null
		// otherwise.
		org.eclipse.core.resources.IProject projectResource  = (org.eclipse.core.resources.IProject)getCurrentProject().getSource();
		if (location.isAbsolute()) {
			relativePath = makeProjectRelativePath(location);
		}
		else {
			relativePath = location.toPortableString();
		}
		try {
			
			IResource targetResource = null;
			IPath testPath = Path.fromPortableString(relativePath);
			// walk up the path until an existing member is found
			while (targetResource == null) {
				// The lookup runs before the empty-path check, so the empty path is tried once
				// before the loop stops. For src/a/b.js that does not exist yet, src/a is tried
				// next, then src.
				targetResource  = projectResource.findMember(testPath.toString());
				if (testPath.segmentCount() == 0) break;
				testPath = testPath.removeLastSegments(1);
			}
			
			if (targetResource != null) {
				// Refreshing the nearest existing ancestor to full depth also picks up newly
				// written children below it.
				targetResource.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
		}
		catch (CoreException ce) {
			GlobalLog.log(null, ce);
		}
	}
	
	
	/**
	 * Gets the project model corresponding to the Eclipse resource.
	 * 
	 * @param project
	 * @return
	 */
	public static IProject retrieveCMProjectFor(org.eclipse.core.resources.IProject project)
	{
		// Model lookups are made while holding the factory's shared lock.
		synchronized (CMFactory.getLockObject())
		{
			return CMFactory.getManager().getProjectFor(project);
		}
	}

	/**
	 * Replaces %s tokens in a template string with a given argument from a list.
	 * 
	 * @param template
	 * @param arguments
	 * @return
	 */
	public static String sprintf(String template, List arguments) {
		// Each argument fills the first remaining %s in turn. For "%s of %s" with [1, 2] the
		// result is "1 of 2". Extra arguments are ignored, and unmatched tokens stay as they are.
		if (arguments.isEmpty()) return template;
		Iterator it = arguments.iterator();
		StringBuffer b = new StringBuffer(template);
		while (it.hasNext()) {
			Object el = it.next();
			String value = el.toString();
			int start = b.indexOf("%s");
			if (start != -1) {
				b.delete(start, start+2);
				b.insert(start, value);
			}
		}
		return b.toString();
	}
	
	// STATIC CONSTANTS //
	public static final String PUBLIC_INHERITED_ICON_ID = "public_inherited_icon_id";
	public static final String FIELD_INHERITED_ICON_ID = "field_inherited_icon_id";
	public static final String CLASS_INHERITED_ICON_ID = "class_inherited_icon_id";
}
