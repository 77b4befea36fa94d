/*
 * Holds the shared build logic for ActionScript builders: subclasses supply the compiler Builder,
 * the generated folder and the actual build step, and this class maps project settings onto the
 * compiler configuration and wraps each build. The public build checks for cancellation and starts
 * a polling thread that stops the compiler once the monitor is cancelled. It then runs the
 * subclass build, deletes the saved incremental state after a successful linked build and
 * refreshes the generated folder. saveState and loadState write and read the compiler's state in a
 * cache file for each application. MyLogger turns compiler messages into problems, and
 * MyProgressMeter passes percentages on to an Eclipse monitor.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.compiler.BuilderFactory;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.DefaultWebApplication;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.compiler.WebApplication;

import flex2.tools.flexbuilder.BuilderConfiguration;
import flex2.tools.oem.Builder;
import flex2.tools.oem.Logger;
import flex2.tools.oem.Message;
import flex2.tools.oem.ProgressMeter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;

public abstract class ASBuilder implements BuilderFactory.IBuilder
{
    /**
     * Applications with this extension are treated as stylesheet-only: no source path is added,
     * and ASApplicationBuilder builds no debug SWF for them.
     */
    public static final String CSS_EXTENSION = "css"; //$NON-NLS-1$

    /**
     * Set by setup and cleared by dispose; applySettings and the state methods need it.
     */
    protected IActionScriptProject m_asProject;

    protected IFile m_application;

    /**
     * Marker in a link-type filter that matches every class path entry, whatever its link type.
     */
    private static int LINK_TYPE_ANY = -1;

    /**
     * Folder name used by subclasses when building the path that is refreshed after each build.
     */
    protected static final String GENERATED = "generated"; //$NON-NLS-1$

    public void setup(IActionScriptProject asProject, IFile application)
            throws FileNotFoundException
    {
        m_asProject = asProject;
        m_application = application;
    }

    /**
     * @see BuilderFactory.IBuilder#dispose()
     */
    public void dispose()
    {
        m_asProject = null;
    }

    protected abstract IPath getGeneratedFolderPath();

    protected abstract boolean build(CompileResult result,
            IProblemManager problemManager, boolean fullBuild,
            IProgressMonitor monitor, boolean link) throws CoreException,
            IOException;

    protected abstract Builder getBuilder();

    /**
     * A null array is ignored, so callers can pass report results in directly.
     */
    protected static void addEmbeddedFiles(CompileResult result, String[] assets)
    {
        if (assets == null)
            return;

        for (int i = 0; i < assets.length; i++)
            result.addEmbeddedFile(assets[i]);
    }

    /**
     * copy over the AS setting into the builder
     */
    protected void applySettings(Builder builder)
    {
        // Must run after setup, because it reads both the project and the application file.
        IActionScriptProjectSettings settings = m_asProject.getProjectSettings();
        WebApplication webApp = webApplicationFor(m_asProject);
        BuilderConfiguration config = (BuilderConfiguration) builder
                .getDefaultConfiguration();
        
        boolean cssOnlyOutput = m_application.getLocation().getFileExtension().equalsIgnoreCase(CSS_EXTENSION);
        
        // Defines the flexlib token as the web application's Flex configuration directory.
        config.setToken("flexlib", webApp.getFlexConfigDir() //$NON-NLS-1$
                .getAbsolutePath());

        // When the project is not tool-compiled, the web application's configuration file drives
        // the compile and the project options below are skipped.
        if (!m_asProject.isToolCompile())
        {
            config.setConfiguration(new File(webApp.getFlexConfigFile()
                    .getAbsolutePath()));
        }
        else
        {
            // Settings are copied over one by one; among library entries, link types 3 and 2 go on
            // the external path and type 1 goes on the library path, while type 3 also supplies
            // its RSL URL.
            config.enableAccessibility(settings.isGenerateAccessibleSWF());
            config.enableStrictChecking(settings.isStrictCompile());
            
            // external libs
            config.setExternalLibraryPath(classPathToFileList(settings
                    .getLibraryPath(), new int[]
            { 3, 2 }));

            // merged into code libs
            config.setLibraryPath(classPathToFileList(settings.getLibraryPath(),
                    new int[]
                    { 1 }));

            // RSL libs
            config.setRuntimeSharedLibraries(classPathToRSLUrlList(settings.getLibraryPath()));

            // source path
            String sourceFolder = getSourceFolderAbsPath(settings);
            // A stylesheet-only application gets neither the project source folder nor any extra
            // source entries; otherwise every source path entry is added, whatever its link type.
            if (!cssOnlyOutput)
            {
                config.addSourcePath(new File[]
                { new File(sourceFolder) });

                config.addSourcePath(classPathToFileList(settings
                        .getSourcePath(), new int[]
                { LINK_TYPE_ANY }));
            }

            // warnings
            config.showActionScriptWarnings(settings.isShowWarnings());
            // One project flag controls all three kinds of warning.
            config.showBindingWarnings(settings.isShowWarnings());
            config.showDeprecationWarnings(settings.isShowWarnings());
            
            // context root
            String contextRoot = settings.getServerContextRoot();
            config.setContextRoot(contextRoot);
        }

        // Debugging is on by default so that the first link produces the debug SWF; the release
        // paths turn it off only for their own link.
        config.enableDebugging(true, ""); //$NON-NLS-1$

        // additional compiler args
        String cmd = settings.getAdditionalCompilerArgs();
        // Extra arguments from the settings are split and applied after the other options, in both
        // compile modes.
        config.setConfiguration(BuilderManager.splitArgs(cmd));

        // license key: four-digit groups joined by '-'
        int[] k =
        { 0, 0, 0, 0, 0, 0 };
        String pk = ""; //$NON-NLS-1$
        // Each number is left-padded with zeros to four digits and the groups are joined by '-';
        // for example, 42 and 7 would give 0042-0007.
        for (int i = 0; i < k.length; i++)
        {
            if (pk.length() > 0)
                pk += '-';
            String hex = Integer.toString(k[i]);
            while (hex.length() < 4)
                hex = '0' + hex;
            assert hex.length() == 4;
            pk += hex;
        }
        config.setLicense("compiler", pk); //$NON-NLS-1$

        // Handing the finished configuration back is what makes the builder use these settings.
        builder.setConfiguration(config);
    }

    private String getSourceFolderAbsPath(IActionScriptProjectSettings settings)
    {
        IPath result;

        IPath folder = settings.getSourceFolder();
        // A null or empty source folder falls back to the project's root location.
        if (folder == null || folder.segmentCount() == 0)
        {
            result = m_asProject.getProject().getLocation();
        }
        else
        {
            result = m_asProject.getProject().getFolder(folder)
                    .getLocation();
        }

        return result.toOSString();
    }

    private static File[] classPathToFileList(IClassPathEntry[] classPath,
            int[] linkTypes)
    {
        // For each entry, every matching link type adds one file; LINK_TYPE_ANY matches every
        // entry, so a filter holding only that marker copies the whole class path.
        ArrayList files = new ArrayList(classPath.length);
        for (int i = 0; i < classPath.length; i++)
        {
            IClassPathEntry entry = classPath[i];
            for (int j = 0; j < linkTypes.length; j++)
            {
                int linkType = linkTypes[j];
                if (linkType == LINK_TYPE_ANY
                        || linkType == entry.getLinkType())
                {
                    files
                            .add(new File(entry.getResolvedPath().toOSString()));
                }
            }
        }

        return (File[]) files.toArray(new File[files.size()]);
    }

    private static String[] classPathToRSLUrlList(IClassPathEntry[] classPath)
    {
        ArrayList urls = new ArrayList(classPath.length);
        for (int i = 0; i < classPath.length; i++)
        {
            IClassPathEntry entry = classPath[i];
            // Only entries with link type 3 give a URL, in class path order.
            if (entry.getLinkType() == 3)
            {
                String rsl = entry.getRslUrl();
                urls.add(rsl);
            }
        }

        return (String[]) urls.toArray(new String[urls.size()]);
    }

    public static WebApplication webApplicationFor(IActionScriptProject project)
    {
        // Only a Flex project that is not tool-compiled and has a server root gets a
        // WebApplication for that root; every other case uses the default one.
        if (project instanceof IFlexProject)
        {
            IFlexProject flexProject = (IFlexProject) project;
            if (!flexProject.getFlexProjectSettings().isToolCompile())
            {
                IPath serverRoot = flexProject.getFlexProjectSettings()
                        .getServerRoot();
                if (serverRoot != null)
                    return new WebApplication(serverRoot.toFile());
            }
        }

        return new DefaultWebApplication();
    }

    /**
     * remove the save state
     */
    private void removeSavedState()
    {
        // Deletes the cache file that loadState reads; with no file, a later loadState leaves the
        // builder as it is.
        IPath cacheFilePath = BuilderManager.getCacheFilePath(m_asProject,
                m_application);
        if (cacheFilePath != null)
        {
            File cacheFile = new File(cacheFilePath.toOSString());
            if (cacheFile != null)
                cacheFile.delete();
        }
    }

    /**
     * Polls the monitor and stops the builder once the build is cancelled.
     */
    private static class BuildCanceller extends Thread
    {
        private IProgressMonitor m_monitor;
        private Builder m_builder;
        /**
         * Volatile, so a close called from the build thread is seen by the polling loop.
         */
        private volatile boolean m_closed = false;

        /**
         * Starts the thread at once; callers must close it when the build ends, or it keeps
         * polling.
         */
        public static BuildCanceller create(IProgressMonitor monitor,
                Builder builder)
        {
            BuildCanceller canceller = new BuildCanceller(monitor, builder);
            canceller.start();
            return canceller;
        }

        BuildCanceller(IProgressMonitor monitor, Builder builder)
        {
            m_monitor = monitor;
            m_builder = builder;
        }

        public void close()
        {
            m_closed = true;
        }

        @Override
        public void run()
        {
            while (!m_closed)
            {
                try
                {
                    // Checks about every 100 ms; an interrupt only cuts the wait short.
                    Thread.sleep(100);
                }
                catch (InterruptedException inte)
                {
                }

                // Checks m_closed again so that a build which has already finished is not stopped;
                // stop runs at most once, because the loop ends right after.
                if (!m_closed && m_monitor.isCanceled())
                {
                    m_builder.stop();
                    m_closed = true;
                }
            }
        }
    }

    public synchronized CompileResult build(IProblemManager problemManager,
            boolean fullBuild, IProgressMonitor monitor, boolean link)
            throws CoreException, IOException
    {
        // Both checks run before any compile starts and end the call with
        // OperationCanceledException.
        if (ASNBridge.getDefault().isFlexBuilderExpired())
            // tried to load an expired copy of FB
            throw new OperationCanceledException();

        if (monitor.isCanceled())
            throw new OperationCanceledException();

        CompileResult result = new CompileResult();
        boolean ret = false;

        // The canceller watches the same monitor during the subclass build and is closed in
        // finally even when the build throws.
        BuildCanceller bc = BuildCanceller.create(monitor, getBuilder());
        try
        {
            ret = build(result, problemManager, fullBuild, monitor, link);
        }
        finally
        {
            // Closing ends the polling loop within about one sleep interval.
            bc.close();
        }

        // clear the state on successful builds
        if (link && ret)
            removeSavedState();

        // The generated folder is refreshed after a success or a failure, so the workspace sees
        // files the compiler wrote directly to disk.
        IPath genFolder = getGeneratedFolderPath();
        IResource gendFolder = ResourcesPlugin.getWorkspace()
                .getRoot().getFolder(genFolder);
        if (gendFolder != null)
            gendFolder.refreshLocal(IResource.DEPTH_INFINITE, null);

        // Callers get null for a failed build and the filled result otherwise.
        return (ret) ? result : null;
    }

    /**
     * Write out the module state into a file.
     */
    public void saveState() throws IOException
    {
        // Any old cache file is deleted, then the builder writes its state into a new one; with no
        // cache path, nothing happens.
        IPath cacheFilePath = BuilderManager.getCacheFilePath(m_asProject,
                m_application);
        if (cacheFilePath != null)
        {
            File cacheFile = new File(cacheFilePath.toOSString());
            if (cacheFile != null)
                cacheFile.delete();

            OutputStream out = null;
            try
            {
                out = new FileOutputStream(cacheFilePath.toOSString());
                getBuilder().save(out);
            }
            finally
            {
                if (out != null)
                {
                    try
                    {
                        out.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }
            }
        }
    }

    /**
     * Load/init this module based on a previous state
     */
    public void loadState()
    {
        // With no cache file the builder is left as it is; any other read error cleans the
        // builder, so a partly loaded state is not kept.
        IPath cacheFilePath = BuilderManager.getCacheFilePath(m_asProject,
                m_application);
        if (cacheFilePath != null)
        {
            InputStream in = null;
            try
            {
                in = new FileInputStream(cacheFilePath.toOSString());
                getBuilder().load(in);
            }
            // a missing state file is ignored
            catch (FileNotFoundException ffe)
            {

            }
            // on a bad state, clean out the builder cache
            catch (IOException iae)
            {
                getBuilder().clean();
            }
            finally
            {
                if (in != null)
                    try
                    {
                        in.close();
                    }
                    catch (IOException ioe)
                    {
                    }
            }
        }
    }

    /**
     * Inner class to log messages to user's attention
     */
    public static class MyLogger implements Logger
    {
        private IActionScriptProject m_asProject;

        private IProblemManager m_problemManager;

        private IFile m_application;

        public MyLogger(IActionScriptProject asProject, IFile application,
                IProblemManager problemManager)
        {
            m_asProject = asProject;
            m_application = application;
            m_problemManager = problemManager;
        }

        /**
         * Maps the compiler's level strings; an unknown level trips the assertion and becomes
         * DEBUG when assertions are disabled.
         */
        private static ProblemSeverity messageLevel2ProblemSeverity(String level)
        {
            ProblemSeverity ret;
            if (level.equals("error")) //$NON-NLS-1$
                ret = ProblemSeverity.ERROR;
            else if (level.equals("warning")) //$NON-NLS-1$
                ret = ProblemSeverity.WARNING;
            else if (level.equals("info")) //$NON-NLS-1$
                ret = ProblemSeverity.INFO;
            else
            {
                assert false;
                ret = ProblemSeverity.DEBUG;
            }

            return ret;
        }

        public void log(Message msg, int code, String extendedData)
        {
            // A null message text is replaced, so each problem always has a description.
            String message = msg.toString();
            if (message == null)
                message = "Unknown problem"; //$NON-NLS-1$

            // The message path is converted only when present; line, column, extended data and
            // code pass through unchanged.
            Problem p = new Problem(
                    messageLevel2ProblemSeverity(msg.getLevel()),
                    ProblemType.COMPILER_PROBLEM, m_asProject.getProject(),
                    m_application, Problem.EMPTY_RESOURCE_ARRAY, msg.getPath() == null ? null
                            : new Path(msg.getPath()), msg.getLine(), msg
                            .getColumn(), message, extendedData, code);
            m_problemManager.logProblem(p);
        }
    }

    protected static class MyProgressMeter implements ProgressMeter
    {
        private IProgressMonitor m_monitor;
        /**
         * Last percentage reported, used to turn absolute percentages into monitor increments.
         */
        private int m_percentDone = 0;

        public MyProgressMeter(IProgressMonitor monitor)
        {
            m_monitor = monitor;
        }

        public void percentDone(int percent)
        {
            // Only forward progress is reported: 10 and then 25 adds 15 units, and a lower or
            // equal value is ignored.
            int delta = percent - m_percentDone;
            if (delta > 0)
            {
                m_monitor.worked(delta);
                m_percentDone = percent;
            }
        }

        public void start()
        {
            // The 100 units match percentages, so the deltas from percentDone add up to the whole
            // task.
            m_monitor.beginTask(null, 100);
        }

        public void end()
        {
            m_monitor.done();
        }
    }
}
