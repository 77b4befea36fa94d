/*
 * Wizard page extension that adds top and bottom controls, reports whether it is enabled, and
 * takes an RDS change listener.
 */
package com.adobe.flexbuilder.services.j2eeservice.extensions;

import org.eclipse.swt.widgets.Composite;

public interface IExtensibleServiceWizardPage 
{
	void addTopControls(Composite top);
	void addBottomControls(Composite bottom);
	boolean getPageEnabledFlag();
	void init(IRDSChangeListener changeListener);
}
