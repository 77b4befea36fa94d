/*
 * Publishes a browsable copy of an ActionScript project's source into an output folder inside that
 * project. getSourcePublishSet gathers the top-level resources into a sorted SourcePublishSet.
 * publishSourceView then clears the folder, copies the tree-viewer assets, writes a stylesheet, an
 * index.html page and a SourceIndex.xml tree, and copies or converts each selected file under a
 * "source" subfolder, optionally also into a zip. Per-extension ISourcePublisher objects,
 * registered from built-in image handling and platform extension contributions, decide how a file
 * is rendered and what output path it gets. Files with no publisher are copied as they are, or get
 * a .txt suffix for the listed server and markup extensions.
 */
package com.adobe.flexbuilder.editors.common.sourcepub;

import com.adobe.flexbuilder.editorcore.sourcepub.DefaultImagePublisher;
import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.color.ColorConfig;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.derived.utils.XMLWriter;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.util.ResourceLocalizer;
import com.adobe.flexbuilder.util.macro.MacroMap;
import com.adobe.flexbuilder.util.macro.SimpleMacro;

import java.io.BufferedWriter;
import java.io.File;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

public class SourcePublishManager
{
	/**
	 * Subfolder of the output folder that receives every published file; the same prefix starts
	 * each URL written into index.html and SourceIndex.xml, so both must change together.
	 */
	private static final String FOLDER_SOURCE_OUTPUT = "source";

    /**
     * Fixed names of the files written directly into the output folder.
     */
    public static final String FILENAME_INDEX = "index.html";
    public static final String FILENAME_SOURCE_INDEX = "SourceIndex.xml";
    public static final String FILENAME_STYLESHEET = "SourceStyles.css";

	/**
	 * Element, attribute and value names of the SourceIndex.xml document built by
	 * createSourceIndexFile and generateFileNode.
	 */
	private static final String TAG_INDEX = "index";
	private static final String TAG_TITLE = "title";
	private static final String TAG_NODES = "nodes";
	private static final String TAG_NODE = "node";
    private static final String TAG_ZIPFILE = "zipfile";
    private static final String TAG_SDKLINK = "sdklink";
	private static final String ATTR_EXPANDED = "expanded";
	private static final String ATTR_LABEL = "label";
    private static final String ATTR_URL = "url";
    private static final String ATTR_ICON = "icon";
	private static final String ATTR_SELECTED = "selected";
    private static final String VALUE_TRUE = "true";
	private static final String VALUE_ICON_PACKAGE = "packageIcon";
	private static final String VALUE_ICON_CLASSPATH = "classpathIcon";
	
	/**
	 * Created by the first call to getInstance, which is when the extension contributions are
	 * read.
	 */
	private static SourcePublishManager myInstance;
	/**
	 * Maps a lower-case file extension to the icon style name for file nodes in the index; filled
	 * on first use by initializeTypeIconMap.
	 */
	private static HashMap myTypeIconMap;
	/**
	 * Extensions whose files, when no publisher handles them, are published with an added .txt
	 * suffix; filled on first use, and matched case-sensitively by shouldWrapAsText.
	 */
	private static HashSet myTextExtensionSet;
	
	/**
	 * Maps an extension to its publisher; a later entry for the same extension replaces the
	 * earlier one, and keys must be lower case because getPublisher lowercases before looking up.
	 */
	private HashMap myExtensionRegistry = new HashMap();
	
    public static SourcePublishManager getInstance()
    {
        if (myInstance == null)
        {
            myInstance = new SourcePublishManager();
        }
        return myInstance;
    }

	/**
	 * Fills the map only once; later calls find it non-null and return at once.
	 */
	private static void initializeTypeIconMap()
	{
		if (myTypeIconMap == null)
		{
			myTypeIconMap = new HashMap();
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
	
	private static void initializeTextExtensionSet()
	{
		if (myTextExtensionSet == null)
		{
			myTextExtensionSet = new HashSet();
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
			myTextExtensionSet.add("jsp");
			myTextExtensionSet.add("jst");
			myTextExtensionSet.add("cfm");
			myTextExtensionSet.add("cfml");
			myTextExtensionSet.add("cfc");
		}
	}
	
	/**
	 * The built-in image publisher is registered before the contributions are read, so a
	 * contributed publisher for jpg, jpeg, gif or png replaces it.
	 */
	private SourcePublishManager()
	{
		DefaultImagePublisher imagePublisher = new DefaultImagePublisher();
		registerGenerator("jpg", imagePublisher);
		registerGenerator("jpeg", imagePublisher);
		registerGenerator("gif", imagePublisher);
		registerGenerator("png", imagePublisher);

    	// Process the contributions to the extension point (i.e. plugin.xml)
    	IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint point = 
        	registry.getExtensionPoint("com.adobe.flexbuilder.editors.common.sourcepub");
        // With no such extension point in the registry, only the four built-in image publishers
        // are available.
        if (point != null) 
        {
            IExtension[] extensions = point.getExtensions();
            for (int i = 0; i < extensions.length; i++) 
            {
                IConfigurationElement[] elements = extensions[i].getConfigurationElements();
                for (int j = 0; j < elements.length; j++) 
                {
                    processElement(elements[j]);
                }
            }
        }
    }
	
	/**
	 * Only elements named publisher that carry an extension attribute are used; the class
	 * attribute is instantiated and stored under that extension exactly as written, and it must
	 * implement ISourcePublisher because getPublisher casts it. A failure to create it is logged
	 * and that contribution skipped.
	 */
	private void processElement(IConfigurationElement configElem) 
	{
	    if (configElem.getName().equals("publisher"))
	    {
	    	String extension = configElem.getAttribute("extension");
	    	if (extension != null)
	    	{
	    		try {
		    		Object generator = configElem.createExecutableExtension("class");
		    		if (generator != null)
		    		{
		    			myExtensionRegistry.put(extension, generator);
		    		}
	    		} catch (CoreException e) {
	    			CommonPlugin.log("Couldn't register source publisher for extension " + extension,
	    					e);
	    		}
	    	}
	    }
	}

	/**
	 * Adds or replaces the publisher for an extension, which should be given in lower case, e.g.
	 * jpg.
	 */
	public void registerGenerator(String extension, ISourcePublisher generator)
	{
		myExtensionRegistry.put(extension, generator);
	}	
    
	/**
	 * Looks up by the lower-cased extension, e.g. Main.PNG resolves through png; no extension or
	 * an unregistered one yields null, which callers treat as a plain copy.
	 */
	private ISourcePublisher getPublisher(IPath path) 
	{
		String extension = path.getFileExtension();
		if (extension == null)
		{
			return null;
		}
		
		return ((ISourcePublisher)myExtensionRegistry.get(extension.toLowerCase()));
	}
	
	/**
	 * Runs the publish in a fixed order: clear or create the output folder, copy viewer assets,
	 * write the stylesheet and index.html, publish every selected file into the source subfolder
	 * and the zip, then write SourceIndex.xml. Progress uses a 1000-unit scale: five steps of 100
	 * plus 500 shared across the roots. A null appFile marks no entry selected and leaves
	 * index.html's main-file link empty.
	 */
	public void publishSourceView(IActionScriptProject project, SourcePublishSet set, IPath appFile,
			IPath outputPath, boolean includeZip, IProgressMonitor monitor)
			throws CoreException, FileNotFoundException, IOException
	{
		// don't publish if FB is expired.
		if (ASNBridge.getDefault().isFlexBuilderExpired())
		{
			return;
		}
		
		if (monitor != null)
		{
			monitor.beginTask(FlexProjectUI.getString("SourcePublish.TaskName"), 1000);
		}
		
		// Empty the output folder, or create it if it doesn't exist, and set it to be derived
		IFolder outputFolder = project.getProject().getFolder(outputPath.toString());
		// Existing children are deleted with force set, which also removes files out of sync with
		// the file system; the folder itself is kept.
		if (outputFolder.exists())
		{
			IResource[] children = outputFolder.members();
			for (int i = 0; i < children.length; i++)
			{
				children[i].delete(true, null);
			}
		}
		else
		{
			// Creates the folder and any missing parents through java.io, outside the workspace,
			// so the refresh below has to run before the workspace can set the folder as derived.
			outputFolder.getLocation().toFile().mkdirs();
		}
        outputFolder.refreshLocal(IResource.DEPTH_INFINITE, null); // pick up everything we just created
        // getSourcePublishSet skips derived resources that are not classpath folders, so this
        // keeps the output from being gathered as source on a later run when it lies inside the
        // source container.
        outputFolder.setDerived(true);
		if (monitor != null)
		{
			monitor.worked(100);
		}

        // Copy resources needed for the TreeView from the plugin to the output folder
		ResourceLocalizer localizer = new ResourceLocalizer();
		// Copies the viewer page and its supporting files unchanged from the plugin bundle into
		// the output folder.
		localizer.copyResource(CommonPlugin.getDefault(), "srcview/bin/SourceTree.swf", outputFolder,
                false, false, null);
		localizer.copyResource(CommonPlugin.getDefault(), "srcview/bin/SourceTree.html", outputFolder,
                false, false, null);
		localizer.copyResource(CommonPlugin.getDefault(), "srcview/bin/playerProductInstall.swf", outputFolder,
                false, false, null);
        localizer.copyResource(CommonPlugin.getDefault(), "srcview/bin/AC_OETags.js", outputFolder,
                false, false, null);
        if (monitor != null)
        {
            monitor.worked(100);
        }
                
        // Generate a stylesheet for the TreeView
		ColorConfig.getInstance().generateStyleSheet(
				outputFolder.getLocation().append(FILENAME_STYLESHEET));
		if (monitor != null)
		{
			monitor.worked(100);
		}

		// Create the HTML file that makes up the HTML page			
		createFramesetFile(set, appFile, outputFolder);
		if (monitor != null)
		{
			monitor.worked(100);
		}

		// Create the zip file (if that has been chosen)
		IPath fullZipPath = null;
        ZipOutputStream zipStream = null;
        IPath fullOutputPath = outputFolder.getLocation(); 
        if (includeZip)
        {
        	// The zip sits at the top of the output folder and is named after the project, e.g.
        	// project MyApp gives MyApp.zip.
        	fullZipPath = fullOutputPath.append(project.getProjectSettings().getProjectName());
        	fullZipPath = fullZipPath.addFileExtension("zip");
	        zipStream = new ZipOutputStream(new FileOutputStream(fullZipPath.toFile()));
        }
        
        // Iterate through the files and publish or copy
        IFolder sourceOutputFolder = outputFolder.getFolder(FOLDER_SOURCE_OUTPUT);
        if (! sourceOutputFolder.exists())
        {
            sourceOutputFolder.getLocation().toFile().mkdirs();
        }
        // The finally closes the zip even when an item fails; the exception still propagates and
        // the index is not written. Closing first also means the zip size read by
        // createSourceIndexFile is final.
        try
        {
            ISourcePublishItem roots[] = set.getRoots();
            for (int i = 0; i < roots.length; i++)
            {
    	        publishSourceItem(project, set, roots[i], sourceOutputFolder, zipStream);
				// Integer division: with 3 roots each adds 166, 498 in all; with more than 500
				// roots each adds 0. With no roots the loop body never runs, so there is no
				// division by zero.
				if (monitor != null)
				{
					// note:  this assumes that 500 is spent traversing the tree.
					monitor.worked(500/roots.length);
				}
            }
        }
        finally
        {
            if (zipStream != null)
            {
                zipStream.close();
            }
        }
				
        // Create the source index file
        createSourceIndexFile(project, set, appFile, fullOutputPath.append(FILENAME_SOURCE_INDEX),
        		fullZipPath);
		if (monitor != null)
		{
			monitor.worked(100);
		}
        
        // refresh the project.
        project.getProject().refreshLocal(IResource.DEPTH_INFINITE, null);
		if (monitor != null)
		{
			monitor.done();
		}
	}
	
	/**
	 * Fills the bundled index.html template by macro substitution: title gets the project name and
	 * mainfile gets source/ plus the last segment of the application file's output path. For
	 * example, an application file data.xml with no publisher gives source/data.xml.txt; any
	 * folders in that path are not included.
	 */
	private void createFramesetFile(SourcePublishSet set, IPath appFile, IFolder outputFolder)
			throws IOException
	{
        URL indexFileURL = CommonPlugin.getDefault().getBundle().getEntry("srcview/bin/index.html");
        FileReader reader = null;
        PrintWriter writer = null;
        try
        {
        	// Resolves the bundle entry to a local file URL so the template can be opened as an
        	// ordinary file.
        	reader = new FileReader(new File(Platform.asLocalURL(indexFileURL).getPath()));
	        writer = new PrintWriter(new BufferedWriter(
	        		new OutputStreamWriter(new FileOutputStream(
	        				outputFolder.getLocation().append(FILENAME_INDEX).toFile()), "UTF-8")));
	        MacroMap map = new MacroMap();
	        map.put("title", new SimpleMacro(set.getProject().getProjectSettings().getProjectName()));
            map.put("mainfile", new SimpleMacro(appFile == null ? "" : 
                new StringBuffer(FOLDER_SOURCE_OUTPUT + "/").append(
                        getItemOutputPath(appFile).lastSegment()).toString()));
	        map.performMacroSubstitution(reader, writer);
        }
        finally
        {
			// Each stream is closed only if it was opened, so a failure to open the template
			// leaves no writer behind.
			if (reader != null)
			{
				reader.close();
			}
			if (writer != null)
			{
				writer.close();
			}
        }
	}

    /**
     * Writes the index document: the title, the nodes tree, a zipfile element when a zip path is
     * given and the zip exists, and always an sdklink element whose label and URL come from
     * localized strings.
     */
    private void createSourceIndexFile(IActionScriptProject project, SourcePublishSet set, 
            IPath appFile, IPath fullOutputPath, IPath fullZipPath) throws IOException
	{
        XMLWriter writer = new XMLWriter(new FileOutputStream(fullOutputPath.toFile()));
		try
        {
            writer.startTag(TAG_INDEX, null);
            writer.printSimpleTag(TAG_TITLE, FlexProjectUI.formatString("SourcePublish.SourceTitle", 
                    new Object[] {set.getProject().getProjectSettings().getProjectName()}));
            generateFileNodes(project, writer, set, appFile);
            if (fullZipPath != null)
            {
                File zipFile = fullZipPath.toFile(); 
                if (zipFile.exists())
                {
                    // Rounded up to whole kilobytes, e.g. 1025 bytes gives 2 and 0 bytes gives 0;
                    // the url is only the zip's file name because the index sits beside it.
                    int zipSizeInK = (int)Math.ceil(zipFile.length() / 1024.0);
                    HashMap params = new HashMap();
                    params.put(ATTR_LABEL, MessageFormat.format(FlexProjectUI.getString("SourcePublish.ZipDownload"),
                            new String[] {Integer.toString(zipSizeInK)}));
                    params.put(ATTR_URL, fullZipPath.lastSegment());
                    writer.printTag(TAG_ZIPFILE, params, true);
                }
                else
                {
                    // A missing zip is logged and its element left out; the rest of the index is
                    // still written.
                    CommonPlugin.log("Source publish: Couldn't find created Zip file", null);
                }
            }
            HashMap params = new HashMap();
            params.put(ATTR_LABEL, FlexProjectUI.getString("SourcePublish.SDKDownload"));
            params.put(ATTR_URL, FlexProjectUI.getString("SourcePublish.SDKDownloadURL"));
            writer.printTag(TAG_SDKLINK, params, true);
            writer.endTag(TAG_INDEX);
        }
        finally
        {
            writer.close();
        }
	}

	/**
	 * Wraps one generateFileNode call per root in a nodes element; roots start with no package
	 * prefix.
	 */
	private void generateFileNodes(IActionScriptProject project, XMLWriter writer, SourcePublishSet set, IPath appFile)
	{
		// Fill in the tree
		writer.startTag(TAG_NODES, null);
        for (int i = 0; i < set.getRoots().length; i++)
		{
			generateFileNode(project, writer, set.getRoots()[i], null, appFile);
		}
		writer.endTag(TAG_NODES);
	}
	
	/**
	 * Chooses by item.getType(). Case 1 writes a leaf node for a published item, with its icon and
	 * a source/ URL built from getItemOutputPath, which is also where publishSourceItem puts a
	 * file copied without a publisher. Case 2 builds a dotted name, e.g. prefix com and name foo
	 * give com.foo, and opens that node only when a direct child file is published. It then
	 * recurses into child folders after closing it, so they appear beside it. Cases 3 and 4 write
	 * a node for a published item and recurse with the prefix reset; other values are logged.
	 */
	private void generateFileNode(IActionScriptProject project, XMLWriter writer, ISourcePublishItem item,
            String packagePrefix, IPath appFile)
	{
		HashMap params = new HashMap();
		
		String name = item.getResource().getName();
		switch (item.getType())
		{
		case 1:
			if (item.getShouldPublish())
			{
				params.put(ATTR_LABEL, name);
				String icon = getTypeIcon(name);
				if (icon != null)
				{
					params.put(ATTR_ICON, icon);
				}
				params.put(ATTR_URL, new StringBuffer(FOLDER_SOURCE_OUTPUT + "/").append(
						getItemOutputPath(project, item).toString()).toString());
				// The item whose relative path equals the application path replaces its icon and
				// is marked selected; makeRelative drops any leading separator so the two relative
				// paths can match.
				if ((appFile != null)
						&& getRelativePath(project, item).equals(appFile.makeRelative()))
				{
					params.put(ATTR_ICON, "mxmlAppIcon");
					params.put(ATTR_SELECTED, VALUE_TRUE);
				}
				writer.printTag(TAG_NODE, params, true);
			}
			break;
		case 2:
            String packageName = packagePrefix == null ? name : 
                new StringBuffer(String.valueOf(packagePrefix)).append(".").append(name).toString();
            boolean wroteStart = false;
			for (Iterator it = item.getChildFileIterator(); it.hasNext(); )
			{
				ISourcePublishItem child = (ISourcePublishItem)it.next();
				// This test reads each child, so only the selected direct files are written.
				if (child.getShouldPublish())
				{
					if (! wroteStart)
					{
						wroteStart = true;
						params.put(ATTR_LABEL, packageName);
						params.put(ATTR_ICON, VALUE_ICON_PACKAGE);
						params.put(ATTR_EXPANDED, VALUE_TRUE);
						writer.startTag(TAG_NODE, params);
					}
					generateFileNode(project, writer, child, packageName, appFile);
				}
			}
			if (wroteStart)
			{
				writer.endTag(TAG_NODE);
			}
			
	        for (Iterator it = item.getChildFolderIterator(); it.hasNext(); )
	        {
	            generateFileNode(project, writer, (ISourcePublishItem)it.next(), packageName, appFile);
	        }
			break;
		case 3:
		case 4:
			if (item.getShouldPublish())
			{
				if (item.getIsClasspathFolder())
				{
					params.put(ATTR_ICON, VALUE_ICON_CLASSPATH);					
					params.put(ATTR_EXPANDED, VALUE_TRUE);					
				}
                String folderName = packagePrefix == null ? name : 
                    new StringBuffer(String.valueOf(packagePrefix)).append(".").append(name).toString();
                params.put(ATTR_LABEL, folderName);
				writer.startTag(TAG_NODE, params);
				for (Iterator it = item.getChildIterator(); it.hasNext(); )
				{
					generateFileNode(project, writer, (ISourcePublishItem)it.next(), null, appFile);
				}
				writer.endTag(TAG_NODE);
			}
			break;
		default:
			CommonPlugin.log("Source publish: Unknown file type for item " + 
					getRelativePath(project, item), null);
			break;
		}
	}

	/**
	 * Looks up by lower-cased extension, e.g. Logo.PNG gives imageIcon; a name with no extension
	 * or an unlisted one gets null, and the node carries no icon attribute.
	 */
	private String getTypeIcon(String name)
	{
		initializeTypeIconMap();
		
		String extension = (new Path(name)).getFileExtension();
		if (extension == null)
		{
			return null;
		}

		return (String)myTypeIconMap.get(extension.toLowerCase());
	}
	
	private IPath getItemOutputPath(IActionScriptProject project, ISourcePublishItem item)
	{
		return getItemOutputPath(getRelativePath(project, item));		
	}
	
	/**
	 * A registered publisher decides the output path. Otherwise a text-wrapped extension gets .txt
	 * appended, e.g. pages/view.php becomes pages/view.php.txt, and anything else keeps its path.
	 * publishSourceItem applies the same .txt rule when it copies a file without a publisher.
	 */
	private IPath getItemOutputPath(IPath itemPath)
	{
		ISourcePublisher publisher = getPublisher(itemPath);
		if (publisher == null)
		{
			if (shouldWrapAsText(itemPath))
			{
				return itemPath.addFileExtension("txt");
			}
			return itemPath;
		}
		
		return publisher.getOutputPath(itemPath);
	}
	
	/**
	 * A path with no extension passes null to contains, which a HashSet answers with false.
	 */
	private boolean shouldWrapAsText(IPath itemPath)
	{
		initializeTextExtensionSet();
		
		return myTextExtensionSet.contains(itemPath.getFileExtension());
	}
	
	/**
	 * Walks an item and all its descendants depth first; children are visited whether or not the
	 * item itself is published. For each published IFile it creates the target folder if needed,
	 * then either copies the file or hands it to its publisher with the target location and the
	 * segment count of its relative path. When zipStream is set, the file is also added to the
	 * zip.
	 */
	private void publishSourceItem(IActionScriptProject project, SourcePublishSet set, 
			ISourcePublishItem item, IFolder outputFolder, ZipOutputStream zipStream) 
					throws IOException, CoreException
	{
		if (item.getResource() instanceof IFile)
		{
			if (item.getShouldPublish())
			{
				IPath itemPath = getRelativePath(project, item);
				ISourcePublisher publisher = getPublisher(itemPath);
				// The target mirrors the relative path, e.g. com/foo/A.as goes under
				// source/com/foo/.
				IContainer targetFolder = outputFolder.getFile(itemPath).getParent();
				if (! targetFolder.exists())
				{
					targetFolder.getLocation().toFile().mkdirs();
					// Refreshed so the workspace knows the new folder before the copy below
					// addresses it by workspace path.
					targetFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
				}
				if (publisher == null)
				{
					// IResource.copy takes a workspace path, hence getFullPath rather than a
					// file-system location.
					IPath targetPath = targetFolder.getFullPath().append(itemPath.lastSegment());
					if (shouldWrapAsText(itemPath))
					{
						targetPath = targetPath.addFileExtension("txt");
					}
					item.getResource().copy(targetPath, true, null);
				}
				else
				{
					publisher.publishSource(
							(IFile)item.getResource(), targetFolder.getLocation(),
							itemPath.segmentCount());
				}
				
				// Add to zip file if requested
				if (zipStream != null)
	            {
					// The zip receives the unmodified source file, not its published form, under
					// its relative path such as com/foo/A.as, read in 8 KB chunks until the stream
					// is exhausted.
					File file = item.getResource().getLocation().toFile();
	                FileInputStream in = new FileInputStream(file);
	                try
	                {
		                byte[] buf = new byte[8192];
		                ZipEntry zipEntry = new ZipEntry(itemPath.toString());
		                zipStream.putNextEntry(zipEntry);
		                for (int len; (len = in.read(buf)) > 0; )
		                {
		                    zipStream.write(buf, 0, len);
		                }
		                zipStream.closeEntry();
	                }
	                finally
	                {
		                in.close();
	                }
	            }
			}
		}
		
		// recurse on children
		for (Iterator it = item.getChildIterator(); it.hasNext(); )
		{
			publishSourceItem(project, set, (ISourcePublishItem)it.next(), outputFolder, zipStream);
		}
	}
    
    /**
     * Resources inside the source container become relative to it, e.g. src/com/A.as becomes
     * com/A.as when src is the source folder; anything else, such as a classpath folder at the
     * project root, keeps its project-relative path.
     */
    private IPath getRelativePath(IActionScriptProject project, ISourcePublishItem item)
    {
        IPath itemPath;
        if (project.getSourceContainer().getProjectRelativePath().isPrefixOf(
                item.getResource().getProjectRelativePath()))
        {
            itemPath = project.getSourceRelativePath(item.getResource());
        }
        else
        {
            itemPath = item.getResource().getProjectRelativePath();
        }
        return itemPath;        
    }	
	
	/**
	 * Gathers the roots: classpath folders at the project root, then every member of the source
	 * container that is not derived or is a classpath folder, except those FlexProjectManager
	 * marks special. The roots are then sorted with FileFolderComparator.
	 */
	public SourcePublishSet getSourcePublishSet(IActionScriptProject project)
			throws CoreException
	{
		// Determine which files should be considered published (includes any
		//  classpath folders that are at the root level of the project).
		ArrayList roots = new ArrayList();
		// When the source container is the project itself, the loop below already covers the
		// project root, and this pass would add its classpath folders a second time.
		if (! project.getSourceContainer().equals(project.getProject()))
		{
			IResource[] resources = project.getProject().members();
			for (int i = 0; i < resources.length; i++)
            {
				if (isClassPath(project, resources[i]))
				{
					roots.add(new SourcePublishItem(project, resources[i], null));
				}
            }
		}
		IResource[] resources = project.getSourceContainer().members();
		for (int i = 0; i < resources.length; i++)
		{
			if ((! resources[i].isDerived()) || isClassPath(project, resources[i]))
			{
				// ignore special resources
				if (FlexProjectManager.isSpecialResource(resources[i]))
				{
					continue;
				}
				roots.add(new SourcePublishItem(project, resources[i], null));
			}
		}
		
		// Sort the items into folders and files
        ISourcePublishItem[] items = (ISourcePublishItem[])roots.toArray(new ISourcePublishItem[0]);
		Arrays.sort(items, new FileFolderComparator());
		return new SourcePublishSet(project, items);
	}
    
    /**
     * True when some source-path entry of kind 1 resolves to exactly this resource's raw location;
     * otherwise false.
     */
    private boolean isClassPath(IActionScriptProject project, IResource resource)
    {
    	IClassPathEntry[] classpaths = project.getProjectSettings().getSourcePath();
    	for (int i = 0; i < classpaths.length; i++)
		{
    		if ((classpaths[i].getKind() == 1)
    				&& (classpaths[i].getResolvedPath().equals(resource.getRawLocation())))
    		{
    			return true;
    		}
		}
    	return false;
    }
}
