/*
 * Fills one or two form cells with empty labels so that later controls line up. The span given at
 * construction decides whether connect creates a second label, and dispose checks the same span,
 * so dispose must come after connect(Composite, IPropertiesModel).
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FormSpacer implements IProperty {
    
    private Label spacer1;
    private Label spacer2;

    private int span;
    
    public FormSpacer(int span) {
        this.span = span;
    }
    
    public void connect(Composite parent, IPropertiesModel model) {
        spacer1 = new Label(parent, SWT.NONE);
        // Only a span of exactly 2 adds the second label; any other value, such as 0, 1 or 3,
        // yields one label.
        if (this.span == 2) {
            spacer2 = new Label(parent, SWT.NONE);
        }        
    }
    
    public void connect(IPropertiesModel model) {
    }
    
    public void disconnect()
    {
    }

    public boolean isDisconnected()
    {
        return true;
    }
    
    public boolean isFullWidth() {
        return false;
    }
    
    public int getFullWidthColumns() {
        throw new UnsupportedOperationException();
    }
    
    public void dispose() {
        spacer1.dispose();
        if (this.span == 2) {
            spacer2.dispose();
        }
    }

    public IProperty newIPropertyFromObject() {
        return null;
    }

}
