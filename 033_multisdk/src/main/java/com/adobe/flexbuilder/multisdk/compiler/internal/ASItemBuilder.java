package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.IReport;
import com.adobe.flexbuilder.project.compiler.internal.BuilderUtils;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Main entry point into the build system. Handles all ActionScript specific builds.
 * 
 */
public class ASItemBuilder implements IBuilder
{    
    //--------------------------------------------------------------------------
    //
    //  Constants
    //
    //--------------------------------------------------------------------------
    
    /** File extension of CSS targets */
    private static final String CSS_EXTENSION = "css"; //$NON-NLS-1$
            
    //--------------------------------------------------------------------------
    //
    //  Variables
    //
    //--------------------------------------------------------------------------
    
    /**
     * The delegate builder. This will be a CSS module, worker, module or
     * application builder, either the legacy or the Next variant.
     */
    private IBuilder delegate;
    
    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------
    
    /**
     * Constructor
     */
    public ASItemBuilder()
    {
    }

    //--------------------------------------------------------------------------
    //
    //  Methods
    //
    //--------------------------------------------------------------------------

    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#setup(com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig)
     */
    public void setup(IBuilderSetupConfig setupData) throws FileNotFoundException
    {
        // create the delegate
        delegate = createDelegate( setupData.getActionScriptProject(), setupData.getTargetFile() );
        
        // set up the delegate
        delegate.setup( setupData );
    }
    
    /**
     * Create the delegate builder, based on the type of target file.
     * 
     * @param project the AS project
     * @param targetFile the target file
     * @return the delegate builder
     */
    private IBuilder createDelegate( IActionScriptProject project, IFile targetFile )
    {
        // This decides between the Next and the legacy builder family for every target type below.
        boolean legacyCompilerDisabled = BuilderUtils.isLegacyCompilerDisabled( project );
        // check for CSS
        if ( CSS_EXTENSION.equalsIgnoreCase( targetFile.getFileExtension() ) )
        {
            // Checks run in order CSS, worker, module, then application; a file that matches more
            // than one gets the builder of the first match.
            return (legacyCompilerDisabled) ? new CSSModuleBuilderNext() :  new CSSModuleBuilder();
        }
        // check for worker
        if ( project.isWorker( targetFile ) )
        {
            // Worker targets are identified by the project, not by file extension.
            return (legacyCompilerDisabled) ? new WorkerBuilderNext() : new WorkerBuilder();
        }
        // Module files are matched with equals against the project's module list; a file not in
        // the list falls through to the application builder.
        IFile moduleFiles[] = project.getModuleFiles();
        for(int i = 0; i< moduleFiles.length; i++)
        {
            if (moduleFiles[i].equals(targetFile))
                return (legacyCompilerDisabled) ? new ModuleBuilderNext() : new ModuleBuilder();
        }
        
        // default
        return (legacyCompilerDisabled) ? new ASApplicationBuilderNext() : new ASApplicationBuilder();
    }
    
    
    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#build(org.eclipse.core.resources.IFile, com.adobe.flexbuilder.project.compiler.IProblemManager, boolean, org.eclipse.core.runtime.IProgressMonitor, org.eclipse.core.resources.IFile, org.eclipse.core.resources.IFile, java.util.Map)
     */
    public CompileResult build( IFile targetFile, IProblemManager problemManager,
            boolean forceRecompile, IProgressMonitor monitor,
            IFile outputDebugSWF, IFile outputReleaseSWF, Map<IFile, String[]> outputHtmlFiles ) throws CoreException, IOException
    {
        // Every IBuilder call below goes to the delegate, so setup must have run first or the
        // delegate is still null.
        return delegate.build( targetFile, problemManager, forceRecompile, monitor, outputDebugSWF, outputReleaseSWF, outputHtmlFiles );
    }

    //--------------------------------------------------------------------------
    //
    //  Call through methods
    //
    //--------------------------------------------------------------------------
    
    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#saveState()
     */
    public void saveState() throws IOException
    {
        delegate.saveState();
    }
    
    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#loadState()
     */
    public void loadState()
    {
        delegate.loadState();
    }

    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#validateCompilerArguments(java.lang.String, boolean)
     */
    public String validateCompilerArguments( String compilerArgumentString, boolean hasConfigFile )
    {
        return delegate.validateCompilerArguments( compilerArgumentString, hasConfigFile );
    }

    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#dispose()
     */
    public void dispose()
    {
        delegate.dispose();
    }

    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#getCompilerVersion()
     */
    public String getCompilerVersion()
    {
        return delegate.getCompilerVersion();
    }

    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#needsHtml()
     */
    public boolean needsHtml()
    {
        return delegate.needsHtml();
    }

    /*
     *  (non-Javadoc)
     * @see com.adobe.flexbuilder.project.compiler.IBuilder#getReport()
     */
    public IReport getReport()
    {
        return delegate.getReport();
    }

}
