package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.ModelSnapshot;
import com.adobe.flexbuilder.util.IXMLConstants;
import com.adobe.flexbuilder.util.SafeTimer;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IOperationHistoryListener;
import org.eclipse.core.commands.operations.OperationHistoryEvent;
import org.eclipse.core.commands.operations.OperationHistoryFactory;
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

class DocumentTextProvider extends BaseTextProvider implements ITextProvider, IOperationHistoryListener
{	
	/**
	 * register interesting parties that would be interested in the end of the Undo/Redo
	 */
	private void registerUndoRedoDoneListener(IUndoRedoDoneListener listener)
	{
		// Registering the same listener twice would make it flush twice per undo.
		if (!undoRedoDoneListeners.contains(listener))
		undoRedoDoneListeners.add(listener);
	}

	private volatile boolean insideUndoRedo = false;
		
	/**
	 * manage inUndoRedo state.  called by historyNotification to track the Undo/Redo status
	 * @param newValue
	 */
	private void setInsideUndoRedo(boolean newValue)
	{
		// Begin and end must alternate. When undo or redo ends, every waiting listener is told
		// once and the list is cleared, so each undo needs a fresh registration.
		assert(insideUndoRedo != newValue);
		
		insideUndoRedo = newValue;	
		
		// tell all listeners
		if (!insideUndoRedo) {
			for (IUndoRedoDoneListener element : undoRedoDoneListeners) {
				element.undoRedoDone();
			}
			undoRedoDoneListeners.clear();
		}

}

	private List<IUndoRedoDoneListener> undoRedoDoneListeners = new ArrayList<IUndoRedoDoneListener>();

    private List<ISelectionProvider> selectionProviders = new ArrayList<ISelectionProvider>();
    private List<IUndoManager> undoManagers = new ArrayList<IUndoManager>();
    
    private IDocument document = null;
    private WeakReference<DesignModel> modelRef = null;
    private IFile file = null;

    private boolean inBatch = false; 
    private boolean gotEdits = false;

    // Location of edited text
    private Range editedRange;

    private StringBuilder textBuffer = null;
	private String textBufferCache = null;
    
    //
    // EDIT CONTROL MECHANISM
    //
    
    // true while handling editing to prevent reentrancy
    private boolean insideEdit = false;
    private boolean insideSetSelection = false;
    
    // get document change notifications 
    private MyDocumentListener myRealDocumentListener = new MyDocumentListener();
    /**
     * The document and providers hold only this weak proxy. The real listener is reachable through
     * this field, so it lives exactly as long as this provider.
     */
    private WeakDocumentListener myWeakDocumentListener = new WeakDocumentListener(myRealDocumentListener);
    
    // weak listener for Undo/Redo Done listener
    private WeakUndoListener myWeakUndoListener = new WeakUndoListener(myRealDocumentListener);
	
	// increased each time a UI event occurs
	private volatile int currentGeneration = 0; 
    
    // delay before processing a set of events
    private static final int DELAY_BEFORE_PROCESSING_MILLIS = 500;
	private TextSelection currentSelection = null;
    
    void setDocument(IDocument document)
    {
 		assert connectedToDocument;
 
 		if (this.document != null) {
            myWeakDocumentListener.removeDocument(this.document);
        }
        
        this.document = document;
        
        if (this.document != null) {
            myWeakDocumentListener.addDocument(document);
        
	     	// The buffer starts as a copy of the document. From here on, edits update the buffer,
	     	// and the document only sees them when written back.
	     	textBuffer = new StringBuilder(document.get()); 
			textBufferCache = null;
        }
    }

	/**
	 * return the text representing this model - iff accurate
	 * @return
	 */
	public String getText()
	{
		// This can be null, since the code editor uses A reference, so
		// the element can go away.
		DesignModel model = modelRef.get();
		
		// If the model has been collected, or there is no document, an empty string is returned
		// instead of stale text.
		if (model == null)
			return IMXMLConstants.emptyString;


		if (document == null)
			return IMXMLConstants.emptyString;
				
		// The string is cached until updateText clears it, so repeated reads don't copy the
		// buffer.
		if (textBufferCache == null) {
			// cached until the next text update
			textBufferCache = textBuffer.toString();
		}
		
		assert textBufferCache.equals(textBuffer.toString());

		return textBufferCache;
	}

	/**
	 * @return the file (if we have one)
	 */
	@Override
	public IFile getFile() {
		return file;
	}	

	// Add a runnable to the work queue and reset the timer so that
	// it won't run for a short while.
	//
	// This runnable increases the "generation count" some, so that
	// pending runnable will know not to emit any more notifications whey they eventually
	// start 
	private void kick() 
	{
		// Each call bumps the generation, so only the processor scheduled by the most recent event
		// finds a match in run(). Earlier pending timers see a stale number and do nothing. A
		// burst of keystrokes is therefore handled once, about 500 ms after the last one.
		SafeTimer.timerExec(Display.getDefault(), DELAY_BEFORE_PROCESSING_MILLIS, new EventQueueProcessor(++currentGeneration));
	}

    private void kickNow() {
		// syncExec blocks the caller until the queue is processed on the UI thread. The raised
		// generation also makes any pending delayed processor a no-op.
		Display.getDefault().syncExec(new EventQueueProcessor(++currentGeneration));
    }
	
	private class EventQueueProcessor implements Runnable {
		final private int generation;

        public EventQueueProcessor(int g) {
			generation = g;
        }

        public void run()
        {
        	assert Thread.currentThread() == Display.getDefault().getThread();
        	
            // if we are the last runnable to be scheduled since the last burst of UI events...
            if (generation == currentGeneration) {
				
                IOperationHistory operationHistory = OperationHistoryFactory.getOperationHistory();

                if (operationHistory instanceof IThermoOperationHistory) {
                    IThermoOperationHistory thermoHistory = (IThermoOperationHistory) operationHistory;
                    if (thermoHistory.getUndoRedoState() == IThermoOperationHistoryListener.States.UNDOREDO_UNDERWAY) {
                        System.out.println("DocumentTextProvider Q processed during Undo");
                    }
                }
                
                // At this point no more events will be added
                synchronized(queuedEvents) {
                	ArrayList<Object> events = new ArrayList<Object>(queuedEvents);
                	queuedEvents.clear();
				
					doProcessCodeEvents(events);
                }
            }
        }

	}
    
    private void updateText(int offset, int deleteLength, String text)
    {
    	// A null text from a pure delete event is treated as empty, so replace only removes
    	// characters.
    	if (text == null) {
    		text = "";
    	}
    	
		textBuffer.replace(offset, offset + deleteLength, text);
		textBufferCache = null;
	}
	
	private void beginCompoundChange()
	{
		for (IUndoManager undoManager : undoManagers) {
			undoManager.beginCompoundChange();
		}
	}
	
	private void endCompoundChange()
	{
		for (IUndoManager undoManager : undoManagers) {
			undoManager.endCompoundChange();
		}
	}    

	public void edit(int offset, int deleteLength, String text)
	{
		DesignModel model = modelRef.get();
		if (model == null)
			return;

		DesignModel.checkThread();

		if (document == null)
			return;

		try {
			// While this flag is set, documentChanged and selectionChanged ignore the echo of this
			// write. The buffer is already updated, so queuing the echo would apply the same text
			// twice. It is reset in finally even if replace throws.
			insideEdit = true;  // disable notifications about the following edit activity
			
			// The buffer is updated first, in both batch and direct modes, so getText reflects the
			// edit right away.
			updateText(offset, deleteLength, text);

			if (inBatch) {
				//  if this is the first time around, record the edits
				if (!gotEdits) {
					gotEdits = true;
					
					// The range starts on the first edit of a batch only. Later edits widen it,
					// using buffer offsets after each edit.
					editedRange = new Range();
					editedRange.beginAccumulating();
					
					beginCompoundChange();			
				}

				// accumulate edit range
				editedRange.accumulate(offset, deleteLength, text.length(), textBuffer.length());
				
				if (logLevel > 0) {
					System.out.printf("Adding to batch: Offset: %d, deletedLength: %d, text: '%s'\n",
							offset,deleteLength,text);
				}
			}
			else {
				// apply ASAP if not batch editing
				if (connectedToDocument) {
					// Outside a batch the document is written immediately. When disconnected, the
					// text lives only in the buffer until connectToDocument.
					document.replace(offset, deleteLength, text);
				}
			}
		} catch (BadLocationException e)
		{
			GlobalLog.log(null, e);
		} finally {
			insideEdit = false;  // back to normal
		}
	}

	public DocumentTextProvider(IFile file, IDocument document, 
			DesignModel model,
			ISelectionProvider selectionProvider,
			IUndoManager undoManager)
	{
		super("Document");  
		
		this.file = file;
		
		this.modelRef = new WeakReference<DesignModel>(model);
		
		if (selectionProvider != null)
		{
			selectionProviders.add(selectionProvider);
			myWeakDocumentListener.addSelectionProvider(selectionProvider);
			
			refreshSelectionProvider(selectionProvider);
		}
		
		if (undoManager != null)
			undoManagers.add(undoManager);
		
	    setDocument(document);

	}
    
	public void setSelection(TextSelection textSelection)
	{
		this.currentSelection = textSelection;
		for (ISelectionProvider selectionProvider : selectionProviders) {
			selectionProvider.setSelection(textSelection);
		}
	}


    // selection will get back to us, but we guard against this in selectionChanged()
    public void setSelection(int offset, int length)
    {
        try {
            insideSetSelection = true;

            TextSelection textSelection = new TextSelection(offset, length);
            setSelection(textSelection);
        } finally {
            insideSetSelection = false;
        }
    }

    
    public void beginEditBatch(IDesignModel documentModel)
    {
		DesignModel model = modelRef.get();
		if (model == null)
			return;

		DesignModel.checkThread();
		assert(!inBatch);
		
		if (!inBatch)
		{
		    DesignModelPlugin.getDefault().beginEdit(documentModel);
			inBatch = true;
			gotEdits = false;
		}
    }

    public void endEditBatch(IDesignModel documentModel)
    {		
		assert(inBatch);
		boolean contentWasChanged = false;			
		if (inBatch)
		{
			if (gotEdits)
			{
				contentWasChanged = true;
				
				if (connectedToDocument) {
					try {
						// The assert and flag below keep documentChanged from queuing this
						// write-back as if it were a user edit.
						assert !insideEdit;
						insideEdit = true;  // disable notifications about the following edit activity
						Range r = editedRange;
						int first = r.getFirst();
						int last = r.getLast();
						
						// The buffer already holds every batched edit, but the document does not.
						// sizeDelta is how much longer the buffer has grown. The span first..last
						// in buffer coordinates replaces first..(last - sizeDelta) in the
						// document. For example, with a document of 100 chars, a buffer of 103 and
						// a range of 10..14: insertLength is 5, numDeleted is 5 - 3 = 2, and 2
						// document chars at offset 10 are replaced by the 5 buffer chars 10..14.
						int sizeDelta = textBuffer.length() - document.getLength();
			
						int insertLength = last - first + 1;
						
						assert(first >= 0 && first <= textBuffer.length());
						assert(last >= 0 && last < textBuffer.length());
						assert(insertLength >= 0);
						assert(insertLength - sizeDelta >= 0);
		 		
						int offset = first;
						int numDeleted = insertLength - sizeDelta;
						String insertedText = textBuffer.substring(first, last+1);
						
						if (logLevel > 0) {
							System.out.printf("Committing batch: Offset: %d, numDeleted: %d, added: '%s'\n",
									offset,numDeleted,insertedText);
						}
						
						// A single replace pushes the whole accumulated range, so the editor sees
						// one change inside the compound undo opened by edit().
						document.replace(offset, numDeleted, insertedText);  // could be optimized to send fewer characters over...
						assert textBuffer.length() == document.getLength();
						assert(textBuffer.length() > 5000 || textBuffer.toString().equals(document.get()));   // expensive *and* ASSERT
						
					} catch (BadLocationException e)
					{
						GlobalLog.log(null, e);
					} finally {
						insideEdit = false;  // back to normal
					}
				}
				
				// This closes the compound change opened on the first batched edit. It runs only
				// when gotEdits is set, so begin and end stay paired.
				endCompoundChange();
			}
		}
		
		inBatch = false;
		
		DesignModelPlugin.getDefault().endEdit(documentModel, contentWasChanged);
    }
    

	@Override
	public IDocument getDocument() {
		return document;
	}

    
	/**
	 * @param aDocument
	 * @param aSelectionProvider
	 * @param anUndoManager
	 * @param aFile
	 */
	void addNewEditor(IDocument aDocument, ISelectionProvider aSelectionProvider, IUndoManager anUndoManager, IFile aFile)
	{
		assert aDocument == document;

		addNewEditor(aSelectionProvider, anUndoManager);

		assert (aFile == null && file == null) || (aFile != null && aFile.equals(file));
	}
	
    
	/**
	 * @param aSelectionProvider
	 * @param anUndoManager
	 */	
	void addNewEditor(ISelectionProvider aSelectionProvider, IUndoManager anUndoManager)
	{
		// code editor, just keep track of the selection and undoManager, the document will be the same
		
		if (anUndoManager != null && !undoManagers.contains(anUndoManager))
			undoManagers.add(anUndoManager);
			
		if (aSelectionProvider != null && !selectionProviders.contains(aSelectionProvider)) {
			selectionProviders.add(aSelectionProvider);
			myWeakDocumentListener.addSelectionProvider(aSelectionProvider);
			
			refreshSelectionProvider(aSelectionProvider);
		}
	}

    private void refreshSelectionProvider(final ISelectionProvider selectionProvider)
    {
        assert(connectedToDocument);
		Display.getDefault().asyncExec(
			new Runnable() {
				public void run()
				{
					// The stored selection may be older than the document text. It is applied to
					// the new provider only if it lies fully within the current length. This runs
					// asynchronously so the editor can finish setting up first.
					if (currentSelection != null && 
						    currentSelection.getOffset() >= 0 &&
						    currentSelection.getOffset() < document.getLength() &&
						    currentSelection.getLength() >= 0 &&
						    currentSelection.getLength() + currentSelection.getOffset() <= document.getLength()) {
						selectionProvider.setSelection(currentSelection);
					}

				}
			});		
    }
	
	/**
	 * @param aSelectionProvider
	 * @param anUndoManager
	 */
	public void editorGoingAway(ISelectionProvider aSelectionProvider, IUndoManager anUndoManager)
	{	
		if (undoManagers.contains(anUndoManager))
			undoManagers.remove(anUndoManager);
			
		if (selectionProviders.contains(aSelectionProvider))
			selectionProviders.remove(aSelectionProvider);			
		if (aSelectionProvider != null)
			myWeakDocumentListener.removeSelectionProvider(aSelectionProvider);
	}    
	
	@Override
	public String getFileName()
	{
		if (file != null) {
			return file.toString();
		} else {
			return super.getFileName();
		}
	}
	
	// a marker that we should do stuff
	private boolean batchBegun;	
	
	private void beginBatch(IDesignModel model)
	{
		if (DesignModelPlugin.primaryStatefulModelFinder != null) {
			model = DesignModelPlugin.primaryStatefulModelFinder.find((IBaseMXMLModel) model);
			model.beginEditBatch();
		} else {
			((DesignModel) model).beginNotificationBatch();
		}
		batchBegun = true;
	}
	private void endBatch(IDesignModel model)
	{
		if (DesignModelPlugin.primaryStatefulModelFinder != null) {
			model = DesignModelPlugin.primaryStatefulModelFinder.find((IBaseMXMLModel) model);
			model.endEditBatch();
		} else {
			((DesignModel) model).endNotificationBatch();
		}
		batchBegun = false; 
	}

	// processing 
	private void doProcessCodeEvents(List<?> events)
	{		
		log("DocumentTextProvider: doProcessCodeEvents");
		
        DesignModel model = modelRef.get();
        if (model == null)
            return;
        
		if (!events.isEmpty())
		{
			// Model notifications are grouped into one batch per run of document edits.
			beginBatch(model);
						
			try {		
				for (Object event : events) {
					try {
						if (event instanceof DocumentEvent) {
							DocumentEvent de = ((DocumentEvent)event);
							updateText(de.getOffset(), de.getLength(), de.getText());
							
							model.documentEvent(de.getLength(), de.getOffset(), de.getText());
						} else if (event instanceof SelectionChangedEvent) {
							SelectionChangedEvent se = (SelectionChangedEvent) event;										
							// Selection changes and snapshot restores run outside the notification
							// batch. This lets the model settle the preceding edits before it
							// handles them. A new batch is opened afterwards for the events that
							// follow.
							endBatch(model);
							model.documentSelectionEvent(se);	
							beginBatch(model);
						} else if (event instanceof ModelSnapshot) {
							endBatch(model);
							((ModelSnapshot) event).apply();
							beginBatch(model);
						} else {
		                   System.err.println("Assertion failed: unknown model event " + event);
	                       assert (false);
						}
					}
					catch (Exception e) {
						GlobalLog.log(null, e);
					}
					
					Thread.yield();  // give someone else a chance
				}			
			} finally {
				// in case of exception
				if (batchBegun)
					endBatch(model);
			}
		}
		
	    log("leave DocumentTextProvider: doProcessCodeEvents");
	}

    List<Object> queuedEvents = new ArrayList<Object>();
	boolean threadWaiting = false;
	boolean threadRunning = false;
	
	/*
	 * processes all queued events synchronously on the UI thread
	 */
	@Override
	public void syncToSource()
	{
		if (Thread.currentThread() != Display.getDefault().getThread()) {
			GlobalLog.log("possible deadlock in syncToSource", new Throwable());
		}
		
		kickNow();
	}
	
    /**
     * A weak IDocumentUndoListener that uses a real IDocumentUndoListener to do the work
     */
    private static class WeakUndoListener extends AbstractWeakListenerProxy<IDocumentUndoListener> implements IDocumentUndoListener, IOperationHistoryListener {
        private final WeakReference<IDocumentUndoListener> realListenerRef;
        
        public WeakUndoListener(IDocumentUndoListener realListener) {
            this.realListenerRef = new WeakReference<IDocumentUndoListener>(realListener);
			// listen for the end of Undo/Redo operation
			IOperationHistory operationHistory = OperationHistoryFactory.getOperationHistory();
			if (operationHistory instanceof IThermoOperationHistory) {
				IThermoOperationHistory thermoHistory = (IThermoOperationHistory) operationHistory;
				thermoHistory.addThermoOperationHistoryListener(this);
				operationHistory.addOperationHistoryListener(this);
			}
        }
        
        public void undoRedoDone() {
            IDocumentUndoListener realListener = dereference();
            if (realListener != null) {
                realListener.undoRedoDone();
            }
        }
        
        /**
         * Updates the current state of the undo/redo
         */
        public void undoRedoStateChanged(States state) {
            IDocumentUndoListener realListener = dereference();
            if (realListener != null) {
                realListener.undoRedoStateChanged(state);
            }
        }

		public void historyNotification(OperationHistoryEvent event) {
            // The reference is only checked here, which lets the proxy stop listening once the
            // real listener is gone.
            dereference();
		}

        @Override
        protected WeakReference<IDocumentUndoListener> getProxyTargetRef() {
            return realListenerRef;
        }
        
        @Override
        protected void stopListening() {
			// disconnect listener
			IOperationHistory operationHistory = OperationHistoryFactory.getOperationHistory();
			if (operationHistory instanceof IThermoOperationHistory) {
				IThermoOperationHistory thermoHistory = (IThermoOperationHistory) operationHistory;
				thermoHistory.removeThermoOperationHistoryListener(this);
				operationHistory.removeOperationHistoryListener(this);
			}
        }    
    }
    
    /**
     * A weak IDocumentListener that uses a real IDocumentListener to do the work
     */
    private static class WeakDocumentListener extends AbstractWeakListenerProxy<IAdvancedDocumentListener> implements IAdvancedDocumentListener
    {
        private final WeakReference<IAdvancedDocumentListener> realListenerRef;
        /**
         * Sets guard against adding the same listener twice to one document or provider.
         * stopListening can then detach all of them when the real listener is collected.
         */
        private final Set<IDocument> documents = new HashSet<IDocument>();
        private final Set<ISelectionProvider> selectionProviders = new HashSet<ISelectionProvider>();
        
        public WeakDocumentListener(IAdvancedDocumentListener realListener) {
            this.realListenerRef = new WeakReference<IAdvancedDocumentListener>(realListener);
        }
        
        
        public void addDocument(IDocument doc) {        
            if (documents.add(doc))
                doc.addDocumentListener(this);
        }
       
        public void removeDocument(IDocument doc) {
            if (documents.remove(doc))
                doc.removeDocumentListener(this);
        }
        
        public void addSelectionProvider(ISelectionProvider sp) {
            if (selectionProviders.add(sp))
                sp.addSelectionChangedListener(this);
        }
        
        public void removeSelectionProvider(ISelectionProvider sp) {
            if (selectionProviders.remove(sp))
                sp.removeSelectionChangedListener(this);
        }
        
        public void documentAboutToBeChanged(DocumentEvent event) {
            IAdvancedDocumentListener realListener = dereference();
            if (realListener != null)
                realListener.documentAboutToBeChanged(event);
        }
        
        public void documentChanged(DocumentEvent event) {
            IAdvancedDocumentListener realListener = dereference();
            if (realListener != null)
                realListener.documentChanged(event);
        }
        
        public void selectionChanged(SelectionChangedEvent event) {
            IAdvancedDocumentListener realListener = dereference();
            if (realListener != null)
                realListener.selectionChanged(event);
        }

        @Override
        protected WeakReference<IAdvancedDocumentListener> getProxyTargetRef() {
            return realListenerRef;
        }
        
        @Override
        protected void stopListening() {
            for (IDocument doc: documents)
                doc.removeDocumentListener(this);
            documents.clear();
            for (ISelectionProvider sp: selectionProviders)
                sp.removeSelectionChangedListener(this);
            selectionProviders.clear();
        }
    }
    
    private interface IAdvancedDocumentListener extends IDocumentListener, ISelectionChangedListener {};
    
    private class MyDocumentListener implements IAdvancedDocumentListener, IDocumentUndoListener 
    {      
        public void documentAboutToBeChanged(DocumentEvent event) {
        }
        
        private int getSafeStringLength(String s) {
        	return s == null ? 0 : s.length();
        }
        
        /**
         * Events produced by our own writes arrive while insideEdit is set and are dropped here;
         * the buffer already has them.
         */
        public void documentChanged(DocumentEvent event) 
        {
            if (insideEdit)
                return;
            
            synchronized(queuedEvents)
            {
				boolean addEvent = true;
				// Adjacent edits are merged into the last queued document event to save
				// incremental parse work. A selection event may sit at the tail between two
				// document events, so the one before it is also checked.
				if (queuedEvents.size() > 0) {  // collapse might happen here
					Object o = queuedEvents.get(queuedEvents.size() - 1);

					if (!(o instanceof DocumentEvent)) {
						// it is possible for events to be bracketed like: DocumentEvent / SelectionChangedEvent / DocumentEvent 
						// so if we aren't seeing the document on the tail check the 2nd from tail to see if it is an event
						if (queuedEvents.size() > 1) {
							o = queuedEvents.get(queuedEvents.size() - 2);
						}
					}

					if (o instanceof DocumentEvent) {  // get previous document event if there was one
						DocumentEvent previousEvent = ((DocumentEvent) o);

						/**
						 * try to collapse events...
						 * Basic idea here is that collapsing events can reduce the number of incremental parse operations that need to be performed 
						 * 
						 * cases where this works:
						 * text inserted at the same location
						 * text under/next to where last text inserted
						 * text deleted under/next to other deleted text
						 */

						if (previousEvent.fLength == 0 && event.fLength == 0 &&
								previousEvent.fOffset + getSafeStringLength(previousEvent.fText) == event.fOffset) {							
							// text inserted at the same location
							previousEvent.fText += event.fText;
							// Consecutive typing is merged. For example, "a" inserted at 10
							// followed by an insert at 11 becomes one insert of "a"+next at 10.
							// This relies on the queued event being our own clone, because its
							// fields are mutated here.
							addEvent = false;
						} else if (previousEvent.fLength != 0 && event.fLength != 0 && 
									getSafeStringLength(previousEvent.fText) == 0 && getSafeStringLength(event.fText) == 0) {
							// delete actions already in place
							if (previousEvent.fOffset == event.fOffset) {  // same offset
								// Repeated forward deletes at the same offset grow the length. For
								// example, delete(5,1) then delete(5,1) becomes delete(5,2).
								previousEvent.fLength += event.fLength;
								addEvent = false;
							} else if (event.fOffset + event.fLength == previousEvent.fOffset) {
								// A backspace just before the previous delete moves the start
								// back. For example, delete(5,1) then delete(4,1) becomes
								// delete(4,2).
								previousEvent.fOffset = event.fOffset;
								previousEvent.fLength += event.fLength;						
								addEvent = false;
							}
						}
					}
				}
            	if (addEvent) {
				// The event is cloned so that later merges can change offset, length and text
				// without touching the document's own event object.
				queuedEvents.add(cloneEvent(event));
                    
                    // register listener for this event (when the undo/redo is done)
                    if (insideUndoRedo) {
						// During an undo or redo, this listener is registered to flush the queue
						// at once when the operation ends. The list is cleared after each
						// notification, so it is registered again for each undo.
						registerUndoRedoDoneListener(this);   // listeners are cleared when the undo/redo operation is done

                    }
				}
				
            	kick();
            }
            
        }
        
        public void selectionChanged(SelectionChangedEvent event)
        {
        	if (!DesignModelPlugin.isCatalyst()) {
        		DocumentTextProvider.this.selectionChanged(event);
        	}
        }
		
        public void undoRedoDone() 
        {
            kickNow();   // don't do normal delay, just sync up
        }


		/**
		 * Updates the current state of the undo/redo
		 */
		public void undoRedoStateChanged(States state) {
			// Only the ending state flushes the queue. Other states are ignored.
			if (state == States.UNDOREDO_ENDING) {
				undoRedoDone();
			}
		}
        
        private DocumentEvent cloneEvent(DocumentEvent event)
        {
            DocumentEvent result = new DocumentEvent(event.fDocument, event.fOffset, event.fLength, event.fText);
            result.fModificationStamp = event.fModificationStamp;
            return result;
        }        
    }
    
    
	public void selectionChanged(SelectionChangedEvent event)
	{
	    // setSelection(int,int) causes providers to call back here. This flag stops our own
	    // selection from being queued again.
	    if (insideSetSelection)
	        return;

	    // Selection changes caused by our own batch or direct edits are ignored.
	    if (inBatch) {
	    	return;
	    }
	    
	    if (insideEdit) {
	    	return;
	    }
	    
	    synchronized(queuedEvents)
	    {     		
	    	// only latest selection changed notifications are relevant
	    	Iterator<Object> iter = queuedEvents.iterator();
	        while (iter.hasNext()) {
	        	if (iter.next() instanceof SelectionChangedEvent)
	        		iter.remove();
	        }
	 
	    	queuedEvents.add(event);
	    	kick();
	    }
	}

	/**
	 * Returns a location in the source from an offset previously impliedd from locateNode.
	 * This returns valid output iff connectedToDocument
	 * 
	 * @param offset
	 *            existing offset obtained from locateNode
	 * @return a line and column number
	 */
	@Override
	public IDocumentLocation getDocumentLocation(int offset)
			throws UnresolvedOffsetException
	{
		assert connectedToDocument;
		
		BaseTextProvider.DocumentLocation result = new BaseTextProvider.DocumentLocation();

		try
		{
			// The document's line and column values are 0-based and are converted to 1-based. For
			// example, offset 12 on a line that starts at 10 gives column 3.
			result.lineNumber = 1 + document.getLineOfOffset(offset);		
			result.columnNumber = 1 + offset - document.getLineInformationOfOffset(offset).getOffset();
			return result;
		} catch (BadLocationException e)
		{
			throw new UnresolvedOffsetException(e);
		}
	}

 
    public void restore(ModelSnapshot snapshot)
    {
    	/*
    	 * queues the snapshot and applies it right away, together with any
    	 * other pending events
    	 */
    	
        synchronized(queuedEvents)
        {    
        	queuedEvents.add(snapshot);
            kickNow();    // just do it now, and whomever takes it
        }

    }
    
    private int logLevel = 0;
    /**
     * Diagnostics print only when logLevel is raised above 0.
     */
    private void log(String s)
    {
    	if (logLevel > 0) {
    		System.out.println("DocumentTextProvider[" + this + "]: " + s);
    	}
    }
    
    /* 
     * the job of this routine is to handle the start and end of the Undo/Redo operation
     * so that queued notifications are processed once the Undo/Redo is done.
     */
    public void historyNotification( OperationHistoryEvent event )
    {

    	// only expected when the operation history is not a thermo history

        assert !isThermoUndo();

        switch (event.getEventType()) 
        {

        case OperationHistoryEvent.ABOUT_TO_UNDO:
        case OperationHistoryEvent.ABOUT_TO_REDO:
        	setInsideUndoRedo(true);         
        	break;
        	
        case OperationHistoryEvent.UNDONE:
        case OperationHistoryEvent.REDONE:
            setInsideUndoRedo(false);
        	break;

		}

    }
    
    private boolean isThermoUndo()
    {
		IOperationHistory operationHistory = OperationHistoryFactory.getOperationHistory();
		if (operationHistory instanceof IThermoOperationHistory) {
			return true;
		} else {
			return false;
		}
    }

	// assumed true by default
	private boolean connectedToDocument = true;
	
	/**
	 * stop pushing edits to the document; edits are kept in the text buffer
	 * until connectToDocument is called.
	 */
	@Override
	public void disconnectFromDocument()
	{
		assert connectedToDocument;
		connectedToDocument = false;
	}
	
	/**
	 * reconnect to document and replace its contents with the text buffer
	 */
	@Override
	public void connectToDocument()
	{
		assert !connectedToDocument;
		connectedToDocument = true;
		
		try {
			assert !insideEdit;
			insideEdit = true;  // disable notifications about the following edit activity
			// On reconnect, the whole document is overwritten with the buffer. insideEdit keeps
			// this write from being queued back as a user edit.
			document.replace(0, document.getLength(), textBuffer.toString());
		} catch (BadLocationException e)
		{
			GlobalLog.log(IXMLConstants.emptyString, e);
		} finally {
			insideEdit = false;  // back to normal
		}

	}
	
    private interface IDocumentUndoListener extends IUndoRedoDoneListener, IThermoOperationHistoryListener {};
    private interface IUndoRedoDoneListener {
		/**
		     * Called when the undo/redo has been finished.
		     */
		public void undoRedoDone();
    }
}
