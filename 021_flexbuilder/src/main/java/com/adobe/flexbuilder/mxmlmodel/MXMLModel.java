/*
 * Keeps a tree of MXML items in step with the text of an ITextProvider, and bridges selections
 * between that tree and a text editor. After setTextProvider parses the text, each text change
 * reaches documentEvent, which finds the affected items through a sorted map of tag boundaries. It
 * then reparses only that slice, wrapped in a dummy root that redeclares the namespace prefixes in
 * scope, and splices, updates or replaces items; if that fails it reparses the whole text or marks
 * items invalid. Edits the model makes itself go through edit(), where ignoringDocumentEvents
 * suppresses the resulting document events, and nested edit batches open and close the text
 * provider's batch only at the outermost level. Model and text selections are converted in both
 * directions, with selectionChangeInProgress breaking the feedback loop; copying, moving, id
 * repair and flattening of states into a temporary model build on the same editing calls.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.javax.xml.parsers.ParserConfigurationException;
import com.adobe.flexbuilder.javax.xml.parsers.SAXParserFactory;
import com.adobe.flexbuilder.org.xml.sax.InputSource;
import com.adobe.flexbuilder.org.xml.sax.InputSource$InputSource2;
import com.adobe.flexbuilder.org.xml.sax.SAXException;
import com.adobe.flexbuilder.org.xml.sax.SAXParseException;
import com.adobe.flexbuilder.org.xml.sax.XMLReader;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.util.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * The model listens to its own text provider (registered in setTextProvider), owns the root Tag,
 * and acts as the selection provider for views through MySelectionProvider; most public edit calls
 * run inside begin/end edit pairs from the base class.
 */
class MXMLModel extends AbstractMXMLModel implements ITextProvider.ITextProviderListener, IMXMLModelPrivate
{    
	// =========================================================================
    //  hierarchy
    // =========================================================================

    /**
	 * Create a new MXMLModel.
	 */
	MXMLModel()
	{
	    // relatedModels starts out holding this model itself; addRelatedModel and
	    // removeRelatedModel change it afterwards, and dispose clears it.
	    relatedModels = new ArrayList();
	    relatedModels.add(this);
	}
    
    // =========================================================================
    //  selection
    // =========================================================================
	
	static class TwoInts
	{		
		/**
		 * An inclusive text range, int1 to int2. An insertion point is encoded with int2 = int1 -
		 * 1, which setTextSelection turns into a length of zero.
		 */
		TwoInts(int int1, int int2)
		{
			this.int1 = int1;
			this.int2 = int2;
		}
		
		/**
		 * The parameter type is TwoInts, so this overloads equals; equals(Object) and hashCode
		 * keep Object's identity behaviour.
		 */
		public boolean equals(TwoInts other)
		{
			if (this.int1 == other.int1 && this.int2 == other.int2)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		/**
		 * First int.
		 */
		public int int1;
		
		/** 
		 * Second int.
		 */
		public int int2;
	}
	
	/**
	 * Computes the inclusive text range to highlight for a model selection, or null when there is
	 * nothing to highlight. There are three cases: a cached text range, an insertion point, or the
	 * start tag of the selected item that begins earliest in the text.
	 */
	private TwoInts findSelectionRange(final MXMLSelection mxmlSelection)
	{
		// if getTextSelectionInfo() != null and the document has not changed since
		// getTextSelectionInfo() was computed, return it.
		// otherwise, compute the range from the selected items.
		MXMLSelection.TextSelectionInfo t = mxmlSelection.getTextSelectionInfo();
		// An unchanged document length is taken as the sign that the cached offsets still describe
		// the current text.
		if (t != null && t.origDocumentLength == getTextProvider().getText().length())
		{
			// Converts offset and length to an inclusive end: origOffset 10 and origLength 5 give
			// (10, 14), and setTextSelection turns this back into length 14 - 10 + 1 = 5.
			return new TwoInts(t.origOffset, t.origOffset + t.origLength - 1);		
		}
		
		if (mxmlSelection.isInsertionPoint())
		{
			final MXMLItem item = (MXMLItem)mxmlSelection.getInsertionPointItem();
			
			final int offset;
			// After an item the caret goes to the item's end index. At the start of a tag's
			// content it goes just past the start tag's '>' when the tag has a separate end tag.
			// Otherwise it goes one character before the '>'.
			if (mxmlSelection.getInsertionPointAfter())
			{
				offset = item.getEndIndex();
			}
			else if (item instanceof Tag)
			{
				final Tag tag = (Tag)item;				
				if (tag.hasOpenAndClose())
				{
					offset = tag.getOpenGtPos() + 1;
				}
				else
				{
					offset = tag.getOpenGtPos() - 1;
				}
			}
			else
			{
				offset = item.getOffset();
			}
			
			// Example: offset 42 gives (42, 41), so the text selection length is 41 - 42 + 1 = 0,
			// a caret.
			return new TwoInts(offset, offset - 1);
		}
				
		// The endOfBuffer values are placeholders only; every path that returns result overwrites
		// both fields first, and the other paths return null.
		final TwoInts result = new TwoInts(-endOfBuffer, endOfBuffer);
		
		IMXMLItem selectedItem = null;			
		// Upper bound for the minimum search; any item offset below it replaces the candidate.
		int firstOffset = 999999999;
		
		// find the selected item that starts first in the text
		for(final Iterator iter = mxmlSelection.iterator();iter.hasNext();)
		{
			final IMXMLItem item = (IMXMLItem)iter.next();
			
			final int offset = item.getOffset();
			if (offset < firstOffset)
			{
				firstOffset = offset;
				selectedItem = item;
			}
		}
		if (selectedItem != null)
		{
			// Only the start tag of the earliest item is highlighted, from its '<' to its '>',
			// even when several items are selected.
			final Tag tag = (Tag)selectedItem.getTag();
			
			if (tag != null)
			{
				result.int1 = tag.getOpenLtPos();
				result.int2 = tag.getOpenGtPos();
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
		
		return result;
	}
	
	/**
	 * Get rid of those items that have been dispose()'d.
	 */
	private static MXMLSelection trimSelection(MXMLSelection selection)
	{
		if (selection.isInsertionPoint())
		{
			MXMLItem item = (MXMLItem)selection.getInsertionPointItem();
			if (item.disposed)
			{
				selection = new MXMLSelection();
			}
		}
		else
		{	
			boolean removedSome = false;
			// Removal happens on a fresh ArrayList, so iter.remove never touches the list that
			// toList returned.
			ArrayList selectedList = new ArrayList(selection.toList());	
			Iterator iter = selectedList.iterator();
			while(iter.hasNext())
			{
				MXMLItem item = (MXMLItem)iter.next();				
				if (item.disposed)
				{
					removedSome = true;
					iter.remove();
				}
			}		
			if (removedSome)
			{
				selection = new MXMLSelection(selectedList);
			}
		}
		
		return selection;
	}
	
    /**
     * Pushes a model selection into the editor as offset plus length; nothing is selected in the
     * text when findSelectionRange returns null.
     */
    private void setTextSelection(MXMLSelection selection)
    {
    	selection = trimSelection(selection);
    	
    	TwoInts range = findSelectionRange(selection);
    	if (range != null)
    	{
    		getTextProvider().setSelection(range.int1, range.int2 - range.int1 + 1);
    	}
    }
	
	/**
	 * Installed by setTextProvider as the textProviderListener of MySelectionProvider, which calls
	 * it after each accepted model selection change to move the editor highlight.
	 */
	private class MyMXMLSelectionListener implements ISelectionChangedListener
	{
		private MXMLModel model;
		
		MyMXMLSelectionListener(MXMLModel model)
		{
			this.model = model;
		}
		
		/**
		 * Called when the model selection changes.
		 * Select the corresponding text.
		 */
		public void selectionChanged(SelectionChangedEvent e)
		{
			// documentSelectionEvent sets the same flag while turning an editor selection into a
			// model selection, so this call returns early instead of writing the selection back to
			// the editor.
			if (model.selectionChangeInProgress)
			{
				return;
			}
			else
			{
				try
				{
					model.selectionChangeInProgress = true;
					
					if (e.getSelection() instanceof IStructuredSelection)
					{
						// The cast relies on MySelectionProvider, which builds its events only
						// from MXMLSelection objects.
						MXMLSelection mxmlSelection = (MXMLSelection)e.getSelection();
						if (!mxmlSelection.isEmpty())
						{
							setTextSelection(mxmlSelection);
						}
					}
					
				}
				finally
				{
					// Cleared in finally so an exception from setTextSelection cannot leave
					// selection handling blocked.
					model.selectionChangeInProgress = false;
				}
			}
		}
	}
	
	/**
	 * Returns the items of a that are not in b. A null a gives an empty selection and a null b
	 * returns a itself. Example: a = {x, y}, b = {x} gives {y}.
	 */
	private static MXMLSelection diffSelection(MXMLSelection a, MXMLSelection b)
	{
		if (a == null)
		{
			return new MXMLSelection();
		}
		
		if (b == null)
		{
			return a;
		}
		
		List aList = new ArrayList(a.toList());
		aList.removeAll(b.toList());
		
		return new MXMLSelection(aList);
	}
	
	/**
	 * Holds the model's current selection and its listeners. It also receives model change events
	 * (through doNotifyChanged) so deleted items drop out of the selection.
	 */
	private class MySelectionProvider implements ISelectionProvider, IMXMLModelListener
	{
		MySelectionProvider()
		{
			listenerList = new ListenerList(1);
		}
		
		public void addSelectionChangedListener(ISelectionChangedListener listener)
		{
			listenerList.add(listener);
		}
	
		/**
		 * Until something is selected, the selection is an insertion point at the start of the
		 * root's content.
		 */
		public ISelection getSelection()
		{
			// lazy initialization
			
			if (selection == null)
			{
				selection = new MXMLSelection(root, false);
			}
			
			return selection;
		}
		
		public void removeSelectionChangedListener(ISelectionChangedListener listener)
		{
			listenerList.remove(listener);
		}
		
		/**
		 * Accepts only structured selections whose items pass allItemsValid. An equal selection
		 * only re-syncs the editor. A changed selection must contain items of this model only; it
		 * then records the single newly added item, stores the selection, notifies listeners and
		 * updates the editor.
		 */
		public void setSelection(ISelection aSelection)
		{
			if (!(aSelection instanceof IStructuredSelection))
			{
				return;
			}
			
			MXMLSelection selection;
			
			if (aSelection instanceof MXMLSelection)
			{
				selection = (MXMLSelection)aSelection;
			}
			else
			{
				selection = new MXMLSelection((IStructuredSelection)aSelection);
			}
			
			if (!allItemsValid(selection))
			{
				return;
			}
			
			final SelectionChangedEvent se = new SelectionChangedEvent(selectionProvider, selection);
			// Listeners are not notified here, but the editor highlight is still reapplied from
			// the selection.
			if (this.selection == selection || (this.selection != null && this.selection.equals(selection)))  
			{
				// No change, but we still need to handle the text provider listener.
				textProviderListener.selectionChanged(se);
			}
			else
			{
				// If we're selecting items of a different MXMLModel, return without changing 
				// anything.
				for (Iterator iter = selection.iterator(); iter.hasNext();)
				{
					IMXMLItem item = (IMXMLItem)iter.next();
					// MXMLModel.this is needed because the provider is an inner class; any foreign
					// item makes the whole call a no-op.
					if (item.getModel() != MXMLModel.this)
					{
						return;
					}
				}
				
				// compute MXMLSelection that corresponds to delta from last
				
				MXMLSelection deltaFromLastSelection = diffSelection((MXMLSelection)selection, this.selection);
				// Example: going from {a} to {a, b} gives the delta {b}, so b becomes the last
				// selected item; going from {a} to {a, b, c} gives two items and leaves it unset.
				if (deltaFromLastSelection.size() == 1)
				{
					((MXMLSelection)selection).setLastSelectedItem((IMXMLItem)deltaFromLastSelection.getFirstElement());
				}
				
				// change selection
				this.selection = (MXMLSelection)selection;
				
				// notify MXMLModel listeners
				notify(se);
	
				// set editor selection
				textProviderListener.selectionChanged(se);
			}
		}
		   
		/**
		 * The listener array is captured before any thread hop. Listeners run inline when there is
		 * no display or the caller is on the display thread; otherwise they run later through
		 * asyncExec on the display thread.
		 */
		private void notify(final SelectionChangedEvent se)
		{
			final Object[] l = listenerList.getListeners();
			Display d = Display.getDefault();
			if (d == null)
			{
				doNotify(se, l);
			}
			else if (d.getThread() == Thread.currentThread())
			{
				doNotify(se, l);
			}
			else
			{
				d.asyncExec(new Runnable()
				{
					public void run()
					{
						doNotify(se, l);
					}
				});
			}
		}
		
		/**
		 * Each listener is called in its own try block, so an exception is printed and the
		 * remaining listeners still get the event.
		 */
		private void doNotify(final SelectionChangedEvent se, final Object[] l)
		{
			for(int i=0;i<l.length;++i)
	   		{
				try
				{
					final ISelectionChangedListener isc = (ISelectionChangedListener)l[i];
	   				isc.selectionChanged(se);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
	   		}
		}

		public void setTextProviderListener(ISelectionChangedListener listener)
		{
			textProviderListener = listener;
		}
		
		public void modelAboutToBeChanged(final MXMLModelEvent m)
		{
		}

		/**
		 * Rebuilds the selection without the item and notifies selection listeners only when the
		 * item was present; the editor highlight is not touched.
		 */
		private void removeFromSelection(IMXMLItem item)
		{
			if (selection != null)
			{
				List selectedList = new ArrayList(selection.toList());
				if (selectedList.remove(item))
				{
					selection = new MXMLSelection(selectedList);
					final SelectionChangedEvent se = new SelectionChangedEvent(selectionProvider, selection);
					notify(se);
				}
			}
		}
		
		/**
		 * Type 2 is the change code this class passes to changing/changed around removals (see
		 * deleteTags), so only removed items are taken out of the selection.
		 */
		public void modelChanged(final MXMLModelEvent m)
		{
			// remove deleted items from the selection
			
			final MXMLModelEvent.ItemEvent[] itemEvents = m.getItems();
			for(int i=0;i<itemEvents.length;i++)
			{
				final MXMLModelEvent.ItemEvent itemEvent = itemEvents[i];
				if (itemEvent.type == 2)
				{
					removeFromSelection(itemEvent.item);
				}
			}
		}
		
		/** 
	    * Set the selection to an empty selection and the text selection to the insertion point. 
	    */
	   public void setEmptySelection(MXMLSelection insertionPoint)
	   {
	   		// Model listeners see an empty selection while the editor gets a caret at the
	   		// insertion point; the text provider listener is not called.
	   		MXMLSelection selection = new MXMLSelection();
			   
			// fire events		
			final SelectionChangedEvent se = new SelectionChangedEvent(selectionProvider, selection);
	   		this.selection = selection;
			notify(se);
			setTextSelection(insertionPoint);
	   }
		
		private ListenerList listenerList;
		private MXMLSelection selection;
		private ISelectionChangedListener textProviderListener;
	}
	
	/**
	 * Counts the characters before the first '<' (a byte-order mark, whitespace or other junk) so
	 * the parser can skip them; it returns the full length when there is no '<'. Example: "
	 * \n<a/>" gives 2.
	 */
	private static int countBOMChars(String buffer)
	{
		int result = 0; 
		while(result < buffer.length()
		    && buffer.charAt(result) != '<')
		{
			++result;
		}			
					
		return result;
	}
	
	/**
	 * An input source that also reports a length, which doLoad2 sets to the buffer length plus 10.
	 */
	private static class MyInputSource extends InputSource implements InputSource$InputSource2
	{
		MyInputSource(Reader reader, int length)
		{
			super(reader);
			fLength = length;
		}

		public int getLength()
		{
			return fLength;
		}
		
        private int fLength;
	}

    // =========================================================================
    //  parsing    
    // =========================================================================

	public String getLastErrorMessage()
	{
		return lastErrorMessage;
	}
	
	public int getLastErrorPosition()
	{
		return lastErrorPosition;
	}
	
	/**
	 * Parse an MXML buffer and record the last error.
	 * 
	 * @param buffer The MXML to be parsed
	 * @param allData whether or not all data should be loaded
	 * @param referenceParent The item whose context is used for loading
	 * @param position The position in the document that 'buffer' is loaded from, needed so that
	 * the position reported by getLastErrorPosition() is accurate.
	 */
	Tag load(String buffer, boolean allData, IMXMLItem referenceParent, int position)
	{
	    Tag result = null;
	    lastErrorPosition = -1;
	    lastErrorMessage = null;
	    try {
	    	result = doLoad(buffer, context, allData, referenceParent);
	    } catch(SAXParseException e) {
	        lastErrorMessage = e.getMessage();
	        if (e.getLineNumber() > 0)
	        {
	            assert(false);
	            lastErrorPosition = position + e.getColumnNumber();
	        }
	        else
	        {
	            lastErrorPosition = position + e.getColumnNumber();
	        }
	    } catch(SAXException e) {
	        lastErrorMessage = e.getMessage();
	        lastErrorPosition = -1;
	    }

	    return result;
	}
	
	/**
	 * @param buffer document with MXML
	 * @param context context for loading
	 * @param allData whether or not all data should be loaded in (or just stuff for Design View)
	 * @param referenceParent see load().
	 * @return Root Tag element for the MXML 'buffer' load, or null if loading fails.
	 */
	static Tag load(String buffer, IMXMLContext context, boolean allData, IMXMLItem referenceParent)
	{
	    Tag result = null;
		try
		{
			result = doLoad(buffer, context, allData, referenceParent);
		}
		catch(SAXException e)
		{
		}
		return result;
	}

	/**
	 * Loads under the CMFactory lock and publishes the context's design model info index in the
	 * static tempDesignModelInfoIndex. Only the outermost call sets it and clears it in finally;
	 * nested calls find it already set and leave it alone.
	 */
	private static Tag doLoad(String buffer, IMXMLContext context, boolean allData, IMXMLItem referenceParent) throws SAXException
	{		
		// use the context's design model info index while loading, unless one is already set.
		
		synchronized (CMFactory.getLockObject())
		{
			boolean loadedNow = false;
			try
			{
				if (tempDesignModelInfoIndex == null)
				{
					if (context != null) {
						tempDesignModelInfoIndex = context.getDesignModelInfoIndex();
					}
					// loadedNow is set even with a null context, so finally still resets the field
					// that this call claimed.
					loadedNow = true;
				}
				else
				{
					buffer.hashCode();
				}		
				
				return doLoad2(buffer, context, allData, referenceParent);
			}
			finally
			{
				if (loadedNow)
				{				
					tempDesignModelInfoIndex = null;
				}
			}
		}
	}
	
	/**
	 * Parses with a SAX reader and an MXMLBuilder, which serves as both content and lexical
	 * handler, and returns the builder's root Tag. SAX errors are rethrown; any other exception is
	 * printed and yields null.
	 */
	private static Tag doLoad2(String buffer, IMXMLContext context, boolean allData, IMXMLItem referenceParent) throws SAXException
	{
		MXMLBuilder builder = null;
		try
		{
			final XMLReader xmlReader = makeXMLReader();
			xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
			// Turning off external entities is attempted separately, so a parser that rejects
			// these features still parses.
			try
			{
				xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch(SAXException e)
			{
				// the parser does not support these features
			}

			builder = new MXMLBuilder(context, allData, referenceParent);
			xmlReader.setContentHandler(builder);
			xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler",builder);
			final Reader fileReader = new StringReader(buffer);
			int bomChars = MXMLModel.countBOMChars(buffer);
		
			// The parser starts at the first '<'. All positions it reports are therefore short by
			// bomChars until the adjust call below.
			fileReader.skip(bomChars);
			final InputSource is = new MyInputSource(fileReader, buffer.length() + 10);
			xmlReader.parse(is);
			
			Tag result = builder.getResult();
			if (bomChars > 0)
			{
				// Treats the skipped prefix as text inserted at offset 0, shifting every stored
				// position by bomChars. Example: with one leading character, a root '<' reported
				// at 0 becomes 1.
				result.adjust(0, 0, bomChars, buffer.length());
			}
			return result;
		}
		catch(SAXException e)
		{
			throw e;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The builder is disposed on every path, after getResult has taken the tree out of it.
			if (builder != null)
			{
				builder.dispose();
				builder = null;
			}
		}
		
		return null;
	}
	      
	/**
	 * Make a new parser.
	 */
	static XMLReader makeXMLReader() throws SAXException, ParserConfigurationException
	{
		// A new factory and parser are created on each call.
		return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
	}
	
	/**
	 * -1 means no error or no known position; set only by the instance load method.
	 */
	private int lastErrorPosition = -1;
	private String lastErrorMessage = null;
	/**
	 * Root of the item tree; replaced only through setRoot and null after dispose.
	 */
	private Tag root;
	
	// =========================================================================
    //  loaded data
    // =========================================================================
			
	private boolean selectionChangeInProgress = false;
	MySelectionProvider selectionProvider = new MySelectionProvider();
	ITextProvider textProvider;
	private boolean editable = true;
	private MXMLModelPlugin.EditEnabler editEnabler = null;
	/**
	 * Nesting counter raised by edit() around the model's own text edits; documentEvent ignores
	 * changes while it is above zero.
	 */
	private int ignoringDocumentEvents = 0;
	protected MXMLWriter mxmlWriter;
	/**
	 * Negative sentinel meaning the end of the document. After adding a small length delta it
	 * stays negative, and reparseSelection treats any negative end offset as a request to reparse
	 * the whole text.
	 */
	private static final int endOfBuffer = -99999999;
	/**
	 * Depth of nested undo batches; the text provider's batch is opened at 0 -> 1 and closed at 1
	 * -> 0.
	 */
	private int undoBatchNestingLevel = 0;
    /**
     * Cache from id to item for findItemByID; entries are checked with isInThisModel before use,
     * so stale items are looked up again.
     */
    private Map idMapCache = new HashMap();
    
    /**
     * Each added listener also registers the model with the plugin; removing the last listener
     * disposes the model, which unregisters it.
     */
    public void addModelListener(IMXMLModelListener listener)
    {
        listeners.add(listener);
        MXMLModelPlugin.getDefault().addModel(this);
    }
	
    /**
     * Do a bunch of sanity checks to insure that the model is well-formed.
     */
	public void sanityCheck()
	{
		root.sanityCheck();
	}
	
	/**
	 * Check if ignoring document events
	 * @param length length of old range
	 * @param offset offset of old range
	 * @param text text of new range
	 * @return true if document changes were accepted for processing via documentEvent().
	 */
	private boolean checkIgnoringEvents(int length, int offset, String text)
	{
		if (ignoringDocumentEvents > 0)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * A mapping from offset to a tag (the offset can represent the beginning or
	 * ending of a start tag or the end tag.)
	 */
	public static class TagMapEntry implements Comparable
	{
		public TagMapEntry(Tag tag, int type)
		{
			this.tag = tag;
			this.type = type;
		}
		
		public boolean isLt()
		{
			if (type == OPENLT || type == CLOSELT)
			{
				return true;
			}
			return false;
		}
		
		/**
		 * A boundary counts as closing when it belongs to the end tag, or when the tag has no
		 * separate end tag, since then its start tag also closes it. doFindSelection uses this to
		 * choose between an insertion point after the tag and one at the start of its content.
		 */
		public boolean isClose()
		{
			if (type == CLOSELT || type == CLOSEGT)
			{
				return true;
			}
			
			if (tag.hasOpenAndClose())
			{
				return false;
			}
			
			return true;
		}
		
		/** The open lt */
	    public static final int OPENLT = 1;
		/** The open gt */
	    public static final int OPENGT = 2;
		/** The close lt */
	    public static final int CLOSELT = 3;
		/** The close gt */
	    public static final int CLOSEGT = 4;
		/** The tag that this entry describes */
		public Tag tag;
		/** Which of four types of tag */
		public int type;
		
		/**
		 * Compares offsets only, so two entries at the same offset compare equal and binarySearch
		 * may return either one.
		 */
		public int compareTo(final Object object)
		{
			final TagMapEntry item = (TagMapEntry)object;
			
			if (this.getOffset() < item.getOffset())
	        {
	        	return -1;
	        }
	        else if (this.getOffset() > item.getOffset())
	        {
	        	return 1;
	        }
	        else
	        {
	        	return 0;
	        }
		}

		public int getOffset()
		{
			switch(type)
			{
			case OPENLT:
				return tag.getOpenLtPos();
			
			case OPENGT:
				return tag.getOpenGtPos();
			
			case CLOSELT:
				return tag.getCloseLtPos();
			
			case CLOSEGT:
				return tag.getCloseGtPos();
			
			default:
				// Type 0 only occurs in FakeTagMapEntry, which overrides getOffset and so never
				// reaches this switch.
				assert(false);
				return 0;
			}
		}
	}
	
	/** 
	 * A "fake" tag map entry used as a key for searching in the tag map.
	 */
	private class FakeTagMapEntry extends TagMapEntry
	{

		private int offset;

		
		/**
		 * @param offset the offset
		 */
		FakeTagMapEntry(int offset)
		{
			super(null, 0);
			
			this.offset = offset;
		}
		

		public int getOffset()
		{
			return this.offset;
		}
		
	}
	
	/**
	 * Builds a mapping from text positions to all positions in the XML document
	 * where a tag begins or ends (either the start-tag or the end-tag).  The
	 * result is sorted by offset.
	 */
	private class TagMapBuilder implements IMXMLModel.IMXMLModelVisitor
	{
		TagMapBuilder()
		{
		}
	
		public void preVisit(IMXMLItem item)
		{
			final MXMLItem mxmlItem = (MXMLItem)item;
			if (!mxmlItem.inModelText)
			{
				return;
			}
			
			if (item instanceof Tag)
			{
				final Tag tag = (Tag)item;
				if (tag.getOpenGtPos() >= tag.getOpenLtPos())
				{
					tagList.add(new TagMapEntry(tag, TagMapEntry.OPENLT));
					tagList.add(new TagMapEntry(tag, TagMapEntry.OPENGT));
				}
				else
				{
					assert(!tag.isValid());
				}
				if (tag.hasOpenAndClose())
				{
					if (tag.getCloseGtPos() >= tag.getCloseLtPos())
					{
						tagList.add(new TagMapEntry(tag, TagMapEntry.CLOSELT));
						tagList.add(new TagMapEntry(tag, TagMapEntry.CLOSEGT));
					}
					else
					{
						assert(!tag.isValid());
					}
				}
			}
		}
		
		public void postVisit(IMXMLItem item)
		{
		}
		
		public TagMapEntry[] getResult()
		{
			final TagMapEntry[] result = new TagMapEntry[tagList.size()];
			
			int i=0;
			for(final Iterator iter=tagList.iterator();iter.hasNext();)
			{
				result[i++] = (TagMapEntry)iter.next();
			}
			
			// The map must be sorted by offset for the binary searches in doFindSelection.
			Arrays.sort(result);
			
			return result;
		}
		
		private ArrayList tagList = new ArrayList();
	}
	
	/**
	 * Get the Tag, offset map.
	 */
	public TagMapEntry[] buildTagMap()
	{
		final TagMapBuilder tagMapBuilder = new TagMapBuilder();
		this.visit(tagMapBuilder);
		return tagMapBuilder.getResult();
	}
	
	/**
	 * Find the items that overlap the text range from startOffset to endOffset (inclusive).
	 * If the items at both ends are not siblings, the selection is expanded to
	 * sibling ancestors.  A range between two tag boundaries gives an insertion point.
	 */
	public MXMLSelection findSelection(int startOffset, int endOffset)
	{
		return doFindSelection(startOffset, endOffset, false).selection;
	}
	
	/** 
	 * The result of doFindSelection().
	 */
	private class FindSelectionResult
	{
		// start of the text range to reparse
		public int expandedStartOffset;
		
		// end of the text range to reparse, endOfBuffer for the end of the document
		public int expandedEndOffset;
		
		// the items found
		public MXMLSelection selection;
	}
	
	/**
	 * Builds a selection of consecutive siblings from startTag through endTag. The first pass
	 * counts and the second fills the array. endTag must be reachable through getNextSibling from
	 * startTag, which roundUp provides by returning two tags under the same parent. Example:
	 * siblings A, B, C from A to C gives a count of 3.
	 */
	private MXMLSelection makeSelection(final Tag startTag, final Tag endTag)
	{
		int count = 1;
		for (Tag t = startTag; t != endTag; count++)
		{
			t = (Tag)t.getNextSibling().getTag();
		}
	
		IMXMLItem[] tags = new IMXMLItem[count];
		count = 0;
		for (Tag t = startTag; ;)
		{
			tags[count++] = t;
			if (t == endTag)
			{
				break;
			}
			t = (Tag)t.getNextSibling().getTag();						
		}
		
		return new MXMLSelection(tags);
	}
	
    private class TwoTags
    {
    	TwoTags(Tag startTag, Tag endTag)
    	{
    		this.startTag = startTag;
    		this.endTag = endTag;
    	}
     	
    	public Tag startTag;
    	
    	public Tag endTag;
    }
		
	/**
	 * Raises the deeper item until both are at the same depth, then raises both together until
	 * they share a parent and both are Tags. Example: a start at depth 4 and an end at depth 2
	 * first move the start up two levels.
	 */
	private TwoTags roundUp(MXMLItem startTag, MXMLItem endTag)
	{
		while(startTag.getDepth() > endTag.getDepth())
		{
			startTag = (MXMLItem)startTag.getParent();
		}
		
		while(endTag.getDepth() > startTag.getDepth())
		{
			endTag = (MXMLItem)endTag.getParent();				
		}
		
		while(!(startTag.getParent() == endTag.getParent() && startTag instanceof Tag && endTag instanceof Tag))
		{
			startTag =(MXMLItem)startTag.getParent();
			endTag = (MXMLItem)endTag.getParent();
		}
		
		return new TwoTags((Tag)startTag, (Tag)endTag);
	}
	
	/*
	 * Find the selection for a text range; with needExpanded, also compute the text
	 * range that has to be reparsed.
	 */
	private FindSelectionResult doFindSelection(int startOffset, int endOffset, boolean needExpanded)
	{
		// build the tag map
		
		final TagMapEntry[] tagMap = this.buildTagMap();
		
		final FindSelectionResult result = new FindSelectionResult();
		
		// Find the start of the selection
		
		int startIndex;
		// binarySearch returns the matching index, or -(insertion point) - 1 when no boundary has
		// that exact offset.
		int index = Arrays.binarySearch(tagMap, new FakeTagMapEntry(startOffset));
		if (index >= 0)
		{
			// if the search start position is exactly on a tag, begin search with that tag
			startIndex = index;
		}
		else
		{
			// -1 means insertion point 0: the offset lies before every boundary.
			if (index == -1)
			{
				// if it comes before any tags, search with first tag
				startIndex = 0;
			}
			else
			{
				// if we're in the middle of a tag, include that tag
				index = -index-2;
				TagMapEntry entry = tagMap[index];
				if (entry.isLt())
				{
					startIndex = index;
				}
				else
				{
					startIndex = index + 1;	
					if (startIndex >= tagMap.length)
					{
						// the selection is after the last tag; select the root.
						result.expandedStartOffset = 0;
						result.expandedEndOffset = endOfBuffer;
						result.selection = new MXMLSelection(root);
						return result;
					}
				}
			}
		}
		
		// Find the end of the selection
		
		int endIndex;
		index = Arrays.binarySearch(tagMap, new FakeTagMapEntry(endOffset));
		if (index >= 0)
		{
			endIndex = index;
		}
		else
		{
			if (index == -1)
			{
				// the selection ends before the first tag; select the root.
				result.expandedStartOffset = 0;
				result.expandedEndOffset = endOfBuffer;
				result.selection = new MXMLSelection(root);
				
				return result;
			}
			else
			{
				// Same arithmetic as for the start: the last boundary before endOffset.
				index = -index-2;
				endIndex = index;
			}
		}
		
		// expand the range over adjacent invalid tags
		if (needExpanded)
		{
			for(;startIndex > 0;startIndex--)
			{
				final TagMapEntry entry = tagMap[startIndex-1];
				
				if (entry.tag.isValid())
				{
					break;
				}
			}
			
			for(;endIndex<tagMap.length-1;endIndex++)
			{				
				final TagMapEntry entry = tagMap[endIndex+1];				
				if (entry.tag.isValid())
				{
					break;
				}
			}			
		}
		
		final Tag startTag = tagMap[startIndex].tag;
		final Tag endTag = tagMap[endIndex].tag;
		
		// the range lies between two tag boundaries: make an insertion point.
		if (startIndex > endIndex && 
		    (
		    	(startTag != endTag)
		    	|| (tagMap[startIndex].isLt())
		    	|| (!tagMap[endIndex].isLt())
		    )
		)
		{
			// The reparse range is the text strictly between the two boundaries.
			result.expandedStartOffset = tagMap[endIndex].getOffset() + 1;
			result.expandedEndOffset = tagMap[startIndex].getOffset() - 1;
			result.selection = new MXMLSelection(tagMap[endIndex].tag, tagMap[endIndex].isClose());
			
			// The insertion point may be replaced by a non-virtual ancestor, which also resets the
			// reparse range.
			bumpUpSelection(result, needExpanded);
	
			return result;
		}		
				
		// If the start and end are in different parents, round up to
		// siblings under a common ancestor.
		
		TwoTags roundedUp = roundUp(startTag, endTag);
		
		final Tag stag = roundedUp.startTag;
		final Tag etag = roundedUp.endTag;				
		
		result.selection = makeSelection(stag, etag);
		
		if (needExpanded)
		{
			// When bumpUpSelection changed nothing, the reparse range runs from just after the
			// boundary before stag's '<' to just before the boundary after etag's '>'.
			if (!bumpUpSelection(result, needExpanded))
			{	
				startIndex = Arrays.binarySearch(tagMap, new FakeTagMapEntry(stag.getOpenLtPos()));
				endIndex = Arrays.binarySearch(tagMap, new FakeTagMapEntry(etag.getCloseGtPos()));
				
				if (startIndex < 0)
				{
					// A negative result is turned into the insertion point, the index of the first
					// boundary after the offset.
					startIndex = -(startIndex + 1);
				}
				
				if (endIndex < 0)
				{
					endIndex = -(endIndex + 1);
				}
				
				// The first tag in the map extends the range to the start of the document, and the
				// last one extends it to the end.
				if (startIndex == 0) {
					result.expandedStartOffset = 0;
				}
				else {
					result.expandedStartOffset = tagMap[startIndex-1].getOffset() + 1;
				}
				
				if (endIndex == tagMap.length-1) {
					result.expandedEndOffset = endOfBuffer;
				}			
				else {
					result.expandedEndOffset = tagMap[endIndex+1].getOffset() - 1;
				}
				
				// Example: when the next boundary sits at offset 0, its offset minus 1 is -1.
				// Together with a start of 0 this is turned into endOfBuffer, the whole document.
				if (result.expandedStartOffset == 0 && result.expandedEndOffset == -1) {
					result.expandedEndOffset = endOfBuffer;
				}
			}
	
			// The assertions state the invariant: a reparse range starting at 0, one ending at
			// endOfBuffer, and a selection starting at the root occur only together.
			if (result.expandedStartOffset == 0)
			{
				assert result.selection.getFirstElement() == getRoot();
				assert result.expandedEndOffset == endOfBuffer;
			}
			
			if (result.expandedEndOffset == endOfBuffer)
			{
				assert result.expandedStartOffset == 0;
			}
			
			if (result.selection.getFirstElement() == getRoot())
			{
				assert result.expandedStartOffset == 0;
			}
		}
		
		return result;
	}
	
	// =========================================================================
    //  editing
    // =========================================================================
	
	private void insertTags(final Object[] tags, int insertIndex, MXMLItem parent)
	{
		beginEditBatch();
		try
		{
			for(int j=0;j<tags.length;j++)
			{
				final MXMLItem tag = (MXMLItem)tags[j];
								
				if (tag instanceof Tag && parent instanceof Tag)
				{
					((Tag)parent).doAddElement((Tag)tag, insertIndex++);
				}
				else
				{
					parent.doAddItem(tag);
				}
				
				changed(tag, 1);
			}
		}
		finally
		{
			endEditBatch();
		}
	}
	
	/**
	 * Each item is removed between changing and changed notifications with type 2, inside one
	 * batch so listeners see them together.
	 */
	private void deleteTags(Object[] tags)
	{
		beginEditBatch();
		try
		{
			for (int j=0;j<tags.length;j++)
			{
				MXMLItem item = (MXMLItem)tags[j];
				changing(item, 2);
				item.doRemove();
				changed(item, 2);
			}			
		}
		finally
		{
			endEditBatch();
		}
	}
	
	/**
	 * Compares two parsed item lists by position. Paired Tags must match in class and name, and
	 * recursively in child elements and virtual items. DefaultProperty and VirtualArray pairs
	 * compare their children. Other non-Tag pairs, such as attributes, always match, so an edit
	 * that only changes attributes counts as the same structure.
	 */
	private boolean sameTagStructure(Object []oldItems, Object []newItems)
	{
		if (oldItems.length != newItems.length)
	    {
	        return false;
	    }
		
		for(int i=0;i<newItems.length;i++)
		{
			final IMXMLItem oldItem = (IMXMLItem)oldItems[i];
			final IMXMLItem newItem = (IMXMLItem)newItems[i];
			
			if (oldItem instanceof Tag && newItem instanceof Tag)
			{
				if (oldItem.getClass() != newItem.getClass())
				{
					return false;
				}
				
				if (!oldItem.getName().equals(newItem.getName()))
				{
					return false;
				}
				
				if (!sameTagStructure(((Tag)oldItem).getChildElements().toArray(), ((Tag)newItem).getChildElements().toArray()))
				{
					return false;
				}
				
				if (!sameTagStructure(((Tag)oldItem).getVirtualItems().toArray(), ((Tag)newItem).getVirtualItems().toArray()))
				{
					return false;
				}				
			}
			else if (oldItem instanceof DefaultProperty && newItem instanceof DefaultProperty)
			{
				if (!sameTagStructure(((DefaultProperty)oldItem).getChildren().toArray(), ((DefaultProperty)newItem).getChildren().toArray()))
				{
					return false;
				}
			}
			else if (oldItem instanceof VirtualArray && newItem instanceof VirtualArray)
			{
				if (!sameTagStructure(((VirtualArray)oldItem).getChildren().toArray(), ((VirtualArray)newItem).getChildren().toArray()))
				{
					return false;
				}			
			}
			else if (oldItem instanceof Tag || newItem instanceof Tag)
			{
				return false;
			}
		}		
		return true;
	}
		
	/**
	 * Climbs while the item or its parent is virtual, or while the parent is an ElementProperty
	 * whose property type is object, and returns the first item where neither holds, or the root.
	 * A null item is returned unchanged.
	 */
	private MXMLItem bumpUpItem(MXMLItem item)
	{
		if (item == null)
		{
			return item;
		}
				
		while (true)
		{
			final MXMLItem parent = (MXMLItem)item.getParent();
			
			if (parent == null)
			{
				// if at root
				return item;
			}
			else
			{
				// bump up if the item or its parent is virtual
				if (item.isVirtual() || parent.isVirtual())
				{
					item = parent;
				}
				else
				{
					boolean itemOK = true;
					if (parent instanceof ElementProperty && ModelUtils.isPropertyTypeObject((IProperty)parent))
					{
						itemOK = false;
					}
					
					if (itemOK)
					{
						return item;
					}
					else
					{
						item = parent;
					}
				}
			}
		}		
	}
	
	/** 
	 * Bump the selection upward, the "result" parameter is set to the result,
	 * and "true" is returned if the selection was move upwards.
	 */
	private boolean bumpUpSelection(
		FindSelectionResult result,
		boolean bumpUpEmptyTags
	)
	{
		if (!result.selection.isEmpty())
		{
			final MXMLItem firstItem = (MXMLItem)result.selection.getFirstElement();

			MXMLItem nonVirtualParent = bumpUpItem(firstItem);
			
			if (nonVirtualParent != firstItem					
			|| (result.selection.isInsertionPoint() 
			         && (
			               firstItem.hasVirtualChildren()
			            || (
			                   bumpUpEmptyTags 
			                && !result.selection.getInsertionPointAfter()
			                && !firstItem.hasNonAttributeChildren()
			               )
			         	)
            )
           )
			{
				// The root always maps to the whole-document range: 0 to endOfBuffer.
				if (nonVirtualParent == root)
				{
					result.expandedStartOffset = 0;
					result.expandedEndOffset = endOfBuffer;
					result.selection = new MXMLSelection(root);
				}
				else
				{
					result.selection = new MXMLSelection(nonVirtualParent);
									
					result.expandedStartOffset = ((Tag)nonVirtualParent).getOffset();
					// Inclusive end: offset 100 and length 40 give 100..139.
					result.expandedEndOffset = result.expandedStartOffset + ((Tag)nonVirtualParent).getLength() - 1;								
				}
				
				return true;
			}
		}
		
		return false;
	}
			
	/**
	 * A document event occurs when a text change occurs.
	 */
	public void documentEvent(
		final int length,
		final int offset,
		final String text
	)
	{
		synchronized (CMFactory.getLockObject())
		{
			boolean loadedNow = false;
			try
			{
				if (tempDesignModelInfoIndex == null)
				{
					final IMXMLContext context = this.getContext();
					if (context != null) {
						tempDesignModelInfoIndex = context.getDesignModelInfoIndex();
					}
					loadedNow = true;
				}
				else
				{
					hashCode();
				}		
				
				doDocumentEvent(length, offset, text);
			}
			finally
			{
				if (loadedNow)
				{				
					tempDesignModelInfoIndex = null;
				}
			}
		}
	}
		
	/**
	 * A document event occurs when a text change occurs.
	 */
	private void doDocumentEvent(
		final int length,
		final int offset,
		final String text
	)
	{
		if (disposed)
		{
			return;
		}
		
		// A null text is a pure deletion. Example: replacing 3 characters at 50 with "abcde" gives
		// insertedLength 5, deltaLength 2 and lastPosition 52.
		final int insertedLength = (text == null ? 0 : text.length());		
		final int deltaLength = insertedLength - length;
		final int lastPosition = offset + length - 1;
		
		// The model's own edits are skipped here; doTextEdit has already adjusted the positions
		// before making them.
		if (!checkIgnoringEvents(length, offset, text))
		{
			return;
		}
		
		// find start/end node for the text that has changed
		
		FindSelectionResult result = this.doFindSelection(offset, lastPosition, true);
		this.root.adjust(offset, length, insertedLength, getTextProvider().getText().length());
	    // Only the end of the reparse range moves by the length delta. Example: 10..19 with delta
	    // +2 reparses 10..21 of the new text; an endOfBuffer end stays negative and means the
	    // whole text.
	    List newTags = reparseSelection(result.selection, result.expandedStartOffset, result.expandedEndOffset + deltaLength);
		
		beginEditBatch();
		try
		{
			if (newTags != null)
			{
				final Object[] newItems = newTags.toArray();																
			
				if (result.selection.isInsertionPoint())
				{
					// Insert parse results into document and fire insertion.
					MXMLItem parent;
					int insertIndex; 
		            
		            // After an item, new items follow it in its parent; at the start of a tag's
		            // content they go in at index 0.
		            if (result.selection.getInsertionPointAfter())
		            {
		                // after an item
		                
		                parent = (MXMLItem)result.selection.getInsertionPointItem().getParent();
						insertIndex = parent.indexOf(result.selection.getInsertionPointItem()) + 1;
		            }
		            else
		            {
		                // at the beginning of a tag's content
		                
						parent = (Tag)result.selection.getInsertionPointItem();
			        	insertIndex = 0;
		            }
					
	        		// No parsed items and no child elements means only character data changed. The
	        		// text slice end gets +1 because substring's end is exclusive.
	        		if (parent instanceof Tag && newItems.length == 0 && ((Tag)parent).getChildElements().size() == 0)
	        		{
	        			// only character data changed
	        			changing(parent, 3);
	        				
	        			final String newCharacterData = this.textProvider.getText().substring(result.expandedStartOffset, result.expandedEndOffset + deltaLength + 1);	        				
	        				
	        			if (((Tag)parent).canHaveCharacterData())
	        			{
	        				((Tag)parent).doSetCharacterData(newCharacterData);
	        			}
	        			else if (parent instanceof ComponentInstance)
	        			{
	        				// For a component whose tag holds no character data, the text is
	        				// handed to MXMLBuilder.maybeSetDefaultStringProperty instead.
	        				MXMLBuilder.maybeSetDefaultStringProperty((ComponentInstance)parent);
	        			}
	        					
	        			changed(parent, 3);
	        		}
	        		else
	        		{
	        			insertTags(newItems, insertIndex, parent);
	        		}
				}
				else
				{
					final Object [] oldItems = result.selection.toArray();
	
					// if the structure is unchanged, only update the attributes
					
					 if (sameTagStructure(oldItems, newItems))
					 {
	                    updateAndNotifyAttributeChanges(oldItems, newItems);
	                   
						for(int i=0;i<newItems.length;i++)
						{
							((MXMLItem)newItems[i]).dispose();
						}						
					 }
					 else
					 {	
						final Tag parent = (Tag)((IMXMLItem)oldItems[0]).getParent();
						// A selected item without a parent is the root; it is swapped with removal
						// and insertion notifications around setRoot.
						if (parent == null)
						{
	        				changing(root, 2);
	        				changed(root, 2);
							setRoot((Tag)newItems[0]);
							changed(root, 1);
						}
						else
						{
							// The index is read before deleteTags detaches the old items.
							final int insertIndex = parent.indexOf((MXMLItem)oldItems[0]);
							
			                deleteTags(oldItems);
			                insertTags(newItems, insertIndex, parent);
						}
					 }
				}
			}
			else
			{
				// reparse the whole document
				
				newTags = this.reparseSelection(null, 0, endOfBuffer);
				if (newTags == null)
				{
					if (!result.selection.isInsertionPoint())
					{						         	
						Iterator iterator = result.selection.iterator(); 
						while(iterator.hasNext())
						{
							Object o = iterator.next();
							
				            if (o instanceof Tag)
				            {
				                Tag tag = (Tag)o;

				                // When even the whole document fails, the tree is kept: empty tags
				                // are reported removed through hasBeenRemoved and the others are
				                // flagged invalid.
				                if (tag.isEmpty())
				                {
				                	tag.hasBeenRemoved();
				                }								           
				                else
				                {
				                	tag.setValid(false);
				                }
				            }
						}
					}
					else
					{
						Tag invalidNode = (Tag)result.selection.getInsertionPointItem();
						if (result.selection.getInsertionPointAfter())
		                {
		                    // For an insertion point after an item, the tag invalidated is the one
		                    // containing it.
		                    invalidNode = (Tag)invalidNode.getParent().getTag();
		                }
		                
						if (invalidNode != null)
		                {
							invalidNode.setValid(false);
		                }
					}
				}
				else
				{
					changing(root, 2);
					final IMXMLItem oldRoot = root;
					setRoot((Tag)newTags.get(0));
					// The old root is already disposed by setRoot when its removal is reported.
					changed(oldRoot, 2);
					changed(root, 1);				
				}
			}		
		}
		finally
		{
			// Clearing the pending element properties before endEditBatch matters: the outermost
			// endUndoBatch runs checkNewElementProperty, which asserts the list is empty.
			this.ignoreNewElementProperties();
			endEditBatch();
		}
		
		sanityCheck();
	}
	
	/**
	 * The root tag of this model.
	 */
	public IMXMLItem getRoot()
	{
		return root;
	}

	/**
	 * Get selection provider for this document
	 */
	public ISelectionProvider getSelectionProvider()
	{
		return selectionProvider;
	}
		
	public ITextProvider getTextProvider()
	{
		return textProvider;
	}
	
	/**
	 * Remove model listener
	 * @param listener listener to be removed
	 */
    public void removeModelListener(IMXMLModelListener listener)
    {
    	if (listeners.size() == 0)
    	{
    		return;
    	}
		listeners.remove(listener);
		if (listeners.size() == 0)
        {
			dispose();
        }
    }
	
    private boolean disposed = false;

	public void release()
	{
		if (listeners.size() == 0)
		{
			dispose();
		}
	}
	
	/**
	 * Unregisters from the plugin and the text provider, disposes the item tree, and drops
	 * references. The disposed flag makes documentEvent, documentSelectionEvent, textReplaced and
	 * isEditable return early afterwards.
	 */
	public void dispose()
	{
		assert listeners.size() == 0;

		MXMLModelPlugin.getDefault().removeModel(this);

		if (textProvider != null)
			textProvider.removeListener(this);
		root.dispose();
		disposed = true;

		context = null;
		editEnabler = null;
		idMapCache = null;
		mxmlWriter = null;
		newElementProperties = null;
		relatedModels.clear();
		root = null;
		selectionProvider = null;
		textProvider = null;
	    userFeedbackCallback = null;
	    
	    super.dispose();
	}
	
	/**
	 * Returns the item that encloses a reparsed slice: the parent of an item followed by the
	 * insertion point, the tag itself for an insertion point at the start of its content, or
	 * otherwise the parent of the first selected item.
	 */
	private IMXMLItem getEnclosingItem(MXMLSelection mxmlSelection)
	{
		if (mxmlSelection.isInsertionPoint())
		{
			if (mxmlSelection.getInsertionPointAfter())
			{
				return mxmlSelection.getInsertionPointItem().getParent();
			}
			else
			{
				return mxmlSelection.getInsertionPointItem();
			}
		}
		else
		{
			return ((IMXMLItem)mxmlSelection.getFirstElement()).getParent();
		}
	}
	
	/**
	 * Offset in the standalone buffer where the document text starts.
	 */
	private int standaloneTextOffset;
	
	int getStandaloneTextOffset()
	{
		return standaloneTextOffset;
	}

	/**
	 * Builds a parseable stand-alone document: the text before the root, a dummy root start tag
	 * declaring the prefixes in scope, document characters firstOffset up to but not including
	 * lastOffset, and the dummy end tag. Example: with an 80-character prefix and firstOffset 200,
	 * parsed positions are 120 less than document positions.
	 */
	String getStandaloneTagText(MXMLSelection mxmlSelection, int firstOffset, int lastOffset)
	{
		assert firstOffset <= lastOffset;
										
		String parseBuffer = getRootTagForItem(getEnclosingItem(mxmlSelection));
		
		standaloneTextOffset = parseBuffer.length();
		String documentText = this.textProvider.getText();
		
		parseBuffer += 
			documentText.substring(
				firstOffset,
				lastOffset);	
				
		// append close tag.
		
		parseBuffer += "</x1y2z3z4y:root>";

		return parseBuffer;
	}
	
	/** 
	 * Build the text up to and including a dummy root open tag that declares
	 * the namespace prefixes in scope for the given item.
	 * 
	 * @param mxmlItem the item whose enclosing tags supply the prefixes, or null 
	 */
	String getRootTagForItem(IMXMLItem mxmlItem)
	{
		// get everything up to the root tag (e.g. 'xml encoding' stuff and whitespace)
		
		String parseBuffer = this.textProvider.getText().substring(0, this.root.getOpenLtPos());
		
		// append open tag.
	
		parseBuffer += "<x1y2z3z4y:root xmlns:x1y2z3z4y=\"\"";
		
		// find all the unique namespace prefixes from our item up to the root and append them to the root-tag.
		{
			// Walks from the item's tag up to the root and declares each prefix once. Inner tags
			// are visited first, so when a prefix is declared on several tags the innermost
			// namespace wins.
			Map donePrefixes = new HashMap();
			if (mxmlItem != null)
			{
				ITag t = mxmlItem.getTag();
				
				while (t != null)
				{
					List prefixes = ((Tag)t).getPrefixes();
					if (prefixes != null)
					{
						for(final Iterator iter = prefixes.iterator();iter.hasNext();)
						{
							final ITag.PrefixInfo prefixInfo = (ITag.PrefixInfo)iter.next();
							if (!donePrefixes.containsKey(prefixInfo.prefix))
							{
								String m = prefixInfo.prefix.equals(IMXMLConstants.emptyString) ? IMXMLConstants.emptyString : ":";
								parseBuffer += " xmlns" + m + prefixInfo.prefix + "=" + "\"" + prefixInfo.nameSpace + "\"";
								donePrefixes.put(prefixInfo.prefix, prefixInfo.prefix);
							}
						}
					}
					
					IMXMLItem parent = t.getParent();
					if (parent != null)
					{
						t = parent.getTag();
					}
					else
					{
						t = null;
					}
				}
			}					
		}
		
		// and the open-gt
		
		parseBuffer += ">";
		
		return parseBuffer;
	}
	
	private boolean isAllData(MXMLSelection mxmlSelection)
	{
		return false;
	}
	
	/**
	 * Parse a string of text in the context of a selection. Return the corresponding items.
	 * @return the parsed items, a list of one item (the root) when reparsing the whole document, or null if invalid.
	 */
	private List reparseSelection(MXMLSelection mxmlSelection, int startOffset, int lastOffset)
	{
		if (lastOffset >= 0)
		{
			// wrap selection text with enclosing context
									
			String s = getStandaloneTagText(mxmlSelection, startOffset, lastOffset + 1);
			final Tag result = load(s, isAllData(mxmlSelection), getEnclosingItem(mxmlSelection), startOffset - getStandaloneTextOffset());
			if (result == null)
			{
				return null;
			}
			else
			{
				final List results =	result.getChildrenInDocumentOrder();
			    for (final Iterator iter = results.iterator(); iter.hasNext(); )
                {
                	// The shift is startOffset minus the prefix length, the same value passed to
                	// load for error positions.
                	MXMLItem item = (MXMLItem)iter.next(); 
	                item.fixupOffsets(startOffset - getStandaloneTextOffset());
                }
			    
	    		return results;
			}
		}
		else
		{
		    // reparse entire buffer
		    
            final String programText = this.textProvider.getText();
            lastOffset = this.textProvider.getText().length() - 1;
		    final Tag newRoot = load(programText, false, null, 0);
		    
			if (newRoot == null)
			{
				return null;
			}
			else
			{
				final List results = new ArrayList();			
				results.add(newRoot);
	    		return results;
			}
		}
	}
	
	/**
	 * Find the index at the beginning of the root tag in the xml document.
	 * 
	 * @param buffer the text document	
	 * @return index at the beginning of the root tag 
	 */
	private int findRootTagBegin(String buffer)
	{
		Pattern p = Pattern.compile("[^\\<]*\\<\\?xml[^\\>]*\\?\\>\\s*");
		Matcher m = p.matcher(buffer);
		
		if (m.find())
		{
			return m.end();
		}
		else
		{
			return 0;
		}
	}
	
	static private XMLName dummyRootFullName = new XMLName("DummyRoot", "Root");
		
	/**
	 * Make up a dummy root to be used when root didn't load from parsing the document correctly.
	 */
	void setDummyRoot()
	{
		setRoot(new ComponentInstance());
		root.setOpenLtPos(findRootTagBegin(this.textProvider.getText()));			
		root.setOpenGtPos(this.textProvider.getText().length() - 1);
		root.setCloseLtPos(root.getOpenLtPos());
		root.setCloseGtPos(root.getOpenGtPos());
		root.setName(dummyRootFullName);
		root.setValid(false);
	}
		
	/**
	 * Rebuild the whole model from the text.
	 */
	public void refresh()
	{
		beginEditBatch();
		try
		{
			IMXMLItem oldRoot = root;
			changing(oldRoot, 2);
			refreshFromText();
			changed(oldRoot, 2);
			changed(root, 1);
		}
		finally
		{
			endEditBatch();
		}
	}
	
	/**
	 * Falls back to a dummy root when the text cannot be parsed, so root is never left null by
	 * this method.
	 */
	private void refreshFromText()
	{
   	    String text = this.textProvider.getText();
   	    Tag newRoot = load(text, false, null, 0);
		
		if (newRoot != null)
   	    {
   	        setRoot(newRoot);			
		}
		else
		{
   	    	setDummyRoot();
		}

        sanityCheck();
	}
	
	/**
	 * Set the text provider and rebuild the model from its text.
	 */
	public void setTextProvider(ITextProvider textProvider)
	{		
		IMXMLItem oldRoot = root;
		
		changing(oldRoot, 2);
				
		if (this.textProvider != null)
		{
			this.textProvider.removeListener(this);
		}
		
		this.textProvider = textProvider;
		this.mxmlWriter = new MXMLWriter(this);
		
		refreshFromText();
			
        ((MySelectionProvider)getSelectionProvider()).setTextProviderListener(new MyMXMLSelectionListener(this));
        
		textProvider.addListener(this);
		
		changed(oldRoot, 2);
		changed(root, 1);
	}
	
	/**
	 * Called when the selection changes in a document viewer.
	 */
	public void documentSelectionEvent(SelectionChangedEvent se)
	{
		if (disposed)
		{
			return;
		}
		
		if (!selectionChangeInProgress)
		{
			try
			{
				selectionChangeInProgress = true;
				
				if (se.getSelection() instanceof ITextSelection)
				{
					final MXMLSelection mxmlSelection = calcSelection((TextSelection)se.getSelection());
					final ISelectionProvider selectionProvider = getSelectionProvider();
					
					selectionProvider.setSelection(mxmlSelection);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				selectionChangeInProgress = false;
			}
		}
	}
		
	/**
	 * True only if every parent on the way up still lists the item as a child and the topmost item
	 * is this model's root; detached or stale items fail.
	 */
	private boolean isInThisModel(IMXMLItem item)
	{
		final MXMLItem parent = (MXMLItem)item.getParent();
		if (parent == null)
		{
			if (item == root)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		
		if (parent.hasChild(item))
		{
			return isInThisModel(parent);
		}
		
		return false;
	}
	
	/**
	 * Return an IMXMLItem having an id, or null if none.
	 */
    public IMXMLItem findItemByID(String id)
    {
        IMXMLItem result =  (IMXMLItem)idMapCache.get(id);

        if (result != null && isInThisModel(result))
        {
            return result;
        }

        if (root.hasID(id))
        {
        	result = root;
        }
        else
        {
        	result = root.findDescendent(id);
        }
        
        // Cross-checks the tree search against ModelUtils when assertions are enabled.
        assert(result == ModelUtils.findItemByID(root, id));
        
        idMapCache.put(id, result);
        
        return result;
    }
    
    /**
     * Find all items having a given name.
     */
    public Collection findElementsByName(XMLName name)
    {
    	Collection result = new ArrayList();
    	ModelUtils.findElementsByName(result, root, name);
    	return result;
    }
    
    // =========================================================================
    //  copy and paste
    // =========================================================================

	private static boolean sOkToCopy(MXMLSelection selection)
	{
        // we don't allow copy of an insertion point.
        
        if (selection.isInsertionPoint())
        {
            return false;
        }
        else if (selection.isEmpty())
        {
            return false;
        }
        else if (!allItemsValid(selection))
        {
            return false;
        }
        else
        {
            // A virtual item trips the assertion when assertions are enabled; otherwise the check
            // below still returns false.
            assert(allItemsNonVirtual(selection));
            
            if (allItemsNonVirtual(selection))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
	}
    
    /**
     * Can we copy the given selection.
     * @return true if it's okay to copy the selection, otherwise false
     */
    public boolean okToCopy(MXMLSelection mxmlSelection)
    {
    	return MXMLModel.sOkToCopy(mxmlSelection);
    }


	
	/**
	 * If ok, copy the items selected in this selection to the passed in MXML Model.
	 */
	public static void copyTo(MXMLSelection mxmlSelection, MXMLModel toModel, MXMLSelection selectionInToModel) throws ModelEditException
	{
		if (!sOkToCopy(mxmlSelection))
		{
			return;
		}
		
	    byte[] bytes = MXMLModelTransfer.selectionToBytes(mxmlSelection, new String[] {});
		toModel.doPaste(bytes, new ArrayList(), selectionInToModel);	    
	}
	
	/** 
	 * Append items to this model and correspondingly text to the text buffer.
	 */
	protected List doPaste(byte [] bytes, List xtra, MXMLSelection selection) throws ModelEditException
	{
		List result = super.doPaste(bytes, xtra, selection);
		return result;
	}

	private static boolean allItemsNonVirtual(MXMLSelection selection)
	{
		for (Iterator iter = selection.iterator(); iter.hasNext();)
		{
			if (((MXMLItem)iter.next()).isVirtual())
			{
				return false;
			}
		}
		
		return true;
	}

    /**
	 * Copy the selection to the clipboard.
	 */
	public void copy(final String[] types)
	{
		final MXMLSelection selection = (MXMLSelection)getSelectionProvider().getSelection();
		if (!okToCopy(selection))
		{
			return;
		}
		
        // textual components
        
		Iterator iter = selection.iterator();
		String textData = IMXMLConstants.emptyString;

		while (iter.hasNext())
		{
			textData += ((MXMLItem)iter.next()).getTextLines();
		}
		
		byte[] mxmlData = MXMLModelTransfer.selectionToBytes(selection, types);
		final Clipboard clipboard = makeClipboard();
		clipboard.setContents(
			new Object[] {textData, mxmlData},
			new Transfer[] { TextTransfer.getInstance(), MXMLModelTransfer.getInstance() }
		);
		clipboard.dispose();
	}
	
	/**
	 * Find first non white-space character.
	 */
	static int findFirstNonBlank(String string)
	{
	    for(int i=0;i<string.length();i++)
	    {
	        char c = string.charAt(i);
	        if (!Character.isWhitespace(c))
	        {
	            return i;
	        }
	    }
	    
	    return string.length();	    
	}
	// =========================================================================
    //  editability
    // =========================================================================

	public boolean isEditable()
	{
	    if (disposed)
	    {
	        return false;
	    }
	    
		if (editEnabler != null)
		{
			return editEnabler.enableEditing();
		}
		else
		{
			return editable;
		}
	}	
	
	void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	void setEditEnabler(MXMLModelPlugin.EditEnabler editEnabler)
	{
		this.editEnabler = editEnabler;		
	}
	
	/**
	 * Set a new root.
	 */
	public void newRoot(XMLName name) throws ModelEditException
	{
		beginEdit();
		try
		{
			newRootWithNoEditCheck(name);
		}
		finally
		{
			endEdit();
		}
	}
	
	/**
	 * Creates a detached tag and, when that succeeds, removes the old root's text, installs the
	 * new root and writes its text at the old root's '<' position, all in one batch.
	 */
	private void newRootWithNoEditCheck(XMLName name)
	{
		beginEditBatch();
		try
		{
			Tag result = Tag.doNewChildTag(null, name, null, null, 0, getContext(), false, null);
			if (result != null)
			{
				int insertPos = root.getOpenLtPos();
		        changing(root, 2);
		        root.removeText();
		        IMXMLItem oldRoot = root;
		        setRoot(result);
				root.insertText(null, insertPos);
				changed(oldRoot, 2);
				changed(root, 1);
			}
		}
		finally
		{
			endEditBatch();
		}
		
		sanityCheck();
	}
		
	// called before and after performing a text edit operation.
	void startIgnoreTextNotification(int startOffset, int deleteLength, int newLength)
	{
		ignoringDocumentEvents++;		
	}
	
	void endIgnoreTextNotification()
	{
		ignoringDocumentEvents--;
	}
	
	private ITag createRoot(XMLName name)
	{
		this.newRootWithNoEditCheck(name);
		return root;
	}
	
	private boolean isDummy(IMXMLItem item)
	{
		return item.getName().equals(dummyRootFullName);
	}
	
	public IComponentInstance newComponentInstance(XMLName name, 
		MXMLSelection selection, int position) throws ModelEditException
	{
        return (IComponentInstance)newChild(name , selection, position);
	}
	
	/**
	 * On a dummy root, the new item becomes the real root. A component instance goes into the
	 * nearest ContainerInstance or ElementProperty at or above the chosen parent, with the
	 * insertion point moved to the start of that item's content. The method returns null when no
	 * such ancestor exists.
	 */
	private IMXMLItem newChild(XMLName name, 
		MXMLSelection selection, int position) throws ModelEditException
	{
		beginEdit_InvalidOK();
		try
		{
			if (selection != null && selection.getFirstElement() == root && isDummy(root))
			{
				return createRoot(name);
			}
			
			IMXMLItem parent = null;
			if (selection != null)
			{
				parent = selection.getParent();
			}
			if (parent == null)
			{
				parent = getRoot();
			}
			if (isDummy(parent))
			{
				return createRoot(name);
			}
					
			// component instances go into the nearest container or element property.
			
			Class insertedClass = ClassManager.getJavaClassForTag(name, getContext());
			if (insertedClass != null)
			{
				if (IComponentInstance.class.isAssignableFrom(insertedClass))
				{
					// walk up, find the first possible to add into.
					
					IMXMLItem p;
					for(p=parent;p != null; p = p.getParent())
					{
						if ((p instanceof ContainerInstance || p instanceof ElementProperty))
						{
							break;
						}
					}
					
					if (p != null)
					{					
						if (p != parent)
						{
							selection = new MXMLSelection(p, false);
							parent = p;
						}						
					}
					else
					{
						return null;
					}
				}
			}
			
		    sanityCheck();
			
			return ((MXMLItem)parent).newChild(name, selection, position);
		}
		finally
		{
			endEdit();
		}		
	}	
	
	/**
	 * Delete the selection and check the model.
	 */
	public void deleteSelection(final MXMLSelection selection) throws ModelEditException
	{
		super.deleteSelection(selection);
	
		sanityCheck();
	}
	
	/**
	 * An item taken out of the tree together with its text, so it can be reinserted elsewhere
	 * through reconnect.
	 */
	static class DisconnectedItem
	{
		public MXMLItem item;
		public String text;
		
		private DisconnectedItem(
			MXMLItem item
		)
		{
		    this.item = item;
	        this.text = item.getTextLines();
	        
	        // Taken before disconnecting; the item's offsets are then shifted by minus this value.
	        // Example: a preceding-whitespace offset of 120 shifts every offset by -120.
	        int fixup = -item.getPrecedingWhitespaceOffset();
	        
	        item.disconnecting();
	        item.disconnect();
	        item.removeText();
	        
	        item.fixupOffsets(fixup);	        
	        
	        sanityCheck();
		}
		
		public DisconnectedItem(
			MXMLItem item, 
			String text
		)
		{
			this.item = item;
			this.text = text;
		}
		
		public void sanityCheck()
		{
			this.item.doSanityCheck(this.text);
		}
		
		/**
		 * Reinserts through the inserter of the model that owns the target position, in three
		 * steps: setup, insert and finish.
		 */
		public void reconnect(
			IMXMLModel.IModelPosition position,
			int changeType
		) throws ModelEditException
		{
		    final AbstractMXMLModel.ItemInserter itemInserter = ((MXMLItem)position.item()).getMXMLModel().getItemInserter();
			itemInserter.setup(position, changeType);
			itemInserter.insert(this.item, this.text);
			itemInserter.finish();
			item.getMXMLModel().sanityCheck();
		}
		
		/**
		 * Fires the changing notification before the item is detached, so listeners see the item
		 * still in place.
		 */
		public static DisconnectedItem disconnect(
            MXMLItem item,
            int changeType
		)
		{
			item.changing(changeType);
			final DisconnectedItem result = new DisconnectedItem(item);
			item.getMXMLModel().sanityCheck();		
			return result;
		}
	}
	
	private class ModelItemInserter extends AbstractMXMLModel.ItemInserter 
	{
	    /**
	     * For an AttributeProperty on a Tag, a new attribute is added with its text, or an
	     * existing one takes the new value. It returns the attribute that existed before, which is
	     * null when it was newly added.
	     */
	    public IMXMLItem insertAttribute(IMXMLItem target, IProperty attribute, String prettyValue)
	    {
	    	if (target instanceof Tag)
	        {
	       		Tag tag = (Tag)target;
	       		
	       		if (attribute instanceof AttributeProperty)
				{
					final MXMLItem property = (MXMLItem)tag.getAttribute(attribute.getName().getName());
		            if (property == null)
	       			{
	       				tag.doAddAttribute((AttributeProperty)attribute);
	       				((AttributeProperty)attribute).insertText(prettyValue, -1);
	       			}
	       			else
	       			{	
	       				property.doSetValue(attribute.getStringValue());
	       				property.updateText();
	       			}
	       			return property;
				}
			}
			
			assert(false);
			return null;
	    }
	    
	    /**
	     * Inserts at the inserter's current position and always returns false.
	     */
	    public boolean insertItem(IMXMLItem item, String text)
	    {
	        insertPastedItem(item, position, text);
	        return false;
	    }

        public IMXMLItem insert(IMXMLItem item, String text) throws ModelEditException
        {
            doInsert(item, text);
            return item;
        }
        
        public IMXMLItem getCorrespondingItem(IMXMLItem item)
        {
            return item;
        }
	}
	
    /**
     * The item is linked into the tree first and its text written afterwards; the qualified name
     * is checked after the sanity check.
     */
    public IMXMLItem insertPastedItem(IMXMLItem item, IMXMLModel.IModelPosition position, String text)
    {
        ((MXMLItem)position.parent()).doAdd((MXMLItem)item, position);
        ((MXMLItem)item).insertText(text, -1);
        sanityCheck();
        
        ((MXMLItem)item).ensureQNameOK();
        
        return item;
    }
    
    /**
     * Get an AbstractMXMLModel.ItemInserter.
     */
	public AbstractMXMLModel.ItemInserter getItemInserter()
	{
	    return new ModelItemInserter();
	}
	
	/**
	 * @param mxmlSelection the items to be moved
	 * @param targetPosition the place to move the items to
	 */
	public void moveSelection(
		MXMLSelection mxmlSelection,
		IMXMLModel.IModelPosition targetPosition
	) throws ModelEditException
	{
		moveSelection(mxmlSelection, targetPosition, null);
	}
	
	/**
	 * @param mxmlSelection the items to be moved
	 * @param targetPosition the place to move the items to
	 * @param callback reaction object, or null.
	 */
	public void moveSelection(
		MXMLSelection mxmlSelection,
		IMXMLModel.IModelPosition targetPosition,
		IMXMLModelPrivate.IMoveCallback callback
	) throws ModelEditException
	{
		beginEdit();
		try
		{
		    assert(allItemsNonVirtual(mxmlSelection));
		    if (!allItemsNonVirtual(mxmlSelection))
		    {
		        return;
		    }
			          
			// collect the items to move
			List sortedItems = prepareForMove(mxmlSelection, targetPosition);
		    
		    if (sortedItems.size() == 0)
		    {
		        return;
		    }
			           
		    if (callback != null)
		    {
		        callback.before(sortedItems);
		    }
		        	    	
	    	final AbstractMXMLModel.ItemInserter itemInserter = getItemInserter();
	    	itemInserter.setup(targetPosition, 4);
	    	
			beginEditBatch();
			try
			{			
				// first disconnect and build up list of disconnected items
				Iterator iter = sortedItems.iterator();		
				
				ArrayList items = new ArrayList();
				while(iter.hasNext())
				{
					final MXMLItem item = (MXMLItem)iter.next();
					final IMXMLItem parent = item.getParent();
					
					DisconnectedItem di = DisconnectedItem.disconnect(item, 4);					
					items.add(di);

	                item.afterRemove(parent);
				}
				
				iter = items.iterator();
				while(iter.hasNext())
				{
				    final DisconnectedItem itemAndText = (DisconnectedItem)iter.next();
				    
				    itemInserter.insert(itemAndText.item, itemAndText.text);
				}				
				
				itemInserter.finish();
			}
			finally
			{					
				endEditBatch();
			}
	
			sanityCheck();
		
			if (callback != null)
		    {
		        callback.after();
		    }
		}
		finally
		{
		    // New element properties are processed before endEdit, because the outermost
		    // endUndoBatch asserts that none are pending.
		    postProcessNewElementProperties();
			endEdit();
		}
	}
    
    public void visit(IMXMLModel.IMXMLModelVisitor visitor)
	{
	    getRoot().visit(visitor);
	}
    
	// edit the text without reacting to the resulting document events
	void edit(int offset, int length, String text)
	{	
		startIgnoreTextNotification(offset, length, text.length());		
		try
		{
			getTextProvider().edit(offset, length, text);
		}
		finally
		{
			endIgnoreTextNotification();
		}
	}
	
	/**
	 * Converts offset and length to an inclusive end. Example: a caret at 30 (length 0) searches
	 * 30..29, the insertion point case. The writer then attaches text selection info so
	 * findSelectionRange can reuse the exact range.
	 */
	public MXMLSelection calcSelection(TextSelection textSelection)
	{
		final MXMLSelection result = this.findSelection(textSelection.getOffset(), textSelection.getOffset() + textSelection.getLength() - 1);
		
		MXMLSelection.TextSelectionInfo info = mxmlWriter.calcSelectionTextInfo(result, textSelection);
		result.setTextSelectionInfo(info);
		
		return result;
	}
	
	/**
	 * Perform a low level text edit.
	 */
	void doTextEdit(final int offset, final int removeLength, final String text)
	{
   		((MXMLItem)getRoot()).adjust(offset, removeLength, text.length(), getTextProvider().getText().length() - removeLength + text.length());
  		edit(offset, removeLength, text);
  		((MXMLItem)getRoot()).sanityCheck();
	}
		
   	/**
   	 * The previous root is disposed first. Only component instances become the root; any other tag
   	 * leads to a dummy root.
   	 */
   	private void setRoot(Tag newRoot)
   	{
   		if (root != null)
   		{
   			root.dispose();
   		}
   		
   	    if (newRoot instanceof IComponentInstance) {
   	        root = newRoot;
   	        newRoot.setModel(this);
   	    }
   	    else {
   	    	setDummyRoot();
   	    }
   	}
   	
    private IMXMLContext context = null;
    
    void setContext(IMXMLContext context)
    {
    	this.context = context;
    }
    
    public IMXMLContext getContext()
    {
        return context;
    }
    
    /**
     * A wholesale text replacement triggers a full refresh unless the model is disposed.
     */
    public void textReplaced(ITextProvider provider) throws Exception
    {
    	if (!disposed)
    	{
    		refresh();
    	}
    }
    
    /**
     * Select all the root's children that are not attributes.
     */
    public void selectAll()
    {
    	final List rootChildren = getRoot().getChildren();
		final ArrayList newSelection = new ArrayList();
		
    	for (Iterator iter = rootChildren.iterator(); iter.hasNext();)
    	{
    		IMXMLItem item = (IMXMLItem)iter.next();
    		if (!item.isAttribute())
    		{
    			newSelection.add(item);
    		}
    	}
    	
    	getSelectionProvider().setSelection(new MXMLSelection(newSelection));
    }
    
    public String generateAutoNumberedValue(String attrName, String autoValuePrefix)
    {
    	return ModelUtils.generateAutoNumberedValue(this, attrName, autoValuePrefix);
    }
    
    /**
     * After the base class notifies listeners, the selection provider drops removed items from the
     * selection.
     */
    protected void doNotifyChanged(MXMLModelEvent event, Object[] listeners)
    {
    	super.doNotifyChanged(event, listeners);
		selectionProvider.modelChanged(event);
    }

    protected void doNotifyChanging(MXMLModelEvent event)
    {
        super.doNotifyChanging(event);
        selectionProvider.modelAboutToBeChanged(event);
    }
    
	/**
	 * Begin performing edits in a batch so they can all be undone at
	 * once
	 */
	public void beginEditBatch()
	{
		if (this.notificationBatchNestingLevel == 0)
		{
			beginUndoBatch(this);
		}

		beginNotificationBatch();
	}
	
	/**
	 * End performing batch edits.
	 */
	public void endEditBatch()
	{	
		// The level is checked before endNotificationBatch runs, so a level of 1 identifies the
		// outermost batch.
		if (1 == this.notificationBatchNestingLevel)
		{
			endUndoBatch(this);
		}

		endNotificationBatch();
	}
	
	/**
	 * Begin an undo batch; returns true for the outermost batch.
	 */
	public boolean beginUndoBatch(IMXMLModel model)
	{
		// Only the transition from 0 to 1 opens the text provider's batch; checkNewElementProperty
		// asserts that no element properties are pending at that point.
		boolean result = undoBatchNestingLevel++ == 0;
		if (result)
		{
			this.textProvider.beginEditBatch(model);
			checkNewElementProperty();
		}
		
		return result;
	}
	
	/**
	 * End an undo batch; returns true for the outermost batch.
	 */
	public boolean endUndoBatch(IMXMLModel model)
	{
	    // The outermost end closes the text batch and reapplies the model selection to the editor,
	    // since offsets may have moved during the edits.
	    boolean result = --undoBatchNestingLevel == 0;
	    
	    if (result)
	    {
			this.textProvider.endEditBatch(model);
			setTextSelection((MXMLSelection)getSelectionProvider().getSelection());
			checkNewElementProperty();
	    }
	    
        return result;		
	}
	
	/**
	 * Begin an edit.
	 */
	public void beginEdit() throws ModelEditException
	{
	    beginEdit(this);
	}

	
	/**
	 * End an edit
	 */
	public void endEdit()
	{
	    endEdit(this);
	}
	
	/**
	 * Begin an edit after checking that the model can be edited.
	 */
	public void beginEdit(final IMXMLModel model) throws ModelEditException
	{
		// checkCanEdit may throw before the undo batch opens, so a refused edit leaves the nesting
		// level unchanged.
		checkCanEdit();		
		beginUndoBatch(model);
	}
	
	/**
	 * Begin an edit, also allowed when the model is invalid.
	 */
	public void beginEdit_InvalidOK() throws ModelEditException
	{
	    checkCanEdit_InvalidOK();
	    beginUndoBatch(this);
	}
	
	/**
	 * End an edit.
	 */
	public void endEdit(final IMXMLModel model)
	{
	    endUndoBatch(model);
	}
	
	
	/**
	 * Collects prunable items during the visit; prune removes them only after the traversal, so
	 * the tree is not changed while it is being walked.
	 */
	private static class PruneVisitor implements IMXMLModel.IMXMLModelVisitor
	{
	    PruneVisitor() {
	    }
	    
        public List itemsToDelete = new ArrayList();
                
        public void preVisit(IMXMLItem item)
        {
            if (((MXMLItem)item).canBePruned())
            {
                itemsToDelete.add(item);
            }
        }
	    
	    public void postVisit(IMXMLItem item)
	    {
		}
	}
	
	/**
	 * Remove stuff that isn't needed from an MXMLModel.
	 */
	public void prune() throws ModelEditException
	{
		beginEdit();
		try
		{
			beginEditBatch();
			try
			{
		        PruneVisitor visitor = new PruneVisitor();
		        visit(visitor);
		        
		        for(Iterator iter = visitor.itemsToDelete.iterator(); iter.hasNext();)
		        {
		            MXMLItem item = (MXMLItem)iter.next();
		            item.remove();
		        }
			}
			finally
			{
				endEditBatch();
			}
	    }
		finally
		{
			endEdit();
	    }
	}
	
	/**
	 * Get the context used for parsing.
	 */
    public Object getParsingContext()
    {
        return getContext();
    }
    
    // ======================================================
    //  fix up id stuff
    // ======================================================

    private class IDList implements IMXMLModel.IMXMLModelVisitor
    {
        public IDList(IMXMLItem anIgnoreItem)
        {
        	this.ignoreItem = anIgnoreItem;
        	
        	visit(this);
        }
        
        public void preVisit(IMXMLItem item)
        {
        	if (item == ignoreItem)
        	{
        		ignoring = true;
        	}
        	if (ignoring)
        	{
        		return;
        	}
            String id = item.getID();
            if (id != null)
            {
                ids.put(id, item);
            }
        }
        
        public void postVisit(IMXMLItem item)
        {
        	if (item == ignoreItem)
        	{
        		ignoring = false;
        	}
        }
        
        public Map ids = new HashMap();
        private IMXMLItem ignoreItem;
        private boolean ignoring = false;
    }
    
    /**
     * Rewrites property values that consist of a single binding "{id}" using the old-to-new map.
     * Example: "{btn1}" with btn1 -> btn0 becomes "{btn0}"; other text or unmapped ids are left
     * alone.
     */
    private class IDReplacer implements IMXMLModel.IMXMLModelVisitor
    {
        private Map oldIDToNewId;
        
        public IDReplacer(Map anOldIDToNewId)
        {
            oldIDToNewId = anOldIDToNewId;
        }
        
        public void preVisit(IMXMLItem item)
        { 
            if (item instanceof IProperty)
            {
                final IProperty property = (IProperty)item;
                final Object oValue = property.getValue();
                
                if (oValue instanceof String)
                {
                    String value = (String)oValue;
                
                	Pattern p = Pattern.compile("^\\{(\\w+)\\}$");
                	Matcher m = p.matcher(value);	
                
	                if (m.find())
	                {
	                	String oldID = m.group(1);
	                	String newID = (String)oldIDToNewId.get(oldID);
	                	if (newID != null)
	                	{
	                	    String newValue = "{" + newID + "}";
	                	    setPropertyValue(property, newValue);                	    
	                	}
	                }
                }
            }
        }
        
        public void postVisit(IMXMLItem item)
        {
		}
    }
	
    private static void setPropertyValue(final IProperty property, String value)
    {
    	if (property != null)
    	{				
	    	((MXMLItem)property).doSetValue(value);
	    	((MXMLItem)property).updateText();
	    }
    }

    /**
     * fix gathers ids outside the subtree, renames subtree items whose id is already in use there,
     * then rewrites bindings in the subtree to the new ids.
     */
    private class IDFixer implements IMXMLModel.IMXMLModelVisitor
    { 
        Map existingIdToItem;
        Map oldIDToNewId;
        
        IDFixer()
        {
        }
    
        public void fix(IMXMLItem subTreeRoot)
        {
            existingIdToItem = new IDList(subTreeRoot).ids;
            oldIDToNewId = new HashMap();
            subTreeRoot.visit(this);
            
            subTreeRoot.visit(new IDReplacer(oldIDToNewId));
        }
        
        /**
         * Keeps the leading non-digit characters of the id and appends the smallest counter from 0
         * not yet taken. Example: "button12" with "button0" taken gives "button1". The chosen id
         * is recorded right away, so later renames in the same pass avoid it.
         */
        private String findUniqueID(String id, Object owner)
        {
            String root;
            
            Pattern p = Pattern.compile("^(\\D*)");
            Matcher m = p.matcher(id);
            
            if (m.find())
            {
                root = m.group(1);
            }
            else
            {
                root = "item";
            }
            
            int i=0;
            while(true)
            {
                String possibleID = root + i;
                if (!existingIdToItem.containsKey(possibleID))
                {
                    existingIdToItem.put(possibleID, owner);              
                    return possibleID;
                }
                i++;
            }
        }
        
        private void setProperty(IMXMLItem item, String name, String value)
        {
            IProperty property = null;
            if (item instanceof Tag)
            {
                property = ((Tag)item).getAttribute(name);
            }
            else if (item instanceof ComponentInstance)
            {
                property = ((ComponentInstance)item).getProperty(name);
            }
            else
            {
                assert(false);
            }

            setPropertyValue(property, value);
        }

        /**
         * Collisions are checked only against ids outside the subtree and ids already generated;
         * two equal ids inside the subtree that are free elsewhere are both kept.
         */
        public void preVisit(IMXMLItem item)
        {
            String id = item.getID();
            if (id != null)
            {
                final IMXMLItem idOwner = (IMXMLItem)existingIdToItem.get(id);
                
                if (idOwner != null)
                {
                    final String newID = findUniqueID(id, item);
                    setProperty(item, "id", newID);
                    oldIDToNewId.put(id, newID);
                }
            }
        }
        
        public void postVisit(IMXMLItem item)
        {
        }
    }
    
    /**
     * Fixup the ID's in a subtree so that all unique.
     * @return a Map of old item ids keyed to new item ids.
     */
    public Map fixupId(IMXMLItem item)
    {
        IDFixer fixer = new IDFixer();
        fixer.fix(item);
        
        return fixer.oldIDToNewId;
    }
    
    // ======================================================
    //  add children
    // ======================================================
    
    private static MXMLSelection getAddChildDestination(IMXMLItem item, int position)
    {
	    // decide on the description of the new location of the item
	    
	    switch(position)
	    {
	        case 0:
	        {
	            return MXMLSelection.selectionBefore(item);
	        }
	            
            case 1:
	        {
	            return new MXMLSelection(item, item.getParent() != null);
	        }
	           
            case 2:
            {
                return new MXMLSelection(item, false);
            }
	        
	        case 3:
	        {
	            final List children = item.getChildren();
	            
	            if (children.size() > 0)
	            {
	                return new MXMLSelection((IMXMLItem)children.get(children.size()-1), true);
	            }
	            else 
	            {
	                return new MXMLSelection(item, false);
	            }
	        }
	        
	        default:
	        {
	            assert(false);
	            return null;
	        }
	    }
    }

    // ======================================================
    //  flattening states
    // ======================================================
    
    private static String getID(IMXMLItem item)
    {
        return (item == null ? null : item.getID());
    }

    /**
     * Checks the item itself before its ancestors, so an item whose own id matches returns true.
     */
    private static boolean hasAncestor(IMXMLItem item, String id)
    {
    	String itemID = item.getID();
    	if (itemID != null && itemID.equals(id))
    	{
    		return true;
    	}
    	
    	IMXMLItem parent = item.getParent();
    	if (parent == null)
    	{
    		return false;
    	}
    	
    	return hasAncestor(parent, id);
    	
    }

    /**
     * Resolves a reference into the flattened model, falling back to the model of removed items; a
     * referenced item without an id resolves to the flattened root, and a reference that does not
     * exist gives null.
     */
    private static IMXMLItem getReferencedItem(IItemRef itemRef, final MXMLModel toModel, final MXMLModel removedItems)
    {
		IMXMLItem result = null;
		if (itemRef.exists())
		{	
			String targetID = getID(itemRef.getItem());
			if (targetID == null)
			{
				result = toModel.getRoot();
			}
			else
			{
				result = toModel.findItemByID(targetID);
				if (result == null)
				{
					result = removedItems.findItemByID(targetID);
					assert(result.getModel() == removedItems);
				}
				else
				{
					assert(result.getModel() == toModel);
				}
			}
		}
		
		return result;
    }
    
	/**
	 * Applies one state override to the flattened model. AddChild copies a factory definition, or
	 * moves an existing target by copy and remove. RemoveChild parks the target under the
	 * removed-items root so later overrides can still find it by id. SetProperty removes, sets as
	 * text, or copies an item value into the property. Unresolvable targets are skipped.
	 */
	private static void applyOverride(IOverride override, final MXMLModel toModel, final MXMLModel removedItems) throws ModelEditException
	{
		IAddChild addChildOverride;
		IRemoveChild removeChildOverride;
		ISetProperty setProperty;
		
		if (override instanceof IAddChild)
		{
			addChildOverride = (IAddChild)override;
		
			final IMXMLItem relativeToItem = getReferencedItem(addChildOverride.getRelativeTo(), toModel, removedItems);

			if (relativeToItem == null)
			{
				// error
				return;
			}
		
		    final int position = addChildOverride.getPosition();
		    // Items parked in the removed-items model cannot serve as a before or after anchor
		    // (codes 0 and 1), since the copy would land in that model.
		    if (relativeToItem.getModel() == removedItems
		        && (position == 1 
		        	|| position == 0))
		    {
		        // error
		        return;
		    }
		    
			final MXMLSelection relativeToSelection = getAddChildDestination(relativeToItem, position);		
		
			final IMXMLItem targetFactory = addChildOverride.getTargetDefinition();
		
			if (targetFactory != null)
			{
				copyTo(new MXMLSelection(targetFactory), (MXMLModel)relativeToItem.getModel(), relativeToSelection);
			}
			else
			{	
				IMXMLItem targetItem = getReferencedItem(addChildOverride.getTarget(), toModel, removedItems);
			
				if (targetItem == null)
				{
					// error
					return;
				}
			
				// A move into the target's own subtree is skipped.
				if (hasAncestor(relativeToSelection.getParent(), targetItem.getID()))
				{
					// error
					return;
				}
				else
				{
					copyTo(new MXMLSelection(targetItem), (MXMLModel)relativeToItem.getModel(), relativeToSelection);
					targetItem.remove();
				}
			}
		}
		else if (override instanceof IRemoveChild)
		{
			removeChildOverride = (IRemoveChild)override;
			
			IMXMLItem targeItem = getReferencedItem(removeChildOverride.getTarget(), toModel, removedItems);
			
			if (targeItem == null)
			{
				// error
				return;
			}
			
			if (targeItem.getParent() == removedItems.getRoot())
			{
			    // we already have the element.
			    return;
			}
			
			copyTo(new MXMLSelection(targeItem), removedItems, new MXMLSelection());
			targeItem.remove();
		}
		else if (override instanceof ISetProperty)
		{
			setProperty = (ISetProperty)override;
			
			IMXMLItem targetItem = getReferencedItem(setProperty.getTarget(), toModel, removedItems);
			
			if (targetItem == null)
			{
				// error
				return;
			}
			
			if (!(targetItem instanceof IComponentInstance))
			{
				// error
				return;
			}
						
			final IComponentInstance targetInstance = (IComponentInstance)targetItem;			
			Object value = setProperty.getPropertyValue();
			
			if (value == null)
			{
				IProperty targetProperty = targetInstance.getProperty(setProperty.getPropertyName());
				if (targetProperty != null)
				{
					targetProperty.remove();
				}
			}
			else if (value instanceof String)
			{
			    // The new string value is stored as an attribute or as an element, matching how
			    // the override itself holds its value property.
			    final boolean asAttribute = setProperty.getProperty(setProperty.getValueAttributeName()).isAttribute();
			    ((IComponentInstancePrivate)targetInstance).setProperty(setProperty.getPropertyName(), (String)value, asAttribute);
			}
			else
			{
			    // create an empty property, then copy the value into it
                
				((IComponentInstancePrivate)targetInstance).setProperty(setProperty.getPropertyName(), IMXMLConstants.emptyString, false);
                
                final MXMLSelection fromSelection = new MXMLSelection((IMXMLItem)value);
				final MXMLSelection toSelection = new MXMLSelection(targetInstance.getProperty(setProperty.getPropertyName()), false);

				copyTo(fromSelection, (MXMLModel)targetItem.getModel(), toSelection);
			}
		}
    }

	/**
	 * Temporary model that shares this model's context and reads its text from a string buffer.
	 */
	private MXMLModel newTempModel(String contents)
	{
	    final MXMLModel result = new MXMLModel();
    	result.setContext(getContext());
	    result.setTextProvider(new StringBufferTextProvider(new StringBuffer(contents)));
	    return result;
	}
	
    /**
     * Builds a model with the given state applied. It seeds a copy from the current text, removes
     * the states property, applies each state's overrides starting from the base state, and
     * disposes the temporary removed-items model. Edit failures are rethrown unchecked.
     */
    public IMXMLModel getFlattenedModel(String requestedStateName) 
	{
	    try
	    {
	    	// write contents of current document to new model as an initial seed document
	    
	        final MXMLModel flatModel = this.newTempModel(getTextProvider().getText());
	        
			if (!(getRoot() instanceof IComponentInstance))
			{
				return flatModel;
			}
			
			final IComponentInstance root = (IComponentInstance)getRoot();
	        final IComponentInstance flatRoot = (IComponentInstance)flatModel.getRoot();
			
			final IProperty flatModelStates = flatRoot.getProperty("states");
			if (flatModelStates != null)
			{
				flatModelStates.remove();				
			}
							
			// make the list of states, base states first.

			List states = new ArrayList();
			// Walks the basedOn chain and inserts each name at the front; it stops at null or at
			// IMXMLConstants.emptyString. Example: "c" based on "b" based on "a" gives [a, b, c].
			for (String stateName = requestedStateName; stateName != null && !stateName.equals(IMXMLConstants.emptyString); stateName = root.getState(stateName).getBasedOn())
			{
				states.add(0, stateName);
			}
			
			// Create a blank document to hold removed items.
			final MXMLModel removedItems = newTempModel("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\"/>");
			
			// apply the overrides of each state in order.
			
			for(Iterator stateIter = states.iterator(); stateIter.hasNext();)
			{
				IState state = root.getState((String)stateIter.next());
				for(Iterator overrideIter = state.getOverrides().iterator(); overrideIter.hasNext();)
				{
					IOverride override = (IOverride)overrideIter.next();

					applyOverride(override, flatModel, removedItems);
				}
			}
											
			removedItems.dispose();
						
			return flatModel;
		}
	    catch(ModelEditException e)
	    {
	        throw new RuntimeException(e);
	    }
	}
    
    /**
     * Updates the "target" and "relativeTo" references of overrides to an item whose ID changed.
     */
    private class IdReferenceFixer implements IMXMLModel.IMXMLModelVisitor
    {
        final private String oldID, newID;
        public ModelEditException exception = null;
        
        public IdReferenceFixer(String oldID, String newID)
        {
            this.oldID = oldID;
            this.newID = newID;
        }
        
        public void preVisit(IMXMLItem item)
        {
        	if (this.exception != null)
        	{
        		return;
        	}
        	
        	if (item instanceof IProperty && item.getParent() instanceof IOverride)
        	{
        		 IProperty property = (IProperty)item;
        		 String name = property.getName().getName();
        		 if (name.equals("target") || name.equals("relativeTo"))
        		 {
	        		 Object value = property.getValue();
	        		 if (value instanceof String)
	        		 {
	        		 	String stringValue = (String)value;
	        		 	Pattern pattern = Pattern.compile("^\\{(" + Pattern.quote(oldID) + ")\\}$");
	        		 	Matcher matcher = pattern.matcher(stringValue);
	        		 	
	        		 	if (matcher.find())
	        		 	{
	        		 	    final int start = matcher.start(1);
	        		 	    final int end = matcher.end(1);
	        		 	    final StringBuffer stringBuffer = new StringBuffer(stringValue);
	        		 	    stringBuffer.replace(start, end, newID);
	        		 	    
	        		 	    try
	        		 	    {
	        		 	        ((IPropertyPrivate)property).setValue(stringBuffer.toString());
	        		 	    }
	        		 	    catch (ModelEditException e)
	        		 	    {
	        		 	        exception = e;
	        		 	    }
	        		 	}
	        		 }
        		 }
        	}
        }
        
        public void postVisit(IMXMLItem item)
        {
		}
    }

    public void changeID(IMXMLItem item, String newID) throws ModelEditException
    {
        String oldID = item.getID();

        // The id changes first; references are fixed only when there was a non-null old id
        // different from IMXMLConstants.emptyString.
        item.setID(newID);
        
        if (oldID != null && !oldID.equals(IMXMLConstants.emptyString))
        {
            IdReferenceFixer fixer = new IdReferenceFixer(oldID, newID);
            visit(fixer);
            if (fixer.exception != null)
            {
                throw fixer.exception;
            }
        }
    }
    
    // validation callback stuff
            
    UserFeedbackCallback userFeedbackCallback = null;

    public UserFeedbackCallback getUserFeedbackCallback()
    {
    	return userFeedbackCallback;
    }
    
    public void registerUserFeedbackCallback(UserFeedbackCallback userFeedbackCallback)
    {
    	this.userFeedbackCallback = userFeedbackCallback;
    }
    
    // =========================================================================
    //  isValid and subclass
    // =========================================================================
    
    private class MyValidationVisitor implements IMXMLModel.IMXMLModelVisitor
    {
        private boolean myAreAllTagsValid = true;        
        
        MyValidationVisitor()
        {
    	}
    
        public void preVisit(final IMXMLItem item)
        {
			if (!item.isValid())
			{
				myAreAllTagsValid = false;
			}
        }

        public void postVisit(final IMXMLItem item)
        {
        }
        
        public boolean areAllTagsValid()
        {
        	return myAreAllTagsValid;
        }
    }
        
	/**
	 * Visits every item and reports false if any one is invalid.
	 */
	public boolean isValid()
	{	            
        final MyValidationVisitor visitor = new MyValidationVisitor();
        this.getRoot().visit(visitor);
        
        return visitor.areAllTagsValid();		
	}
	
	private Collection relatedModels;
	
    public Collection getRelatedModels()
    {
        return relatedModels;
    }
    
    public void addRelatedModel(IMXMLModel model)
    {
        relatedModels.add(model);
    }
    
    public void removeRelatedModel(IMXMLModel model) 
    {
        relatedModels.remove(model);
    }
    
    /**
     * Moves a property's value to another property. The children of a VirtualArray are detached in
     * order and reattached into a fresh array added under dest, using position code 3; any other
     * value is reattached directly to dest with code 2.
     */
    private void moveValue(IProperty source, IProperty dest) throws ModelEditException
	{    
        final MXMLItem value = (MXMLItem)source.getValue();
        if (value instanceof VirtualArray)    
        {
            final List disconnectedItems = new ArrayList();
            
            Iterator iter = new ArrayList(((VirtualArray)value).getChildren()).iterator();
            while(iter.hasNext())
            {
                MXMLItem item = (MXMLItem)iter.next();
                DisconnectedItem di = DisconnectedItem.disconnect(item, 4);
                disconnectedItems.add(di);
            }
            
            final VirtualArray virtualArray = new VirtualArray();
            virtualArray.setName(ModelUtils.arrayTagName);
            ((MXMLItem)dest).doAddItem(virtualArray);
            virtualArray.changed(1);
            
            iter = disconnectedItems.iterator();
            while(iter.hasNext())
            {
                DisconnectedItem di = (DisconnectedItem)iter.next();
                di.reconnect(new AbstractMXMLModel.ModelPosition(virtualArray, 3), 4);
            }
        }
        else
        {    
            final DisconnectedItem di = DisconnectedItem.disconnect(value, 4);
            di.reconnect(new AbstractMXMLModel.ModelPosition(dest, 2), 4);
        }
	}
    
    /**
     * Element properties created during the current edit; they must be handled or cleared before
     * the outermost undo batch opens or closes, where checkNewElementProperty asserts the list is
     * empty.
     */
    private List newElementProperties = new ArrayList();
    
	public void postProcessNewElementProperties() throws ModelEditException
    {
    	// Works on a copy of the list, so entries added while processing do not disturb the loop.
    	Iterator iter = new ArrayList(newElementProperties).iterator();
    	while(iter.hasNext())
    	{
    		ElementProperty elementProperty = (ElementProperty)iter.next();
    		if (elementProperty.getMXMLModel() == this)
    		{
    			IMXMLItem componentInstance = elementProperty.getParent();
    			if (componentInstance instanceof IComponentInstance)
    			{
    			    // Only the first DefaultProperty of the parent component is made explicit.
    			    Iterator iter2 = ((IComponentInstance)componentInstance).getProperties().iterator();
    			    while(iter2.hasNext())
    			    {
    			        Object property = iter2.next();
    			        if (property instanceof DefaultProperty)
    			        {
    			            maybeMakeDefaultPropertyExplicit((DefaultProperty)property);
    			            break;
    			        }
    			    }
    			}
    		}
    		else
    		{
    			assert(false);
    		}
    	}
    	
    	newElementProperties.clear();
    }
    
    public void ignoreNewElementProperties()
    {
        newElementProperties.clear();
    }
	
	/**
	 * Replaces a default property with an ElementProperty of the same name that receives the
	 * value; when there is no value, the default property is just removed.
	 */
	private void makeDefaultPropertyExplicit(DefaultProperty property, IComponentInstance component) throws ModelEditException
	{
		// delete self, pull up value into a new element property
		
		MXMLItem value = (MXMLItem)property.getValue();				
        if (value != null)
        {
        	ElementProperty ep = new ElementProperty();				
        	ep.setName(property.getName());
        	
        	((MXMLItem)component).doAddItem(ep);
        	ep.insertText(null, -1);
        							
        	moveValue(property, ep);
        }
        
		property.remove();		
	}
	
	/**
	 * Acts only when the component already has an ElementProperty; finding none trips the
	 * assertion.
	 */
	private void maybeMakeDefaultPropertyExplicit(final DefaultProperty property) throws ModelEditException
	{
        IComponentInstance component = (IComponentInstance)property.getParent();				
        Collection properties = component.getProperties();
        for(Iterator nameIter = properties.iterator(); nameIter.hasNext();)
        {
            Object obj = nameIter.next();
            if (obj instanceof ElementProperty)
            {
        	    makeDefaultPropertyExplicit(property, component);
        	    return;
            }
        }
        
    	assert(false);
	}

    // ======================================================
    // add element property
    // ======================================================
		
    public void newElementPropertyCreated(ElementProperty property)
	{
		newElementProperties.add(property);
	}
	
	private void checkNewElementProperty()
	{
		assert(newElementProperties.size() == 0);
		newElementProperties.clear();
	}
		
	public void setEmptySelection(MXMLSelection insertionPoint)
	{
		this.selectionProvider.setEmptySelection(insertionPoint);
	}
		
	/**
	 * Find all invalid items in a model.
	 */
	private static class InvalidItemFinder implements IMXMLModel.IMXMLModelVisitor
	{
        InvalidItemFinder()
        {
    	}
        
    	ArrayList result = new ArrayList();
        
    	/*
    	 * Only the top-most invalid items are reported.
    	 */
        
        private int insideInvalid = 0;
        
        public void preVisit(final IMXMLItem item)
        {
			if (!item.isValid())
			{
				if (insideInvalid == 0)
				{
					result.add(item);
				}
				insideInvalid++;
			}
        }

        public void postVisit(final IMXMLItem item)
        {
			if (!item.isValid())
			{
				insideInvalid--;
			}
        }
	}
	
	/**
	 * Get the top-most invalid items.
	 */
	public List getInvalidItems()
	{
		InvalidItemFinder finder = new MXMLModel.InvalidItemFinder();
		visit(finder);
		
		return finder.result;		
	}
	
	public void setLastSelectedItem(IMXMLItem item)
	{
		((MXMLSelection)this.getSelectionProvider().getSelection()).setLastSelectedItem(item);
	}
	
    /**
     * The name argument is not used; the position comes from findInsertPosition(0, root).
     */
    public IMXMLModel.IModelPosition findNonVisualInsertPosition(XMLName name)
    {
    	return findInsertPosition(0, getRoot()).getPosition();
    }
    
    public ITag newChildTag(XMLName name, int position, IMXMLModel.IModelPosition modelPosition) throws ModelEditException
    {
    	// A null beforeItem passes no selection; otherwise the insertion point is after
    	// beforeItem.
    	return ((ITag)modelPosition.parent()).newChildTag(name, modelPosition.beforeItem() == null ? null : new MXMLSelection(modelPosition.beforeItem(), true), position);
    }    
    
	/**
	 * Shared by every model instance; set and cleared only under CMFactory's lock by the outermost
	 * doLoad or documentEvent call.
	 */
	public static IDesignModelInfoIndex tempDesignModelInfoIndex = null;
}
