/*
 * Builds a radio-button group with one button for each child launch handler of a parent
 * multi-platform handler that is enabled for the current launch mode, nests each child's own UI
 * under its button, and tracks which child is selected. Picking a radio, whether by the user or
 * during construction, unchecks the others, stores the name without its trailing colon both on the
 * parent handler and here, notifies observers, then pushes the choice to the child UIs. Changes
 * reported by child UIs are passed on to this object's observers. createLaunchHandlerUI must run
 * before updateUI, applySettings or any selection, since it creates radioButtonList.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui;

import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchingUIPlugin;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler2;
import com.adobe.flexide.project.multiplatform.IPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MultiPlatformParentLaunchManager extends Observable implements Observer
{
    /**
     * Supplied by the caller and may hold null entries, which every loop over it skips.
     */
    private IMultiPlatformLaunchHandlerUI[] childHandlerUIs;
    private ArrayList<Button> radioButtonList;
    private IPlatform selectedPlatform;
    private IMultiPlatformLaunchHandler2 launchHandler;
    /**
     * Kept without a trailing colon; while null, the getter fills it from the parent handler.
     */
    private String selectedChildLaunchHandlerName;
    /**
     * Keyed by handler id and built only on the first createLaunchHandlerUI call, so later calls
     * keep the first platform's map.
     */
    private HashMap<String,IMultiPlatformLaunchHandler2> childHandlers;
    private boolean enabled;

    /**
     * Only the UI array is kept; launchHandlerID is not stored.
     */
    public MultiPlatformParentLaunchManager(IMultiPlatformLaunchHandlerUI[] childHandlerUIs, String launchHandlerID)
    {
	    this.childHandlerUIs = childHandlerUIs;
    }

    /**
     * Each qualifying child adds two composites to parent, the radio row first and then the area
     * holding the child's UI. Children that do not implement IMultiPlatformLaunchHandler2, or are
     * disabled for launchMode, get no radio at all.
     */
    public void createLaunchHandlerUI(Composite parent, IMultiPlatformLaunchConfiguration launchConfiguration, String launchMode, IMultiPlatformLaunchHandler2 launchHandler, int level)
    {
        this.launchHandler = launchHandler;
        selectedPlatform = launchConfiguration.getPlatform();
        initChildHandlers(selectedPlatform, launchMode);
        radioButtonList = new ArrayList<Button>();
        boolean bFirstHandlerSelected = false;

        // Create one radio button per child launch handler
        IMultiPlatformLaunchHandler[] childLaunchHandlers = launchHandler.getChildLaunchHandlers();
        for (int i=0; i < childLaunchHandlers.length; i++)
        {
            IMultiPlatformLaunchHandler2 childLaunchHandler = null;
            if (childLaunchHandlers[i] instanceof IMultiPlatformLaunchHandler2)
            {
                childLaunchHandler = (IMultiPlatformLaunchHandler2)childLaunchHandlers[i];
            }
            if (childLaunchHandler != null && childLaunchHandler.isEnabledForLaunchMode(launchMode))
            {
                Composite radioComposite = new Composite(parent, SWT.NONE);
                Composite launchHandlerComposite = new Composite(parent, SWT.NONE);
                launchHandlerComposite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	            GridLayout gl = new GridLayout(1,false);
	            gl.marginHeight = 0;
	            gl.marginWidth = 0;
	            launchHandlerComposite.setLayout(gl);

	            // The row has level+1 columns: for example, level 2 gives two tab labels followed
	            // by the radio in the third column.
	            radioComposite.setLayout(new GridLayout((level+1), false));
	            for (int j=0; j<level; j++)
                {
		            Label label = new Label (radioComposite, SWT.NONE);
		            label.setText("\t");
                }
                final Button radio = new Button(radioComposite, SWT.RADIO);
                radio.setData(childLaunchHandler);
                radio.addSelectionListener(new SelectionListener()
                {
                    public void widgetSelected(SelectionEvent e)
                    {
                        Button r = (Button)e.getSource();
                        if (r.getSelection())
                        {
                            launchHandlerSelected((ILaunchHandler)r.getData(), r.getText());
                        }
                    }
                    public void widgetDefaultSelected(SelectionEvent e)
                    {
                        Button r = (Button)e.getSource();
                        if (r.getSelection())
                        {
                            launchHandlerSelected((ILaunchHandler)r.getData(), r.getText());
                        }
                    }
                });
                // Only the first match is selected. A name saved in the configuration wins, then
                // this manager's or the parent's selected name, and otherwise the parent's first
                // child handler. If that first child is skipped for this mode, no radio is chosen
                // here.
                if (!bFirstHandlerSelected)
                {
                    if (launchConfiguration.getSelectedChildLaunchHandlerName() != null)
                    {
                        if (childLaunchHandler.getName().equals(launchConfiguration.getSelectedChildLaunchHandlerName()))
                        {
                            bFirstHandlerSelected = true;
                        }
                    }
                    else if (getSelectedChildLaunchHandlerName() != null)
                    {
                        if (childLaunchHandler.getName().equals(getSelectedChildLaunchHandlerName()))
                        {
                            bFirstHandlerSelected = true;
                        }
                    }
                    else if ((getSelectedChildLaunchHandlerName() == null) && (childLaunchHandler == launchHandler.getChildLaunchHandlers()[0]) )
                    {
                        bFirstHandlerSelected = true;
                    }
                    
                    if (bFirstHandlerSelected)
                    {
                        launchHandlerSelected(childLaunchHandler, childLaunchHandler.getName());
                    }
                }

                radioButtonList.add(radio);

                // The UI is looked up by platform id and child handler id.
                IMultiPlatformLaunchHandlerUI childHandlerUI = MultiPlatformLaunchingUIPlugin.getDefault().getLaunchHandlerUI(launchConfiguration.getPlatform().getPlatformId(), childLaunchHandler.getId());
                if (childHandlerUI != null)
                {
                    // A trailing colon marks handlers that have their own UI; removeTrailingColon
                    // strips it whenever the text is used as a name.
                    radio.setText(childLaunchHandler.getName() + ":"); //$NON-NLS-1$
                    ((Observable)childHandlerUI).addObserver(this);

                    ((IMultiPlatformLaunchHandlerUI2)childHandlerUI).createLaunchHandlerUI(launchHandlerComposite, launchConfiguration, launchMode, childLaunchHandler, level+1);
        
                    childHandlerUI.initialize(launchConfiguration);
                }
                else
                {
                    // The launch handler does not have specific UI yet. For now, just set the name, which is basically what we do for the UI
                    radio.setText(childLaunchHandler.getName());
                    
                    new Label(launchHandlerComposite, SWT.NONE);
                }
            }
        }

        return;
    }

    /**
     * Radios are matched to data by object identity.
     */
    private void launchHandlerSelected(ILaunchHandler data, String launchHandlerName)
    {
        // Set all the other radio buttons unselected
        for (int i=0; i<radioButtonList.size(); i++)
        {
            radioButtonList.get(i).setSelection ((ILaunchHandler)radioButtonList.get(i).getData() == data);
        }
        if (launchHandler != null)
        {
            // The parent receives the bare name, so a button text of "Foo:" is stored as "Foo".
            launchHandler.setSelectedLaunchHandlerName(removeTrailingColon(launchHandlerName));
        }
        setSelectedChildLaunchHandlerName (launchHandlerName);
        
        // Notify observers that we've changed
        setChanged();
        // Observers are told about the change before the child UIs are refreshed.
        notifyObservers();
        
        // The cast holds because radios only carry IMultiPlatformLaunchHandler2 instances.
        updateLaunchHandlerUIs((IMultiPlatformLaunchHandler2)data);
    }
    
    private void updateLaunchHandlerUIs(IMultiPlatformLaunchHandler2 selectedLaunchHandler)
    {
        for (IMultiPlatformLaunchHandlerUI launchHandlerUI : childHandlerUIs)
        {
            if (launchHandlerUI != null)
            {
                launchHandlerUI.updateUI(selectedPlatform, selectedLaunchHandler);
            }
        }
    }
    /**
     * Does nothing after the first call, whatever platform or mode is passed.
     */
    private void initChildHandlers(IPlatform platform, String launchMode)
    {
        if (childHandlers == null)
        {
            childHandlers = new HashMap<String,IMultiPlatformLaunchHandler2>();
            IMultiPlatformLaunchHandler2[] platformLaunchHandlers = MultiPlatformLaunchManager.getManager().getPlatformLaunchHandlers(platform.getPlatformId(), launchMode).toArray(new IMultiPlatformLaunchHandler2[0]);
            for (int i=0; i<platformLaunchHandlers.length; i++)
            {
                childHandlers.put(platformLaunchHandlers[i].getId(), platformLaunchHandlers[i]);
            }
        }
    }
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }
    
    public boolean getEnabled()
    {
        return this.enabled;
    }

    /**
     * Only notifications from child UIs are passed on; the argument is dropped.
     */
    public void update(Observable o, Object arg) 
    {
        if (o instanceof IMultiPlatformLaunchHandlerUI)
        {
            // A sub observer has changed: just notify our observers
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Child UIs load the configuration first, and then the radios and child UIs are synced to its
     * platform and handler.
     */
    public void initialize(IMultiPlatformLaunchConfiguration launchConfiguration)
    {
        for (int i=0; i<childHandlerUIs.length; i++)
        {
            if (childHandlerUIs[i] != null)
                childHandlerUIs[i].initialize(launchConfiguration);
        }
        updateUI(launchConfiguration.getPlatform(), launchConfiguration.getLaunchHandler());
    }

    /**
     * Removes at most one colon, so "A::" becomes "A:", and text with no trailing colon is
     * returned unchanged.
     */
    private String removeTrailingColon(String radioButtonText)
    {
        String launchHandlerName = radioButtonText;
        // Strip the trailing colon
        if (radioButtonText.lastIndexOf(':') == radioButtonText.length()-1)
        {
            launchHandlerName = radioButtonText.substring(0, radioButtonText.length()-1);
        }
        return launchHandlerName;
    }

    // update UI from config - initial state
    public void updateUI(IPlatform platform, IMultiPlatformLaunchHandler launchHandler)
    {
        boolean isEnabled = false;
        IMultiPlatformLaunchHandler selectedLaunchHandler = launchHandler;

        if (launchHandler != null)
        {
            if (launchHandler instanceof IMultiPlatformLaunchHandler2)
            {
                isEnabled = (((IMultiPlatformLaunchHandler2)launchHandler).getChildLaunchHandlers() != null);
            }
        }

        for (int i=0; i<radioButtonList.size(); i++)
        {
            String radioText = removeTrailingColon(radioButtonList.get(i).getText());
            if (isEnabled && radioText.equals(getSelectedChildLaunchHandlerName()))
            {
                selectedLaunchHandler = (IMultiPlatformLaunchHandler2)radioButtonList.get(i).getData();
            }
            radioButtonList.get(i).setSelection (isEnabled && radioText.equals(getSelectedChildLaunchHandlerName()));
        }

        for (int i=0; i<childHandlerUIs.length; i++)
        {
            if (childHandlerUIs[i] != null)
            {
                childHandlerUIs[i].updateUI(platform, selectedLaunchHandler);
            }
        }
        for (int i=0; i<radioButtonList.size(); i++)
        {
            if (radioButtonList.get(i) != null)
            {
                radioButtonList.get(i).setEnabled(isEnabled);
            }
        }
    }

    // get values from UI writes into Config object
    public void applySettings(IMultiPlatformLaunchConfigurationWorkingCopy launchConfiguration)
    {
        for (int i=0; i<radioButtonList.size(); i++)
        {
            if (radioButtonList.get(i) != null && radioButtonList.get(i).getSelection())
            {
                if ((childHandlerUIs.length > i) && (childHandlerUIs[i] != null))
                {
                    childHandlerUIs[i].applySettings(launchConfiguration);
                }
            }
        }
        launchConfiguration.setSelectedChildLaunchHandlerName(getSelectedChildLaunchHandlerName());
    }

    /**
     * Detaches from each non-null child UI before disposing it, so that UI no longer reports
     * changes to this manager.
     */
    public void dispose()
    {
        for (int i=0; i<childHandlerUIs.length; i++)
        {
            if (childHandlerUIs[i] != null)
            {
                ((Observable)childHandlerUIs[i]).deleteObserver(this);
                childHandlerUIs[i].dispose();
            }
        }
    }

    public void setSelectedChildLaunchHandlerName(String launchHandlerName)
    {
        selectedChildLaunchHandlerName = removeTrailingColon(launchHandlerName);
    }
    
    /**
     * The parent's name is only copied in while the local value is null; once set, it is not
     * refreshed from the parent.
     */
    public String getSelectedChildLaunchHandlerName()
    {
        if (selectedChildLaunchHandlerName == null)
        {
            if (launchHandler != null)
            {
                if (launchHandler.getSelectedLaunchHandlerName() != null)
                {
                    setSelectedChildLaunchHandlerName (launchHandler.getSelectedLaunchHandlerName());
                }
            }
        }
        
        return selectedChildLaunchHandlerName;
    }

    /**
     * Returns true whenever the array exists, even when it is empty or holds only nulls.
     */
    public boolean hasChildLaunchHanderUIs()
    {
        if (childHandlerUIs != null)
            return true;
        else
            return false;
    }
}
