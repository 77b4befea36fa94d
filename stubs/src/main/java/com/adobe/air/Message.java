/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central). */
package com.adobe.air;

/** A message of the packager. */
public class Message
{
	public int code;
	public String type;
	public String[] identifiers;
	public String errorDescription;
}
