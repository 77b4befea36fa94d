/*
 * Shows a fixed piece of text on a property form as an IProperty with no model binding.
 * connect(Composite, IPropertiesModel) creates the SWT Label and gives it the stored text, and
 * dispose() releases it, so dispose must come after that connect.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class FormLabel implements IProperty {

    private Label label;
    private String text;
    
    public FormLabel(String text) {
        this.text = text;
    }

    public void connect(Composite parent, IPropertiesModel model) {
        label = new Label(parent, SWT.NONE);
        label.setText(text);
    }
    
    public void connect(IPropertiesModel model) {
    }
    
    public void disconnect()
    {
    }
    
    public boolean isDisconnected()
    {
        // Reports disconnected at all times, since neither disconnect nor the model-only connect
        // does anything.
        return true;
    }
    
    public boolean isFullWidth()
    {
        return true;
    }
    
    public int getFullWidthColumns() {
        return 1;
    }

    public void dispose() {
        label.dispose();
    }

    public IProperty newIPropertyFromObject() {
        throw new UnsupportedOperationException("Not yet implemented!");
    }
}
