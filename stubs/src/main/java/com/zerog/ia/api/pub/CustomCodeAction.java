/* Stand-in for the installer runtime API (custom installer actions; not served on Maven Central): plain
 * stand-in that lets the custom actions run outside an installer. */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
