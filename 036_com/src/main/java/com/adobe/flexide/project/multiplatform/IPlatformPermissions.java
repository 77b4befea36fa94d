package com.adobe.flexide.project.multiplatform;

/**
 * One permission that a platform can add to the descriptor, with state that can be toggled and
 * copied through clone.
 */
public interface IPlatformPermissions
{	
	public IPlatform getPlatform();
	public String getPlatformID();
	
	public String getDescription();
	public String[] getUserVisibleNames(); //e.g Camera, GPS, etc.
	public String[] getPermissionIDs();   //platform specific which can be mapped from the user visible name or used to add to a platform adapter script
	public String getComment();	
	
	public boolean isEnabledByDefault();
	
	public String getCustomAttribute(String name);
	public void setCustomAttribute(String name, String value);
	
	public boolean isEnabled();
	public void setEnabled(boolean isEnabled);
	
	public IPlatformPermissions clone();
}
