package com.adobe.flexbuilder.mxml.editor.design.extensions;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/**
 * An interface which should be implemented by any component configuration dialog.
 * The dialog is set with the component instance (via the setComponentInstance method) and run.
 */
public interface IComponentConfiguration {
    
    /**
     * Set the component instance that will be configured.
     *
     * @param inComponent the component instance to configure.
     */
    void setComponentInstance(IComponentInstance inComponent);
    
    /**
     * Returns whether the configuration applies to the current context.
     */
    boolean evaluateContext();
    
    /**
     * Launch the component configuration dialog.
     */
    void run();
}
