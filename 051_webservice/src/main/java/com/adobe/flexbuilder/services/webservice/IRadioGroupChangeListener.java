/*
 * Callback that receives the chosen radio button and the value registered with it.
 */
package com.adobe.flexbuilder.services.webservice;

import org.eclipse.swt.widgets.Button;

public interface IRadioGroupChangeListener 
{
    void valueChange(Button button, Object value);
}
