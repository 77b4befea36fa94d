package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.editors.derived.ui.operations.FlexOperationHistoryActionHandler;
import com.adobe.flexbuilder.editors.derived.ui.operations.FlexOperationHistoryActionHandler.IUndoRedoDoneListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Display;

/**
 * A text provider that uses a document.
 */
class DocumentTextProvider extends BaseTextProvider implements ITextProvider
{
	/**
	 * Each editor on the same document adds its own selection provider; duplicates are kept out in
	 * addNewEditor.
	 */
	private List selectionProviders = new ArrayList();	
	private List undoManagers = new ArrayList();
	private IDocument document = null;
	protected MXMLModel model = null;
	private IFile file = null;
	private boolean inBatch = false;
	private boolean gotEdits = false;
	private boolean cleanedup = false;
	/**
	 * Mirror of the document text, updated in step with every change so the model can read it
	 * without touching the document.
	 */
	private StringBuffer textBuffer = null;
	private boolean insideEdit = false;
	private boolean insideSetSelection = false;
	private MyDocumentListener myDocumentListener = new MyDocumentListener();
	
	void setDocument(IDocument document)
	{
		assert !cleanedup;
		if (this.document != null)
		{
			this.document.removeDocumentListener(myDocumentListener);
		}
		this.document = document;
		if (this.document != null)
		{
			this.document.addDocumentListener(myDocumentListener);
			// A fresh full copy is taken here; from then on only incremental updates keep it in
			// step with the document.
			textBuffer = new StringBuffer(document.get());	// keep whole text!
		}
        // A new worker thread is started on every call, so calling this more than once leaves
        // earlier threads running.
        fThread = new BackgroundThread();
        fThread.start();
	}
	public String getText()
	{
		assert !cleanedup;
		if (document == null) return IMXMLConstants.emptyString;
		return textBuffer.toString();
	}
	/**
	 * Return the File we're getting the document from for this provider.
	 * @return May be null.
	 */
	public IFile getFile() {
		assert !cleanedup;
		return file;
	}
	
	// We keep a a StringBuffer copy of the document text, and make similar
	// updates to that when the document changes. This makes it easier to
	// recompute the tables without holding the document lock during slow
	// operations (and should be more efficient).
	
	private void updateText(int offset, int deleteLength, String text)
	{
		// A null replacement text means a pure delete, so the mirror gets an empty insert.
		if (text == null) text = "";
		textBuffer.replace(offset, offset+deleteLength, text);
	}
	
	private void beginCompoundChange()
	{
		for (Iterator iter = undoManagers.iterator(); iter.hasNext(); )
			((IUndoManager)iter.next()).beginCompoundChange();
	}
	private void endCompoundChange()
	{
		for (Iterator iter = undoManagers.iterator(); iter.hasNext(); )
			((IUndoManager)iter.next()).endCompoundChange();
	}

	public void edit(int offset, int deleteLength, String text)
	{
		// The model thread should always be the one who modifies the external
		// text, which is the only way this method can be called. (No one else
		// should ever modify the external text.)
		model.checkThread();
		
		assert !cleanedup;
		if (document != null)
		{
			try {
				insideEdit = true;
				// The undo managers' compound change opens only on the first real edit of a batch,
				// so an empty batch leaves nothing to close or undo.
				if (inBatch && !gotEdits)
				{
					gotEdits = true;
					beginCompoundChange();
				}
				// The mirror is updated before the document so it stays correct while the document
				// listener runs; insideEdit makes that listener skip this change so it is not
				// applied twice.
				updateText(offset, deleteLength, text);
				document.replace(offset, deleteLength, text);
			} catch (BadLocationException e) {
				// A bad offset is only printed; if it fails at the document, the mirror has
				// already been changed and the two no longer match.
				e.printStackTrace();
			} finally {
				insideEdit = false;
			}
		}
	}

	public DocumentTextProvider(IFile file, IDocument document, 
					MXMLModel model, ISelectionProvider selectionProvider, IUndoManager undoManager)
	{
		super("Document");
		this.file = file;
		this.model = model;
		this.selectionProviders.add(selectionProvider);
		undoManagers.add(undoManager);
		// The selection listener is added after setDocument, so the worker thread already exists
		// when the first event arrives.
		setDocument(document);
		
		selectionProvider.addSelectionChangedListener(myDocumentListener);
	}
	
	public void setSelection(TextSelection textSelection)
	{
		for (Iterator iter = selectionProviders.iterator(); iter.hasNext(); )
			((ISelectionProvider)iter.next()).setSelection(textSelection);
	}
	
	public void removeSelectionChangedListener(ISelectionChangedListener listener)
	{
		for (Iterator iter = selectionProviders.iterator(); iter.hasNext(); )
			((ISelectionProvider)iter.next()).removeSelectionChangedListener(listener);
	}
	
	public void setSelection(int offset, int length)
	{
		try {
			// The flag stops our own selectionChanged from queueing the selection we are setting
			// ourselves.
			insideSetSelection = true;
			assert !cleanedup;
			TextSelection textSelection = new TextSelection(offset, length);
			setSelection(textSelection);
		} finally {
			insideSetSelection = false;
		}
	}
	/**
	 * Prepare to batch up edits to send to the text engine for performance.
	 * Only the model thread may call this. If successful, call endEditBatch
	 * when done or you'll defer edits indefinitely.
	 * @param model A model to be the source (or recipient) of an edit batch.
	 */
	public void beginEditBatch(IMXMLModel model)
	{
		this.model.checkThread();
		assert !cleanedup;
		assert !inBatch;
		
		// This check still guards against a second begin when assertions are off; a nested begin
		// is ignored rather than restarting the batch.
		if (!inBatch)
		{
			MXMLModelPlugin.getDefault().beginEdit(model);
			inBatch = true;
			gotEdits = false;
			// Don't really do anything here. All the real work happens when
			// endEdit is called.
		}
	}
	
	/**
	 * Undo a beginEditBatch. Or end an edit batch; send any batched up text off
	 * to the text engine.
	 * @param model The model that began the batch so we know we're being called
	 * by the right model, and not one that's gone around us to get around
	 * concurrent editing problems.
	 */
	public void endEditBatch(IMXMLModel model)
	{
		assert !cleanedup;
		assert inBatch;
		// The plugin's endEdit and the compound change close only when an edit actually happened,
		// matching the lazy begin in edit.
		if (inBatch && gotEdits)
		{
			endCompoundChange();
			MXMLModelPlugin.getDefault().endEdit(model);
		}
		inBatch = false;
	}

	public IDocument getDocument()
	{
		assert !cleanedup;
		return document;
	}
	/**
	 * Add a new editor for the Text Provider that is associated with this
	 * provider. Listen for selection changed events from its selection provider,
     * and keep its undo manager so we can batch up operations if desired.
     * The name is a little misleading in that this might not be a new editor
     * but rather a new selection provider. However, each editor (normally) has
     * one selection provider they use. 
	 * @param document
	 * @param selectionProvider
	 * @param undoManager
	 * @param file
	 */
	void addNewEditor(IDocument document, ISelectionProvider selectionProvider,
		IUndoManager undoManager, IFile file)
	{
		assert !cleanedup;
		assert document == this.document;
		if (!undoManagers.contains(undoManager)) undoManagers.add(undoManager);
		if (!selectionProviders.contains(selectionProvider))
		{
			selectionProviders.add(selectionProvider);
			selectionProvider.addSelectionChangedListener(myDocumentListener);
		}
		// A null file is accepted only when this provider also has no file; otherwise the files
		// must be equal.
		assert file == null && this.file == null || file.equals(this.file);
	}
	/**
	 * An editor editing our document is about to go away. Remove references to
	 * it if any. We have no way of knowing that the last editor went away to
	 * know at which point we can remove the document listener.
	 * @param selectionProvider
	 * @param undoManager
	 */
	public void editorGoingAway(ISelectionProvider selectionProvider, IUndoManager undoManager)
	{
		// The document listener stays attached here, because there is no count of the editors that
		// are left.
		if (undoManagers.contains(undoManager)) undoManagers.remove(undoManager);
		if (selectionProviders.contains(selectionProvider))
			selectionProviders.remove(selectionProvider);
		if (selectionProvider != null)
			selectionProvider.removeSelectionChangedListener(myDocumentListener);
	}
	public void dispose()
	{
		model.checkThread();
		assert !cleanedup;
		if (document != null)
		{
			document.removeDocumentListener(myDocumentListener);
		}
		// Listeners are removed before the thread is stopped so no new events are queued during
		// shutdown.
		removeSelectionChangedListener(myDocumentListener);
		fThread.cancelled = true;
		synchronized (queuedEvents)
		{
		    // Wakes the worker if it is blocked in wait() so it sees cancelled and exits.
		    queuedEvents.notifyAll();
		}
		fThread.stop();
		cleanedup = true;
		super.dispose();
	}
	public String getFileName() {
		if (file != null) return file.toString();
		return super.getFileName();
	}
	
	/**
	 * Changes in the source document are queued here and processed by a
	 * worker thread, which hands them to the model on the UI thread. Events
	 * that come from an undo or redo operation are processed once the
	 * operation is done.
	 */
    ArrayList queuedEvents = new ArrayList();
    /**
     * Access to queuedEvents is always synchronized on the list itself, and that lock is also the
     * wait/notify monitor for the worker.
     */
    boolean threadWaiting = false;
    boolean threadRunning = false;
    BackgroundThread fThread;
    class BackgroundThread extends Thread
    {
        public BackgroundThread()
        {
            super("Design Model Updater");
            setPriority(Thread.MIN_PRIORITY);
            setDaemon(true);
        }
        
        public volatile boolean cancelled = false;
        
        public void run()
        {
            try {
				// ThreadDeath from stop() in dispose is swallowed so shutdown prints nothing.
				mainLoop();
			} catch (ThreadDeath death) {}
        }
        
        private void doProcessCodeEvents(List events)
        {
            model.beginNotificationBatch();
            try {
                for (Iterator iter = events.iterator(); iter.hasNext(); )
                {
                	Object event = iter.next();
                	try {
                        if (event instanceof DocumentEvent)
                        {
                        	DocumentEvent de = (DocumentEvent)event;
        					updateText(de.getOffset(), de.getLength(), de.getText());
        					// Each change is applied to the mirror and then to the model, in queue
        					// order, so the offsets in every event refer to the text left by the
        					// events before it.
        					model.documentEvent(de.getLength(), de.getOffset(), de.getText());
                        }
                        else if (event instanceof SelectionChangedEvent)
                        {
                        	// The notification batch is closed around selection and snapshot
                        	// events so the model reports all earlier changes before it handles
                        	// them.
                        	model.endNotificationBatch();
        					model.documentSelectionEvent((SelectionChangedEvent)event);
        					model.beginNotificationBatch();
                        }
                        else if (event instanceof ModelSnapshot)
                        {
                            model.endNotificationBatch();
                            ((ModelSnapshot)event).apply();
                            model.beginNotificationBatch();
                        }
                        else if (event instanceof ProcessImmediately) {}
                        else assert false;
                	} catch (Exception e) {
                		e.printStackTrace();
                	}
                	// Yield between events to keep the UI responsive while a long queue is drained
                	// on the UI thread.
                	Thread.yield();
                }
            } finally {
                model.endNotificationBatch();
            }
        }
        
        private void processCodeEvents(final List events)
        {
            // Blocks until the UI thread has applied the whole batch, so this thread never drains
            // the queue while a batch is still running.
            Display.getDefault().syncExec(new Runnable()
            {
                public void run() { doProcessCodeEvents(events); }
            });
        }
        
        public void mainLoop()
        {
            while (!cancelled)
            {
                boolean waitMore = true;
                synchronized (queuedEvents)
                {
                    // Sleeps until something is queued; an interrupt from the listeners wakes it
                    // at once.
                    while (!cancelled && queuedEvents.size() == 0)
                    {
                        try {
                            queuedEvents.wait();
                        } catch (InterruptedException e) {}
                    }
                    if (queuedEvents.size() > 0)
                    	waitMore = !(queuedEvents.get(0) instanceof ProcessImmediately);
                }
                while (waitMore && !cancelled)
                {
                    synchronized (queuedEvents)
                    {
	                    try {
	                        // Waits 500 ms for typing to settle before draining. An interrupt
	                        // during that time checks the queue head again and waits another round
	                        // unless a ProcessImmediately marker has arrived.
	                        queuedEvents.wait(500);
	                    } catch (InterruptedException e) {
	                    	waitMore = !(queuedEvents.get(0) instanceof ProcessImmediately); 
	                    	continue;
	                    }
                    }
                    break;
                }
                if (cancelled) return;
                List events = new ArrayList();
                // The whole queue is drained under short lock holds, so events queued during the
                // drain still join this batch.
                while (!cancelled)
                {
                    Object event = null;
                    synchronized (queuedEvents)
                    {
                        if (queuedEvents.size() == 0) break;
                        event = queuedEvents.remove(0);
                    }
                    assert event != null;
                    events.add(event);
                }
                processCodeEvents(events);
            }
        }
    }
	private static class ProcessImmediately
	{
	}
	private class MyDocumentListener implements IDocumentListener, ISelectionChangedListener, IUndoRedoDoneListener
	{
		public void documentAboutToBeChanged(DocumentEvent event)
		{
		}
		private int getSafeStringLength(String s)
		{
		    return s == null ? 0 : s.length();
		}
		public void documentChanged(DocumentEvent event)
		{
			// Our own edits have already updated the mirror and the model.
			if (insideEdit) return;		// Edit is already being handled.
			
			synchronized (queuedEvents)
			{
				boolean addEvent = true;
		        if (queuedEvents.size() > 0)
		        {
		            // First see if we can minimize the number of events here. We can
		            // combine inserts adjacent to the last insert, and deletes at
		            // or adjacent to the last delete.
		            
		            // And UNDO drops in an extra ProcessImmediately event, so handle that specially
		            Object o = queuedEvents.get(queuedEvents.size()-1);
		            // Undo may put a ProcessImmediately marker at the tail, so the event just
		            // before it is the one checked for merging.
		            if (!(o instanceof DocumentEvent) &&
		                    queuedEvents.size() > 1)
		                o = queuedEvents.get(queuedEvents.size()-2);
		            if (o instanceof DocumentEvent)
		            {
		                DocumentEvent previousEvent = (DocumentEvent)o;
		                // Adjacent inserts are merged: an insert at "ab" offset 5 followed by "c"
		                // at offset 7 becomes one insert of "abc" at 5.
		                if (previousEvent.fLength == 0 && event.fLength == 0 &&
		                        previousEvent.fOffset + getSafeStringLength(previousEvent.fText) == event.fOffset)
		                {
		                    previousEvent.fText = previousEvent.fText + event.fText;
		                    addEvent = false;
		                }
		                else if (previousEvent.fLength != 0 && event.fLength != 0 &&
		                        getSafeStringLength(previousEvent.fText) == 0 &&
		                        getSafeStringLength(event.fText) == 0)
		                {
		                    // Forward deletes at the same offset add up their lengths. A backspace
		                    // ending where the previous delete started moves the start back, so
		                    // deleting 10..12 and then 8..10 becomes one delete of 8..12.
		                    if (previousEvent.fOffset == event.fOffset)
		                    {
		                        previousEvent.fLength += event.fLength;
		                        addEvent = false;
		                    }
		                    else if (event.fOffset + event.fLength == previousEvent.fOffset)
		                    {
		                        previousEvent.fOffset = event.fOffset;
		                        previousEvent.fLength += event.fLength;
		                        addEvent = false;
		                    }
		                }
		            }
		        }
		        if (addEvent)
		        {
		        	queuedEvents.add(event);
		        	// During undo or redo the worker is not woken; undoRedoDone wakes it once the
		        	// whole operation has finished.
		        	if (FlexOperationHistoryActionHandler.isInsideUndoRedo())
		        	{
		        		FlexOperationHistoryActionHandler.registerUndoRedoDoneListener(this);
		        	}
		        	else
		        		fThread.interrupt();
		        }
			}
		}

		public void selectionChanged(SelectionChangedEvent event)
		{
			DocumentTextProvider.this.selectionChanged(event);
		}

		public void undoRedoDone()
		{
			// This is called from the UI thread from an operations framework
			// call. We want to notify the model that the undo/redo is done in
			// case it can optimize something. But since it's kind of a separate
			// event, we don't want to piggyback that into a set of batch events;
			// once the operation is done, that's it.
			synchronized (queuedEvents)
			{
				queuedEvents.add(0, new ProcessImmediately());
				fThread.interrupt();
			}
		}
	}

	public void selectionChanged(final SelectionChangedEvent event)
	{
		if (insideSetSelection) return;
		// Selection changes caused by our own edits or batches are not passed back to the model.
		if (inBatch || insideEdit) return;
		
		synchronized (queuedEvents)
		{
			// Remove any earlier selection events. We only need to do
			// the most recent, and if they are all waiting for the model
			// to catch up, we don't want to waste any more time on any
			// of them but the most recent.
			for (Iterator iter = queuedEvents.iterator(); iter.hasNext(); )
				if (iter.next() instanceof SelectionChangedEvent)
					iter.remove();
			queuedEvents.add(event);
			// A selection change is handled without delay so the model follows the cursor
			// promptly.
			queuedEvents.add(0, new ProcessImmediately());
			fThread.interrupt();
		}
	}
	private boolean checkSuper(DocumentLocation result, int offset) throws BadLocationException
	{
		IDocumentLocation superResult = super.getDocumentLocation(offset);
		assert superResult.getLineNumber() == result.getLineNumber() &&
			superResult.getColumnNumber() == result.getColumnNumber();
		return true;
	}
	/* (non-Javadoc)
	 * Computes the location from the document; the base version is only used
	 * to cross-check the result when assertions are on.
	 * @see com.adobe.flexbuilder.mxmlmodel.BaseTextProvider#getDocumentLocation(int)
	 */
	public IDocumentLocation getDocumentLocation(int offset) throws BadLocationException
	{
		DocumentLocation result = new DocumentLocation();
		// Line and column numbers are 1-based: offset 0 is line 1, column 1.
		result.lineNumber = 1 + document.getLineOfOffset(offset);
		result.columnNumber = 1 + offset - document.getLineInformationOfOffset(offset).getOffset();
		// checkSuper always returns true, so this runs only as a cross-check when assertions are
		// enabled.
		assert checkSuper(result, offset);
		return result;
	}
	public void restore(ModelSnapshot snapshot) {
        synchronized (queuedEvents)
        {
            // Snapshots are queued like edits so they are applied in order after any pending
            // document changes.
            queuedEvents.add(snapshot);
            fThread.interrupt();
        }
	}
}
