/*
 * Compiles an ActionScript worker source file with the OEM Builder held by the superclass. build
 * first looks up the worker entry whose source is the target file and returns false if there is
 * none. It then attaches a logger and a progress meter. With no output file requested it only
 * compiles; otherwise it picks the output SWF location and the debug flag and runs the build,
 * under a shared toolkit lock when one is required. Afterwards it wraps the builder's report, and
 * on success it processes the report and refreshes the output folder of embedded workers.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.actionscript.internal.ToolKitLockUtil;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;

import flex2.tools.oem.Configuration;

import java.io.IOException;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;

public class WorkerBuilder extends ASApplicationBuilder {
		
	/**
	 * The method is synchronized, so builds on one instance, which share m_builder, run one at a
	 * time. It succeeds when the builder returns a value of zero or more.
	 */
	public synchronized boolean build(IFile targetFile, CompileResult result, IProblemManager problemManager, boolean recompile, IProgressMonitor monitor, IFile outputDebugSWF, IFile outputReleaseSWF, Map <IFile, String []> filesWithEmbeddedFilesMap) throws IOException 
	{
		MyBuilder m_builder = getASBuilder();
		
		boolean success = false;
		IActionScriptWorker worker = getWorker();
		
		if (worker == null) {
			return false;
		}

		// The task has 20 units, and 18 of them are handed to the compiler's progress meter.
		monitor.beginTask(null, 20);
		try {
			m_builder.setLogger(new MyLogger(m_asProject, m_targetFile, problemManager));
			
			m_builder.setProgressMeter(new MyProgressMeter(new SubProgressMonitor(monitor, 18)));
			
			IContainer outputContainer = null;
			
			// When neither output is requested, the code only compiles and writes no SWF, so
			// outputContainer stays null and nothing is refreshed.
			if (outputDebugSWF == null && outputReleaseSWF == null) {
				success = m_builder.compileOnly(recompile, false) >= 0;
			} else {
				IPath sourceRelativePath = m_asProject.makeSourceRelativePath(targetFile);
				// For example, the source-relative path "workers/Bg.as" becomes "workers/Bg.swf".
				IPath sourceRelativeSwfPath = sourceRelativePath.removeFileExtension().addFileExtension("swf");
				
				IFile outputSWFFile = null;

				// An embedded worker keeps its source-relative path under the project's
				// "workerswfs" folder (workerswfs/workers/Bg.swf). Any other worker is placed next
				// to the requested output SWF using only the last segment, for example
				// bin-debug/Bg.swf.
				if (worker.isEmbed()) {
					IProject workerProject = targetFile.getProject();
					IFolder workerOutputFolder = workerProject.getFolder("workerswfs");
					
					outputContainer = workerOutputFolder;
					
					if (outputReleaseSWF != null) {
						outputSWFFile = workerOutputFolder.getFile(sourceRelativeSwfPath);
					} else if (outputDebugSWF != null) {
						outputSWFFile = workerOutputFolder.getFile(sourceRelativeSwfPath); 
					}
				} else {
					if (outputReleaseSWF != null) {
						outputContainer = outputReleaseSWF.getParent();
					} else if (outputDebugSWF != null) {
						outputContainer = outputDebugSWF.getParent();
					} else {
						outputContainer = m_asProject.getOutputContainer();
					}
					
					outputSWFFile = outputContainer.getFile(new Path(sourceRelativeSwfPath.lastSegment()));
				}
				
				// If no location was chosen, the requested release file is used, and failing that
				// the debug file.
				if (outputSWFFile == null) {
					if (outputReleaseSWF != null) {
						outputSWFFile = outputReleaseSWF;
					} else if (outputDebugSWF != null) {
						outputSWFFile = outputDebugSWF; 
					}
				}
				
				if (outputSWFFile != null) {
					m_builder.setOutput(outputSWFFile.getLocation().toFile());
				}

				createParentFolders(outputSWFFile);
				
				Configuration config = m_builder.getConfiguration();
				boolean enableDebugging = false;
				
				// Debugging is enabled only when no release SWF was requested.
				if (outputReleaseSWF == null) {
					enableDebugging = true;
				}

				config.enableDebugging(enableDebugging, "");

				// set the config back on the builder
				m_builder.setConfiguration(config);
				
				// When the utility says so, the build holds the shared toolkit lock so that it
				// does not overlap other builds using the same lock. Note that mybuild receives
				// the inverse of recompile.
				if (ToolKitLockUtil.isTookKitLockAndDependecyInfoCacheSolutionNeeded()) {
					synchronized(ToolKitLockUtil.getToolKitLock()) {
						success = m_builder.mybuild(recompile == false) >= 0;
					}
				} else {
					success = m_builder.mybuild(recompile == false) >= 0;
				}
			}

			// The report is wrapped even when the build fails, but processReport runs only on
			// success.
			m_report = new BuildReport(m_builder.getReport());

			if (success) {
				processReport(result);

				if (worker.isEmbed() && outputContainer != null) {
					// Refreshing to depth one makes the workspace pick up changes directly inside
					// the output container.
					outputContainer.refreshLocal(IResource.DEPTH_ONE, monitor);
				}
			}
		} catch (CoreException t) {
		} finally {
			monitor.done();
		}

		return success;
	}

	public boolean needsHtml() {
		return false;
	}

	/**
	 * Get the worker whose source is the target file
	 */
	private IActionScriptWorker getWorker()
	{
		// This is a linear search that returns the first worker whose source file equals
		// m_targetFile, or null when none matches.
		IActionScriptWorker[] workers = m_asProject.getProjectSettings().getWorkers();
		IActionScriptWorker targetWorker = null;
		
		for (int i = 0; i < workers.length; i++)
		{
			IFile workerFile = m_asProject.getProject().getFile(workers[i].getSourcePath());
			
			if (workerFile.equals(m_targetFile))
			{
				targetWorker = workers[i];
				break;
			}
		}
		
		return targetWorker;
	}
	
}
