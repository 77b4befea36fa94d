/*
 * Presents a ConstraintsWidget as a property-sheet control and keeps it in step with the MXML
 * constraints model in both directions. When the widget reports a new ConstraintsState, that state
 * is applied to the model inside an edit batch. When a ConstraintsAttribute changes on the model
 * side, the model values are refreshed and pushed back into the widget. createControl must run
 * before computeSize, dispose, attributeChanged or setLayoutData, because all of them use the
 * widget it creates.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.editors.common.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editors.common.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editors.common.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editors.common.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.ui.controls.ConstraintsWidget;
import com.adobe.flexbuilder.editors.mxml.ui.controls.IConstraintsWidgetListener;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.ConstraintsAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IMXMLPropertiesModel;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class ConstraintsProperty extends Property implements IConstraintsWidgetListener
{
	private ConstraintsWidget fWidget;
	private int fSpan;
	private IMXMLPropertiesModel fMModel;

	/**
	 * Provides Property interface for ConstraintsWidget
	 * 
	 * @param model - The model
	 * @param id - The id passed to the Property
	 * @param hSpan - The horizontal span
	 */
	public ConstraintsProperty(IPropertiesModel model, String id, int hSpan)
	{
		fModel = model;
		// The cast requires the model to be an IMXMLPropertiesModel, or construction fails with a
		// ClassCastException; the base fModel reference is still set because the copy and the edit
		// batch go through it.
		fMModel = (IMXMLPropertiesModel) model;

		setId(id);
		// The span is kept only so that newIPropertyFromObject can build a copy with the same
		// span.
		fSpan = hSpan;
	}
	
	/**
	 * Not used
	 */
	public void setValue(String string) { }
	
	/**
	 * Not used
	 */
	public boolean isInputValid(String string)
	{
		return false;
	}
		
	/**
	 * Not used
	 */
	public String getValidationErrorMessage()
	{
		return null;
	}

	protected void createControl(Composite parent)
	{
		// The widget is built on the model's constraints model and receives the current state
		// before any user input arrives.
		fWidget = new ConstraintsWidget(parent, fMModel.getConstraintsModel());
		fWidget.addListener(this);
		
		fWidget.setConstraints( fMModel.getConstraintsModel().getConstraintsState() );
		
		// Focus changes on the widget are forwarded to the base class focus handlers.
		fWidget.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				doFocusGained();
			}

			public void focusLost(FocusEvent e)
			{
				doFocusLost();
			}
		});
		
	}

	public void setEnabled(boolean b) { }

	public Point computeSize(int wHint, int hHint)
	{
		// Once the widget is disposed, the size hints are echoed back as the size instead of
		// querying the widget.
		if (fWidget.isDisposed())
			return new Point(wHint, hHint);
		else
			return fWidget.computeSize(wHint, hHint);
	}

	protected void initialize(AttributeItem attribute) { }
	
    public void dispose()
    {
    	// The base class is disposed first and the widget second.
    	super.dispose();
        fWidget.dispose();
    }
    
	protected void reset() { }

    public IProperty newIPropertyFromObject ()
    {
       // The copy shares the model, id and span but has no widget until its own createControl
       // runs.
       return new ConstraintsProperty(fModel, fId, fSpan);
    }
    
    public void attributeChanged(IAttributeHolder inAttrHolder)
    {	
		if (inAttrHolder.getAttribute() instanceof ConstraintsAttribute)
		{
			// Values are refreshed before the state is read, so the widget shows the attribute's
			// current values rather than a stale state.
			fMModel.getConstraintsModel().updateConstraintsValues();
			fWidget.setConstraints(fMModel.getConstraintsModel().getConstraintsState());
		}
    }

	public void constraintsChanged(ConstraintsState inNewState) 
	{		
		// The batch is closed in finally, so it ends even when applying fails or throws an
		// unchecked exception.
		fModel.getDesignModel().beginEditBatch();

		try
		{
			fMModel.getConstraintsModel().applyConstraintsState(inNewState);

			PropertiesView.useFormActions();
		}
		catch (ModelEditException inEx)
        {
	    	// Read-only failures are dropped silently and other failures are logged with their
	    	// reason; in either case nothing is thrown back to the widget.
	    	if (!inEx.isReadOnly())
	    	{
	    		MXMLPlugin.log("Failed to set constraints: " + inEx.getReason(), inEx);
	    	}
        }	

		finally
		{
			fModel.getDesignModel().endEditBatch();
		}
	}
	
	public void setLayoutData(Object data)
	{
		fWidget.setLayoutData(data);
	}
}
