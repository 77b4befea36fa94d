/*
 * Edits a plain text property in the properties grid, using one text field inside a bordered box.
 * Enter fires default selection, which applies the value and deactivates the editor, and losing
 * focus commits through the base class. The editor also answers the view's edit actions: copy,
 * cut, paste, delete and select all. After each key press, mouse release or edit action it
 * recomputes cached enablement flags and fires a change only for the flags that flipped.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.Assert;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Text;

public class StringCellEditor extends GridCellEditor 
{
	private Text myTextField;
	// Internal values to record operation availability
	private boolean isSelection = false;
	/**
	 * Together with isSelection, these hold the last reported states; the check methods compare
	 * against them so listeners hear only real changes.
	 */
	private boolean isDeleteable = false;
	private boolean isSelectable = false;
	
	/**
	 * Sizes the text field to nearly fill the box.
	 */
	private class CellLayout extends Layout 
	{
		CellLayout() 
		{
			/** Empty */
		}
		
		protected Point computeSize(Composite inComposite, int inWHint, int inHHint, boolean inChanged)
		{
			// Fixed hints win; otherwise the box's preferred size is the text field's.
			if( inWHint != -1 && inHHint != -1 )
				return new Point( inWHint, inHHint );
				
			return myTextField.computeSize(-1, -1, inChanged);
		}

		protected void layout(Composite inComposite, boolean inChanged)
		{
			Rectangle aCrect = inComposite.getClientArea();
			
			Point aTextSize = myTextField.computeSize(-1, -1, inChanged);
			
			// The text width is the client width minus x minus 3 on both platforms, e.g. 120 at x
			// 0 gives 117. Mac centres the field vertically; elsewhere it sits 2 pixels right and
			// 1 pixel down inside the frame.
			if(Platform.getOS().equals(Platform.OS_MACOSX))
			{
				myTextField.setBounds(aCrect.x + 1, aCrect.y + (aCrect.height - aTextSize.y) / 2, 
											aCrect.width - aCrect.x - 3, aTextSize.y);
			}
			else
			{
				myTextField.setBounds(aCrect.x + 2, aCrect.y + 1, aCrect.width - aCrect.x - 3, aTextSize.y);
			}
		}
	}
	
	private class FocusBox extends Composite
	{
		public FocusBox(Composite inParent, int inStyle)
		{
			super(inParent, inStyle);
			addPaintListener(new PaintListener() {
				
				public void paintControl(PaintEvent inEvent)
				{
					// Width and height minus 1 keep the right and bottom lines of the frame inside
					// the client area.
					Rectangle aSize = getClientArea();	
					
					if (! Platform.getOS().equals(Platform.OS_MACOSX))
						inEvent.gc.drawRectangle(aSize.x, aSize.y, aSize.width - 1, aSize.height - 1);
				}
			});
		}

		/**
		 * Changes the caller's Rectangle in place; Mac grows it left, up and outward, and other
		 * platforms add one pixel of height.
		 */
		public void setBounds(Rectangle inBounds)
		{
			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
				inBounds.x -= 6;
				inBounds.width += 8;
				inBounds.y -= 5;
				inBounds.height += 9;	
			}
			else
			{
				inBounds.height++;
			}			
			super.setBounds(inBounds);
			layout();
		}
	}
	
	public StringCellEditor(Composite inParent, TraverseListener inTraverser)
	{
		super(inParent, inTraverser);
	}
	
	private void checkDeleteable() 
	{
		// Recomputes delete enablement and fires DELETE only when the result differs from the
		// stored value.
		boolean aLastDeleteable = isDeleteable;
		isDeleteable = isDeleteEnabled();
		if (aLastDeleteable != isDeleteable) 
		{
			fireEnablementChanged(DELETE);
		}
	}
	
	private void checkSelectable() 
	{
		boolean aLastSelectable = isSelectable;
		isSelectable = isSelectAllEnabled();
		if (aLastSelectable != isSelectable) 
		{
			fireEnablementChanged(SELECT_ALL);
		}
	}
	
	private void checkSelection()
	{
		boolean aLastSelection = isSelection;
		// Any selection enables both copy and cut, so both are fired when this flag changes.
		isSelection = myTextField.getSelectionCount() > 0;
		if (aLastSelection != isSelection) 
		{
			fireEnablementChanged(COPY);
			fireEnablementChanged(CUT);
		}
	}
	
	protected Control createControl(Composite parent) 
	{
		Composite theEditor = new FocusBox(parent, getStyle());
		
		theEditor.setLayout(new CellLayout());
		
		int aStyle = SWT.LEFT;

		// Mac text fields get a border
		if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
			aStyle |= SWT.BORDER;
		}

		myTextField = new Text(theEditor, aStyle);
		// Adds GridCellEditor's Tab, Escape and Return handling.
		setEditControl(myTextField);
		myTextField.addSelectionListener(new SelectionAdapter() {
	
			public void widgetDefaultSelected(SelectionEvent inEvent) 
			{
				handleDefaultSelection(inEvent);
			}
		});
		
		myTextField.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				// The key handling may end the edit; the flags are rechecked only while the
				// control still exists.
				keyReleaseOccured(e);
				
				if (getControl() == null || getControl().isDisposed())
				{
					return;
				}
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});

		myTextField.addMouseListener(new MouseAdapter() 
		{
			public void mouseUp(MouseEvent e) 
			{
				// Mouse clicks and drags move the caret and selection, so the flags are refreshed
				// on release.
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});
		
		myTextField.addFocusListener(new FocusAdapter() {
			
			public void focusLost(FocusEvent e)
			{
				StringCellEditor.this.focusLost();
			}
		});
		
		myTextField.setFont( parent.getFont() );
		myTextField.setBackground( parent.getBackground() );
		myTextField.setText("");
		
		return theEditor;
	}
	
	protected Object doGetValue()
	{
		return myTextField.getText();
	}

	protected void doSetFocus()
	{
		super.doSetFocus();
		
		if (myTextField != null)
		{
			myTextField.setFocus();
			// Selecting all on focus lets typing replace the whole value; the flags are refreshed
			// because the selection just changed.
			myTextField.selectAll();
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	}
	
	protected void doSetValue(Object inValue)
	{
		// Only String values are accepted; anything else fails the JFace assertion.
		Assert.isTrue(myTextField != null && (inValue instanceof String));
		myTextField.setText((String) inValue);
	}
	
	public LayoutData getLayoutData()
	{
	    LayoutData result = new LayoutData();
	    result.minimumWidth = 1;
	    return result;
	}
	
	protected void handleDefaultSelection(SelectionEvent inEvent)
	{
		fireApplyEditorValue();
		deactivate();
	}
	
	public boolean isCopyEnabled() 
	{
		if (myTextField == null || myTextField.isDisposed()) 
		{
			return false;
		}
		return myTextField.getSelectionCount() > 0;
	}
	
	public boolean isCutEnabled() 
	{
		if (myTextField == null || myTextField.isDisposed())
		{
			return false;
		}
		return myTextField.getSelectionCount() > 0;
	}
	
	public boolean isDeleteEnabled() 
	{
		if (myTextField == null || myTextField.isDisposed()) 
		{
			return false;
		}
		
		// Delete works on a selection or, without one, on the character after the caret; e.g. with
		// no selection, caret 4 in a 4-character text disables it.
		return (myTextField.getSelectionCount() > 0 || myTextField.getCaretPosition() < myTextField.getCharCount());
	}
	
	public boolean isPasteEnabled() 
	{
		if (myTextField == null || myTextField.isDisposed())
		{
			return false;
		}
		return true;
	}
	
	public boolean isSaveAllEnabled() 
	{
		if (myTextField == null || myTextField.isDisposed()) 
		{
			return false;
		}
		return true;
	}
	
	public boolean isSelectAllEnabled()
	{
		if (myTextField == null || myTextField.isDisposed())
		{
			return false;
		}
		// Select all needs at least one character.
		return myTextField.getCharCount() > 0;
	}
	
	/**
	 * Handles Enter and Ctrl+A before passing the key on.
	 *  
	 * @param inEvent the key event
	 */
	protected void keyReleaseOccured(KeyEvent inEvent)
	{
		if (inEvent.character == '\r')
		{
			if(myTextField != null && !myTextField.isDisposed() && (myTextField.getStyle() & SWT.MULTI) != 0) 
			{
				// In a multi-line text field only Ctrl+Enter finishes editing
				if ((inEvent.stateMask & SWT.CTRL) != 0)
					super.keyReleaseOccured(inEvent);
			}
			else if (Platform.getOS().equals(Platform.OS_MACOSX) && inEvent.keyCode == SWT.KEYPAD_CR)
			{
				// On Mac, enter on the number pad finishes editing
				super.keyReleaseOccured(inEvent);
			}
			// A plain Enter in a single-line field stops here and is handled by
			// widgetDefaultSelected instead.
			return;
		}
		// Ctrl+A selects all
		if (inEvent.character == 1 && (! myTextField.isDisposed()))
			myTextField.selectAll();
		super.keyReleaseOccured(inEvent);
	}
	
	public void performCopy() 
	{
		myTextField.copy();
	}
	
	public void performCut() 
	{
		// Cut removes text, so all three flags are rechecked.
		myTextField.cut();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	public void performDelete()
	{
		if (myTextField.getSelectionCount() > 0) 
		{
			// Inserting an empty string replaces the selection, which deletes it.
			myTextField.insert("");
		}
		else 
		{
			int pos = myTextField.getCaretPosition();
			if (pos < myTextField.getCharCount()) 
			{
				// Without a selection this acts like the Delete key: in abcd with the caret at 2,
				// the range 2..3 is selected and c is removed, giving abd; at the end of the text
				// nothing happens.
				myTextField.setSelection(pos, pos + 1);
				myTextField.insert("");
			}
		}

		checkSelection();
		checkDeleteable();
		checkSelectable();
	}

	public void performPaste()
	{
		// Paste can add text and move the caret, so every flag is rechecked.
		myTextField.paste();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}
	
	public void performSelectAll()
	{
		// Select all changes only the selection, so the copy, cut and delete states are refreshed.
		myTextField.selectAll();
		checkSelection();
		checkDeleteable();
	}
}
