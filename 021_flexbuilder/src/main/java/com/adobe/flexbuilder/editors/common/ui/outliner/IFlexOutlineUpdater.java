package com.adobe.flexbuilder.editors.common.ui.outliner;

import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;

/**
 * Implement this interface to provide custom logic for updating outline viewers when
 * the something causes the ITreeModel to be changed.
 */
public interface IFlexOutlineUpdater
{
    /** 
     * We are enabling this listener on the editor.
     * @param editor the IFlexEditor this listener is on.
     */
    public void connect(IFlexEditor editor);
    
    /**
     * We are turning off this listener on the editor.
     * @param editor the IFlexEditor this listener is on.
     */
    public void disconnect(IFlexEditor editor);
    
	/**
	 * The editor part has been activated.
	 */
	public void partActivated();
}
