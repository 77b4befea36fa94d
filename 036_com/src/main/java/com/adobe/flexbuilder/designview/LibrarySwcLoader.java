package com.adobe.flexbuilder.designview;

import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.playerview.IPlayerListener;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * LibrarySwcLoader loads library swfs as specified in the compiler args for the project.
 *
 */

public class LibrarySwcLoader
{
	private DesignViewPart myDVPart;

	private SwcLoaderCallbacks myCallbacks;
	/**
	 * Kept parallel to mySwfsToLoad: entry i of each list refers to the same library, and both
	 * lists are consumed from the front.
	 */
	private ArrayList<IPath> mySwcPaths;
	private ArrayList<IPath> mySwfsToLoad;
	private IPath mySwfBeingLoaded;
	private IPath myCurrentSwcPath;
	
	
	
	public LibrarySwcLoader( DesignViewPart inDVPart, ArrayList<IPath> inSwcPaths, ArrayList< IPath> inSwfsToLoad)
	{
		myDVPart = inDVPart;

		mySwcPaths = inSwcPaths;
		mySwfsToLoad = inSwfsToLoad;
		
	}
	/**
	 * Clear Variables!!!
	 */
	public void dispose()
	{
		// Without removing the callbacks, the part keeps them registered after the loader is
		// dropped.
		if( myDVPart != null)
			myDVPart.removeDesignListener( myCallbacks);
		
		myDVPart = null;
		myCallbacks = null;
		mySwcPaths = null;
		mySwfsToLoad = null;
	}
	
	/**
	 * Loads the library swfs specified in the library-path compiler arg, one after another.
	 */
	public void loadAll()
	{
		myCallbacks = new SwcLoaderCallbacks();
		
		// Callbacks must be registered before the first load so no result is missed.
		myDVPart.addDesignListener( myCallbacks);
		
		loadNextSwf();
	}
	
	/**
	 * Loads the next queued library swf, or reports completion when none are left.
	 */
	private void loadNextSwf()
	{
		// A null list means dispose has run, so a late callback stops the chain.
		if( mySwfsToLoad == null)
			return;

		// no more swfs are left to load
		if( mySwfsToLoad.size() == 0)
		{
			myDVPart.libraryPathSwfsLoaded();
			return;
		}
		
		// load next swf into design view
		myCurrentSwcPath = mySwcPaths.remove(0);
		mySwfBeingLoaded = mySwfsToLoad.remove(0);
		
		if( !mySwfBeingLoaded.toFile().exists())
		{
			GlobalLog.log( "Cannot load nonexistent library swf " + mySwfBeingLoaded.toOSString() + " for swc " + myCurrentSwcPath.toOSString(), null );
			// skip to the next one
			loadNextSwf();
			return;
		}

		// The commander must also implement IDesignView3Commander or this cast throws.
		IDesignView3Commander dvc = (IDesignView3Commander) myDVPart.getDesignViewCommander();
	    // ask loader in design view to load the matching swf into design view
		dvc.loadSwf( XMLUtil.escapeForFlashPlayer( mySwfBeingLoaded.toFile().toString()));
	}



	/**
	 * Listens for library swf load results and continues with the next swf.
	 * 
	 */
	public class SwcLoaderCallbacks implements IPlayerListener
	{
		public void swfLoaded(ArrayList<String> inArgs)
		{
			
			// An empty first argument means success; anything else is the failure reason.
			String errorMsg = inArgs.get( 0);
			if( errorMsg.length() > 0)
			{
				String swcFileName = myCurrentSwcPath.lastSegment();
				myDVPart.librarySwfLoadFailed(swcFileName, errorMsg);

				IStatus status = new Status( IStatus.ERROR, DesignviewPlugin.getDefault().getBundle().getSymbolicName(),
						1, "Design view: Failed to load " + mySwfBeingLoaded.lastSegment() + " from " +
			    		myCurrentSwcPath.toOSString() + ", reason=" + errorMsg, null);
						
			// this will go into the error log
			DesignviewPlugin.getDefault().getLog().log(status);
			}
			
			// Failures are reported but do not stop the chain; the next swf loads anyway.
			loadNextSwf();
		}
	}

}
