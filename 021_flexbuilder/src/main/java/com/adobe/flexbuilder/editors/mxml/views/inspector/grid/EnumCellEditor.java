/*
 * Edits a grid cell by choosing among enumerated strings in a combo held inside a bordered
 * composite whose layout fills it with that combo. Which combo implementation is used depends on
 * the operating system, and createControl must have built it before setEnumerations can fill its
 * items. An optional array of actual values, parallel to the displayed items, maps a selected
 * index to the value stored; without it, the combo text is the value. Choosing an item commits the
 * value and closes the editor, while focus loss, key presses and text changes are passed on to the
 * inherited handlers.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.grid;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.CellEditor.LayoutData;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class EnumCellEditor extends GridCellEditor
{
    private IComboImpl myComboImpl;
    /**
     * Parallel to the enumeration items, so it must be at least as long as the item list; null
     * means doGetValue returns the combo text instead.
     */
    private String[] myActualValues;
    
    private class CellLayout extends Layout
    {
        CellLayout()
        {
        }
        
        protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache)
        {
            // A hint of -1 means no constraint, so the given hints are returned only when both are
            // fixed; otherwise the combo's preferred size is used.
            if (wHint != -1 && hHint != -1)
            {
                return new Point(wHint, hHint);
            }

            return myComboImpl.getCombo().computeSize(-1, -1, flushCache);
        }

        protected void layout(Composite composite, boolean flushCache)
        {
            Rectangle bounds = composite.getClientArea();
            Point comboSize = myComboImpl.getCombo().computeSize(-1, -1, flushCache);
            
            // On the Mac the combo is centred vertically and widened past the cell. For example, a
            // client height of 20 and a combo height of 26 give y = 0 - 3 - 1 = -4. Elsewhere it
            // is inset by one pixel to leave room for the painted border.
            if (Platform.getOS().equals(Platform.OS_MACOSX))
            {
                myComboImpl.getCombo().setBounds(bounds.x - 1, bounds.y - (comboSize.y - bounds.height) / 2 - 1,
                        bounds.width - bounds.x + 3, comboSize.y);
            }
            else
            {
                myComboImpl.getCombo().setBounds(bounds.x + 1, bounds.y + 1, bounds.width - bounds.x - 1, comboSize.y - 2);
            }
        }
    };

    /**
     * A composite widget that draws a border around what is held by it. 
     */
    private class FocusBox extends Composite
    {
        public FocusBox(Composite parent, int style)
        {
            super(parent, style);
            
            addPaintListener(new PaintListener()
            {
                public void paintControl(PaintEvent inEvent)
                {
                    Rectangle bounds = getClientArea();
                    // The rectangle covers width + 1 pixels, hence the minus one; it is drawn only
                    // off the Mac, where the native combo shows its own frame.
                    if (!Platform.getOS().equals(Platform.OS_MACOSX))
                    {
                        inEvent.gc.drawRectangle(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
                    }
                }
            });
        }
        
        public void setBounds(Rectangle inBounds)
        {
            // The caller's rectangle is changed in place before use, and layout() runs at once so
            // the combo follows the new size.
            if (Platform.getOS().equals(Platform.OS_MACOSX))
            {
                inBounds.x -= 6;
                inBounds.y -= 4;
                inBounds.width += 3;
                inBounds.height += 7;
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

    /**
     * Creates a new cell editor under the given parent control.
     */
    public EnumCellEditor(Composite inParent, final TraverseListener inTraverser)
    {
        super(inParent, inTraverser);
    }
    
    /**
     * Replaces the combo's displayed items; myActualValues, if set, must line up with these by
     * index.
     */
    public void setEnumerations(String[] inEnumerations)
    {
        myComboImpl.setItems(inEnumerations);
    }
    
    public void setActualValues(String[] inActualValues)
    {
        myActualValues = inActualValues;
    }
    
    /**
     * @see org.eclipse.jface.viewers.CellEditor#createControl(Composite)
     */
    protected Control createControl(Composite inParent)
    {
        FocusBox theFocusBox = new FocusBox(inParent, getStyle());
        theFocusBox.setBackground(inParent.getBackground());
        theFocusBox.setLayout(new CellLayout());
        
        if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
            myComboImpl = new MacComboImpl(theFocusBox, getStyle());
        }
        else
        {
            myComboImpl = new WinComboImpl(theFocusBox, getStyle());
        }

        myComboImpl.getCombo().setFont(inParent.getFont());
        setEditControl(myComboImpl.getCombo());

        // Picking an item and default selection both commit and deactivate, so a single choice
        // from the list ends the edit.
        myComboImpl.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent inEvent)
            {
                EnumCellEditor.this.fireApplyEditorValue();
                EnumCellEditor.this.deactivate();
            }
            
            public void widgetDefaultSelected(SelectionEvent inEvent)
            {
                EnumCellEditor.this.fireApplyEditorValue();
                EnumCellEditor.this.deactivate();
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

        // Any text change marks the editor dirty, so typed values count as edits as well as list
        // choices.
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
     * @see org.eclipse.jface.viewers.CellEditor#doGetValue()
     */
    protected Object doGetValue()
    {
        Object newValue = null;
        // return the actual value if available
        if (myActualValues != null && myComboImpl.getSelectionIndex() != -1)
        {
            newValue = myActualValues[myComboImpl.getSelectionIndex()];
        }
        else
        {
            newValue = myComboImpl.getText();
        }

        return newValue;
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doSetFocus()
     */
    protected void doSetFocus()
    {
        super.doSetFocus();
        myComboImpl.getCombo().setFocus();
    }

    /**
     * @see org.eclipse.jface.viewers.CellEditor#doSetValue
     */
    protected void doSetValue(Object inValue)
    {
        int foundIndex = -1;
        
        // Reverse lookup: the first index whose actual value equals inValue is chosen, with null
        // matching null, so duplicates resolve to the earliest entry.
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
        
        // When no actual values are set or none match, the value is shown as text, so inValue must
        // then be a String or null or the cast throws.
        if (foundIndex != -1)
        {
            myComboImpl.select(foundIndex);
        }
        else
        {
            // sets the text field with the string value.
            // could be invalid.
            myComboImpl.setText((String) inValue);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.CellEditor#getLayoutData()
     */
    public LayoutData getLayoutData()
    {
        LayoutData result =  new LayoutData();
        // A minimum width of one pixel lets the editor shrink to whatever the grid column allows.
        result.minimumWidth = 1;
        return result;
    }


}
