/*
 * Implemented by the skin selection page, which re-validates itself on each table modification.
 */
package com.adobe.flexbuilder.importartwork.ui.importWizards;

public interface ISkinTableModifyListener {
    
    public void tableModified (SkinTableModifyEvent event);

}
