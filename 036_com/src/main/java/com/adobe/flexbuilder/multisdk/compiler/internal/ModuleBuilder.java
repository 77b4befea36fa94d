/*
 * Builds one module SWF of an ActionScript project. When no output file is requested, build only
 * compiles. Otherwise it finds the module entry for the target file, places the output in the
 * release or debug output folder, sets debugging from which output was asked for, and for SDK 3 or
 * later may set externs taken from the definitions of the module's optimize-for application before
 * linking through mybuild, under a shared toolkit lock when required. Modules use no runtime
 * shared libraries unless the module's own -config.xml or the parent class enables them.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.actionscript.internal.ToolKitLockUtil;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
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

public class ModuleBuilder extends ASApplicationBuilder
{
	@Override
	public synchronized boolean build (CompileResult result,
									   IProblemManager problemManager,
									   boolean forceRecompile,
									   IProgressMonitor monitor,
									   IFile outputDebugSWF, 
									   IFile outputReleaseSWF,
									   Map<IFile, String[]> definitions)
	throws IOException
	{
		MyBuilder myBuilder = getASBuilder();
		
		long buildResult = -1;
		// 20 units in total, 18 of them go to the compiler's progress meter; done() in the finally
		// block closes the task on every path.
		monitor.beginTask(null, 20);

		try
		{
			// if no output SWF is requested, just compile
			myBuilder.setLogger(new MyLogger(m_asProject, m_targetFile, problemManager));
			myBuilder.setProgressMeter(new MyProgressMeter(new SubProgressMonitor(monitor, 18)));

			if (outputDebugSWF == null && outputReleaseSWF == null)
			{
				buildResult = myBuilder.compileOnly(forceRecompile, false);
			}

			// otherwise build the output SWF
			else
			{
				// Get the module for this file,
				Module targetModule = getModule();
				
				IContainer outputContainer = null;
				
				// Use the release output folder, else the debug one, else the project output folder
				if (outputReleaseSWF != null) {
									
					outputContainer = outputReleaseSWF.getParent();
				} else if (outputDebugSWF != null) 
				{

					outputContainer = outputDebugSWF.getParent();
					
				} else 
				{// neither
					outputContainer = m_asProject.getOutputContainer();
				}		
				
				// make sure targetModule is not null
				IFile outputSWFFile = null;
				if (targetModule == null)
				{
					assert false:"couldn't find the Module corresponding to this target file";
				}
				else
				{
					// The output keeps the module's configured SWF name but sits in the chosen
					// folder, e.g. release folder bin-release and output "Mod.swf" give
					// bin-release/Mod.swf.
					outputSWFFile = outputContainer.getFile(new Path (targetModule.getOutputSwf().lastSegment()));
					assert (outputSWFFile != null):"module output SWF should not be null";
				}
				
				// When no module matches the target file and assertions are disabled, the
				// requested release or debug file is used directly.
				if (outputSWFFile == null)
				{
					// take what is not null
					if (outputReleaseSWF != null) 
					{
						outputSWFFile = outputReleaseSWF;
					} else if (outputDebugSWF != null) 
					{
						outputSWFFile = outputDebugSWF;
					}
				}
				
				
				myBuilder.setOutput(outputSWFFile.getLocation().toFile());
				createParentFolders(outputSWFFile);
				
				Configuration config = (Configuration)myBuilder.getConfiguration();
				// Debug information is enabled only when no release SWF was requested.
				boolean debug = (outputReleaseSWF == null);
				config.enableDebugging(debug, "");
				myBuilder.setConfiguration(config);

				// Determine the Flex SDK
				IFlexSDK flexSDK = m_flexSDK != null ? m_flexSDK : m_asProject.getProjectSettings().getFlexSDK();
				// True for SDK 3 and any later version; a null SDK here throws
				// NullPointerException.
				boolean isFlexSDK3 = (flexSDK.getVersion().compareTo (FlexProjectConstants.FLEX_VERSION_3) >= 0);

				if (targetModule != null && targetModule.isOptimizeEnabled() && isFlexSDK3)
				{
					IFile optimizeForAppFile = m_asProject.getProject().getFile(targetModule.getOptimizationContext());
					if (!optimizeForAppFile.exists())
					{
						// file not exists
						problemManager.logPersistentProjectConfigurationProblem(
								MessageFormat.format(
										com.adobe.flexbuilder.project.compiler.Messages.getString("ModuleBuilder.optimizeAppMissing"), //$NON-NLS-1$
										new Object[] {
												targetModule.getModuleSource().toOSString(),
												targetModule.getOptimizationContext().toOSString() }),
								ProblemSeverity.ERROR);

					}
					else
					{
						// set the externs
						config = (Configuration)myBuilder.getConfiguration();
						// Externs are set only when the caller supplied definitions for the
						// optimize-for application; otherwise the module links without them.
						if (definitions != null && definitions.containsKey(optimizeForAppFile))
						{
							String[] defs = definitions.get(optimizeForAppFile);
							
							config.setExterns(defs);
							myBuilder.setConfiguration(config);
						}
						
					}
				}

				// When the lock is needed, the link runs while holding the shared toolkit lock, so
				// builds that take it run one at a time.
				if (ToolKitLockUtil.isTookKitLockAndDependecyInfoCacheSolutionNeeded()) {
				
					synchronized (ToolKitLockUtil.getToolKitLock()) {
						buildResult = myBuilder.mybuild(!forceRecompile);
					}

				} else {
					buildResult = myBuilder.mybuild(!forceRecompile);
				}
			}

			// The report is replaced even when the build failed; processReport runs only on
			// success.
			m_report = new BuildReport(myBuilder.getReport());
			if(buildResult >= 0) {
				processReport(result);
			}
		}
		finally
		{
			monitor.done();
		}

		return buildResult >= 0;
	}

	/**
	 * Scans the project's modules in order and returns the first whose source file equals the
	 * target file, or null when none matches.
	 */
	protected Module getModule()
	{
		Module targetModule = null;
		Module[] modules = m_asProject.getProjectSettings().getModules();
		for(int i=0; i< modules.length; i++)
		{
			IFile moduleFile = m_asProject.getProject().getFile(modules[i].getModuleSource()); 
			if (moduleFile.equals (m_targetFile))
			{
				targetModule = modules[i];
				break;
			}
		}
		return targetModule;
	}
	
	@Override
	protected boolean useRuntimeSharedLibraries()
	{
		// Modules never take runtime shared libraries from the project settings.
		return false;
	}
	
	@Override
	protected boolean useConfigFileRuntimeSharedLibraries()
	{
		IPath targetConfigFile = m_targetFile.getLocation();
		// The config file is looked up next to the module source, e.g. src/Mod.mxml gives
		// src/Mod-config.xml.
		String configName = targetConfigFile.removeFileExtension().lastSegment()+"-config.xml"; //$NON-NLS-1$
		targetConfigFile = targetConfigFile.removeLastSegments(1).append(configName);
		
		if (targetConfigFile.toFile().exists())
		{
			FlexConfigFile config = new FlexConfigFile(targetConfigFile, false);
			// link type of the module's own config file
			if (config.getDefaultLinkType() == 4)
			{
				// Only link type 4 in the module's own config file forces true; any other value or
				// a missing file defers to the parent class.
				return true;
			}
		}
		
		return super.useConfigFileRuntimeSharedLibraries();
	}
}
