/*
 * Callback interface that receives a message string together with an app specifier string.
 */
package com.adobe.flexide.nativelibs;

public interface IBridgeTalkMessageListener
{
	public void handleBridgeTalkMessage(String appSpecifier, String message);
}
