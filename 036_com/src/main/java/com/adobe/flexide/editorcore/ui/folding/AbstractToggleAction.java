/*
 * Menu action that switches one folding type in an editor between collapse and expand, with its
 * label naming the next operation. install registers it with the plugin preference store and
 * enables it from the "foldingMode" preference. Each run flips fToggle, passes it to the editor's
 * toggleFoldingType, and relabels the action. uninstall removes the preference listener.
 */
package com.adobe.flexide.editorcore.ui.folding;

import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Event;

/**
 * 
 * Collapse and expand the folding type passed into the action
 * 
 */
public abstract class AbstractToggleAction extends Action implements IPropertyChangeListener {

	/**
	 * While false, the label offers collapse. The first run passes true to toggleFoldingType and
	 * the label switches to expand.
	 */
	private boolean fToggle = false;
	
	public AbstractToggleAction() {
		super();
	}
	
	public void install() {
		EditorCore.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		this.setEnabled(EditorCore.getDefault().getPreferenceStore().getBoolean("foldingMode"));
		updateText();
	}
	
	public void uninstall() {
		EditorCore.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
	
	public void run() {
		fToggle = !fToggle;
		getEditor().toggleFoldingType(getFoldingType(), fToggle);
		updateText();
	}
	
	private void updateText() {
		if(fToggle) {
			// The label is the message text followed directly by getLabelText, with no separator.
			this.setText( Messages.getString("AbstractToggleAction.Expand")+getLabelText());
		} else {
			this.setText(Messages.getString("AbstractToggleAction.Collapse")+getLabelText());
		}
	}

	public void runWithEvent(Event event) {
		// The event is ignored, so both entry points behave alike.
		run();
	}

	public void propertyChange(PropertyChangeEvent event) {
		if(event.getProperty().equals("foldingMode")) {
			this.setEnabled(EditorCore.getDefault().getPreferenceStore().getBoolean("foldingMode"));
			// When the preference changes, the state resets, so the next run passes true again.
			fToggle = false;
			updateText();
		}
	}

	public abstract IFoldingType getFoldingType();

	public abstract AbstractFlexEditor getEditor();
	
	public abstract String getLabelText();
}
