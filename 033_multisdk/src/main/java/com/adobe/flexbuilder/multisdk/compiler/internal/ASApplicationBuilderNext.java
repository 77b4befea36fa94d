/*
 * Compiles an application's root source file into a SWF through a compiler project's SWF target,
 * optionally writes the SWF file, and records what the build produced. build derives the shared
 * targetSettings field from the project settings and then takes one of three paths into buildSWF:
 * compile only, debug output with optimization off, or release output with debugging off. buildSWF
 * works out the root class name, builds the SWF, fails when a source reachable from the root
 * embeds the output SWF, and writes the file only when there are no errors. On success the target
 * report stored in CompileResult feeds BuildReportNext and processReport, which copy embedded
 * files, library SWCs and movie properties into the result. buildSWF reads targetSettings, so
 * build must set it first.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import org.apache.flex.compiler.problems.ICompilerProblem;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.targets.ISWFTarget;
import org.apache.flex.compiler.targets.ITargetReport;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.swf.io.ISWFWriterFactory;
import org.apache.flex.swf.Header;
import org.apache.flex.swf.ISWF;
import org.apache.flex.swf.io.ISWFWriter;
import org.apache.flex.swf.io.SWFWriterAndSizeReporter;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IReport;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.compiler.internal.MovieProperties;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Internal builder implementation that compiles Flex projects that are applications using the Next
 * compiler. This builder also writes the SWF and generates the report.
 * <p>
 * The report data is held in <code>BuildReportNext</code>.
 */
public class ASApplicationBuilderNext extends ASBuilderNext
{
    /**
     * Only replaced after a successful build that produced a target report, so after a failed
     * build getReport still returns the previous build's report.
     */
    protected BuildReportNext m_report;

    /**
     * Total units passed to beginTask; buildSWF hands the same monitor to the SWF target's
     * progress monitor.
     */
    protected static final int BUILD_TOTAL_WORK = 20;
    protected static final int BUILD_COMPILE_WORK = 18;
    protected static final int BUILD_RELINK_WORK = 2;

    /**
     * @see com.adobe.flexbuilder.project.compiler.IBuilder
     *      #build(IFile, CompileResult, IProblemManager, boolean, IProgressMonitor, IFile, IFile, Map)
     */
    @Override
    public synchronized boolean build(final IFile targetFile, final CompileResult result,
        final IProblemManager problemManager, final boolean forceRecompile, final IProgressMonitor monitor,
        final IFile outputDebugSWF, final IFile outputReleaseSWF, final Map<IFile, String[]> definitions)
        throws IOException
    {
        // The telemetry password from the setup data is copied onto these settings before target
        // settings are derived; a null clone skips this and is passed to getTargetSettings as is.
        IMutableActionScriptProjectSettings projectSettingsClone = m_asProject.getProjectSettingsClone();
        if (projectSettingsClone != null)
        {
            projectSettingsClone.setAdvancedTelemetryPassword(m_setupData.getAdvancedTelemetryPassword());
        }

        // Stored in a field that buildSWF reads; when it is null, build returns before beginTask,
        // so the monitor is never started or finished.
        targetSettings = getTargetSettings(m_setupData, projectSettingsClone, false);
        if (targetSettings == null)
        {
            return false;
        }

        boolean success = false;

        monitor.beginTask(null, BUILD_TOTAL_WORK);
        try
        {
            // Compile-only path: buildSWF gets no output file and compileOnly true, so no SWF is
            // written and m_report is left as it was, though processReport below still runs when a
            // target report exists.
            if (outputDebugSWF == null && outputReleaseSWF == null)
            {
                // Compile only, do not link.
                success = buildSWF(targetFile, result, null, m_asProject.getProject(), true, problemManager, monitor);
            }
            else
            {
                // Compile and possibly link.
                if (outputDebugSWF != null)
                {
                    // Debug SWF to same place.
                    createParentFolders(outputDebugSWF);
                    
                    if (targetSettings != null)
                    {
                        targetSettings.setIsOptimized(false);
                    }

                    // When both a debug and a release output are given, only this branch runs, so
                    // only the debug SWF is written.
                    success = buildSWF(targetFile, result, outputDebugSWF, m_asProject.getProject(), false, problemManager, monitor);
                }
                else if (outputReleaseSWF != null)
                {
                    if (targetSettings != null)
                    {
                        // Release output keeps the configured optimization but turns debugging off
                        // before the build.
                        targetSettings.setDebugEnabled(false);
                    }

                    success = buildSWF(targetFile, result, outputReleaseSWF, m_asProject.getProject(), false, problemManager, monitor);
                }

                // Save off build report.
                if (success && result.getTargetReport() != null)
                {
                    // The target report was stored in the result by buildSWF; the same report also
                    // becomes the release SWF report in processReport.
                    m_report = new BuildReportNext(result.getTargetReport(), m_asProject.getProject());

                    // Save off debug report information.
                    final MovieProperties p = createMoviePropertiesFromReport(result.getTargetReport());
                    result.setDebugSWFReport(p);
                }
            }

            // Post-compilation actions.
            if (success && result.getTargetReport() != null)
            {
                // Runs on every successful path that left a target report, the compile-only path
                // included.
                processReport(result);
            }
        }
        finally
        {
            // In finally so the monitor is finished even when buildSWF or createParentFolders
            // throws.
            monitor.done();
        }

        return success;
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
     * Applications output their SWF's and HTML into the <code>generated</code> folder prior to the actual HTML wrapper
     * being used.
     */
    @Override
    protected IPath getGeneratedFolderPath()
    {
        return m_targetFile.getFullPath().removeLastSegments(1).append("generated"); //$NON-NLS-1$
    }

    /**
     * Builds the SWF.
     * 
     * @param outputSWF the SWF file to write, or <code>null</code> when only compiling
     * @param compileOnly <code>true</code> to compile without writing the SWF.
     * @return <code>true</code> if building was successful.
     */
    protected boolean buildSWF(final IFile targetFile, final CompileResult result, final IFile outputSWF, final IProject project,
        final boolean compileOnly, final IProblemManager problemManager, final IProgressMonitor monitor)
    {
        com.adobe.flexbuilder.codemodel.project.IProject iProject = null;
        // The root class name is the file name without its extension, for example "Main.mxml"
        // gives "Main".
        String rootClassName = targetFile.getName();
        rootClassName = rootClassName.substring(0, rootClassName.lastIndexOf('.'));
        final String targetFilePath = targetFile.getLocation().toOSString();

        // The code-model project and its package lookup are read while holding the code-model
        // lock.
        synchronized (CMFactory.getLockObject())
        {
            iProject = CMFactory.getManager().getProjectFor(project.getProject().getLocation());

            IFileNode fileNode = iProject.findFileNodeInProject(targetFile.getLocation());
            // The package prefix is added only when the file is found in the project and its
            // package is not empty; for package "app.ui" the name becomes "app.ui.Main", while the
            // default package leaves "Main".
            if (fileNode != null)
            {
                final String packageName = iProject.getPackageNameForFileName(targetFilePath);
                if (packageName != null && packageName.length() > 0)
                {
                    rootClassName = packageName + "." + rootClassName;
                }
            }
        }

        final ICompilerProject compilerProject = iProject.getCompilerProject();

        ArrayList<ICompilerProblem> problemsBuildingResult = new ArrayList<ICompilerProblem>(0);

        try
        {            
            // Root file and class must be on the settings before the target is created from them.
            targetSettings.setRootFilename(targetFilePath);
            targetSettings.setRootClassName(rootClassName);
            
            final ISWFTarget swfTarget = compilerProject.createSWFTarget(targetSettings, new TargetProgressMonitor(monitor));
            
            // doneBuilding sits in the inner finally so the workspace leaves the building state
            // even when build returns null or throws.
            compilerProject.getWorkspace().startBuilding();
            final ISWF swf;
            try
            {   
                // Build problems are gathered in this list; a null SWF returns false, and the
                // outer finally still records the build time and logs problems.
                swf = swfTarget.build(problemsBuildingResult);
                if (swf == null)
                    return false;

                // The report is recorded before the cyclic check, so it stays in the result even
                // if that check then fails.
                final ITargetReport targetReport = swfTarget.getTargetReport();            
                result.setTargetReport(targetReport);
            }
            finally
            {
                compilerProject.getWorkspace().doneBuilding();
            }
            
            assert (swf != null);
            
            Collection<String> affectedFiles = new HashSet<String>();
            // Holds file names already visited so the recursive walk ends on cycles in the
            // dependency graph.
            Set<String> guard = new HashSet<String>();
            Collection<ICompilationUnit> compilationUnits = compilerProject.getWorkspace().getCompilationUnits(targetFilePath, compilerProject);

            boolean hasCyclicDependency = false;
            
            // Sources that embed the output SWF form a cyclic dependency.
            if (outputSWF != null && compilationUnits.size() > 0)
            {
                // Only the first compilation unit found for the root file is used as the start of
                // the walk.
                ICompilationUnit item = compilationUnits.iterator().next();

                // Collects every reachable ActionScript unit that embeds the output SWF path;
                // writing that SWF would change an input of its own build.
                calculateAffectedFiles(compilerProject, item, affectedFiles, outputSWF.getLocation().toOSString(), guard);

                Iterator<String> it = affectedFiles.iterator();

                while (it.hasNext())
                {
                    String fileName = it.next();

                    hasCyclicDependency = true;
                                    
                    // One error is logged for each affected file, naming the root file and the
                    // source that embeds the output.
                    final Problem problem =
                        new Problem(ProblemSeverity.ERROR, ProblemType.COMPILER_PROBLEM, project, targetFile, Problem.EMPTY_RESOURCE_ARRAY,
                            targetFile.getLocation(), -1, -1, targetFilePath + " " + Messages.getString("ASApplicationBuilderNext.cyclicDependencyError") + " " + fileName, null, (String)null); //$NON-NLS-1$ //$NON-NLS-2$
                    problemManager.logProblem(problem);
                }
            }

            if (hasCyclicDependency)
            {
                return false;
            }

            // Build problems join problemQuery; any error there skips the write below, yet the
            // method still reaches the true return.
            problemQuery.addAll(problemsBuildingResult);

            // Link the output SWF and create the SWF file.
            if (swf != null && !compileOnly && !problemQuery.hasErrors())
            {
                // The factory depends on whether a size report is configured, so the same writer
                // also produces that report.
                ISWFWriterFactory writerFactory = SWFWriterAndSizeReporter.getSWFWriterFactory(targetSettings.getSizeReport());
                
                // Compression is chosen from the compression setting, the SWF version and the
                // debug flag together.
                Header.Compression compression = Header.decideCompression(targetSettings.useCompression(),
                    targetSettings.getSWFVersion(), targetSettings.isDebugEnabled());
                
                // The writer gets the debug and telemetry flags so the written SWF matches the
                // settings the target was built with.
                ISWFWriter writer = writerFactory.createSWFWriter(swf, compression, targetSettings.isDebugEnabled(), targetSettings.isTelemetryEnabled());

                OutputStream out = new BufferedOutputStream(new FileOutputStream(outputSWF.getLocation().toFile()));
                
                try
                {
                    // The writer is closed in finally even when writing or flushing fails.
                    writer.writeTo(out);
                    out.flush();
                    out.close();
                }
                finally
                {
                    writer.close();
                }
            }
        }
        catch (final InterruptedException e)
        {
            // Each exception is logged to the plugin log and turned into a false result; the
            // finally block still runs.
            FlexProjectCore.log(e.getLocalizedMessage(), e);
            return false;
        }
        catch (final IOException e)
        {
            FlexProjectCore.log(e.getLocalizedMessage(), e);
            return false;
        }
        catch (final Exception e)
        {
            FlexProjectCore.log(e.getLocalizedMessage(), e);
            return false;
        }
        finally
        {
            // Update the build time of the project.
            BuilderManager.setBuildTime(project.getProject());
            
            // Problems are passed to the problem manager only when the build itself reported some.
            if (problemsBuildingResult.size() > 0)
            {
                logProblems(problemManager, project, m_targetFile);
            }
        }

        return true;
    }

    /**
     * Depth-first walk over direct dependencies from a unit, adding each visited unit whose embeds
     * include the output SWF; for example if Main.as depends on Logo.as and Logo.as embeds the
     * output path, Logo.as is added.
     */
    private void calculateAffectedFiles(ICompilerProject compilerProject, ICompilationUnit unit, Collection<String> affectedFiles, String outputSWFPath,
        Set<String> guard)
    {
        // Non-ActionScript units end the walk at that point, so their dependencies are not
        // followed.
        if (unit.getCompilationUnitType() != ICompilationUnit.UnitType.AS_UNIT)
        {
            return;
        }
        
        // Units already in the guard are skipped, which keeps shared and circular dependencies
        // from being walked twice.
        if (guard.contains(unit.getAbsoluteFilename()))
        {
            return;
        }
        
        guard.add(unit.getAbsoluteFilename());
        
        Collection<String> embeddedFilenames = unit.getEmbeddedFilenames();

        Iterator<String> it = embeddedFilenames.iterator();

        while (it.hasNext())
        {
            String fileName = it.next();

            // An exact string comparison against the OS path of the output, so a path written in
            // another form does not match.
            if (fileName.equals(outputSWFPath))
            {
                affectedFiles.add(unit.getAbsoluteFilename());
            }
        }

        Set<ICompilationUnit> dependencies = compilerProject.getDirectDependencies(unit);

        Iterator<ICompilationUnit> iter = dependencies.iterator();

        while (iter.hasNext())
        {
            ICompilationUnit item = iter.next();

            calculateAffectedFiles(compilerProject, item, affectedFiles, outputSWFPath, guard);
        }
    }

    /**
     * Creates the parent folders of the given file if they don't exist.
     */
    protected void createParentFolders(final IFile file)
    {
        // Uses the parent of the file's file-system location; mkdirs creates every missing folder
        // along the way.
        final File folder = file.getLocation().removeLastSegments(1).toFile();
        if (!folder.exists())
        {
            folder.mkdirs();
        }
    }

    /**
     * Processes the <code>ITargetReport</code>.
     * 
     * @param result the compile result object that holds the <code>MovieProperties</code>
     */
    protected void processReport(final CompileResult result)
    {
        // Assumes a target report is present, which build checks before calling.
        final ITargetReport report = result.getTargetReport();

        // Asset and source names are both added as embedded files of the result.
        addEmbeddedFiles(result, report.getAssetNames());
        addEmbeddedFiles(result, report.getSourceNames());

        final MovieProperties movieProperties = createMoviePropertiesFromReport(report);

        result.setReleaseSWFReport(movieProperties);

        // Add library SWCs.
        result.addLibrarySwcs(report.getLibraryNames().toArray(new String[0]));
    }

    /**
     * Creates and populates a <code>MovieProperties</code> from an <code>ITargetReport</code>.
     * 
     * @param report the build report
     * @return <code>MovieProperties</code> object describing the SWF
     */
    protected MovieProperties createMoviePropertiesFromReport(final ITargetReport report)
    {
        final MovieProperties movieProperties = new MovieProperties();
        
        try
        {
            // Integer.decode accepts forms such as "0xFFFFFF", "#FFFFFF" or decimal "16777215";
            // any exception, a null color included, leaves the field at its default.
            movieProperties.backgroundColor = Integer.decode(report.getBackgroundColor().toString());
        }
        catch(Exception e)
        {
            // keep the default background color
        }
                
        movieProperties.pageTitle = report.getPageTitle();
        movieProperties.width = report.getWidth();
        movieProperties.height = report.getHeight();
        movieProperties.widthPercent = report.getWidthPercent();
        movieProperties.heightPercent = report.getHeightPercent();
        // Definition names come from the report as one collection rather than frame by frame.
        movieProperties.definitions = report.getDefinitionNames().toArray(new String[0]);

        return movieProperties;
    }
    
}
