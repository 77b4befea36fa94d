package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.document.IFlexDocument;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.reconciler.AbstractReconciler;
import org.eclipse.jface.text.reconciler.DirtyRegion;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;

/**
 * An IReconciler as extensible means to detect when the user stops typing.
 */
public class IdleTypingReconciler extends AbstractReconciler {

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Fields
	/**
	 * The list of listeners
	 */
	private List<IDoneTypingListener> fListeners = Collections.synchronizedList(new ArrayList<IDoneTypingListener>(4));

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void install(ITextViewer textViewer) {
		// Non-incremental mode means process receives one region for the whole document rather
		// than each edit, so one done-typing event fires per quiet period.
		setIsIncrementalReconciler(false);
		super.install(textViewer);
		// The delay is set after super.install, in milliseconds: listeners fire once the viewer
		// has been unchanged for 750 ms.
		setDelay(750);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void uninstall() {
		super.uninstall();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void reconcilerDocumentChanged(IDocument document) {
		// do nothing
	}

	/**
	 * Notifies all listeners, if the current document is a flex document.
	 */
	private void sendDoneTypingEvent() {
		IDocument document = getDocument();
		// Documents that are not IFlexDocument are skipped silently; listeners only ever receive a
		// flex document.
		if (!(document instanceof IFlexDocument)) {
			return;
		}
		// Listeners are iterated over a snapshot so a listener may add or remove listeners during
		// doneTyping without disturbing this loop.
		IDoneTypingListener[] listenerArray = fListeners.toArray(new IDoneTypingListener[0]);
		for (IDoneTypingListener listener : listenerArray) {
			listener.doneTyping((IFlexDocument) document);
		}
	}

	/**
	 * This implementation does nothing. We completely ignore
	 * given strategies registered for a content type.
	 * @see AbstractReconciler#getReconcilingStrategy(String)
	 */
	@Override
	public IReconcilingStrategy getReconcilingStrategy(String contentType) {
		// Returning null for every content type means no strategy runs; process is the only work
		// done per reconcile.
		return null;
	}

	/**
	 * Lets others listen for the user to stop typing.
	 */
	public void addDoneTypingListener(IDoneTypingListener listener) {
		fListeners.add(listener);
	}

	/**
	 * Let's listeners remove themselves.
	 */
	public void removeDoneTypingListener(IDoneTypingListener listener) {
		fListeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 *
	 * This implementation ignores the given <code>dirtyRegion</code>. Simply the event is broadcast that the viewer has stopped to 
	 * change.
	 */
	@Override
	protected void process(DirtyRegion dirtyRegion) {
		// Called on the reconciler's background thread, so listeners must not touch widgets
		// directly.
		sendDoneTypingEvent();
	}
}
