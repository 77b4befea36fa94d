/*
 * Single callback that receives the new platform name as a string.
 */
package com.adobe.flexbuilder.project.ui.utils;

public interface IPlatformChangedListener
{
	public void platformChanged(String platform);
}
