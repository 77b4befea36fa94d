/*
 * Lets an outline attach to an editor, detach from it, and react when activated.
 */
package com.adobe.flexide.editorcore.ui.outliner;

import com.adobe.flexide.editorcore.editor.IFlexEditor;

public interface IFlexOutlineUpdater {
	public void	connect(IFlexEditor editor);
	public void	disconnect(IFlexEditor editor);
	public void	partActivated();
}
