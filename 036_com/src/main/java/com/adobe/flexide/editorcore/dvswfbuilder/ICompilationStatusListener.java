package com.adobe.flexide.editorcore.dvswfbuilder;

/**
 * Listener for the status of the dvswf compilation.
 * <br>Informs when compilation starts, completes, or fails to start.
 */

public interface ICompilationStatusListener {
	
	/**
	 * The only reason code passed to assetCompilationStartFailed here.
	 */
	static final int COUNT_EXCEEDED = 0;  //When compilation is not started because too many concurrent sessions exist. 
	
	public void assetCompilationStarted();
	public void assetCompilationCompleted(boolean compilationSuccess);
	public void assetCompilationStartFailed(int reason);
}
