package com.adobe.flexbuilder.multisdk.compiler.internal;

import org.apache.flex.compiler.config.Configurator;
import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.problems.ICompilerProblem;
import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.targets.ISWCTarget;
import org.apache.flex.compiler.targets.ITarget;
import org.apache.flex.compiler.targets.ITargetReport;
import org.apache.flex.compiler.workspaces.IWorkspace;
import org.apache.flex.swc.ISWC;
import org.apache.flex.swc.io.ISWCWriter;
import org.apache.flex.swc.io.SWCWriter;
import org.apache.flex.swf.io.SWFWriterAndSizeReporter;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IReport;
import com.adobe.flexbuilder.project.compiler.internal.BuildUtils;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Extends the basic ActionScript builder to add some support
 * for compiling library-level SWCs
 */
public class FlexLibraryBuilderNext extends ASBuilderNext
{
	/**
	 * The cast is only sound when setup data names a library project; a non-library project fails
	 * here with ClassCastException.
	 */
	@Override
	public void setup(IBuilderSetupConfig setupData) throws FileNotFoundException
	{
		super.setup(setupData);

		// Must follow super.setup, which fills m_asProject.
		m_libraryProject = (IFlexLibraryProject)m_asProject;
		m_releaseLibraryBuild = setupData.isReleaseLibraryBuild();
	}
	
	/**
	 * Return target type.
	 * 
	 * @return target type
	 */
	@Override
	protected ITarget.TargetType getTargetType()
	{
		return ITarget.TargetType.SWC;
	}
	
	/**
	 * Return compiler configuration options.
	 *
	 * @return org.apache.flex.compiler.config.Configurator.
	 */
	@Override
	protected Configurator getConfigurator()
	{
		Configurator config = super.getConfigurator();
		this.applySettings(config, m_setupData, (IFlexLibraryProjectSettings)m_asProject.getProjectSettings());
		return config;
	}

	/**
	 * Setup the project-level compiler flags that make sense for building a
	 * SWC: included classes, included files, the main source path and the
	 * output location.
	 *
	 * @param config org.apache.flex.compiler.config.Configurator.
	 * @param setupData the setup-level settings.
	 * @param settings the project-level settings.
	 */
	private void applySettings(Configurator config, IBuilderSetupConfig setupData, IFlexLibraryProjectSettings settings)
	{
		// Setup the collection for retrieving the class to include
		Collection<String> classes = new ArrayList<String>(1);
		// LinkedHashMap keeps the included files in the order the settings list them.
		Map<String, File> files = new LinkedHashMap<String, File>(1);

		// Add the classes to the library if we need to
		if (!settings.isIncludeAllClasses())
		{
			String includedClasses[] = settings.getIncludeClasses();
			for (int i = 0; i < includedClasses.length; ++i)
			{
				// An entry may carry a prefix before the first slash; only the text after it
				// reaches the compiler, so "a/b.C" becomes "b.C" and "b.C" is kept as is.
				int absoluteQualifiedNameIndex = includedClasses[i].indexOf('/');
				if (absoluteQualifiedNameIndex >= 0)
				{
					String actualClassName = includedClasses[i].substring(absoluteQualifiedNameIndex + 1);
					classes.add(actualClassName);
				}
				else
				{
					classes.add(includedClasses[i]);
				}
			}
		}

		// Add in files that need to be included
		Map<IPath, IPath> files_IPath = BuildUtils.resolveLinkedResources(m_libraryProject, settings.getIncludeFiles());
		// Keys are resolved locations on disk and values are the paths written into the SWC, so
		// each entry maps a SWC path to its source file.
		for (Map.Entry<IPath, IPath> entry : files_IPath.entrySet())
		{
			String s = entry.getValue().toString();
			File f = new File(entry.getKey().toOSString());
			files.put(s, f);
		}
		
		// Classes stay empty when all classes are included.
		config.setIncludeClasses(classes);
		config.setIncludeFiles(files);

        // Add the main build source directory to the source path.
        String sourceLocation = m_libraryProject.getMainSourceContainer().getLocation().toOSString();
        List<File> sourcePaths = new ArrayList<File>(1);
        sourcePaths.add(new File(sourceLocation));
        config.addSourcePath(sourcePaths);

        // Add output location.
        config.setOutput(new File(getOutputFile()));
	}

	/*
	 * 
	 *  ##########  Reports
	 * 
	 */
	
	/**
	 * Return the report from this builder.
	 *
	 * @return the report or null if no report generated.
	 */
	@Override
	public IReport getReport()
	{
		return m_report;
	}

	@Override
	public boolean needsHtml()
	{
		return false;
	}
	
	/*
	 * 
	 *  ##########  Compiler
	 * 
	 */
	
	@Override
	protected IPath getGeneratedFolderPath()
	{
		// Generated sources go in a "generated" folder beside the debug SWC.
		return m_libraryProject.getOutputDebugSWCFile().getFullPath().removeLastSegments(1).append("generated");
	}
	
	@Override
	protected synchronized boolean build(IFile targetFile, CompileResult result, IProblemManager problemManager,
			boolean forceRecompile, IProgressMonitor monitor, IFile outputDebugSWF, IFile outputReleaseSWF,
			Map<IFile, String[]> definitions) throws CoreException, IOException
	{
		// The true flag is what separates this from the module builder, which passes false; a null
		// result stops the build before any output is touched.
		targetSettings = getTargetSettings( m_setupData, m_asProject.getProjectSettings(), true );
		if( targetSettings == null )
			return false;
		
		// get the output location of the SWC
		IFile outputSWCFile = m_libraryProject.getOutputDebugSWCFile();
		
		// is this a release build?
		if( outputReleaseSWF != null && m_releaseLibraryBuild && targetSettings != null )
		{
			// set the release settings
			targetSettings.setDebugEnabled( false );
			// Release settings apply only when a release output is asked for and setup marked a
			// release library build; otherwise the debug settings stand.
			targetSettings.setIsOptimized( true );
		}

		// Build the SWC!
		boolean buildOk = buildSWC(result, m_libraryProject, problemManager, monitor);

		// If the build succeeded, make sure the new file shows up in the project
		if (buildOk)
		{
			// The SWC is written outside the workspace, so a refresh is needed before it can be
			// marked derived.
			outputSWCFile.refreshLocal(1, null);
			if (outputSWCFile.exists())
				outputSWCFile.setDerived(true);
		}

		// Now that the build is complete, let's update the size report
		if (result.getTargetReport() != null)
			m_report = new BuildReportNext(result.getTargetReport(),m_libraryProject.getProject());
		
		// processReport runs only after a successful build that produced a report.
		if(buildOk && result.getTargetReport() != null)
			processReport( result );
					
		return buildOk;
	}

	/**
	 * Build the SWC.
	 *
	 * @param result receives the target report of the build.
	 * @param project the library project being built.
	 * @param problemManager tracks the problems produced by the build.
	 * @param monitor the progress monitor.
	 *
	 * @return A boolean signifying whether we got a valid SWC back from the 
	 * compiler or not.
	 */
	private boolean buildSWC(
		CompileResult result, 
		IFlexLibraryProject project, 
		IProblemManager problemManager,
		IProgressMonitor monitor
	)
	{
		// Grab the lock object
		IProject iProject = null;
		// Project lookup in the code model is done under its shared lock.
		synchronized (CMFactory.getLockObject())
		{
			iProject = CMFactory.getManager().getProjectFor(project.getProject().getLocation());
		}
		IFlexProject compilerProject = iProject.getCompilerProject();
		
        ArrayList<ICompilerProblem> problemsBuildingResult = new ArrayList<ICompilerProblem>(0);
		try
        {
        	// The served compiler model adds the problems of the included sources to the problems
        	// of the project's current compile, which its client sets.
        	((CompilerProject) compilerProject).setProblems(problemsBuildingResult);
        	ISWCTarget swcTarget = compilerProject.createSWCTarget(targetSettings, new TargetProgressMonitor(monitor));
			// Every startBuilding is matched by doneBuilding in the finally below, even when build
			// throws or returns null.
			compilerProject.getWorkspace().startBuilding();
			ISWC swc;
	        try { 
	        	swc = swcTarget.build(problemsBuildingResult);
        		// Problems are added to the shared query before the null check, so a failed build
        		// still reports them.
        		problemQuery.addAll(problemsBuildingResult);
				if (swc == null) return false;
				
				// Report the results
				ITargetReport targetReport = swcTarget.getTargetReport();
				result.setTargetReport(targetReport);
			} finally {
				compilerProject.getWorkspace().doneBuilding();
			}
			assert(swc != null);

			// Errors from this or earlier steps stop the SWC from being written, even though a SWC
			// object came back.
			if (!problemQuery.hasErrors())
			{
				String outputFile = getOutputFile();
	            // Checked before writing so the workspace can be told whether the file changed or
	            // was added.
	            final boolean outputFileExists = new File(outputFile).exists();

	    		// Writing happens inside an idle state, always ended in the finally.
	    		compilerProject.getWorkspace().startIdleState();
	    		
	    		try
	            {
	                // Write the SWC file
	                ISWCWriter writer = new SWCWriter(outputFile, true, targetSettings.isDebugEnabled(), targetSettings.isTelemetryEnabled(), SWFWriterAndSizeReporter.getSWFWriterFactory(targetSettings.getSizeReport()));
	                writer.write(swc);
	                
	                // track the written SWC with the builder manager
	                BuilderManager.trackSWC(getOutputFile());
	                
	                // Tell the workspace that the output file was changed or added on disk.
	                if (outputFileExists)
	                    compilerProject.getWorkspace().fileChanged(new FileSpecification(outputFile));
	                else
	                    compilerProject.getWorkspace().fileAdded(new FileSpecification(outputFile));
	            }
	            finally
	            {
	            	compilerProject.getWorkspace().endIdleState(IWorkspace.NIL_COMPILATIONUNITS_TO_UPDATE);
	            }
	
	            return true;
			}
			else
				return false;
        }
		catch (InterruptedException ex) { FlexProjectCore.log(ex.getLocalizedMessage(), ex); return false; }
		catch (IOException ex) { FlexProjectCore.log(ex.getLocalizedMessage(), ex); return false; }
        catch (Exception ex) { FlexProjectCore.log(ex.getLocalizedMessage(), ex); return false; }
        finally
        {
            // Record the build time, and log the problems produced during
            // the build through the problem manager.
			BuilderManager.setBuildTime(project.getProject());
			// Problems are logged from the finally, so they show even after an exception.
			if (problemsBuildingResult.size() > 0)
			{
				logProblems(problemManager, project.getProject(), m_targetFile);
			}
        }
	}
	
	protected void processReport( CompileResult result )
	{
	}

	private String getOutputFile()
	{
		// Both debug and release builds write to the debug SWC location.
		return m_libraryProject.getOutputDebugSWCFile().getLocation().toOSString();
	}
	
	private IFlexLibraryProject m_libraryProject;
	
	private BuildReportNext m_report;
	
	/** Indicates if this build is for release or not **/
	private boolean m_releaseLibraryBuild;
}
