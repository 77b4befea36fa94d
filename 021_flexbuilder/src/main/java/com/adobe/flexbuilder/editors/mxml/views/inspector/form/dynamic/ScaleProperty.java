package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.ui.controls.PopUpSlider;
import com.adobe.flexbuilder.editors.mxml.ui.controls.SliderValueFormatter;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormControlBuilder;
import com.adobe.flexbuilder.utils.osnative.PopupSliderButton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * ScaleProperty is used to create properties that uses a
 * scale controlled by the PopupSliderButton.
 */
public class ScaleProperty extends Property implements SelectionListener, MouseListener 
{
	protected AttributeItem fItem;
	private int fMax;
	private int fMin;
	private int fIncrement;    
    private Object fData;
    private Image fImage;
    protected Text fText;
    protected PopUpSlider fScale; // popup
    private PopupSliderButton fButton; // button which triggers popup
    private Object fTextData;
    private String fOldValue;
	private boolean fShouldDisplayLabel = true;
	private SliderValueFormatter fFormatter;
    
    protected boolean fIsDouble;
    protected boolean fLiveUpdate = true;
	private Composite fComposite;
    private Composite fInternal;  
    protected String fFocusValue;
    protected boolean fShouldLoseFocus = true;
    
	private String fDefaultValue;
    protected boolean fIsSelected = false;
    
    private String fEnableValue;
    /**
     * Constructor
     * @param pId The ID of your property.  This should match the one you implemented in 
     * handleObjectChanged of your main editorPart
     * @param pName The name of your property.  This is displayed in the view.
     * @param pMinimum the minimum value of the slider
     * @param pMaximum the maximum value of the slider
     * @param increment the slider increment
     */
    public ScaleProperty(String pId, String pName, int pMinimum, int pMaximum, int increment) 
    {
    	setId(pId);
        setName(pName);
        fMax = pMaximum;
        fMin = pMinimum;
        fIncrement = increment;
    }
        
    /**
     * Constructor.  This constructor accpets an image as the label
     * rather than a text label.  In this case a tooltip must be set
     * @param pId The ID of your property.  This should match the one you implemented in 
     * handleObjectChanged of your main editorPart 
     * @param pTooltip The tooltip for your property.  This is displayed in the view
     * @param pImage The image for your property label
     */
    public ScaleProperty(String pId, String pTooltip, Image pImage, int pMinimum, int pMaximum, int pIncrement) 
    {
    	this(pId, pTooltip, pMinimum, pMaximum, pIncrement); 
    	fImage = pImage;            
    	fShouldDisplayLabel = false;    	
    }	  
    
    /**
     * Assign a SliderValueFormatter for the popup slider this property uses
     * Use this to convert the popup slider values to any other type you want such as 
     * currency, or human readable labels
     * see {@link PopUpSlider#setValueFormatter(SliderValueFormatter)}
     * @param pFormatter the formatter to assign to the popup slider
     */
    public void setValueFormatter(SliderValueFormatter pFormatter)
    {
    	if(fScale != null)
    	{
    		fScale.setValueFormatter(pFormatter);
    	}
    	else
    	{
    		// cache for when createControl is called
    		fFormatter = pFormatter;
    	}
    }

    /**
     * Set the default value for this property.
     * @param pValue the default value for this property
     */
	public void setDefaultValue(String pValue) 
	{
		fDefaultValue = pValue;
	}

	/**
	 * Set the binding value that will cause this control to be enabled.
	 * For example you could have a slider that displays  an angle when the binding
	 * value is gradient.  When not gradient the control should not be enabled
	 * @param pValue
	 */
	public void setEnableValue(String pValue)
	{
		fEnableValue = pValue;
		this.handleBindingChange();
	}
	
	/**
     * Sets the string value for this property's scale
     * This method is called by the main Editor part to set the appropriate 
     * value.
     * 
     * You must override this method in order to interpret your values properly
     * @param pValue the string value for this property
     */
    public void setValue(String pValue) 
    {   
    	try
    	{
	    	if(pValue != null)
	    	{
		    	// this is used for data binding mode
		    	if (!AttributeItem.valueIsADataBinding(pValue))
		    	{
		    		// this is not a data binding value
			        if(pValue != null)
			        {
				        if(pValue.length() != 0)
				        {
				        	if(fIsDouble)
				    		{
				        		fScale.setSelectionFromDouble(Double.parseDouble(pValue));
				    		}
				    		else
				        	{
					    		fScale.setSelection(Integer.parseInt(pValue));
				        	}
						}
				        
				        if(!fText.isDisposed()) 
						{        
				        	fText.setText(pValue + "");
						}	
			        }
		    	}
		    	else
		    	{
		    		// this is data binding value
		    		if(!fText.isDisposed()) 
					{       
		    			fText.setText(pValue);
					}	
		    	}
	    	}
    	}
    	catch(NumberFormatException n){ /* catch this so the UI gets update to something termporarily */}
    }     

    /**
     * Sets whether the label should be displayed.  By default this is true
     * If you set it to false, you will need to create the label yourself
     * @param shouldDisplay true if the label should be displayed, false otherwise
     */
    public void setShouldDisplayLabel(boolean shouldDisplay)
    {
    	fShouldDisplayLabel = shouldDisplay;
    } 
    
    /**
     * @return true if the input is valid
     */
    public boolean isInputValid(String pInput)
    {
    	if(fItem != null) 
    	{
    		fOldValue = fItem.getStringValue();
    		fItem.setValue(pInput);
    		if(fItem.hasValidValue())
    		{
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Get the invalid argument message
     * @return a string containing the invlaid argument message is valid input is not found
     */
    public String getValidationErrorMessage()
    {
    	return fItem == null ? null : fItem.getReasonForInvalidity();
    }
    
    /**
     * Creates the control. Override this method if you need to create something else
     * other then a popup slider
     * @param pParent the parent composite
     */
    protected void createControl(Composite pParent) 
    {
    	fComposite = new Composite(pParent, SWT.NONE);  
        if(fShouldDisplayLabel)
        {
        	FormControlBuilder.createLabel(fComposite, fName, 1);      
        	fComposite.setLayout(FormControlBuilder.createInternalGridLayout(3));
        }
        else
        {
        	if(fImage != null)
        	{
        		Label label = new Label(fComposite, SWT.NONE);
        		label.setImage(fImage);
        		label.setToolTipText(formatTooltip(fName));
        		fComposite.setLayout(FormControlBuilder.createInternalGridLayout(3));
        	}
        	else
        	{
        		fComposite.setLayout(FormControlBuilder.createInternalGridLayout(3));
        	}
        }
         
        // composite grouping the text area and the popup button
        fInternal = new Composite(fComposite, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.horizontalSpacing = 2;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.marginHeight = 0;
        fInternal.setLayout(layout);
        fInternal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        
        // popup slider
        fScale = new PopUpSlider(fInternal.getShell(), SWT.VERTICAL);
        if(fFormatter != null) 
    	{
        	fScale.setValueFormatter(fFormatter);
    	}
		fScale.addSelectionListener(this);
	    fScale.setIncrement(fIncrement);
	    fScale.setIsDouble(fIsDouble);
		fScale.setMaximum(fMax);
		fScale.setMinimum(fMin);
		fScale.addMouseListener(this);
		fScale.addStateListener(new PopUpSlider.StateListener() 
		{
			public void open()
			{
				doFocusGained();
				fShouldLoseFocus = false;
				fModel.getMXMLModel().beginEditBatch();
			}
			public void close()
			{
				if (!fLiveUpdate)
				{
					updateValue(fText.getText());
				}
				fShouldLoseFocus = true;
				doFocusLost();
				fModel.getMXMLModel().endEditBatch();
			}
		});	    

		// command line text area
        fText = new Text(fInternal, SWT.SINGLE | SWT.RIGHT | SWT.BORDER);
        fText.setToolTipText(formatTooltip(fName));
        if (fTextData != null)
        {
        	fText.setLayoutData(fTextData);
        }
        else
        {
            GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
            gridData.widthHint = 45;
            fText.setLayoutData(gridData);
        }
        fText.addKeyListener(new KeyListener() 
        {
		    public void keyPressed(KeyEvent e) 
		    {
		    	if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) 
		        {                        
					updateValue(fText.getText());
		        }
		    	/* Ctrl - a, select all */
				else if (e.character == '\u0001') 
				{
					fText.selectAll();
				}
		    }
		    public void keyReleased(KeyEvent e) { }
		});
        fText.addFocusListener(new FocusListener() 
        {
			public void focusGained(FocusEvent e) 
			{
				doFocusGained();
				fFocusValue = ((Text)e.widget).getText();
				((Text)e.widget).selectAll();
			}

			public void focusLost(FocusEvent e) 
			{
				doFocusLost();
				fIsSelected=false;
				if(!((Text)e.widget).getText().equals(fFocusValue))
				{
					updateValue(((Text)e.widget).getText());
				}
			}
		});
        fText.addMouseListener(new MouseAdapter()
        {
        	public void mouseUp(MouseEvent e)
        	{
        		if (!fIsSelected)
        		{
        			fText.selectAll();
        			fIsSelected=true;
        		}
        	}
        });
        
        // button which displays the popup
	    fButton = new PopupSliderButton(fInternal, SWT.NONE);
	    fButton.setToolTipText(formatTooltip(fName));
	    fButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
	    fButton.addSelectionListener(new SelectionListener() 
	    {
		    public void widgetSelected(SelectionEvent e) 
		    {
		    	if(!e.widget.isDisposed())
		    	{
		    		Point point = ((PopupSliderButton)e.widget).getLocation();
		    		point = ((PopupSliderButton)e.widget).toDisplay(point);
		    		Rectangle trim = new Rectangle(point.x - ((PopupSliderButton)e.widget).getLocation().x, 
		    				point.y - ((PopupSliderButton)e.widget).getLocation().y, 
		    				40, 10);
		    		
		    		fScale.open(trim);
		    	}
		    }
		    public void widgetDefaultSelected(SelectionEvent e) 
		    {
		    	widgetSelected(e);
		    }
	    });
	    
    	if (fData != null)
    	{
    		fComposite.setLayoutData(fData);
    	}
    }
    
    /**
     * @see Control#computeSize
     */
    public Point computeSize(int pWHint, int pHHint) 
    {
    	if(fComposite.isDisposed())
    	{
    		return new Point(pWHint, pHHint);
    	}
    	else
    	{
        	return fComposite.computeSize(pWHint, pHHint);
    	}
    }

    /**
     * Enable or disable live updating when the scale is channged.
     * If live updating is disabled the target control won't be updated
     * until the value is committed.
     * By default this value is true.
     * @param pLiveUpdate whether the control should live update
     */
	public void setPerformLiveUpdate(boolean pLiveUpdate) 
	{
		fLiveUpdate  = pLiveUpdate;
	}
	
    /**
     * Sets the initial value of your property.  This is the value
     * you pass to setValue.  
     * 
     * You must override this as your might need to combine values or do some
     * extra things to set the value of your control properly.
     * 
     * By default this method handles the passing the string value of pItem
     * to setValue.  If pItem is null then only the default value, if any,
     * is passed to setValue
     * @param pItem the AttributeItem associated witht this property 
     */
    protected void initialize(AttributeItem pItem) 
    {
    	fItem = pItem;
    	
        if (fItem != null)
        {
        	String value = fItem.getStringValue();
        	if (value != null)
        	{
        		this.setValue(value);	
        	}
        	else
        	{
        		// if we don't have the item, reset the field, but make sure we set the default
        		// value ourself, so it doesn't get committed, but will be passed to the various
        		// mediators
        		this.setValue(fDefaultValue);
                if(!fText.isDisposed()) 
    			{  
                	fText.setText("");
    			}
        	}
        }
        else if(fDefaultValue != null)
        {
        	this.setValue(fDefaultValue);
        }
    }
            
    /**
     * dispose all the controls resources and ourself
     */
    public void dispose()
    {
    	super.dispose();
    	fComposite.dispose();
    	fScale.dispose();
    }
    
    /**
     * sync the text area to the popup's value.  Commit the text value 
     * if live updating is supported
     */
    public void widgetSelected(SelectionEvent pEvent) 
    {
    	if(!pEvent.widget.isDisposed())
    	{
		    if(fIsDouble)
		    {
		    	if(!fText.isDisposed()) 
				{            	
		    		fText.setText(fScale.getSelectionAsDouble() + "");
				}
		    }
		    else
		    {
		    	if(!fText.isDisposed()) 
				{    
		    		fText.setText(fScale.getSelection() + "");
				}
		    }
		    
	    	if(fLiveUpdate)
	    	{
	    		String text = fText.getText();
	    		updateAttribute(text);
	    	}
    	}
    }
       
    public void updateValue(String pValue)
    {
		updateAttribute(fText.getText());
    }
    
    /**
     * Treats a default selection like a normal selection
     */
    public void widgetDefaultSelected(SelectionEvent pEvent) 
    {
    	widgetSelected(pEvent);
    }
    
    /**
     * You can use this method to set the layout data for your property
     * This is done so that Composite specific data can be set without
     * needing to recreate the control.  Useful for adding properties to view
     * parts.
     * Note that this layout data is set on the property's composite
     * @param pObject
     */
	public void setLayoutData(Object pObject) 
	{
    	if(fComposite != null)
    	{
    		fComposite.setLayoutData(pObject);
    	}
    	else
    	{
    		fData = pObject;
    	}
	}
    
    /**
     * Sets the layout data for the text field. This text is shown next to the popup slider
     * that can be scrolled
     * @param pObject the layout data for the layout manager
     * 
     */
    public void setLayoutDataOnText(Object pObject)
    {
        if(fText == null)
        {
            fTextData = pObject;
        }
        else
        {
            fText.setLayoutData(pObject);
        }
    }
	
    /**
     * Set the text size.
     * @param pSize the text size
     */
    public void setTextSize(int pSize) 
    {
        GridData data = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        data.widthHint = pSize;
        if(fText != null)
        {
        	fText.setLayoutData(data);
        }
        else
        {
        	fTextData = data;
        }
    }

	public void setIsEnabled(boolean pIsEnabled) 
	{
		fButton.setEnabled(pIsEnabled);
		fText.setEnabled(pIsEnabled);
	}
    
	public void setIsDouble(boolean pIsDouble)
	{
		fIsDouble = pIsDouble;
	}
    
    protected void reset()
    {
    	fItem.setValue(fOldValue);
    	if(fOldValue != null)
    	{
    		if(!fText.isDisposed())
    		{
    			fText.setText(fOldValue);
    		}
    	}
    	fOldValue = "";
    }
    
    public IProperty newIPropertyFromObject()
    {
        if (fImage != null)
        {
        	ScaleProperty pScale = new ScaleProperty(fId, fName, fImage, fMin, fMax, fIncrement);
        	pScale.setShouldDisplayLabel(fShouldDisplayLabel);
        	pScale.setIsDouble(fIsDouble);
            return pScale;
        }
        else
        {
        	ScaleProperty pScale = new ScaleProperty(fId, fName, fMin, fMax, fIncrement);
        	pScale.setShouldDisplayLabel(fShouldDisplayLabel);
        	pScale.setIsDouble(fIsDouble);
            return pScale;
        }
    }

    protected boolean shouldReturnFocusWhenUpdating()
    {
    	return fShouldLoseFocus;
    }
    
    /**
     * Enables or disables this property depending on the value of the bound attribute
     */
	protected void handleBindingChange()
	{
        if ( fModel == null ) 
        {
            return ;
        }

        AttributeItem attributeItem = fModel.getAttributeByName(fBinding);
        if (attributeItem == null)
        {
        	return;
        }

        String attributeValue = attributeItem.getStringValue();
        if (fEnableValue != null && attributeValue != null) 
        {
        	this.setIsEnabled(attributeValue.equals(fEnableValue));
        }
        else if (fEnableValue != null && fDefaultBindingValue != null)
    	{
    		setIsEnabled(fEnableValue.equals(fDefaultBindingValue));
    	}
	}

	public void mouseDoubleClick(MouseEvent e)
	{	
	}

	public void mouseDown(MouseEvent e)
	{
	}

	public void mouseUp(MouseEvent e)
	{
		
	}
}
