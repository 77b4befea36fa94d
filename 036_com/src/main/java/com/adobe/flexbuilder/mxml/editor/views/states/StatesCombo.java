package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.designmodel.DesignModelEvent;
import com.adobe.flexbuilder.designmodel.IDesignModelListener;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel.IStateChangeListener;

import java.util.List;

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
 * Composite pairing a states combo with an optional label, kept in step with the model's state
 * list and viewed state; model listeners are removed when the widget is disposed.
 */
public class StatesCombo extends Composite
{
    /**
     * Combo width hints in pixels: 75 on Windows, 100 on every other OS.
     */
    private static final int WIDTH_HINT_WIN = 75;
    private static final int WIDTH_HINT_MAC = 100;

    /** The combo that we wrap. */
    private Combo myCombo;

    /** The model that we monitor. */
    private IBaseMXMLModel myModel;

    /**
     * The stateful view of the model; myModel is taken from its base model, so both are set
     * together and cleared by forgetModel().
     */
    private IStatefulMXMLModel myStatefulModel;

    /** Listens for model changes. */
    private IDesignModelListener myModelListener;
    /**
     * Held so that forgetModel() can detach exactly this listener.
     */
    private IStateChangeListener myStateChangeListener;

    /**
     * Creates a new StatesCombo as a new child of <code>parent</code> with the
     * specified <code>style</code>.
     */
    public StatesCombo(IStatefulMXMLModel model, Composite parent, int style, boolean inDrawLabel)
    {
        // The style argument goes to the inner combo, not to this composite.
        super(parent, SWT.NONE);

        // Layout to 1 or two columns depending on whether the label is drawn
        GridLayout layout = new GridLayout();
        // One column per widget, so the grid must count the label only when it is created.
        layout.numColumns = inDrawLabel ? 2 : 1;
        layout.horizontalSpacing = 5;
        layout.marginHeight = 0;
        layout.marginWidth = 1;
        layout.verticalSpacing = 0;
        this.setLayout(layout);

        // The model must be non-null here, since getBaseModel() is called on it at once.
        myStatefulModel = model;
        myModel = model.getBaseModel();

        if (inDrawLabel)
        {
            // Create the label to the left of the menu, and make it utilize all available space
            Label myLabel = new Label(this, SWT.NONE);
            myLabel.setText(com.adobe.flexbuilder.mxml.editor.Messages.getString("MXMLEditor.StateComboLabel"));
            GridData labelData = new GridData(SWT.RIGHT, SWT.CENTER, true, false);
            myLabel.setLayoutData(labelData);
        }

        // Now create the menu.
        myCombo = new Combo(this, style);
        // grabExcessHorizontalSpace is true here, but SWT.LEFT plus widthHint keeps the combo at
        // its hinted width.
        GridData stateItemData = new GridData(SWT.LEFT, SWT.CENTER, true, false);

        // Width depends on platform
        if (Platform.getOS().equals(Platform.OS_WIN32))
            stateItemData.widthHint = WIDTH_HINT_WIN;
        else
            stateItemData.widthHint = WIDTH_HINT_MAC;

        myCombo.setLayoutData(stateItemData);

        // Listen for selections
        myCombo.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // Any user pick pushes the chosen state to the model as the viewed state.
                doSelection();
            }
        });

        // Add the relevant model listeners
        addModelListeners();

        // Forget the model and remove listeners if we're disposed.
        this.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                // Without this the model would keep listeners that reach into a disposed combo.
                forgetModel();
            }
        });

        // Update the elements in the menu from the document.
        refreshStateList();
    }

    /**
     * Registers both listeners on the current models; callers must have set myModel and
     * myStatefulModel first, and a second call without forgetModel() adds duplicate listeners.
     */
    private void addModelListeners()
    {
        // For changes to the document, add states, adjust the current state,
        // that sort of thing
        myModelListener = new IDesignModelListener()
        {
            public void modelChanged(DesignModelEvent event)
            {
                // The loop bound rereads event.getItems(), so the array should be the same one
                // each call.
                DesignModelEvent.ItemEvent[] items = event.getItems();

                for (int i = 0; i < event.getItems().length; i++)
                {
                    // Any state item change rebuilds the whole list; a refresh per matching item
                    // may run several times for one event.
                    if (items[i].item instanceof IState)
                    {
                        // Reget all the elements of the current menu.
                        refreshStateList();
                    }
                    else if (items[i].item instanceof IBaseMXMLProperty)
                    {
                        // We care about changes to the states property
                        IBaseMXMLProperty prop = (IBaseMXMLProperty) items[i].item;

                        // Only the property whose name matches the states tag triggers a refresh;
                        // other property edits are ignored.
                        if (prop.getPropertyName().equals(Messages.getString("StatesCombo.StatesTag")))
                            refreshStateList();
                    }
                    else if (items[i].type == DesignModelEvent.Type.INVALID && items[i].subtype == 2)
                    {
                        // The model became invalid, forget it and stop.
                        forgetModel();
                        // Returning matters: after forgetModel() myModel is null, and a later
                        // refresh in this loop would pass null to getStateNames.
                        return;
                    }
                }
            }

            /**
             * Since modelAboutToBeChanged() requests that code that will change
             * the model happen now, and since we're not making any changes at
             * this time, we can safely ignore this notification.
             */
            public void modelAboutToBeChanged(DesignModelEvent event)
            {
            }
        };

        // Removed again in forgetModel() on dispose or model invalidation.
        myModel.addModelListener(myModelListener);

        myStateChangeListener = new IStateChangeListener()
        {
            public void stateChanged(IStatefulComponentInstance componentInstance, String oldState)
            {
                // A viewed-state change also rebuilds the list, so refreshSelection() re-syncs the
                // selected item.
                refreshStateList();
            }
        };

        myStatefulModel.addStateChangeListener(myStateChangeListener);
    }

    /**
     * Stop listening for changes to the model, and revoke references to it.
     */
    private void forgetModel()
    {
        // The null check makes forgetModel() safe to run twice, for example after invalidation and
        // then dispose.
        if (myModel != null)
        {
            myModel.removeModelListener(myModelListener);
            myModelListener = null;
            myModel = null;
        }

        if (myStatefulModel != null && myStateChangeListener != null)
        {
            myStatefulModel.removeStateChangeListener(myStateChangeListener);
            myStateChangeListener = null;
        }

        // Cleared even if no listener was registered, so later refreshes see no root component.
        myStatefulModel = null;
    }

    /**
     * Sets the model being surfaced.
     * 
     * @param model the model that this combo is to use
     */
    public void setModel(IMXMLModel model)
    {
        // Non-stateful models are ignored; the old model's listeners are removed before
        // attaching to the new model.
        if (model instanceof IStatefulMXMLModel)
        {
            forgetModel();
            myModel = ((IStatefulMXMLModel) model).getBaseModel();
            myStatefulModel = (IStatefulMXMLModel) model;

            addModelListeners();
        }
    }

    /**
     * Returns the combo widget wrapped by this object.
     * 
     * @return the combo wrapped by the StatesCombo
     */
    public Combo getCombo()
    {
        return myCombo;
    }

    /**
     * Repopulates the list in the combo to be in synch with the document.
     */
    private void refreshStateList()
    {
        // Erase the current contents
        myCombo.removeAll();

        // Grab the set of states.
        List<String> stateNames = StateUtils.getStateNames(myModel);

        // Combo order matches getStateNames(), so combo indices map directly to that list.
        for (int i = 0; i < stateNames.size(); i++)
            myCombo.add(stateNames.get(i));

        refreshSelection();
    }

    /**
     * Selects the combo item matching the currently viewed state.
     */
    private void refreshSelection()
    {
        // Set our selection to be in synch with the current state. Start state
        // maps to zero.
        IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(myStatefulModel);

        // With no root component the selection is left as is, which after removeAll() means
        // nothing is selected.
        if (statefulRoot != null)
        {
            String currentState = statefulRoot.getViewedState();

            // An empty or null viewed state means the start state, shown as item 0.
            if ((currentState != null) && !currentState.equals(""))
            {
                int index = myCombo.indexOf(currentState);

                // A missing state falls back to item 0 in both SDK modes; only under the Flex 3
                // SDK is the miss logged.
                if (index == -1 && SDKUtils.isFlex3SDK())
                {
                    MXMLPlugin.log("StatesCombo: can't find current state in list", null);
                    myCombo.select(0);
                }
                else if (SDKUtils.isFlex3SDK() == false && index == -1)
                {
                    myCombo.select(0);
                }
                else
                    myCombo.select(index);
            }
            else
                myCombo.select(0);
        }
    }

    /**
     * Called when the user selects an item from the menu. Activates the
     * selected state.
     */
    private void doSelection()
    {
        // Make sure that things are in synch.
        IStatefulComponentInstance statefulRoot = StateUtils.getRootComponent(myStatefulModel);
        // A root is needed to set the viewed state; without one the pick has no effect.
        if (statefulRoot != null)
        {
            // -1 means nothing selected and is skipped below.
            int index = myCombo.getSelectionIndex();
            // Under the Flex 3 SDK item 0 is the base state, set as null rather than by its label.
            if (index == 0 && SDKUtils.isFlex3SDK())
                statefulRoot.setViewedState(null);
            else if (index != -1)
            {
                // Get the name of the state and switch to it
                statefulRoot.setViewedState(myCombo.getItem(index));
            }
        }
    }
}
