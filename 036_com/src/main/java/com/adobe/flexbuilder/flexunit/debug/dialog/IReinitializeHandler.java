/*
 * Declares a callback interface that reruns initialization with two boolean options.
 */
package com.adobe.flexbuilder.flexunit.debug.dialog;

public interface IReinitializeHandler
{
	void reInitialize(boolean useTrimmer, boolean headless);
}
