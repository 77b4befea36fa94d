/*
 * Start-page action that opens the new ActionScript file wizard in a modal dialog.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ui.wizards.NewActionScriptFileWizard;
import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class NewActionScriptFileAction extends GenericStartPageAction
{
    @Override
    public void run() 
    {
		// Deferred with asyncExec so the dialog opens after the current UI event. With
		// block-on-open set, open() returns only when the wizard closes.
		Display.getDefault().asyncExec(new Runnable() {
			
			public void run() {
				NewActionScriptFileWizard wiz = new NewActionScriptFileWizard();
				wiz.init(PlatformUI.getWorkbench(),StructuredSelection.EMPTY);
				WizardDialog d = new WizardDialog(Display.getDefault().getActiveShell(), wiz);
				d.setBlockOnOpen(true);
				d.open();
			}
			
		});
    }
}
