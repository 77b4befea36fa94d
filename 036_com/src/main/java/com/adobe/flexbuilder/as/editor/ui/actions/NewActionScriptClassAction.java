/*
 * Start-page action that opens the new ActionScript class wizard in a modal dialog.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ui.wizards.NewActionScriptClassWizard;
import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class NewActionScriptClassAction extends GenericStartPageAction
{
    @Override
    public void run() 
    {
        // asyncExec defers the dialog until the current UI event is done. Because block-on-open is
        // set, open() waits inside the runnable until the wizard closes.
        Display.getDefault().asyncExec(new Runnable() {
			
			public void run() 
			{
				NewActionScriptClassWizard wiz = new NewActionScriptClassWizard();
				wiz.init(PlatformUI.getWorkbench(),StructuredSelection.EMPTY);
				WizardDialog d = new WizardDialog(Display.getDefault().getActiveShell(), wiz);
				d.setBlockOnOpen(true);			
				d.open();
			}
		});		
    }
}
