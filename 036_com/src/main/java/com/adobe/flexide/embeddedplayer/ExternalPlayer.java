package com.adobe.flexide.embeddedplayer;

/**
 * Represents an instance of ExternalPlayer (the Flash Player library without a window or UI).
 * Primary functionality allows the loading of SWF files and communication with the SWF via
 * ActionScript 3 API. ExternalPlayer is similar to ActiveX Flash control for the web.
 * <p>
 * These methods interact directly with native JNI code.
 */
public class ExternalPlayer
{
    // Make sure only the thread that did all our JNI call-in is calling us
    static Thread startupThread = null;

	private long myInstanceID = 0;
	private long myMainStageViewID = 0;

	static
	{
		// Records the thread that first loads this class; every entry point asserts it is the
		// caller.
		startupThread = Thread.currentThread();
	}

	public ExternalPlayer(long inViewRef, IPlayerHost inPlayerHost, int inOptions)
	{
		assert(Thread.currentThread() == startupThread);
		// One-element array used as an out parameter so the native side can return the stage view
		// ID alongside the instance ID.
		long[] stageViewID = new long[1];
		
		myInstanceID = OWL.createInstance(inViewRef, inOptions, stageViewID);
		myMainStageViewID = stageViewID[0];
		
		// Register the player host which will be called
		// from the native side
		OWL.registerInstance(myMainStageViewID, inPlayerHost);
	}

    /**
     * A string holding one U+0000 character, used to reject requests that contain an embedded
     * null.
     */
    private static String nullCharacterString = new String(new char[1]);

    private volatile boolean myReentrancyGuard = false;
    /**
     * Static, so enabling the check applies to every player instance at once.
     */
    private static boolean isReentrancyCheckEnabled = false;
    public static void setReentrancyCheck(boolean e)
    {
        isReentrancyCheckEnabled = e;
    }

    public long getStageViewID()
	{
		return myMainStageViewID;
	}
    
	/**
	 * Calls ActionScript function from Java in external player. Function is defined
	 * similar to Flash/Flex specs where each action script function is called as
	 * a String where parameters are enclosed in a chunk of <arguments></arguments> tags.
	 * 
	 * @param inRequest
	 *            ActionScript function to call and its arguments in special format
	 * @return String object returned from ActionScript function call
	 */
    public String callFunction2(String inRequest)
    {
        assert(Thread.currentThread() == startupThread);
        assert(!inRequest.contains(nullCharacterString));
        
        // A re-entrant call is only logged, never blocked; the Throwable captures the calling
        // stack.
        if (isReentrancyCheckEnabled && myReentrancyGuard)
        {
        	Activator.log("Player re-entrancy detected", new Throwable());
        }
        
        // The guard stays set while ActionScript runs, so a callback into Java that calls back
        // here is detected.
        myReentrancyGuard = true;
        String result = PlayerNatives.CallActionScript(myInstanceID, inRequest);
        myReentrancyGuard = false;
        
        return result;
    }

	public int destroy()
	{
		assert(Thread.currentThread() == startupThread);
		// Only the host registration is removed here; both IDs are zeroed afterwards, and 0 is
		// always returned.
		OWL.removeInstance(myMainStageViewID);
		
		myInstanceID = 0;
		myMainStageViewID = 0;
		return 0;
	}

	public int loadMovie(String inMovieUrl)
	{
		assert(Thread.currentThread() == startupThread);
		int result = PlayerNatives.LoadMovie(myInstanceID, inMovieUrl);
		
		// A nonzero native result is printed to standard error and still returned to the caller.
		if (result != 0)
		{
			System.err.println("ERROR - ExternalPlayer.loadMovie: " + result);
		}
		return result;
	}

	public long getStageForViewID(String inViewID, long inParent)
	{
		assert(Thread.currentThread() == startupThread);
		// The native call writes the stage instance into element 0; if it writes nothing, 0 is
		// returned.
		long[] stageInstanceID = new long[1];
		
		PlayerNatives.GetFlashPlayerStageWidget(inViewID, inParent, stageInstanceID);
		return stageInstanceID[0];
	}

	public void retargetEvent(long myOwlStageInstance)
	{
		assert(Thread.currentThread() == startupThread);
		PlayerNatives.RetargetCurrentEventToControl(myOwlStageInstance);
	}
}
