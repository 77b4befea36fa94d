package com.adobe.flexide.editorcore.ui.controls;

/**
 * Simple interface for a click listener.
 * 
 *
 */
public interface IClickListener {
    
	/**
	 * Implementations will be notifed of a button click
	 * @param button the button which was clicked
	 */
    public void clicked(AbstractButton button);
    
    /**
     * 
     * @param button the button which was clicked
     */
    public void doubleClicked(AbstractButton button);  // Propagate double clicking
    
}
