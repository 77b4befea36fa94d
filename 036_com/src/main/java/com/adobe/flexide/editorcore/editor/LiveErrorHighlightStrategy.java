/*
 * Schedules a decorator refresh on the SWT UI thread after each dirty-region reconcile. The task
 * looks up the active Flex editor, adapts it to an unknown-identifier decorator updater and passes
 * it the dirty region, but skips regions whose text is only whitespace.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;

public class LiveErrorHighlightStrategy implements IReconcilingStrategy {
	
	EditorUpdater fUpdater;
	
	public LiveErrorHighlightStrategy(ISourceViewer sourceViewer) {
		fUpdater = new EditorUpdater();
	}
	
	/**
	 * @see org.eclipse.jface.text.reconciler.IReconcilingStrategy#setDocument(org.eclipse.jface.text.IDocument)
	 */
	@Override
	public void setDocument(IDocument document) {
		
	}
	
	@Override
	public void reconcile(DirtyRegion dirtyRegion, IRegion subRegion) {
		// Update the decorators asynchronously on the UI thread.
		fUpdater.setRegion(dirtyRegion);
		// asyncExec returns at once, and run executes later on the UI thread, where editor and
		// decorator access happens. One updater object serves every call, so run reads whichever
		// region was set last.
		Display.getDefault().asyncExec(fUpdater);
	}
	
	@Override
	public void reconcile(IRegion partition) {
	}
	
	private class EditorUpdater implements Runnable {
		private DirtyRegion fDirtyRegion;
		
		public void run() {
			IFlexEditor activeEditor = EditorUtility.getActiveEditor();
			if (activeEditor != null) {
				IUnknownIdentiferDecoratorUpdater decoratorUpdater = 
									activeEditor.getAdapter(IUnknownIdentiferDecoratorUpdater.class);
				if (decoratorUpdater != null) {
					String dirtyText = fDirtyRegion.getText();
					// A null text still triggers an update, while an empty or all-whitespace text,
					// such as a typed space, does not.
					if (dirtyText == null 
								|| dirtyText.trim().length() > 0) {
						decoratorUpdater.updateDecorator(fDirtyRegion);
					}
				}
			}
		}
		
		public void setRegion(DirtyRegion dr) {
			fDirtyRegion = dr;
		}
	}
	
}
