package com.adobe.flexide.launching.multiplatform.launchhandlers;

/**
 * Extended launch handler interface to support container launchers and dynamically
 * contributed options.
 *
 */

public interface IMultiPlatformLaunchHandler2 extends IMultiPlatformLaunchHandler
{	
	/**
	 * Is the launch handler enabled for the selected launch mode.
	 * 
	 * @param mode the launch mode, e.g. "debug", "run", "profile".
	 * @return whether the handler is enabled for launch.
	 */
	public boolean isSelectedHandlerEnabledForLaunchMode(String mode);
	
	/**
	 * registers any child launch handlers for this handler.
	 * 
	 * Used by handlers that can use other handlers to either launch on devices or
	 * launch in an emulator.
	 * 
	 * @param children
	 */
	public void setChildLaunchHandlers(IMultiPlatformLaunchHandler[] children);
	
	/**
	 * Returns any child launch handlers that this handler can use when launching.
	 */
	public IMultiPlatformLaunchHandler[] getChildLaunchHandlers();
	
	/**
	 * Assigns the parent class name responsible for displaying the preferences/ properties for this handler. 
	 */
	public void setParentClass(String parentClass);
	
	/**
	 * Returns the parent class responsible for displaying the preferences/ properties for this handler. 
	 */
	public String getParentClass();

	
	/**
	 * set the current selected launch handler name
	 * 
	 * @param launchHandlerName
	 */
	public void setSelectedLaunchHandlerName(String launchHandlerName);
	
	/**
	 * get the current selected launch handler name
	 */
	public String getSelectedLaunchHandlerName();


}
