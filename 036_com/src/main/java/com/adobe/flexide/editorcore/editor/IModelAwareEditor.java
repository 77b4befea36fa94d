/*
 * Editor that exposes its design model, undo manager and selection provider; getting the model may
 * throw.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexbuilder.designmodel.IDesignModel;

import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.viewers.ISelectionProvider;

public interface IModelAwareEditor {

	public IDesignModel getDesignModel() throws Exception;
	public IUndoManager getUndoManager();
	public ISelectionProvider getSelectionProvider();

}
