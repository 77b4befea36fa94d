package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IReport;
import com.adobe.flexbuilder.project.compiler.NotCompiledFilesRepository;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.compiler.internal.DebugInfoPrinter;
import com.adobe.flexbuilder.project.compiler.internal.MovieProperties;

import flex2.tools.flexbuilder.BuilderApplication;
import flex2.tools.oem.Builder;
import flex2.tools.oem.Configuration;
import flex2.tools.oem.Report;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * The Class ASApplicationBuilder. This builds one file within a larger project.
 */
public class ASApplicationBuilder extends ASBuilder implements IBuilder
{
    /**
     * Setup the builder
     */
    @Override
    public void setup(IBuilderSetupConfig setupData) throws FileNotFoundException
    {
        // The base setup runs first so that the SDK, project and target fields used by
        // applySettings are already in place.
        super.setup(setupData);

        // Create our internal builder instance
        File targetFile = new File(setupData.getTargetFile().getLocation().toOSString());

        m_builder = new MyBuilder(targetFile);
        applySettings(m_builder, false, setupData);
    }

    /**
     * Cleanup any resources being held by the compiler. Call will also happen during shutdown
     */
    @Override
    public synchronized void dispose()
    {
        super.dispose();

        // The application cache is only looked for on SDK 4.5.0 or later; with no SDK known the
        // cache is left alone.
        if ((m_flexSDK != null) && (m_flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0))
        {
            if (m_builder.getApplicationCache() != null)
            {
                m_builder.getApplicationCache().clear();
            }
        }

        // Output is cleared and the builder cleaned before the reference is dropped, so after
        // dispose both the builder and the target file are null and this instance cannot build
        // again without a new setup.
        m_builder.setOutput(null);
        m_builder.clean();
        m_builder = null;
        m_targetFile = null;
    }

    /**
     * Return the internal builder instance
     */
    @Override
    public Builder getBuilder()
    {
        return m_builder;
    }

    /**
     * Return the internal builder instance (flex specific)
     */
    protected MyBuilder getASBuilder()
    {
        return m_builder;
    }

    // The total amount of work needed to build this item
    protected static final int BUILD_TOTAL_WORK = 20;

    // Breakdown of the work into the various phases
    protected static final int BUILD_COMPILE_WORK = 18;
    /**
     * BUILD_COMPILE_WORK plus BUILD_RELINK_WORK equals BUILD_TOTAL_WORK (18 + 2 = 20), so the
     * monitor reaches its total only when the release relink runs.
     */
    protected static final int BUILD_RELINK_WORK = 2;

    /**
     * Path to the generated files
     */
    @Override
    protected IPath getGeneratedFolderPath()
    {
        // For a target at /proj/src/Main.mxml this gives /proj/src/generated, next to the target
        // file.
        return m_targetFile.getFullPath().removeLastSegments(1).append("generated");
    }

    /**
     * Do we need to generate an html template
     */
    public boolean needsHtml()
    {
        return true;
    }

    /**
     * Perform the build
     */
    @Override
    public synchronized boolean build(
            CompileResult result,
            IProblemManager problemManager,
            boolean forceRecompile,
            IProgressMonitor monitor,
            IFile outputDebugSWF,
            IFile outputReleaseSWF,
            Map<IFile, String[]> definitions) throws IOException
    {
        // Compile the file
        long buildResult = -1;

        // monitor.done() in the finally block closes this task even when a compile or link step
        // throws.
        monitor.beginTask(null, BUILD_TOTAL_WORK);
        try
        {
            // Log any errors and warnings
            m_builder.setLogger(new MyLogger(m_asProject, m_targetFile, problemManager));

            // Setup the monitor (we want to keep it consistent throughout this item)
            m_builder.setProgressMeter(new MyProgressMeter(new SubProgressMonitor(
                    monitor,
                    BUILD_COMPILE_WORK)));

            // Normal case: compile and link
            if ((outputDebugSWF != null) || (outputReleaseSWF != null))
            {
                if (outputDebugSWF != null)
                {
                    // mybuild will run (or skip) the compile
                    m_builder.setOutput(outputDebugSWF.getLocation().toFile());
                    createParentFolders(outputDebugSWF);
                    // With forceRecompile false the compile is incremental, and mybuild may return
                    // 0 to mean the link was skipped because the output already exists.
                    buildResult = m_builder.mybuild(!forceRecompile);
                }
                else
                {
                    // No debug info
                    boolean disableDebugging = false;
                    // Debugging is turned off for this compile only on SDK 4.5.0 or later, since
                    // no debug SWF is wanted; older SDKs compile with the configured debug
                    // settings.
                    if ((m_flexSDK != null) && (m_flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0))
                    {
                        disableDebugging = true;
                    }

                    buildResult = m_builder.compileOnly(forceRecompile, disableDebugging);
                }

                // Release link step (links without debug information)
                if (buildResult > 0)
                {
                    // A buildResult of 0 (link skipped) also skips this block, so the release SWF
                    // is not relinked and m_report is not refreshed.
                    if (outputReleaseSWF != null)
                    {
                        m_builder.setProgressMeter(new MyProgressMeter(new SubProgressMonitor(monitor, BUILD_RELINK_WORK)));
                        // The release link reuses the compiled state from the step above, so it
                        // must come after a successful compile or build.
                        buildResult = m_builder.releaseLink(outputReleaseSWF.getLocation().toOSString());
                    }

                    Report report = m_builder.getReport();
                    m_report = new BuildReport(report); // This is cached

                    MovieProperties movieProperties = createMoviePropertiesFromReport(report);
                    result.setDebugSWFReport(movieProperties);
                }
            }
            else
            {
                // No output requested: compile only
                buildResult = m_builder.compileOnly(forceRecompile, false);
            }

            // Reports are processed on 0 as well as 1, so an up-to-date build still fills in the
            // result.
            if (buildResult >= 0)
            {
                processReport(result);
            }
        }
        finally
        {
            monitor.done();
        }

        if (buildResult >= 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Return the compile, link or build report
     */
    public IReport getReport()
    {
        return m_report;
    }

    /**
     * Create parent folders
     */
    protected void createParentFolders(IFile file)
    {
        // Only the folder is created, in the file system; the workspace is not refreshed here.
        File folder = file.getLocation().removeLastSegments(1).toFile();
        if (!folder.exists())
        {
            folder.mkdirs();
        }
    }

    /**
     * Process the compile result information and create a report
     */
    protected void processReport(CompileResult result)
    {
        // Only called if there were no problems
        Report report = m_builder.getReport();

        // Assets and sources from both the compiler and the linker phases are recorded as embedded
        // files.
        addEmbeddedFiles(result, report.getAssetNames(Report.COMPILER));
        addEmbeddedFiles(result, report.getAssetNames(Report.LINKER));

        addEmbeddedFiles(result, report.getSourceNames(Report.COMPILER));
        addEmbeddedFiles(result, report.getSourceNames(Report.LINKER));

        // Extract the content from the compile
        MovieProperties movieProperties = createMoviePropertiesFromReport(report);

        result.setReleaseSWFReport(movieProperties);

        result.addLibrarySwcs(report.getLibraryNames(Report.COMPILER));

        // Collect all sources if requested
        if (NotCompiledFilesRepository.getInstance().getCollectCompilableFiles(m_asProject))
        {
            String[] list = report.getSourceNames(Report.COMPILER);
            NotCompiledFilesRepository.getInstance().addProjectSourceFiles(m_asProject, list);
        }
    }

    /**
     * Create the MoviePropertiesModel from the Report object
     */
    protected MovieProperties createMoviePropertiesFromReport(Report report)
    {
        MovieProperties movieProperties = new MovieProperties();
        movieProperties.backgroundColor = report.getBackgroundColor();
        movieProperties.pageTitle = report.getPageTitle();
        movieProperties.width = report.getWidth();
        movieProperties.height = report.getHeight();
        movieProperties.widthPercent = report.getWidthPercent();
        movieProperties.heightPercent = report.getHeightPercent();

        // Keep track of the various items
        movieProperties.definitions = getAllDefinitions(report);
        return movieProperties;
    }

    /**
     * Extract all definition names for a report
     */
    protected String[] getAllDefinitions(Report report)
    {
        ArrayList<String> definitionsCol = new ArrayList<String>();
        // Frame numbers run from 1 to getFrameCount() inclusive; frames with no definitions return
        // null and are skipped, and zero frames give an empty array.
        for (int i = 1; i <= report.getFrameCount(); i++)
        {
            // extract any definition-specific information from the report
            String[] definitionNames = report.getDefinitionNames(i);
            if (definitionNames != null)
            {
                definitionsCol.addAll(Arrays.asList(definitionNames));
            }
        }
        return definitionsCol.toArray(new String[definitionsCol.size()]);
    }

    /** The builder for this build. */
    private MyBuilder m_builder;
    protected BuildReport m_report;

    /**
     * The internal AS3 builder
     */
    protected static class MyBuilder extends BuilderApplication
    {
        public MyBuilder(File file) throws FileNotFoundException
        {
            super(file);
        }

        /**
         * Link. Output only. This api should only be used for a build that has aready completed a full build!
         */
        public long releaseLink(String outputFile) throws IOException
        {
            Configuration config = getConfiguration();
            OutputStream outputStream = null;

            try
            {
                // Debugging is turned off only for this link and is turned back on in the finally
                // block, even if the link throws.
                config.enableDebugging(false, ""); // Turn off all debugging
                setConfiguration(config);

                File parent = new Path(outputFile).removeLastSegments(1).toFile();
                if (!parent.exists())
                {
                    parent.mkdirs();
                }
                outputStream = new java.io.FileOutputStream(outputFile);

                // Any positive link result maps to 1 and anything else to -1.
                return (link(outputStream) > 0) ? 1 : -1;
            }
            finally
            {
                // Restore config
                config.enableDebugging(true, ""); // Restore
                setConfiguration(config);

                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
        }

        public long compileOnly(boolean forceRecompile, boolean disableDebugging)
        {
            Configuration config = getConfiguration();

            try
            {
                if (disableDebugging)
                {
                    config.enableDebugging(false, ""); // Turn off all debugging
                    setConfiguration(config);
                }

                // The compiler's flag means "incremental", hence the negation of forceRecompile.
                return compile(!forceRecompile);
            }
            finally
            {
                if (disableDebugging)
                {
                    config.enableDebugging(true, ""); // Restore
                    setConfiguration(config);
                }
            }
        }

        public long mybuild(boolean incremental) throws IOException
        {
            // Without an output file set, nothing is compiled and -1 is returned.
            if (getOutput() != null)
            {
                BufferedOutputStream out = null;
                try
                {
                    int result = compile(incremental);
                    DebugInfoPrinter.getInstance().log("compile() returned: " + result); //$NON-NLS-1$

                    // A result of 0 with an existing output means the SWF is current; if the
                    // output is missing, the link still runs.
                    if (result == 0 && getOutput().exists())
                    {
                        // Nothing was recompiled and the output already exists: skip the link
                        return 0;
                    }

                    if (result < 0)
                    {
                        return -1;
                    }

                    out = new BufferedOutputStream(new FileOutputStream(getOutput()));
                    long result2 = link(out);
                    out.flush();
                    if (result2 <= 0)
                    {
                        return -1;
                    }

                    assert result2 > 0;
                }
                catch (RuntimeException re)
                {
                    // On a runtime failure the builder is cleaned so the next build does not reuse
                    // a half-finished state, and the exception is rethrown.
                    clean();
                    throw re;
                }
                finally
                {
                    if (out != null)
                    {
                        try
                        {
                            // Errors from close are ignored so that they do not hide the result of
                            // the compile or link.
                            out.close();
                        }
                        catch (Exception ioe)
                        {
                        }
                    }
                }
                return 1;
            }
            else
            {
                return -1;
            }
        }
    }
}
