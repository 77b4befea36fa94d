/*
 * Builds the SWF for one module of a project with the new compiler, following the same steps as
 * the legacy ModuleBuilder. build first fills the shared targetSettings, which buildSWF then
 * compiles from. With no output requested, it calls buildSWF without an output file. Otherwise it
 * resolves the module and its output file, sets debugging and, for an optimized module on SDK 3 or
 * later, the externs. A BuildReportNext is made only when the compile produced a target report.
 * The RSL overrides work as in the legacy builder, but the config file is found from the setup's
 * target file.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.Messages;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.FlexConfigFile;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Builds module SWFs with the new compiler, optionally optimized for an
 * application.
 */
public class ModuleBuilderNext extends ASApplicationBuilderNext
{ 
    @Override
    public synchronized boolean build(IFile targetFile, CompileResult result, IProblemManager problemManager, boolean forceRecompile, 
            IProgressMonitor monitor, IFile outputDebugSWF, IFile outputReleaseSWF,
            Map<IFile, String[]> definitions) throws IOException  
    {  
        // targetSettings must be set before buildSWF runs. If it comes back null, build fails at
        // once, before the monitor is started.
        targetSettings = getTargetSettings( m_setupData, m_asProject.getProjectSettings(), false );
        if( targetSettings == null )
        {
            return false;
        }
        boolean success = false;
        monitor.beginTask(null, 20);
        try
        {
            // Without output files, buildSWF receives a null output file and true, and no module
            // lookup or extern setup happens.
            if (outputDebugSWF == null && outputReleaseSWF == null) 
            {
                // no output requested: build without an output file
                success = buildSWF( targetFile, result, null, m_asProject.getProject(), true, problemManager, monitor );
            } 
            else
            {
                Module targetModule = getModule();
                IContainer outputContainer;
                // The release output comes first, so when both files are given the SWF goes next
                // to the release file.
                if (outputReleaseSWF != null)
                {
                    outputContainer = outputReleaseSWF.getParent();
                }
                else if (outputDebugSWF != null)
                {
                    outputContainer = outputDebugSWF.getParent();
                }
                else
                {
                    outputContainer = m_asProject.getOutputContainer();
                }
                IFile outputSWFFile = null;
                if (targetModule == null)
                {
                    assert(false) : "couldn't find the Module corresponding to this target file";
                } 
                else
                {
                    // Only the file name of the module's configured output is kept. For example,
                    // bin/mods/Foo.swf becomes Foo.swf in outputContainer.
                    outputSWFFile = outputContainer.getFile(new Path(targetModule.getOutputSwf().lastSegment()));
                    assert(outputSWFFile != null) : "module output SWF should not be null";
                }
                // With no matching module, the requested release file is used, or else the debug
                // file.
                if (outputSWFFile == null)
                {
                    if (outputReleaseSWF != null)
                    {
                        outputSWFFile = outputReleaseSWF;
                    }
                    else if (outputDebugSWF != null)
                    {
                        outputSWFFile = outputDebugSWF;
                    }
                }
                // Creates the missing parent folders so that buildSWF can write the output there.
                createParentFolders(outputSWFFile);
                
                // set the debug parameters
                boolean debug = (outputReleaseSWF == null);
                // Debugging is on only when no release output was requested.
                targetSettings.setDebugEnabled(debug);
                
                //
                // If optimize-for and enable optimize are on, need to set our target as "extern" so that it will be optimized 
                //
                IFlexSDK flexSDK = (m_flexSDK != null) ? m_flexSDK : m_asProject.getProjectSettings().getFlexSDK();
                // compareTo >= 0 holds for SDK version 3 and later. Only those SDKs get optimized
                // module builds.
                boolean isFlexSDK3 = (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0);
                if (targetModule != null && targetModule.isOptimizeEnabled() && isFlexSDK3)
                {
                    IFile optimizeForAppFile = m_asProject.getProject().getFile(targetModule.getOptimizationContext());
                    // if optimizeForAppFile doesn't exist, then report an error
                    if (!optimizeForAppFile.exists())
                    {
                        // A missing application is logged as a persistent error, but the module is
                        // still built, without externs.
                        problemManager.logPersistentProjectConfigurationProblem(
                                MessageFormat.format(Messages.getString("ModuleBuilder.optimizeAppMissing"),
                                        targetModule.getModuleSource().toOSString(),
                                        targetModule.getOptimizationContext().toOSString()),
                                ProblemSeverity.ERROR);
                    } 
                    else
                    {
                        // add the target file to a merged set of definitions pointing to the optimizeForAppFile
                        if (definitions != null && definitions.containsKey(optimizeForAppFile))
                        {
                            String[] defs = definitions.get(optimizeForAppFile);
                            // The definitions array is wrapped as a list, because targetSettings
                            // takes externs as a list.
                            targetSettings.setExterns(Arrays.asList(defs));
                        }
                    }
                }
                
                // success becomes true only when buildSWF reports success.
                if ( buildSWF( targetFile, result, outputSWFFile, m_asProject.getProject(), false, problemManager, monitor ) )
                {
                    success = true;
                }
            }
            
            // Without a target report, the earlier m_report is kept. processReport needs both a
            // report and a successful build.
            if( result.getTargetReport() != null )
            {
                m_report = new BuildReportNext(result.getTargetReport(), m_asProject.getProject());
                
                if( success )
                {
                    processReport( result );
                }
            }
        } 
        finally
        {
            // Placing done in finally closes the monitor even when the build throws.
            monitor.done();
        }
        
        return success;
    }
    
    /**
     * Returns the first module whose source resolves to m_targetFile, or null when there is no
     * match or the list is empty.
     */
    protected Module getModule()
    {
        Module[] modules = m_asProject.getProjectSettings().getModules();
        Module targetModule = null;
        for (int i=0; i < modules.length; i++)
        {
            IFile moduleFile = m_asProject.getProject().getFile(modules[i].getModuleSource());
            if (moduleFile.equals(m_targetFile))
            {
                targetModule = modules[i];
                break;
            }
        }
        return targetModule;
    }
    
    /**
     * RSLs come from the module's own config file, so project-level RSLs are always off.
     */
    @Override
    protected boolean useRuntimeSharedLibraries()
    {
        // Always off because subclass will load rsl config file.
        return false;
    }
    
    @Override
    protected boolean useConfigFileRuntimeSharedLibraries()
    {
        boolean rsl = false;
        
        // See if module has rsl loading set up in its own config file
        // (default link type 4).
        IPath targetConfigFile = m_setupData.getTargetFile().getLocation();
        // The config path comes from the setup's target file: src/Foo.mxml becomes
        // src/Foo-config.xml.
        String configName = targetConfigFile.removeFileExtension().lastSegment() + "-config.xml";
        targetConfigFile = targetConfigFile.removeLastSegments(1).append(configName);
        if (targetConfigFile.toFile().exists())
        {
            FlexConfigFile configFile = new FlexConfigFile(targetConfigFile, false);
            rsl = (configFile.getDefaultLinkType() == 4);
        }
        // A default link type of 4 answers true directly. A missing file or any other value defers
        // to the superclass.
        if (rsl ) return rsl;
        
        return super.useConfigFileRuntimeSharedLibraries();
    }
}
