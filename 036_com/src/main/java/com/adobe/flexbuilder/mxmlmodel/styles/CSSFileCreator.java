/*
 * Derives, probes for and creates the default stylesheet that sits beside an MXML file. The path
 * is built by stripping the project's location from the MXML file's absolute location and
 * replacing the extension with a suffix plus .css. Probing for an existing file and creating a new
 * one both use that project-relative path. The class also serves as the runnable context handed to
 * the file creator, and it runs the work at once on the calling thread.
 */
package com.adobe.flexbuilder.mxmlmodel.styles;

import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.util.FileCreator;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class CSSFileCreator implements IRunnableContext
{
	public static IPath getDefaultCSSFilePath( IMXMLModel model, String suffix )
	{
		return getDefaultCSSFilePath( model.getTextProvider().getFile().getLocation(), suffix );
		
	}
	
	public static IPath getDefaultCSSFilePath( IPath mxmlFile, String suffix )
	{
		IPath path;
		
		//Make path relative to the project under which the MXML file resides.
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject pj = root.getFileForLocation( mxmlFile ).getProject();
		
		// For example, with file /ws/proj/src/Main.mxml and the project at /ws/proj, two segments
		// match and are removed, leaving src/Main.mxml; suffix _1 then gives src/Main_1.css.
		int numMatchingProject = mxmlFile.matchingFirstSegments( pj.getLocation() );
		assert numMatchingProject > 0;
		
		path = mxmlFile.removeFirstSegments( numMatchingProject );
		
		return new Path( path.removeFileExtension().toString() +
				suffix + 
				"." +
				"css" );
	}

	public static IFile createDefaultCSSFile( IMXMLModel model, String cssTemplate )
		throws CoreException, FileCreator.FileAlreadyExistsException, FileCreator.FileCreatorException
	{
		// A null template means no file is wanted, so nothing is probed or written.
		if ( cssTemplate == null )
			return null;
		
		IFile cssFile = getDefaultCSSFile( model, "" );
		int index = 0;
		
		// Probes Main.css, then Main_1.css, Main_2.css and so on until a name is free, so index
		// ends as the first unused number and 0 means no suffix.
		while ( cssFile != null )
		{
			index++;
			cssFile = getDefaultCSSFile( model, "_" + index );
		}
		
		String strSuffix = index == 0 ? "" : "_" + index;
		IProject project = model.getContext().getProject();
		cssFile = project.getFile( getDefaultCSSFilePath( model, strSuffix ) );

		FileCreator creator = new FileCreator( cssFile.getLocation(), new ByteArrayInputStream( cssTemplate.getBytes() ) );
		creator.create( new CSSFileCreator(), false );
		
		// Refreshes one level deep so the workspace sees a file written through its filesystem
		// location rather than through the resource API.
		model.getContext().getProject().refreshLocal( IResource.DEPTH_ONE, null );
		
		return cssFile;
	}

	public static IFile getDefaultCSSFile( IMXMLModel model, String suffix )
	{
		IPath defaultFilePath = getDefaultCSSFilePath( model, suffix );
		IProject project = model.getContext().getProject();
		IFile defaultFile = project.getFile( defaultFilePath );
		if ( defaultFile != null && defaultFile.exists() )
			return defaultFile;
		return null;
	}
	

	//
	// IRunnableContext implementation.
	//
	public void run( boolean fork, boolean cancelable, IRunnableWithProgress runnable )
		throws InvocationTargetException, InterruptedException
	{
		// Fork and cancelable are ignored; the runnable executes synchronously with a monitor that
		// reports nothing.
		runnable.run( new NullProgressMonitor() );
	}
}
