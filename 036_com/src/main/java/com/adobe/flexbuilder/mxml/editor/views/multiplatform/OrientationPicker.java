package com.adobe.flexbuilder.mxml.editor.views.multiplatform;

import com.adobe.flexbuilder.mxml.editor.Messages;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.AbstractButton;
import com.adobe.flexide.editorcore.ui.controls.ButtonBar;
import com.adobe.flexide.editorcore.ui.controls.IClickListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An instance of this class represents the portrait/landscape
 * buttons in the two-up design view.
 * 
 */
public class OrientationPicker
{
	public OrientationPicker(Composite inParent, ConfigurationManager inConfiguration)
	{
		myConfiguration = inConfiguration;
		
		// Make the two buttons
		myButtonBar = new ButtonBar(inParent, SWT.RADIO);
		String portraitTooltip = Messages.getString("OrientationPicker.Portrait");
		String landscapeTooltip = Messages.getString("OrientationPicker.Landscape");
		// The button ids "portrait" and "landscape" are the same strings passed to and expected
		// from the configuration's orientation.
		myButtonBar.addToggleButton("portrait", 
								FlexImageDatabase.get("C_Portrait_up.png"), 
								FlexImageDatabase.get("C_Portrait_down.png"), 
								portraitTooltip);
		myButtonBar.addToggleButton("landscape", 
								FlexImageDatabase.get("C_Landscape_up.png"), 
								FlexImageDatabase.get("C_Landscape_down.png"), 
								landscapeTooltip);
		// create is called after all buttons are added and before setData and selection.
		myButtonBar.create();
		
		// Set a name so the button bar can be found by name
		myButtonBar.setData("name", "Orientation");
		
		// Set up and start listening
		addListeners();

		// Select the current orientation
		setOrientation(myConfiguration.getOrientation());
	}
		
	/**
	 * Returns the bar control.
	 * 
	 * @return The ButtonBar object used to represent the button pair.
	 */
	public Control getControl()
	{
		return myButtonBar;
	}
	
	/************************************************************
	 * Private Methods
	 ************************************************************/
	
	/**
	 * Listen to the UI so we can pass changes on.
	 * 
	 */
	private void addListeners()
	{	
		// Hook the UI events
		myButtonBar.addClickListener(new IClickListener() {			
			public void clicked(AbstractButton inButton)
			{
				// A click passes the button id straight through as the orientation.
				switchOrientation(inButton.getId());
			}
			
			public void doubleClicked(AbstractButton inButton)
			{}	// Nothing
		});
				
		// Listen for changes to the design configuration
		myConfiguration.addListener(new DesignConfigurationAdapter()
		{
			public void orientationChanged(ConfigurationManager inConfiguration)
			{
				if (! myButtonBar.isDisposed())
				{
					setOrientation(inConfiguration.getOrientation());
				}
			}

		});
	}
	
	/**
	 * Make this orientation the selected one, if it isn't already,
	 * and notify the configuration of the change.
	 * 
	 * @param inOrientation Either "portrait" or "landscape".
	 */
	private void switchOrientation(String inOrientation)
	{
		// The field is updated before notifying the configuration. The orientationChanged callback
		// then finds the value equal and does not touch the buttons again.
		if (! inOrientation.equals(myCurrentOrientation))
		{
			myCurrentOrientation = inOrientation;
			myConfiguration.setOrientation(myCurrentOrientation);
		}
	}

	/**
	 * Select the orientation button that corresponds to
	 * the requested orientation.
	 * 
	 * @param inOrientation One of the two orientation IDs.
	 */
	public void setOrientation(String inOrientation)
	{
		// On the first call myCurrentOrientation is null, so the deselect is sent with a null id.
		// A null inOrientation throws here.
		if (! inOrientation.equals(myCurrentOrientation))
		{
			// Take care of the old (previously current) button first.							
			myButtonBar.setButtonSelected(myCurrentOrientation, false);
			
			// Now we take care of the incoming button.
			myButtonBar.setButtonSelected(inOrientation, true);
			
			// Record the new value only after both buttons are updated, so the old id is still
			// known when it is deselected.
			myCurrentOrientation = inOrientation;
		}
	}

	/************************************************************
	 * Instance Data
	 ************************************************************/
	
	// The button bar holding the two buttons
	private ButtonBar 	myButtonBar;
	
	// The name of the current button pressed.
	private String		myCurrentOrientation;
	
	// The design configuration to which this button pair applies
	private ConfigurationManager	myConfiguration;	
}
