/*
 * Top-level code templates preference page that shows a single message label, registers a help
 * context and has no Defaults or Apply buttons.
 */
package com.adobe.flexide.as.core.codetemplates.ui;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class CodeTemplatesPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {    
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    protected Control createContents(Composite ancestor) 
    {
        //Simple use a label for the contents
        Label label = new Label(ancestor, SWT.NONE);
        // The text goes through CodeTemplatesMessages, so a missing key shows as the key wrapped
        // in exclamation marks instead of failing.
        label.setText(CodeTemplatesMessages.getString("CodeTemplatePreferencePage_main_page_message")); //$NON-NLS-1$
		PlatformUI.getWorkbench().getHelpSystem().setHelp(ancestor, "com.adobe.flexbuilder.help.CodeTemplates"); //$NON-NLS-1$
        
        // The label is placed directly on the parent; the returned composite is empty and is what
        // the page framework receives as the page contents.
        return new Composite(ancestor, SWT.NONE);        
        
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) 
    {
        //No defaults or apply buttons for this page
        noDefaultAndApplyButton();        
    }
}
