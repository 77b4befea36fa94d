package com.adobe.flexide.launching;

import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Container class meant to hold information about a launch configuration
 * that is not valid. The launch configuration is invalid (hence the name
 * of this class). Additionally, it holds the value of the launch mode
 * when error occurred.
 */
public class LaunchConfigurationNotValidInfo {
	
	/**
	 * Stores whatever is passed to the constructor; either value may be null.
	 */
	private ILaunchConfiguration fLaunchConfiguration;
    private String fLaunchMode;    
    
    public LaunchConfigurationNotValidInfo(ILaunchConfiguration launchConfiguration, String launchMode){
    	fLaunchConfiguration = launchConfiguration;
    	fLaunchMode = launchMode;
    }
    
    public ILaunchConfiguration getLaunchConfiguration(){
    	return  fLaunchConfiguration;
    }
    
    public String getLaunchMode(){
    	return fLaunchMode;
    }
}
