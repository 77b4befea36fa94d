/*
 * Inspector control that shows and edits layout constraints through a ConstraintsWidget bound to
 * the MXML properties model's constraints model. Changes flow both ways. attributeChanged pulls
 * updated constraint values from the model into the widget, and constraintsChanged applies a state
 * edited in the widget back to the model inside one edit batch. The string-value hooks inherited
 * from Property are left empty because the value lives in the constraints model.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.ui.controls.ConstraintsWidget;
import com.adobe.flexbuilder.mxml.editor.ui.controls.IConstraintsWidgetListener;
import com.adobe.flexbuilder.mxml.editor.views.inspector.attributes.ConstraintsAttribute;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.IMXMLPropertiesModel;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A control for Anchor and Constraints properties. This is a special property type which responds
 * to modifications either from the inspector list, or from the design form.  All of its operations
 * and properties are handled through the constraints model.
 */
public class ConstraintsProperty extends Property implements IConstraintsWidgetListener
{
	private ConstraintsWidget fWidget;
	/**
	 * Horizontal span given at construction; it is kept only to pass on to copies.
	 */
	private int fSpan;
	/**
	 * Same object as fModel, cast once in the constructor. The model passed in must therefore be
	 * an IMXMLPropertiesModel, or construction fails with a ClassCastException.
	 */
	private IMXMLPropertiesModel fMModel;
	
	public ConstraintsProperty(IPropertiesModel inModel, String inPropertyName, int hspan) 
	{
		fModel = inModel;
		fMModel = (IMXMLPropertiesModel) inModel;
		setId(inPropertyName);
		fSpan = hspan;
	}

	public void setValue(String val){}
	public boolean isInputValid(String val) {return false;}
	public String getValidationErrorMessage() {return null;}
	
	protected void createControl(Composite inParent)
	{
		// Create the property itself
		fWidget = new ConstraintsWidget(inParent, fMModel.getConstraintsModel());
		
		// Add ourselves as a listener to changes in the widget itself
		fWidget.addListener(this);
		// Seeds the widget with the model's current state, so it matches before any change
		// arrives.
		fWidget.setConstraints(fMModel.getConstraintsModel().getConstraintsState());
		
		// Focus changes on the widget are forwarded to the inherited focus handlers.
		fWidget.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
                doFocusGained();
            }

            public void focusLost(FocusEvent e) {
                doFocusLost();
            }
		});
	}
	
	public void setEnabled(boolean inEnabled)
	{
		fWidget.setEnabled(inEnabled);
	}

	public Point computeSize(int hint, int hint2)
	{
		// Once the widget is disposed, the hints themselves are returned as the size, so layout
		// does not query a disposed control.
		if(fWidget.isDisposed())
			return new Point(hint, hint2);
		else
			return fWidget.computeSize(hint, hint2);
	}

	protected void initialize(AttributeItem item) {}
	
	public void dispose()
	{
		super.dispose();
		
		fWidget.dispose();
	}
	
	protected void reset(){}

	/**
	 * Create a new property
	 */
	public IProperty newIPropertyFromObject()
	{
		return new ConstraintsProperty(fModel, fId, fSpan);
	}

	public void attributeChanged(IAttributeHolder inAttrHolder)
	{
		// Changes to other attribute types are ignored. For constraints, the model first
		// recomputes its values, and only then is its state pushed into the widget.
		if(inAttrHolder.getAttribute() instanceof ConstraintsAttribute)
		{
			fMModel.getConstraintsModel().updateConstraintsValues();
			fWidget.setConstraints( fMModel.getConstraintsModel().getConstraintsState() );
		}
	}
	
	public void constraintsChanged(ConstraintsState inNewState)
	{
		// The batch is opened before the try, so the finally block closes it on every path,
		// including the early return after a failure.
		fModel.getDesignModel().beginEditBatch();
		
		try
		{
			fMModel.getConstraintsModel().applyConstraintsState(inNewState);
			PropertiesView.useFormActions();
		}
		catch (ModelEditException inEx)
		{
			// Read-only failures are dropped without logging; other failures are logged with their
			// reason.
			if (!inEx.isReadOnly())
				MXMLPlugin.log("Failed to set constraints: " + inEx.getReason(), inEx);
			
			return;
		}
		finally
		{
			fModel.getDesignModel().endEditBatch();
		}
	}

    /**
     * Forwards to the widget, so it must be called only after createControl has created it.
     */
    public void setLayoutData(Object layoutData) {
        fWidget.setLayoutData(layoutData);
    }
}
