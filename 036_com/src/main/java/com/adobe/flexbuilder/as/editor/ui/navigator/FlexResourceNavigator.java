package com.adobe.flexbuilder.as.editor.ui.navigator;

import com.adobe.flexbuilder.editors.derived.ui.navigator.FlexAbstractResourceNavigator;

public class FlexResourceNavigator extends FlexAbstractResourceNavigator	
{
    /**
     * Creates and registers all navigator actions.
     */
    protected void makeActions()
    {		
        // special actions
        setActionGroup(new FlexActionGroup(this));		
    }

}
