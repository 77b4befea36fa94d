/*
 * Warns the user that the design view must be refreshed after a change, unless they earlier ticked
 * the dialog's toggle to stop it. That choice is kept as a boolean in the plugin's preference
 * store.
 */
package com.adobe.flexbuilder.editorcore.ui.dialogs;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.editorcore.ui.IFlexBuilderEditorUIConstants;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.ui.PlatformUI;

public class DesignViewRefreshDialog 
{
	public static void showRefreshDialog()
	{
		if (FlexBuilderEditorCore.getDefault().getPreferenceStore().getBoolean(IFlexBuilderEditorUIConstants.PREF_SHOW_REFRESH_DV_DIALOG))
		{
			    MessageDialogWithToggle dialog = new MessageDialogWithToggle(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
		        		CommonMessages.getString("DesignView.RefreshDVTitle"),
				null,
				CommonMessages.getString("DesignView.RefreshDVAfterChange"),
				MessageDialog.WARNING,
				new String[] {IDialogConstants.OK_LABEL},
				0,
				com.adobe.flexbuilder.editorcore.editor.Messages.getString("AbstractFlexEditor.NoProjectToggle"),
				false);

			// The dialog has only one button, OK, at index 0, so 0 means OK was pressed; any other
			// return code leaves the preference unchanged.
			if (dialog.open() == 0)
			{
				if (dialog.getToggleState())
				{
					// Clearing the preference makes the check at the top skip the dialog on every
					// later call.
					FlexBuilderEditorCore.getDefault().getPreferenceStore().setValue(IFlexBuilderEditorUIConstants.PREF_SHOW_REFRESH_DV_DIALOG, false);
				}
			}
		}
	}
}
