package com.adobe.flexide.editorcore.ui.controls;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Defines the methods all button controls must implement.
 *
 */
public abstract class AbstractButton {
    
    /**
     * A list of registered click listeners
     */
    protected ArrayList<IClickListener> fListeners = new ArrayList<IClickListener>();
    
    /**
     * Sets the id of an IconButton, or ToggleButton to make it easier to identify which button 
     * is being clicked.
     */
    protected String fId;

    public AbstractButton() {
        
    }
    
    public void addClickListener(IClickListener listener) {
        fListeners.add(listener);
    }
    
    public void removeClickListener(IClickListener listener) {
        fListeners.remove(listener);
    }
    
    protected void sendClickEvent() {
        // Listeners are called in registration order; adding or removing a listener from inside a
        // callback breaks this iteration with a ConcurrentModificationException.
        Iterator<IClickListener> it = fListeners.iterator();
        while(it.hasNext()){
            it.next().clicked(this);
        }
    }
    
    protected void sendDoubleClickEvent() {
        Iterator<IClickListener> it = fListeners.iterator();
        while(it.hasNext()){
            it.next().doubleClicked(this);
        }
    }
    
    /**
     * Implement to provide the ability to know which button was clicked.
     */
    public String getId(){
        // Null until a subclass assigns it; ButtonBar compares ids with equals, so a button added
        // there needs a non-null id.
        return fId;
    }
    
    public abstract Point computeSize(int wHint, int hHint);
    
    /**
     * Computes the size, passing on whether the contents have changed.
     */
    public abstract Point computeSize(int wHint, int hHint, boolean changed);
    
    public abstract Point getLocation();
    
    public abstract Rectangle getBounds();
    
    public abstract void setEnabled(boolean value);
   
    public abstract boolean getEnabled();
    
    public abstract void setLayoutData(Object data);
    
    public abstract void setData(String key, Object value);
    
    public abstract void setToolTip(String value);
    
    /**
     * Does nothing here; subclasses that hold widgets or images override it to release them.
     */
    public void dispose() {
    }
}
