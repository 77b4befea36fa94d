package com.adobe.flexide.embeddedplayer;

/**
 * <b> This class should be considered private. Only instances of {@link ExternalPlayer} should invoke methods from this class. </b>
 * 
 * Encapsulates functionality of the JNI/native calls.
 */
public class PlayerNatives
{
	// Player management
	public final static native int Initialize(long inPlayerDLL, Class<PlayerNativeCallbacks> inPlayerNativeCallbacks);
	/**
	 * Native counterpart of Initialize; PlayerNativeCallbacks is passed in so native code can call
	 * its static methods.
	 */
	public final static native int Terminate();
	
	// Get player instances to host locally
	public final static native int CreateFlashPlayerWidget(long inParentWidget, int inOptions,
														   long[] outInstanceID, long[] outStageViewID);
	/**
	 * The stage instance is returned through element 0 of the supplied array rather than as a
	 * return value.
	 */
	public final static native void GetFlashPlayerStageWidget(String inViewID, long inParent,
															 long[] outStageInstanceID);
	/**
	 * Sends the event currently being processed to the given control instead of its original
	 * target.
	 */
	public final static native void RetargetCurrentEventToControl(long inControlID);
	// Loads a movie to the player
	public final static native int LoadMovie(long inInstanceID, String inMovieUrl);
	// Allows manipulation of ActionScript in the SWF-loaded player
	public final static native String CallActionScript(long inInstanceID, String inRealRequest);
	// Get screen DPI values
	public final static native int GetScreenPhysicalDPI(int gdiSystem, int horizontal);
}
