package com.adobe.flexbuilder.editorcore;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.EditorUtility;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorPart;

/**
 * Adds problems in the markers view.
 */
public class DVProblems
{
	/**
	 * Create an instance of DVProblems
	 * @param inEditor The editor into which this problem will be added.
	 * @return The instance of DVProblems
	 */
    public static DVProblems create( IEditorPart inEditor )
    {
        IFile file = null;
        if (inEditor != null )
        {
            file = EditorUtility.getFileForEditor( inEditor ); 
        }
        
        // The file may be null; such an instance silently ignores every add call instead of
        // failing.
        return new DVProblems( file );
    }

    

    /**
     * A null file is allowed and turns all add methods into no-ops.
     */
    public DVProblems( IFile inFile )
    {
        myFile = inFile;
    }
    
    /**
     * Add a problem with the description provided
     * @param inDescription The problem description
     */
    public void add(String inDescription)
    {
        if( ( myFile == null ) || ( !myFile.exists() ) )
        {
            return;
        }
        
        // Only one plain problem is kept at a time: earlier markers from this instance, including
        // SWC ones, are deleted first.
        removeAll();
        
        try {
            // The marker is recorded before its attributes are set, so removeAll still deletes it
            // if a later setAttribute throws.
            IMarker marker = myFile.createMarker( IMarker.PROBLEM );
            myMarkers.add( marker );
            marker.setAttribute( IMarker.MESSAGE, inDescription );
            marker.setAttribute( IMarker.SEVERITY, IMarker.SEVERITY_WARNING );
            // Transient markers are not saved with the workspace and disappear on restart.
            marker.setAttribute( IMarker.TRANSIENT, true );
            marker.setAttribute( IMarker.LOCATION, 
						Messages.getString("DVProblems.Location"));
        } catch (CoreException e) {
            FlexBuilderEditorCore.log(
                "Error creating problem marker for " + myFile, e );
        }
    }

    /**
     * Remove the all markers added in this editor.
     */
    public void removeAll()
    {
        // A failed delete is logged and the loop goes on, so one bad marker does not keep the
        // others alive.
        for (int i=0; i<myMarkers.size(); i++)
        {
            IMarker marker = myMarkers.get(i);
            try {
                marker.delete();
            } catch (CoreException e) {
            	FlexBuilderEditorCore.log(
                    "Error deleting problem marker for " + myFile, e );
            }
        }
        
        // The list is cleared even if some deletes failed, so those markers are no longer tracked
        // by this instance.
        myMarkers.clear();
    }
    
    /**
     * Adds the error as a problem.
     * 
     * @param swc The SWC path.
     * @param msg The message to be added as a problem.
     */
    public void addProblemCouldNotLoadSwc( String swc, String msg )
    {
        // Unlike add, this does not check that the file exists and does not remove earlier
        // markers, so SWC problems accumulate until removeAll.
        if( myFile == null )
            return;
        
        try
        {
            IMarker marker = myFile.createMarker (IMarker.PROBLEM);
            myMarkers.add(marker);
            
            String description = MessageFormat.format(
            		Messages.getString("DVProblems.CouldNotLoadSwc"), 
            		swc, msg);
            marker.setAttribute (IMarker.MESSAGE, description);
            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
            marker.setAttribute(IMarker.TRANSIENT, true);
            marker.setAttribute(IMarker.LOCATION, 
            		Messages.getString("DVProblems.Location"));
        }
        catch (CoreException e)
        {
        	FlexBuilderEditorCore.log(
                "Error creating problem marker for " + myFile, e);
        }
    }
    
    public void reportToLogCouldNotLoadSwc( String swc, String msg )
    {
    }
    
    /**
     * Adds the error as a problem.
     * 
     * @param project The IActionScriptProject containing the SWC that could not be loaded.
     * @param editorName The Design View editor name associated with the SWC that could not be loaded.
     * @param inFailedItem The name of the item that could not be loaded.
     * @param inErrorMsg The additional details about this error.
     */
    public void addProblemCouldNotLoadSomeSwcInProject(IActionScriptProject project, String editorName, String inFailedItem, String inErrorMsg )
    {
        if( myFile == null )
            return;
        
        // Stays empty when the project or its underlying project is null, so the message shows a
        // blank project name.
        String projectName = IMXMLConstants.emptyString;
        
        if ( (project != null) && (project.getProject() != null) )
        {
        	projectName = project.getProject().getFullPath().toOSString();
        }
        
        try
        {
            IMarker marker = myFile.createMarker (IMarker.PROBLEM);
            myMarkers.add(marker);
            
            // Arguments fill the message pattern in this order: failed item, project path, editor
            // name, error details.
            String description = MessageFormat.format(
            		Messages.getString("DVProblems.CouldNotLoadSwcInProject"), 
            		inFailedItem, projectName, editorName, inErrorMsg);
            marker.setAttribute (IMarker.MESSAGE, description);
            marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
            marker.setAttribute(IMarker.TRANSIENT, true);
            marker.setAttribute(IMarker.LOCATION, 
            		Messages.getString("DVProblems.Location"));
        }
        catch (CoreException e)
        {
        	FlexBuilderEditorCore.log(
                "Error creating problem marker for " + myFile, e);
        }
    }

    
    private IFile myFile;

    private ArrayList<IMarker> myMarkers = new ArrayList<IMarker>();
}
