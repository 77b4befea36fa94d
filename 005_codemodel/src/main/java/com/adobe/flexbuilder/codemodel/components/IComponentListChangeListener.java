/*
 * Callback that receives the project whose component list has changed.
 */
package com.adobe.flexbuilder.codemodel.components;

import org.eclipse.core.resources.IProject;

public interface IComponentListChangeListener {
    
    public void notifyComponentsChanged(IProject p); 
}
