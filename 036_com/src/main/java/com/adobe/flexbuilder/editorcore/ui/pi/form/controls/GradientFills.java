package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.controls.GradientPreview;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorArrayAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorAttribute;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A compound property widget that edits a pair of array attributes (gradient colors
 * and alphas, e.g. fillColors and fillAlphas) through embedded color and alpha
 * properties, optionally with a second (rollover) pair of values.
 * 
 * Each embedded property widget (ColorProperty, AlphaProperty) keeps its own value;
 * the headless properties assemble those values into the array attribute values and
 * distribute the model values back to the embedded widgets.
 */
public class GradientFills implements IProperty
{


    // convenient null value for user-facing gradient display artifacts
    private static final String NO_VALUE = "";
    private static final String DEFAULT_COLOR_VALUE = "#000000";
    private static final String DEFAULT_ALPHA_VALUE = "0%";

    private String colorsPropertyId;
    private String alphasPropertyId;
    private ArrayList<IProperty> propertyList;
    private boolean cssMode;
    private boolean hasRollover;
    private Composite fContainer;
    private NullColorProperty fillColors1;
    private NullColorProperty fillColors2;
    private NullColorProperty overColors1;
    private NullColorProperty overColors2;
    private FillColorsProperty fillColorsProp;
    private NullAlphaProperty fillAlphas1;
    private NullAlphaProperty fillAlphas2;
    private NullAlphaProperty overAlphas1;
    private NullAlphaProperty overAlphas2;
    private FillAlphasProperty fillAlphasProp;
    private GradientPreview fillPreview;
    private GradientPreview overPreview;


    private class NullColorProperty extends ColorProperty
    {
        private int index; // index into array values for this instance

        public NullColorProperty( String id, String fromInfo, Image image, int index)
        {
            super( id, fromInfo, image);
            this.index = index;
        }

        /**
         * Custom updateValue that routes to our local multi-value handler.
         * 
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ColorProperty#updateValue(java.lang.String)
         */
        @Override
        public void updateValue( String value)
        {
            // The color change may write both the colors and the alphas attributes, so the batch
            // groups them into one edit.
            fModel.getDesignModel().beginEditBatch();
            try
            {
                handleColorChange( this);
            }
            finally
            {
                fModel.getDesignModel().endEditBatch();
            }
        }

        /**
         * Empty implementation for visual ColorProperty.
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ColorProperty#initialize(com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem)
         */
        @Override
        protected void initialize( AttributeItem item)
        {
        }


        /**
         * The default for this instance is its element of the current array value,
         * or of the array default when there is no current value.
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ColorProperty#getDefaultValue()
         */
        protected String getDefaultValue()
        {
            // a missing second value of a pair defaults to #000000
            String propValue= getAttributeItem( fId).getStringValue();
            String propDefault= super.getDefaultValue();

            return extractArrayDefault( propValue, propDefault, DEFAULT_COLOR_VALUE, index);
        }

    }


    private class NullAlphaProperty extends AlphaProperty
    {
        private int index; // index into array values for this instance

        public NullAlphaProperty( String id, String fromInfo, Image image, int index)
        {
            super( id, fromInfo, image);
            this.index = index;
        }

        public NullAlphaProperty( String id, String fromInfo, int index)
        {
            super( id, fromInfo);
            this.index = index;
        }

        /**
         * Custom updateValue that routes to our local multi-value handler.
         * 
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.AlphaProperty#updateValue(java.lang.String)
         */
        @Override
        public void updateValue( String newValue)
        {
            handleAlphaChange( this);
        }

        @Override
        protected void initialize( AttributeItem item)
        {
        }

        /**
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.AlphaProperty#shouldReturnFocusWhenUpdating()
         */
        @Override
        public boolean shouldReturnFocusWhenUpdating()
        {
            return super.shouldReturnFocusWhenUpdating();
        }

        /**
         * The default for this instance is its element of the current array value,
         * or of the model default when there is no current value.
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#getDefaultValue()
         */
        protected String getDefaultValue()
        {
            String propValue= getAttributeItem( fId).getStringValue();
            String propDefault= fModel.getDefaultValue( getAttributeItem( fId));
            return cssStringToUserString( extractArrayDefault( propValue, propDefault, DEFAULT_ALPHA_VALUE, index));
        }

        /**
         * @return the user value, or the default when empty, in CSS syntax
         */
        public String getPreviewableValue()
        {
            String val= getUserValue();
            if (val.length() == 0)
            {
                val= getDefaultValue();
            }
            val= userStringToCSSString( val);

            return val;
        }

    }


    /**
     * Picks the element for one child control, reading the current array value or, when that is
     * empty, the supplied defaults. Example: current "#FF0000,#00FF00" with index 3 falls back to
     * index 1 and gives "#00FF00".
     */
    private String extractArrayDefault( String currentValues, String systemDefaults,
            String oddLenValue, int index)
    {
        String[] currentArray;
        if (currentValues != null && currentValues.length() > 0)
        {
            currentArray= ColorArrayAttribute.parse( currentValues, cssMode);
        }
        else
        {
            currentArray= ColorArrayAttribute.parse( systemDefaults, cssMode);
        }
        // when only the first pair is present, the second pair takes the first pair's values
        if (index >= 2 && currentArray.length <= 2)
        {
            return extractArrayValue( currentArray, index - 2, oddLenValue);
        }

        return extractArrayValue( currentArray, index, oddLenValue);
    }


    /** Returns the array element at the given index without further defaulting.
     * @param arrValue fill values
     * @param index desired (naively assumed as valid)
     * @param oddLenValue returned for the missing second element of a pair whose
     * first element is present
     * @return "" if no such index exists
     */
    private static String extractArrayValue( String[] arrValue, int index, String oddLenValue)
    {
        String val;
        if (index < arrValue.length)
        {
            val= arrValue[ index];
        }
        else
        {
            // Only the odd member of a pair whose even member exists gets oddLenValue. Example: a
            // one-element array at index 1 gives oddLenValue, but at index 3 it gives NO_VALUE.
            if (index % 2 > 0 && (index - 1) < arrValue.length)
            {
                val= oddLenValue;
            }
            else
            {
                val= NO_VALUE;
            }
        }
        return val;
    }


    // headless property holding the colors array attribute
    private class FillColorsProperty extends HeadlessProperty
    {

        /**
         * Supply the child color properties and the previews from the passed string.
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.HeadlessProperty#updateFromString(java.lang.String)
         */
        protected void updateFromString( String value)
        {
            String[] colorStrings= ColorArrayAttribute.parse( value, cssMode);

            fillColors1.setValue( extractArrayValue( colorStrings, 0, NO_VALUE));
            fillColors2.setValue( extractArrayValue( colorStrings, 1, NO_VALUE));
            fillPreview.setGradient( ColorAttribute.makeRGBFromString( fillColors1.getValue()),
                ColorAttribute.makeRGBFromString( fillColors2.getValue()));

            if (hasRollover)
            {
                overColors1.setValue( extractArrayValue( colorStrings, 2, NO_VALUE));
                overColors2.setValue( extractArrayValue( colorStrings, 3, NO_VALUE));

                overPreview.setGradient( ColorAttribute.makeRGBFromString( overColors1.getValue()),
                    ColorAttribute.makeRGBFromString( overColors2.getValue()));
            }

            // Two equal colors count as a solid fill, not a gradient part, and so does a single
            // color.
            boolean isGradient1= colorStrings.length >= 2 && !colorStrings[ 0].equals( colorStrings[ 1]);
            fillColors1.setIsGradientPart( isGradient1);
            fillColors2.setIsGradientPart( isGradient1);

            if (hasRollover)
            {
                boolean isGradient2= colorStrings.length >= 4 && !colorStrings[ 2].equals( colorStrings[ 3]);
                overColors1.setIsGradientPart( isGradient2);
                overColors2.setIsGradientPart( isGradient2);
            }
        }

        /**
         * @return the current model attribute value parsed into its elements
         */
        public String[] getModelValues()
        {
            String propValue= getAttributeItem( fId).getStringValue();
            return ColorArrayAttribute.parse( propValue, cssMode);
        }

        /**
         * All input is presumed valid coming from the children.
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.HeadlessProperty#isInputValid(java.lang.String)
         */
        public boolean isInputValid( String value)
        {
            return true;
        }

        /**
         * No message because all input is presumed valid.
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty#getValidationErrorMessage()
         */
        public String getValidationErrorMessage()
        {
            return null;
        }

        /**
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.HeadlessProperty#reset()
         */
        protected void reset()
        {
        }
    }


    // headless property holding the alphas array attribute
    private class FillAlphasProperty extends HeadlessProperty
    {

        /**
         * Supply values to the child alpha properties and the previews for the current value.
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.HeadlessProperty#updateFromString(java.lang.String)
         */
        protected void updateFromString( String uiValue)
        {
            String[] alphaStrings= ColorArrayAttribute.parse( uiValue, cssMode);

            fillAlphas1.setValue( extractArrayValue( alphaStrings, 0, NO_VALUE));
            fillAlphas2.setValue( extractArrayValue( alphaStrings, 1, NO_VALUE));

            fillPreview.setAlpha( getPreviewAlpha( fillAlphas1),
                getPreviewAlpha( fillAlphas2));

            if (hasRollover)
            {
                overAlphas1.setValue( extractArrayValue( alphaStrings, 2, NO_VALUE));
                overAlphas2.setValue( extractArrayValue( alphaStrings, 3, NO_VALUE));

                overPreview.setAlpha( getPreviewAlpha( overAlphas1),
                    getPreviewAlpha( overAlphas2));
            }

        }


        /**
         * @return a representative value for the alpha control 
         */
        private float getPreviewAlpha( NullAlphaProperty alphaProp)
        {
            String previewAlpha= alphaProp.getPreviewableValue();

            // An empty alpha previews as fully opaque, while an unparsable one previews as fully
            // transparent.
            if (previewAlpha.length() == 0)
            {
                // no value, give normal visual state
                return 1; 
            }

            try
            {
                return Float.parseFloat( previewAlpha);
            }
            catch (NumberFormatException e)
            {
                return 0;
            }
        }

        /**
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.HeadlessProperty#isInputValid(java.lang.String)
         */
        public boolean isInputValid( String newValue)
        {
            if (fillAlphas1.isInputValid() && fillAlphas2.isInputValid() &&
                (!hasRollover || (overAlphas1.isInputValid() && overAlphas2.isInputValid())))
            {
                return true;
            }

            return false;
        }


        /**
         * @return simply the earliest error for which there is one or none
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty#getValidationErrorMessage()
         */
        public String getValidationErrorMessage()
        {
            String validationMessage= fillAlphas1.getValidationErrorMessage();

            if (validationMessage == null)
            {
                validationMessage= fillAlphas2.getValidationErrorMessage();
            }

            if (validationMessage == null && hasRollover)
            {
                validationMessage= overAlphas1.getValidationErrorMessage();
            }

            if (validationMessage == null && hasRollover)
            {
                validationMessage= overAlphas2.getValidationErrorMessage();
            }

            return validationMessage;
        }


        /**
         * Supply state to the child properties for the current model value.
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.HeadlessProperty#reset()
         */
        protected void reset()
        {
            updateFromString( getAttributeItem( getId()).getStringValue());
        }


        /**
         * Returns focus only when all the child alpha properties would.
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.HeadlessProperty#shouldReturnFocusWhenUpdating()
         */
        protected boolean shouldReturnFocusWhenUpdating()
        {
            if (fillAlphas1.shouldReturnFocusWhenUpdating() && fillAlphas2.shouldReturnFocusWhenUpdating()
                && (!hasRollover || (overAlphas1.shouldReturnFocusWhenUpdating() &&
                        overAlphas2.shouldReturnFocusWhenUpdating())))
            {
                return true;
            }

            return false;
        }
    }


    private void handleColorChange( ColorProperty colorProp)
    {
        // bring the child values into a proper array value, using the model values as baseline
        String[] currentColors= fillColorsProp.getModelValues();

        String[] colors;
        if (hasRollover)
        {
            colors= new String[] {fillColors1.getValue(), fillColors2.getValue(),
                    overColors1.getValue(), overColors2.getValue()};
        }
        else
        {
            colors= new String[] {fillColors1.getValue(), fillColors2.getValue()};
        }

        // Editing the first pair of an array holding at most two values keeps it at two values, so
        // no rollover pair gets added as a side effect.
        if ((colorProp == fillColors1 || colorProp == fillColors2) && currentColors.length <= 2)
        {
            // when just editing the first half of a 2-valued array, limit new values too
            colors= new String[] {colors[ 0], colors[ 1]};
        }

        // Setting a color fills every slot that is missing or empty in the model with that color.
        // Example: setting fillColors2 on an empty model gives both elements that color.
        if (colorProp.hasValue())
        {
            // propagate to the values that are missing from the model
            for (int i= 0; i < colors.length; i++)
            {
                if (currentColors.length <= i || currentColors[ i].length() == 0)
                {
                    colors[ i]= colorProp.getValue();
                }
            }

            // With no first alpha set, the alphas become all "1.0", one per color, so the new
            // colors show opaque.
            if (!fillAlphas1.hasValue())
            {
                String[] alphas= arrayOf( "1.0", colors.length);
                String arrayAlpha= ColorArrayAttribute.assemble( alphas, cssMode);
                fillAlphasProp.setAttribute( arrayAlpha);
            }

        }
        else
        {
            // Clearing a rollover color copies its sibling into it only when the rollover pair was
            // a real gradient; otherwise the rollover pair is dropped and only the first two
            // colors are kept.
            if (colorProp == overColors1 || colorProp == overColors2)
            {
                // using this rollover color, the non-empty of which we will propagate to the
                // empty sibling, if there was already a gradient
                if (currentColors.length >= 4 && !currentColors[ 2].equals( currentColors[ 3]))
                {
                    if (colors[ 2].length() > 0)
                    {
                        colors[ 3]= colors[ 2];
                    }
                    else
                    {
                        colors[ 2]= colors[ 3];
                    }
                }
                else
                {
                    colors= new String[] {colors[ 0], colors[ 1]};
                }

            }
            else
            {
                // collapse to a solid fill of the remaining value
                if (currentColors.length >= 2 && !currentColors[ 0].equals( currentColors[ 1]))
                {
                    if (colors[ 0].length() > 0)
                    {
                        colors= new String[] {colors[ 0], colors[ 0]};
                    }
                    else
                    {
                        // the first is empty but the second is not, use the second for both
                        colors= new String[] {colors[ 1], colors[ 1]};
                    }

                }
                else
                {
                    colors= new String[] {};
                    // clear the alphas too
                    fillAlphasProp.setAttribute( NO_VALUE);
                }
            }
        }

        String arrayColors= ColorArrayAttribute.assemble( colors, cssMode);

        fillColorsProp.setAttribute( arrayColors);
    }


    private String[] arrayOf( String arrayContents, int elementCount)
    {
        String[] array= new String[ elementCount];
        for (int i= 0; i < elementCount; i++)
        {
            array[ i]= arrayContents;
        }
        return array;
    }


    /**
     * Assembles the alphas attribute value from the child alpha properties.
     * @param alphaProp the alpha property that was changed
     */
    private void handleAlphaChange( AlphaProperty alphaProp)
    {
        // Invalid child input clears the alphas attribute rather than writing a partial array.
        if (!fillAlphasProp.isInputValid( null))
        {
            fillAlphasProp.setAttribute( null);
            return;
        }

        String[] alphas;
        if (hasRollover)
        {
            alphas= new String[] {fillAlphas1.getCodeValue(), fillAlphas2.getCodeValue(),
                    overAlphas1.getCodeValue(), overAlphas2.getCodeValue()};
        }
        else
        {
            alphas= new String[] {fillAlphas1.getCodeValue(), fillAlphas2.getCodeValue()};
        }

        String attributeValue;
        if (alphaProp.hasValue())
        {
            // propagate to all undefined elements
            for (int i= 0; i < alphas.length; i++)
            {
                // Empty alpha slots take the changed value. Example: setting fillAlphas1 to 0.5
                // with all slots empty gives every slot 0.5.
                if (alphas[ i].length() == 0)
                {
                    alphas[ i]= alphaProp.getCodeValue();
                }
            }
            attributeValue= ColorArrayAttribute.assemble( alphas, cssMode);
        }
        else
        {
            // Clearing a rollover alpha keeps only the first pair; clearing either first-pair
            // alpha clears the whole attribute.
            if (alphaProp != fillAlphas1 && alphaProp != fillAlphas2)
            {
                // no propagations
                alphas= new String[] {alphas[ 0], alphas[ 1]};
                attributeValue= ColorArrayAttribute.assemble( alphas, cssMode);
            }
            else
            {
                attributeValue= NO_VALUE;
            }
        }
        
        fillAlphasProp.setAttribute( attributeValue);
    }


    /**
     * @param fillColorsId colors attribute name, "fillColors" when empty
     * @param fillAlphasId alphas attribute name, "fillAlphas" when empty
     * @param doesCompileModel false for CSS syntax of the array values
     * @param hasRollover if the control bank also edits rollover values
     */
    public GradientFills( String fillColorsId, String fillAlphasId, boolean doesCompileModel, boolean hasRollover)
    {
        // Empty ids fall back to the default attribute names; a null id is not allowed.
        this.colorsPropertyId= fillColorsId.length() > 0 ? fillColorsId : "fillColors";
        this.alphasPropertyId= fillAlphasId.length() > 0 ? fillAlphasId : "fillAlphas";

        this.cssMode= !doesCompileModel;
        this.hasRollover= hasRollover;

        propertyList= new ArrayList< IProperty>();
    }


    public void dispose()
    {
        disconnect();

        for (IProperty aProperty: propertyList)
        {
            aProperty.dispose();
        }
        propertyList.clear();
        if (fContainer != null)
        {
            fContainer.dispose();
            fContainer= null;
        }
    }


    public void connect( Composite parent, IPropertiesModel model)
    {
        Composite contentPanel= new Composite( parent, SWT.NONE);
        contentPanel.setLayoutData( new GridData( SWT.FILL, SWT.BEGINNING, true, false));

        GridLayout layout= new GridLayout( 3, false);
        layout.verticalSpacing= 1;
        layout.marginHeight= 0;
        layout.marginWidth= 0;

        if (NativeControl.isMacOSX())
        {
            layout.horizontalSpacing= 0;
        }

        contentPanel.setLayout( layout);

        fContainer= contentPanel;


        String fillColorsTFI= CommonMessages.getString( "StyleContent.FillColors");
        String over2ColorsTFI= CommonMessages.getString( "StyleContent.FillColors2");
        String fillAlphasTFI= CommonMessages.getString( "StyleContent.FillAlphas");
        String over2AlphaTFI= CommonMessages.getString( "StyleContent.FillAlphas2");

        // embedded column base properties
        assert model.getAttributeByName( colorsPropertyId) != null;

        fillColors1= new NullColorProperty( colorsPropertyId, fillColorsTFI,
            FlexImageDatabase.get( "C_ColorFill_md.png"), 0);
        fillColors1.connect( contentPanel, model);

        fillPreview= new GradientPreview( contentPanel);
        // Each preview spans the two rows of its color pair.
        GridData gradGD= new GridData( GridData.FILL_HORIZONTAL | SWT.VERTICAL);
        gradGD.heightHint= 25;
        gradGD.verticalSpan= 2;
        fillPreview.setLayoutData( gradGD);
        fillPreview.setToolTipText( CommonMessages.getString( "StyleContent.GradientPreview"));

        fillColors2= new NullColorProperty( colorsPropertyId, over2ColorsTFI, null, 1);
        fillColors2.connect( contentPanel, model);

        fillAlphas1= new NullAlphaProperty( alphasPropertyId, fillAlphasTFI, FlexImageDatabase.get( "C_Alpha_md.png"), 0);
        fillAlphas1.connect( contentPanel, model);
        fillAlphas1.setPerformLiveUpdate( false);
        fillAlphas1.setEnabled( model.getAttributeByName( alphasPropertyId) != null);

        fillAlphas2= new NullAlphaProperty( alphasPropertyId, over2AlphaTFI, 1);
        fillAlphas2.connect( contentPanel, model);
        fillAlphas2.setPerformLiveUpdate( false);
        fillAlphas2.setEnabled( model.getAttributeByName( alphasPropertyId) != null);


        // Color swatches are sized to match the alpha spinner so that the columns line up.
        int spinnerSize= fillAlphas1.computeScaleControlSize( -1, -1).x;
        if (NativeControl.isMacOSX())
        {
            spinnerSize-= 4;
        }

        fillColors1.setSwatchWidth( spinnerSize);
        fillColors2.setSwatchWidth( spinnerSize);


        if (hasRollover)
        {
            FormControlBuilder.createVSpacer( contentPanel, 3, 4);

            overColors1= new NullColorProperty( colorsPropertyId, CommonMessages.getString( "StyleContent.OverColors"),
                FlexImageDatabase.get( "C_ColorFill_Over_md.png"), 2);
            overColors1.connect( contentPanel, model);

            overPreview= new GradientPreview( contentPanel);

            gradGD= new GridData( GridData.FILL_HORIZONTAL | SWT.VERTICAL);
            gradGD.heightHint= 25;
            gradGD.verticalSpan= 2;
            overPreview.setLayoutData( gradGD);
            overPreview.setToolTipText( CommonMessages.getString( "StyleContent.GradientPreview"));

            overColors2= new NullColorProperty( colorsPropertyId, CommonMessages.getString( "StyleContent.OverColors2"),
                null, 3);
            overColors2.connect( contentPanel, model);

            overAlphas1= new NullAlphaProperty( alphasPropertyId,
                CommonMessages.getString( "StyleContent.OverAlphas"),
                FlexImageDatabase.get( "C_Alpha_md.png"), 2);
            overAlphas1.connect( contentPanel, model);
            overAlphas1.setPerformLiveUpdate( false);
            overAlphas1.setEnabled( model.getAttributeByName( alphasPropertyId) != null);

            overAlphas2= new NullAlphaProperty( alphasPropertyId,
                CommonMessages.getString( "StyleContent.OverAlphas2"), 3);
            overAlphas2.connect( contentPanel, model);
            overAlphas2.setPerformLiveUpdate( false);
            overAlphas2.setEnabled( model.getAttributeByName( alphasPropertyId) != null);

            overColors1.setSwatchWidth( spinnerSize);
            overColors2.setSwatchWidth( spinnerSize);
        }

        // The headless array properties are created after the child controls, because their
        // initialize callback updates those children through updateFromString.
        fillColorsProp= new FillColorsProperty();
        fillColorsProp.setId( colorsPropertyId);
        fillColorsProp.connect( null, model);

        fillAlphasProp= new FillAlphasProperty();
        fillAlphasProp.setId( alphasPropertyId);
        fillAlphasProp.connect( null, model);

        propertyList.add( fillColors1);
        propertyList.add( fillColors2);
        propertyList.add( fillAlphas1);
        propertyList.add( fillAlphas2);

        propertyList.add( fillColorsProp);
        propertyList.add( fillAlphasProp);

        if (hasRollover)
        {
            propertyList.add( overColors1);
            propertyList.add( overColors2);
            propertyList.add( overAlphas1);
            propertyList.add( overAlphas2);
        }
    }


    public Composite getContainer()
    {
        return fContainer;
    }


    /**
     * Does nothing; connecting is done by connect(Composite, IPropertiesModel).
     * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty#connect(com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel)
     */
    public void connect( IPropertiesModel model)
    {
    }


    public void disconnect()
    {
        for (IProperty aProperty: propertyList)
        {
            aProperty.disconnect();
        }
    }


    public boolean isDisconnected()
    {
        // Connection state is judged by the first child only; an empty list counts as
        // disconnected.
        return propertyList.size() == 0 ? true : propertyList.get( 0).isDisconnected();
    }


    public boolean isFullWidth()
    {
        return true;
    }


    public int getFullWidthColumns()
    {
        return 1;
    }


    public IProperty newIPropertyFromObject()
    {
        throw new UnsupportedOperationException();
    }
}
