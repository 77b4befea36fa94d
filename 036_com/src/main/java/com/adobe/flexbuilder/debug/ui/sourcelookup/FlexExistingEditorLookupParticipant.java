package com.adobe.flexbuilder.debug.ui.sourcelookup;

import com.adobe.flexbuilder.debug.model.FlexStackFrame;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;
import org.eclipse.debug.core.sourcelookup.containers.LocalFileStorage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Finds source for a FlexStackFrame among the editors already open in the active page. It matches
 * by canonical file-system path.
 */
public class FlexExistingEditorLookupParticipant implements ISourceLookupParticipant
{
	//--------------------------------------------------------------------------
	//
	//  Data Members
	//
	//--------------------------------------------------------------------------
	
	/**
	 * The absence of a collection of Objects.
	 */
	private static final Object[] EMPTY_COLLECTION = new Object[] {};
	
	private ISourceLookupDirector m_director;

	//--------------------------------------------------------------------------
	//
	//  Methods: ISourceLookupParticipant
	//
	//--------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#init(org.eclipse.debug.core.sourcelookup.ISourceLookupDirector)
	 */
	public void init(ISourceLookupDirector director)
	{
		m_director = director;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#findSourceElements(java.lang.Object)
	 */
	public Object[] findSourceElements(final Object object) throws CoreException
	{
		// Any object other than a FlexStackFrame, a frame without a path, or a path to a file that
		// does not exist yields no match.
		if ((object instanceof FlexStackFrame) == false)
		{
			return EMPTY_COLLECTION;
		}
		
		FlexStackFrame flexStackFrame = (FlexStackFrame) object;
		IPath fullPath = flexStackFrame.getFullPath();
		if (fullPath == null)
			return EMPTY_COLLECTION;

		// get the local file for the file
		File osFile = fullPath.toFile();
		if (osFile == null || osFile.exists() == false)
			return EMPTY_COLLECTION;
			
		// and convert it to the 'canonical'
		try
		{
			// Canonicalizing resolves relative segments and links before comparing with editor
			// paths. If it fails, the result is empty rather than an error.
			osFile = osFile.getCanonicalFile();
			fullPath = new Path(osFile.getCanonicalPath());
		}
		catch (IOException e1)
		{
			return EMPTY_COLLECTION;
		}

	    // Need to query for the active page in the UI thread
	    IWorkbenchPage activePage = null;
	    final IWorkbenchPage[] activePages = new IWorkbenchPage[1];
	    
		// The active page must be read on the UI thread. syncExec blocks until it is read, and the
		// one-element array carries the result out of the Runnable.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				activePages[0] = FlexDebugUIPlugin.getActivePage();
			}
		});
		
		activePage	= activePages[0];

		// no point to search currently opened editors if there's no page open...
		if (activePage == null)
			return EMPTY_COLLECTION;
		
		IEditorReference[] editorReferences = activePage.getEditorReferences();
		
		List<Object> retval = new ArrayList<Object>();
		for (IEditorReference editor : editorReferences)
		{
		    // Only file and path editor inputs are compared. Other inputs leave editorPath null
		    // and are skipped.
		    IEditorInput editorInput = editor.getEditorInput();
		    IPath editorPath = null;
		    Object retvalItem = null;
		    
		    // if we've got a file lets compare that to our file
		    if (editorInput instanceof IFileEditorInput)
			{
		        IFileEditorInput fileEditorInput = (IFileEditorInput) editorInput;
		        IFile file                       = fileEditorInput.getFile();
		        
			    editorPath                       = file.getLocation();
			    retvalItem                       = file;
			}
		    // if we've got a path lets see if that path matches our path
			else if (editorInput instanceof IPathEditorInput)
			{
			    IPathEditorInput pathEditorInput = (IPathEditorInput) editorInput;
			    
			    editorPath = pathEditorInput.getPath();
			    // A path-based editor is returned as a LocalFileStorage wrapping that file, while
			    // a workspace editor is returned as its IFile.
			    retvalItem = new LocalFileStorage(new File(editorPath.toOSString()));
			}
		    
			if (editorPath != null && PathUtils.arePathsEqual(fullPath, editorPath))
			{
				retval.add(retvalItem);
				// Unless the director asks for duplicates, the first matching editor ends the
				// search.
				if (m_director.isFindDuplicates() == false)
					break;
			}
		}

		return retval.toArray();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#getSourceName
	 * (java.lang.Object)
	 */
	public String getSourceName(Object object) throws CoreException
	{
		// we should never get called for getSourceName since we are able to directly find the item
		assert(false);
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#dispose()
	 */
	public void dispose()
	{
		// After dispose, findSourceElements would fail when it reads the director on a match.
		m_director = null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant#sourceContainersChanged(org.eclipse.debug.core.sourcelookup.ISourceLookupDirector)
	 */
	public void sourceContainersChanged(ISourceLookupDirector director)
	{
		// nothing to do...
	}
}
