/*
 * A labelled single-line or multi-line SWT text row that edits one AttributeItem. createControl
 * builds the label and the Text, and createPropertyField attaches a TextFieldListener. That
 * listener sends committed text to the inherited updateAttribute and focus changes to
 * doFocusGained and doFocusLost. initialize binds the item, enables the field only if the item is
 * string-editable, and pushes the item's value into the field. isInputValid writes the candidate
 * into the item and saves the previous value so reset can restore it. Layout data supplied before
 * the Text exists is held and applied when createControl runs.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.TextFieldListener;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Text field widget. Often used as a base class for subclasses that use text widget, but style
 * or other features are different.
 * 
 */
public class InlineTextProperty extends Property
{
    /**
     * Null until createControl runs, so computeSize, initialize, setEnabled and setTextSize need
     * createControl to have run first.
     */
    protected Text fText;
    
    protected TextFieldListener textProxy;
    
    protected AttributeItem fItem;
    
    /**
     * Value saved by the last isInputValid call; reset writes it back and then sets it to an empty
     * string, so a second reset restores an empty string.
     */
    private String fOldValue;
    
    /**
     * Read only when createControl builds the field, so it must be set before createControl to
     * have any effect.
     */
    private boolean fMutli = false;
    
    /**
     * Layout data received through setLayoutDataOnText before the Text existed; createControl
     * applies it.
     */
    private Object fTextData;
    
    private Label fLabel;
    
    /**
     * Constructor
     * 
     * @param id
     *            id corresponding to an AbstractAttribute
     * @param toolTip
     *            tooltip for the property
     */
    public InlineTextProperty( String id, String toolTip )
    {
        fId = id;
        // fName serves as both the label text and the field's tooltip.
        fName = toolTip;
        initColors();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#isInputValid(java.lang.String)
     */
    public boolean isInputValid( String input )
    {
        // The input is stored in the item before its validity is known, so an invalid value stays
        // there until reset; a null item always yields false.
        if ( fItem != null )
        {
            // keep track of old value
            fOldValue = fItem.getStringValue();
            // set the value
            fItem.setValue( input );
            if (fItem.hasValidValue())
            {
                return true;
            }
        }
        return false;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#dispose()
     */
    @Override
    public void dispose()
    {
        super.dispose();
        if ( fText != null )
        {
            fText.dispose();
        }
        if ( fLabel != null )
        {
            fLabel.dispose();
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#getValidationErrorMessage()
     */
    public String getValidationErrorMessage()
    {
        if ( fItem != null )
        {
            // Null when no item has been bound through initialize.
            return fItem.getReasonForInvalidity();
        }
        else
        {
            return null;
        }
    }
    
    // set the text to be multi line.
    public void setIsMutliLine( boolean isMulti )
    {
        // Has no effect on a field that createControl has already built.
        fMutli = isMulti;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#createControl(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    public void createControl( Composite parent )
    {
        fLabel = createPropertyLabel( parent, fName );
        fText = createPropertyField( parent, fMutli );
        // Applied after createPropertyField, so it replaces the default GridData built there.
        if ( fTextData != null )
        {
            fText.setLayoutData( fTextData );
        }
    }
    
    /**
     * Used by subclasses for modifying the layout
     * 
     * @param data
     */
    public void setLayoutDataOnText( Object data )
    {
        // Before createControl the data is only stored; afterwards it goes straight onto the
        // widget and fTextData is left as it was.
        if ( fText != null )
        {
            fText.setLayoutData( data );
        }
        else
        {
            fTextData = data;
        }
    }
    
    /**
     * Set the entire row visible.
     */
    public void setVisible( boolean visible )
    {
        // Setting exclude stops GridLayout from reserving space for a hidden row; both casts
        // expect the layout data to be a GridData.
        if ( fText != null && !fText.isDisposed() )
        {
            fText.setVisible( visible );
            ( (GridData)fText.getLayoutData() ).exclude = !visible;
        }
        if ( fLabel != null && !fLabel.isDisposed() )
        {
            fLabel.setVisible( visible );
            ( (GridData)fLabel.getLayoutData() ).exclude = !visible;
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#doFocusGained()
     */
    @Override
    protected void doFocusGained()
    {
        // On Mac OS X focus is forced onto the text before the inherited focus handling runs.
        if ( !fText.isDisposed() && Platform.getOS().equals( Platform.OS_MACOSX ) )
        {
            fText.forceFocus();
        }
        super.doFocusGained();
    }
    
    /**
     * Creates the property field text widget and adds appropriate listeners
     * 
     * @param parent
     * @return
     */
    protected Text createPropertyField( Composite parent, boolean multi )
    {
        Text text = multi ? new Text( parent, SWT.MULTI | SWT.WRAP | SWT.BORDER )
                : new Text( parent, SWT.SINGLE | SWT.BORDER );
        GridData data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalSpan = 1;
        data.horizontalAlignment = SWT.LEFT;
        // The width hint is 160 in both modes; only the multi-line field also gets a height hint
        // of 35.
        data.widthHint = 160;
        if ( multi )
        {
            data.heightHint = 35;
        }
        text.setLayoutData( data );
        text.setToolTipText( formatTooltip( fName ) );
        
        // textProxy is replaced each time a field is created, and setValue and initialize write
        // through it rather than calling setText on the widget.
        textProxy = new TextFieldListener( text )
        {
            @Override
            protected void commitValue( String value )
            {
                InlineTextProperty.this.updateAttribute( value );
            }
            
            @Override
            protected String getDefaultValue()
            {
                return InlineTextProperty.this.getDefaultValue();
            }
            
            @Override
            protected void handleFocusGained()
            {
                InlineTextProperty.this.doFocusGained();
            }
            
            @Override
            protected void handleFocusLost()
            {
                InlineTextProperty.this.doFocusLost();
            }
        };
        return text;
    }
    
    /**
     * Set initial value.
     */
    @Override
    public void setValue( String value )
    {
        // Does nothing before createControl, because textProxy is still null.
        if ( textProxy != null )
        {
            textProxy.setValue( value );
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#computeSize(int, int)
     */
    @Override
    public Point computeSize( int wHint, int hHint )
    {
        if ( fText.isDisposed() )
        {
            // A disposed field reports the caller's hints unchanged, for example (-1, -1) for (-1,
            // -1).
            return new Point( wHint, hHint );
        }
        return fText.computeSize( wHint, hHint );
    }
    
    public Point computeLabelSize( int wHint, int hHint )
    {
        if ( fLabel.isDisposed() )
        {
            return new Point( wHint, hHint );
        }
        return fLabel.computeSize( wHint, hHint );
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#initialize(com.adobe.flexbuilder
     * .editorcore.ui.pi.model.AttributeItem)
     */
    protected void initialize( AttributeItem item )
    {
        // A non-string-editable item disables the field but its string value is still shown; any
        // other item enables it again.
        fItem = item;
        if ( fItem != null )
        {
            if ( !fItem.editableAsAString() )// needs different kind of edit
            {
                if ( !fText.isDisposed() )
                {
                    fText.setEnabled( false );
                }
            }
            else if ( !fText.isDisposed() )
            {
                fText.setEnabled( true );
            }
            String stringValue = item.getStringValue();
            // This runs whether the field is enabled or not, and it needs textProxy, so initialize
            // must come after createControl.
            textProxy.setValue( stringValue );
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#setEnabled(boolean)
     */
    @Override
    public void setEnabled( boolean value )
    {
        fText.setEnabled( value );
        // black and gray are inherited colours and are recreated if either has been disposed; the
        // label is greyed while the text itself is only disabled.
        if ( black.isDisposed() || gray.isDisposed() )
        {
            initColors();
        }
        if ( fLabel != null )
        {
            fLabel.setEnabled( value );
            fLabel.setForeground( value ? black : gray );
        }
    }
    
    /**
     * Sets the size of the text widget
     * 
     * @param size
     */
    public void setTextSize( int size )
    {
        // Replaces the whole GridData, so the grab flags, left alignment and any multi-line height
        // hint set in createPropertyField are lost.
        GridData data = new GridData();
        data.widthHint = size;
        fText.setLayoutData( data );
    }
    
    /**
     * Undo the change to the property field
     */
    protected void reset()
    {
        if ( fItem != null )
        {
            // The item and the field both go back to the saved value before focus returns to the
            // text.
            fItem.setValue( fOldValue );
            textProxy.setValue( fOldValue );
            fOldValue = "";
            fText.setFocus();
        }
    }
    
    public IProperty newIPropertyFromObject()
    {
        // Only the id and the name carry over; the multi-line flag and any pending layout data do
        // not.
        return new InlineTextProperty( fId, fName );
    }
}
