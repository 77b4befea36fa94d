/*
 * Edits a choice from a fixed list through a combo box placed inside a FocusBox composite, which
 * draws a frame on platforms other than Mac. setEnumerations supplies the displayed items, and an
 * optional parallel array from setActualValues maps each item's index to the value actually
 * stored. doSetValue looks the incoming value up in that array to select the item, and doGetValue
 * maps the selection back. createControl chooses a Mac or non-Mac IComboImpl, and the layout and
 * bounds code shift pixels per platform. Text changes mark the editor dirty, and default selection
 * applies the value and deactivates the editor.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;

public class EnumCellEditor extends GridCellEditor
{
	private class CellLayout extends Layout
    {
		protected Point computeSize (Composite composite, int wHint, int hHint, boolean flushCache) 
		{
			// Returns the given hints when both are set; otherwise returns the combo's preferred
			// size.
			if (wHint != -1 && hHint != -1)
			    return new Point (wHint, hHint);
			return myComboImpl.getCombo().computeSize(-1, -1, flushCache);
		}

		protected void layout (Composite composite, boolean flushCache) 
		{
			Rectangle bounds = composite.getClientArea();				
			Point comboSize = myComboImpl.getCombo().computeSize(-1, -1, flushCache);
			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
				// Non-Cocoa Mac centres the combo vertically around the cell. A 24-high combo in a
				// 20-high cell is placed at y - 3.
				if (isCocoa)
					myComboImpl.getCombo().setBounds(bounds.x + 1, bounds.y + 1, bounds.width - bounds.x + 1, comboSize.y);
				else
					myComboImpl.getCombo().setBounds(bounds.x - 1, bounds.y - (comboSize.y - bounds.height) / 2 - 1, bounds.width - bounds.x + 3, comboSize.y);
			}
			else
			{
				// Elsewhere the combo is inset 1 pixel and made 2 pixels shorter than its
				// preferred height, leaving room for the frame.
				myComboImpl.getCombo().setBounds(bounds.x + 1, bounds.y + 1, bounds.width - bounds.x - 1, comboSize.y - 2);
			}
		}
    }
	
	private class FocusBox extends Composite
	{
		public FocusBox(Composite parent, int style)
		{
			super(parent, style);
			
			addPaintListener(new PaintListener() 
			{
				public void paintControl(PaintEvent inEvent) 
				{	
					// Subtracting 1 from width and height keeps the right and bottom lines inside
					// the client area.
					Rectangle bounds = getClientArea();	
			    	if (!Platform.getOS().equals(Platform.OS_MACOSX))
			    		inEvent.gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
				}
			});
		}
				
		/**
		 * Changes the caller's Rectangle in place, then re-lays out so the combo follows the new
		 * size.
		 */
		public void setBounds(Rectangle inBounds)
		{	
			if (Platform.getOS().equals(Platform.OS_MACOSX))
			{
				if (EnumCellEditor.isCocoa)
				{
					inBounds.x -= 3;
					inBounds.y -= 4;
					inBounds.width += 3;
					inBounds.height += 7;					
				}
				else
				{
					inBounds.x -= 6;
					inBounds.y -= 4;
					inBounds.width += 3;
					inBounds.height += 7;
				}
			}
			else
			{
				inBounds.height += 2;
				inBounds.x--;
			}
			
			super.setBounds(inBounds);
			layout();
		}		
	}
	
	private IComboImpl myComboImpl;
	/**
	 * Parallel to the displayed items: entry i holds the stored value for item i.
	 */
	private String[] myActualValues;
	
	public EnumCellEditor(Composite inParent, TraverseListener inTraverser, Listener inSetFocusListener) 
	{
		super(inParent, inTraverser, inSetFocusListener);
    }
	
	/**
	 * Requires createControl to have run, since that is where myComboImpl is set.
	 */
	public void setEnumerations(String[] inEnumerations)
	{
		myComboImpl.setItems(inEnumerations);
	}
	
	/**
	 * Must match the items' order and be at least as long, because doGetValue indexes it by the
	 * combo's selection index.
	 */
	public void setActualValues(String[] inActualValues)
	{
		myActualValues = inActualValues;
	}
	
	protected Control createControl(Composite inParent)
	{
	    FocusBox theFocusBox = new FocusBox(inParent, getStyle());
	    
		theFocusBox.setBackground(inParent.getBackground());
		theFocusBox.setLayout(new CellLayout());

	    if (Platform.getOS().equals(Platform.OS_MACOSX))
	    	myComboImpl = new MacComboImpl(theFocusBox, getStyle());
	    else
	    	myComboImpl = new WinComboImpl(theFocusBox, getStyle());
	    
	    myComboImpl.getCombo().setFont(inParent.getFont());
		
	    setEditControl(myComboImpl.getCombo());
	    
		myComboImpl.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent inEvent) 
			{
			}
	
			// Only default selection applies the value; an ordinary selection does nothing here.
			public void widgetDefaultSelected(SelectionEvent inEvent) 
			{
				fireApplyEditorValue();
				deactivate();
			}
		});
	
		myComboImpl.getCombo().addFocusListener(new FocusAdapter() 
		{
			public void focusLost(FocusEvent e) 
			{
				EnumCellEditor.this.focusLost();
			}
		});
		
		myComboImpl.getCombo().addKeyListener(new KeyAdapter() 
		{
			public void keyPressed(KeyEvent e) 
			{
				keyReleaseOccured(e);
			}
		});

		myComboImpl.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e) 
			{
				markDirty();
			}
		});

		return theFocusBox;
	}
	
	/**
	 * With no actual values or no selected item, such as typed text, the combo text is returned.
	 * For items {"Yes","No"} with actual values {"true","false"}, selecting "No" returns "false".
	 */
	protected Object doGetValue()
	{
	    if (myActualValues == null || myComboImpl.getSelectionIndex() == -1)
	        return myComboImpl.getText();
	    
	    return myActualValues[myComboImpl.getSelectionIndex()];
	}
	
	protected void doSetFocus()
	{
	    super.doSetFocus();
	    myComboImpl.getCombo().setFocus();
	}
	
	/**
	 * Uses null-safe equality, so with duplicates the first match wins. When no match is found,
	 * inValue must be a String or null for the cast.
	 */
	protected void doSetValue(Object inValue)
	{
		int foundIndex = -1;
		if (myActualValues != null)
		{
		    for (int i = 0; i < myActualValues.length; i++)
		    {
		        if ((myActualValues[i] == null && inValue == null) || (myActualValues[i] != null && myActualValues[i].equals(inValue)))
		        {
		            foundIndex = i;
		            break;
		        }
		    }
		}
		
		if (foundIndex != -1)
		    myComboImpl.select(foundIndex);
		else
			myComboImpl.setText((String)inValue);
	}
	
	public LayoutData getLayoutData()
	{
		LayoutData result = new LayoutData();
	    result.minimumWidth = 1;
	    return result;
	}
	
	/**
	 * The casts rely on the Mac implementation's combo being a Combo and the other one's being a
	 * CCombo.
	 */
	public void setVisibleItemCount(int n)
	{
		if (Platform.getOS().equals(Platform.OS_MACOSX))
			((Combo)myComboImpl.getCombo()).setVisibleItemCount(n);
		else
			((CCombo)myComboImpl.getCombo()).setVisibleItemCount(n);
	}	
}
