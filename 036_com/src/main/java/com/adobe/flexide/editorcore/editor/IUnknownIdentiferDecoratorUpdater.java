/*
 * Refreshes a decorator in full or for one dirty region, and is told when focus is lost.
 */
package com.adobe.flexide.editorcore.editor;

import org.eclipse.jface.text.reconciler.DirtyRegion;

public interface IUnknownIdentiferDecoratorUpdater {

	void updateDecorator();

	void updateDecorator(DirtyRegion dr);

	void lostFocus();
	
}
