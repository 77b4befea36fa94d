package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;
import com.adobe.flexbuilder.project.ui.wizards.ActionScriptProjectWizard;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * The event handler invoked when the corresponding link is clicked on the
 * start page. Could also be invoked from a toolbar item.
 */
@SuppressWarnings("restriction")
public class NewActionScriptProjectAction extends GenericStartPageAction
{
    @Override
    public void run()
    {

        // The dialog opens later on the UI thread, so run() may be called from any thread and
        // returns before the wizard opens.
        Display.getDefault().asyncExec(new Runnable() {

            public void run()
            {
                ActionScriptProjectWizard wiz = new ActionScriptProjectWizard();
                // An empty selection means the wizard starts without any workbench context.
                wiz.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
                WizardDialog d = new WizardDialog(Display.getDefault().getActiveShell(), wiz);
                d.setBlockOnOpen(true);
                d.open();
            }
        });
    }
}
