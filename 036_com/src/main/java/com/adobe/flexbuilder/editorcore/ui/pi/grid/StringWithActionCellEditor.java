package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Cell editor with a text field that leaves room for an action image next to it.
 */
@SuppressWarnings("restriction")
public abstract class StringWithActionCellEditor extends GridCellEditor
{
	/** internal text control widget where the user edits the value */
	private Text myTextField;
	
	/** status flags */
	private boolean isSelection = false;
	private boolean isDeleteable = false;
	private boolean isSelectable = false;
	private String textValue ="";
	private boolean valueChanged;
	
	/** Layout For CellEditor */
	private class CellLayout extends Layout 
	{
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int, boolean)
		 */
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) 
		{
			if (wHint != -1 && hHint != -1) 
			{
				return new Point(wHint, hHint);
			}
			
			return myTextField.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite, boolean)
		 */
		protected void layout(Composite composite, boolean flushCache) 
		{
			Rectangle bounds = composite.getClientArea();
			
			Point size = myTextField.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
				
			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
	            if (isCocoa)
	            {
	                myTextField.setBounds(bounds.x + 1, bounds.y + 3, bounds.width - bounds.x - 3, size.y);
	            }
	            else
	            {
	                myTextField.setBounds(bounds.x + 1, bounds.y + (bounds.height - size.y) / 2, bounds.width - bounds.x - 3, size.y);
	            }
			}
			else
			{
			    // Create enough of a border to be able to tell it's in focus.
				myTextField.setBounds(bounds.x + 2, bounds.y + 1, bounds.width - bounds.x - 3, size.y);
			}
		}
	};

	/**
	 * FocusBox creates a replacement control for a Composite. Reason for this is to achieve a 
	 * nice selection border to indicate which cell is being modified.
	 * 
	 */
	private class FocusBox extends Composite
	{
		public FocusBox(Composite p, int style)
		{
			super(p, style);
			addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent theEvent)
				{
					Rectangle clientArea = getClientArea();
					
				    // Don't draw focus on Mac. 
				    if (!Platform.getOS().equals(Platform.OS_MACOSX))
					{
				        theEvent.gc.drawRectangle(clientArea.x, clientArea.y, 
				                                  clientArea.width - 1, clientArea.height - 1);
					}
				}
			});
		}
		
	    /*
	     * (non-Javadoc)
	     * @see org.eclipse.swt.widgets.Control#setBounds(org.eclipse.swt.graphics.Rectangle)
	     */
		public void setBounds(Rectangle inBounds)
		{
			// Make room for the button
			Image i = getActionImage();

			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
	            if (isCocoa)
	            {
	                inBounds.x -= 4;
	                inBounds.width += 2 - i.getBounds().width;
	                inBounds.y -= 5;
	                inBounds.height += 9;
	            }
	            else
	            {
	                inBounds.x -= 6;
	                inBounds.width += 8 - (i.getBounds().width + 6);
	                inBounds.y -= 5;
	                inBounds.height += 9;
	            }
			}
			else
			{
				inBounds.width -= i.getBounds().width + 1;
				// An extra pixel is added to encompass the border that is drawn.
				inBounds.height += 1;
			}
			
			super.setBounds(inBounds);
			
			// Trigger the layout of edit control that lives inside this composite
			layout();
		}
	}
	
	protected abstract Image getActionImage();

    /**
     * Default StringWithActionCellEditor constructor
	 * 
	 * @param parent The SWT control under which this control is sited.
	 * @param inTraverser the input traverser class
	 * @param inSetFocusListener the input listener that is used to activate the editor 
     */
    public StringWithActionCellEditor(Composite parent, TraverseListener inTraverser, Listener inSetFocusListener)
    {
        super(parent, inTraverser, inSetFocusListener);
    }

	/**
	 * Checks to see if the content of the text widget is deletable.
	 * Fires an event for the traverser to know to change the state of the delete menu command.
	 */
	private void checkDeleteable()
	{
		boolean oldIsDeleteable = isDeleteable;
		isDeleteable = isDeleteEnabled();
		if (oldIsDeleteable != isDeleteable)
			fireEnablementChanged(DELETE);
	}
	
	/**
	 * Checks to see if the content of the text widget is selectable.
	 * Fires an event for the traverser to know to change the state of the 
	 * select all menu command.
	 */
	private void checkSelectable()
	{
		boolean oldIsSelectable = isSelectable;
		isSelectable = isSelectAllEnabled();
		if (oldIsSelectable != isSelectable)
			fireEnablementChanged(SELECT_ALL);
	}
	
	/**
	 * Checks to see if the content of the text widget is copyable or cuttable.
	 * Fires an event for the traverser to know to change the state of the copy 
	 * and cut menu commands.
	 */
	private void checkSelection()
	{
		boolean oldIsSelection = isSelection;
		isSelection = myTextField.getSelectionCount() > 0;
			
		if (oldIsSelection != isSelection)
		{
			fireEnablementChanged(COPY);
			fireEnablementChanged(CUT);
		}
	}
	
	/** 
	 * Create contained components for CellEditor and return that.
	 */
	protected Control createControl(Composite inParent) 
	{
		FocusBox	theEditor = new FocusBox(inParent, getStyle());
		theEditor.setLayout(new CellLayout());
        
		int textStyle = SWT.LEFT;
        if(Platform.getOS().equals(Platform.OS_MACOSX))
            textStyle |= SWT.BORDER;
        
	    myTextField = new Text(theEditor, textStyle);
	
	    // We need this to handle key penetration from the tree in MacOS
	    setEditControl(myTextField);
		
	    // When we hit return the editor should close and its value should be done.
		myTextField.addSelectionListener(
			new SelectionAdapter()
			{
				public void widgetDefaultSelected(SelectionEvent e)
				{
					handleDefaultSelection(e);
				}
			}
		);
		
	    /* Add a key listener. if the user hits return kick out. */
		myTextField.addKeyListener
	    (
	        new KeyAdapter()
	        {
	            public void keyPressed(KeyEvent e)
	            {
	                keyReleaseOccured(e);
	                
	                // The above handler can dispose the control and this callback is executed
	                // after that. So we need to check if the editor is still alive 
	                // otherwise exceptions will be thrown and cause the pressed keys to be ignored
	                if (getControl() == null || getControl().isDisposed())
	                {
	                    return;
	                }
	                
	                // Notify listeners if the selection has changed
	                checkSelection();
	                // Also check at this point if the contents are deleteable
	                checkDeleteable();
	                // Also check if the contents is selectable
	                checkSelectable();
	            }
	        }
	    );
	    // The mouse listener is added for mouse selection
	    myTextField.addMouseListener(new MouseAdapter()
	    {
	        public void mouseUp(MouseEvent e)
	        {
	            checkSelection();
	            checkDeleteable();
	            checkSelectable();
	        }
	    }); 
	    /* Add a focus listener. If the focus is lost kick out. */
	    myTextField.addFocusListener(
	    	new FocusAdapter()
			{
	    		
	    	/**
	    	 * @see FocusListener#focusGained
	    	 */
		    @Override
			public void focusGained(FocusEvent e) 
			{
		        // Reset the change flag and remember the text on gaining focus
			    valueChanged=false;
			    textValue=myTextField.getText();
			}
			@Override
			/**
			 * @see FocusListener#focusLost
			 */
			public void focusLost(FocusEvent e) 
			{
				String newTextValue=myTextField.getText();
			
		        // Check if the values are different and set the flag correspondingly
				if(!textValue.equals(newTextValue))
					valueChanged=true;
				
				StringWithActionCellEditor.this.focusLost();
			}
		});
	    myTextField.setFont(inParent.getFont());
	    myTextField.setBackground(inParent.getBackground());
	    myTextField.setText("");
		return theEditor;
	}
	
	/** 
	 * Called by focusLost()
	 */
	@Override
	protected void focusLost()
	{
		if(isActivated())
		{
	        // apply the value to the model if the flag is set based on change in focus; 
			if(valueChanged)
				fireApplyEditorValue();
			deactivate();
		}
	}
	
	/*
	 * (Non-peerdoc)
	 * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
	 */
	protected Object doGetValue() 
	{
		return myTextField.getText();
	}
	
	/*
	 * (Non-peerdoc)
	 * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
	 */		
	@Override
	protected void doSetFocus() 
	{
	     super.doSetFocus();
	     
	     // Give the text field the focus and select all the characters.
	     if(myTextField!=null)
	     {
	         myTextField.setFocus();

	      	 myTextField.selectAll();
	         this.checkSelection();
	         this.checkDeleteable();
	         this.checkSelectable();
	     }
	}
	
	/*
	 * (Non-peerdoc)
	 * @see org.eclipse.jface.viewers.CellEditor#doSetValue(java.lang.Object)
	 */
	protected void doSetValue(Object value) 
	{
		Assert.isTrue(myTextField != null && (value instanceof String));
		myTextField.setText((String) value);
	}
	/*
	 * (Non-peerdoc)
	 * @see org.eclipse.jface.viewers.CellEditor#getLayoutData()
	 */		
	@Override
	public LayoutData getLayoutData() 
	{
		LayoutData result = new LayoutData();
		result.minimumWidth = 1;
		return result;
	}
	
	/**
	 * This implementation of the <code>GridCellEditor</code>
	 * framework method applies the changes to the tree.
	 */
	protected void handleDefaultSelection(SelectionEvent event) 
	{
		fireApplyEditorValue();
		deactivate();
	}
	
	public boolean isCopyEnabled() 
	{
		if (myTextField != null && !myTextField.isDisposed()) 
		{
			if (myTextField.getSelectionCount() > 0)
				return true;
			return false;
		}
		return false;
	}
	
	public boolean isCutEnabled() 
	{
		if (myTextField != null && !myTextField.isDisposed()) 
		{
			if (myTextField.getSelectionCount() > 0)
				return true;
			return false;
		}
		return false;
	}
	
	public boolean isDeleteEnabled() 
	{
		if (myTextField != null && !myTextField.isDisposed()) 
		{
			// return true if there is a selection or the cursor is before the end of the text
			if (myTextField.getSelectionCount() > 0 ||
				myTextField.getCaretPosition() < myTextField.getCharCount())
				return true;
			return false;
		}
		return false;
	}
	
	public boolean isPasteEnabled() 
	{
		if (myTextField != null && !myTextField.isDisposed()) 
			return true;
		return false;
	}
	
	public boolean isSaveAllEnabled() 
	{
		if (myTextField != null && !myTextField.isDisposed()) 
			return true;
		return false;
	}
	
	public boolean isSelectAllEnabled() 
	{
		if (myTextField != null && !myTextField.isDisposed()) 
		{
			// return true if there is any text
			if (myTextField.getCharCount() > 0)
				return true;
			return false;
		}
		return false;
	}
	
	/**
	 * This implementation of the <code>CellEditor</code>
	 * framework method handles some keys specially.
	 * <code>SWT.CR</code> is handled as selection event and the rest are handled
	 * by super class.
	 */
	protected void keyReleaseOccured(KeyEvent keyEvent) 
	{
		if (keyEvent.character == '\r') 
		{ // Return key
			if (myTextField != null &&
				!myTextField.isDisposed() &&
				(myTextField.getStyle() & SWT.MULTI) != 0) 
            {
                if ((keyEvent.stateMask & SWT.CTRL) != 0) 
                {
                    super.keyReleaseOccured(keyEvent);
                }
            }
            // Handle the MacOS keypad return key
            else if (Platform.getOS().equals(Platform.OS_MACOSX) && keyEvent.keyCode == SWT.KEYPAD_CR) 
            {
                super.keyReleaseOccured(keyEvent);   
            }
            return;    // don't call super.keyReleaseOccured(keyEvent)
        }
        else
        {
        	if (keyEvent.character == '\u0001' && !myTextField.isDisposed())
        	{
        		myTextField.selectAll();
        	}
	        super.keyReleaseOccured(keyEvent);
        }
    }
    
    public void performCopy() 
	{
		myTextField.copy();
	}
	
	public void performCut() 
	{
		myTextField.cut();
		this.checkSelection();
		this.checkDeleteable();
		this.checkSelectable();
	}
	
	public void performDelete() 
	{
		if (myTextField.getSelectionCount() > 0)
				myTextField.insert("");
		else
		{
			int pos = myTextField.getCaretPosition();
			if (pos < myTextField.getCharCount())
			{
				myTextField.setSelection(pos, pos + 1);
				myTextField.insert("");
			}
		}
		this.checkSelection();
		this.checkDeleteable();
		this.checkSelectable();
	}
	
	public void performPaste() 
	{
		myTextField.paste();
		this.checkSelection();
		this.checkDeleteable();
		this.checkSelectable();
	}
	
	/**
	 * Implementation method for Select All operation (Ctrl+A)
	 *
	 */
	public void performSelectAll() 
	{
		myTextField.selectAll();
		this.checkSelection();
		this.checkDeleteable();
	}
	
	public Text getMyTextField() {
		return myTextField;
	}


}
