package com.adobe.flexbuilder.mxml.editor.views.appearance;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.designmodel.IStyle;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Divider;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.StyleContent;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.css.core.themes.SDKThemeValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * This form corresponds to the application selection in the appearance view.
 */
public class ApplicationStyleContent extends StyleContent implements IDesignModelListener
{
	/** Controls if the form is listening to the model. Only allow one listener at a time. */
	private boolean fListeningToModel = false;
	
	/**
	 * When the Design Model notifies that a style or style property was added,
	 * modified or deleted, refresh the values inside the form.
	 * 
	 */
	@Override
	public void modelChanged(DesignModelEvent inEvent)
	{
		// One relevant style change is enough to refresh the whole form, hence the break.
		DesignModelEvent.ItemEvent[] theItems = inEvent.getItems();
		for (int i = 0; i < theItems.length; i++)
		{
			if (theItems[i].item instanceof IStyle || theItems[i].item instanceof IStyleProperty)
			{
				if (theItems[i].type == DesignModelEvent.Type.MODIFY || theItems[i].type == DesignModelEvent.Type.DELETE
						|| theItems[i].type == DesignModelEvent.Type.ADD)
				{
					refresh();
					break;
				}
			}
		}
	}

	@Override
	public void modelAboutToBeChanged(DesignModelEvent inEvent)
	{
	}

	/**
	 * Remove listener from previous design model and add listener to new design model
	 * @param inOldModel stop listening to this model.
	 * @param inNewModel listen to this model.
	 */
	public void changeModel(IDesignModel inOldModel, IDesignModel inNewModel)
	{
		stopListening(inOldModel);
		startListening(inNewModel);
	}
	
	/**
	 * Begin listening to model. Only allow one listener per object.
	 * @param inModel listen to this model.
	 */
	public void startListening(IDesignModel inModel)
	{
		if (inModel != null)
		{
			// Guards against registering twice; stopListening must be called before a new model is
			// attached.
			assert !fListeningToModel;
			
			inModel.addModelListener(this);
			fListeningToModel = true;
		}
	}
	
	/**
	 * Stop listening to model.
	 * @param inModel stop listening to this model.
	 */
	public void stopListening(IDesignModel inModel)
	{
		if (inModel != null)
		{
			inModel.removeModelListener(this);
			// The flag is cleared for any non-null model, even one this form never joined.
			fListeningToModel = false;
		}
	}
	
	/**
	 * Stop listening to the design model of the current model.
	 */
	public void stopListening() 
	{
		if (fModel != null)
			if (fModel.getDesignModel() != null)
				stopListening(fModel.getDesignModel());
	}
	
	/**
	 * Remove listener and dispose form.
	 */
	public void dispose() 
	{
		stopListening();
		super.dispose();
	}
	
	public void setModel(ApplicationPropertiesModel model)
	{
		// Detach from the old design model before attaching to the new one, so the one-listener
		// assertion holds.
		if (fModel != null)
		{
			IDesignModel designModel = fModel.getDesignModel();
			stopListening(designModel);
		}
		
        if (model != null)
        {
            IDesignModel designModel = model.getDesignModel();
            startListening(designModel);
        }
		
		this.fModel = model;
		refresh();
	}
	
	public ApplicationPropertiesModel getModel()
	{
		return (ApplicationPropertiesModel) fModel;
	}
		
	/**
	 * Refresh the form. Reconnect all the controls to the current model to get
	 * the latest values, or create the controls the first time.
	 */
	public void refresh()
	{
		// Design model events may arrive off the UI thread, and syncExec runs the widget updates
		// on the display thread.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{        
				// When controls already exist they are reattached to the current model rather than
				// rebuilt.
				if(!fProperties.isEmpty())
				{
					//reconnect to the model to get the latest values
			        boolean enabled = isRequiredTheme("Spark") || isRequiredTheme("Mobile");
                    
					for (IProperty property : fProperties)
					{
    					property.disconnect();	
    					
    					// With no model, controls stay disconnected and keep their last enabled
    					// state.
    					if (fModel != null)
    					{
	    					property.connect(fModel);
	    					
	    					if (property instanceof Property)
	    						((Property) property).setEnabled(enabled);
    					}
					}	    				
				}
				else if (fModel != null)
				{
					// This is the first time, so create the controls!
					createPropertyControls(fModel);
				}
				
				updateSparkColorStyleComposite();
			}
			}); 		 
	}
	
	/**
	 * Create all the controls in this form.
	 */
	@Override
	public Composite createContent(Composite parent, IPropertiesModel model)
	{	
		// Startup may pass no model; controls are then created on the first refresh that has one.
		assert model == null || model instanceof ApplicationPropertiesModel;
		
		fModel = model;
		
		if (fModel != null)
			startListening(fModel.getDesignModel());
		
		fComposite = new Composite(parent, SWT.NONE);
        GridLayout compLayout = new GridLayout(1, false);
        compLayout.marginWidth = 0;
        fComposite.setLayout(compLayout);
        
        if (model != null)
        	createPropertyControls(model);
		
        return fComposite;
	}
	
	/**
	 * Create all the font rows and color rows supported by this form.
	 */
	private void createPropertyControls(IPropertiesModel model)
	{
		// Controls must be created only once; refresh reuses them afterwards.
		assert fProperties == null || fProperties.size() == 0;
		
		// syncExec may run after the view closed, so a disposed composite is skipped.
		if(!fComposite.isDisposed())
		{
			if (model.getCommonBaseClass() != null)
			{
				createFontStyleRow(fComposite);                        
				createSparkColorStyles(fComposite);
				createSparkContentBackgroundStyles(fComposite);
			}

	        boolean enabled = isRequiredTheme("Spark") || isRequiredTheme("Mobile");
			for (IProperty p : fProperties)
				if (p instanceof Property)
					((Property) p).setEnabled(enabled);
			
			fComposite.layout();			
		}		
		
	}

    private boolean isRequiredTheme(String themeName)
    {
        boolean isRequiredTheme = false;
        
        if (fModel instanceof ApplicationPropertiesModel)
        {
            IDesignModel model = ((ApplicationPropertiesModel)fModel).getDesignModel();
            if (model != null && model.getContext().getProject() != null)
            {
                IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(model.getContext().getProject());
                if (asProject != null)
                {
                    SDKThemeValidator validator = new SDKThemeValidator(asProject);
                    isRequiredTheme = validator.isThemeBasedOn(themeName);
                }
            }    
        }
        
        return isRequiredTheme;
    }
    

	@Override
	protected void createFontStyleRow(Composite composite)
	{
		Divider textDivider = new Divider(composite, CommonMessages.getString("StyleContent.TextHeader"));
		textDivider.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false));
				
		GlobalFontSection fontUI = new GlobalFontSection();						
		fontUI.connect(getRow(composite, 1, false), fModel);
		fProperties.add(fontUI);
	}

	@Override
	protected void addAlphaProperty(Composite composite, String property, String label, String toolTip, int swtHorizontalAlignment)
	{
		GlobalAlphaProperty alpha = new GlobalAlphaProperty(property, toolTip);
		alpha.setName(label);
		alpha.setShouldDisplayLabel(true);
		alpha.setDefaultValue(fModel.getDefaultValue(fModel.getAttributeByName(property)));
		alpha.setLayoutData(new GridData( swtHorizontalAlignment, SWT.CENTER, false, false));
		alpha.connect(composite, fModel);
		// Disabled when the model does not support this style name or has no global styles.
		alpha.setEnabled(fModel.getAttributeByName(property) != null);
		alpha.setTextSize(45);
		fProperties.add(alpha);		
	}

	@Override
	protected void addGumboStyleColorCell(Composite row, String propertyId, String propertyName, String toolTip, boolean grab)
	{
		GlobalColorProperty theProperty = new GlobalColorProperty(propertyId, propertyName, toolTip);
			
		theProperty.connect(row, fModel);        
        theProperty.setEnabled(isRequiredTheme("Mobile") || isRequiredTheme("Spark"));
		theProperty.setSwatchWidth(DEFAULT_SWATCH_WIDTH);
		theProperty.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, grab, false));
		theProperty.setData("name", "gumboCell" + propertyId);
		fProperties.add(theProperty);
	}	
}
