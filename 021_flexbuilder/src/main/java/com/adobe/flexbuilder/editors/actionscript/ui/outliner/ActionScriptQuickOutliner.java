/*
 * Pops up a resizable quick-outline shell over an editor. A text field on top filters a tree of
 * ActionScript outline elements, and picking an element reveals its offset and length in the code
 * view and closes the shell. Typing letters swaps between TypingFilter and ResetFilter, which also
 * set each element's isVisible flag that selectFirstItem later reads. Typing a number instead
 * replaces the content provider with LineDataProvider to show a single line. The constructor
 * builds the widgets; open() must then be called to place the shell and run the event loop until
 * it closes.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.outliner;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.ui.outliner.DefaultFlexLabelProvider;
import com.adobe.flexide.editorcore.ui.outliner.TreeElement;

import java.util.Iterator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;

public class ActionScriptQuickOutliner {
	/**
	 * Fixed shell height in pixels; open() also uses it to lift the shell so that its bottom edge
	 * sits at the editor's vertical middle.
	 */
	private static final int TREE_HEIGHT = 300;
	
	Text fText;	
	TreeViewer fViewer;
	TypingFilter fFilter;
	ResetFilter fResetFilter;
	Shell fShell;	
	private int fMinimumWidth;
	protected boolean fMouseOut;
	
	protected final boolean fLineNumberMode = false;
	
	/**
	 * Flat content provider for line-jump mode: the input is the typed Integer, and the result is
	 * at most one element for that line, with no children.
	 */
	private class LineDataProvider implements ITreeContentProvider{
		private IDocument fDocument = null;
		
		public LineDataProvider(IDocument document){
			fDocument = document;
		}
		
	    public Object[] getChildren(Object parentElement) {
	        return new Object[0];
	    }
	    
	    public Object getParent(Object element) {
	        return null;
	    }
	    
	    public boolean hasChildren(Object element) {
	        return false;
	    }
	    
	    public Object[] getElements(Object inputElement) {
	    	
	        if(inputElement instanceof Integer){
	        	try {
	        		// The typed number is one-based, so typing 12 reads the line at index 11; a
	        		// number that fails the bound check, or whose lookup throws
	        		// BadLocationException, gives an empty tree.
	        		int intValue = ((Integer)inputElement).intValue()-1;
	        		if(intValue >= 0 && intValue < fDocument.getLength()){
	        			IRegion region = fDocument.getLineInformation(intValue);
	        			ActionScriptTreeElement element = new ActionScriptTreeElement("lineData");
	        			element.offset = region.getOffset();
	        			// Zero length makes the editor place the caret at the start of the line
	        			// instead of selecting text.
	        			element.length = 0;
	        			element.text 
	        	        	= fDocument.get(region.getOffset(), region.getLength()).trim();
	        			element.type = ActionScriptTreeElement.OTHER;
	        			return new Object[] {element};
	        		}
				} catch (BadLocationException e) {
				}
	        }
	        
			return new Object[]{};

	    }
	    
	    public void dispose() {
	    }
	    
	    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	    }

	}
	
	
	/**
	 * Filter used while the text field holds text: containers, classes and interfaces always stay,
	 * and other elements stay only when their text starts with the typed text, ignoring case.
	 */
	private class TypingFilter extends ViewerFilter{
	    public boolean select(Viewer viewer, Object parentElement, Object element) {
	        if(element instanceof ActionScriptTreeElement){
	        	ActionScriptTreeElement elm = (ActionScriptTreeElement)element;
	        	if(elm.isContainer){
	        		return true;
	        	}else if(elm.type==ActionScriptTreeElement.CLASS
	        			||elm.type==ActionScriptTreeElement.INTERFACE){
					return true;
	        	}else if(elm.text.toLowerCase().startsWith(fText.getText().toLowerCase())){
					return true;
				}else{
					// Rejected elements are marked invisible so that getFirstSelection, which
					// walks the model rather than the tree items, skips them.
					elm.isVisible = false;
				}

	        }
	        return false;
	    }
	}
	
	/**
	 * Installed when the text field is empty; it accepts every ActionScriptTreeElement and sets
	 * isVisible back to true.
	 */
	private class ResetFilter extends ViewerFilter{
	    public boolean select(Viewer viewer, Object parentElement, Object element) {
	        if(element instanceof ActionScriptTreeElement){
	        	ActionScriptTreeElement elm = (ActionScriptTreeElement)element;
	        	elm.isVisible = true;
	        	return true;
	        }
	        return false;
	    }
	}
	AbstractFlexEditor fEditor;
	
	/**
	 * Both places that create this provider turn off import display, so imports never appear in
	 * the quick outline.
	 */
	private ActionScriptContentProvider fActionScriptContentProvider;
		
	/**
	 * Creates a new ActionScriptQuickOutliner.
	 * @param parentShell the shell used to parent the outliner's shell
	 * @param editor the editor whose document is outlined
	 */ 
	public ActionScriptQuickOutliner( Shell parentShell, AbstractFlexEditor editor)
	{
		// The shell is a child of parentShell; its single-column layout holds the text field, a
		// separator and the tree, in that order.
		fShell = new Shell( parentShell, SWT.BORDER | SWT.RESIZE );
		fEditor = editor;
		
		GridLayout mainLayout = new GridLayout();
		mainLayout.marginHeight = 10;
		mainLayout.marginWidth = 10;
		mainLayout.numColumns = 1;
		
		fShell.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fShell.setLayout(mainLayout);
		

        Color yellow = new Color(null, new RGB(255, 255, 225));
        fShell.addListener(27, new Listener() {
            public void handleEvent(Event e) {
                fShell.close();
            }
        });
        fShell.setBackground(yellow);

        fShell.addControlListener(new ControlListener() {
            public void controlMoved(ControlEvent e) {
            }

            // Keeps the tree filling the whole client area whenever the shell is resized.
            public void controlResized(ControlEvent e) {
                Rectangle shellSize = fShell.getClientArea();
                fViewer.getTree().setSize(shellSize.width, shellSize.height);
            }
        });
		this.fText = new Text(fShell,SWT.NONE);
		fText.setLayoutData(new GridData(SWT.FILL,SWT.LEFT, true, false));
		fText.setBackground(yellow);
		fText.addKeyListener(new KeyListener() {
			// Records whether TypingFilter, rather than ResetFilter, is on the viewer, so the
			// filters are swapped only on the first character typed after the field was empty.
			private boolean fHasFilter;
			// The checks below are not exclusive. A digit also passes the letter-or-digit check,
			// so CASE 4 runs after CASE 3 on the same key unless CASE 3 showed a line.
			public void keyReleased(KeyEvent e) {
				//CASE 1: check for arrow up/down
				if(e.keyCode==SWT.ARROW_DOWN || e.keyCode==SWT.ARROW_UP){
					// Arrow keys hand focus to the tree so the user can move through the results;
					// the tree's own key listener then handles Enter.
					fViewer.getTree().setFocus();
					e.doit = false;
					return;
				}

				//CASE 2: check for enter pressed
				if(e.keyCode==SWT.CR){
		            // Enter reveals the first selected element in the editor and then closes the
		            // outliner; with no selection nothing happens.
		            ISelection selection = fViewer.getSelection();
		            if(selection.isEmpty()){
		               //nothing selected 
		            }else{
		            	if(selection!=null && selection instanceof StructuredSelection){
		            		StructuredSelection ss = (StructuredSelection)selection;
		            		Object s = ss.getFirstElement();
		            		if(s instanceof ActionScriptTreeElement){
		            			ActionScriptTreeElement elm =
		            				(ActionScriptTreeElement)s;
		            			fEditor.selectAndRevealInCodeView(elm.offset, elm.length);
		            			closeDialog();
		            		}
		            	}
		            }                    
				}			

				//CASE 3: check for numbers
				if(Character.isDigit(e.character)){
					try{
						int number = Integer.parseInt(fText.getText());
						fViewer.getTree().setRedraw(false);
						// Swapping the content provider replaces the outline with the line view.
						// CASE 4 restores the outline provider before it filters again.
						fViewer.setContentProvider(new LineDataProvider(EditorUtility.getActiveDocument()));
						fViewer.setInput(new Integer(number));
						fViewer.getTree().setRedraw(true);
						// Returning here keeps CASE 4 from re-filtering and replacing the line
						// view.
						selectFirstItem();
						return;
					}catch(NumberFormatException exc){
						//do nothing
						this.toString();
					}
				}
				
				//CASE 4: check for characters
				if(Character.isJavaLetterOrDigit(e.character) || e.character==SWT.BS){
					// Leaving line mode: the editor's document is set as input again, and a fresh
					// outline provider replaces LineDataProvider.
					if(fViewer.getContentProvider() instanceof LineDataProvider){
						fViewer.setInput(fEditor.getCurrentActiveDocument());
						fActionScriptContentProvider = new ActionScriptContentProvider();
						fActionScriptContentProvider.setDisplayImports(false);
						fViewer.setContentProvider(fActionScriptContentProvider);
					}
					// Empty field, for example after Backspace clears it: all elements are shown
					// again, and the element around the caret is selected, falling back to the
					// first element.
					if(fText.getText().length()==0){
						fViewer.getTree().setRedraw(false);
						fViewer.removeFilter(fFilter);
						fViewer.addFilter(fResetFilter);
						fHasFilter = false;
						fViewer.refresh();
						fViewer.expandAll();
						fViewer.getTree().setRedraw(true);
						if(!selectItemForOffset(fEditor.getInsertionPointOffset())){
							selectFirstItem();
						}
						return;
					}
					// Redraw is held off during refresh and expandAll so that the tree repaints
					// once.
					fViewer.getTree().setRedraw(false);
					if(!fHasFilter){
						fViewer.removeFilter(fResetFilter);
						fViewer.addFilter(fFilter);
						fHasFilter = true;
					}
					fViewer.refresh();
					fViewer.expandAll();
					fViewer.getTree().setRedraw(true);
					selectFirstItem();
				}
				

			}

			public void keyPressed(KeyEvent e) {
				
			}
			
		});

        Label label= new Label(fShell, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd= new GridData();
        gd.horizontalAlignment= GridData.FILL;
        gd.verticalAlignment= GridData.BEGINNING;
        gd.heightHint= 1;
        gd.horizontalSpan= 1;
        label.setLayoutData(gd);

		fFilter = new TypingFilter();
		fResetFilter = new ResetFilter();

		this.fViewer = new TreeViewer(fShell,SWT.FLAT|SWT.V_SCROLL);
	    fViewer.getTree().setBackground(yellow);
	    fViewer.setLabelProvider(new DefaultFlexLabelProvider());
	    fActionScriptContentProvider = new ActionScriptContentProvider();
	    fActionScriptContentProvider.setDisplayImports(false);
		fViewer.setContentProvider(fActionScriptContentProvider);
		fViewer.setInput(editor.getCurrentActiveDocument());
		// DocumentOrderSorter reorders the model's children lists, and getFirstSelection and
		// getSelectionForOffset walk them in that order.
		fViewer.setSorter(new DocumentOrderSorter());
		fViewer.expandAll();
	    fViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	    
	    // Enter inside the tree reveals the selected element and closes the shell, as Enter in the
	    // text field does.
	    fViewer.getTree().addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e) {
				if(e.keyCode==SWT.CR){
		            ISelection selection = fViewer.getSelection();
		            if(selection!=null && selection instanceof StructuredSelection){
		            	StructuredSelection ss = (StructuredSelection)selection;
		            	Object s = ss.getFirstElement();
		            	if(s instanceof ActionScriptTreeElement){
		            		ActionScriptTreeElement elm =
		            			(ActionScriptTreeElement)s;
		            		fEditor.selectAndRevealInCodeView(elm.offset, elm.length);
		            		fShell.close();
		            	}
		            }                    
				}
			}	    	
	    });
	    
	    // Double-click accepts any TreeElement, reveals its offset and length, and closes the
	    // dialog.
	    fViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				Object data = 
					((StructuredSelection)event.getSelection()).getFirstElement();
				if(data instanceof TreeElement){
					TreeElement elm = (TreeElement) data;
					fEditor.selectAndRevealInCodeView(elm.offset, elm.length);
					closeDialog();				
				}
			}
		});
	    yellow.dispose();
	}
	

	/**
	 * Searches the top-level tree items in order and selects the first outline element whose range
	 * contains offset. It returns false when none does, so the caller can fall back to
	 * selectFirstItem.
	 */
	boolean selectItemForOffset(int offset){
        TreeItem[] items = (fViewer.getTree()).getItems();
        for (int i = 0; i < items.length; i++) {
            Object data = items[i].getData();
            if(data instanceof ActionScriptTreeElement){
            	StructuredSelection selection = getSelectionForOffset((ActionScriptTreeElement)data,offset);
                if(selection!=null){
                	fViewer.setSelection(selection);
                	return true;
                }
            }
            
        }
		return false;
	}
	
	/**
	 * Depth-first search that checks an element before its children, so a class covering the
	 * offset is returned rather than a member inside it. Position.includes accepts offsets up to
	 * but not including offset plus length, so an element at 100 with length 20 matches 100
	 * through 119. Elements with a negative offset or length are skipped together with their
	 * children.
	 */
	private StructuredSelection getSelectionForOffset(ActionScriptTreeElement elem, int offset){
		if(!(elem.offset<0 || elem.length<0)){
    		Position pos = new Position(elem.offset,elem.length);
			if(pos.includes(offset)){
    			return new StructuredSelection(elem);
    		}
    		Iterator it = elem.children.iterator();
    		while(it.hasNext()){
    			StructuredSelection selection = getSelectionForOffset((ActionScriptTreeElement)it.next(),offset);
    			if(selection!=null)
    				return selection;
    		}
		}
		return null;
	}
	
	/**
	 * Open the dialog.
	 */
	public void open() {
		// Both measured dimensions are overwritten below: the height becomes TREE_HEIGHT and the
		// width 400, raised to fMinimumWidth when that is larger.
		Point treeSize = this.fViewer.getTree().computeSize(SWT.DEFAULT, SWT.DEFAULT, false);
        treeSize.y = TREE_HEIGHT;
        Rectangle screenSize = this.fShell.getDisplay().getBounds();
        
        StyledText styledText = fEditor.getStyledText();
        Point point = styledText.toDisplay(styledText.getLocation());
        Rectangle editorSize = styledText.getBounds();
        point.toString();
        // The display bounds are narrowed to the editor's text widget, so the centering below is
        // relative to the editor, not the screen.
        screenSize.height = editorSize.height;
        screenSize.width = editorSize.width;
        screenSize.x += point.x;
        screenSize.y += point.y;
        // Example: a text widget at y 200 that is 800 high gives y = 200 + 400 - 300 = 300, so the
        // 300-pixel shell ends at y 600, the editor's middle. x centers the shell's width in the
        // same way.
        int y = screenSize.y + (screenSize.height / 2) - treeSize.y;
        treeSize.x = 400;
        if(treeSize.x<fMinimumWidth)
        	treeSize.x = fMinimumWidth;
        int x = ( screenSize.width / 2) - (treeSize.x/ 2) + screenSize.x;
        this.fShell.setBounds(x, y, treeSize.x+5, treeSize.y);
		this.fShell.open();
		this.fText.setFocus();
		
		Display display = this.fShell.getDisplay();
		
		// Runs a nested event loop, so open() returns only once the shell is disposed or hidden,
		// for example by closeDialog or by Enter in the tree.
		while( !this.fShell.isDisposed() && this.fShell.isVisible() ) {
			if( !display.readAndDispatch() ) {
				display.sleep();
			}
		}
	}
	
	/**
	 * Sets the minimum width of the dialog.
	 * @param minimumWidth the minimum width in pixels.
	 */
	public void setMinimumWidth( int minimumWidth ) {
		// A negative width raises an SWT invalid-argument error and leaves the old value; zero is
		// accepted. open() uses the value only when it exceeds 400.
		if( minimumWidth < 0 ) {
			SWT.error( SWT.ERROR_INVALID_ARGUMENT );
		}
		else {
			this.fMinimumWidth = minimumWidth;
		}
	}

	/**
	 * Returns the minimum width of the dialog.
	 * @return the minimum width of the dialog in pixels.
	 */
	public int getMinimumWidth() {
		return this.fMinimumWidth;
	}
	
	/**
	 * Selects the first visible leaf under the first top-level item that holds an outline element.
	 * Later top-level items are not searched, so if that item has no visible leaf, nothing is
	 * selected.
	 */
	void selectFirstItem() {
        TreeItem[] items = (fViewer.getTree()).getItems();
        for (int i = 0; i < items.length; i++) {
            Object data = items[i].getData();
            if(data instanceof ActionScriptTreeElement){
            	StructuredSelection selection = getFirstSelection((ActionScriptTreeElement)data);
                if(selection!=null)
                	fViewer.setSelection(selection);
                return;
            }
        }
	}
	
	/**
	 * Containers, classes and interfaces are never selected themselves. Their children are
	 * searched in list order, and the first leaf still marked visible by the filters is chosen.
	 */
	private StructuredSelection getFirstSelection(ActionScriptTreeElement elem){
		if(elem.isContainer || elem.type==ActionScriptTreeElement.CLASS||elem.type==ActionScriptTreeElement.INTERFACE){
			Iterator it = elem.children.iterator();
			while(it.hasNext()){
				StructuredSelection selection = getFirstSelection((ActionScriptTreeElement)it.next());
				if(selection!=null)
					return selection;
			}
		}else{
			if(elem.isVisible)
				return new StructuredSelection(elem);
		}
		return null;
	}
	/**
	 * Closes this dialog, releases all system resources, and disposes all widgets.
	 */
	void closeDialog() {
		// The disposal checks let this run more than once without touching widgets that are
		// already disposed.
		if( !this.fShell.isDisposed() ) {
			this.fShell.close();
		}
		if( !this.fText.isDisposed() ) {
			this.fText.dispose();
		}
	}
}
