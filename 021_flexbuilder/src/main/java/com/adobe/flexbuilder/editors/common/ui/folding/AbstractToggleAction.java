/*
 * Menu action that alternately collapses and expands one folding type in an editor, enabled only
 * while the foldingMode preference is true. install subscribes to the plugin preference store and
 * sets the enabled state and label; uninstall unsubscribes. Each run flips the toggle, passes the
 * new value with the subclass's folding type to the editor, and relabels: a true toggle shows the
 * Expand label, false shows Collapse.
 */
package com.adobe.flexbuilder.editors.common.ui.folding;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Event;

public abstract class AbstractToggleAction extends Action implements IPropertyChangeListener {
	
	private boolean fToggle = false;
	
	public void install()
	{
		CommonPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		setEnabled(
				CommonPlugin.getDefault().getPreferenceStore().getBoolean(
					"foldingMode")); //$NON-NLS-1$
		updateText();
	}
	
	public void uninstall()
	{
		CommonPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}
	 
	public void run()
	{
		fToggle = !fToggle;
		getEditor().toggleFoldingType( getFoldingType(), fToggle);
		updateText();
	}
	
	private void updateText()
	{
		if (fToggle)
		{
			setText( Messages.getString("AbstractToggleAction.Expand") + getLabelText () ); //$NON-NLS-1$
		}
		else
		{
			setText( Messages.getString("AbstractToggleAction.Collapse") + getLabelText () ); //$NON-NLS-1$
		}
	}
	
	public void runWithEvent(Event event) {
		run();
	}
	
	public void propertyChange(PropertyChangeEvent event) {
		
		if (event.getProperty().equals("foldingMode")) //$NON-NLS-1$
		{
			setEnabled(
					CommonPlugin.getDefault().getPreferenceStore().getBoolean(
						"foldingMode")); //$NON-NLS-1$
			// A foldingMode change resets the toggle, so the next run passes true again.
			fToggle = false;
			updateText();
		}		
	}
	
	abstract public IFoldingType getFoldingType();
	abstract public AbstractFlexEditor getEditor();
	abstract public String getLabelText();

}
