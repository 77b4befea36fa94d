/*
 * Compiles an ActionScript worker source file through the superclass's buildSWF path and its
 * target settings. build fetches the target settings and the matching worker entry, returning
 * false if either is missing. It then compiles without an output file, or picks the worker SWF
 * location and debug flag and builds into it. Afterwards it wraps the compile result's target
 * report, and on success it processes it and refreshes the output folder of embedded workers.
 * useRuntimeSharedLibraries is overridden to turn RSLs off for these builds.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.IActionScriptWorker;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;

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

public class WorkerBuilderNext extends ASApplicationBuilderNext {
	
	public synchronized boolean build(IFile targetFile, CompileResult compileResult, IProblemManager problemManager, boolean recompile, IProgressMonitor monitor, IFile outputDebugSWF, IFile outputReleaseSWF, Map <IFile, String []> filesWithEmbeddedFilesMap) throws IOException 
	{
		// The settings are kept in the inherited targetSettings field so the debug flag can be set
		// on them below, and null ends the build with false.
		targetSettings = getTargetSettings(m_setupData, m_asProject.getProjectSettings(), false);
		
		if (targetSettings == null) {
			return false;
		}
		
		IActionScriptWorker worker = getWorker();
		
		if (worker == null) {
			return false;
		}
		
		boolean success = false;
		
		monitor.beginTask(null, 20);
		try {
			IContainer outputContainer = null;
			
			if (outputDebugSWF == null && outputReleaseSWF == null) {
				// When neither output is requested, buildSWF is called with a null output file.
				success = buildSWF(targetFile, compileResult, null, m_asProject.getProject(), true, problemManager, monitor);
			} else {
				IPath sourceRelativePath = m_asProject.makeSourceRelativePath(targetFile);
				// For example, "workers/Bg.as" becomes "workers/Bg.swf".
				IPath sourceRelativeSwfPath = sourceRelativePath.removeFileExtension().addFileExtension("swf");
				
				IFile outputSWFFile = null;

				// An embedded worker goes to workerswfs/ plus its source-relative path, and any
				// other worker goes next to the requested output using only the file name.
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
				
				assert(outputSWFFile != null) : "worker output SWF should not be null";
				
				// If no location was chosen, the requested release file is used, and failing that
				// the debug file.
				if (outputSWFFile == null) {
					if (outputReleaseSWF != null) {
						outputSWFFile = outputReleaseSWF;
					} else if (outputDebugSWF != null) {
						outputSWFFile = outputDebugSWF; 
					}
				}

				createParentFolders(outputSWFFile);
				
				// Debugging is on only when no release SWF was requested, that is, for a
				// debug-only build.
				boolean debugEnabled = outputReleaseSWF == null;
				targetSettings.setDebugEnabled(debugEnabled);
				
				success = buildSWF(targetFile, compileResult, outputSWFFile, m_asProject.getProject(), false, problemManager, monitor);
			}

			// A report is wrapped only when the compiler produced a target report, and it is
			// processed only on success.
			if (compileResult.getTargetReport() != null) {
				m_report = new BuildReportNext(compileResult.getTargetReport(), m_asProject.getProject());

				if (success) {
					processReport(compileResult);
				}
			}
			
			// Only a successful embedded build refreshes its output folder, to depth one.
			if (success && worker.isEmbed() && outputContainer != null) {
				outputContainer.refreshLocal(IResource.DEPTH_ONE, monitor);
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
	
	@Override
	protected boolean useRuntimeSharedLibraries() {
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
