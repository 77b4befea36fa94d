package com.adobe.flexbuilder.exportimport.exportwizard;

import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Concrete implementation of a worker object that does the dirty work of
 * exporting an ActionScript Project. It has no files that need to be
 * modified in the archive.
 * 
 */
public class ActionScriptExportWorker extends AbstractExportWorker
{
	public ActionScriptExportWorker(ExportModel model)
	{
		super(model);
	}

	@Override
	protected Set<IPath> getFilesToModify() 
	{
		// Returning null tells the zip export to copy every file unchanged, and the .project and
		// description files are then replaced without set bookkeeping.
		return null;
	}

	@Override
	protected byte[] modifyFile(IPath path) throws CoreException
	{
		// Never called here, because getFilesToModify returns null.
		return null;
	}

}
