package com.adobe.flashbuilder.launching.multiplatform.ui;

import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;

import org.eclipse.swt.widgets.Composite;

/** This is the UI interface for a UI extension of a launch handler.
 * 
 * Each extension which wants to expose UI to be shown inside the Multi-Platform
 * Launch configurations UI will need to implement this creating the UI
 * and manage the UI updates and persistence.
 */
public interface IMultiPlatformLaunchHandlerUI{
		
	/** Should create the UI controls for your UI on the given parent.
	 * 
	 * For initialization of your UI with data from the Launch Configuration you 
	 * can access the parent which is derived from the Launch Configuration Tab from
	 * which this UI was invoked via parent.getData(). Note that this data will 
	 * only be available for the time of the call.
	 *  
	 * @param parent - A parent composite to place your UI controls into.
	 * @param launchConfiguration - the launch configuration which is currently
	 * edited.
	 * @param mode - the Launch Mode which is passed into Launch Configuration
	 * ui plugin.
	 */
	public void createLaunchHandlerUI(Composite parent, IMultiPlatformLaunchConfiguration launchConfiguration, String mode);
	
	/** Allows you to initialize your UI controls to match the given configuration.
	 * 
	 * @param config - the launch configuration which is currently
	 * edited.
	 */
	public void initialize(IMultiPlatformLaunchConfiguration config);
	
	/**
	 * The launch handler UI is called to apply your edits to the given Launch
	 * Configuration.
	 * @param config - the launch configuration currently edited and to which
	 * to write the changes to.
	 */
	public void applySettings(IMultiPlatformLaunchConfigurationWorkingCopy config);
	
	/** Should dispose any temporary UI controls that were created and remove
	 * any used listeners. 
	 */
	public void dispose();
	
	/** Notifies of an update in platform or launchHandler.
	 * 
	 * Called to update the ui if any of the provided information has changed.
	 * 
	 * @param platform - the selected platform.
	 * @param launchHandler - the selected launch handler.
	 */
	public void updateUI(IPlatform platform, IMultiPlatformLaunchHandler launchHandler);

}
