package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;

/**
 * Utility class which represents a file's problems.
 */
public class DVProblems
{
	private IFile     myFile;
	/**
	 * Holds only the markers this instance created, so removeAll never touches markers made
	 * elsewhere.
	 */
	private ArrayList myMarkers = new ArrayList();
	
	/**
	 * Creates a DVProblems for the file of the active document
	 * of the MXMLDesignEditor instance passed in
	 *
	 * @param inEditor MXMLDesignEditor pointer
	 *
	 * @return the newly created DVProblems instance
	 */
	public static DVProblems create(MXMLDesignEditor inEditor)
	{
		// Any null along the editor, MXML editor or document chain leaves the file null, which
		// turns add into a no-op.
		IFile file = null;
		if( inEditor != null)
		{
			
			MXMLEditor mxmlEd = inEditor.getMXMLEditor();
			
			if( mxmlEd != null)
			{
				IFlexDocument document = mxmlEd.getCurrentActiveDocument();
				
				if( document != null)
					file = document.getIFile();
			}
		}
		
		DVProblems problem = new DVProblems( file );
		
		return problem;
	}
	/**
	 * Ctor.
	 * @param inFile the file whose problems we'll be manipulating.
	 */
	public DVProblems(IFile inFile)
	{
		myFile = inFile;
	}
	
	/**
	 * Keeps at most one marker: earlier ones from this instance are deleted before the new one is
	 * added.
	 */
	public void add(String inDescription)
	{
		if( myFile == null)
			return;
		
		removeAll();
		try
		{
			IMarker marker = myFile.createMarker( IMarker.PROBLEM );
			// The marker is recorded before its attributes are set, so it is still removed later
			// if setting an attribute fails.
			myMarkers.add( marker );
			
			marker.setAttribute( IMarker.MESSAGE, inDescription );
			marker.setAttribute( IMarker.SEVERITY, IMarker.SEVERITY_WARNING );
			// Transient markers are not saved with the workspace.
			marker.setAttribute( IMarker.TRANSIENT, true );
		}
		catch( CoreException ex )
		{
			MXMLPlugin.log("Error creating problem marker for "+myFile, ex );
		}
	}
	
	public void removeAll()
	{
		for( int i=0; i<myMarkers.size(); i++)
		{
			try
			{
				((IMarker)myMarkers.get( i ) ).delete();
			}
			catch( CoreException ex )
			{
				MXMLPlugin.log("Error deleting problem marker for "+myFile, ex );
			}
		}
		// Cleared even when some deletions failed; those markers are logged and no longer tracked.
		myMarkers.clear();
	}
}
