/*
 * Callback that the launch handler notifies once IPA packaging ends.
 */
package com.adobe.flexide.multiplatform.ios.launching;

public interface IIOSPackagingListener 
{	
	void packagingCompleted();
}
