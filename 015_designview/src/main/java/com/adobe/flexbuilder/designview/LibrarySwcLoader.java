package com.adobe.flexbuilder.designview;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Loads library SWFs one at a time: each load is started only after the player reports the
 * previous one finished.
 */
public class LibrarySwcLoader {

    // -----------------------------------------------
    // Construction
    // -----------------------------------------------
 
 	private DesignViewPart myDVPart;
 	private SwcLoaderCallbacks myCallbacks; 
 	private ArrayList mySwcPaths;
	private ArrayList mySwfsToLoad;

	private IPath myCurrentSwcPath;
 	private IPath mySwfBeingLoaded;
    
    /**
     * swcPaths and swfsToLoad are parallel lists and are consumed in place, so both must have
     * equal length.
     */
    public LibrarySwcLoader( DesignViewPart dvPart, ArrayList swcPaths, ArrayList swfsToLoad )
    {
    	myDVPart = dvPart;
    	mySwcPaths = swcPaths;
    	mySwfsToLoad = swfsToLoad;
    }

    public void dispose()
    {
    	if ( myDVPart != null )
    	{
	    	myDVPart.removeDesignListener( myCallbacks );
    	}
    	myDVPart = null;
	    myCallbacks = null;
	    mySwcPaths = null;
	    mySwfsToLoad = null;
    }
    
    public void loadAll()
    {
    	myCallbacks = new SwcLoaderCallbacks();
        // The listener must be registered before the first load so the swfLoaded callback is not
        // missed.
        myDVPart.addDesignListener( myCallbacks ); 
        
        loadNextSwf();
    }
    
    private void loadNextSwf()
    {
    	// If there are no SWFs left to load...
    	if ( mySwfsToLoad.size() ==	0)
    	{
    		// Also reached when the list is empty from the start, so completion is always
    		// signalled exactly once per run.
    		myDVPart.libraryPathSwfsLoaded();    		
    		return;
    	}
    	
		// pop next SWF to load...
		myCurrentSwcPath = (IPath) mySwcPaths.remove( 0 );
		// Both heads are removed together, keeping the SWC path paired with its SWF for error
		// messages.
		mySwfBeingLoaded = (IPath) mySwfsToLoad.remove( 0 );
		
		// ask the player to load it
		myDVPart.callPlayerFunction( "loadSwf", 
                new String[] {DesignCall.escapeChars( mySwfBeingLoaded.toFile().toString() )} );
   }
    
    
    // -----------------------------------------------
    // Callback Handler
    // -----------------------------------------------
    
    public class SwcLoaderCallbacks 
    {

	
		public void swfLoaded( ArrayList args )
		{
			// An empty fault string means success; any other text is the failure reason.
			final String fault = (String) args.get( 0 );
			// A failure is reported but does not stop the remaining SWFs from loading.
			if ( fault.length() > 0 )
			{
				// not fatal - just indicate that one of the SWFs in the library didn't load...
				
				// put a message on the canvas
				myDVPart.librarySwfLoadFailed(  myCurrentSwcPath.lastSegment(), fault );
				
				// Also show a message in the Error Log
			    Status status = new Status( IStatus.ERROR, 
			    		                    DesignviewPlugin.getDefault().getBundle().getSymbolicName(), 
			    		                    1, 
			    		                    "Design view: Failed to load " + mySwfBeingLoaded.lastSegment() + " from " + myCurrentSwcPath.toOSString() + ", reason=" + fault,  
			    		                    null );        
			    DesignviewPlugin.getDefault().getLog().log( status );
			}
			
			// loadNextSwf() will take care of when to stop loading...
			loadNextSwf();
		}

		
    }

}
