/*
 * Runs FCCompatibilityValidator on a project and turns its problems into workspace markers. It
 * builds a CompilationResult from the compile status and from the uncompiled file paths, which
 * getFileList converts to project IFile handles. Each problem is then logged through a
 * ProblemManager whose ProblemMapping transform points absolute source paths at existing files of
 * the project. The result is true only when a logged problem has a severity other than INFO.
 */
package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IProjectFlashCatalystValidator;
import com.adobe.flexbuilder.project.compiler.FlashCatalystProblem;
import com.adobe.flexbuilder.project.compiler.IProblemTransform;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.internal.ProblemManager;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.fcproject.validator.FCCompatibilityProblem;
import com.adobe.flexide.fcproject.validator.FCCompatibilityValidator;
import com.adobe.flexide.fcproject.validator.InternalException;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class FlashCatalystValidator implements IProjectFlashCatalystValidator {

	/**
	 * 
	 * @param project- IActionScriptProject
	 * @param unUsedFiles
	 * @param monitor
	 * @return: true- if any warning exists
	 * 			false:if no warning exists
	 */
	public boolean validateFlashCatalystCompatibility(IActionScriptProject project, boolean doesProjectCompile, ArrayList<String> unUsedFiles,
            IProgressMonitor monitor){
    	
		// Created outside the try because only validate is expected to throw the InternalException
		// caught below.
		FCCompatibilityValidator validator = new FCCompatibilityValidator(project.getProject());
		
    	try
		{
    		FCCompatibilityValidator.CompilationStatus status = FCCompatibilityValidator.CompilationStatus.FAIL;
            if (doesProjectCompile)
            	status = FCCompatibilityValidator.CompilationStatus.PASS;
            final FCCompatibilityValidator.CompilationResult cr = new FCCompatibilityValidator.CompilationResult(status);
            cr.setUncompiledFiles(getFileList(project, unUsedFiles));
			final List<FCCompatibilityProblem> problems = validator.validate(cr,monitor);
			final IProject eclipseProj = project.getProject();
			if (problems != null && problems.size() > 0) {
				
				// Held in a one-element array so the anonymous operation can set it.
				final boolean[] warningsPresent=new boolean[1];
				// run in a workspace modify operation
				try {
					// Marker creation is wrapped in a WorkspaceModifyOperation so all the new
					// markers are made as one workspace change; it is run with a null monitor.
					new WorkspaceModifyOperation() {
						protected void execute(IProgressMonitor monitor) throws CoreException,
								InvocationTargetException, InterruptedException {
							ProblemManager manager = new ProblemManager(
									eclipseProj, null, new ProblemMapping());
							for (int i = 0 ; i < problems.size(); i++) {
								Problem prb = problems.get(i).toCompilerProblem();
								manager.logProblem(prb);
								// INFO problems are logged but do not count; for example, INFO
								// followed by WARNING makes the flag true at the second problem.
								if(!warningsPresent[0] && prb.getSeverity()!=ProblemSeverity.INFO){
									warningsPresent[0]=true;
								}
							}
						}
					}.run(null);
				} catch (InvocationTargetException e) {
					// If logging fails partway through, the flag as set so far is still returned
					// below.
					GlobalLog.logFatal("Programming error", e);
				} catch (InterruptedException e) {
					GlobalLog.log("Compatibility check cancelled", e);
				}
				return warningsPresent[0];
			}
		}
		catch (InternalException e)
		{
		    //exception ignored
		    return false;
		}
		return false;
	}
	
	/**
	 * Each absolute path is made relative to the project location by PathUtils and turned into an
	 * IFile handle of the project; the handle is not checked for existence.
	 */
	private ArrayList<IFile> getFileList (IActionScriptProject project, ArrayList<String> unUsedFiles)
    {
    	ArrayList<IFile> coll = new ArrayList<IFile>();
    	
    	IPath projectPath = project.getProject().getLocation();
    	for (int i =0;i< unUsedFiles.size();i++){
           IPath path = PathUtils.absoluteToRelative(new Path(unUsedFiles.get(i)), projectPath);
    	   coll.add(project.getProject().getFile(path));
    	}
    	return coll;
    }
	
	
	/**
	 * Used as the ProblemManager transform, so every compatibility problem passes through
	 * transform before it is logged.
	 */
	class ProblemMapping implements IProblemTransform {

		public ProblemMapping() {
		}

		/**
		 * Maps a problem's absolute source path to the existing files of the
		 * problem's project.
		 */
		public Problem transform(Problem problem) {
			// A problem is returned unchanged when it has no source path, its URI is not absolute,
			// or no workspace file has that location.
			IPath sourceFilePath = problem.getSourceFilePath();
			if (sourceFilePath == null) {
				return problem;
			}
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			URI uri = URIUtil.toURI(sourceFilePath);
			if (!uri.isAbsolute()) {
				return problem;
			}
			IFile[] files = root.findFilesForLocationURI(uri);
			if (files.length == 0) {
				return problem;
			}

			IProject project = problem.getProject();
			List<IFile> filteredFiles = new ArrayList<IFile>(files.length);
			// Only files that belong to the problem's own project and exist are kept; the list can
			// end up empty, and a new problem is still built with it.
			for (int i = 0; i < files.length; i++) {
				IFile file = files[i];
				if (file.getProject().equals(project)) {
					if (file.exists()) {
						filteredFiles.add(file);
					}
				}
			}

			files = filteredFiles.toArray(new IFile[0]);

			// Every other field is copied, so only the file array and the concrete type,
			// FlashCatalystProblem, change.
			return new FlashCatalystProblem(problem.getSeverity(), problem
					.getType(), project, problem.getApplication(), files,
					problem.getSourceFilePath(), problem.getLine(), problem
							.getColumn(), problem.getMessage(), problem
							.getSource(), problem.getUrl());
		}

		public String getUniqueIdentifier() {
			// Always gives the same constant text, so every ProblemMapping reports the same
			// identifier.
			return new String("Unique Error ID String");
		}
	}
}
