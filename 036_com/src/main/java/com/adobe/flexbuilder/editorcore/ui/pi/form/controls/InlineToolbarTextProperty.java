/*
 * A toolbar property whose input control is a single SWT Text built by FormControlBuilder. The
 * parent class calls createInputControl and then createInputControlListener, which wraps the Text
 * in a TextFieldListener that forwards commit, default-value and focus calls to the adapter.
 * initialize disables the text when the attribute's value, or the default if the value is null,
 * equals the EDITINCODE marker, and then lets the superclass show the value. The enabled flag is
 * kept in a field so that a state set before the Text exists is applied when it is created.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.TextFieldListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public abstract class InlineToolbarTextProperty extends InlineToolbarProperty
{
    
    /**
     * The value is compared for exact equality, with no trimming and no case folding.
     */
    private final String EDITINCODE = "<edit in code>";
    
    private Text fInputControl = null;
    
    private TextFieldListener fTextProxy = null;
    
    public InlineToolbarTextProperty( String id, String name )
    {
        super( id, name );
    }
    
    protected Control createInputControl( Composite parent )
    {        
        fInputControl = FormControlBuilder.createTextField( parent, 1 );
        // Applies any state set through setTextControlEnabled before the widget existed.
        fInputControl.setEnabled( textControlEnabled );
        return fInputControl;
    }
    
    protected String getText()
    {
        // Requires createInputControl to have run, because fInputControl is null before that.
        return fInputControl.getText();
    }
    
    public void setInputControlInitialValue( String stringValue )
    {
        fInputControl.setText( stringValue );
    }
    
    public void createInputControlListener( final InlineToolbarProperty.InlineControl.InputControlListenerAdapter adapter )
    {
        // The listener is kept in a field; its four callbacks only delegate to the adapter that
        // the parent class passes in.
        fTextProxy = new TextFieldListener( fInputControl )
        {
            
            protected void commitValue( String value )
            {
                adapter.commitValue( value );
            }
            
            @Override
            protected String getDefaultValue()
            {
                return adapter.getDefaultValue();
            }
            
            @Override
            protected void handleFocusGained()
            {
                adapter.handleFocusGained();
            }
            
            @Override
            protected void handleFocusLost()
            {
                adapter.handleFocusLost();
            }
            
        };
    }
    
    /**
     * True by default, so the field starts enabled unless setTextControlEnabled(false) runs first.
     */
    protected boolean textControlEnabled = true;
    
    protected void setTextControlEnabled( boolean b )
    {
        textControlEnabled = b;
        if ( fInputControl != null )
        {
            fInputControl.setEnabled( b );
        }
    }
    
    protected void initialize( AttributeItem item )
    {
        // A null item leaves the enabled state unchanged and goes straight to the superclass.
        if ( item != null )
        {
            String stringValue = item.getStringValue();
            if ( stringValue == null )
            {
                stringValue = getDefaultValue();
            }
            // The text is disabled for a value equal to EDITINCODE and re-enabled for any other
            // value, so switching items restores editing.
            if ( stringValue != null && stringValue.equals( EDITINCODE ) )
            {
                setTextControlEnabled( false );
            }
            else
            {
                setTextControlEnabled( true );
            }
        }
        // The superclass stores the item and pushes its value, or the default, into the text.
        super.initialize( item );
    }
}
