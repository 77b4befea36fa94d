package com.adobe.flexbuilder.multisdk.compiler.internal;

import org.apache.flex.compiler.clients.problems.ProblemFormatter;
import org.apache.flex.compiler.clients.problems.ProblemQuery;
import org.apache.flex.compiler.config.Configurator;
import org.apache.flex.compiler.problems.ICompilerProblem;
import org.apache.flex.compiler.problems.ProblemID;
import org.apache.flex.compiler.targets.ITarget;
import org.apache.flex.compiler.targets.ITargetProgressMonitor;
import org.apache.flex.compiler.targets.ITargetSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.compiler.internal.BuildUtils;
import com.adobe.flexbuilder.project.compiler.internal.BuilderUtils;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.compiler.internal.FlexIncrementalBuilder;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;

/**
 * The main implementation of the IBuilder interface.
 * 
 */
public abstract class ASBuilderNext implements IBuilder
{
    //--------------------------------------------------------------------------
    //
    //  Constants
    //
    //--------------------------------------------------------------------------
    
    /** Generated folder name for intermediate files */
    protected static final String GENERATED = "generated"; //$NON-NLS-1$    
    
    //--------------------------------------------------------------------------
    //
    //  Variables
    //
    //--------------------------------------------------------------------------
    
    /** The ActionScript project */
    protected IActionScriptProject m_asProject;
    
    /** The ActionScript target file */
    protected IFile m_targetFile;
    
    /** The Flash Builder Incremental Builder*/
    protected FlexIncrementalBuilder m_incrementalProjectBuilder;
    
    /** The version of the Flex SDK used */
    protected IFlexSDK m_flexSDK; 
    
    /** The set of SWCs for the project */
    protected Set<String> m_swcsUsed;
    
    /** The target settings */
    protected ApplicationTargetSettings targetSettings;
    
    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------
    
    /**
     * Constructor.
     */
    public ASBuilderNext()
    {
    }

    //--------------------------------------------------------------------------
    //
    //  Variables
    //
    //--------------------------------------------------------------------------
    
    /**
     * The builder setup data
     */
    protected IBuilderSetupConfig m_setupData;

    //--------------------------------------------------------------------------
    //
    //  Properties
    //
    //--------------------------------------------------------------------------

    /**
     * The problem query.
     */
    protected ProblemQuery problemQuery;
    
    /**
     * The problem manager.
     */
    protected IProblemManager m_problemManager;
    
    //--------------------------------------------------------------------------
    //
    //  Methods
    //
    //--------------------------------------------------------------------------

    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#validateCompilerArguments(java.lang.String, boolean)
     */
    public String validateCompilerArguments( String compilerArgumentString, boolean hasConfigFile )
    {
        // Validation goes to the shared static validator, so every Next builder checks arguments
        // the same way whatever its target type.
        return CompilerArgumentValidatorNext.validateCompilerArguments( compilerArgumentString, hasConfigFile );
    }
    
    /**
     * Build a target file.
     *  
     * @param targetFile the file to build
     * @param problemManager the problem manager
     * @param forceRecompile true to clean and rebuild
     * @param monitor the progress monitor
     * @return the compile result, or null if the build failed
     * @throws CoreException if the compile fails
     */
    public CompileResult build (  IFile targetFile,
            IProblemManager problemManager, boolean forceRecompile, IProgressMonitor monitor, 
            IFile outputDebugSWF, IFile outputReleaseSWF, Map<IFile, String[]> outputHtmlFiles )
        throws CoreException, IOException
    {
        // A product action indicator above 1 stops the build before anything is touched; it is
        // checked ahead of the monitor so it wins even when the user has not cancelled.
        if ( ASNBridge.getDefault().getProductActionIndicator() > 1 )
            throw new OperationCanceledException();
        
        // Cancelling here, before the read-only flags are cleared or any field is set, leaves the
        // outputs and the builder state as they were.
        if ( monitor.isCanceled() )
            throw new OperationCanceledException();
        
        // The manager is kept in a field so that subclass code and logProblems can reach it during
        // the abstract build.
        m_problemManager = problemManager;
        
        // remove read only flag before build
        BuildUtils.removeReadOnlyFlag( outputDebugSWF );
        // Both outputs are unlocked before the compile because the compiler writes over them; a
        // read-only SWF left from a previous build would make that write fail.
        BuildUtils.removeReadOnlyFlag( outputReleaseSWF );
        
        // The result is filled in by the subclass build and is only handed back when that build
        // reports success.
        CompileResult result = new CompileResult();
        boolean success = false;
        
        // Subclasses do the real compile; this wrapper only supplies the checks before it and the
        // refresh and flag reset after it.
        success = build( targetFile, result, problemManager, forceRecompile, monitor, 
                outputDebugSWF, outputReleaseSWF, outputHtmlFiles );
        
        //refresh of the generated folder so all the new intermediate files are visible in the project explorer
        final IPath generatedFolderPath = getGeneratedFolderPath();
        // The generated folder is refreshed whether the build succeeded or not, so intermediate
        // files from a failed build still appear in the workspace.
        IResource folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(generatedFolderPath);
        // getFolder returns a handle even for a folder that does not exist, so this check only
        // guards against a null handle; refreshing a missing folder is left to refreshLocal.
        if (folder!=null)
            folder.refreshLocal(IResource.DEPTH_INFINITE, null);
        
        // success in building without a failure
        if (success)
        {
            // The interrupted flag is only cleared on success; after a failure it stays as it was,
            // and a builder set up without an incremental builder skips this step.
            if ( m_incrementalProjectBuilder != null )
                m_incrementalProjectBuilder.setBuildInterrupted( false );
        }
        
        // Null signals failure to callers; problems for a failed build go through the problem
        // manager, not through the result.
        return success ? result : null;
    }
    
    @Override
    public void setup(IBuilderSetupConfig setupData) throws FileNotFoundException
    {
        // Setup only copies references out of the config; the configurator, settings and problem
        // query are built later, when getTargetSettings runs.
        m_setupData = setupData;
        m_asProject = setupData.getActionScriptProject();
        m_targetFile = setupData.getTargetFile();
        m_incrementalProjectBuilder = setupData.getIncrementalBuilder();
        m_flexSDK = setupData.getFlexSDK();
        m_swcsUsed = setupData.getSwcsUsed();
    }

    @Override
    public void dispose()
    {
        // Only the project and SWC set are released; the SDK, target file and incremental builder
        // references stay until the builder itself is dropped.
        m_asProject = null;
        m_swcsUsed = null;
    }
    
    /**
     * This builder keeps no state between sessions, so saving and loading do nothing.
     */
    @Override
    public void saveState() throws IOException
    {        
        
    }
    
    @Override
    public void loadState()
    { 
     
    }

    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#getCompilerVersion()
     */
    public String getCompilerVersion()
    {
        //implemented in the subclasses 
        return null;
    }

    /**
     * Log the problems to the specified problem manager
     * 
     * @param problemManager the problem manager
     * @param project the project where the problem occurred 
     * @param target the target where the problem occurred
     */
    protected void logProblems( IProblemManager problemManager, IProject project, IFile target )
    {
        // The query only exists after getSettingsFromConfigurator has run; if settings were never
        // fetched, no problems are logged.
        if ( problemQuery != null )
        {
            // Initial capacity 0 keeps a clean build, which has no problems, from allocating list
            // storage.
            Collection<ICompilerProblem> errors = new ArrayList<ICompilerProblem>( 0 );
            Collection<ICompilerProblem> warnings = new ArrayList<ICompilerProblem>( 0 );
            
            problemQuery.getErrorsAndWarnings( errors, warnings );
        
            ProblemFormatter formatter = new ProblemFormatter();
            
            // Errors are logged ahead of warnings, so the manager receives them in that order; one
            // formatter serves both lists.
            logProblem( problemManager, project, target, errors, formatter, ProblemSeverity.ERROR);
            logProblem( problemManager, project, target, warnings, formatter, ProblemSeverity.WARNING);
        }
    }

    /**
     * Log the compiler problems to the Problem Manager.
     * 
     * @param problemManager the problem manager
     * @param project the project where the problems occurred
     * @param target the target where the problems occurred
     * @param problems the list of compiler problems 
     * @param formatter the problem formatter preprocessor
     * @param severity the severity (ERROR or WARNING)
     */
    private void logProblem( IProblemManager problemManager, IProject project, IFile target, 
                            Collection<ICompilerProblem> problems, ProblemFormatter formatter, ProblemSeverity severity )
    {    
        // An empty collection logs nothing. Each problem is turned into a separate Problem entry.
        for ( ICompilerProblem problem : problems )
        {
            // format the problem into a string
            String description = formatter.format( problem );

            // create a source problem object for the problem manager
            Problem problemEntry = new Problem( severity, ProblemType.COMPILER_PROBLEM, project, target,
                    Problem.EMPTY_RESOURCE_ARRAY, problem.getSourcePath() == null ? null : new Path( problem.getSourcePath() ),
                    problem.getLine() + 1, problem.getColumn(), description, null, ProblemID.getID( problem ) );
            // Character offsets are copied in addition to line and column so the editor can mark
            // the exact span.
            problemEntry.setStart( problem.getStart() );
            problemEntry.setEnd( problem.getEnd() );

            // add the problem
            problemManager.logProblem( problemEntry );
        }
    }

    /**
     * The main implementation of the build. Implemented in subclasses.
     * 
     * @param targetFile the file to build
     * @param compileResult the result of the compiler
     * @param problemManager the problem manager
     * @param forceRecompile true to clean and rebuild
     * @param progressMonitor the progress monitor
     * @param outputDebugSWF the target SWF file
     * @param outputHtmlFiles the set of HTML targets
     * @return true if the build succeeded
     * @throws CoreException if the compile fails
     */
    protected abstract boolean build ( IFile targetFile,
            CompileResult compileResult, IProblemManager problemManager, boolean forceRecompile,
            IProgressMonitor progressMonitor, IFile outputDebugSWF, 
            IFile outputReleaseSWF, Map<IFile, String[]> outputHtmlFiles ) throws CoreException, IOException;
    
    /**
     * Get IPath to 'gen' folder
     * @return path to gen folder of project
     */
    protected abstract IPath getGeneratedFolderPath();
    
    /**
     * @param setupData
     * @param projectSettings
     * @param isLibraryProject
     */
    protected ApplicationTargetSettings getTargetSettings( IBuilderSetupConfig setupData, IActionScriptProjectSettings projectSettings, boolean isLibraryProject )
    {
        // No settings from the configurator means no target can be built, so null goes back to the
        // caller instead of a half-made proxy.
        ITargetSettings innerSettings = getSettingsFromConfigurator( getConfigurator() );
        if ( innerSettings == null )
            return null;

        // The proxy wraps the configurator settings and replaces selected values with
        // project-specific ones.
        ApplicationTargetSettings settings = new ApplicationTargetSettings( innerSettings, setupData, m_asProject, 
                projectSettings, isLibraryProject );
        
        // The RSL flags have to be set before initialize, because setupProjectSpecificSettings
        // reads them while it computes the RSL list.
        settings.setUseRuntimeSharedLibraries( useRuntimeSharedLibraries() );
        settings.setUseConfigFileRuntimeSharedLibraries( useConfigFileRuntimeSharedLibraries() );
        
        settings.initialize();
        
        return settings;
    }
    
    /**
     * Get the ITargetSettings from the Configurator. Also, create a new problem query.
     * 
     * @param configurator the configurator
     * @return the target settings
     */
    protected ITargetSettings getSettingsFromConfigurator( Configurator configurator )
    {
        // Each call replaces problemQuery, so problems from an earlier configurator are not
        // carried into the next log.
        ITargetSettings targetSettings = configurator.getTargetSettings(getTargetType());
        // set up the problem query
        problemQuery = new ProblemQuery( configurator.getCompilerProblemSettings() );

        // don't show all of the linking and link report problems
        problemQuery.setShowIrrelevantProblems( false );

        return targetSettings;
    }
    
    /**
     * Get the ITargetSettings from the Configurator. Also, create a new problem query.
     * 
     * @return the target settings
     */
    protected ITargetSettings getSettingsFromConfigurator()
    {
        return getSettingsFromConfigurator( getConfigurator() );
    }
    /**
     * The builder class that reports progress to the Progress Monitor Dialog.
     * 
     */
    protected static class TargetProgressMonitor implements ITargetProgressMonitor
    {
        /**
         * percentDone holds the highest percent reported so far, so that only the increase goes to
         * the Eclipse monitor.
         */
        private IProgressMonitor monitor;
        private int percentDone = 0;
    
        public TargetProgressMonitor(IProgressMonitor monitor)
        {
            this.monitor = monitor;
        }
        
        public void done(ITarget target)
        {
            monitor.done();
        }
    
        public boolean isCanceled(ITarget target)
        {
            return monitor.isCanceled();
        }
    
        public void percentCompleted(ITarget target, int percent)
        {
            // The Eclipse monitor wants increments, not totals: reports of 30 and then 50 give
            // worked(30) and then worked(20).
            int worked = percent - percentDone;
            // A repeated or lower percent adds no work, so progress never goes backwards.
            if (worked > 0) 
            {
                monitor.worked(worked);
                percentDone = percent;
            }
        }
        
    }
    
    //--------------------------------------------------------------------------
    //
    //  Build Target methods
    //
    //--------------------------------------------------------------------------
    
    /**
     * Returns the relevant configurator, which is project specific.
     * 
     * @return the configurator
     */
    protected Configurator getConfigurator() 
    {
        // This reads m_asProject, so it must run after setup and before dispose.
        return BuilderUtils.getProjectConfigurator(m_asProject.getProject());
    }

    /**
     * The target type is SWF.
     * 
     * @return the target type
     */
    protected ITarget.TargetType getTargetType() 
    {       
        return ITarget.TargetType.SWF;
    }
    
    /**
     * Get the value of the useRuntimeSharedLibraries build setting.
     * Subclasses can override this method to change the setting.
     * 
     * @return The value of the setting.
     */
    protected boolean useRuntimeSharedLibraries()
    {
        // RSLs are on by default; subclasses whose targets should link libraries statically
        // override this.
        return true;
    }
    
    /**
     * Get the value of the useConfigFileRuntimeSharedLibraries  build setting.
     * Subclasses can override this method to change the setting.
     * 
     * @return The value of the setting.
     */
    protected boolean useConfigFileRuntimeSharedLibraries()
    {
        return false;
    }
    
    //--------------------------------------------------------------------------
    //
    //  Helper methods
    //
    //--------------------------------------------------------------------------
    
    /**
     * Add embedded files.
     */
    protected static void addEmbeddedFiles( CompileResult compileResult,
	    Collection<String> embeddedFiles )
    {
	// A null collection is treated as no embedded files.
	if ( embeddedFiles != null )
        {
            for ( String filename : embeddedFiles )
            {
        	compileResult.addEmbeddedFile( filename );
            }
        }
    }
}
