/*
 * Shows a layout-constraints editor widget bound to the properties model's constraints model
 * instead of to a single attribute. Widget edits come in through constraintsChanged and are
 * applied to the MXML model inside an edit batch. Model changes to a ConstraintsAttribute come
 * back through attributeChanged, which refreshes the widget. The value, validation, initialize and
 * reset members of the property contract have no work to do here.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.editors.mxml.ui.controls.ConstraintsWidget;
import com.adobe.flexbuilder.editors.mxml.ui.controls.IConstraintsWidgetListener;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.ConstraintsAttribute;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.mxml.views.inspector.view.PropertiesView;
import com.adobe.flexbuilder.mxmlmodel.ModelEditException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ConstraintsProperty extends Property implements IConstraintsWidgetListener
{
    private ConstraintsWidget fWidget;
    private int                   fSpan;
    private Composite         fComposite;

    /**
     * No attribute item is bound; the model is stored directly so createControl and the listeners
     * can reach its constraints model.
     */
    public ConstraintsProperty(IPropertiesModel inPropertiesModel, String id, int hSpan)
    {
        /* no IAttribute, the model's IConstraintsModel is used */

        this.fModel = inPropertiesModel;
        setId(id);
        
        fSpan = hSpan;
    }

    // IProperty implementation
    public void setValue(String value)
    {
        /* do nothing */
    }

    /**
     * Always reports input as invalid, since no text input goes through this property.
     */
    public boolean isInputValid(String input)
    {
        /* do nothing */
        return false;
    }

    public String getValidationErrorMessage()
    {
        /* do nothing */
        return null;
    }

    protected void createControl(Composite parent)
    {
    	// The constraints widget is wrapped in a composite.
        fComposite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, true);
        fComposite.setLayout(layout);
        // Centered at the top and stretched over fSpan grid columns of the parent form.
        fComposite.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false, fSpan, 1));
        
        fWidget = new ConstraintsWidget(fComposite, fModel.getConstraintsModel());
        fWidget.addListener(this);
        // Seeds the widget with the model's current constraints so it shows them before any edit.
        fWidget.setConstraints(fModel.getConstraintsModel().getConstraintsState());
        
        // Forwards widget focus changes to the inherited focus handlers.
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

    /**
     * Sizes from the inner widget rather than its wrapper composite; once the widget is disposed,
     * the hints are returned.
     */
    public Point computeSize(int wHint, int hHint)
    {
    	if(fWidget.isDisposed())
    		return new Point(wHint, hHint);
    	
    	return fWidget.computeSize(wHint, hHint);
    }

    protected void initialize(AttributeItem item)
    {
        /* do nothing */
    }

    public void dispose()
    {
        super.dispose();
        // The widget is disposed before its wrapper composite.
        fWidget.dispose();
        fComposite.dispose();
    }

    protected void reset()
    {
        /* do nothing */
    }

    public IProperty newIPropertyFromObject()
    {
        return new ConstraintsProperty(fModel, fId, fSpan);
    }

    public void attributeChanged(IAttributeHolder inAttr)
    {
        // Only constraint attributes matter. The model recomputes its values first, and then the
        // widget takes the fresh state.
        if (inAttr.getAttribute() instanceof ConstraintsAttribute)
        {
            fModel.getConstraintsModel().updateConstraintsValues();
            fWidget.setConstraints(fModel.getConstraintsModel().getConstraintsState());
        }
    }
    
    //////////////////////////////////////////////////////////////////////////
    //                          IConstraintsWidgetListener API
    //////////////////////////////////////////////////////////////////////////
    public void constraintsChanged(ConstraintsState inNewState) {
        // All changes from one widget edit are grouped into a single batch.
        fModel.getMXMLModel().beginEditBatch();
        try
        {
        	fModel.getConstraintsModel().applyConstraintsState(inNewState);
        	// Editor actions may be absent, so the form action switch happens only when they
        	// exist.
        	if(PropertiesView.getEditorActions() != null)
        	{
        		PropertiesView.getEditorActions().useFormActions();	
        	}
        }
        catch (ModelEditException inEx)
        {
            // Read-only failures are expected and stay silent; any other failure is logged with
            // its reason.
            if (!inEx.isReadOnly())
                MXMLPlugin.log("Failed to set constraints: "+ inEx.getReason(), inEx); //$NON-NLS-1$
        }
        finally
        {
            // Runs even when applying fails, so the edit batch is always closed.
            fModel.getMXMLModel().endEditBatch();
        }
    }

    public void setLayoutData(Object data)
    {
    	// Replaces the GridData set in createControl, so it needs the composite to exist already.
    	fComposite.setLayoutData(data);
    }
}
