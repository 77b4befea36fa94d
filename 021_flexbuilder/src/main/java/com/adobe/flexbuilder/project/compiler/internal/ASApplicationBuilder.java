/*
 * Compiles one ActionScript application through a Flex compiler builder and writes a debug SWF and
 * then a release SWF for the project. setup creates the inner builder from the application file
 * and applies the project settings from ASBuilder, so it must run before build; dispose releases
 * the builder. With linking, build compiles and links the debug output, then relinks the same
 * compilation with debugging off into the release file. A CSS application is built straight into
 * the release file instead, and without linking build only compiles. Embedded asset and source
 * names from the last report are added to the CompileResult.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.BuilderFactory;
import com.adobe.flexbuilder.project.compiler.IProblemManager;

import flex2.compiler.io.FileUtil;
import flex2.tools.flexbuilder.BuilderApplication;
import flex2.tools.oem.Builder;
import flex2.tools.oem.Configuration;
import flex2.tools.oem.Report;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Builds an AS application
 */
public class ASApplicationBuilder extends ASBuilder implements BuilderFactory.IBuilder
{
    /**
     * Created in setup and cleared in dispose; every other method dereferences it, so those
     * methods work only between the two calls.
     */
    private MyBuilder m_builder;
    /**
     * Progress units for one build: 18 for compiling and linking the debug output plus 2 for the
     * release relink, which add up to the total passed to beginTask.
     */
    private static final int BUILD_TOTAL_WORK = 20;
    private static final int BUILD_COMPILE_WORK = 18;
    private static final int BUILD_RELINK_WORK = 2;

    /**
     * A Builder that allows us to relink the release output
     */
    private static class MyBuilder extends BuilderApplication
    {
        /**
         * The application file goes to the superclass constructor, which declares the
         * FileNotFoundException.
         */
        public MyBuilder(File config) throws FileNotFoundException
        {
            super(config);
        }

        /**
         * Builds into the given release output with debugging disabled.
         */
        public long buildRelease(IResource output, boolean incremental)
                throws IOException
        {
            Configuration config = this.getConfiguration();
            // Debugging stays off after this release build; the changed configuration is handed
            // back through setConfiguration before building.
            config.enableDebugging(false, ""); //$NON-NLS-1$
            this.setConfiguration(config);

            this.setOutput(new File(output.getLocation().toOSString()));
            // The parent folder of the release file is created first, because mybuild opens the
            // file with a plain FileOutputStream.
            File outputDir = new File(output.getLocation()
                    .removeLastSegments(1).toOSString());
            if (!outputDir.exists())
                outputDir.mkdirs();

            // Returns mybuild's code: -1 on failure, 0 when nothing was compiled and the output
            // already exists, and 1 after the file is written.
            return mybuild(incremental);
        }

        /**
         * Links a release SWF into the given file with debugging disabled;
         * debugging is enabled again afterwards.
         */
        public long releaseLink(String output) throws IOException
        {
            // Links the units already compiled into the given path, with no new compile; the
            // finally block turns debugging back on whether linking succeeds or throws, so the
            // next debug build is not affected.
            Configuration config = this.getConfiguration();

            OutputStream linkOutput = null;
            try
            {
                config.enableDebugging(false, ""); //$NON-NLS-1$
                this.setConfiguration(config);

                linkOutput = new FileOutputStream(output);
                // Maps the linker's byte count to the codes that build checks: a positive size
                // gives 1, and zero or less gives -1.
                return link(linkOutput) > 0 ? 1 : -1;
            }
            finally
            {
                config.enableDebugging(true, ""); //$NON-NLS-1$
                this.setConfiguration(config);
                if (linkOutput != null)
                    linkOutput.close();
            }
        }

        public long compileOnly(boolean incremental)
        {
            // Compiles without linking; the int result is widened to long, and a negative value
            // counts as failure in build.
            return compile(incremental);
        }

        /**
         * Links into memory before the output file is opened, so a failed compile or link leaves
         * an existing output file untouched.
         */
        public long mybuild(boolean incremental) throws IOException
        {
            // With no output file set there is nowhere to write, so the else branch returns -1.
            if (getOutput() != null)
            {
                InputStream swf = null;
                ByteArrayOutputStream memory = null;
                OutputStream out = null;
                try
                {
                    // compile
                    int compileResult = compile(incremental);

                    // Zero from compile with an existing output means nothing changed, so the old
                    // file is kept and 0 is returned; zero with no output file still goes on to
                    // link.
                    if (compileResult == 0 && getOutput().exists())
                    {
                        // no compile or link
                        return 0;
                    }
                    else if (compileResult < 0)
                    {
                        return -1;
                    }

                    // link
                    memory = new ByteArrayOutputStream();
                    long linkResult = link(memory);
                    memory.flush();

                    // A link of zero or fewer bytes counts as failure, and the output file is
                    // never opened.
                    if (linkResult <= 0)
                    {
                        return -1;
                    }

                    // stream out
                    swf = new ByteArrayInputStream(memory.toByteArray());
                    out = new BufferedOutputStream(new FileOutputStream(
                            getOutput()));
                    FileUtil.streamOutput(swf, out);

                    // success
                    return 1;
                }
                finally
                {
                    // Each stream is closed on its own and close errors are swallowed, so a failed
                    // close cannot replace the method's return value or its exception.
                    if (swf != null)
                        try
                        {
                            swf.close();
                        }
                        catch (Exception e)
                        {
                        }
                    if (memory != null)
                        try
                        {
                            memory.close();
                        }
                        catch (Exception e)
                        {
                        }
                    if (out != null)
                        try
                        {
                            out.close();
                        }
                        catch (Exception e)
                        {
                        }
                }
            }
            else
                return -1;
        }
    }

    /**
     * Set up this builder
     * 
     * @param project the project to compile against
     * @param application the application to be built
     * @throws FileNotFoundException
     */
    public void setup(IActionScriptProject project, IFile application)
            throws FileNotFoundException
    {
        // The superclass must record the project and the application first, because applySettings
        // reads both.
        super.setup(project, application);
        File appFile = new File(application.getLocation().toOSString());
        m_builder = new MyBuilder(appFile);
        applySettings(m_builder);
    }
     
    /**
     * @see BuilderFactory.IBuilder#dispose()
     */
    public void dispose()
    {
        super.dispose();
        // The builder's output and cached state are cleared before the references are dropped; the
        // superclass only clears the project.
        m_builder.setOutput(null);
        m_builder.clean();
        m_builder = null;
        m_application = null;
    }

    public Builder getBuilder()
    {
        return m_builder;
    }

    protected IPath getGeneratedFolderPath()
    {
        // Places the generated folder beside the application file; for example, /proj/src/Main.as
        // gives /proj/src/generated.
        return m_application.getFullPath().removeLastSegments(1).append(
                GENERATED);
    }

    public boolean needsHtml()
    {
        return true;
    }

    /**
     * Compile the AS application
     * 
     * @param result receives the reports and embedded files
     * @param problemManager receives the compiler problems
     * @param fullBuild whether to do a full build
     * @param monitor progress monitor
     * @param link whether to link the SWF files or only compile
     * @return <code>true</code> if the build was successful; <code>false</code>
     *         otherwise.
     * @throws IOException
     */
    public synchronized boolean build(CompileResult result,
            IProblemManager problemManager, boolean fullBuild,
            IProgressMonitor monitor, boolean link) throws IOException
    {
        // Starts as failure; in the CSS case only the release build can replace it.
        long buildResult = -1;

        monitor.beginTask(null, BUILD_TOTAL_WORK);
        try
        {
            // A new logger and progress meter for each call send compiler messages to this call's
            // problem manager and monitor.
            MyLogger logger = new MyLogger(m_asProject, m_application,
                    problemManager);
            m_builder.setLogger(logger);
            m_builder.setProgressMeter(new MyProgressMeter(new SubProgressMonitor(
                    monitor, BUILD_COMPILE_WORK)));

            if (link)
            {
                // A .css application gets no debug SWF: it skips the debug build and is compiled
                // directly into the release file.
                boolean cssOnlyOutput = m_application.getLocation()
                        .getFileExtension().equalsIgnoreCase(CSS_EXTENSION);

                if (!cssOnlyOutput)
                {
                    IFile debugFile = m_asProject
                            .getOutputDebugSWFFile(m_application);
                    m_builder.setOutput(new File(
                            debugFile.getLocation().toOSString()));
                    // The build is incremental unless a full build was requested.
                    buildResult = m_builder.mybuild(!fullBuild);
                }
                
                // The release step runs only after a debug build that wrote output (result 1), or
                // always for CSS; a result of 0, meaning nothing changed, skips the relink and
                // keeps the existing release file.
                if ((buildResult > 0) || cssOnlyOutput)
                {
                    IFile releaseFile = m_asProject
                            .getOutputReleaseSWFFile(m_application);

                    if (!cssOnlyOutput)
                    {
                        // keep the report of the debug build
                        result.setDebugSWFReport(m_builder.getReport());
                        
                        // Write out release SWF
                        m_builder.setProgressMeter(new MyProgressMeter(
                                new SubProgressMonitor(monitor,
                                        BUILD_RELINK_WORK)));

                        // Relinks the compiled units with debugging off into the release path, so
                        // the release SWF needs no second compile; its progress uses the remaining
                        // 2 units.
                        buildResult = m_builder.releaseLink(releaseFile
                                .getLocation().toOSString());
                    }
                    else
                    {
                        // Writes directly into release SWF
                        buildResult = m_builder.buildRelease(
                                releaseFile, !fullBuild);
                    }
                }
            }
            else
            {
                // Compile only
                buildResult = m_builder.compileOnly(!fullBuild);
            }

            // A negative value means a failed compile or link; results 0 and 1 both go on to
            // gather the report.
            if (buildResult < 0)
                return false;

            // gather embedded files
            Report report = m_builder.getReport();
            // Asset and source names from both the compiler and linker sections go into the
            // result's set, which drops duplicates.
            addEmbeddedFiles(result, report.getAssetNames(Report.COMPILER));
            addEmbeddedFiles(result, report.getAssetNames(Report.LINKER));
            addEmbeddedFiles(result, report.getSourceNames(Report.COMPILER));
            addEmbeddedFiles(result, report.getSourceNames(Report.LINKER));
            result.setReleaseSWFReport(report);
        }
        finally
        {
            // Closes the monitor even when a step throws.
            monitor.done();
        }

        return (buildResult >= 0);
    }
}
