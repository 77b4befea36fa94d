package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.AbstractFlexOutliner;
import com.adobe.flexide.editorcore.ui.outliner.IFlexOutlineUpdater;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.DocumentEvent;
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
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The updater for file outliner. The updater class watches various events in FlexEditor and transfers through
 * changes to the content provider or undertakes corresponding actions on the file outliner tree.
 *
 */
public class ActionScriptOutlineUpdater
	implements MouseListener, IDoneTypingListener, ISelectionChangedListener,
	IFlexOutlineUpdater, IPropertyListener, IDocumentListener
{
	private AbstractFlexOutliner fOutliner;
	private boolean fConnected = false;

	/**
	 *Keeps track of whether or not the document containing the tree elements has changed. 
	 */
	private boolean fIsDirty ;

	/**
	 * Creates the updater for the given file outliner
	 *
	 * @param outliner The outliner to update.
	 */
	public ActionScriptOutlineUpdater(AbstractFlexOutliner outliner)
	{
		fOutliner = outliner;
	}

	/**
     * Connects the updater to the given editor.
     *
     * @param editor The editor that we should connect to.
     */
	public void connect(IFlexEditor editor)
	{
		// Connecting is skipped entirely when the product action indicator is above 1, so the
		// outline is then never refreshed by this updater.
		if (ASNBridge.getDefault().getProductActionIndicator() > 1)
		{
			return;
		}

		// The flag makes repeated connects harmless; listeners are added at most once until
		// disconnect clears it.
		if (!fConnected)
		{
			if (!(editor instanceof AbstractFlexEditor))
			{
				// fall back to the text editor the given editor adapts to
				Object testEd = editor.getAdapter(ITextEditor.class);
				if (!(testEd instanceof AbstractFlexEditor))
				{
					ASCorePlugin.log("Could not disconnect updater", new Exception());
					return;
				}
				// From here on the adapted text editor is used, so every listener is registered on
				// the same object that disconnect will look up.
				editor = (AbstractFlexEditor) testEd;
			}

			((AbstractFlexEditor) editor).addDoneTypingListener(this);
			// The styled text can be null before the editor's control exists; mouse tracking is
			// then simply skipped.
			if(((AbstractFlexEditor) editor).getStyledText()!=null)
			{
				((AbstractFlexEditor) editor).getStyledText().addMouseListener(this);
			}
			((AbstractFlexEditor) editor).getSelectionProvider().addSelectionChangedListener(this);
			editor.addPropertyListener(this);

			// Only the document active at connect time gets the document listener; disconnect
			// removes it from whatever document is active then.
			IFlexDocument doc = ((AbstractFlexEditor) editor).getCurrentActiveDocument();
			if (doc != null)
			{
				doc.addDocumentListener(this);
			}

			// A fresh connection starts clean, so the first done-typing or dirty event only arms
			// the flag instead of forcing a rebuild.
			fIsDirty = false;
			fConnected = true;
		}
	}

	/**
     * Disconnects the updater from the given editor.
     *
     * @param editor The editor that we should disconnect from.
     */	
	public void disconnect(IFlexEditor editor)
	{
		if (fConnected)
		{
			if (!(editor instanceof AbstractFlexEditor))
			{
				// fall back to the text editor the given editor adapts to
				Object testEd = editor.getAdapter(ITextEditor.class);
				if (!(testEd instanceof AbstractFlexEditor))
				{
					// The message says disconnect even on the connect path; the updater stays
					// unconnected and no listener is added.
					ASCorePlugin.log("Could not disconnect updater", new Exception());
					return;
				}
				editor = (AbstractFlexEditor) testEd;
			}

			if(((AbstractFlexEditor) editor).getStyledText()!=null)
			{
				((AbstractFlexEditor) editor).getStyledText().removeMouseListener(this);
			}
			((AbstractFlexEditor) editor).removeDoneTypingListener(this);
			if(((AbstractFlexEditor) editor).getSelectionProvider()!=null)
			{
				((AbstractFlexEditor) editor).getSelectionProvider().removeSelectionChangedListener(this);
			}
			editor.removePropertyListener(this);
			
			IFlexDocument doc = ((AbstractFlexEditor) editor).getCurrentActiveDocument();
			if (doc != null)
			{
				doc.removeDocumentListener(this);
			}

			fIsDirty = false;
			fConnected = false;
		}
	}

	/**
	 * Rebuilds the tree from the current input while keeping the selected element and the
	 * expansion of the import container.
	 */
	private void updateAndPreserveSelection()
	{
		if (!checkTreeState())
		{
			return;
		}
		
		if(!fOutliner.isVisible())
		{
			return;
		}

		StructuredSelection sel = (StructuredSelection) fOutliner.getTreeViewer().getSelection();

		// Redraw is off during the rebuild to avoid flicker; every path after this point must turn
		// it back on.
		fOutliner.getTreeViewer().getTree().setRedraw(false);
		// Expanded elements are captured before setInput, because setInput discards the viewer's
		// expansion state.
		Object[] expandedElements = fOutliner.getTreeViewer().getExpandedElements();
		
		fOutliner.getTreeViewer().setInput(fOutliner.getInput());
		
		if (sel.getFirstElement() != null)
	    {	    	
			TreeItem[] treeItems = fOutliner.getTreeViewer().getTree().getItems();
		    for (int i=0; i<treeItems.length; i++)
		    {
				if (treeItems[i].getData() instanceof ActionScriptTreeElement)
				{									
					// The old selection is matched by name against the rebuilt model, since the
					// old element object no longer exists in the new tree.
					ActionScriptTreeElement el = ((OutlinerActionScriptContentProvider)fOutliner.getContentProvider()).getElementByName(
							(ActionScriptTreeElement)sel.getFirstElement()
						);
					if (el != null)
					{
						StructuredSelection newSel = new StructuredSelection(el);
						fOutliner.getTreeViewer().setSelection(newSel);						
					}	
				}
		    }			
	    }
		
		// Everything is expanded first, then the import container is collapsed again unless it was
		// open before.
		fOutliner.getTreeViewer().expandAll();
		collapseImport(expandedElements);
		fOutliner.getTreeViewer().getTree().setRedraw(true);
		// Clearing the flag only after a real rebuild means an invisible or disposed tree keeps
		// the update pending.
		fIsDirty = false;
	}
	
	/**
	 * Collapses the import declarations in outline view unless they were expanded before.
	 *
	 */
	private void collapseImport(Object[] expandedElements)
	{
		
		// If the import container was already expanded before the rebuild, it stays expanded.
		for(int i=0;i<expandedElements.length;i++)
		{
			if(expandedElements[i] instanceof ActionScriptTreeElement)
			{
				ActionScriptTreeElement tElem = (ActionScriptTreeElement) expandedElements[i];
			
				if(tElem.id.equals("0importTreeElem"))
					return;
			}
		}
		
		Object[] element = fOutliner.getTreeViewer().getExpandedElements();
		for(int i =0;i<element.length;i++)
		{
			// The cast assumes that every expanded element is an ActionScriptTreeElement.
			if (((ActionScriptTreeElement)element[i]).id.equals("0importTreeElem"))
			{
				fOutliner.getTreeViewer().setExpandedState(element[i],false);
				break;
			}			
		}
	}	
	
	

	/**
    * Selects the appropriate element for the offset that is passed in.
    * @param offset The offset in the document to search for an selectable element for.
    */
	public void selectItemForOffset(int offset)
	{
		if (!checkTreeState())
		{
			return;
		}
		TreeItem[] treeItems = fOutliner.getTreeViewer().getTree().getItems();
		for (int i=0; i<treeItems.length; i++)
		{
			Object data = treeItems[i].getData();
			if (data instanceof ActionScriptTreeElement)
			{
				StructuredSelection sel = getSelectionForOffset((ActionScriptTreeElement)data, offset);
				if (sel != null)
				{
					fOutliner.getTreeViewer().setSelection(sel);
				}
				// Only the first ActionScript root is searched; the method returns even when
				// nothing contains the offset.
				return;
			}
		}
	}
	
	/**
	 * Recursively creates positions for each element and determines if 
	 * the given offset falls in any of those.
	 *
	 * @param element The element to start the search at
	 * @param offset The offset in the document
	 * @return The selection for the element containing the offset, or null if there is none
	 */
	private StructuredSelection getSelectionForOffset(ActionScriptTreeElement element, int offset)
	{
		try
		{
			int theStart = -1;
			int theLength = -1;
			// The block range, when set, covers the declaration up to and including the body's
			// opening brace, not the body, so ranges of nested elements do not overlap.
			if (element.blockStart > -1 && element.blockLength > -1)
			{
				// rely on block positions when they are set
				theStart = element.blockStart;
				theLength = element.blockLength;
			}
			else
			{
				// otherwise use the element's own positions
				theStart = element.offset;
				theLength = element.length;
			}
			
			Position p = new Position(theStart, theLength);
			// Parents are tested before children, so the outermost element containing the offset
			// wins.
			if (p.includes(offset))
			{
				return new StructuredSelection(element);
			}
			Iterator<TreeElement> it = element.children.iterator();
			while (it.hasNext())
			{
				ActionScriptTreeElement kid = (ActionScriptTreeElement)it.next();
				StructuredSelection sel = getSelectionForOffset(kid, offset);
				if (sel != null)
				{
					return sel;
				}
			}			
		}
		catch (Exception e) // we have lots potential for position violations here
		{
		}
		
		return null;
	}

	public void mouseDoubleClick(MouseEvent e)
	{
	}

	public void mouseDown(MouseEvent e)
	{
	}

	public void mouseUp(MouseEvent e)
	{
		selectItemForOffset(fOutliner.getIFlexEditor().getInsertionPointOffset());
	}

	/**
	 * The first call after a clean state only arms the flag; the next call while dirty schedules
	 * the rebuild.
	 */
	public synchronized void doneTyping(IFlexDocument document)
	{
		if (fIsDirty)
		{		
		// The rebuild touches widgets, so it runs as a UI job on the display thread.
		UIJob updateTreeJob = new UIJob("Update outline view")
        {
            public IStatus runInUIThread(IProgressMonitor monitor)
            {
            	updateAndPreserveSelection();
            	return Status.OK_STATUS;
            }
        };

        updateTreeJob.setPriority(Job.DECORATE);
        updateTreeJob.setUser(false);
        // A system job at DECORATE priority stays out of progress views and runs after more urgent
        // work.
        updateTreeJob.setSystem(true);
        updateTreeJob.schedule();
		}
		else
		{
			fIsDirty = true;
		}
	}

	public void selectionChanged(SelectionChangedEvent event)
	{
		if (fOutliner.getIFlexEditor() instanceof AbstractFlexEditor)
		{
			((AbstractFlexEditor) fOutliner.getIFlexEditor()).handleSelectionChangedEvent(event);
		}
		// The outline follows the caret whenever the editor selection changes.
		selectItemForOffset(fOutliner.getIFlexEditor().getInsertionPointOffset());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPropertyListener#propertyChanged(java.lang.Object, int)
	 */
	public void propertyChanged(Object source, int propId)
	{
		// Dirty-state changes use the same two-step arming as doneTyping, but rebuild
		// synchronously on the calling thread.
		if (propId == IEditorPart.PROP_DIRTY)
		{
			if (fIsDirty)
			{
				updateAndPreserveSelection();
			}
			else
			{
				fIsDirty = true;
			}
		}
	}
	
	public void documentAboutToBeChanged(DocumentEvent event)
	{
	}

	public void documentChanged(DocumentEvent event)
	{
		fIsDirty = true;
	}
	
	/**
	 * Guards against an outline page whose viewer was never created or has already been disposed.
	 */
	private boolean checkTreeState()
	{
		if (fOutliner.getTreeViewer() == null)
		{
			return false;
		}
		
		return !fOutliner.getTreeViewer().getTree().isDisposed();
	}

	public void partActivated()
	{
		// A pending change is applied when the part becomes active again.
		if (fIsDirty)
		{
			updateAndPreserveSelection();
		}
	}
}
