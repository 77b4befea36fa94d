/* Stand-in for the installer runtime API (custom installer actions; not served on Maven Central): plain
 * stand-in that lets the custom actions run outside an installer. */
package com.zerog.ia.api.pub;

public interface IAProxy {
	Object getService(Class<?> serviceClass);
}
