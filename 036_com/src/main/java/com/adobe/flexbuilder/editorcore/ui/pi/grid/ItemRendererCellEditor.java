/*
 * Edits a grid cell through a combo placed inside a FocusBox composite: createControl picks the
 * Mac or the other combo implementation, CellLayout places it in the box, and the box's setBounds
 * shrinks its width to leave room for an action image. Typing marks the editor dirty and sets
 * valueChanged, and then default selection or loss of focus applies the value through the
 * CellEditor events. Optional actual values map list positions to stored values in both
 * directions, so the value got or set can differ from the displayed text.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

public class ItemRendererCellEditor extends GridCellEditor
{
	/**
	 * Created in createControl; every other method that touches the combo needs createControl to
	 * have run first.
	 */
	private IComboImpl fInputControl;
	/**
	 * Set when the combo text is modified; focusLost applies the value only when it is set.
	 */
	private boolean valueChanged;
	/**
	 * Must be in the same order as the combo items and at least as long, since doGetValue indexes
	 * it with the combo selection index.
	 */
	private String []myActualValues;
	
	public ItemRendererCellEditor(Composite parent, 
							TraverseListener inTraverser, 
							Listener inSetFocusListener)
	{
		super(parent, inTraverser, inSetFocusListener);
	}

	/**
	 * Layout for the combo control.
	 */
	private class CellLayout extends Layout {
		protected Point computeSize(Composite composite, int wHint, int hHint,
				boolean flushCache) {
			// When both hints are given, the box takes exactly the size offered; otherwise it
			// takes the combo's preferred size.
			if (wHint != -1 && hHint != -1)
				return new Point(wHint, hHint);
			
			return fInputControl.getCombo().computeSize(-1, -1, flushCache);
		}
		
		protected void layout(Composite composite, boolean flushCache) {
			Rectangle bounds = composite.getClientArea();
			Point tSize = fInputControl.getCombo().computeSize(-1, -1, flushCache);
			// On Mac the combo is centred vertically, e.g. client height 24 and combo height 20
			// give y = bounds.y + 2; elsewhere it sits one pixel down and two pixels in.
			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
				fInputControl.getCombo().setBounds(
						bounds.x + 1,
						bounds.y + (bounds.height - tSize.y) / 2,
						bounds.width - bounds.x - 3,
						tSize.y);
			}
			else
			{
				fInputControl.getCombo().setBounds(
						bounds.x + 2,
						bounds.y + 1,
						bounds.width - bounds.x - 3,
						tSize.y);
			}
		}
	}
	
	private class FocusBox extends Composite
	{
		public FocusBox(Composite parent, int style) {
			super(parent, style);
			this.addPaintListener(new PaintListener()
			{
				public void paintControl(PaintEvent inEvent)
				{
					// draw the focus box
					Rectangle bounds = FocusBox.this.getClientArea();
					if (!Platform.getOS().equals(Platform.OS_MACOSX))
					{
						// Draws a one-pixel frame around the whole client area, hence the width
						// and height minus one, and only on platforms other than Mac.
						inEvent.gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
					}
				}
			});
		}

		public void setBounds(Rectangle inBounds)
		{
			Image eventImage = getActionImage();
			// leave room for the action image on the right of the editing control
			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
				inBounds.x -= 6;
				// The net change is 2 minus the image width, e.g. a 16-pixel image narrows the box
				// by 14; on other platforms the same image narrows it by 17.
				inBounds.width += 8 - (eventImage.getBounds().width + 6);
				inBounds.y -= 5;
				inBounds.height += 9;
			}
			else
			{
				inBounds.width -= eventImage.getBounds().width + 1;
				inBounds.height += 1;
			}
			super.setBounds(inBounds);
			layout();
		}
	}

	protected Control createControl(Composite inParent)
	{
		FocusBox theFocusBox = new FocusBox(inParent,getStyle());
		theFocusBox.setBackground(inParent.getBackground());
		theFocusBox.setLayout(new CellLayout());

		// The choice here must match setVisibleItemCount, which casts the combo to Combo on Mac
		// and to CCombo elsewhere.
		if (Platform.getOS().equals(Platform.OS_MACOSX))
			fInputControl = new MacComboImpl(theFocusBox,getStyle());
		else			
			fInputControl = new WinComboImpl(theFocusBox,getStyle());
		
		setEditControl(fInputControl.getCombo());
		
		fInputControl.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent inEvent) {
					}
					// Pressing Enter in the combo commits the value and closes the editor straight
					// away.
					public void widgetDefaultSelected(SelectionEvent inEvent) {
						// force apply editor value
						fireApplyEditorValue();
						deactivate();
					}
				});
		
		fInputControl.getCombo().addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				ItemRendererCellEditor.this.focusLost();
			}
		});
		
        fInputControl.getCombo().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
        	// Key presses are routed through the CellEditor key handling, which receives Escape
        	// and Return because setEditControl keeps them from traversing.
        	ItemRendererCellEditor.this.keyReleaseOccured(e);
            }
        });
        
		fInputControl.addModifyListener(new ModifyListener() {
					public void modifyText(ModifyEvent e) {
						// Set on any text change, including ones caused by doSetValue, which is
						// why doSetValue clears it again at its end.
						valueChanged = true;
						ItemRendererCellEditor.this.markDirty();
					}
				});

		return theFocusBox;
	}
	
	/**
	 * Applies the value only if the text changed since the last doSetValue, but deactivates in
	 * either case; nothing happens if the editor is not active.
	 */
	protected void focusLost() {
		if (isActivated()) {
			if (valueChanged) {
				fireApplyEditorValue();
			}
			deactivate();
		}
	}

	/**
	 * For MXML editing, it would be good to be able to get back what the user directly typed,
	 * rather than the localized value. Also, permit reverse lookups.
	 */
	public void setActualValues(String [] inActualValues)
	{
		myActualValues = inActualValues;
	}
	
	/**
	 * Returns the actual value of the selected item if actual values are set,
	 * otherwise the text of the combo.
	 */
	protected Object doGetValue() {
		// A selection index of -1 means nothing is selected, so the typed text is returned instead
		// of a stored value.
		if (myActualValues != null && fInputControl.getSelectionIndex() != -1)
			return myActualValues[fInputControl.getSelectionIndex()];
		
		return fInputControl.getText();
	}
	
	protected void doSetFocus() {
		super.doSetFocus();
		fInputControl.getCombo().setFocus();
	}

	protected void doSetValue(Object inValue)
	{
		int foundIndex = -1;
		
		if (myActualValues != null)
		{
			for (int i = 0; i < myActualValues.length; i++)
			{
				// Reverse lookup that treats two nulls as equal; when a value appears more than
				// once, the first position wins.
				if ((myActualValues[i] == null && inValue == null) || (myActualValues[i] != null && myActualValues[i].equals(inValue)))
				{
					foundIndex = i;
					break;
				}
			}
		}
		
		if (foundIndex != -1)
		{
			fInputControl.select(foundIndex);
		}
		else
		{
			// With no match, the value is shown as plain text, so a non-null inValue must be a
			// String for the cast to succeed.
			fInputControl.setText((String)inValue);
		}
		// Cleared after select or setText so that a value set here is not later applied by
		// focusLost as if the user had edited it.
		valueChanged = false;
	}
	
	public LayoutData getLayoutData() {
		LayoutData result;
		result = new LayoutData();
		result.minimumWidth = 1;
		return result;
	}
	
	protected void handleDefaultSelection(SelectionEvent event) {
		// force apply editor value
		fireApplyEditorValue();
		deactivate();
	}

	/**
	 * The caller must set this after createControl, because it uses the combo that createControl
	 * creates.
	 */
	public void setVisibleItemCount(int count) {
		if (Platform.getOS().equals(Platform.OS_MACOSX))
			((Combo)fInputControl.getCombo()).setVisibleItemCount(count);
		else
			((CCombo)fInputControl.getCombo()).setVisibleItemCount(count);
	}

	public IComboImpl getInputControl() {
		return fInputControl;
	}
	
	/**
	 * Its width sets how much room FocusBox.setBounds keeps free on the right; subclasses can
	 * return a different image.
	 */
	protected Image getActionImage()
	{
		return FlexImageDatabase.get("P_ItemRendererMxmlEdit_Sm_N.png");
	}
}
