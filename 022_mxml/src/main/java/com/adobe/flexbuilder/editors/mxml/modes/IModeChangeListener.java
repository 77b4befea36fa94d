package com.adobe.flexbuilder.editors.mxml.modes;

/**
 * Listener for ModeManager events; all listeners are called in registration order on the same
 * call.
 */
public interface IModeChangeListener
{
	/**
	 * Called when a mode is entered.
	 * 
	 * @param mode the mode that was entered
	 * @param data the data passed when entering the mode
	 */
	public void notifyEnterMode(int mode, IModeData data);

	/**
	 * Called when a mode is exited.
	 * 
	 * @param mode the mode that was exited
	 * @param data the data passed when exiting the mode
	 */
	public void notifyExitMode(int mode, IModeData data);
	
	/**
	 * Called when the current mode is canceled, for example when a new mode
	 * is entered while another one is still active.
	 * 
	 * @param mode the mode that was canceled
	 */
	public void notifyCancelMode(int mode);

}
