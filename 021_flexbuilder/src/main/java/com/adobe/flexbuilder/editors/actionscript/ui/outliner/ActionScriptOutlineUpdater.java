/*
 * Keeps an ActionScript outline tree in step with its editor. connect registers this object as the
 * done-typing, mouse, selection, property and document listener, and disconnect removes the same
 * set; fConnected makes a repeated call do nothing. Edits mark the outline dirty, and a later
 * done-typing, dirty-property or part-activation event then rebuilds the tree through
 * updateAndPreserveSelection. A mouse release or an editor selection change takes the caret offset
 * and walks the tree with getSelectionForOffset to highlight the element that covers it.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.IDoneTypingListener;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexbuilder.editors.common.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexbuilder.project.asn.ASNBridge;

import java.util.Iterator;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;

/**
 * Listeners for an Actionscript Outliner
 *  
 */
public class ActionScriptOutlineUpdater implements MouseListener, IDoneTypingListener, ISelectionChangedListener, IFlexOutlineUpdater, IPropertyListener, IDocumentListener
{
	private AbstractFlexOutliner fOutliner;
	private boolean fConnected = false;
	/**
	 * Set by any document change and by the first done-typing or dirty-property event; a rebuild
	 * happens only when it is already true. A rebuild on a visible outline, connect and disconnect
	 * clear it.
	 */
	private boolean fIsDirty;
	
	public ActionScriptOutlineUpdater(AbstractFlexOutliner outliner)
	{
		fOutliner = outliner;
	}
	
	public void connect(IFlexEditor editor)
	{
		// When the product reports expiry nothing is registered and fConnected stays false.
		if(ASNBridge.getDefault().isFlexBuilderExpired())
			return;
		if(!fConnected && editor instanceof AbstractFlexEditor)
		{
			((AbstractFlexEditor)editor).addDoneTypingListener(this);
			((AbstractFlexEditor)editor).getStyledText().addMouseListener(this);
			((AbstractFlexEditor)editor).getSelectionProvider().addSelectionChangedListener(this);
			editor.addPropertyListener(this);
			// Only the document active at connect time gets the listener; disconnect removes it
			// from whatever document is active at that later point.
			IFlexDocument doc = ((AbstractFlexEditor)editor).getCurrentActiveDocument();
			
			if (doc  != null)
				doc.addDocumentListener(this);
							
			fIsDirty = false;
			fConnected = true;
		}
	}
	
	public void disconnect(IFlexEditor editor)
	{
		if(fConnected && editor instanceof AbstractFlexEditor)
		{
			((AbstractFlexEditor)editor).getStyledText().removeMouseListener(this);
			((AbstractFlexEditor)editor).removeDoneTypingListener(this);
			((AbstractFlexEditor)editor).getSelectionProvider().removeSelectionChangedListener(this);
			editor.removePropertyListener(this);
			IFlexDocument doc = ((AbstractFlexEditor)editor).getCurrentActiveDocument();
			
			if (doc  != null)
				doc.removeDocumentListener(this);
			
			fIsDirty = false;
			fConnected = false;
		}
	}
	
	private void updateAndPreserveSelection()
	{
		if(!checkTreeState())
			return;
		if(fOutliner.isVisible())
		{
			// The old selection is read before setInput replaces the tree elements, then mapped to
			// a new element by name. Redraw is off meanwhile, so the rebuild, reselection and
			// expansion are painted once.
			StructuredSelection selectedObj = (StructuredSelection)fOutliner.getTreeViewer().getSelection();
			fOutliner.getTreeViewer().getTree().setRedraw(false);
			fOutliner.getTreeViewer().setInput(fOutliner.getInput());
			//if something was selected, make sure the corresponding (new) 
			//elements gets selected
			if(selectedObj.getFirstElement() != null)
			{
				TreeItem[] items = fOutliner.getTreeViewer().getTree().getItems();
				for(int i=0;i< items.length; i++)
				{
					if(items[i].getData() instanceof ActionScriptTreeElement)
					{
						ActionScriptTreeElement elem = ((ActionScriptContentProvider)fOutliner.getContentProvider()).getElementByName((ActionScriptTreeElement)selectedObj.getFirstElement());
						if(elem != null)
						{
							StructuredSelection newSelObj = new StructuredSelection(elem);
							fOutliner.getTreeViewer().setSelection(newSelObj);
						}
					}
				}
			}
			fOutliner.getTreeViewer().expandAll();
			fOutliner.getTreeViewer().getTree().setRedraw(true);
			// Dirty is cleared only when the outline is visible; a hidden outline stays dirty, so
			// partActivated refreshes it later.
			fIsDirty = false;
		}
	}
	
	public void selectItemForOffset(int editorOffset)
	{
		if(!checkTreeState())
			return;
		// Only the first top-level item holding an ActionScriptTreeElement is searched, because
		// the loop returns after it whether or not a match was found.
		TreeItem[] items = fOutliner.getTreeViewer().getTree().getItems();
		for(int i=0;i<items.length; i++)
		{
			Object data = items[i].getData();
			if(data instanceof ActionScriptTreeElement)
			{
				StructuredSelection selObj = getSelectionForOffset((ActionScriptTreeElement)data,editorOffset);
				if(selObj != null)
					fOutliner.getTreeViewer().setSelection(selObj);
				return;
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private StructuredSelection getSelectionForOffset(ActionScriptTreeElement elem, int offset)
	{
		try
		{
			int begin;
			// A block range, when set (not -1), is preferred over the name range. Example:
			// blockStart 100 and blockLength 50 give Position(100,50), which includes offsets 100
			// to 149, so offset 150 falls through to the children.
			if(elem.blockStart == -1)
				begin = elem.offset;
			else
				begin = elem.blockStart;
			int length;
			if(elem.blockLength == -1)
				length = elem.length;
			else
				length = elem.blockLength;
			Position pos = new Position(begin,length);
			if(pos.includes(offset))
				return new StructuredSelection(elem);
			// The element itself is tested before its children, so a containing element is chosen
			// over a nested one; children are searched depth-first in list order and the first
			// match wins.
			Iterator it = elem.children.iterator();
			while(it.hasNext())
			{
				ActionScriptTreeElement value = (ActionScriptTreeElement)it.next();
				StructuredSelection elms = getSelectionForOffset(value,offset);
				if(elms != null)
					return elms;
			}
		}
		catch(Exception e) {}//ignore;
		return null;
	}
	
	public void mouseDoubleClick(MouseEvent e) {	}

	public void mouseDown(MouseEvent e) { }

	public void mouseUp(MouseEvent e) 
	{
		int editorOffset = fOutliner.getIFlexEditor().getInsertionPointOffset();
		selectItemForOffset(editorOffset);	
	}

	public synchronized void doneTyping(IDocument doc)
	{
		if(fIsDirty)
			updateAndPreserveSelection();
		else
			fIsDirty = true;
	}

	public void selectionChanged(SelectionChangedEvent e) 
	{
		int editorOffset = fOutliner.getIFlexEditor().getInsertionPointOffset();
		selectItemForOffset(editorOffset);		
	}

	public void propertyChanged(Object source, int propId) 
	{
		// Only dirty-state changes count; other property ids are ignored.
		if(propId == IEditorPart.PROP_DIRTY)
		{
			if(fIsDirty)
				updateAndPreserveSelection();
			else
				fIsDirty = true;
		}
	}

	public void partActivated()
	{
		if(fIsDirty)
			updateAndPreserveSelection();
	}

	public void documentAboutToBeChanged(DocumentEvent event) {}

	public void documentChanged(DocumentEvent event) 
	{
		fIsDirty = true;
	}

	private boolean checkTreeState()
	{
		// Every tree access goes through this check, which rejects an outline whose viewer is not
		// yet created or whose tree widget has been disposed.
		if(fOutliner.getTreeViewer() == null)
			return false;
		if(fOutliner.getTreeViewer().getTree().isDisposed())
			return false;
		return true;
	}
}
