/*
 * Models an Eclipse project that builds Flex applications, adding Flex settings, natures, server
 * configuration and launch URLs to the ActionScript project behaviour it inherits from
 * FlexBasedProject. The settings-based constructors update the library path and compile arguments
 * inside the super-call argument, then apply the settings as the project description. The
 * flexNature field doubles as the lock that guards reads of the shared description and the lazily
 * built FlexConfigFile cache. copyLcds unpacks a server WAR archive into the server root, sending
 * WEB-INF/classes sources into a separate Java source folder and dropping any entry whose
 * canonical path lands outside both targets. getDefaultLaunchURL joins the server root URL, the
 * output folder path relative to the server root, and the launch file name.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Specialized model object that represents a mix of container model elements as
 * well as back-end project resources within the equivalent Eclipse Core
 * IProject object.
 * 
 */
public class FlexProject extends FlexBasedProject implements IFlexProject,
        FlexProjectConstants, IUndoContext
{
    /**
     * Returned as-is by getApplicationRootClasses, so every caller shares this one array instance.
     */
    protected static final String[] FLEX_APPLICATION_ROOT_CLASSES = {
        "mx.core.Application"
    };

    /**
     * Assigned by the first constructor or refreshed in addNatures; it is also the monitor for
     * getFlexConfig and getFlexProjectSettingsClone, so it must be non-null before those run,
     * since synchronizing on null throws NullPointerException.
     */
    private FlexNature flexNature;
    /**
     * Cache filled lazily by getFlexConfig; stays null while no server root is available.
     */
    private FlexConfigFile flexConfig;

    /**
     * Constructor.
     * 
     * @param actionNature
     * @param flexNature
     * @param monitor
     * @throws CoreException 
     */
    public FlexProject(ActionScriptNature actionNature,
            FlexNature flexNature, IProgressMonitor monitor)
            throws CoreException
    {
        // Wraps natures that already exist, so no settings are applied and no Flex initialization
        // runs here.
        super(actionNature, monitor);
        this.flexNature = flexNature;
    }

    /**
     * Constructor.
     * 
     * @param flexProjectSettings
     * @param shouldCreateMainApp
     * @param monitor
     * @throws CoreException 
     */
    public FlexProject(IMutableFlexProjectSettings flexProjectSettings,
            boolean shouldCreateMainApp, IProgressMonitor monitor)
            throws CoreException
    {
        // Java demands the super call come first, so the static helper updates the settings inside
        // the argument expression; this variant always creates the library folder.
        super(doFlexInitialization(flexProjectSettings), shouldCreateMainApp,
                monitor);

        // The description is applied only after the inherited construction has finished with the
        // updated settings.
        setProjectDescription(flexProjectSettings, monitor);
    }

    /**
     * Constructor, with the ability to not create the Library path folder.
     * 
     * @param flexProjectSettings
     * @param shouldCreateMainApp
     * @param shouldCreateLibraryFolder
     * @param monitor
     * @throws CoreException 
     */
    public FlexProject(IMutableFlexProjectSettings flexProjectSettings,
            boolean shouldCreateMainApp, boolean shouldCreateLibraryFolder,
            IProgressMonitor monitor) throws CoreException
    {
        // Same order as above, but the caller decides whether the library path folder gets
        // created.
        super(doFlexInitialization(flexProjectSettings, shouldCreateLibraryFolder),
                shouldCreateMainApp, monitor);

        setProjectDescription(flexProjectSettings, monitor);
    }

    /**
     * Constructor.
     *
     * @param flexProjectSettings
     * @param eclipseProj
     * @param monitor
     * @throws CoreException 
     */
    public FlexProject(IMutableFlexProjectSettings flexProjectSettings,
            IProject eclipseProj, IProgressMonitor monitor)
            throws CoreException
    {
        // Attaches the updated settings to an Eclipse project that already exists instead of
        // creating one.
        super(doFlexInitialization(flexProjectSettings), eclipseProj, monitor);

        setProjectDescription(flexProjectSettings, monitor);
    }

    /**
     * Does all the necessary Flex-specific stuff needed for project
     * initialization.
     * 
     * @param flexProjectSettings
     * @return the same settings, updated
     * @throws CoreException 
     */
    static private IMutableActionScriptProjectSettings doFlexInitialization(
            IMutableFlexProjectSettings flexProjectSettings)
            throws CoreException
    {
        // Passing true means the library folder is created as part of updating the library path.
        flexProjectSettings.updateLibraryPathAndCompileArgs(true);

        return flexProjectSettings;
    }

    /**
     * This version can optionally not create the library path folder.
     * 
     * @param flexProjectSettings
     * @param createLibraryFolder
     * @return the same settings, updated
     * @throws CoreException 
     */
    static private IMutableActionScriptProjectSettings doFlexInitialization(
            IMutableFlexProjectSettings flexProjectSettings,
            boolean createLibraryFolder) throws CoreException
    {
        flexProjectSettings.updateLibraryPathAndCompileArgs(createLibraryFolder);

        return flexProjectSettings;
    }

    public String getProjectType()
    {
        return "flex";
    }

    /**
     * The extension is compared without a leading dot and ignoring case, so "MXML" and "as" pass,
     * while ".mxml" (the form used by EXTENSIONS) does not; a null extension throws
     * NullPointerException.
     */
    protected boolean isLaunchableExtension(String extension)
    {
        if (!extension.equalsIgnoreCase("mxml")
                && !extension.equalsIgnoreCase("as"))
        {
            return false;
        }

        return true;
    }

    public String[] getApplicationRootClasses()
    {
        return FLEX_APPLICATION_ROOT_CLASSES;
    }

    protected ActionScriptProjectSettings createDescription()
    {
        // The cast throws ClassCastException if the inherited creation yields anything other than
        // FlexProjectSettings.
        FlexProjectSettings flexSettings = (FlexProjectSettings) super.createDescription();

        return flexSettings;
    }

    protected ActionScriptProjectSettings justCreateDescription()
    {
        // Produces a fresh, unpopulated settings object bound to this project.
        return new FlexProjectSettings(getProject());
    }

    public XMLNamespaceManifestPath[] getManifestPaths()
    {
        // The set merges tool manifests with those named in compiler arguments, so an entry found
        // in both appears once; the array order is whatever the HashSet yields.
        HashSet<XMLNamespaceManifestPath> paths = new HashSet<XMLNamespaceManifestPath>();
        paths.addAll(Arrays.asList(getToolCompileManifestPaths()));
        paths.addAll(getManifestPathsFromCompilerArguments());

        return paths.toArray(new XMLNamespaceManifestPath[0]);
    }

    protected void updateProjectTrustFile(IProgressMonitor monitor)
    {
        // if project settings have been disposed of, don't
        // bother trying to update
        if (getFlexProjectSettings() == null)
            return;

        super.updateProjectTrustFile(monitor);
    }

    protected boolean isServerRootFolderChanged(
            IFlexProjectSettings oldDescription)
    {
        // No previous description is treated as a changed root, so callers redo root-dependent
        // work.
        if (oldDescription == null)
            return true;

        // Check to see if the server root has changed.
        if (!areEqual(getFlexProjectSettings().getServerRoot(),
                oldDescription.getServerRoot()))
            return true;

        return false;
    }

    protected FlexConfigFile getFlexConfig(boolean forceReparse)
            throws CoreException
    {
        // Locking on the nature stops two threads from parsing the config file concurrently or
        // seeing a half-replaced cache.
        synchronized (flexNature)
        {
            // Reparses on first use or when forced; otherwise the cached instance is returned
            // unchanged.
            if (flexConfig == null || forceReparse)
            {                
                IPath serverRoot;
                // When a CF root folder is set, the config is read relative to its WEB-INF parent
                // rather than the plain server root.
                if (getFlexProjectSettings().getCFRootFolder() == null)
                {
                    serverRoot = getFlexProjectSettings().getServerRoot();
                }
                else
                {
                    serverRoot = getFlexProjectSettings().getCFWebInfParent();
                }
                
                // With no root, a forced reparse keeps the previous cached value, and a first call
                // returns null.
                if (serverRoot != null)
                {
                    flexConfig = new FlexConfigFile(serverRoot);
                }
            }

            return flexConfig;
        }
    }

    /**
     * Extracts the WAR named in the settings into the server root; overwriteFiles controls
     * replacing existing files and the web.xml skipping, skipWebXML drops every web.xml, and a
     * non-null javaSrc receives the Java sources.
     */
    static public void copyLcds(
            final IMutableFlexProjectSettings flexSettings,
            final boolean overwriteFiles, boolean skipWebXML, final File javaSrc)
    {
        // Without a WAR location nothing is extracted and no folders are created.
        if (flexSettings.getFlexWarLocation() == null) {
        	return;
        }
        
        IPath source = new Path(flexSettings.getFlexWarLocation());
        IPath destination = flexSettings.getServerRoot();

        // does the destination have webinf/web.xml in it
        File webXml = new File(new File(destination.append("WEB-INF").toOSString()), "web.xml");
        // Records whether a web.xml already exists in the destination before extraction can write
        // one.
        UtilsWtp.setWebToMerge(webXml.exists());

        ZipInputStream in = null;
        try
        {
            FileInputStream fis = new FileInputStream(source.toOSString());
            in = new ZipInputStream(new BufferedInputStream(fis));

            File dest = new File(destination.toOSString());
            dest.mkdirs();
            
            // create source folder path
            if (javaSrc != null) {
      			javaSrc.mkdirs();
      		}
            
            // Open the input streams
            byte[] buf = new byte[1024];
            ZipEntry entry = null;
            // Counts web.xml entries skipped in overwrite mode; it stops rising at 2.
            int foundWebXml = 0;
            while ((entry = in.getNextEntry()) != null)
            {
                FileOutputStream out = null;
                try
                {
                    String fileName = entry.getName();
                    // endsWith matches any entry path ending in web.xml, at any depth.
                    if (fileName.endsWith("web.xml") && skipWebXML)
                    {
                        continue;
                    }
                    
                    // Only in overwrite mode, the first two matching entries are skipped and later
                    // ones extracted: for entries a/web.xml, b/web.xml and c/web.xml, only
                    // c/web.xml is written.
                    if (overwriteFiles && foundWebXml != 2 && fileName.endsWith("web.xml"))
                    {
                        // skip the first two web.xml entries
                        foundWebXml++;
                        continue;
                    }
                    
                    // This entry gets a .txt suffix so it is written as a text file of that name.
                    if (fileName.endsWith("add_your_as_and_swc_files_here")) 
               	    {
                    	fileName = fileName.concat(".txt");
               	    }
                    
                    IPath tmp = new Path(fileName);
                    
                    // creating destination file
                    File file;
					
                    // are we copying a source file
                    if (javaSrc != null && !fileName.equals("WEB-INF/classes/commons-logging.properties") &&
                    		fileName.startsWith("WEB-INF/classes/") && tmp.segmentCount() > 2)
                    {
            			// ignore .class files
            			if (fileName.endsWith(".class")) 
                    	{
            				continue;
            			}
            			// Strips WEB-INF/classes, so WEB-INF/classes/com/x/Foo.java becomes
            			// com/x/Foo.java under javaSrc; segmentCount above 2 keeps the bare folder
            			// entry out, and commons-logging.properties stays under WEB-INF/classes.
            			file = new File(javaSrc,tmp.removeFirstSegments(2).toOSString());
                    } 
                    else 
                    {
                        // Create new file that will receive the contents of this 
            			// entry in the zip file and open stream to write to it
            			file = new File(dest,fileName);
            		}
            		
                    // An entry is written only if its canonical target lies in the destination or
                    // the Java source folder; anything that resolves elsewhere, for example
                    // through "..", is logged and skipped.
                    if (!isWithin(dest, file)
                            && !(javaSrc != null && isWithin(javaSrc, file)))
                    {
                        FlexProjectCore.log("Skipping zip entry outside of destination folder: "
                                + entry.getName(), new IOException(entry.getName()));
                        continue;
                    }

                    // Without overwrite, existing files and folders are left as they are.
                    if (!overwriteFiles && file.exists())
                        continue;
                    if (!entry.isDirectory())
                    {
                        // Copy the entry's data in chunks from the input
                        // stream to the output stream.
                        int n = -1;

                        // Open the output file.
                        out = new FileOutputStream(file);

                        // read returns -1 at the end of the current entry, not the whole archive,
                        // so each file receives only its own bytes.
                        while ((n = in.read(buf, 0, buf.length)) > -1)
                            out.write(buf, 0, n);

                        
                    }else
                    {
                        // Ensure directory exists
                        file.mkdirs();
                        
                    }
                }
                catch (Exception e)
                {
                    // A failure on one entry is logged and extraction continues with the next
                    // entry.
                    FlexProjectCore
                            .log("Error unziping file " + source.toOSString(), e);
                }
                finally
                {
                    // An IOException from close here escapes to the outer catch, which logs it and
                    // ends the whole extraction.
                    if (out != null)
                        out.close();
                    
                    // Closing the entry moves the stream past any unread data before getNextEntry.
                    in.closeEntry();
                }
            }// end of while loop
            
        }catch (IOException e)
        {
            // Errors opening the archive or reading the next entry stop extraction after logging.
            FlexProjectCore.log("Error unziping file " + source.toOSString(), e);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                	// Close failures are ignored because the extraction outcome is already
                	// settled.
                	in.close();
                }
                catch (IOException e)
                {
                    // Ignore.
                }
            }
        }
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparison; the base itself
     * counts as inside.
     */
    private static boolean isWithin(File base, File file) throws IOException
    {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(basePath))
            return true;
        // Appending the separator keeps siblings out: with base /srv/app, /srv/app2/x fails the
        // prefix test while /srv/app/x passes.
        String prefix = basePath.endsWith(File.separator) ? basePath
                : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    public String getDefaultApplicationContents(IPath path)
    {
        // Fills the template parameters for a new application file: the file name, extra root-tag
        // attributes and an empty tag list.
        FlexFileTemplatesParameterTable parameterTable = new FlexFileTemplatesParameterTable();
        parameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.file_name",
                path.toFile().getName());
        parameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.wizard_attributes",
                getExtraAttrs());
        parameterTable.setAttributeValue(
                "com.adobe.flexbuilder.project.filetemplates.parameters.wizard_tags", 
                "");
        // The final text comes from the project manager's new-project file template for this
        // project.
        return FlexProjectManager.getFileTemplateContentForNewProject(this,
                parameterTable);
    }

    protected String getExtraAttrs()
    {
        // Empty unless the condition below adds a layout attribute.
        String extraAttrs = "";

        // if this is an Apollo project and the SDK is Flex 3 or less,
        // or the project is MX-only, use an absolute layout
        if ((this instanceof ApolloProject)
                && (
                	(getProjectSettingsClone().getFlexSDK().getVersion().getMajor() < 4) ||
                	(isSDK4MXOnlyProject())
                ))
        {
            extraAttrs += "layout=\"absolute\"";
        }

        return extraAttrs;

    }

    /**
     * Returns an independent mutable copy taken under the nature lock, or null once the
     * description is gone.
     */
    public IMutableFlexProjectSettings getFlexProjectSettingsClone()
    {
        synchronized (flexNature)
        {
            if (description == null)
                return null;
            return (IMutableFlexProjectSettings) description.createClone();
        }
    }

    public IFlexProjectSettings getFlexProjectSettings()
    {
        // Returns the live description object itself, not a copy; callers that need to modify it
        // should use the clone method.
        return (IFlexProjectSettings) description;
    }

    protected boolean canEditDescriptionFile()
    {
        // The Flex description file must pass the edit check first; only then are the inherited
        // edit checks consulted.
        boolean canEdit = this.validateEditFile(getProject().getFile(
                FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE));
        if (canEdit)
            return super.canEditDescriptionFile();
        return false;
    }

    protected void doSetProjectDescription(ActionScriptProjectSettings newSettings,
            IProgressMonitor monitor) throws CoreException
    {
        // Rejects other settings types before any inherited update runs, so a wrong type changes
        // nothing.
        if (!(newSettings instanceof FlexProjectSettings))
            throw new IllegalArgumentException(
                    "Cannot apply settings from a different project type");

        super.doSetProjectDescription(newSettings, monitor);

        // The trust file is refreshed after the new settings are in place, since it is derived
        // from them.
        updateProjectTrustFile(monitor);
    }

    public URL getDefaultLaunchURL(LaunchMode launchMode, IFile application,
            IContainer outputContainer)
    {
        URL launchURL = null;

        // Falls back to the project's own output container when the caller passes none.
        IContainer outputFolder = (outputContainer == null) ? (getOutputContainer())
                : (outputContainer);

        if (getFlexProjectSettings().getFlexServerType() == FlexServerType.NO_SERVER)
            return super.getDefaultLaunchURL(launchMode, application,
                    outputContainer);

        // A root launch URL computed from the launch path takes precedence over the
        // server-relative URL built below.
        URL rootLaunchURL = getRootLaunchURL(getLaunchPath(launchMode,
                application));
        if (rootLaunchURL != null)
            return rootLaunchURL;

        // get the path to the output folder
        IPath outputRelativePath = outputFolder.getLocation();
        // An absolute output location is converted to a path relative to the resolved server root.
        if (outputRelativePath.isAbsolute())
        {
            IPath serverRoot = PathVariableResolver.resolvePath(
                    getFlexProjectSettings().getServerRoot(),
                    getFlexProjectSettings());
            outputRelativePath = PathUtils.absoluteToRelative(outputRelativePath,
                    serverRoot);

            // If still absolute, it was out of that server root tree
            if (outputRelativePath.isAbsolute())
            {
                // Output outside the server root is replaced by a path derived from the project
                // location.
                outputRelativePath = defaultServerRelativePath();
            }
        }

        // get the path to the server root
        String serverURL = getFlexProjectSettings().getServerRootURL().toString();
        // Ensures exactly one separator between the server URL and the relative path.
        if (!serverURL.endsWith("/"))
            serverURL += "/";

        // Add the path to the application to the server url.
        try
        {
            IPath appPath = application.getFullPath();
            // Launches the HTML wrapper when wrappers are generated, otherwise the SWF, then keeps
            // only the file name.
            IPath appPathWithChangedExt = (getProjectSettings().isGenerateHTMLWrappers()) ? (launchMode.toHTMLLaunchPath(appPath))
                    : (launchMode.toSWFLaunchPath(appPath));
            String launchFile = appPathWithChangedExt.lastSegment();

            launchURL = new URL(serverURL + trimSeparators(outputRelativePath)
                    + "/" + launchFile);
        }
        catch (MalformedURLException e)
        {
            FlexProjectCore.log("Could not get default launch URL", e);
        }

        return launchURL;
    }

    private IPath defaultServerRelativePath()
    {
        // Both locations are absolute file-system paths here, so a prefix check tells whether the
        // output lies inside the project.
        IPath project = getProject().getLocation();
        IPath output = getOutputContainer().getLocation();
        if (!project.isPrefixOf(output))
        {
            // Not in the project tree: put the SWF by itself
            // as it won't be related to anything else in the project
            return new Path(getProjectSettings().getProjectName());
        }
        else
        {
            // Figure out a relative path from the base of the file system
            // (which was already tested to be absolute): this is the
            // full path to the output container, minus the project path.
            IPath projectParent = project.removeLastSegments(1);
            // Removing the project's parent keeps the project name: project /ws/proj with output
            // /ws/proj/bin gives projectParent /ws and result /proj/bin.
            return Path.fromPortableString(output.toPortableString().substring(
                    projectParent.toPortableString().length()));
        }
    }

    private String trimSeparators(IPath p)
    {
        // Turns /proj/bin/ into proj/bin so the URL concatenation does not produce doubled
        // slashes.
        p = p.removeTrailingSeparator();

        String ps = p.toString();
        if (ps.length() > 0)
        {
            if (ps.charAt(0) == '/')
                ps = ps.substring(1);
        }

        return ps;
    }

    protected void addNatures(IProject project, IProgressMonitor monitor)
        throws CoreException
    {
        // if the project does not have the Flex Nature,
        // add it
        if (!project.hasNature("com.adobe.flexbuilder.project.flexnature"))
        {
            // Adds the Flex nature through the description, which is written back to the project
            // to take effect.
            IProjectDescription eclipseProjDescr = project.getDescription();
            addNature(eclipseProjDescr, "com.adobe.flexbuilder.project.flexnature");
            // Reports this update as 3 ticks of the caller's monitor when one is given.
            project.setDescription(eclipseProjDescr, 0,
                    (monitor == null) ? (null)
                                      : (new SubProgressMonitor(
                    monitor, 3)));
        }

        // The field is refreshed from the project so the lock and later reads use the project's
        // current nature instance.
        flexNature = (FlexNature) project.getNature("com.adobe.flexbuilder.project.flexnature");

        // now add the AS natures if necessary
        super.addNatures(project, monitor);
    }

    /**
     * Extensions here include the leading dot, unlike the strings isLaunchableExtension accepts.
     */
    private static final Set<String> EXTENSIONS = new HashSet<String>(1);
    static
    {
        EXTENSIONS.add(".mxml");
    }

    @Override
    public Set<String> getValidApplicationExtensions()
    {
        // Returns the shared static set directly, so every caller sees the same instance.
        return EXTENSIONS;
    }

    @Override
    public String getDefaultApplicationExtension()
    {
        return ".mxml";
    }

    public String getLabel()
    {
        return "flex_project";
    }

    public boolean matches(IUndoContext context)
    {
        boolean ret = false;

        // Matches only this very project object; another FlexProject for the same Eclipse project
        // still gives false.
        if( context != null && context instanceof FlexProject )
        {
            FlexProject other = (FlexProject) context;
            ret = (this == other);
        }

        return ret;
    }

}
