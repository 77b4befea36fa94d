package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IReport;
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
 * Internal <code>IBuilder</code> implementation that compiles Flex projects that are applications. This builder also
 * relinks and generates the report.
 * <p>
 * The points of customization for this class are:
 * <ul>
 * <li><code>ASApplicationBuilder.BuildReport</code> - This class that contains the report data.</li>
 * <li><code>ASApplicationBuilder.MyBuilder</code> - This class performs the build and relink.</li>
 * </ul>
 */
public class ASApplicationBuilder extends ASBuilder implements IBuilder
{
    /**
     * Application builder that performs the compile, build and release relink.
     */
    protected static class MyBuilder extends BuilderApplication
    {
        public MyBuilder(final File config) throws FileNotFoundException
        {
            super(config);
        }

        /**
         * Relink output SWF. This performs the <code>link()</code> process of compilation.
         * 
         * @param outputFile the full path and filename
         * @return 1 if the operation was successful, -1 if there was an error
         * @throws IOException - if a problem happens writing to the outputFile
         * @see flex2.tools.oem.Application#link(OutputStream)
         */
        public long releaseLink(final String outputFile) throws IOException
        {
            // Debugging is switched off only for the duration of this link; the finally block
            // always turns it back on, so later debug builds through this builder are unaffected
            // even if linking throws.
            final Configuration config = getConfiguration();
            OutputStream outputStream = null;

            try
            {
                // Disable debugging.
                config.enableDebugging(false, ""); //$NON-NLS-1$
                // The configuration is applied again after changing it, so the link step picks up
                // the disabled debugging.
                setConfiguration(config);

                // Create parent folders.
                final File parent = new Path(outputFile).removeLastSegments(1).toFile();
                // The output may go to a folder that does not exist yet; mkdirs creates every
                // missing ancestor, and its result is not checked.
                if (!parent.exists())
                {
                    parent.mkdirs();
                }

                outputStream = new FileOutputStream(outputFile);
                // Any positive byte count from link() counts as success and becomes 1; zero or a
                // negative count becomes -1.
                return link(outputStream) > 0 ? 1 : -1;
            }
            finally
            {
                // Enable debugging
                config.enableDebugging(true, ""); //$NON-NLS-1$
                // This runs even when link() fails, so the builder is never left in release mode.
                setConfiguration(config);

                // Close the output stream that was used in linking.
                if (outputStream != null)
                {
                    // The stream is closed after debugging is turned back on; if the close throws,
                    // the restore has already happened.
                    outputStream.close();
                }
            }
        }

        /**
         * Compiles debug SWF if necessary and generates report.
         * 
         * @param forceRecompile always compile sources
         * @param disableDebugging disables debugging during compilation
         * @return the result of <code>compile()</code>
         */
        public long compileOnly(final boolean forceRecompile, final boolean disableDebugging)
        {
            // The same Configuration object is changed and then applied again in both directions,
            // so the before and after states stay matched.
            final Configuration config = getConfiguration();
            try
            {
                if (disableDebugging)
                {
                    config.enableDebugging(false, ""); //$NON-NLS-1$
                    setConfiguration(config);
                }

                // forceRecompile is inverted because compile() takes an "incremental" flag:
                // forcing a recompile means a non-incremental compile.
                return compile(!forceRecompile);
            }
            finally
            {
                // Enable debugging
                if (disableDebugging)
                {
                    config.enableDebugging(true, ""); //$NON-NLS-1$
                    setConfiguration(config);
                }
            }
        }

        /**
         * Builds debug SWF and generates report.
         * 
         * @param incremental compile incrementally
         * @return 1 if the SWF was linked, 0 if it was up to date, -1 if there was an error
         * @throws IOException if a problem happens writing to the output file
         */
        public long mybuild(final boolean incremental) throws IOException
        {
            // Without an output file nothing can be linked, so this returns -1 without compiling.
            if (this.getOutput() != null)
            {
                OutputStream out = null;

                try
                {
                    final int result = compile(incremental);
                    DebugInfoPrinter.getInstance().log("compile() returned: " + result); //$NON-NLS-1$

                    // A zero result means nothing changed. Linking is skipped only if the SWF is
                    // already on disk; if the file was deleted, it is linked again.
                    if (result == 0 && this.getOutput().exists())
                        return 0;
                    else if (result < 0)
                        return -1;

                    // This is reached only when compile() returned a positive value, or returned 0
                    // with the output file missing.
                    out = new BufferedOutputStream(new FileOutputStream(this.getOutput()));
                    final long size = link(out);
                    out.flush();
                    if (size <= 0)
                        return -1;
                    assert size > 0;
                }
                catch (final RuntimeException re)
                {
                    // On an unexpected runtime failure the builder's state is cleaned before
                    // rethrowing, so the next build does not reuse partial results.
                    clean();
                    throw re;
                }
                finally
                {
                    if (out != null)
                    {
                        try
                        {
                            // Close failures are ignored so that they never hide the result or the
                            // exception from the try block.
                            out.close();
                        }
                        catch (final Exception e)
                        {
                            // ignore
                        }
                    }
                }
                // Reached only after a link; an IOException during linking propagates instead.
                return 1;
            }
            return -1;
        }
    }

    private MyBuilder m_builder;

    protected BuildReport m_report;

    /**
     * Compile and relink shares add up to the total: 18 + 2 = 20 progress units.
     */
    protected static final int BUILD_TOTAL_WORK = 20;
    protected static final int BUILD_COMPILE_WORK = 18;
    protected static final int BUILD_RELINK_WORK = 2;

    /**
     * @see com.adobe.flexbuilder.multisdk.compiler.internal.ASBuilder#setup(com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig)
     */
    @Override
    public void setup(final IBuilderSetupConfig setupData) throws FileNotFoundException
    {
        super.setup(setupData);

        // Create internal builder.
        final File f = new File(setupData.getTargetFile().getLocation().toOSString());
        // The internal builder is created from the target file's OS path, so setup must run before
        // build, getBuilder or dispose.
        m_builder = new MyBuilder(f);

        // Apply settings.
        applySettings(m_builder, false, setupData);
    }

    /**
     * @see com.adobe.flexbuilder.multisdk.compiler.internal.ASBuilder#dispose()
     */
    @Override
    public synchronized void dispose()
    {
        super.dispose();

        // Flex 4.5 or newer - clear the application cache.
        if (m_flexSDK != null && m_flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0 && m_builder.getApplicationCache() != null)
        {
            m_builder.getApplicationCache().clear();
        }

        // Cleanup builder references.
        m_builder.setOutput(null);
        m_builder.clean();
        m_builder = null;
        m_targetFile = null;
    }

    /**
     * @see com.adobe.flexbuilder.multisdk.compiler.internal.ASBuilder#getBuilder()
     */
    @Override
    public Builder getBuilder()
    {
        return m_builder;
    }

    /**
     * Returns the internal application builder.
     */
    protected MyBuilder getASBuilder()
    {
        return m_builder;
    }

    /**
     * Applications output their SWFs and HTML into the <code>generated</code> folder prior to the actual HTML wrapper
     * being used.
     * 
     * @see com.adobe.flexbuilder.multisdk.compiler.internal.ASBuilder#getGeneratedFolderPath()
     */
    @Override
    protected IPath getGeneratedFolderPath()
    {
        // For a target "src/Main.mxml", this gives "src/generated".
        return m_targetFile.getFullPath().removeLastSegments(1).append("generated"); //$NON-NLS-1$
    }

    /**
     * HTML wrappers are generated for applications.
     * 
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#needsHtml()
     */
    @Override
    public boolean needsHtml()
    {
        return true;
    }

    /**
     * @see com.adobe.flexbuilder.project.compiler.IBuilder
     *      #build(IFile, CompileResult, IProblemManager, boolean, IProgressMonitor, IFile, IFile, Map)
     * @see flex2.tools.oem.Build
     * @see flex2.tools.oem.Application
     */
    @Override
    public synchronized boolean build(final IFile targetFile, final CompileResult result,
        final IProblemManager problemManager, final boolean forceRecompile, final IProgressMonitor monitor,
        final IFile outputDebugSWF, final IFile outputReleaseSWF, final Map<IFile, String[]> definitions)
        throws IOException
    {
        long buildResult = -1;
        // This stays false unless only a release SWF is requested on SDK 4.5 or newer.
        boolean disableDebugging = false;

        // Set progress monitor and begin compilation.
        monitor.beginTask(null, BUILD_TOTAL_WORK);
        try
        {
            // Compilation
            m_builder.setLogger(new MyLogger(m_asProject, m_targetFile, problemManager));
            // The compile step reports progress into its 18 of the 20 units.
            m_builder.setProgressMeter(new MyProgressMeter(new SubProgressMonitor(monitor, BUILD_COMPILE_WORK)));
            // With no outputs requested, only a compile runs; its result still decides whether
            // processReport runs.
            if (outputDebugSWF == null && outputReleaseSWF == null)
            {
                // Compile only, do not link.
                buildResult = m_builder.compileOnly(forceRecompile, disableDebugging);
            }
            else
            {
                // Compile and possibly link.
                if (outputDebugSWF != null)
                {
                    // Debug SWF to same place.
                    m_builder.setOutput(outputDebugSWF.getLocation().toFile());
                    // Folders are created before mybuild, which opens the output stream directly.
                    createParentFolders(outputDebugSWF);
                    // The debug SWF is built incrementally unless a recompile is forced.
                    buildResult = m_builder.mybuild(!forceRecompile);
                }
                else
                {
                    if (m_flexSDK != null && m_flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
                    {
                        // Flex 4.5 or newer - compile without debugging.
                        disableDebugging = true;
                    }
                    // Without a debug output, sources are only compiled here; the release SWF is
                    // produced by the relink below.
                    buildResult = m_builder.compileOnly(forceRecompile, disableDebugging);
                }

                // Relink the release SWF and save off the report.
                if (buildResult > 0)
                {
                    if (outputReleaseSWF != null)
                    {
                        m_builder.setProgressMeter(new MyProgressMeter(new SubProgressMonitor(monitor, BUILD_RELINK_WORK)));
                        // After a relink, buildResult reflects the link outcome (1 or -1) rather
                        // than the compile result.
                        buildResult = m_builder.releaseLink(outputReleaseSWF.getLocation().toOSString());
                    }

                    // Get report and set options.
                    final Report report = m_builder.getReport();
                    m_report = new BuildReport(report);

                    // Save off debug report information.
                    final MovieProperties p = createMoviePropertiesFromReport(report);
                    result.setDebugSWFReport(p);
                }
            }

            // Post-compilation actions.
            if (buildResult >= 0)
            {
                // This also runs when the build was up to date (0), so the release report is
                // filled from the builder's current report.
                processReport(result);
            }
        }
        finally
        {
            monitor.done();
        }

        // Both 0 (up to date) and 1 count as a successful build.
        if (buildResult >= 0)
            return true;
        else
            return false;
    }

    /**
     * Returns the build report with the results of this build.
     * 
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#getReport()
     */
    @Override
    public IReport getReport()
    {
        return m_report;
    }

    /**
     * Creates the parent folders of the given file if they don't exist.
     */
    protected void createParentFolders(final IFile file)
    {
        final File folder = file.getLocation().removeLastSegments(1).toFile();
        if (!folder.exists())
        {
            folder.mkdirs();
        }
    }

    /**
     * Processes the <code>Report</code> of the internal builder.
     * 
     * @param result the compile result object that holds the <code>MovieProperties</code>
     */
    protected void processReport(final CompileResult result)
    {
        final Report report = m_builder.getReport();

        // Assets and sources from both the compiler and the linker phases are recorded as embedded
        // files.
        addEmbeddedFiles(result, report.getAssetNames(Report.COMPILER));
        addEmbeddedFiles(result, report.getAssetNames(Report.LINKER));
        addEmbeddedFiles(result, report.getSourceNames(Report.COMPILER));
        addEmbeddedFiles(result, report.getSourceNames(Report.LINKER));

        final MovieProperties movieProperties = createMoviePropertiesFromReport(report);

        result.setReleaseSWFReport(movieProperties);

        // Add library SWCs.
        result.addLibrarySwcs(report.getLibraryNames(Report.COMPILER));
    }

    /**
     * Creates and populates a <code>MovieProperties</code> from a <code>Report</code>.
     * 
     * @see flex2.tools.oem.Report
     */
    protected MovieProperties createMoviePropertiesFromReport(final Report report)
    {
        final MovieProperties movieProperties = new MovieProperties();
        movieProperties.backgroundColor = report.getBackgroundColor();
        movieProperties.pageTitle = report.getPageTitle();
        movieProperties.width = report.getWidth();
        movieProperties.height = report.getHeight();
        movieProperties.widthPercent = report.getWidthPercent();
        movieProperties.heightPercent = report.getHeightPercent();
        movieProperties.definitions = getAllDefinitions(report);

        return movieProperties;
    }

    /**
     * Gets all the definitions from all the frames from the application.
     * 
     * @param report the build report
     * @return an array of definition names throughout the application
     */
    protected String[] getAllDefinitions(final Report report)
    {
        final ArrayList<String> definitionsCol = new ArrayList<String>();

        // Frame numbers start at 1 and include the frame count itself.
        for (int i = 1; i <= report.getFrameCount(); i++)
        {
            final String[] dn = report.getDefinitionNames(i);
            // A frame may have no definitions; those frames are skipped.
            if (dn != null)
            {
                definitionsCol.addAll(Arrays.asList(dn));
            }
        }

        return definitionsCol.toArray(new String[definitionsCol.size()]);
    }
}
