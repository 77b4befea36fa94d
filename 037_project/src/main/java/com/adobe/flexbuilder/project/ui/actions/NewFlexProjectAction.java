package com.adobe.flexbuilder.project.ui.actions;

import com.adobe.flexbuilder.editors.derived.ui.startpage.GenericStartPageAction;
import com.adobe.flexbuilder.project.ui.wizards.FlexApolloProjectWizard;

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
public class NewFlexProjectAction extends GenericStartPageAction
{
    @Override
    public void run()
    {
    	// Deferred to the UI thread, so the caller does not wait for the blocking wizard to close.
    	Display.getDefault().asyncExec(new Runnable() {

            public void run()
            {
                FlexApolloProjectWizard wiz = new FlexApolloProjectWizard();
                // The wizard is given an empty selection, so it opens with no context from the
                // workbench.
                wiz.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
                WizardDialog d = new WizardDialog(Display.getDefault().getActiveShell(), wiz);
                d.setBlockOnOpen(true);
                d.open();
            }
        });
    	
    }
}
