/*
 * Base for editor actions that recompute their enabled state from the current selection. install
 * registers the action both as a selection-changed listener on the editor's selection provider and
 * as a mouse listener on its styled text; uninstall removes each registration whose target is
 * still non-null. Selection events pass their selection to the abstract handleSelectionChanged,
 * and mouse-up passes a zero-length selection at the active editor's insertion point, so
 * subclasses handle both cases through one method.
 */
package com.adobe.flexbuilder.editors.common.ui.actions;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;

/**
 * Base class for actions that need to know when the selection changes 
 * to enable/disable themselves depending on what is selected.
 */
public abstract class SelectionAwareAction extends Action implements ISelectionChangedListener, MouseListener {
    
	/**
	 * Unlike uninstall, this checks nothing for null, so the editor's selection provider and
	 * styled text must already exist when it is called.
	 */
	public void install(AbstractFlexEditor editor)
	{
		editor.getSelectionProvider().addSelectionChangedListener(this);
		editor.getStyledText().addMouseListener(this);
	}
	
	public void uninstall(AbstractFlexEditor editor)
	{
		ISelectionProvider selectionProvider = editor.getSelectionProvider();
		if (selectionProvider != null) {
			selectionProvider.removeSelectionChangedListener(this);
		}
		
		StyledText styledText = editor.getStyledText();
		if (styledText != null) {
			styledText.removeMouseListener(this);
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		handleSelectionChanged(event.getSelection());
	}
	
	public abstract void handleSelectionChanged(ISelection selection);

	public void mouseDoubleClick(MouseEvent e) {
	}
	public void mouseDown(MouseEvent e) {
	}
	public void mouseUp(MouseEvent e) {
		// re-evaluate the enabled state at the current insertion point
		TextSelection sel = new TextSelection(
			EditorUtility.getActiveEditor().getInsertionPointOffset(), 0);
		handleSelectionChanged(sel);
	}
}
