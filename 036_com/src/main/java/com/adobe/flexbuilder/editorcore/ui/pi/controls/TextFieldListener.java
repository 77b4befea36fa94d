package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Base class for listening to state changes in a text field as well as
 * straightforward handling of default values for the text field.
 * 
 */
public abstract class TextFieldListener implements KeyListener, FocusListener,
        DisposeListener
{
    /** The text field we are listening on */
    private Text fText;
    /** <code>true</code> if the field has focuse */
    private boolean hasFocus = false;
    /** <code>true</code> if the default value is currently displayed */
    private boolean isShowingDefault = false;
    /**
     * <code>true</code> if the current value has already been committed, so
     * that it is committed only once until focus is gained again.
     */
    private boolean valueHandled;

    public TextFieldListener(Text textField)
    {
        fText = textField;
        fText.addFocusListener(this);
        fText.addKeyListener(this);
        fText.addDisposeListener(this);

        SelectAllUtil.attachTo(fText);
    }

    public void widgetDisposed(DisposeEvent e)
    {
        fText.removeDisposeListener(this);
        fText.removeKeyListener(this);
        fText.removeFocusListener(this);
    }

    /**
     * Called when a new value is received or the text field loses focus.
     * 
     * @param text
     */
    protected abstract void commitValue(String text);

    /**
     * Called whenever there is no value typed into the text field and there is
     * no focus.
     */
    protected abstract String getDefaultValue();

    /**
     * Called when the text field gets focus.
     */
    protected abstract void handleFocusGained();

    /**
     * Called when the text field loses focus.
     */
    protected abstract void handleFocusLost();

    /**
     * Returns the value of the text.
     * 
     * @return The text contents.
     */
    public String getValue()
    {
        if (!hasFocus && isShowingDefault)
        {
            return "";
        }
        return fText.getText();
    }

    /**
     * Set the text of the field.
     * 
     * @param text
     */
    public void setValue(String text)
    {
        assert !fText.isDisposed();
        if (fText.isDisposed())
        {
            return;
        }

        if (!hasFocus && (text == null || text.length() == 0))
        {
            // Set the font and color for default value.
            fText.setFont(Property.getDefaultValueFont(fText));
            fText.setForeground(Property.getDefaultValueColor(fText));

            // Get the default value.
            text = getDefaultValue();

            // Set to showing default value.
            isShowingDefault = true;
        }
        else
        {
            // Set the font and color for normal value.
            fText.setFont(Property.getNormalValueFont(fText));
            fText.setForeground(Property.getNormalValueColor(fText));

            // Set isShowingDefault if has focus and length == 0.
            if (hasFocus && (text == null || text.length() == 0))
            {
                isShowingDefault = true;
            }
            else
            {
                isShowingDefault = false;
            }
        }

        // Set the the text.
        fText.setText(text == null ? "" : text); //$NON-NLS-1$
    }

    public void keyPressed(KeyEvent e)
    {
        if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR)
        {
            String val = fText.getText();
            isShowingDefault = val.length() == 0;

            if (!valueHandled)
            {
                valueHandled = true;
                commitValue(val);
            }
        }
        else
        {
            // Typed input may change the text, so allow it to be committed.
            if (e.character != 0)
            {
                valueHandled = false;
            }

            // Ctrl+A
            if (e.character == '\u0001')
            {
                fText.selectAll();
            }
        }
    }

    public void keyReleased(KeyEvent e)
    {
        // nop
    }

    public void focusGained(FocusEvent e)
    {
        // Allow the next value to be committed.
        valueHandled = false;

        // Set the focus boolean.
        hasFocus = true;

        // See if we were showing default, and switch to empty value if needed
        if (isShowingDefault)
        {
            setValue(""); //$NON-NLS-1$
        }

        // Allow for specific handling.
        handleFocusGained();
    }

    public void focusLost(FocusEvent e)
    {
        // we're no longer focus
        hasFocus = false;

        handleFocusLost();

        // Get the value.
        String val = fText.getText();

        // Set isShowingDefault.
        isShowingDefault = val.length() == 0;

        if (!valueHandled)
        {
            valueHandled = true;
            commitValue(val);
        }

        // If its the empty string default.
        if (isShowingDefault)
        {
            setValue(""); //$NON-NLS-1$
        }
    }
}
