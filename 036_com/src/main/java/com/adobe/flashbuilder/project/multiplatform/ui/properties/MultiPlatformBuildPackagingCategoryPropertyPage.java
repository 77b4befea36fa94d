/*
 * Property page with nothing to edit. It registers a help context, removes the Restore Defaults
 * and Apply buttons and shows one wrapped message label. applyProjectSettings reports success
 * without changing any setting.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.properties;

import com.adobe.flexbuilder.project.ui.properties.AbstractFlexProjectPropertyPage;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class MultiPlatformBuildPackagingCategoryPropertyPage extends AbstractFlexProjectPropertyPage
{
    @Override
    protected boolean applyProjectSettings()
    {
        // nothing to do; no UI for this page
        return true;
    }
    
    @Override
    protected Control createContents(Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.PlatformPackagingPropertyPage");

        // Called while the contents are built, before the button bar exists, so the page gets no
        // Restore Defaults or Apply buttons.
        noDefaultAndApplyButton();
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        composite.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(gd);

        Label message = new Label(composite, SWT.WRAP);
        gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 200;
        gd.minimumWidth = 100;
        // The width hint gives the SWT.WRAP label a width to wrap at; without it the label would
        // ask for its full single-line width.
        gd.widthHint = 400;
        message.setLayoutData(gd);
        message.setText(Messages.getString("MultiPlatformBuildPackagingCategoryPropertyPage.message"));

        // Applies the dialog font to the composite and every child, including the message label.
        Dialog.applyDialogFont(composite);

        return composite;
    }
}
