/*
 * Callbacks for an AIR-based project: one reports a new ANE packaging path, the other a per-URI
 * flag for ignoring packaging errors.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.air.IAIRBasedProject;

import org.eclipse.core.runtime.IPath;

public interface IAnePackagingChangeListener
{
	public void anePackagingChanged(IAIRBasedProject project, IPath path);

	public void anePackagingErrorsIgnored(IAIRBasedProject project, String uri, boolean ignoreErrors);
}
