/*
 * Shows a resizable popup outline of the editor's current ActionScript document, with a filter
 * text field in the title area and a tree below it. The tree uses
 * OutlinerActionScriptContentProvider with imports hidden, a document-order sorter and a styled
 * label provider. Typing swaps a prefix filter in for a reset filter: the prefix filter clears the
 * element visibility flag that first-item selection relies on, and the reset filter sets it again.
 * Enter, or a double-click on a tree element, reveals the chosen element's range in the code view
 * and closes the dialog. Clearing the text restores the full tree and selects the element at the
 * editor caret, or else the first selectable one.
 */
package com.adobe.flexide.as.core.ui.outliner;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class QuickActionScriptOutlineDialog extends PopupDialog
{
	/**
	 * Name of the dialog settings section in the plugin's settings, created on first use.
	 */
	private static final String SETTINGS_KEY = "flexide.as.quick.outline.settings"; //$NON-NLS-1$
	private Text fText;
	private TreeViewer fViewer;
	private TypingFilter fFilter;
	private ResetFilter fResetFilter;
	private OutlinerActionScriptContentProvider fActionScriptContentProvider;
	private AbstractFlexEditor fEditor;

	/**
	 * The label is the element text, followed by " - " and the owning type in qualifier style when
	 * one is set; non-ActionScript elements get a null styled string.
	 */
	private class QuickLabelProvider extends DefaultFlexLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider
	{
		public StyledString getStyledText(Object element)
		{
			if( element instanceof ActionScriptTreeElement)
			{
				StyledString ss = new StyledString();
				ss.append(((ActionScriptTreeElement)element).text);
				String description = ((ActionScriptTreeElement)element).owningType;
			    if (description != null)
			    {
			    	ss.append(" - "); //$NON-NLS-1$
			    	ss.append(description, StyledString.QUALIFIER_STYLER);
			    }
				return ss;
			}
			return null;
		}
	}

	/**
	 * Case-insensitive prefix match against the filter text. Containers, classes and interfaces
	 * always pass so that matching members under them stay reachable.
	 */
	private class TypingFilter extends ViewerFilter
	{
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) 
		{
			if(element instanceof ActionScriptTreeElement)
			{
				ActionScriptTreeElement elm = (ActionScriptTreeElement)element;
				if(elm.isContainer)
				{		
					return true;
				}
				// Class and interface elements always pass, like containers, so their children stay
				// reachable while filtering.
				if(elm.type == ActionScriptTreeElement.CLASS || elm.type == ActionScriptTreeElement.INTERFACE)
				{
					return true;
				}
				// Example: the filter text "GET" matches an element whose sortable text is
				// "getName", but not one whose sortable text is "targetName".
				if (elm.getSortableText().toLowerCase().startsWith(fText.getText().toLowerCase()))
				{
					return true;
				}
				// Rejected elements are marked invisible so that getFirstSelection skips them.
				elm.isVisible = false;
			}
			return false;
		}
	}
	
	/**
	 * Accepts every ActionScript element and marks it visible again, undoing the flags left by
	 * TypingFilter.
	 */
	private class ResetFilter extends ViewerFilter
	{
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) 
		{
			if(element instanceof ActionScriptTreeElement)
			{
				((ActionScriptTreeElement)element).isVisible = true;
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Flipped by the MOD1+o key, which then reloads the tree input.
	 */
	private boolean fShowInherited = false;
	
	/**
     * Constructor.
     * 
     * <p>Client calls <code>open()</code> to open the dialog.
     * Afterwards <code>close()</code> must be called to ensure
     * clean up of resources.</p>
     * 
     * @param shell the parent shell
     * @param editor the editor part the popup belongs to
     */
	public QuickActionScriptOutlineDialog(Shell shell, AbstractFlexEditor editor)
	{
		// The empty strings are the popup's title and info text.
		super(shell, SWT.RESIZE, true, true, true, true, true, "", "");  //$NON-NLS-1$//$NON-NLS-2$
		fFilter = new TypingFilter();
		fResetFilter = new ResetFilter();
		fEditor = editor;
	}
    
    /*
     * @see PopupDialog#getDefaultSize()
     */
    protected Point getDefaultSize() 
    {
		return new Point(500,400);
	}

    /*
     * @see PopupDialog#setTabOrder(Composite)
     */
    protected void setTabOrder(Composite composite) 
    {
       // Only the tree is in the tab list; focus moves between the text and the tree through the
       // key listeners.
       Control tabOrder[] = {fViewer.getTree()};
       
       composite.setTabList(tabOrder);
	}

    /*
     * @see org.eclipse.jface.dialogs.PopupDialog#getDialogSettings()
     */
    protected IDialogSettings getDialogSettings()
    {
        // Reuses the named section if present, otherwise adds it to the plugin settings so the
        // popup always has a section to use.
        IDialogSettings settings = ASCorePlugin.getDefault().getDialogSettings().getSection(SETTINGS_KEY);

        if (settings == null)
        	settings = ASCorePlugin.getDefault().getDialogSettings().addNewSection(SETTINGS_KEY);

        return settings;
    }

    // The filter text gets the initial focus.
    protected Control getFocusControl()
    {
        return fText;
    }
        
    public boolean close()
	{
    	// The filter text is disposed before the popup closes; the key listener checks isDisposed
    	// because close can run in the middle of a key event.
    	fText.dispose();
    	return super.close();
	}
    /*
     * @see PopupDialog#createTitleControl(Composite)
     */
	protected Control createTitleControl(Composite parent) {
		fText = new Text(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
        gd.horizontalIndent = 5;
        fText.setLayoutData(gd);

		// The listener's fHasFilter field records which filter is installed, so the filters are
		// only swapped when the mode changes.
		fText.addKeyListener(new KeyListener(){

			private boolean fHasFilter;

			public void keyReleased(KeyEvent e) 
			{
				if(!fViewer.getTree().isDisposed() && !fText.isDisposed())
				{
					// Arrow keys and Tab move focus into the tree and cancel the key.
					if(e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.TAB)
					{
						fViewer.getTree().setFocus();
						e.doit=false;
						return;
					}
					else
					{
						if(e.keyCode == SWT.CR)
						{
							ISelection selection = fViewer.getSelection();
							// With nothing selected, Enter falls back to the first top-level tree
							// item.
							if(selection.isEmpty() && fViewer.getTree().getItemCount() > 0)
							{
								selection = new StructuredSelection(fViewer.getTree().getItem(0).getData());
							}
							if (selection instanceof StructuredSelection)
							{
								Object element = ((StructuredSelection)selection).getFirstElement();
								if(element instanceof ActionScriptTreeElement)
								{
									ActionScriptTreeElement elm = (ActionScriptTreeElement)element;
									fEditor.selectAndRevealInCodeView(elm.offset, elm.length);
									close();
								}
							}
						} 
						// The isDisposed check is needed because the Enter branch above may
						// already have closed the dialog.
						if(!fText.isDisposed() && fText.getText().length() == 0) {
							fViewer.getTree().setRedraw(false);
							fViewer.removeFilter(fFilter);
							fViewer.addFilter(fResetFilter);
							fHasFilter = false;
							fViewer.refresh();
							fViewer.expandAll();
							fViewer.getTree().setRedraw(true);
							// Selects the element whose range contains the editor caret; if none
							// does, it falls back to the first visible leaf.
							if(!selectItemForOffset(fEditor.getInsertionPointOffset()))
								selectFirstItem();
						} else if(CMFactory.getASIdentifierAnalyzer().isValidIdentifierPart(e.character) || e.character == 8){
							// Identifier characters and the backspace character refilter the tree;
							// other keys leave the filter as it is. Redraw is turned off during
							// refresh and expandAll to avoid flicker.
							fViewer.getTree().setRedraw(false);
							if(!fHasFilter)
							{
								fViewer.removeFilter(fResetFilter);
								fViewer.addFilter(fFilter);
								fHasFilter =true;
							}
							fViewer.refresh();
							fViewer.expandAll();
							fViewer.getTree().setRedraw(true);
							selectFirstItem();
						}
					}
				}
			}

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
			 */
			public void keyPressed(KeyEvent e) {
				// MOD1+o is consumed here and toggles fShowInherited before the input is reloaded.
				if(e.stateMask == SWT.MOD1 && e.character == 'o')
				{
					e.doit=false;
					fShowInherited = !fShowInherited;
					switchView();
					return;
				}
				
			}
		});
	    return parent;
	}
    
    /**
     * Setting the input again makes the content provider rebuild the outline from the editor's
     * active document, and the tree is then fully expanded.
     */
    private void switchView()
    {
    	fViewer.setInput(fEditor.getCurrentActiveDocument());
		fViewer.expandAll();
    }
	/*
     * @see PopupDialog#createDialogArea(Composite)
     */
	protected Control createDialogArea(Composite parent) {

		fViewer = new TreeViewer(parent, 0x800000 | SWT.V_SCROLL );
		fViewer.setLabelProvider( new DelegatingStyledCellLabelProvider(new QuickLabelProvider()));
		fActionScriptContentProvider = new OutlinerActionScriptContentProvider();
		// Imports are hidden, so the quick outline shows only the package and its members.
		fActionScriptContentProvider.setDisplayImports(false);
		fViewer.setContentProvider(fActionScriptContentProvider);
		fViewer.setSorter(new DocumentOrderSorter());
		switchView();
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		fViewer.getTree().setLayoutData(gd);
		fViewer.getTree().addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e) 
			{
				if(e.keyCode == SWT.CR)
				{
					ISelection selection = fViewer.getSelection();
					// Unlike the text field's Enter handling, an empty selection here does
					// nothing.
					if(selection != null && selection instanceof StructuredSelection)
					{
						Object element = ((StructuredSelection)selection).getFirstElement();
						if(element instanceof ActionScriptTreeElement)
						{
							ActionScriptTreeElement elm = (ActionScriptTreeElement)element;
							fEditor.selectAndRevealInCodeView(elm.offset, elm.length);
							close();
						}
					}
				}
				else if(e.keyCode == SWT.TAB)
				{
					fText.setFocus();
					e.doit=false;
					return;
				}
			}						
		});
		// A double-click reveals any TreeElement's range, not only ActionScript elements, and
		// closes the dialog.
		fViewer.addDoubleClickListener(new IDoubleClickListener()
		{
			public void doubleClick(DoubleClickEvent event) {
				StructuredSelection selection = (StructuredSelection)event.getSelection();
				Object element = selection.getFirstElement();
				if(element instanceof TreeElement)
				{
					TreeElement elm = (TreeElement)element;
					fEditor.selectAndRevealInCodeView(elm.offset,elm.length);
					close();
				}
			}	
		});		
		
		return parent;
	}
	
	/**
	 * Searches each top-level item depth-first, and the first element whose range contains the
	 * offset is selected. Returns false if no element matches.
	 */
	boolean selectItemForOffset(int offset)
	{
		TreeItem[] items = fViewer.getTree().getItems();
		for(int i=0;i<items.length;i++)
		{
			Object element = items[i].getData();
			if(element instanceof ActionScriptTreeElement)
			{
				StructuredSelection selection = getSelectionForOffset((ActionScriptTreeElement)element,offset);
				if(selection != null)
				{
					fViewer.setSelection(selection);
					return true;
				}
			}
		}
		return false;
	}
	
	/*
	* @see org.eclipse.jface.dialogs.PopupDialog#getDefaultLocation(org.eclipse.swt.graphics.Point)
	*/
	protected Point getDefaultLocation(Point initialSize) 
	{
		// The popup goes on the parent shell's monitor, falling back to the primary monitor when
		// there is no shell.
		Composite shell= getParentShell();

		Monitor monitor= getParentShell().getDisplay().getPrimaryMonitor();
		if (shell != null)
		    monitor = shell.getMonitor();

		Rectangle monitorBounds= monitor.getClientArea();
		Point centerPoint;
		if (shell != null)
		    centerPoint= Geometry.centerPoint(shell.getBounds());
		else
		    centerPoint= Geometry.centerPoint(monitorBounds);

		// The left edge is centre.x - width/3, and the top is centre.y - height/2 clamped to the
		// monitor's client area. Example: a 500x400 popup with the shell centred at (800,500) on a
		// client area with y 0 and height 1000 gives x = 800-166 = 634 and y = max(0, min(300,
		// 600)) = 300.
		return new Point(centerPoint.x - initialSize.x/3, Math.max(monitorBounds.y, Math.min(centerPoint.y - (2 * initialSize.y)/4 , monitorBounds.y + monitorBounds.height - initialSize.y)));
	}
	
	/**
	 * A negative offset or length prunes this element and its whole subtree from the search.
	 */
	private StructuredSelection getSelectionForOffset(ActionScriptTreeElement elem, int offset)
	{
		if(elem.offset < 0 || elem.length < 0)
		{
			return null;
		}
		// Position.includes tests offset <= index < offset+length, so a parent whose range holds
		// the caret is chosen before its children are checked.
		Position pos = new Position(elem.offset,elem.length);
		if(pos.includes(offset))
		{
			return new StructuredSelection(elem);
		}

		// Children are searched in list order, and the first match wins.
		Iterator<TreeElement> iterator = elem.children.iterator();
		StructuredSelection sel;
		while(iterator.hasNext())
		{
			sel = getSelectionForOffset((ActionScriptTreeElement)iterator.next(), offset);
			if(sel != null)
			{
				return sel;
			}
		}
		return null;
	}
	
	/**
	 * Only the first ActionScript item at the top level is considered; if it has no selectable
	 * leaf, the selection is left unchanged.
	 */
	void selectFirstItem()
	{
		TreeItem[] items = fViewer.getTree().getItems(); 
		for(int i=0;i<items.length;i++)
		{
			Object element = items[i].getData();
			if(element instanceof ActionScriptTreeElement)
			{
				StructuredSelection sel = getFirstSelection((ActionScriptTreeElement)element);
				if(sel != null)
				{
					fViewer.setSelection(sel);
				}
				return;
			}
		}
	}
	
	/**
	 * Returns the first visible element that is not a container, class or interface, searching
	 * depth-first, or null if there is none.
	 */
	private StructuredSelection getFirstSelection(ActionScriptTreeElement elem)
	{
		// Containers, classes and interfaces are never chosen themselves; the first visible leaf beneath
		// them is.
		if(elem.isContainer || elem.type == ActionScriptTreeElement.CLASS || elem.type == ActionScriptTreeElement.INTERFACE)
		{
			Iterator<TreeElement> iterator = elem.children.iterator();
			StructuredSelection sel;			
			while(iterator.hasNext())
			{
				sel = getFirstSelection((ActionScriptTreeElement)iterator.next());
				if(sel != null)
				{
					return sel;
				}
			}
		}
		else if (elem.isVisible)
		{
			// A leaf hidden by TypingFilter is skipped and returns null, so the search moves on to
			// the next sibling.
			return new StructuredSelection(elem);
		}
		return null;
	}
}
