/*
 * Calls a supplied runnable on each contribution to the flexLaunchEvents extension point, in
 * registry order, with its class attribute instantiated as IFlexLaunchEvents; the first non-OK
 * status ends the loop and is returned, else OK.
 */
package com.adobe.flexide.launching;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class FlexLaunchExtensionHandler {
	public static IStatus callLaunchExtensions(ILaunchExtensionRunnable run) throws CoreException {		
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] nodes = reg.getConfigurationElementsFor("com.adobe.flexide.launching.flexLaunchEvents"); //$NON-NLS-1$
		for (IConfigurationElement ce : nodes) {
			
			// A creation failure propagates as CoreException and skips the remaining extensions.
			IFlexLaunchEvents currentExtension = (IFlexLaunchEvents)ce.createExecutableExtension("class"); //$NON-NLS-1$
			
			IStatus status = run.run(currentExtension);
			// stop at the first extension that does not report an OK status
			if (!status.isOK()) 
				return status;
		}
		return Status.OK_STATUS;
	}
	
	
}
