package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A property that, unlike a normal property, contains more than one widget, including a toolbar. Good
 * for where you need an input control, plus 1-2 buttons for providing help or popups.
 *
 */
public abstract class InlineToolbarProperty extends Property
{
    /**
     * Null before createControl and again after dispose; most methods dereference it without a
     * check.
     */
    private InlineControl control;
    
    private AttributeItem fItem;
    
    private String fOldValue;
    
    protected boolean fIsEmbed = false;
    
    /**
     * Identifier and toolTip of the particular property
     * 
     * @param id
     * @param name
     */
    public InlineToolbarProperty( String id, String name )
    {
        setId( id );
        setName( name );
    }
    
    /**
     * Checks if the input is valid for a particular property. The value could be from a text box or
     * choosen from a pop-up. The validation occurs before updating the AbstractAttribute.
     */
    public boolean isInputValid( String input )
    {
        if ( fItem != null )
        {
            // keep track of old value, trimmed
            fOldValue = fItem.getStringValue() == null ? null : fItem.getStringValue().trim();
            // set the value
            fItem.setValue( input );
            if ( fItem.hasValidValue() )
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get the error message for the property used to display as tool tip for the error decoration.
     */
    public String getValidationErrorMessage()
    {
        // Returns null if no item has been bound through initialize.
        return fItem == null ? null : fItem.getReasonForInvalidity();
    }
    
    /**
     * This is the property label e.g. "scaleX"
     * 
     * @param parent
     *            parent composite
     */
    protected void createControl( Composite parent )
    {
        // Create label and text listeners, then set style from superclass
        createPropertyLabel( parent, fName );
        
        control = new InlineControl( parent );
        
        // The first GridData goes on the wrapping composite and the second on the input itself, so
        // both fill horizontally.
        control.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        control.setLayoutDataOnField( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
        control.setToolTipText( formatTooltip( fName ) );
        
        // The same listener is put on the input and the toolbar, so moving between them fires lost
        // then gained.
        control.addFocusListener( new FocusListener()
        {
            public void focusGained( FocusEvent e )
            {
                doFocusGained();
            }
            
            public void focusLost( FocusEvent e )
            {
                doFocusLost();
            }
        } );
    }
    
    /**
     * Used for enabling/disabling the control
     * 
     * @param value
     */
    public void setEnabled( boolean value )
    {
        control.setEnabled( value );
    }
    
    /**
     * Sets the default value on the text. Called from the parent
     * 
     * @param value
     *            The value to set on the text
     */
    public void setValue( String value )
    {
        if ( control != null )
        {
            // Values are trimmed twice on the way in, here and in setInitialValue; trimming is
            // idempotent so this is harmless.
            control.setInitialValue( value == null ? null : value.trim() );
        }
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#computeSize(int, int)
     */
    public Point computeSize( int wHint, int hHint )
    {
        if ( control.isDisposed() )
        {
            return new Point( wHint, hHint );
        }
        return control.computeSize( wHint, hHint );
    }
    
    /**
     * Disposes the control level objects
     */
    public void dispose()
    {
        // dispose may be called only once; a second call throws because control is already null.
        control.dispose();
        control = null;
        super.dispose();
    }
    
    /**
     * Sets the value on text from the properties model
     * 
     * @param item
     *            The AbstractAttribute of the Item in the properties model
     */
    protected void initialize( AttributeItem item )
    {
        fItem = item;
        if ( fItem != null )
        {
            String stringValue = item.getStringValue();
            // A missing model value shows the default, an empty string unless a subclass overrides
            // getDefaultValue.
            if ( stringValue == null )
            {
                stringValue = getDefaultValue();
            }
            control.setInitialValue( stringValue );
        }
    }
    
    /**
     * @return the default value on the property field
     */
    protected String getDefaultValue()
    {
        return "";
    }
    
    /**
     * @return the AbstractAttribute corresponding to the property
     */
    protected AttributeItem getAttributeItem()
    {
        return fItem;
    }
    
    /**
     * Undo the change to the property field
     */
    protected void reset()
    {
        // The model is always restored, even to null; the widget only when there is a value and it
        // is still alive.
        fItem.setValue( fOldValue );
        if ( fOldValue != null && !control.isDisposed() )
        {
            control.setInitialValue( fOldValue );
        }
        fOldValue = "";
    }
    
    public void setWrapInEmbed( boolean wrap )
    {
        fIsEmbed = wrap;
    }
    
    public void setfIsEmbed( boolean val )
    {
        fIsEmbed = val;
    }
    
    /**
     * Class that helps create and manage tool bar buttons and inline inputControl
     *  
     */
    protected class InlineControl
    {
        private Control fInputControl;
        
        private ToolBar fToolBar;
        
        protected InputControlListenerAdapter fInputControlProxy;
        
        public class InputControlListenerAdapter
        {
            public void commitValue( String value )
            {
                updateAttribute( value );
            }
            
            public String getDefaultValue()
            {
                return InlineToolbarProperty.this.getDefaultValue();
            }
            
            public void handleFocusGained()
            {
                doFocusGained();
            }
            
            public void handleFocusLost()
            {
                InlineToolbarProperty.this.doFocusLost();
            }
            
        }
        
        public InlineControl( Composite parent )
        {
            // A three-column grid with no margins holds the input and the toolbar side by side;
            // the third column leaves room for a subclass-created widget.
            Composite composite = new Composite( parent, SWT.NONE );
            GridLayout gl = new GridLayout();
            gl.horizontalSpacing = 2;
            gl.marginHeight = 0;
            gl.verticalSpacing = 0;
            gl.makeColumnsEqualWidth = false;
            gl.numColumns = 3;
            gl.marginWidth = 0;
            composite.setLayout( gl );
            
            // Order matters: the input must exist before createInputControlListener attaches to
            // it, and the toolbar before createToolItem fills it.
            fInputControl = createInputControl( composite );
            fInputControlProxy = new InputControlListenerAdapter();
            createInputControlListener( fInputControlProxy );
            ToolBarManager toolBarManager = new ToolBarManager( SWT.FLAT | SWT.HORIZONTAL );
            fToolBar = toolBarManager.createControl( composite );
            createToolItem( toolBarManager, fToolBar );
            // update(false) builds the SWT items from the contributions added in createToolItem.
            toolBarManager.update( false );
        }
        
        public void setEnabled( boolean enabled )
        {
            fInputControl.setEnabled( enabled );
            fToolBar.setEnabled( enabled );
            // Items are disabled individually as well as the bar, so each button shows as
            // disabled.
            for ( ToolItem item : fToolBar.getItems() )
                item.setEnabled( enabled );
        }
        
        protected void doFocusGained()
        {
            // Same Mac OS X focus workaround as in InlineTextProperty.
            if ( !fInputControl.isDisposed() && Platform.getOS().equals( Platform.OS_MACOSX ) )
            {
                fInputControl.forceFocus();
            }
            InlineToolbarProperty.this.doFocusGained();
        }
        
        public void addFocusListener( FocusListener listener )
        {
            fInputControl.addFocusListener( listener );
            fToolBar.addFocusListener( listener );
        }
        
        public void setInitialValue( String stringValue )
        {
            if ( !fInputControl.isDisposed() )
            {
                // Adding trim()* maybe not best place to do this, but just to be safe.
                InlineToolbarProperty.this.setInputControlInitialValue( stringValue == null ? null
                        : stringValue.trim() );
                // Receives the untrimmed value while the widget gets the trimmed one.
                InlineToolbarProperty.this.valueChanged( stringValue );
            }
        }
        
        public Point computeSize( int wHint, int hHint )
        {
            Point point = fInputControl.computeSize( wHint, hHint );
            Point point2 = fToolBar.computeSize( wHint, hHint );
            // Takes the larger width and larger height of the two parts, e.g. input 120x21 and
            // toolbar 24x22 gives 120x22; the sum of widths is not used.
            return new Point( point.x > point2.x ? point.x : point2.x, point.y > point2.y
                                                                                    ? point.y
                                                                                    : point2.y );
        }
        
        public void dispose()
        {
            // Only the two children are disposed, not the wrapping composite, which is left to its
            // parent's disposal.
            fToolBar.dispose();
            fInputControl.dispose();
            fToolBar = null;
            fInputControl = null;
            fInputControlProxy = null;
        }
        
        public boolean isDisposed()
        {
            return fInputControl.isDisposed();
        }
        
        public void setToolTipText( String name )
        {
            fInputControl.setToolTipText( name );
        }
        
        public void setLayoutDataOnField( Object layoutData )
        {
            fInputControl.setLayoutData( layoutData );
        }
        
        public void setLayoutData( Object data )
        {
            fInputControl.getParent().setLayoutData( data );
        }
        
    }
    
    /**
     * Sub classes override this method if they need to do anything when the value of the "input" is
     * changed. (It other words, when the value of the attribute on the model is changed, and resolved
     * label needs to updated.) By default, this implementation is a no-op.
     * 
     * @param newValue
     */
    protected void valueChanged( String newValue )
    {
    }
    
    /**
     * @return text from the property control
     */
    protected abstract String getText();
    
    protected void setTextFocus()
    {
        control.fInputControl.setFocus();
    }
    
    /**
     * Create the tool item and appropriate listeners
     * 
     * @param toolBarManager
     * @param toolBar
     */
    protected abstract void createToolItem( ToolBarManager toolBarManager, ToolBar toolBar );
    
    /**
     * Sets the default value on the text field
     * 
     * @param stringValue
     */
    protected abstract void setInputControlInitialValue( String stringValue );
    
    /**
     * Adds appropriate listeners after the control is created. The listeners are added to the field.
     * Note that if any validation listeners are required, create control method should be modified.
     * 
     * @param proxy
     */
    public abstract void createInputControlListener(
            InlineControl.InputControlListenerAdapter proxy );
    
    /**
     * @param parent
     * @return the input field in the property
     */
    protected abstract Control createInputControl( Composite parent );
}
