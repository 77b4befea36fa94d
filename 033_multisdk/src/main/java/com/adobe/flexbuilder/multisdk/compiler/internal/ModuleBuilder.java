/*
 * Builds the SWF for one module of a project through the legacy compiler wrapper returned by
 * getASBuilder. When neither output file is requested, build only compiles. Otherwise getModule
 * finds the module whose source is m_targetFile, and the output SWF takes the module's output file
 * name inside the folder of the requested release or debug output. build then sets debugging and,
 * for an optimized module on SDK 3 or later, the application's definitions as externs. After the
 * compile the size report is replaced, and processReport runs only on success. The RSL overrides
 * turn project-level RSLs off and config-file RSLs on when a sibling config file asks for them.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.internal.ToolKitLockUtil;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.Messages;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.FlexConfigFile;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import flex2.tools.oem.Configuration;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Builds module SWFs with the legacy compiler, optionally optimized for an
 * application.
 */
public class ModuleBuilder extends ASApplicationBuilder
{ 
    @Override
    public synchronized boolean build(IFile targetFile, CompileResult result, IProblemManager problemManager, boolean forceRecompile, 
            IProgressMonitor monitor, IFile outputDebugSWF, IFile outputReleaseSWF,
            Map<IFile, String[]> definitions) throws IOException  
    {
        // buildResult starts at -1 so that any path that never compiles reports failure; only a
        // non-negative result counts as success in the checks below.
        MyBuilder m_builder = getASBuilder(); 
        long buildResult = -1; 
        
        // The task has 20 units, and 18 of them go to the sub-monitor that tracks compiler
        // progress.
        monitor.beginTask(null, 20);
        try
        {
            // The logger sends compiler messages to problemManager, attributed to this project and
            // m_targetFile.
            m_builder.setLogger(new MyLogger(m_asProject, m_targetFile, problemManager));
            
            m_builder.setProgressMeter(new MyProgressMeter(new SubProgressMonitor(monitor, 18)));
            
            // With no output file requested, no output path, debug flag or externs are set up, and
            // the builder only compiles.
            if (outputDebugSWF == null && outputReleaseSWF == null) {
                // no output requested: compile only
                buildResult = m_builder.compileOnly(forceRecompile, false);
                
            } else
            {
                // This is null when no module in the project settings has m_targetFile as its
                // source.
                Module targetModule = getModule();
                IContainer outputContainer;
                // The release output comes first, so when both files are given the module SWF is
                // written next to the release file.
                if (outputReleaseSWF != null)
                    outputContainer = outputReleaseSWF.getParent();
                else if (outputDebugSWF != null)
                    outputContainer = outputDebugSWF.getParent();
                else
                    outputContainer = m_asProject.getOutputContainer();
                IFile outputSWFFile = null;
                if (targetModule == null)
                {
                    assert(false) : "couldn't find the Module corresponding to this target file";
                } else
                {
                    // Only the last segment of the module's configured output path is kept. A
                    // configured bin/mods/Foo.swf becomes Foo.swf inside outputContainer.
                    outputSWFFile = outputContainer.getFile(new Path(targetModule.getOutputSwf().lastSegment()));
                    assert(outputSWFFile != null) : "module output SWF should not be null";
                }
                // With no matching module, the requested release file is used, or else the debug
                // file.
                if (outputSWFFile == null)
                {
                    if (outputReleaseSWF != null)
                        outputSWFFile = outputReleaseSWF;
                    else if (outputDebugSWF != null)
                        outputSWFFile = outputDebugSWF;
                }
                // The parent folders are created after the output is set, so the compiler can
                // write the file even in a new folder.
                m_builder.setOutput(outputSWFFile.getLocation().toFile());
                createParentFolders(outputSWFFile);
                
                // set the debug parameters
                Configuration config = m_builder.getConfiguration();
                // Debugging is on only when no release output was requested.
                boolean debug = (outputReleaseSWF == null);
                config.enableDebugging(debug, "");
                m_builder.setConfiguration(config);
                
                //
                // if optimize-for and enable optimize are on, need to set our target as "extern" so that it will be optimized 
                //
                IFlexSDK flexSDK = (m_flexSDK != null) ? m_flexSDK : m_asProject.getProjectSettings().getFlexSDK();
                // compareTo >= 0 makes this true for SDK version 3 and later. Older SDKs skip the
                // optimization step entirely.
                boolean isFlexSDK3 = (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0);
                if (targetModule != null && targetModule.isOptimizeEnabled() && isFlexSDK3)
                {
                    // The optimization context is a project-relative path to the application this
                    // module is optimized for.
                    IFile optimizeForAppFile = m_asProject.getProject().getFile(targetModule.getOptimizationContext());
                    // if optimizeForAppFile doesn't exist, then report an error
                    if (!optimizeForAppFile.exists())
                    {
                        // A missing application is logged as a persistent configuration error, but
                        // the build still runs, without externs.
                        problemManager.logPersistentProjectConfigurationProblem(
                                MessageFormat.format(Messages.getString("ModuleBuilder.optimizeAppMissing"),
                                        targetModule.getModuleSource().toOSString(),
                                        targetModule.getOptimizationContext().toOSString()),
                                ProblemSeverity.ERROR);
                    } else
                    {
                        // add the target file to a merged set of definitions pointing to the optimizeForAppFile
                        config = m_builder.getConfiguration();
                        // Externs are set only when the caller's definitions map has an entry for
                        // that application file. Otherwise the configuration is left unchanged.
                        if (definitions != null && definitions.containsKey(optimizeForAppFile))
                        {
                            String[] defs = definitions.get(optimizeForAppFile);
                            config.setExterns(defs);
                            m_builder.setConfiguration(config);
                        }
                    }
                }
                
                // When ToolKitLockUtil asks for it, the compile runs while holding the shared tool
                // kit lock, so it is serialized with other holders of that lock.
                if (ToolKitLockUtil.isTookKitLockAndDependecyInfoCacheSolutionNeeded())
                {
                    // Hold the tool kit lock while the compiler builds, so its
                    // dependency info cache files are not touched by other threads.
                    final Object toolKitLock = ToolKitLockUtil.getToolKitLock();
                    
                    synchronized (toolKitLock)
                    {
                        // mybuild receives the negation of forceRecompile.
                        buildResult = m_builder.mybuild(!forceRecompile);
                    }
                } else
                {
                    buildResult = m_builder.mybuild(!forceRecompile);
                }
            }
            
            // Now that the build is complete, let's update the size report
            m_report = new BuildReport(m_builder.getReport());
            // The report is replaced even after a failed build, but processReport runs only on a
            // non-negative result.
            if (buildResult >= 0)
                processReport( result );
                        
        } finally
        {
            // Placing done in finally closes the monitor even when the compile throws.
            monitor.done();
        }
        if (buildResult >= 0)
            return true;
        else
            return false;
    }
    
    /**
     * Scans the project's modules in order and returns the first one whose source resolves to
     * m_targetFile. It returns null when there is no match or the list is empty.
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
     * The module relies on its own config file for RSLs, so project-level RSLs are disabled here.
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
        // See if module has rsl loading set up in its own config file
        // (default link type 4); otherwise use super's answer.
        IPath targetConfigFile = m_targetFile.getLocation();
        // The config file sits next to the target and shares its base name, so src/Foo.mxml maps
        // to src/Foo-config.xml.
        String configName = targetConfigFile.removeFileExtension().lastSegment() + "-config.xml";
        targetConfigFile = targetConfigFile.removeLastSegments(1).append(configName);
        if (targetConfigFile.toFile().exists())
        {
            FlexConfigFile configFile = new FlexConfigFile(targetConfigFile, false);
            // Only a default link type of 4 forces RSLs on. Any other value, or a missing file,
            // falls back to the superclass's answer.
            if (configFile.getDefaultLinkType() == 4)
                return true;
        }
        return super.useConfigFileRuntimeSharedLibraries();
    } 
}
