package com.adobe.flashbuilder.launching.multiplatform.ui;

import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;

import org.eclipse.swt.widgets.Composite;

/**
 * Extends the launch handler UI with identity, a parent class name and nested child handler UIs,
 * and adds a create call that takes the handler and a 0-based nesting level.
 */
public interface IMultiPlatformLaunchHandlerUI2 extends IMultiPlatformLaunchHandlerUI{
	
	// launch handler IDs are defined in eclipse extensions
	public void setLaunchHandlerID(String launchHandlerID);

	// child launch handler is a launch handler defined in eclipse extension
	public void setParentClass(String parentClass);

	// child launch handler UIs will be options pertaining to the selected child launch handler
	public void setChildLaunchHandlerUIs(IMultiPlatformLaunchHandlerUI[] childLaunchHandlerUIs);

	// returns true if the launch handler has child handlers
	public boolean hasChildLaunchHandlerUIs();

	// get launch handler ID
	public String getId();

	/** Should create the UI controls for your UI on the given parent.
	 * 
	 * For initialization of your UI with data from the Launch Configuration you 
	 * can access the parent which is derived from the Launch Configuration Tab from
	 * which this UI was invoked via parent.getData(). Note that this data will 
	 * only be available for the time of the call.

	 * @param parent - A parent composite to place your UI controls into.
	 * @param launchConfiguration - the launch configuration which is currently
	 * edited.
	 * @param mode - the Launch Mode which is passed into Launch Configuration
	 * ui plugin.
	 * @param launchHandler - launchHandler for the current UI, needed only for child launch handlers
	 * @param level - the level in the layers of child launch handlers, 0 based
	 */
	public void createLaunchHandlerUI(Composite parent, IMultiPlatformLaunchConfiguration launchConfiguration, String launchMode, IMultiPlatformLaunchHandler launchHandler, int level);	
}
