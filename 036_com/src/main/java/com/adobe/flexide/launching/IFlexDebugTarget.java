package com.adobe.flexide.launching;

import org.eclipse.debug.core.model.IDebugElement;

public interface IFlexDebugTarget extends IDebugElement
{
	String getURL();
	
	/**
	 * Returns the exception that caused the disconnect, if one was recorded.
	 */
	Exception getDisconnectCause();
	
	void clearDisconnectCause();

	/** A number that changes every time the state of the target changes. */
	int getStateCount();

	/** Tells the target that its state changed. */
	void stateChanged();
}
