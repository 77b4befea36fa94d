package com.adobe.flexbuilder.launching.ui.status_handlers;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Handle a dialog about the fact that Player might show a Security Error, and help to
 * direct the user to the "More Information" link.
 */
public class FlashPlayerMayShowSecurityErrorStatusHandler extends AbstractStatusHandler
{
	/**
	 * @value String
	 * Preference-store key that says whether or not we should warn the user (pop up a dialog)
	 * that Flash Player might show a security error.
	 */
	public static final String WARN_PLAYER_MAY_SHOW_SECURITY_ERROR_PREFERENCE_KEY
		= "com.adobe.flexbuilder.launching.ui.warnPlayerMayShowSecurityError"; //$NON-NLS-1$

	private static final String MORE_INFORMATION_URL = "http://www.adobe.com/go/fb4playertrust";

	/**
	 * Must return the same store the preference initializer fills, which that initializer asserts.
	 */
	public static IPreferenceStore getPreferenceStore()
	{
		return FlexLaunchingUIPlugin.getDefault().getPreferenceStore();
	}

    /** {@inheritDoc}
     * @param incomingStatus - supplies the dialog message.
     */
	public Object handleStatus(IStatus incomingStatus, Object source) throws CoreException
	{
        IPreferenceStore prefs = getPreferenceStore();		
		boolean warnMe = prefs.getBoolean(WARN_PLAYER_MAY_SHOW_SECURITY_ERROR_PREFERENCE_KEY);

		if (!warnMe)
		{
			// Don't warn again; just launch
			return Boolean.TRUE;
		}

        // Customize to suit the needs of this dialog
        String dialogTitle = Messages.FlashPlayerMayShowSecurityErrorStatusHandler_dialogTitle;
        String dialogMessage = incomingStatus.getMessage();
		
        String toggleMessage = Messages.FlashPlayerMayShowSecurityErrorStatusHandler_dontShowThisWarningAgain;
        // Toggle starts unchecked, so the user must opt out explicitly each time it appears.
        boolean areYouSureDefault = false;  // toggle starts unchecked
        
        MessageDialogWithToggle youSureDialog = new MessageDialogWithToggle(FlexLaunchingUIPlugin.getShell(),
                                                           dialogTitle, null, dialogMessage, 
                                                           MessageDialog.WARNING,
                                                           new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
                                                           // default
                                                           MessageDialog.OK, toggleMessage, areYouSureDefault)
        {
			/** {@inheritDoc}
			 * @return a control containing a link to more information about Player trust.
			 */
			@Override
			protected Control createCustomArea(Composite parent)
			{
				// Adds a hyperlink under the message; the tooltip and the opened address come from
				// the same localized URL so they match.
				Link link = new Link(parent, SWT.NONE);
				link.setText("<A>" + Messages.FlashPlayerMayShowSecurityErrorStatusHandler_moreInformationHyperlink + "</A>");
				link.setToolTipText(LocalizationUtil.localizeGoURL(MORE_INFORMATION_URL));
				link.addSelectionListener(
					new SelectionAdapter()
					{
						/** {@inheritDoc} */
						@Override
						public void widgetSelected(SelectionEvent se)
						{
							try
							{
								PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
									.openURL
									(
										new URL(LocalizationUtil.localizeGoURL(MORE_INFORMATION_URL))
									);
							}
							catch (PartInitException pie)
							{
								// Failures to open the browser are only logged; the dialog stays
								// open and the launch decision is unaffected.
								GlobalLog.log(null, pie);
							}
							catch (MalformedURLException mue)
							{
								GlobalLog.log(null, mue);
							}
						}
					}
				);
				return link;
			}
		};
		
        youSureDialog.open();

        int returnValue = youSureDialog.getReturnCode();
        // Return code 0 is the first button, OK; closing the dialog or Cancel gives another code
        // and falls to FALSE.
        if (returnValue == 0)  // OK
        {
            // The preference is cleared only when OK is chosen with the toggle checked; a checked
            // toggle with Cancel is ignored.
            if (youSureDialog.getToggleState() == true)
            {
                // The user said to stop warning them
                prefs.setValue(WARN_PLAYER_MAY_SHOW_SECURITY_ERROR_PREFERENCE_KEY, false);
            }
            return Boolean.TRUE;
        }
		return Boolean.FALSE;
	}
}
