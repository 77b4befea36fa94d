/*
 * Turns search lifecycle callbacks into progress-monitor calls. The task begins with an unknown
 * amount of work, each searched file adds one unit, and the end of the search marks it done. The
 * loading and indexing phases change the task and subtask text.
 */
package com.adobe.flexide.as.core.search;

import com.adobe.flexbuilder.codemodel.search.CollectorAdapter;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class SearchProgressListener extends CollectorAdapter
{
	/**
	 * Every callback writes to it, so a null monitor fails on the first callback.
	 */
	protected IProgressMonitor fMonitor;
	/**
	 * Changed only through setIsCanceled; nothing here reads the monitor's own cancel state.
	 */
	private boolean fIsCanceled = false;
	
	public SearchProgressListener(IProgressMonitor monitor)
	{
		fMonitor = monitor;
	}

	@Override
	public void fileSearched(int fileNumber)
	{
		// searchAboutToBegin set the total to UNKNOWN, so each unit moves the monitor forward
		// without a fixed end.
		fMonitor.worked(1);
	}	
	
	@Override
	public void searchFinished()
	{
		fMonitor.done();
	}
	
	@Override
	public void searchStarted(int numFiles)
	{
		fMonitor.setTaskName(Messages.getString("SearchProgressListener.FindRefs")); //$NON-NLS-1$
		fMonitor.subTask(Messages.format("SearchProgressListener.Indexing", Integer.toString(numFiles))); //$NON-NLS-1$
	}
	
	public void setIsCanceled(boolean isCanceled)
	{
		fIsCanceled = isCanceled;
	}
	
	public boolean isCancelled()
	{
		return fIsCanceled;
	}

	@Override
	public void loading(String filePath)
	{
		fMonitor.setTaskName(Messages.getString("SearchProgressListener.Initializing")); //$NON-NLS-1$
	}

	@Override
	public void indexLoading(String indexName)
	{
		fMonitor.setTaskName(Messages.getString("SearchProgressListener.Building")); //$NON-NLS-1$
		fMonitor.subTask(Messages.format(Messages.getString("SearchProgressListener.Scanning"), indexName)); //$NON-NLS-1$
	}
	
	@Override
	public void searchAboutToBegin()
	{
		fMonitor.beginTask(Messages.getString("SearchProgressListener.FindRefs"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
	}
}
