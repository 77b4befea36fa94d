package com.adobe.flexbuilder.editors.mxml.views.states;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.editors.mxml.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel.IStateChangeListener;

import java.util.ArrayList;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Implements a combo box that lists the defined states and lets the
 * user change the current state
 */
public class StatesCombo extends Composite
{
	private Label myLabel;
	private Combo myCombo;
	private IMXMLModel myModel;
	private IStatefulMXMLModel myStatefulModel;
	private IDesignModelListener myModelListener;
	private IStateChangeListener myStateChangeListener;
	
  	/**
  	 * This constructor builds only the empty composite, with no label, combo or listeners.
  	 * getCombo returns null, and the refresh and selection methods must not be used on such an
  	 * instance.
  	 */
  	public StatesCombo(Composite parent, int style)
  	{
  		super(parent, SWT.NONE);
  	}

  	/**
  	 * The model must be non-null, because its base model is read at once and both listeners are
  	 * registered on it.
  	 */
  	public StatesCombo(IStatefulMXMLModel model, Composite parent, int style)
  	{
  		// Create the composite
  		super(parent, SWT.NONE);
  		GridLayout cl = new GridLayout();
  		cl.numColumns = 2;
  		cl.horizontalSpacing = 5;
  		cl.marginHeight = 0;
  		cl.marginWidth = 1;
  		cl.verticalSpacing = 0;
  		this.setLayout(cl);
  		
  		// Set the model
  		myStatefulModel = model;
  		myModel = model.getBaseModel();

  		// Create the states label
    	myLabel = new Label(this, SWT.NONE);
    	myLabel.setText(com.adobe.flexbuilder.editors.mxml.Messages.getString("MXMLEditor.StateComboLabel"));
    	GridData lgd = new GridData(SWT.END, SWT.CENTER, true, false);
    	myLabel.setLayoutData(lgd);

    	// Create the combo
    	myCombo = new Combo(this, style);
    	// The 75-pixel width hint applies only on win32. On other platforms the combo keeps its
    	// natural width.
    	GridData lgd2 = new GridData(SWT.LEFT, SWT.CENTER, true, false);

    	// Wider combo on Windows
    	if (Platform.getOS().equals(Platform.OS_WIN32))
    		lgd2.widthHint = 75;
    	myCombo.setLayoutData(lgd2);
    	myCombo.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e)
    		{
    			doSelection();
    		}
    	});

    	// Get notified when the model changes
    	myModelListener = new IDesignModelListener()
    	{
			public void modelAboutToBeChanged(DesignModelEvent event) {}
			// Any model edit can add, remove or rename states, so the whole list is rebuilt rather
			// than patched.
			public void modelChanged(DesignModelEvent event)
			{
				refreshStateList();
			}
    	};
    	myModel.addModelListener(myModelListener);
    	
    	// Get notified when the state changes
    	myStateChangeListener = new IStateChangeListener()
    	{
			public void stateChanged(
					IStatefulComponentInstance componentInstance,
					String oldName)
			{
				// A change of viewed state also rebuilds the list, which then reselects the
				// matching entry.
				refreshStateList();
			}
    	};
    	myStatefulModel.addStateChangeListener(myStateChangeListener);
		
    	// Remove model listeners
    	this.addDisposeListener(new DisposeListener() {
			// Both listeners are removed on dispose so the models stop calling into a disposed
			// widget. The fields are nulled so that a repeated call does nothing.
			public void widgetDisposed(DisposeEvent e)
			{
				if (myModel != null)
				{
					myModel.removeModelListener(myModelListener);
					myModelListener = null;
					myModel = null;
				}
				if (myStatefulModel != null)
				{
					if (myStateChangeListener != null)
					{
						myStatefulModel.removeStateChangeListener(myStateChangeListener);
						myStateChangeListener = null;
					}
					myStatefulModel = null;
				}
			}
    	});
    	
    	// Populate the combo
    	refreshStateList();
  	}
  	
  	// Get the actual combo
  	public Combo getCombo()
  	{
  		return myCombo;
  	}
  	
  	// Refresh the states that appear in the combo box
  	private void refreshStateList()
  	{
  		// Clear the list
  		myCombo.removeAll();
  		
  		// Append all states to the composite
  		ArrayList stateNames = StateUtils.getStateNames(myModel);
  		// Items are added in getStateNames order, so combo index 0 is the root state. removeAll
  		// also clears the selection, so refreshSelection has to run after the list is filled.
  		for (int i = 0; i < stateNames.size(); i++)
  		{
  			assert(stateNames.get(i) instanceof String);
  			myCombo.add((String) stateNames.get(i));
  		}
  		
  		// Select the appropriate state
  		refreshSelection();
  	}
  	
  	private void refreshSelection()
  	{
  		// Make sure that the current state is selected
		IStatefulComponentInstance root = StateUtils.getRootComponent(myStatefulModel);
  		if (root != null)
  		{
  			// Root state case
  			String viewedState = root.getViewedState();
  			// A null or empty viewed state means the root state, which is entry 0.
  			if (viewedState == null || viewedState.equals("")) myCombo.select(0);
  			else {
  				// Look for the index of the viewed state
  	  			int idx = myCombo.indexOf(viewedState);
  	  			// A viewed state that is not in the list falls back to the root entry after being
  	  			// logged.
  	  			if (idx == -1) {
  	  				MXMLPlugin.log("StatesCombo: can't find current state in list", null);
  	  				myCombo.select(0);
  	  			}
  	  			else
  	  				myCombo.select(idx);
  			}
  		}
  	}
	
  	// Override setVisible
  	public void setVisible(boolean bVisible)
  	{
  		// Only the children are shown or hidden. The composite itself stays visible and keeps its
  		// layout space.
  		myCombo.setVisible(bVisible);
  		myLabel.setVisible(bVisible);
  	}
  	
  	// Handle a selection
  	private void doSelection()
  	{
		IStatefulComponentInstance root = StateUtils.getRootComponent(myStatefulModel);
		if (root != null)
		{
			int idx = myCombo.getSelectionIndex();
			// Index 0 is the root label and maps to a null viewed state. Index -1 means nothing is
			// selected and is ignored.
			if (idx == 0)
			{
				// Root state
				root.setViewedState(null);
			}
			else if (idx != -1)
			{
				// Normal case
				// Set the viewed state
				root.setViewedState(myCombo.getItem(idx));
			}
		}
  	}
}
