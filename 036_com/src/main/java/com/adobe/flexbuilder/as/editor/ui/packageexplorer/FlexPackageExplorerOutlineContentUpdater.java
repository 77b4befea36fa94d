package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.content.FlexPackageExplorerContentManager;
import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexide.css.core.code.CSSCoreEditor;
import com.adobe.flexide.css.core.document.CSSDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.editor.IDoneTypingListener;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.IFlexOutlineUpdater;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Display;

/**
 * Will listen for changes in the current active editor and update the PackageExplorer when it is 
 * changed.
 */
public class FlexPackageExplorerOutlineContentUpdater implements IFlexOutlineUpdater,
   MouseListener, IDoneTypingListener, 
   ISelectionChangedListener, IDocumentListener,
   IDesignModelListener
{
	/**
	 * The current editor
	 */
	private IFlexEditor fEditor;
	
	/**
	 * The package explorer we are updating
	 */
	private FlexPackageExplorer fFPE;
	
	/**
	 * Whether the document is dirty. 
	 * When we first get notified of a doneTyping event on an AS doc, 
	 * bIsDirty will be 'false', and we set it to true but 
	 * we still dont do anything with the outliner
	 * When we get notified of the same event while bIsDirty is true, we'll update 
	 * the viewer with the new data then set bIsDirty back to false.
	 */
	private boolean bIsDirty = false;
	
	/**
	 * Keep track of the CSS model so that we can detect model changes.
	 */
	private ICSSModel fCSSModel;
	
	public FlexPackageExplorerOutlineContentUpdater(FlexPackageExplorer fpe)
	{
		fFPE = fpe;
	}
	public IFlexEditor getEditor()
	{
		return fEditor;
	}

	public void dispose()
	{
		if (fEditor != null)
		{
			disconnect(fEditor);
		}
		
		fFPE = null;
	}

	@Override
	public void connect(IFlexEditor editor)
	{
		// Connecting is skipped for a null editor, for the editor already held, or when it has no
		// active document, so a repeat call never registers listeners twice.
		if (editor != null && fEditor != editor && editor.getCurrentActiveDocument() != null)
		{
			// if we were previously registered to another editor, we should first be
			// disconnected from that editor
			if (fEditor != null)
			{
				disconnect(fEditor);
			}
			
			fEditor = editor;
			
			// CSS editors get only a model listener; every other editor is cast to
			// AbstractFlexEditor and gets done-typing, mouse, selection and document listeners.
			if (!(editor instanceof CSSCoreEditor))
			{
				((AbstractFlexEditor)editor).addDoneTypingListener(this);
				
				if (((AbstractFlexEditor)editor).getStyledText() != null)
				{
					((AbstractFlexEditor)editor).getStyledText().addMouseListener(this);
				}
				
				((AbstractFlexEditor)editor).getSelectionProvider().addSelectionChangedListener(this);
				((AbstractFlexEditor)editor).getCurrentActiveDocument().addDocumentListener(this);
			}
			else if (fEditor.getCurrentActiveDocument() != null)
			{
				IFlexDocument document = fEditor.getCurrentActiveDocument();
				// The active document of a CSS editor is cast to CSSDocument; a model of null
				// leaves fCSSModel null and nothing is registered.
				fCSSModel = ((CSSDocument) document).getModel();
				if (fCSSModel != null)
				{
					fCSSModel.addModelListener(this);
				}
			}
		}
	}

	@Override
	public void disconnect(IFlexEditor editor)
	{
		// Each removal is guarded against a null widget, provider or document, since any of these
		// may be gone by the time the editor is disconnected.
		if (((AbstractFlexEditor)editor).getStyledText() != null)
		{
			((AbstractFlexEditor)editor).getStyledText().removeMouseListener(this);
		}
		
		if (((AbstractFlexEditor)editor).getSelectionProvider() != null)
		{
			((AbstractFlexEditor)editor).getSelectionProvider().removeSelectionChangedListener(this);
		}

		if (((AbstractFlexEditor)editor).getCurrentActiveDocument() != null)
		{
			((AbstractFlexEditor)editor).getCurrentActiveDocument().removeDocumentListener(this);
		}

		((AbstractFlexEditor)editor).removeDoneTypingListener(this);
		
		// The CSS model is released whatever editor is passed in, because only one model is
		// tracked at a time.
		if (fCSSModel != null)
		{
			fCSSModel.removeModelListener(this);
			fCSSModel = null;
		}
		
		// if we are still connected to the same editor and we are being disconnected, we should
		// remove the editor and refresh the content in the PE
		if (fEditor == editor)
		{
			// Disconnecting the current editor commits its outline children to the content manager
			// and starts a new edit; a stale editor only loses its listeners.
			if(fEditor.getCurrentActiveDocument() != null && fEditor.getCurrentActiveDocument().getIFile() != null)
			{
				final IFile file = fEditor.getCurrentActiveDocument().getIFile();
				FlexPackageExplorerContentProvider provider = new FlexPackageExplorerContentProvider();
				
				// Children are computed now, while the editor still holds its document, and only
				// handed to the UI thread later.
				final Object[] fileChildren = provider.getChildren(file);
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						if(fileChildren != null)
						{
							// save the content and refresh it
							FlexPackageExplorerContentManager.getInstance().finishOutlineContentEdit(file, fileChildren);
							// The explorer may have been disposed before the async runnable runs,
							// so both the field and the tree are checked.
							if (fFPE != null &&
								!fFPE.getTreeViewer().getTree().isDisposed())
							{
								fFPE.getTreeViewer().refresh(file);
							}
						}
						// now begin a new outline content edit
						FlexPackageExplorerContentManager.getInstance().beginOutlineContentEdit();
					}
				});
			}
			// Cleared after the async work is queued, so a later connect of the same editor is not
			// treated as a repeat.
			fEditor = null;
		}
	}

	@Override
	public void partActivated() 
	{
		// we don't need this
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) 
	{
		// we don't need this
	}

	@Override
	public void mouseUp(MouseEvent e) 
	{
		// ... or this
	}

	@Override
	public void mouseDown(MouseEvent e)
	{
		// when we get notification of the mouseDown, we can assume that the caret offset has changed
		// if we are linking with the editor, select the element for that offset in 
		// the tree
		if ((fFPE != null & fEditor != null) && fFPE.isLinkingEnabled())
		{
			fFPE.selectItemForOffset(fEditor.getInsertionPointOffset());
		}
	}

	@Override
	public void doneTyping(IFlexDocument document) 
	{
		// if we are flagged as being dirty, we can update, otherwise we just set the dirty flag so that 
		// the next time we are notified we will know to update the view
		if (bIsDirty)
		{
			// CSS documents are never refreshed here; their changes arrive through modelChanged.
			if (!(document instanceof CSSDocument))
			{
				IFile file = document.getIFile();
				
				// this will force a content refresh
				fFPE.getViewer().refresh(file);
				
			}
			
			bIsDirty = false;
		}
		else
		{
			bIsDirty = true;
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) 
	{
		// when we get notification to let us know that the selection has changed, we know that the caret has moved
		// if we are linking, update the tree selection.
		if (fEditor != null &&
			event.getSelection() instanceof TextSelection &&
			fFPE.isLinkingEnabled() &&
			fEditor != null &&
			!bIsDirty &&
			((TextSelection)event.getSelection()).getLength() == 0)
		{
			fFPE.selectItemForOffset(fEditor.getInsertionPointOffset());
		}
	}

	@Override
	public void documentAboutToBeChanged(DocumentEvent event) 
	{
		// set the dirty flag at this point
		bIsDirty = true;
	}

	@Override
	public void documentChanged(DocumentEvent event) 
	{
		// get the doneTyping event to handle refreshing the view
		bIsDirty = true;
	}
	
	@Override
	public void modelAboutToBeChanged(DesignModelEvent event)
	{		
	}
	
	@Override
	public void modelChanged(DesignModelEvent event)
	{
		DesignModelEvent.ItemEvent[] items = event.getItems();
		// A set ensures each file is refreshed once even when many items of one model change.
		Set<IFile> changedFiles = new HashSet<IFile>();
		for (DesignModelEvent.ItemEvent item : items)
		{
			IFile changedFile = item.item.getDesignModel().getTextProvider().getFile();

			// Items whose file is null or no longer exists are dropped, so deleted files are not
			// refreshed.
			if (changedFile != null && changedFile.exists())
			{
				changedFiles.add(changedFile);
			}
		}
		
		for (IFile changedFile : changedFiles.toArray(new IFile[0]))
		{
			fFPE.getViewer().refresh(changedFile);
		}

	}
}
