package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IProjectUpgrader;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexide.editorcore.ui.project.dialogs.ProjectUpgradeDialog;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

/**
 * Asks the user how to upgrade a project's SDK and records the Flex 3 compatibility choice for
 * later queries.
 */
public class FlexProjectSDKUpgrader implements IProjectUpgrader
{
	/**
	 * This member is set if the user chose Flex 3 compatibility mode in the upgrade dialog.
	 */
	private boolean useFlex3CompatibilityMode = false;
	
	/**
	 * Brings up a dialog for upgrading the project's SDK.
	 * 
	 * @param settings
	 * 			The project's IActionScriptProjectSettings
	 * @param filter
	 * 			The filter to use when finding appropriate SDKs to upgrade to
	 * @param isPreMoxie
	 * 			Whether the project predates Moxie
	 * @param isPreGumbo
	 * 			Whether the project predates Gumbo
	 * @return
	 * 			The SDK the user chose to upgrade to
	 */
	@Override
	public String upgradeSDK( IActionScriptProjectSettings settings, IFlexSDKFilter filter, boolean isPreMoxie, boolean isPreGumbo )
	{
		ProjectUpgradeDialog dlg = new ProjectUpgradeDialog(FlexProjectCore.getActiveShell(), settings, filter, isPreMoxie, isPreGumbo);
		if (dlg.open() == IDialogConstants.OK_ID)
		{
			// The compatibility choice is only recorded when the dialog is confirmed; on cancel
			// the previous value remains and null is returned.
			this.useFlex3CompatibilityMode = dlg.getUseFlex3ComaptibilityMode();
			return dlg.getChosenFlexSDK();
		}
		else
		{
			return null;
		}
	}
	
	@Override
	public boolean getUseFlex3CompatibilityMode()
	{
		return this.useFlex3CompatibilityMode;
	}
	
	@Override
	public void warnPreFxRenameProject( String projectName )
	{
		// Any failure while showing the warning is logged and swallowed, so the rename proceeds
		// without the dialog.
		try
		{
			String message;
			String title;
			
			title = Messages.getString("FlexProjectSDKUpgrader.warnFxPrefixTitle");
			message = Messages.formatString("FlexProjectSDKUpgrader.warnFxPrefixMessage",
					new Object[]{projectName});
			
			Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
			String dontShow = "com.adobe.flexbuilder.project.dontShowFxRenameWarning"; //$NON-NLS-1$
			// Once the user ticks "don't show again", this preference keeps the warning from
			// appearing for later projects.
			if ( !store.getBoolean(dontShow) )
			{
				FxWarningDialog warnDialog = new FxWarningDialog(title, message);
				warnDialog.open();
				// The checkbox value is read after open() returns, which blocks until the dialog
				// closes.
				if ( warnDialog.getDontShowAgain()) store.setValue(dontShow, true);
				
			}
		}
		catch ( Exception ex )
		{
			FlexProjectCore.log( "Failed to show Fx Rename warning dialog:", ex ); //$NON-NLS-1$
		}		
	}

	/**
	 * A warning dialog with a single OK button, a link to more information and a "don't show
	 * again" checkbox.
	 */
	private class FxWarningDialog extends MessageDialog {
		private final String FX_RENAME_URL =
			"http://opensource.adobe.com/wiki/display/flexsdk/Dropping+the+Fx+Prefix";
		private boolean dontShowAgain = false;
		
		public FxWarningDialog(String title, String message) {
			// A null parent shell is passed, so the dialog is not tied to any window.
			super(null, title, null, message, MessageDialog.WARNING, new String[]{IDialogConstants.OK_LABEL}, 0);
		}
		
		protected Control createMessageArea(Composite parent) {
			super.createMessageArea(parent);
			
			// Create empty label to pad
			new Label(parent, SWT.NONE);
			
			// Create "more info" link
			FormText fxRenameHint = new FormText(parent, SWT.WRAP);
			GridData data = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL);
			// A width hint keeps the wrapping FormText from growing to the full length of its
			// text.
			data.widthHint = 300;
			fxRenameHint.setLayoutData(data);
			fxRenameHint.setText(Messages.getString("FlexProjectSDKUpgrader.warnFxPrefixMessageLink"), true, false);
			fxRenameHint.addHyperlinkListener(new IHyperlinkListener() {
				@Override
				public void linkActivated(HyperlinkEvent e) {
					// Any link in the hint text opens the same fixed page in the system browser.
					Program.launch(FX_RENAME_URL);					
				}
				
				@Override
				public void linkEntered(HyperlinkEvent e) {}

				@Override
				public void linkExited(HyperlinkEvent e) {}
			});
			
			// Create empty label to pad
			new Label(parent, SWT.NONE);
			
			// Create "don't show again" checkbox
			final Button dontShowAgainCheck = new Button(parent, SWT.CHECK);
			dontShowAgainCheck.setText(Messages.getString("FlexProjectSDKUpgrader.warnFxPrefixDontShowAgain"));
			dontShowAgainCheck.setSelection(dontShowAgain);
			dontShowAgainCheck.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Tracked in a field because the widget is disposed by the time
					// getDontShowAgain is called.
					dontShowAgain = dontShowAgainCheck.getSelection();
				}
			});
			
			return parent;
		}
		
		public boolean getDontShowAgain() {
			return dontShowAgain;
		}
	}

	/**
	 * The switch to the ActionScript-only SDK needs no choice from the user.
	 */
	public void upgradeFlashSDK( IActionScriptProjectSettings settings )
	{
	}

	/**
	 * The SDK upgrade dialog offers no choice of compiler.
	 */
	public boolean isLegacyCompilerSelected()
	{
		return false;
	}
}
