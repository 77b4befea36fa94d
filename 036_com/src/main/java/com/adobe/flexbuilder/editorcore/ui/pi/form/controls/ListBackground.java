/*
 * Edits two list style attributes, alternatingItemColors and backgroundColor, through two visible
 * colour pickers and two headless properties. Changes made in a picker go through
 * handleColorChange, which maps the pair of pickers onto values for both attributes and writes
 * them in one edit batch. The headless properties follow the model and call handleModelChange,
 * which reads both attributes back into the pickers. The first picker's meaning depends on whether
 * the model's common base class derives from a DataGrid class. connect must run before the other
 * methods, and disposing the row disconnects all four properties.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorArrayAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Properties forming the visually integrated background selector. The class listens to
 * changes to the model directly through headless properties.
 *
 */
@SuppressWarnings("nls")
public class ListBackground implements IProperty
{
    /**
     * Writing this value clears an attribute, and setting it on a picker leaves that picker empty.
     */
    private static final String NO_VALUE = "";
    
    private IPropertiesModel fModel;
    private ArrayList<IProperty> propertyList;
    /**
     * Passed to every parse and assemble call; true only for the content-tab constructor.
     */
    private boolean cssMode;
    /**
     * Only used when cssMode is false.
     */
    private int firstColWidthHint;
    private boolean backgroundVisibleByDefault;
    
    private Composite fParent;
    
    private ColorProperty color1;
    private ColorProperty color2;
    
    private HeadlessColorProperty altItemColors;
    private HeadlessColorProperty backgroundColor;
    
    /**
     * A picker that ignores its own attribute binding: edits are routed through handleColorChange,
     * and the value is set only by handleModelChange.
     */
    private class NullColorProperty extends ColorProperty
    {
        
        /**
         * Position of this picker's colour within the default colour array.
         */
        private int index;
        
        
        public NullColorProperty( String string, String displayName, Image image, int index ) {
            super( string, displayName, image );
            this.index = index;
        }
        
        
        @Override
        public void updateValue( String newColor )
        {
            // newColor is ignored, and both pickers are read again to recompute both attributes.
            handleColorChange();
        }
        
        
        @Override
        protected void initialize( AttributeItem item )
        {
            // don't follow AbstractProperty rules for style attributes
        }
        
        
        @Override
        protected String getDefaultValue()
        {
            String defaultArray = super.getDefaultValue();
            // For index 1 with a default that parses to a single colour, defaults.length is 1, so
            // the result is NO_VALUE.
            String[] defaults = ColorArrayAttribute.parse( defaultArray, cssMode );
            if ( defaults.length > index ) {
                return defaults[index];
            }
            return NO_VALUE;
        }
        
    }
    
    private class HeadlessColorProperty extends HeadlessProperty
    {
        
        @Override
        protected void updateFromString( String value )
        {
            // The string is ignored, and both attributes are read again so that a change to either
            // one refreshes both pickers.
            handleModelChange();
        }
        
        
        public boolean isInputValid( String input )
        {
            return true;
        }
        
        
        public String getValidationErrorMessage()
        {
            return null;
        }
        
        
        protected void reset()
        {
        }
    }
    
    
    
    private void handleColorChange()
    {
        // update the model from the widgets
        
        String aicValue;
        String bgcValue;
        
        // With both pickers set, their two colours form the alternating array and backgroundColor
        // is cleared.
        if ( color1.hasValue() && color2.hasValue() ) {
            // assemble
            aicValue = ColorArrayAttribute.assemble( new String[] { color1.getValue(),
                                                                   color2.getValue() }, cssMode );
            // clear background color
            bgcValue = NO_VALUE;
        } else if ( !color1.hasValue() && !color2.hasValue() ) {
            // clear attributes, go to defaults
            aicValue = NO_VALUE;
            bgcValue = NO_VALUE;
        } else if ( !color2.hasValue() ) {
            // When only the first picker is set, the outcome depends on the base class: it becomes
            // the background colour, or it becomes a one-entry alternating array.
            if ( backgroundVisibleByDefault ) {
                // assign as background color
                bgcValue = color1.getValue();
                // blank out other value
                aicValue = NO_VALUE;
            } else {
                // assemble just color1
                aicValue = ColorArrayAttribute.assemble( new String[] { color1.getValue() }, cssMode );
                bgcValue = NO_VALUE;
            }
        } else {
            // This branch is reached when only the second picker is set, and both attributes are
            // then cleared.
            aicValue = bgcValue = NO_VALUE;
        }
        // The finally block closes the batch even if a setAttribute call throws.
        fModel.getDesignModel().beginEditBatch();
        try {
            altItemColors.setAttribute( aicValue );
            backgroundColor.setAttribute( bgcValue );
        } finally {
            fModel.getDesignModel().endEditBatch();
        }
    }
    
    private void handleModelChange()
    {
        // update the widget
        String aicValue = fModel.getAttributeByName( "alternatingItemColors" ).getStringValue();
        String bgcValue = fModel.getAttributeByName( "backgroundColor" ).getStringValue();
        
        // For example, an array of two colours fills both pickers, and any entries past the second
        // are not shown.
        String[] colors = ColorArrayAttribute.parse( aicValue, cssMode );
        if ( colors.length == 0 ) {
            if ( backgroundVisibleByDefault ) {
                color1.setValue( bgcValue );
            } else {
                color1.setValue( NO_VALUE );
            }
            color2.setValue( NO_VALUE );
        } else if ( colors.length == 1 ) {
            color1.setValue( colors[0] );
            color2.setValue( NO_VALUE );
        } else {
            color1.setValue( colors[0] );
            color2.setValue( colors[1] );
        }
        // The second picker is usable only while the first one has a value, which matches
        // handleColorChange ignoring the second picker on its own.
        color2.setEnabled( color1.hasValue() );
    }
    
    /**
     * for border properties tab.
     * @param borderFirstColWidth width hint from the border tab for the first column
     */
    public ListBackground( int borderFirstColWidth )
    {
        // Border-tab form: uses non-CSS parsing and applies the first-column width hint.
        cssMode = false;
        firstColWidthHint = borderFirstColWidth;
        propertyList = new ArrayList<IProperty>();
    }
    
    /**
     * for content tab.
     */
    public ListBackground()
    {
        // Content-tab form: firstColWidthHint stays 0 and is never applied.
        cssMode = true;
        propertyList = new ArrayList<IProperty>();
    }
    
    public void connect( Composite row, IPropertiesModel model )
    {
        fModel = model;
        fParent = row;
        
        // Disposing the row disconnects all the inner properties, which is why dispose itself is
        // empty.
        fParent.addDisposeListener( new DisposeListener() {
            
            public void widgetDisposed( DisposeEvent e )
            {
                disconnect();
            }
        } );
        
        // The background colour is visible by default unless the common base class derives from
        // the named grid class.
        backgroundVisibleByDefault = ! PathUtility.isDerivedFrom( model.getCommonBaseClass(),
                                                                  "mx.controls.DataGrid" );
        
        // visible
        String color1Id = backgroundVisibleByDefault ? "backgroundColor" : "alternatingItemColors";
        color1 = new NullColorProperty( color1Id,
                                        CommonMessages.getString( "StyleContent.ItemBackgroundColor" ),
                                        FlexImageDatabase.get( "C_ColorFill_md.png" ), 0 );
        color1.connect( fParent, model );
        GridData gd = new GridData( SWT.LEFT, SWT.CENTER, false, false );
        if ( ! cssMode ) {
            gd.widthHint = firstColWidthHint;
        }
        color1.setLayoutData( gd );
        
        // enabled only when color1 has value
        color2 = new NullColorProperty( "alternatingItemColors",
                                        CommonMessages.getString( "StyleContent.AlternatingItemColor" ),
                                        FlexImageDatabase.get( "altItemColors.png" ), 1 );
        color2.connect( fParent, model );
        
        // headless state properties - to manage the model
        altItemColors = new HeadlessColorProperty();
        altItemColors.setId( "alternatingItemColors" );
        // A null parent leaves these properties without widgets; they only track the model.
        altItemColors.connect(null, model );
        
        backgroundColor = new HeadlessColorProperty();
        backgroundColor.setId( "backgroundColor" );
        backgroundColor.connect(null, model );
        
        // isDisconnected reads entry 0, so color1 must stay first in this list.
        propertyList.add( color1 );
        propertyList.add( color2 );
        propertyList.add( altItemColors );
        propertyList.add( backgroundColor );
    }
    
    public int getHeight()
    {
        // -1 is SWT.DEFAULT, so this is the row's preferred height plus 5.
        return fParent.computeSize( -1, -1 ).y + 5;
    }
    
    public void connect( IPropertiesModel model )
    {
        // Only checks that the same model is passed again; it does no new wiring.
        assert model == fModel;
    }
    
    public void disconnect()
    {
        Iterator<IProperty> it = propertyList.iterator();
        while ( it.hasNext() )
        {
            IProperty property = it.next();
            property.disconnect();
        }
    }
    
    public void dispose()
    {
    }
    
    public boolean isDisconnected()
    {
        // Requires connect to have run, because the list is empty before that.
        return propertyList.get( 0 ).isDisconnected();
    }
    
    public boolean isFullWidth()
    {
        // Expects the content-tab constructor; when assertions are off it returns true in both
        // modes.
        assert cssMode;
        return true;
    }
    
    public int getFullWidthColumns()
    {
        return 2;
    }
    
    public IProperty newIPropertyFromObject()
    {
        // Instances are built only through the two constructors, so copying is not supported.
        throw new UnsupportedOperationException();
    }
    
}
