/*
 * Edits the size of a constraint row or column in the property inspector, where a read-only combo
 * picks percent, exact or auto sizing and a nested text field holds the number. Picking a combo
 * entry calls alterValues, which asks the design editor to switch the row's or column's sizing
 * mode, and then hides the text field for auto or shows and focuses it. Typed sizes go through
 * MyTextProperty.updateAttribute, which gives the old and new sizes to the design editor before
 * writing the attribute. setValue infers the mode from the stored string, and setValue, setEnabled
 * and the selection handler all use the widgets built in createControl, so they run after it.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.TextProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.design.MXMLDesignEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormMessages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class RowColSizeProperty extends Property implements SelectionListener
{
    /**
     * Its selection index is compared with TYPE_PERCENT, TYPE_EXACT and TYPE_AUTO, which works
     * because TYPE_NAMES lists the labels in that same order.
     */
    private Combo type;
    /**
     * Bound to the same attribute id fId as this property, so typing here writes the size
     * attribute itself.
     */
    private MyTextProperty text;
    
    private final static String PERCENT = "%";
    
    /**
     * The order of these labels must stay in step with the TYPE_ constants below; reordering them
     * would make the combo index mean a different mode.
     */
    private final static String[] TYPE_NAMES =
    {
        FormMessages.getString("Constraint.Percent"),
        FormMessages.getString("Constraint.Exact"), 
        FormMessages.getString("Constraint.Auto")
    };
    
    /**
     * These codes are also passed unchanged to the design editor's row and column sizing handlers.
     */
    private final static int TYPE_PERCENT = 0;
    private final static int TYPE_EXACT = 1;
    private final static int TYPE_AUTO = 2;
    
    
    public RowColSizeProperty(String id, String name)
    {
        setId(id);
        setName(name);
    }

    /**
     * The label takes one cell, and the two-column composite puts the combo on the left and the
     * text field, filling the width, on the right.
     */
    protected void createControl(Composite parent)
    {
        FormControlBuilder.createLabel(parent, getName(), 1);

        Composite controls = new Composite(parent, SWT.NONE);
        controls.setLayout(FormControlBuilder.createInternalGridLayout(2));
        controls.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        
        type = new Combo(controls, SWT.READ_ONLY);
        type.setItems(TYPE_NAMES);
        type.addSelectionListener(this);
        
        text = new MyTextProperty(fId);
        text.connect(controls, fModel);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }
    
    public void dispose()
    {
        text.dispose();
        super.dispose();
    }
    
    public void disconnect()
    {
        text.disconnect();
        super.disconnect();
    }
    
	/**
	 * With a null parent no controls are built, so the existing nested text field is only re-bound
	 * to the new model before the base class connects.
	 */
	public void connect(Composite parent, IPropertiesModel model)
	{
		if(parent == null)
		{
			if(text != null)
				text.connect(model);
		}
		
		super.connect(parent, model);
	}
    
    public void setEnabled(boolean enabled)
    {
        type.setEnabled(enabled);
        text.setEnabled(enabled);
    }

    /**
     * MyTextProperty
     *  routes size edits through the MXML design editor so that
     *  neighbouring rows or columns are reallocated
     */
    private class MyTextProperty extends TextProperty
    {
        public MyTextProperty(String id)
        {
            super(id, "");
        }
        
        /**
         * Writes nothing when the design part is not an MXMLDesignEditor; otherwise the design
         * editor is told about the size change before the attribute is written.
         */
        protected void updateAttribute(String value)
        {
            CodeAndDesignEditor editor = fModel.getEditor();
            DesignEditorPart part = editor.getDesignEditorPart();
           
            if(part instanceof MXMLDesignEditor)
            {
                MXMLDesignEditor mxmlEditor = (MXMLDesignEditor)part;
                AttributeItem id = fModel.getAttributeByName("id");
                String classType = fModel.getDisplayClassName();
                // Drops any prefix up to the colon, e.g. "mx:ConstraintColumn" becomes
                // "ConstraintColumn"; with no colon indexOf gives -1, so substring(0) keeps the
                // whole name.
                classType = classType.substring(classType.indexOf(":")+1);
                String newVal;
                // Keeps only the text before the first percent sign, e.g. "25%" gives "25" and
                // "40" stays "40".
                newVal = (value.indexOf(PERCENT) != -1) ? value.substring(0,value.indexOf(PERCENT)) : value;
                
                // The mode comes from the combo and not from the typed text, so "40" typed while
                // percent is selected is treated as a percentage.
                switch(type.getSelectionIndex())
                {
                    case TYPE_PERCENT:
                        // Typing "25" in percent mode stores "25%"; an empty value stays empty.
                        if(value.length() > 0 && !value.endsWith(PERCENT))
                            value += PERCENT;
                        // Columns compare against their width attribute, and any other class, such
                        // as a row, against height.
                        if(classType.equals("ConstraintColumn"))
                        {
                            if(fModel.getAttributeByName("width") != null)
                            {
                                String oldVal = fModel.getAttributeByName("width").getStringValue();
                                // The old size is stripped of its percent sign too, so both
                                // numbers reach the editor as plain digits.
                                oldVal = (oldVal.indexOf(PERCENT) != -1) ? oldVal.substring(0,oldVal.indexOf(PERCENT)) : oldVal;
                            
                                if(id != null)
                                {
                                	mxmlEditor.handleReallocOfColumnWhenChangingToPercentage(id.getStringValue(), oldVal, newVal, true);
                                }
                            }
                        }
                        else
                        {
                            if(fModel.getAttributeByName("height") != null)
                            {
                                String oldVal = fModel.getAttributeByName("height").getStringValue();
                                oldVal = (oldVal.indexOf(PERCENT) != -1) ? oldVal.substring(0,oldVal.indexOf(PERCENT)) : oldVal;
                                
                                if(id != null)
                                {
                                	mxmlEditor.handleReallocOfRowWhenChangingToPercentage(id.getStringValue(), oldVal, newVal, true);
                                }
                            }
                        }
                        // The attribute is written only after the reallocation call, and it is
                        // written in its percent form.
                        super.updateAttribute(value);
                        break;
                    case TYPE_EXACT:
                        // In exact mode the typed value is passed as typed, the old size keeps any
                        // percent sign, and the last argument is false instead of true.
                        newVal = value;
                        
                        if(classType.equals("ConstraintColumn"))
                        {
                            if(fModel.getAttributeByName("width") != null)
                            {
	                            String oldVal = fModel.getAttributeByName("width").getStringValue();
                                
                                if(id != null)
                                {
                                	mxmlEditor.handleReallocOfColumnWhenChangingToFixed(id.getStringValue(), oldVal, newVal, false);
                                }
                            }
                        }
                        else
                        {
                            if(fModel.getAttributeByName("height") != null)
                            {
                                String oldVal = fModel.getAttributeByName("height").getStringValue();
                                
                                if(id != null)
                                {
                                	mxmlEditor.handleReallocOfRowWhenChangingToFixed(id.getStringValue(), oldVal, newVal, false);
                                }
                            }
                        }
                        super.updateAttribute(value);
                        break;
                    // Auto and an unselected combo (index -1) reach here, and no attribute is
                    // written; with assertions enabled an AssertionError is raised.
                    default:
                        assert false;
                        break;
                }
            }
        }
        
        public void setFocus()
        {
            fText.setFocus();
        }
        
        public void setVisible(boolean applicable)
        {
            fText.setVisible(applicable);
        }
    }

    
    /**
     * Tells the design editor about the new mode first, then shows the text field with focus for
     * percent or exact, or hides it for auto.
     */
    public void widgetSelected(SelectionEvent e)
    {
        int selected = type.getSelectionIndex();
        String oldValue = (fModel.getAttributeByName(fId).getStringValue());
        if (oldValue == null)
        {
            oldValue = "";
        }
        
        alterValues(selected);
        
        if (selected == TYPE_AUTO)
        {
            text.setVisible(false);
        }
        else
        {
            text.setVisible(true);
            text.setFocus();
        }
    }

    /**
     * Pressing Enter in the combo is handled the same way as picking an entry.
     */
    public void widgetDefaultSelected(SelectionEvent e)
    {
        widgetSelected(e);
    }

    /**
     * Handles changes between percent, exact, and auto
     * 
     * @param selected
     */
    
    private void alterValues(int selected)
    {
        // Maps the combo index to the matching row or column sizing call on the design editor;
        // classes other than ConstraintRow or ConstraintColumn are ignored, and any index that is
        // neither auto nor percent falls to the exact branch.
        CodeAndDesignEditor editor = fModel.getEditor();
        DesignEditorPart part = editor.getDesignEditorPart();
        if(part instanceof MXMLDesignEditor)
        {
            MXMLDesignEditor mxmlEditor = (MXMLDesignEditor)part;
            
            // Requires the component to have an id attribute, because the editor finds the row or
            // column by that id.
            String id = fModel.getAttributeByName("id").getStringValue();
            String type = fModel.getDisplayClassName();
            int colon = type.indexOf(':');
            type = type.substring(colon+1);

            if(selected == TYPE_AUTO)
            {
                if(type.equals("ConstraintRow"))
                {
                    mxmlEditor.handleRowSizingChange(TYPE_AUTO, id);
                }
                else if(type.equals("ConstraintColumn"))
                {
                	mxmlEditor.handleColumnSizingChange(TYPE_AUTO, id);
                }
            }
            else if (selected == TYPE_PERCENT)
            {
                if(type.equals("ConstraintRow"))
                {
                    mxmlEditor.handleRowSizingChange(TYPE_PERCENT, id);
                }
                else if(type.equals("ConstraintColumn"))
                {
                    mxmlEditor.handleColumnSizingChange(TYPE_PERCENT, id);
                }
            }
            else //must be TYPE_EXACT
            {
                if(type.equals("ConstraintRow"))
                {
                    mxmlEditor.handleRowSizingChange(TYPE_EXACT, id);
                }
                else if(type.equals("ConstraintColumn"))
                {
                    mxmlEditor.handleColumnSizingChange(TYPE_EXACT, id);
                }
            }
        }
    }
    
    protected void reset()
    {
    }

    /**
     * Shows the mode of the attribute's stored string.
     */
    protected void initialize(AttributeItem item)
    {
        setValue(item.getStringValue());
    }
    
    /**
     * Display the appropriate type (%, exact or auto) based on the value.
     */
    public void setValue(String value)
    {
        // The literal indexes match the TYPE_ constants: "" or null selects auto (2), "50%"
        // selects percent (0) and "120" selects exact (1).
        if(value == null || value.length() == 0)
            type.select(2);
        else if(value.endsWith(PERCENT))
            type.select(0);
        else
            type.select(1);
        
        // The number field is hidden only in auto mode, where there is no size to type.
        text.setVisible(type.getSelectionIndex() != 2);
    }

    public boolean isInputValid(String input)
    {
        // Accepts every input, so the text is never rejected here.
        return true;
    }

    public String getValidationErrorMessage()
    {
        return null;
    }

    public Point computeSize(int wHint, int hHint)
    {
        throw new UnsupportedOperationException();
    }

    public IProperty newIPropertyFromObject()
    {
        // Builds a fresh property with the same id and name but no widgets or model attached.
        return new RowColSizeProperty(getId(), getName());
    }
}
