/*
 * Publishes a project's source as a browsable web view. publishSourceView empties an output
 * folder, copies viewer resources from the editor-core bundle, and writes a frameset index.html.
 * It then copies each publishable file into a "source" subfolder, can zip the project, and writes
 * SourceIndex.xml and SourceTree.html to describe the tree. getSourcePublishSet builds the item
 * tree that publishSourceView walks. Per-extension ISourcePublisher objects in the singleton's
 * registry decide how a file is copied and what output path it gets. The set of file locations
 * gathered while publishing is what the zip filter later checks, so publishing has to run before
 * zipping.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.sourcepub;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.sourcepub.DefaultImagePublisher;
import com.adobe.flexbuilder.editorcore.sourcepub.FileFolderComparator;
import com.adobe.flexbuilder.editorcore.sourcepub.ISourcePublishItem;
import com.adobe.flexbuilder.editorcore.sourcepub.ISourcePublisher;
import com.adobe.flexbuilder.editors.derived.utils.XMLWriter;
import com.adobe.flexbuilder.exportimport.exportwizard.AbstractExportWorker;
import com.adobe.flexbuilder.exportimport.exportwizard.ActionScriptExportWorker;
import com.adobe.flexbuilder.exportimport.exportwizard.ExportModel;
import com.adobe.flexbuilder.exportimport.exportwizard.FlexExportWorker;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.FileRewriter;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.ResourceLocalizer;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.util.macro.MacroMap;
import com.adobe.flexbuilder.util.macro.SimpleMacro;
import com.adobe.flexide.editorcore.color.AbstractColoringAndStylingConfiguration;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * One shared instance holds the extension-to-publisher registry. The static icon map and
 * text-extension set are filled lazily on their first use.
 */
public class SourcePublishManager
{
	private static final String SOURCETREE_OUTPUT_FILENAME = "SourceTree.html";
	private static final String SOURCETREE_SRCVIEW_FOLDER = "srcview";
	private static final String SOURCETREE_SRCVIEW_FOLDER_FLEX4 = "srcview4";
	/**
	 * Appended to the chosen viewer folder, so a Flex 4 project reads its template from
	 * "srcview4/bin/SourceTree.template.html".
	 */
	private static final String SOURCETREE_TEMPLATE_PATH = "/bin/SourceTree.template.html";

	/**
	 * Placeholder names that FileRewriter replaces in the SourceTree template. The two zip keys
	 * are set only when the zip file exists.
	 */
	private static final String SOURCE_ZIP_LINK_LABEL_VAR = "source_zip_link_label";
	private static final String SOURCE_ZIP_URL_VAR = "source_zip_url";
	private static final String SDK_LINK_LABEL_VAR = "sdk_link_label";
	private static final String SDK_URL_VAR = "sdk_url";
	/**
	 * Subfolder of the output folder that receives the copied sources. It is also the prefix of
	 * every file url written to the index and the frameset.
	 */
	private static final String FOLDER_SOURCE_OUTPUT = "source";

	public static final String FILENAME_INDEX = "index.html";
	public static final String FILENAME_SOURCE_INDEX = "SourceIndex.xml";
	
	/**
	 * Element and attribute names of SourceIndex.xml, whose root is index and holds title, nodes
	 * and the optional zipfile and sdklink elements.
	 */
	private static final String TAG_INDEX = "index";
	private static final String TAG_TITLE = "title";
	private static final String TAG_NODES = "nodes";
	private static final String TAG_NODE = "node";
	
	private static final String ATTR_EXPANDED = "expanded";
	private static final String ATTR_LABEL = "label";
	private static final String ATTR_URL = "url";
	private static final String ATTR_ICON = "icon";
	private static final String ATTR_SELECTED = "selected";
	private static final String ATTR_ZIPFILE = "zipfile";
	private static final String ATTR_SDKLINK = "sdklink";
	
	private static final String VALUE_TRUE = "true";
	private static final String VALUE_ICON_PACKAGE = "packageIcon";
	private static final String VALUE_ICON_SOURCEPATH = "classpathIcon";
	
	/**
	 * Created on the first getInstance call and reused afterwards, so the publisher registry is
	 * built only once.
	 */
	private static SourcePublishManager myInstance;
	
	public static SourcePublishManager getInstance() {
		if (myInstance == null)
			myInstance = new SourcePublishManager();
		return myInstance;
	}
	
	/**
	 * Maps a lowercase file extension to the icon name written as a node's icon attribute.
	 * Extensions not listed get no icon attribute.
	 */
	private static HashMap<String, String> myTypeIconMap;

	private static void initializeTypeIconMap() {
		if (myTypeIconMap == null) {
			myTypeIconMap = new HashMap<String, String>();
			myTypeIconMap.put("as", "actionScriptIcon");
			myTypeIconMap.put("mxml", "mxmlIcon");
			myTypeIconMap.put("htm", "htmlIcon");
			myTypeIconMap.put("html", "htmlIcon");
			myTypeIconMap.put("css", "cssIcon");
			myTypeIconMap.put("gif", "imageIcon");
			myTypeIconMap.put("jpg", "imageIcon");
			myTypeIconMap.put("jpeg", "imageIcon");
			myTypeIconMap.put("png", "imageIcon");
			myTypeIconMap.put("swf", "swfIcon");
			myTypeIconMap.put("fla", "flaIcon");
		}
	}
	
	/**
	 * Extensions whose files are published with ".txt" appended when no publisher is registered
	 * for them. Lookups are exact and case-sensitive.
	 */
	private static HashSet<String> myTextExtensionSet;

	private static void initializeTextExtensionSet() {
		if (myTextExtensionSet == null) {
			myTextExtensionSet = new HashSet<String>();
			myTextExtensionSet.add("xml");
			myTextExtensionSet.add("shtm");
			myTextExtensionSet.add("shtml");
			myTextExtensionSet.add("php");
			myTextExtensionSet.add("php3");
			myTextExtensionSet.add("php4");
			myTextExtensionSet.add("php5");
			myTextExtensionSet.add("asa");
			myTextExtensionSet.add("asp");
			myTextExtensionSet.add("ascx");
			myTextExtensionSet.add("asmx");
			myTextExtensionSet.add("aspx");
			myTextExtensionSet.add("js");
			myTextExtensionSet.add("jsp");
			myTextExtensionSet.add("jst");
			myTextExtensionSet.add("cfm");
			myTextExtensionSet.add("cfml");
			myTextExtensionSet.add("cfc");
		}
	}
	
	/**
	 * Keys are extensions, values are publishers. getPublisher casts each value to
	 * ISourcePublisher, so every stored object must implement it.
	 */
	private HashMap<String, Object> myExtensionRegistry = new HashMap<String, Object>();

	/**
	 * The built-in image publisher is registered first, and extension-point contributions follow.
	 * Because put overwrites, a contribution for "png" replaces the default image publisher.
	 */
	private SourcePublishManager() {
		DefaultImagePublisher imagePublisher = new DefaultImagePublisher();
		registerGenerator("jpg", imagePublisher);
		registerGenerator("jpeg", imagePublisher);
		registerGenerator("gif", imagePublisher);
		registerGenerator("png", imagePublisher);
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.editorcore.sourcepub");
		for (int ix = 0; ix < elements.length; ix++) {
			processElement(elements[ix]);
		}
	}

	/**
	 * Only "publisher" elements with an extension attribute are used. A class that fails to
	 * instantiate is logged and skipped, leaving any earlier publisher for that extension in
	 * place.
	 */
	private void processElement(IConfigurationElement configElem) {
		if (configElem.getName().equals("publisher")) {
			String extension = configElem.getAttribute("extension");
			if (extension != null) {
				try {
					Object generator = configElem.createExecutableExtension("class");
					if (generator != null)
						myExtensionRegistry.put(extension, generator);
				} catch (CoreException e) {
					GlobalLog.log("Couldn't register source publisher for extension " + extension, e);
				}
			}
		}
	}

	/**
	 * Replaces any publisher already stored for the same extension.
	 */
	public void registerGenerator(String extension, ISourcePublisher generator) {
		myExtensionRegistry.put(extension, generator);
	}
	
	/**
	 * Lowercases the path's extension before the lookup, so "Photo.PNG" finds the "png" publisher.
	 * Keys stored in another case are never matched, and a path without an extension gets null.
	 */
	private ISourcePublisher getPublisher(IPath path) {
		String extension = path.getFileExtension();
		if (extension == null)
			return null;
		return (ISourcePublisher)myExtensionRegistry.get(extension.toLowerCase());
	}
	
	private String getNavBarSwf(boolean isWebProject, String sourceViewFolderStr)
	{
		return sourceViewFolderStr + "/bin/SourceTree.swf";
	}

	/**
	 * True only when the project carries the AIR nature. If reading the nature throws, the error
	 * is logged and false is returned.
	 */
	private boolean isAIRProject(IActionScriptProject project)
	{
		boolean isAir = false;
		try 
		{
			if(project.getProject().getNature("com.adobe.flexbuilder.project.apollonature")!=null)
			{
				isAir = true;
			}
		} 
		catch (CoreException e) 
		{
			GlobalLog.log(e.getLocalizedMessage(), e);
		}
		
		return isAir;
	}

	/**
	 * Runs every publishing step in a fixed order and reports 1000 units of progress: 100 for
	 * cleanup, 100 for resources, 100 for the stylesheet, 100 for the frameset, 500 shared among
	 * the roots and 100 for the index files. With 3 roots the integer division gives 166 each, so
	 * 498 units are reported for that step.
	 */
	public void publishSourceView(IActionScriptProject project,
								  SourcePublishSet set,
								  IPath appFile,
								  IPath outputPath,
								  boolean includeZip,
								  IProgressMonitor monitor)
		throws CoreException, FileNotFoundException, IOException
	{
		
		// Returns before anything is written or the monitor is started.
		if( ASNBridge.getDefault().getProductActionIndicator() > 1 )
			return;
		
		if (monitor != null)
			monitor.beginTask(FlexProjectUI.getString("SourcePublish.TaskName"), 1000); //$NON-NLS-1$
		
		// A project with no SDK counts as pre-Flex 4 and uses the "srcview" resources. An SDK
		// whose version compares at or above FLEX_VERSION_4 switches to "srcview4".
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		boolean isFlex4 = sdk != null && sdk.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0;
		String sourceViewFolderStr = isFlex4 ? SOURCETREE_SRCVIEW_FOLDER_FLEX4 : SOURCETREE_SRCVIEW_FOLDER;
		
		// An existing output folder is emptied child by child, not deleted, and a missing one is
		// created on disk. The refresh that follows lets the workspace see disk-created folders
		// before setDerived and the later resource copies run.
		IFolder outputFolder = project.getProject().getFolder(outputPath.toString());
		if (outputFolder.exists()) {
			IResource[] children = outputFolder.members();
			for (int ix = 0; ix < children.length; ix++) {
				children[ix].delete(true, null);
			}
		} else {
			outputFolder.getLocation().toFile().mkdirs();
		}
		outputFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
		outputFolder.setDerived(true);
		if (monitor != null)
			monitor.worked(100);
		
		ResourceLocalizer localizer = new ResourceLocalizer();
		// Viewer resources come from the editor-core bundle's viewer folder. Flex 4 needs
		// swfobject.js, while older viewers need AC_OETags.js and the download icon.
		localizer.copyResource(FlexBuilderEditorCore.getDefault(), getNavBarSwf(!isAIRProject(project), sourceViewFolderStr),
							   outputFolder, false, false, monitor); //$NON-NLS-1$
		localizer.copyResource(FlexBuilderEditorCore.getDefault(), sourceViewFolderStr + "/bin/playerProductInstall.swf",
							   outputFolder, false, false, monitor); //$NON-NLS-1$

		if (isFlex4) {
			localizer.copyResource(FlexBuilderEditorCore.getDefault(), sourceViewFolderStr + "/bin/swfobject.js",
							   outputFolder, false, false, monitor); //$NON-NLS-1$
		} else {
			localizer.copyResource(FlexBuilderEditorCore.getDefault(), sourceViewFolderStr + "/bin/AC_OETags.js",
							   outputFolder, false, false, monitor); //$NON-NLS-1$
			localizer.copyResource(FlexBuilderEditorCore.getDefault(), sourceViewFolderStr + "/bin/downloadIcon.png",
							   outputFolder, false, false, monitor); //$NON-NLS-1$
		}
		if (monitor != null)
			monitor.worked(100);

		AbstractColoringAndStylingConfiguration.generateStyleSheet(outputFolder.getLocation().append("SourceStyles.css")); //$NON-NLS-1$
		if (monitor != null)
			monitor.worked(100);

		// The frameset needs appFile's output path, which getItemOutputPath works out the same way
		// the source copies are named.
		createFramesetFile(project, set, appFile, outputFolder, sourceViewFolderStr);
		if (monitor != null)
			monitor.worked(100);
		
		IPath fullZipPath = null;
		ZipOutputStream zipStream = null;
		IPath fullOutputPath = outputFolder.getLocation();
		
		IFolder sourceOutputFolder = outputFolder.getFolder(FOLDER_SOURCE_OUTPUT);
		if (!sourceOutputFolder.exists())
			sourceOutputFolder.getLocation().toFile().mkdirs();

		// Filled by publishSourceItem with the location of every published file and folder. The
		// zip filter below reads it, so this loop has to finish before the archive is built.
		final Set<File> collector = new HashSet<File>();
		
		ISourcePublishItem[] roots = set.getRoots();
		for (int ix = 0; ix < roots.length; ix++) {
			publishSourceItem(project, set, roots[ix], sourceOutputFolder, zipStream, collector);
			if (monitor != null)
				monitor.worked(500/roots.length);
		}

		// The archive is named after the project and sits in the output folder root, e.g. project
		// "Demo" gives "<output>/Demo.zip".
		if (includeZip)
		{
			fullZipPath = fullOutputPath.append(project.getProjectSettings().getProjectName());
			fullZipPath = fullZipPath.addFileExtension("zip");
			ExportModel exportModel = new ExportModel();
			exportModel.setFilePath(fullZipPath);
			exportModel.setProject(project);
			exportModel.setOverwrite(true);
		
			// accept returns true for collected files and folders, for any path containing
			// ".settings" or ".model" after its first character, and for names starting with a
			// dot. It returns false for everything else.
			exportModel.setFilter( new FileFilter()
									{
						public boolean accept(File pathname)
						{
							if (collector.contains(pathname))
								return true;
							
							if (pathname.getAbsolutePath().indexOf(".settings") > 0)
								return true;
							
							if (pathname.getAbsolutePath().indexOf(".model") > 0)
								return true;
							
							if (pathname.getName().startsWith("."))
								return true;
							
							return false;
						}
					});
			
			// Projects with the Flex nature use the Flex export worker, and all other projects use
			// the ActionScript worker.
			AbstractExportWorker worker = null;
			if(project.getProject().hasNature("com.adobe.flexbuilder.project.flexnature"))
			{
				worker = new FlexExportWorker(exportModel);
			}
			else
			{
				worker = new ActionScriptExportWorker(exportModel);
			}
			
			worker.createZipArchive(monitor);				
		}
	
		// Download-link nodes go into SourceIndex.xml only for Flex 4 viewers. The tree frame
		// template always gets the zip path, which is null when no zip was requested.
		createSourceIndexFile(project, set, appFile, fullOutputPath.append(FILENAME_SOURCE_INDEX), isFlex4 ? fullZipPath : null);
		// Must run after the zip is created because it reads the archive's size from disk.
		createTreeFrameFile(outputFolder, fullZipPath, sourceViewFolderStr);
		if (monitor != null)
			monitor.worked(100);
		
		// Refreshes the whole project so the workspace sees files written through java.io.
		project.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		if (monitor != null)
			monitor.done();
	}

	/**
	 * Fills the template variables and rewrites the bundle template into SourceTree.html. The size
	 * label rounds up to whole kilobytes, so 1500 bytes shows 2 and an empty zip shows 0. A zip
	 * that is missing is logged, and its two variables are left unset.
	 */
	private void createTreeFrameFile(IFolder outputFolder, IPath fullZipPath, String sourceViewFolderStr) throws IOException {
		HashMap<String, String> vars = new HashMap<String, String>();
		if (fullZipPath != null) {
			File zipFile = fullZipPath.toFile();
			if (zipFile.exists()) {
				int zipSizeInK = (int)Math.ceil(zipFile.length()/1024.0);
				vars.put(SOURCE_ZIP_LINK_LABEL_VAR, MessageFormat.format(FlexProjectUI.getString("SourcePublish.ZipDownload"), //$NON-NLS-1$
				                                                         Integer.toString(zipSizeInK)));
				vars.put(SOURCE_ZIP_URL_VAR, fullZipPath.lastSegment());
			} else {
				GlobalLog.log("Source publish: Couldn't find created Zip file", null);
			}
		}
		vars.put(SDK_LINK_LABEL_VAR, FlexProjectUI.getString("SourcePublish.SDKDownload")); //$NON-NLS-1$
		vars.put(SDK_URL_VAR, LocalizationUtil.localizeGoURL(FlexProjectUI.getString("SourcePublish.SDKDownloadURL"))); //$NON-NLS-1$
		String sourcePath = sourceViewFolderStr + SOURCETREE_TEMPLATE_PATH;
		URL sourceURL = FlexBuilderEditorCore.getDefault().getBundle().getEntry(sourcePath);
		File outputFile = outputFolder.getFile(SOURCETREE_OUTPUT_FILENAME).getLocation().toFile();
		
		FileRewriter rewriter = new FileRewriter(vars);
		rewriter.rewrite(sourceURL, outputFile);
	}

	/**
	 * Expands the bundle's index.html template into the output folder, replacing the title macro
	 * with the project name and mainfile with the app file's published url.
	 */
	private void createFramesetFile(IActionScriptProject project, SourcePublishSet set, IPath appFile, IFolder outputFolder, String sourceViewFolderStr)
			throws IOException {
		URL indexFileURL = FlexBuilderEditorCore.getDefault().getBundle().getEntry(sourceViewFolderStr + "/bin/index.html");  //$NON-NLS-1$
		FileReader reader = null;
		PrintWriter writer = null;
		try
		{
			// FileLocator.toFileURL gives a file-system URL for the bundle entry so it can be
			// opened with FileReader. The template is read in the platform default charset but
			// written as UTF-8.
			reader = new FileReader(new File(FileLocator.toFileURL(indexFileURL).getPath()));
			writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFolder.getLocation().append("index.html").toFile()), "UTF-8")));
			MacroMap map = new MacroMap();
			map.put("title", new SimpleMacro(set.getProject().getProjectSettings().getProjectName()));
			// With no app file the macro becomes empty. Otherwise a path such as "view/Main.mxml"
			// becomes "source/view/Main.mxml", or the output name its publisher picks.
			map.put("mainfile", new SimpleMacro(appFile == null ? "" : FOLDER_SOURCE_OUTPUT + "/" + getItemOutputPath(appFile)));
			map.performMacroSubstitution(reader, writer);
		}
		finally
		{
			if(reader != null){reader.close();}
			if(writer != null){writer.close();}
		}
	}

	/**
	 * Writes the index root with a localized title, the file tree and, when a zip path is given,
	 * the download links. The writer is closed even if generation throws.
	 */
	private void createSourceIndexFile(IActionScriptProject project, SourcePublishSet set, IPath appFile, IPath fullOutputPath, IPath fullZipPath)
			throws IOException {
		XMLWriter writer = new XMLWriter(new FileOutputStream(fullOutputPath.toFile()));
		try {			
			writer.startTag(TAG_INDEX, null);
			writer.printSimpleTag(TAG_TITLE, FlexProjectUI.formatString("SourcePublish.SourceTitle", new Object[] { set.getProject().getProjectSettings().getProjectName() }));
			generateFileNodes(project, writer, set, appFile);
			// Only add the download link nodes if there was a zip file created
			if(fullZipPath!=null)
				generateDownloadLinkNodes(writer, fullZipPath);
			writer.endTag(TAG_INDEX);
		}
		finally
		{
			writer.close();
		}
	}

	/**
	 * Writes the zipfile element with the rounded-up kilobyte label and the archive's file name,
	 * then the sdklink element, reusing the same attribute map. Both are skipped, and a log entry
	 * made, when the archive does not exist.
	 */
	private void generateDownloadLinkNodes(XMLWriter writer, IPath fullZipPath) {
		if (fullZipPath != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			File zipFile = fullZipPath.toFile();
			if (zipFile.exists()) {
				int zipSizeInK = (int)Math.ceil(zipFile.length()/1024.0);
				params.put(ATTR_LABEL, MessageFormat.format(FlexProjectUI.getString("SourcePublish.ZipDownload"), //$NON-NLS-1$
															Integer.toString(zipSizeInK)));
				params.put(ATTR_URL, fullZipPath.lastSegment());
				writer.startTag(ATTR_ZIPFILE, params);
				writer.endTag(ATTR_ZIPFILE);
				params.put(ATTR_LABEL, FlexProjectUI.getString("SourcePublish.SDKDownload")); //$NON-NLS-1$
				params.put(ATTR_URL, LocalizationUtil.localizeGoURL(FlexProjectUI.getString("SourcePublish.SDKDownloadURL"))); //$NON-NLS-1$
				writer.startTag(ATTR_SDKLINK, params);
				writer.endTag(ATTR_SDKLINK);
			} else {
				GlobalLog.log("Source publish: Couldn't find created Zip file", null);
			}
		}
	}

	/**
	 * Each root's subtree is written inside one nodes element, with no package prefix at the top
	 * level.
	 */
	private void generateFileNodes(IActionScriptProject project, XMLWriter writer, SourcePublishSet set, IPath appFile) {
		writer.startTag(TAG_NODES, null);
		for (int ix = 0; ix < set.getRoots().length; ix++) {
			generateFileNode(project, writer, set.getRoots()[ix], null, appFile);
		}
		writer.endTag(TAG_NODES);
	}

	/**
	 * Writes one item recursively. Type 1 (file) gives a leaf node, type 2 (package) a dotted-name
	 * node, and types 3 to 5 a named container node. Package names pass down through
	 * packagePrefix, so "com" followed by "adobe" is labelled "com.adobe".
	 */
	private void generateFileNode(IActionScriptProject project, XMLWriter writer, ISourcePublishItem item, String packagePrefix, IPath appFile) {
		HashMap<String, String> params = new HashMap<String, String>();
		String name = item.getResource().getName();
		switch (item.getType()) {
			case 1: // file
				if (item.getShouldPublish()) {
					params.put(ATTR_LABEL, name);
					String icon = getTypeIcon(name);
					if (icon != null)
						params.put(ATTR_ICON, icon);
					// Url and label use the output path, so an unregistered "config.xml" links to
					// "source/config.xml.txt" but keeps the label "config.xml".
					params.put(ATTR_URL, FOLDER_SOURCE_OUTPUT + "/" + getItemOutputPath(project, item).toString());
					if (appFile != null) {
						// The app file's node overrides the extension icon with mxmlAppIcon and is
						// marked selected, which lets the viewer open it first.
						if (getRelativePath(project, item).equals(appFile.makeRelative())) {
							params.put(ATTR_ICON, "mxmlAppIcon");
							params.put(ATTR_SELECTED, VALUE_TRUE);
						}
					}
					writer.printTag(TAG_NODE, params, true);
				}
				break;
			case 2: // package
				String packageName = packagePrefix == null ? name : (packagePrefix + "." + name);
				// The package node opens only when at least one child file is published, and only
				// the published files are written. A package without them writes no node, yet its
				// subfolders are still visited.
				boolean wroteStart = false;
				Iterator<ISourcePublishItem> fileIt = item.getChildFileIterator();
				while (fileIt.hasNext()) {
					ISourcePublishItem child = fileIt.next();
					if (child.getShouldPublish()) {
						if (!wroteStart) {
							wroteStart = true;
							params.put(ATTR_LABEL, packageName);
							params.put(ATTR_ICON, VALUE_ICON_PACKAGE);
							params.put(ATTR_EXPANDED, VALUE_TRUE);
							writer.startTag(TAG_NODE, params);
						}
						generateFileNode(project, writer, child, packageName, appFile);
					}
				}
				if (wroteStart) {
					writer.endTag(TAG_NODE);
				}
				// Subfolders are written after the package node closes, as its siblings, carrying
				// the dotted name. A "com" package with a subfolder "adobe" therefore gives a
				// sibling node "com.adobe".
				Iterator<ISourcePublishItem> folderIt = item.getChildFolderIterator();
				while (folderIt.hasNext()) {
					generateFileNode(project, writer, folderIt.next(), packageName, appFile);
				}
				break;
			// Children of these containers restart with a null prefix, so package naming begins
			// again below them. Unlike a package, the node is written only when the item itself is
			// marked for publishing, and its children are visited only then.
			case 3:
			case 4:
			case 5:
				if (item.getShouldPublish()) {
					if (item.getIsSourcepathFolder()) {
						params.put(ATTR_ICON, VALUE_ICON_SOURCEPATH);
						params.put(ATTR_EXPANDED, VALUE_TRUE);
					}
					String folderName = packagePrefix == null ? name : (packagePrefix + "." + name);
					params.put(ATTR_LABEL, folderName);
					writer.startTag(TAG_NODE, params);
					Iterator<? extends ISourcePublishItem> childIt = item.getChildIterator();
					while (childIt.hasNext()) {
						generateFileNode(project, writer, childIt.next(), null, appFile);
					}
					writer.endTag(TAG_NODE);
				}
				break;
			// Unknown types are logged with their relative path and write nothing.
			default:
				GlobalLog.log("Source publish: Unknown file type for item " + getRelativePath(project, item), null);
		}
		
	}

	/**
	 * Uses the last extension after the final dot, lowercased, so "Logo.PNG" gets imageIcon and a
	 * name without an extension gets null.
	 */
	private String getTypeIcon(String name) {
		initializeTypeIconMap();
		String extension = new Path(name).getFileExtension();
		if (extension == null)
			return null;

		return myTypeIconMap.get(extension.toLowerCase());
	}

	private IPath getItemOutputPath(IActionScriptProject project, ISourcePublishItem item) {
		return getItemOutputPath(getRelativePath(project, item));
	}
	
	/**
	 * A registered publisher chooses the output path. Without one, text-like extensions get ".txt"
	 * appended ("data/a.xml" becomes "data/a.xml.txt") and other paths stay unchanged.
	 * publishSourceItem uses the same rules, so index urls match the copied files.
	 */
	private IPath getItemOutputPath(IPath itemPath) {
		ISourcePublisher publisher = getPublisher(itemPath);
		if (publisher == null) {
			if (shouldWrapAsText(itemPath))
				return itemPath.addFileExtension("txt");
			else
				return itemPath;
		} else {
			return publisher.getOutputPath(itemPath);
		}
	}
	
	/**
	 * A path with no extension gives null, which the set does not contain, so it is not wrapped.
	 */
	private boolean shouldWrapAsText(IPath itemPath) {
		initializeTextExtensionSet();
		return myTextExtensionSet.contains(itemPath.getFileExtension());
	}
	
	/**
	 * Publishes one item and then its children recursively. Children are visited even when the
	 * item itself is not published, so a published file under an unpublished folder is still
	 * copied.
	 */
	private void publishSourceItem(IActionScriptProject project, SourcePublishSet set, ISourcePublishItem item, IFolder outputFolder, ZipOutputStream zipStream, Set<File> collector)
			throws IOException, CoreException {
		
		if(item.getResource() instanceof IFile && item.getShouldPublish())
		{
			if (collector != null)
				collector.add(item.getResource().getLocation().toFile());
			
			IPath itemPath = getRelativePath(project, item);
			ISourcePublisher publisher = getPublisher(itemPath);
			// Mirrors the item's relative path under the output folder, e.g. "com/x/A.as" lands in
			// "<source>/com/x/". Folders created on disk are refreshed so the workspace copy below
			// can target them.
			IContainer targetFolder = outputFolder.getFile(itemPath).getParent();
			if (!targetFolder.exists()) {
				targetFolder.getLocation().toFile().mkdirs();
				targetFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
			}
			if (publisher == null) {
				IPath targetPath = targetFolder.getFullPath().append(itemPath.lastSegment());
				if (shouldWrapAsText(itemPath)) {
					targetPath = targetPath.addFileExtension("txt");
				}
				item.getResource().copy(targetPath, true, null);
			} else {
				// The publisher writes into the target folder itself. It is passed the path's
				// segment count, which is 3 for "com/x/A.as".
				publisher.publishSource((IFile)item.getResource(), targetFolder.getLocation(), itemPath.segmentCount());
			}

			// When a stream is given, the original file bytes are added under an entry named by
			// the relative path, copied in 8 KB chunks and closed entry by entry.
			if (zipStream != null) {
				File file = item.getResource().getLocation().toFile();
				FileInputStream in;
				in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					ZipEntry zipEntry = new ZipEntry(itemPath.toString());
					zipStream.putNextEntry(zipEntry);
					int len;
					while ((len = in.read(buf)) > 0) {
						zipStream.write(buf, 0, len);
					}
					zipStream.closeEntry();
				} finally {
					in.close();
				}
			}
		}
		else if(item.getResource() instanceof IFolder && item.getShouldPublish())
		{
			// Published folders are only recorded for the zip filter. Nothing is copied for them.
			if (collector != null)
				collector.add(item.getResource().getLocation().toFile());
		}
		
		Iterator<? extends ISourcePublishItem> childIt = item.getChildIterator();
		while (childIt.hasNext()) {
			publishSourceItem(project, set, childIt.next(), outputFolder, zipStream, collector);
		}
	}
	
	/**
	 * Resources from another project keep their workspace path, e.g. "Lib/src/A.as". Resources
	 * under the main source container are made relative to it, and other resources in this project
	 * keep their project-relative path.
	 */
	private IPath getRelativePath(IActionScriptProject project, ISourcePublishItem item) {
		IPath itemPath;
		if (!item.getResource().getProject().equals(project.getProject())) {
			itemPath = item.getResource().getFullPath().makeRelative();
		} else { 
			if (project.getMainSourceContainer().getProjectRelativePath().isPrefixOf(item.getResource().getProjectRelativePath())) {
				itemPath = project.getMainSourceRelativePath(item.getResource());
			} else {
				itemPath = item.getResource().getProjectRelativePath();
			}
		}
		return itemPath;
	}
	
	/**
	 * Builds the roots from the project's top-level members only. isVisible is applied at this
	 * level alone, and SourcePublishItem builds each subtree.
	 */
	public SourcePublishSet getSourcePublishSet(IActionScriptProject project, IPath outputFolder) throws CoreException {
		ArrayList<SourcePublishItem> roots = new ArrayList<SourcePublishItem>();
		IResource[] resources = project.getProject().members();
		for (int ix = 0; ix < resources.length; ix++) {
			if (isVisible(project, outputFolder, resources[ix]))
				roots.add(new SourcePublishItem(project, resources[ix], null));
				
		}
		ISourcePublishItem[] items = roots.toArray(new ISourcePublishItem[0]);
		// FileFolderComparator fixes the root order, which is the order the roots are published
		// and written to the index.
		Arrays.sort(items, new FileFolderComparator());
		
		return new SourcePublishSet(project, items);
	}

	/**
	 * Hides dot-named resources, the bin-debug, bin-release and bin-release-temp folders and the
	 * publish output folder. It also hides any resource whose name ends in .air or .airi.
	 */
	private boolean isVisible(IActionScriptProject project, IPath outputFolder, IResource resource) {
		String resName = resource.getName();
		if (resName.startsWith(".")) //$NON-NLS-1$
			return false;

		if (resource.getType() == IResource.FOLDER) {
			if (resName.equals("bin-debug")) //$NON-NLS-1$
				return false;
			if (resName.equals("bin-release")) //$NON-NLS-1$
				return false;
			if (resName.equals("bin-release-temp")) //$NON-NLS-1$
				return false;
			// Only a relative output path is compared, because it names a folder inside this
			// project. An absolute path is never matched, so that folder stays visible.
			if (outputFolder != null && !outputFolder.isAbsolute()) {
				IFolder outputContainer = project.getProject().getFolder(outputFolder);
				if (resource.equals(outputContainer))
					return false;
			}
		}
		
		if( resName.endsWith(".air") || resName.endsWith(".airi"))
		{
			return false;
		}

		return true;
	}
}
