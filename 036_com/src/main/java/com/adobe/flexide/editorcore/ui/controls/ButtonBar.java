package com.adobe.flexide.editorcore.ui.controls;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A bar of buttons. All buttons have IDs, and buttons are looked up by their IDs.
 *
 */
public class ButtonBar extends Composite implements IClickListener {

    private ArrayList<IClickListener> fListeners;

    private ToggleButtonManager fManager;

    /**
     * Insertion order matters: create() places buttons left to right in the order they were added.
     * Adding a second button with the same id replaces the map entry, but the first label stays in
     * the bar.
     */
    private LinkedHashMap<String, IconButton> fButtons;
    
    private static class ToggleButtonManager implements IClickListener {
        
        private ToggleButton fPreviousSelection;
        
        private ToggleButton fCurrentSelection;
        
        private ArrayList<ToggleButton> fButtons = new ArrayList<ToggleButton>(5);
        
        public ToggleButtonManager() {
        }
        
        public void startListeningTo(ToggleButton item) {
            item.addClickListener(this);
            fButtons.add(item);
        }
        
        public void stopListeningTo(ToggleButton item) {
            item.removeClickListener(this);
            fButtons.remove(item);
        }

        /**
         * Keeps at most one toggle down. When a button goes down every other tracked button is
         * released; when it comes up it becomes the previous selection so reset() can restore it.
         */
        public void clicked(AbstractButton button) {
            if (button instanceof ToggleButton) {
                ToggleButton t = (ToggleButton)button;
                // state 1 is down, state 0 is up
                if (t.getState() == 1) {
                    fPreviousSelection = fCurrentSelection;
                    fCurrentSelection = t;
                    Iterator<ToggleButton> it = fButtons.iterator();
                    while (it.hasNext()) {
                        ToggleButton item = it.next();
                        // if the id's don't match, this isn't the selected button - release it
                        if (!item.getId().equals(button.getId())) {
                            item.setState(ToggleButton.UP);
                        }
                    }
                } else {
                  // The released button is remembered so reset() can press it again.
                  fPreviousSelection = t;
                  fCurrentSelection = null;
                }
            }
        }
        
        /**
         * Call before disposing the ButtonBar 
         */
        public void dispose() {
            fPreviousSelection = null;
            fCurrentSelection = null;
            if (fButtons != null) {
                fButtons.clear();
                fButtons = null;
            }
        }
        
        /**
         *  Moves the selection back to the previously selected button.
         */
        public void reset() {
            // With a current selection this releases it and then presses the previous one. If
            // nothing was ever released, previous is null and the bar ends with nothing selected.
            if (fCurrentSelection != null) {
                fCurrentSelection.setState(ToggleButton.UP);
                fCurrentSelection = null;
            }
            if (fPreviousSelection != null) {
                fPreviousSelection.setState(ToggleButton.DOWN);
                fCurrentSelection = fPreviousSelection;
            }
        }

        public void doubleClicked(AbstractButton button) {
        }
    }
    /**
     * Set this to true if you want the Toggle button to have the ability to reset itself.
     */
    private boolean fToggleResets = false;

    /**
     * Default constructor for the ButtonBar.
     * @param parent
     */
    public ButtonBar(Composite parent, int style) {
        super(parent, 0);
        super.setLayout(null);
        // init the members
        fListeners = new ArrayList<IClickListener>();
        fButtons = new LinkedHashMap<String, IconButton>();

        // Add the mono select manager to the listener chain
        if ((style & 0x10) != 0) {
            fManager = new ToggleButtonManager();
        }
        
        // if allow toggle reset, the ButtonBar will be able to fully reset itself.
        if ((style & 8) != 0) {
            fToggleResets = true;
        }
        
        // add the disposelistener to the composite
        this.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                // Buttons are disposed before the manager drops its list, so their images and
                // labels are freed while the references still exist.
                removeAll();
                if (fManager != null) {
                    fManager.dispose();
                    fManager = null;
                }
            }
            
        });
    }
    
    /**
     * Restores the previous toggle selection.
     */
    public void reset() {
        if (fManager != null) {
            fManager.reset();
        }
    }
    
    /**
     * Returns the IconButton collection.
     * @return
     */
    public Map<String, IconButton> getIconButtons() {
        // Returns the live map, so changes made through it change the bar directly.
        return fButtons;
    }
    
    
    public void create() {
        create(0);
    }
    
    /**
     * Lays out the buttons in a row, separated by the given spacing.
     *
     */
    public void create(int hSpacing) {
        Iterator<IconButton> iterator = fButtons.values().iterator();
        // The tab list follows the same left-to-right order as the layout. Each button takes its
        // preferred size, so with widths 20 and 30 and spacing 4 the x positions are 0 and 24.
        Control[] tabGroup = new Control[fButtons.size()];
        int counter = 0;
        
        int x = 0;
        while (iterator.hasNext()) {
            IconButton current = iterator.next();
            Point btnSize = current.computeSize(-1, -1);
            
            current.setBounds(x, 0, btnSize.x, btnSize.y);
            tabGroup[counter] = current.fLabel;
            x += btnSize.x + hSpacing;
            counter++;
        }
        
        this.setTabList(tabGroup);
    }
    
    /**
     * Overrides the base setLayoutData.
     */
    @Override
    public void setLayoutData(Object data) {
        super.setLayoutData(data);
    }

    /**
     * Creates and adds a toggle button to the top of the stack.
     * @param id
     * @param upImage
     * @param downImage
     */
    public ToggleButton addToggleButton(String id, Image upImage, Image downImage, String toolTip) {
        ToggleButton item = new ToggleButton(this, id, upImage, downImage, toolTip);
        // The manager is registered first, so it updates the exclusive selection before the bar
        // forwards the click to its own listeners.
        if (fManager != null) {
            fManager.startListeningTo(item);
        }
        item.addClickListener(this);
        item.setCanClickReset(fToggleResets);
        fButtons.put(id, item);
        return item;
    }
    
    /**
     * Createa and adds a toggle button wiith an inactive state to the top of the stack...
     * @param id
     * @param upImage
     * @param downImage
     * @param disabled
     * @param toolTip
     * @return
     */
    public ToggleButton addToggleButton(String id, Image upImage, Image downImage, Image disabled, String toolTip) {
        ToggleButton item = new ToggleButton(this, id, upImage, downImage, disabled, toolTip);
        if (fManager != null) {
            fManager.startListeningTo(item);
        }
        item.addClickListener(this);
        item.setCanClickReset(fToggleResets);
        fButtons.put(id, item);
        return item;
    }
    
    /**
     * Creates and adds a button to the top of the stack.
     * @param id
     * @param enabled
     * @param disabled
     */
    public IconButton addIconButton(String id, Image enabled, Image disabled, String toolTip) {
        IconButton button = new IconButton(this, id, enabled, disabled, toolTip);
        button.addClickListener(this);
        fButtons.put(id, button);
        return button;
    }

    /**
     * Returns the button's IDs in the pane.
     * @return
     */
    public Set<String> getButtons() {
        return fButtons.keySet();
    }
     
    /**
     * Sets a button to be enabled by its ID.
     * @param name
     * @param enabled
     */
    public void setButtonEnabled(String name, boolean enabled) {
        if (fButtons.containsKey(name)) {
            fButtons.get(name).setEnabled(enabled);
        }
    }
    
    /**
     * Returns the buttons enablement.
     * @return
     */
    public boolean getButtonEnabled(String name) {
        if (fButtons.containsKey(name)) {
            return fButtons.get(name).getEnabled();
        }
        
        return false;
    }
    
    /**
     * Sets a toggle button's selection state.
     * @param name
     * @param selected
     */
    public void setButtonSelected(String name, boolean selected) {
        if (fButtons.containsKey(name)) {
            Object object = fButtons.get(name);
            // only toggle buttons have a selection state
            if (object instanceof ToggleButton) {
                ToggleButton button = (ToggleButton)object;
                // Setting the state from code does not fire a click, so the manager is told
                // directly to keep the single selection consistent.
                button.setState((selected) ? ToggleButton.DOWN : ToggleButton.UP);
                if (fManager != null) {
                    fManager.clicked(button);
                }
            }
        }
    }
    
    /**
     * Returns the buttons selection state.
     * @param name
     * @return
     */
    public boolean getButtonSelected(String name) {
        Object object = fButtons.get(name);
        if (object instanceof ToggleButton) {
            if (((ToggleButton)object).getState() == 1) {
                return true;
            }
            
            return false;
        }
        
        return false; 
    }
    
    /**
     * Sets the whole bar to be enabled / disabled.
     * @param enable
     */
    public void setBarEnabled(boolean enable) {
        for(AbstractButton button : fButtons.values()){
            button.setEnabled(enable);
        }
    }
    
    /**
     * Adds a listener to the button bar.
     * @param listener
     */
    public void addClickListener(IClickListener listener) {
        fListeners.add(listener);
    }
    
    /** 
     * Removes a listener from button bar.
     * @param listener
     */
    public void removeClickListener(IClickListener listener) {
        fListeners.remove(listener);
    }
    
    /**
     * Forwards button clicks to the bar's listeners.
     */
    public void clicked(AbstractButton button) {
        Iterator<IClickListener> it = fListeners.iterator();
        while (it.hasNext()) {
            it.next().clicked(button);
        }
    }

    /**
     * Call this to set the buttons to fully dispose.
     */
    public void removeAll() {
        // Only disposes the buttons; the map keeps its entries, so lookups after this return
        // disposed buttons.
        Iterator<String> it = fButtons.keySet().iterator();
        while (it.hasNext()) {
            fButtons.get(it.next()).dispose();
        }
    }

    /**
     * Sets the tool tip of a toggle button by its ID.
     * @param id
     * @param value
     */
    public void setButtonToolTip(String id, String value) {
        if (fButtons.containsKey(id)) {
            Object object = fButtons.get(id);
            
            // Only toggle buttons get the new tooltip; plain icon buttons with the id are skipped.
            if (object instanceof ToggleButton) {
                ((IconButton)object).setToolTip(value);
            }
        }
    }

    public void doubleClicked(AbstractButton button) {
        Iterator<IClickListener> it = fListeners.iterator();
        while (it.hasNext()) {
            it.next().doubleClicked(button);   // Propagation of dbl click messages
        }
    }
}
