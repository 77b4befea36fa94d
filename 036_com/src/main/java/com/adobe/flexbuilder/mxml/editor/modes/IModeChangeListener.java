package com.adobe.flexbuilder.mxml.editor.modes;

/**
 * When the design mode changes call these methods
 */
public interface IModeChangeListener
{
	/**
	 * Notify that exit the mode
	 */
	void notifyExitMode(int mode, IModeData exitData);

	/**
	 * Notify that enter the mode
	 */
	void notifyEnterMode(int mode, IModeData entryData);

	/**
	 * Notify that cancel the mode
	 */
	void notifyCancelMode(int mode);
}
