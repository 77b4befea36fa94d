/*
 * Contract for property editors bound to a properties model, which are connected, later
 * disconnected, and then disposed.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.swt.widgets.Composite;

public interface IProperty
{

    /**
     * Headless properties receive a null parent here and build no control of their own.
     */
    void connect(Composite parent,IPropertiesModel model);
    
    void connect(IPropertiesModel model);
    
    void disconnect();
    
    void dispose();

    public boolean isDisconnected();
    
    public boolean isFullWidth();
    
    public int getFullWidthColumns();
    
    IProperty newIPropertyFromObject();
}
