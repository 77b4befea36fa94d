/* Stand-in for the desktop/mobile runtime packager (not served on Maven Central). */
package com.adobe.air;

/** Receives the messages and progress of the packager. */
public interface Listener
{
	void message(Message message);

	void progress(int soFar, int total);
}
