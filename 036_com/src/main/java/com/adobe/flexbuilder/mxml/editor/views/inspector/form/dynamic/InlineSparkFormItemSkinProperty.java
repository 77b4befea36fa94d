package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.ComboListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ComboProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.mxml.editor.MXMLSkinUtils;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 * Skin chooser for spark FormItem. A change made here is applied to the skin classes of the whole
 * spark form.
 */
public class InlineSparkFormItemSkinProperty extends ComboProperty implements DisposeListener, SelectionListener 
{
	//	 this is text to obtain for "no skin class" special case
    private static final String NO_SKIN = CommonMessages.getString("SkinProperty.NoSkin");
    

    /**
     * Holds layout data handed over before the combo existed. It is applied in createControl and
     * then cleared.
     */
    private Object fCData; //layout data set before combo was created.
    
    public InlineSparkFormItemSkinProperty(String id, String name)
    {
        super(id, name, (Image)null);
        fId = id;
        fName = name;
        fShouldDisplay = true;
    }
    
    /**
     * The icon form shows an image instead of a text label. The name is reused as the tooltip.
     */
    public InlineSparkFormItemSkinProperty(String id, String toolTip, Image image)
    {
        super(id, toolTip, image);
        fImage = image;
        fName = toolTip;
        fShouldDisplay = false;
    }
    
    public void widgetDisposed(DisposeEvent e)
    {
    }
    
	public void widgetDefaultSelected(SelectionEvent e) 
	{
	}

	public void widgetSelected(SelectionEvent e)
	{	
	}
    
    /**
     * The constructor is picked by whether an image is present, so the copy keeps the same label
     * style.
     */
    public IProperty newIPropertyFromObject()
    {
    	if (fImage != null)
    		return new InlineSparkFormItemSkinProperty(fId, fName, fImage);
    	
        return new InlineSparkFormItemSkinProperty(fId, fName);
    }

	@Override
	protected void createControl(Composite parent) 
	{
        if (fImage != null) 
        {
            FormControlBuilder.createIconLabel(parent, fImage, formatTooltip(fName), 1);
        }
		
        // The text label is only built for the named form, and only when the name is non-empty.
        if (fShouldDisplay && fName.length() > 0)
            fLabel = createPropertyLabel(parent, fName);
        
        // Combo is laid out in a separate composite: set basic layout for the composite so that
        // combo width can be controlled as required.
        Composite comboParent = getComboComposite(parent);
        
        //  now do the actual combo
        if (!fEditable)
        	fCombo = new Combo(comboParent, SWT.READ_ONLY | SWT.BORDER | SWT.DROP_DOWN);
        else
        	fCombo = new Combo(comboParent, SWT.BORDER | SWT.DROP_DOWN);
        
        // hook the applied custom values
        createCustomValueControls(comboParent);
        
        // attach data for drag/drop
        fCombo.setData("name", fId);
        NativeControl.setSmallControlSize(fCombo);

        if (fCData != null)
        {
        	fCombo.setLayoutData(fCData);
        	//clean up references
        	fCData = null;
        }
        
        fCombo.setToolTipText(formatTooltip(fName));         
        fCombo.setEnabled(true);  
        // Replaces the default listener, so handleChange follows the focus rule in EventListener.
        comboProxy = new EventListener(fCombo);        
    }
	
	@Override
	public void setLayoutDataOnCombo(Object data)
	{
		if(fCombo != null)
			fCombo.setLayoutData(data);
		else
			fCData = data; 
	}
	
    public Point computeSize(int wHint, int hHint)
    {
        // fCombo must already exist here. Once it is disposed, the hints are echoed back
        // unchanged.
        return fCombo.isDisposed() ? new Point(wHint, hHint) : fCombo.computeSize(wHint, hHint);
    }
    
	protected void initialize(AttributeItem item) 
	{
		removeAll();        		
		
	    String defaultValue = getCommonSkinClass();		
		// get the names of all related SkinClasses into a list
	    
		List<IClassDefinition> skList = MXMLSkinUtils.getSkinClassesList("spark.components.FormItem"); 
		
		ArrayList<String> skinClasses = new ArrayList<String>();
	
		// NO_SKIN is always the first entry, at index 0, ahead of the class names.
		skinClasses.add(NO_SKIN);
		
		// Qualified names are read under the code-model lock.
		synchronized (CMFactory.getLockObject())
		{
			for (IClassDefinition skinClass : skList) 
			{
				skinClasses.add(skinClass.getQualifiedName());
			}
		}
				
		fCombo.setItems(skinClasses.toArray(new String[0]));
						
		// A blank common skin leaves the combo with no selection. So does a name that is not in
		// the list.
		if(defaultValue.trim().length() != 0)
		{
			// always requires a defaultValue
			int defaultSkinIndex = fCombo.indexOf(defaultValue);
			if (defaultSkinIndex != -1) 
			{
				fCombo.select(defaultSkinIndex);
			}
		}		
	}
	
	private String getCommonSkinClass() 
	{
		IDesignItem mySelectedItem = fModel.getMySelectedItem();
		String requiredString = "";
		
		if(mySelectedItem instanceof IMXMLItem)
			requiredString = SparkFormItemSkinClassHandler.getCommonSkinClass((IMXMLItem) mySelectedItem);
		
		return requiredString;
	}
	
	/**
	 * Extend base class so we can override the default behavior on the 
	 * handleChange() method
	 */
	private class EventListener extends ComboListener
	{        
		/**
		 * Set on focus and cleared by the first handled change afterwards. Changes with no prior
		 * focus are ignored.
		 */
		private boolean focusGained = false;
		
	    public EventListener(Combo combo)
	    {
	        super(combo);        
	    }
	    
	    @Override
        public void focusLost(FocusEvent e)
        {
        	doFocusLost();
        	super.focusLost(e);
        }
	    
	    @Override
        public void focusGained(FocusEvent e)
        {
            focusGained = true;
            doFocusGained();
            super.focusGained(e);
        }
	    
	    @Override
	    protected void handleChange(String oldValue, String newValue)
	    { 	    	
	    	// if focus was not gained it means that in this particular case 
	    	// the changes originated from within this class as a result of
	    	// some combo toggling which generates a different value
	    	if(focusGained == false)
	    	{
	    		// do not handle change on/within the form item skin class
	    		return;
	    	}
	    	
	    	focusGained = false;
	    	
	    	// the following code was taken from the handleChange method
            // this was done to prevent another handleChange call to be executed after ours
	    	// as the proxy and focus lost is a loop hole..
			String value;
	        // A selected entry uses its mapped value. Anything else uses the typed text.
	        int selectionIndex = getSelectedIndex();
	        if (selectionIndex != -1)
	            value = getActualValue(selectionIndex);
	        else
	            value = getText();
	    	
	        // reflect the changes on the skin classes of all the children's of spark form controls
	    	SparkFormItemSkinClassHandler.handleSparkFormItemSkinClassChangeOnSparkForm(value);
	    	
	    	// everytime the combox is selected we force the actions to form properties
	        PropertiesView.useFormActions();
	    }
            
	    protected String getDefaultValue()
	    {
	        return InlineSparkFormItemSkinProperty.this.getDefaultValue();
	    }
	}

}
