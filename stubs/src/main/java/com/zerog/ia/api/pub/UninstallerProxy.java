/* Stand-in for the installer runtime API (custom installer actions; not served on Maven Central): plain
 * stand-in that lets the custom actions run outside an installer. */
package com.zerog.ia.api.pub;

public class UninstallerProxy implements IAProxy {
	/** No uninstaller services run here. */
	public Object getService(Class<?> serviceClass) {
		return null;
	}
}
