package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexide.as.core.search.MarkOccurrencesProcessor;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.TextEditorAction;

/**
 * Mark all references to the current scope.
 */
public class MarkOccurencesAction extends TextEditorAction implements ISelectionChangedListener, IPropertyChangeListener, IDoneTypingListener
{
	private MarkOccurrencesProcessor fProcessor;
	private boolean fAttached = false;
	
	/**
	 * Constructor
	 * 
	 * @param bundle Resource bundle
	 * @param prefix Resource key prefix
	 * @param editor The text editor
	 * @param checked Indicates if the action is checked or not
	 */	
	public MarkOccurencesAction(ResourceBundle bundle, String prefix, ITextEditor editor, boolean checked)
	{
		// IAction.AS_CHECK_BOX is passed through as the style argument of TextEditorAction.
		super(bundle, prefix, editor, IAction.AS_CHECK_BOX);
		// Every method below casts the editor to AbstractFlexEditor; the assert only runs when
		// assertions are enabled.
		assert(editor instanceof AbstractFlexEditor);
		
		fProcessor = new MarkOccurrencesProcessor();
		
		setChecked(checked);
		
		if (checked)
			attachListeners();
	}
	
	/**
	 * Install the post-selection listener
	 *
	 */
	private void attachListeners()
	{
		// fAttached prevents registering the same listener twice, which would run marking twice
		// for each selection.
		if (!fAttached)
		{
			ISelectionProvider selectionProvider = ((AbstractFlexEditor)getTextEditor()).getSelectionProvider();
	
			// A provider without post-selection support is never subscribed, but it is still
			// recorded as attached.
			if (selectionProvider instanceof IPostSelectionProvider)
				((IPostSelectionProvider)selectionProvider).addPostSelectionChangedListener(this);
			
			fAttached = true;
		}
	}
	
	/**
	 * Remove the post-selection listener
	 *
	 */
	private void removeListeners()
	{
		if (fAttached)
		{
			ISelectionProvider selectionProvider = ((AbstractFlexEditor)getTextEditor()).getSelectionProvider();
	
			if (selectionProvider instanceof IPostSelectionProvider)
				((IPostSelectionProvider)selectionProvider).removePostSelectionChangedListener(this);		
	
			fAttached = false;
		}
	}
	
	/**
	 * TextEditorAction implementation
	 * 
	 * @see TextEditorAction#dispose()
	 */
	public void dispose()
	{
		removeListeners();
		
		// Markers are cleared before the editor reference is dropped, since clearing them needs
		// the editor.
		fProcessor.removeMarkers((AbstractFlexEditor)getTextEditor());
		setEditor(null);
	}

	/**
	 * Attach listeners and mark occurrences when checked, otherwise
	 * remove listeners and markers.
	 */
	public void run()
	{	
		if (isChecked())
		{
			attachListeners();
			
			// Marks immediately at the caret so occurrences show without waiting for the next
			// selection change.
			selectionChanged(new SelectionChangedEvent(getTextEditor().getSelectionProvider(), 
					   								   new TextSelection(((AbstractFlexEditor)getTextEditor()).getInsertionPointOffset(), 1)));
		}
		else
		{
			removeListeners();
			
			fProcessor.removeMarkers((AbstractFlexEditor)getTextEditor());
		}
	}
	
	/**
	 * Execute the action with an event.
	 *
	 * @see TextEditorAction#runWithEvent(Event)
	 */
	public void runWithEvent(Event event)
	{
		run();
	}

	/**
	 * Update markers when selection change
	 *
	 * @see ISelectionChangedListener#selectionChanged(SelectionChangedEvent)
	 */
	public void selectionChanged(SelectionChangedEvent event)
	{
		// Other selection types are ignored; only the selection offset picks the element to mark.
		if (event.getSelection() instanceof TextSelection)
		{
    		TextSelection textSelection = (TextSelection)event.getSelection();
    		
			// Add markers
    		fProcessor.addMarkersForReferences(textSelection.getOffset(), (AbstractFlexEditor)getTextEditor());			
		}
	}

	/**
	 * Listen for checked state changes
	 *
	 * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getProperty().equals("checked")) //$NON-NLS-1$
		{
			// The new value is unboxed directly and must be a non-null Boolean.
			setChecked((Boolean)event.getNewValue());
			run();
		}
	}

	/**
	 * Refresh the markers at the caret once typing is done.
	 */
	public void doneTyping(IFlexDocument document)
	{
		// Skipped after dispose(), which sets the editor to null.
		if (getTextEditor() != null)
			selectionChanged(new SelectionChangedEvent(getTextEditor().getSelectionProvider(), 
					   								   new TextSelection(((AbstractFlexEditor)getTextEditor()).getInsertionPointOffset(), 0)));
	}
}
