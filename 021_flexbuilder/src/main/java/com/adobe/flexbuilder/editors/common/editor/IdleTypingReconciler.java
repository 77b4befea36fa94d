package com.adobe.flexbuilder.editors.common.editor;

import org.eclipse.jface.text.reconciler.AbstractReconciler;
import org.eclipse.jface.text.reconciler.DirtyRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.reconciler.IReconcilingStrategy;

/**
 * This is an implementation of the IReconciler interface that
 * sends out an event that the user has stopped typing, 
 * and assumes that the underlying model will now be updated.
 */
public class IdleTypingReconciler extends AbstractReconciler {

	// Time of the last processed change; -1 until the first one.
	private long fTimer = -1;
	
	/**
	 * Synchronized because listeners may be added or removed from other threads while events are
	 * sent; iteration still needs the explicit lock below.
	 */
	private List   fListeners = Collections.synchronizedList(new ArrayList(4));
	
	/**
	 * Creates an instance of an IdleTypingReconciler without
	 * doing any setup or creating any of the listeners.
	 */
	public IdleTypingReconciler() {
		super();
	}
	
	public void install(ITextViewer textViewer) {
		super.install(textViewer);
	}
	
	public void uninstall() {
		super.uninstall();
	}
	
	/* (non-Javadoc)
	 * @see AbstractFlexReconciler#process(DirtyRegion)
	 */
	protected void process(DirtyRegion dirtyRegion) {
		
		// If it the first time the reconciler has been called, 
		// start the timer.
		if (fTimer == -1) {
			// The very first change always fires an event at once, with no wait.
			fTimer = System.currentTimeMillis();
			sendDoneTypingEvent();
		
		} else {			
			
			// Typing is considered done if no change came within the last 999 ms.
			long currentTime = System.currentTimeMillis();
			// An event fires only when the gap since the previous change is at least 999 ms; for
			// example changes at 0, 500 and 1600 ms fire at 0 and 1600.
			if (currentTime - fTimer >= 999) {
				fTimer = currentTime;
				sendDoneTypingEvent();
				
			} else {
				// A quick change still moves the timer forward, so steady typing never fires an
				// event.
				fTimer = currentTime;
			}
		
		}	// end_if fTimer == -1
	
	}	// end process()
	
	/**
	 * Called by the background reconciler when the current
	 * document changes.
	 */
	protected void reconcilerDocumentChanged(IDocument newDocument) {}

	/**
	 * Notifies all done typing listeners with the current document.
	 */
	private void sendDoneTypingEvent()
	{	
		// Holding the list lock keeps add and remove out while iterating; a listener that blocks
		// here blocks those calls too.
		synchronized (fListeners)
		{
			Iterator iter1 = fListeners.iterator();
			while (iter1.hasNext())
				((IDoneTypingListener)iter1.next()).doneTyping(getDocument());
		
		}// end_sync
	
	}	// end sendDoneTypingEvent()
	
	/**
	 * This will return null, because the idle-typing reconcile does
	 * not implement the reconciling strategies, it only
	 * sends events when the user stops typing. 
	 */
	public IReconcilingStrategy getReconcilingStrategy(String contentType) {
		return null;
	}

	/**
	 * Adds a listener for types of IDoneTypingListeners
	 * @param listener
	 */
	public void addDoneTypingListener(IDoneTypingListener listener)
	{
		fListeners.add(listener);
	}
	
	/**
	 * Removes a done typing listener
	 * @param listener
	 */
	public void removeDoneTypingListener(IDoneTypingListener listener)
	{
		fListeners.remove(listener);
	}

}
