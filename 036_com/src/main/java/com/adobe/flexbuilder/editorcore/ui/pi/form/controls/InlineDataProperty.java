/*
 * Builds the toolbar drop-down button for a text property in one of two modes, chosen by
 * fShowEvent when createToolItem runs. In event mode the button offers generating an event handler
 * and generating a service call. Otherwise it offers a single data-binding action. Data binding
 * and service calls both go through the launcher held by BindDataToComponentManager, passing the
 * model's selected item cast to IComponentInstance. Handler generation captures the field text and
 * posts the model call to the display thread. Changing the flag after the toolbar exists does not
 * change the item already built.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.BindDataToComponentManager;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.PlatformUI;

/**
 * Toolbar text property for the binding palette. Offers either data binding, or
 * event handler and service call generation when the event mode is shown.
 */
public class InlineDataProperty extends InlineToolbarTextProperty {
	/**
	 * Defaults to false, so an instance never given setShowEvent builds only the data-binding
	 * button.
	 */
	private boolean fShowEvent = false;
	
	public InlineDataProperty(String id, String name) {
		super(id, name);
	}
	
	public void setShowEvent(boolean value){
		fShowEvent = value;
	}
	
	/**
	 * The copy gets only id, name, embed wrapping, event mode and text enablement; nothing else is
	 * handed over here.
	 */
	public IProperty newIPropertyFromObject() {
		InlineDataProperty eventProperty = new InlineDataProperty(fId, fName);
		eventProperty.setWrapInEmbed(fIsEmbed);
		eventProperty.setShowEvent(fShowEvent);
		eventProperty.setTextControlEnabled(textControlEnabled);
	
		return eventProperty;
	}
	
	protected void createToolItem(final ToolBarManager toolBarManager, ToolBar toolBar) {
		// The mode picks the image, the "name" data tag and the action list, so the two buttons
		// can be told apart by that tag.
		if (fShowEvent)
	    {            
	        // Create DropDownSelectItem for event handler editing
			
			// First create the tool item
			ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
			item.setImage(FlexImageDatabase.get("P_EventHandlerCreate_Sm_N.png")); //$NON-NLS-1$
			item.setData("name", "GenerateDropDownButton"); //$NON-NLS-1$ //$NON-NLS-2$
	        // Handler generation is added before the service call, and this order is what
	        // ToolItemSelectionListener receives.
	        List<IAction> actions = new LinkedList<IAction>();
	        
	        actions.add(new Action() {

				@Override
				public void run() {
					asyncGenerateHandler();
				}

				@Override
				public String getText() {
					// Reuses the event property's message key, so this label matches the generate
					// tooltip of InlineEventProperty.
					return CommonMessages.getString("InlineEventProperty.ToolTipGenerate"); //$NON-NLS-1$
				}
	        	
	        });
	        
			actions.add(new Action() {

				@Override
				public void run() {
					generateServiceCall();
				}

				@Override
				public String getText() {
					return CommonMessages.getString("InlineDataProperty.generateServiceCall"); //$NON-NLS-1$
				}
	        	
	        });			

	        ToolItemSelectionListener listener =
	        	new ToolItemSelectionListener(toolBarManager,
	        								  item,
	        								  actions);
	        item.addSelectionListener(listener);            
	    }
	    else
	    {
	        // Standard data binding tool
	        ToolItem item = new ToolItem(toolBar, SWT.DROP_DOWN);
	        item.setImage(FlexImageDatabase.get("P_Connect__Sm_N.png")); //$NON-NLS-1$
	        item.setData("name", "DataBindingButton"); //$NON-NLS-1$ //$NON-NLS-2$
			List<IAction> actions = new LinkedList<IAction>();
            
            actions.add(new Action() {
    			@Override
    			public void run() {
    				bindToData();
    			}

    			@Override
    			public String getText() {
    				return CommonMessages.getString("InlineDataProperty.BindData"); //$NON-NLS-1$
    			}
            });

            ToolItemSelectionListener listener =
                new ToolItemSelectionListener(toolBarManager,
                                              item,
                                              actions);
            
            item.addSelectionListener(listener);            
	    }
	}
	
	/**
	 * Does nothing when no launcher is registered; otherwise the selected item must be an
	 * IComponentInstance or the cast throws ClassCastException.
	 */
	private void bindToData(){
		if(BindDataToComponentManager.getLauncher()!=null)
		    BindDataToComponentManager.getLauncher().launch((IComponentInstance)fModel.getMySelectedItem());		
	}
	/**
	 * Same launcher check and cast as bindToData, but also passes this property's id as a second
	 * argument.
	 */
	private void generateServiceCall() {
		if(BindDataToComponentManager.getLauncher()!=null)
		    BindDataToComponentManager.getLauncher().launch((IComponentInstance)fModel.getMySelectedItem(), getId());		
	}
	
	
    /**
	 * Generates the event handler asynchronously, as InlineEventProperty does.
	 */
    private void asyncGenerateHandler()
	{
		// On Mac, give the text field focus first
		if( Platform.getOS().equals( Platform.OS_MACOSX ))
		{
			setTextFocus();
		}
		
		// Now run async, capturing the current text field
		Display display = PlatformUI.getWorkbench().getDisplay();
		// Returns without generating anything when the workbench display is missing or already
		// disposed.
		if (display == null || display.isDisposed())
			return;

		final String value = getText(); // explicitly capture the current string because of asyncexec
		display.asyncExec(new Runnable() 
		{
			public void run() 
			{
				// Runs later on the UI thread and looks up the attribute by id at that moment, but
				// uses the text captured before posting.
				AttributeItem attr = getAttributeItem( getId() );
				fModel.generateEventHandler(new AttrHolder(attr), value);
			}
		});
	}

}
