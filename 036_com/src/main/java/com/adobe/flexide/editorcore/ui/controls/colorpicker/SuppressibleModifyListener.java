/*
 * Forwards text modify events to doModify, except those caused by text set through setWithIgnore.
 */
package com.adobe.flexide.editorcore.ui.controls.colorpicker;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

public abstract class SuppressibleModifyListener implements ModifyListener {

	public void modifyText(ModifyEvent e) {
		if (! ignoreChange)
			doModify(e);
		
	}

	// call this instead of setText()!!!
	public void setWithIgnore(Text field, String text) {
		// The flag is true only while setText runs, so only that change is ignored.
		ignoreChange = true;
		field.setText(text);
		ignoreChange = false;
	}

	abstract void doModify(ModifyEvent model);
	private boolean ignoreChange = false;

}
