/*
 * Runs one export: it chooses a worker from the project's natures and lets that worker write the
 * archive, reporting progress through the monitor it is given.
 */
package com.adobe.flexbuilder.exportimport.exportwizard;

import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Class that can export a whole project (or library project) into an archive.
 * 
  */
public class ExportProject 
{
	private ExportModel model;
	private IActionScriptProject project;
	
	/**
	 * Constructor. Takes settings bundled in an ExportModel object.
	 */
	public ExportProject(ExportModel model)
	{
		this.model = model;
		// The project is read only once here, so changing the model's project afterwards does not
		// affect this export.
		this.project = model.getProject();
	}
	
	public boolean export(IProgressMonitor monitor) throws CoreException
	{
		boolean ret = false;
		
		try
		{
			String taskName = Messages.format("export.finish.start", project.getProject().getName());
			// The monitor is begun with 500 work units and then passed on to the worker.
			monitor.beginTask(taskName, 500);
	
			AbstractExportWorker worker = buildWorker(project);
			assert(worker != null);
			
			ret = worker.createArchive(monitor);
		}
		finally
		{
			// done is called even when building the worker or creating the archive throws.
			monitor.done();
		}	
		return ret;
	}
	
	
	private AbstractExportWorker buildWorker(IActionScriptProject project) throws CoreException
	{
		// The Flex nature is tested first, so a project with both natures gets FlexExportWorker,
		// and a project with neither nature yields null.
		if (project.getProject().hasNature("com.adobe.flexbuilder.project.flexnature"))
			return new FlexExportWorker(this.model);
		else if (project.getProject().hasNature("com.adobe.flexbuilder.project.actionscriptnature"))
			return new ActionScriptExportWorker(this.model);
		else
			return null;
	}

}
