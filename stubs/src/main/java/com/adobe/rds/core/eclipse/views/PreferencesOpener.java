/* Stand-in for the RDS (remote development services) client (not served on Maven Central). It speaks
 * plain HTTP to <root>/CFIDE/main/ide.cfm?ACTION=<command>; where no RDS server is served, it answers
 * from a folder of component files named by the system property "rds.componentRoot"
 * (<folder>/<ACTION>/<param>/.../<last param> holds the answer, one result per line). */
package com.adobe.rds.core.eclipse.views;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.PreferencesUtil;

/** Opens the preference page where RDS servers are configured. */
public class PreferencesOpener
{
	public static final String serversNodeId = "com.adobe.rds.core.eclipse.preferences.servers"; //$NON-NLS-1$

	public static void openPreferences(Shell shell, String nodeId)
	{
		PreferencesUtil.createPreferenceDialogOn(shell, nodeId, null, null).open();
	}
}
