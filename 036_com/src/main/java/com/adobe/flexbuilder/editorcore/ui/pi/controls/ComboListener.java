package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;

/**
 * A unified event handler for combo selection and commit behavior
 * <p>
 * On Win32/GTK, we fire off whenever selection changes, or if the
 * user hits return while actively editing. On Cocoa, list scrolling is
 * ignored and changes are committed like the user committed them.
 */
public abstract class ComboListener implements FocusListener, KeyListener, SelectionListener, DisposeListener
{
    /** Stored value */
    private String fStoredValue = ""; //$NON-NLS-1$

    /** Has an arrow key been pressed (on macs) */
    private boolean fArrowPressed = false;

    /** combo */
    private Combo combo;

    /**
     * Tracks focus so setValue and getValue can tell whether an empty text means the default is
     * being shown.
     */
    private boolean hasFocus = false;
    /**
     * True while the combo text stands for "no value"; getValue then reports an empty string
     * instead of the text.
     */
    private boolean isShowingDefault = false;

    /**
     * Sets the combo value. An empty value while the combo is not focused
     * shows the default value instead.
     */
	public void setValue( String value )
	{
        assert( !combo.isDisposed() );
        if (combo.isDisposed())
            return;

		// Only an unfocused, empty combo shows the default text; while focused the user edits the
		// real value.
		if ( !hasFocus && ( value == null || value.length() == 0 ))
		{
		    // On Cocoa the default text keeps the normal font and colour; elsewhere it is styled
		    // as a default.
		    if (Platform.getOS().equals("macosx") && !Platform.getWS().equals("carbon")) //$NON-NLS-1$ //$NON-NLS-2$
		    {
                combo.setFont( Property.getNormalValueFont(combo) );
                combo.setForeground( Property.getNormalValueColor(combo) );
		    }
		    else
		    {
                combo.setFont( Property.getDefaultValueFont(combo) );
                combo.setForeground( Property.getDefaultValueColor(combo) );
		    }
			value = getDefaultValue();
			isShowingDefault = true;
		}
		else
		{
            combo.setFont( Property.getNormalValueFont(combo) );
            combo.setForeground( Property.getNormalValueColor(combo) );
            // A focused empty combo still counts as showing the default, so losing focus can
            // restore the default text.
            if ( hasFocus && ( value == null || value.length() == 0 ) )
            {
                isShowingDefault = true;
            }
            else
            {
                isShowingDefault = false;
            }
		}

		// A null value is shown as empty text.
		combo.setText( value == null ? "" : value ); //$NON-NLS-1$
	}

    private static final boolean isCocoa = "macosx".equals( Platform.getOS() ) && !( "carbon".equals( Platform.getWS() ) );  //$NON-NLS-1$//$NON-NLS-2$

    /**
     * Text value to show when we are in default mode
     */
	protected abstract String getDefaultValue();

	/**
     * Subclass callback to indicate that the combo changed
     */
    protected abstract void handleChange( String oldValue, String newValue );

    /**
     * Retrieve combo value
     */
    public String getValue()
	{
		// While unfocused, the displayed default text is not the real value, so an empty string is
		// reported.
		if ( !hasFocus && isShowingDefault )
		{
			return ""; //$NON-NLS-1$
		}

		return combo.getText();
	}

    /**
     * New combo listener. Registers itself for key, focus, selection and
     * dispose events of the given combo.
     */
    public ComboListener( Combo inCombo )
    {
        combo = inCombo;
        combo.addKeyListener( this );
        combo.addFocusListener( this );
        combo.addSelectionListener( this );

        combo.addDisposeListener( this );
    }

    /**
     * Combo lost focus
     */
    public void focusLost( FocusEvent e )
	{
		// Cleared first so the setValue call at the end takes the unfocused branch and shows the
		// default.
		hasFocus = false;

		//if empty value, use default
		String valueString = combo.getText();
		if( valueString == null || valueString.length() == 0 )
		{
			isShowingDefault = true;
		}
		else
		{
			isShowingDefault = false;
		}

		// In cocoa, scrolling combo values will not trigger selection event.
		// Only let this happen when focus is lost
		if ( isCocoa )
		{
            fArrowPressed = false;
		}

		// Commit value if we put into edit mode and value changed
		String value = combo.getText();
		// Commits only if the text differs from the value stored on focus gain or last commit.
		if( !fStoredValue.equals( value ) )
		{
			isShowingDefault = (value.length() == 0);

			handleChange( fStoredValue, value );
		}

		// Empty text after focus loss is replaced by the default text.
		if( isShowingDefault )
		{
			setValue( "" ); //$NON-NLS-1$
		}
	}

	/**
     *  Focus gained, save component
     */
    public void focusGained( FocusEvent e )
    {
        hasFocus = true;

        // Clears the default text before editing so the user starts from an empty field.
        if( isShowingDefault )
        {
            setValue( "" ); //$NON-NLS-1$
        }

        // Taken after clearing the default, so an untouched empty field compares equal on focus
        // loss and is not committed.
        fStoredValue = combo.getText();

        // Always give focus to the composite
        ((org.eclipse.swt.widgets.Composite)e.widget).setFocus();
    }

    /**
     * Mac combos always scroll on arrow press
     */
    public void keyPressed( KeyEvent e )
    {
        // Arrow keys scroll the list; the flag makes widgetSelected skip the selection events this
        // causes.
        if ( e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP )
        {
            fArrowPressed = true;
        }
        else
        {
            fArrowPressed = false;
        }

        if ( e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR )
        {
            String value = combo.getText();
            // Return commits here only when the text equals the stored value; a changed text is
            // committed through the default-selected event.
            if ( fStoredValue.equals( value ) )
            {
                isShowingDefault = (value.length() == 0);

                handleChange( fStoredValue, value );
                fStoredValue = value;
            }
        }
    }

    /**
     * Reset arrow press, and watch for return presses to commit on the mac
     */
    public void keyReleased( KeyEvent e )
    {
        fArrowPressed = false;
        // On Cocoa a Return that changed the text is committed here by calling
        // widgetDefaultSelected directly.
        if (isCocoa && (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR))
        {
            String value = combo.getText();
            if ( !fStoredValue.equals( value ) )
            {
                widgetDefaultSelected(null);
            }
        }
        else if (isCocoa)
        {
            // While the Cocoa list is open, key releases keep suppressing selection commits.
            fArrowPressed = combo.getListVisible();
        }
    }

    /**
     * Mac uses selected events to CHANGE values rather than only committing on second click.
     * Listen for scrolling and instead commit changes on "default selected"
     */
	public void widgetSelected( SelectionEvent e )
	{
        // Selections caused by arrow scrolling are not committed; other selections commit at once.
        if ( !fArrowPressed )
        {
			widgetDefaultSelected(e);
        }
	}

    /** eat selection events when scrolling list on mac */
    private boolean fSuppressSelection;
	public void setSuppressSelection( boolean value )
    {
        fSuppressSelection = value;
    }

	/**
     * Commits the current combo text and selects it
     */
    public void widgetDefaultSelected( SelectionEvent e )
	{
    	// On Cocoa, setSuppressSelection(true) stops commits entirely.
    	if ( !isCocoa || !fSuppressSelection )
    	{
            String value = combo.getText();

            // Lets handleChange code ask isSelectionInProgress whether it runs inside a Cocoa
            // selection commit.
            if (isCocoa)
                fSelectionInProgress = true;

            handleChange( fStoredValue, value );

            if (isCocoa)
                fSelectionInProgress = false;

            // handleChange may dispose the combo; it must not be touched afterwards.
            if (combo.isDisposed())
            	return;

            fStoredValue = value;

            // Selects the whole text after a commit.
            combo.setSelection( new Point( 0, combo.getText().length()) );
    	}
	}

    // In MacOS, native combo dispose is delayed, which frequently causes inline editor
    // duplication when editing across multiple items. Move to a rediculously large location
    // never used for anything else
    public void widgetDisposed( DisposeEvent e )
    {
        // Runs while the combo is still alive, so it can be hidden by moving it off screen.
        if (Platform.getOS().equals("macosx") && combo != null && !combo.isDisposed()) //$NON-NLS-1$
        {
        	combo.setRedraw(false);
            combo.setLocation( 10000, 10000 );
        }
    }

    private boolean fSelectionInProgress;
    public boolean isSelectionInProgress( ) 
    {
    	return fSelectionInProgress;
    }
}
