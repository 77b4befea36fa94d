package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.project.ui.parameterui.UIUtilsBase;

/**
 * Launching specific UI methods. common methods between editing and launching
 * are in UIUtilsBase
 */
public class UIUtils extends UIUtilsBase
{
    
}
