package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.CellEditor;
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
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Grid cell editor that edits a plain string value in a text field.
 */
public class StringCellEditor extends GridCellEditor {
	private Text myTextField;
	private boolean isSelection = false;
	private boolean isDeleteable = false;
	private boolean isSelectable = false;
	
	/**
	 * Places the text field inside the focus box with small platform offsets; the field's height
	 * always equals its preferred height, not the cell height.
	 */
	private class CellLayout extends Layout {
		protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
			if (wHint != SWT.DEFAULT && hHint != SWT.DEFAULT)
				return new Point(wHint, hHint);
			return myTextField.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
		}
		
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle bounds = composite.getClientArea();
			Point textSize = myTextField.computeSize(SWT.DEFAULT,  SWT.DEFAULT, flushCache);

			if (Platform.getOS().equals(Platform.OS_MACOSX)) {
				if (isCocoa)
					myTextField.setBounds(bounds.x + 1, bounds.y + 1, bounds.width - bounds.x - 3, textSize.y);
				else
					myTextField.setBounds(bounds.x + 1, bounds.y + (bounds.height - textSize.y) / 2, bounds.width - bounds.x - 3, textSize.y);
			} else
				myTextField.setBounds(bounds.x + 2, bounds.y + 1, bounds.width - bounds.x - 3, textSize.y);
		}
	}
	
	/**
	 * Container for the text field; on platforms other than Mac it draws a one-pixel frame inside
	 * its client area.
	 */
	private class FocusBox extends Composite {
		public FocusBox(Composite parent, int style) {
			super(parent, style);
			addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent inEvent) {
					Rectangle bounds = getClientArea();
					if (!Platform.getOS().equals(Platform.OS_MACOSX))
						inEvent.gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);					
				}
			});
		}
		
		/**
		 * Grows the given bounds in place on Mac so the bordered native field covers the cell;
		 * elsewhere it adds one pixel of height. The caller's Rectangle is changed by this call.
		 */
		public void setBounds(Rectangle inBounds) {
			if (Platform.getOS().equals(Platform.OS_MACOSX)) {
				if (isCocoa) {
					inBounds.x -= 3;
					inBounds.width += 4;
					inBounds.y -= 4;
					inBounds.height += 7;
				} else {
					inBounds.x -= 6;
					inBounds.width += 8;
					inBounds.y -= 5;
					inBounds.height += 9;					
				}
			} else
				inBounds.height++;
			super.setBounds(inBounds);
			layout();
		}
	}
	
	/**
	 * Constructor.
	 * @param parent the parent widget.
	 * @param inTraverser the traverser to use.
	 * @param inSetFocusListener the listener to use for focus gain and lost.
	 */
	public StringCellEditor(final Composite parent, TraverseListener inTraverser, Listener inSetFocusListener) {
		super(parent, inTraverser, inSetFocusListener);
	}
	
	/**
	 * The check methods cache the last enablement state and fire a change event only when it
	 * flips, so listeners hear about transitions, not every key or click.
	 */
	private void checkDeleteable() {
		boolean oldIsDeleteable = isDeleteable;
		isDeleteable = this.isDeleteEnabled();
		if (oldIsDeleteable != isDeleteable)
			fireEnablementChanged(DELETE);
	}
	
	private void checkSelectable() {
		boolean oldIsSelectable = isSelectable;
		isSelectable = isSelectAllEnabled();
		if (oldIsSelectable != isSelectable)
			fireEnablementChanged(SELECT_ALL);
	}
	
	private void checkSelection() {
		boolean oldIsSelection = isSelection;
		isSelection = myTextField.getSelectionCount() > 0;
		if (oldIsSelection != isSelection) {
			fireEnablementChanged(COPY);
			fireEnablementChanged(CUT);
		}
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected Control createControl(Composite inParent) {
		Composite theEditor = new FocusBox(inParent, getStyle());
		theEditor.setLayout(new CellLayout());
		
		int textStyle = SWT.LEFT;
		// Only Mac gets a native border; other platforms rely on the frame the FocusBox paints.
		if (Platform.getOS().equals(Platform.OS_MACOSX))
			textStyle |= SWT.BORDER;
		myTextField = new Text(theEditor, textStyle);	
		setEditControl(myTextField);
		
		myTextField.addSelectionListener(new SelectionAdapter() {
			public void widgetDefaultSelected(SelectionEvent e) {
				handleDefaultSelection(e);
			}
		});
		
		myTextField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Handling the key can apply the value and deactivate the editor, which may
				// dispose the control, so the checks below only run while it still exists.
				keyReleaseOccured(e);
				if (getControl() == null || getControl().isDisposed())
					return;
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});
		
		myTextField.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				checkSelection();
				checkDeleteable();
				checkSelectable();
			}
		});
		
		myTextField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				StringCellEditor.this.focusLost();
			}
		});
		myTextField.setFont(inParent.getFont());
		myTextField.setBackground(inParent.getBackground());
		myTextField.setText("");
		return theEditor;
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected Object doGetValue() {
		return myTextField.getText();
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected void doSetFocus() {
		super.doSetFocus();
		if (myTextField != null) {
			myTextField.setFocus();
			// Selecting everything on focus makes the first typed key replace the old value.
			myTextField.selectAll();
			checkSelection();
			checkDeleteable();
			checkSelectable();
		}
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	protected void doSetValue(Object value) {
		// Only String values are accepted, and only once the control has been created.
		Assert.isTrue(myTextField != null && (value instanceof String));
		myTextField.setText((String) value);
	}
	
	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	public LayoutData getLayoutData() {
		LayoutData result = new LayoutData();
		result.minimumWidth = 1;
		return result;
	}
	
	/**
	 * Handles a default selection event from the text control by applying the editor
	 * value and deactivating this cell editor.
	 * @param event the selection event.
	 */
	protected void handleDefaultSelection(SelectionEvent event) {
		fireApplyEditorValue();
		deactivate();
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public boolean isCopyEnabled() {
		if (myTextField == null || myTextField.isDisposed()) {
			return false;
		}
		if (myTextField.getSelectionCount() > 0) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public boolean isCutEnabled() {
		if (myTextField == null || myTextField.isDisposed()) {
			return false;
		}
		if (myTextField.getSelectionCount() > 0) {
			return true;
		}
		return false;
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public boolean isDeleteEnabled() {
		if (myTextField == null || myTextField.isDisposed()) {
			return false;
		}
		if (myTextField.getSelectionCount() > 0) {
			return true;
		}
		// Delete with no selection removes the character after the caret, so it is enabled only
		// when the caret is before the end of the text.
		if (myTextField.getCaretPosition() < myTextField.getCharCount())
			return true;
		return false;
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public boolean isPasteEnabled() {
		if (myTextField == null || myTextField.isDisposed()) {
			return false;
		}
		return true;
	}
	
	public boolean isSaveAllEnabled() {
		if (myTextField == null || myTextField.isDisposed()) {
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public boolean isSelectAllEnabled() {
		if (myTextField == null || myTextField.isDisposed()) {
			return false;
		}
		if (myTextField.getCharCount() > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Processes a key release event that occured in this cell editor.
	 * @param keyEvent the key event to deal with.
	 */
	protected void keyReleaseOccured(KeyEvent keyEvent) {
		// Return here only applies through the superclass for Ctrl+Enter in a multi-line field, or
		// for keypad Enter on Mac; otherwise handleDefaultSelection applies the value.
		if (keyEvent.character == '\r') { // Return key
			// Enter is handled in handleDefaultSelection.
			//
			// So, for a multi-line text field do not call super as this
			// will fire an apply.
			if (myTextField != null && !myTextField.isDisposed() && (myTextField.getStyle() & SWT.MULTI) != 0) {
				// We should apply when ctrl+enter is pressed
				if ((keyEvent.stateMask & SWT.CTRL) != 0) {
					super.keyReleaseOccured(keyEvent);
				}
			} else if (Platform.getOS().equals(Platform.OS_MACOSX) && keyEvent.keyCode == SWT.KEYPAD_CR) {
				super.keyReleaseOccured(keyEvent);	
			}
			return;
		}
		// Character 0x1 is what Ctrl+A produces.
		if (keyEvent.character == 0x1) { // ctrl-A Select All
			if (!myTextField.isDisposed())
				myTextField.selectAll();
		}
		super.keyReleaseOccured(keyEvent);
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public void performCopy() {
		myTextField.copy();
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public void performCut() {
		myTextField.cut();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public void performDelete() {
		if (myTextField.getSelectionCount() > 0)
			// Delete selected text
			myTextField.insert(""); //$NON-NLS-1$
		else {
			// Delete character after current position
			int pos = myTextField.getCaretPosition();
			if (pos < myTextField.getCharCount()) {	
				// Selects the one character after the caret so that inserting an empty string
				// deletes it.
				myTextField.setSelection(pos, pos + 1);
				myTextField.insert(""); //$NON-NLS-1$
			}
		}
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public void performPaste() {
		myTextField.paste();
		checkSelection();
		checkDeleteable();
		checkSelectable();
	}
	
	/* (non-Javadoc)
     * Method declared on CellEditor.
	 */
	public void performSelectAll() {
		// Select-all never changes the text, so checkSelectable is not called here.
		myTextField.selectAll();
		checkSelection();
		checkDeleteable();
	}
}
