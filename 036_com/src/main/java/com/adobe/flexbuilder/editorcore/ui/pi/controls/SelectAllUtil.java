package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.widgets.Text;

/**
 * Provides a common way of selecting all the text in a text field when if gets
 * focus
 */
public class SelectAllUtil implements FocusListener, MouseListener,
        DisposeListener
{
    /**
     * Attach to a text field.
     * 
     * @param field
     */
    public static void attachTo(Text field)
    {
        // Each field gets its own instance because the selected flag is per field state.
        SelectAllUtil listener = new SelectAllUtil();
        field.addFocusListener(listener);
        field.addMouseListener(listener);
        field.addDisposeListener(listener);
    }

    private SelectAllUtil()
    {
    }

    /** <code>true</code> if the field is in the selected state */
    private boolean fIsSelected = false;

    public void focusGained(FocusEvent e)
    {
        ((Text) e.widget).selectAll();
    }

    public void focusLost(FocusEvent e)
    {
        // Reset the selected state; it is applied on the next mouse up.
        fIsSelected = false;
    }

    public void mouseUp(MouseEvent e)
    {
        // On the first click after focus, select all unless the user already
        // made a selection.
        if (!fIsSelected)
        {
            Text text = (Text) e.widget;
            // Selects all only when nothing is selected, so a drag selection made on the focusing
            // click is kept.
            if (text.getSelectionCount() == 0)
            {
                text.selectAll();
            }
            // Later clicks while focus stays place the caret normally until focus is lost and
            // regained.
            fIsSelected = true;
        }
    }

    public void mouseDown(MouseEvent e)
    {
        // nop
    }

    public void mouseDoubleClick(MouseEvent e)
    {
        // nop
    }

    public void widgetDisposed(DisposeEvent e)
    {
        if (e.widget instanceof Text)
        {
            Text text = (Text) e.widget;
            // Unhooks all three listeners when the field goes away; non-Text widgets are ignored.
            text.removeDisposeListener(this);
            text.removeFocusListener(this);
            text.removeMouseListener(this);
        }
    }
}
