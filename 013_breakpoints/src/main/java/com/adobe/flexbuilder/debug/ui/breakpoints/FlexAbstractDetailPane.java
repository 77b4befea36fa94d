package com.adobe.flexbuilder.debug.ui.breakpoints;

import com.adobe.flexbuilder.debug.breakpoints.IFlexBreakpoint;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.ui.IDetailPane3;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Base class for Flex breakpoint detail panes. Tracks the breakpoint being
 * edited, the dirty state of the pane and the registered property listeners.
 */
public abstract class FlexAbstractDetailPane implements IDetailPane3
{
    private IFlexBreakpoint fBreakpoint;
    private ListenerList fListeners = new ListenerList();
    private IWorkbenchPartSite fSite;
    private boolean fDirty;
    /**
     * While true, both setDirty overloads return at once, so programmatic widget updates neither
     * mark the pane dirty nor notify listeners.
     */
    private boolean fSupressChanges;

    /**
     * Gets the current breakpoint being edited
     * 
     * @return the breakpoint being edited
     */
    protected IFlexBreakpoint getBreakpoint()
    {
        return fBreakpoint;
    }
    
    
    /**
     * 
     * Sets the current breakpoint being edited.
     * 
     * @param breakpoint
     */
    protected void setBreakpoint(IFlexBreakpoint breakpoint)
    {
        fBreakpoint = breakpoint;
    }
    
    /**
     * Initializes the breakpoint UI.
     */
    protected abstract void initializeBreakpointUI();

    
    /**
     * Initializes the detail pane. This method is invoked by the site to
     * initialize the detail pane and must be called before any other methods
     * are invoked.
     * 
     * @param site
     * site on which this details pane is being displayed
     */
    @Override
    public void init(IWorkbenchPartSite site)
    {
        fSite = site;
    }

    
    /**
     * Create the pane's top level control under the given parent composite. The
     * parent composite's layout must be <code>GridLayout</code>, and the
     * control returned by this method must be a suitable composite whose layout
     * data is set to a new <code>GridData(SWT.FILL, SWT.FILL, true, true)</code>,
     * and which has a no-arg <code>setMessage(String</code>) method and a
     * <code>setImage(Image)</code> method. <code>SourceViewer</code> and
     * <code>MessagePane</code> conform to these requirements.
     * 
     * @param parent
     * the pane's parent composite
     * @return the top level control for the detail pane.
     */
    @Override
    abstract public Control createControl(Composite parent);

    /**
     * Disposes the control created by
     * {@link #createControl(org.eclipse.swt.widgets.Composite)}. This method is
     * called by the debug view when this pane is no longer visible. The
     * implementor must unhook any listeners, images, etc to cleanly dispose any
     * items managed by the pane.
     */
    @Override
    public void dispose()
    {
        fBreakpoint = null;
        // Clearing the listeners means no property change reaches a disposed site even if a later
        // setDirty runs.
        fListeners.clear();
        fSite = null;
    }

    /**
     * Display information for the multi-select in the given selection.
     * 
     * @param selection
     * structured selection containing elements to display
     */
    abstract public void display(IStructuredSelection selection);

    /**
     * Sets the focus on top of the detail pane.
     * 
     * @return Always return <code>false</code> since Flex breakpoint detail panes
     * do not set focus.
     */
    @Override
    public boolean setFocus()
    {
        return false;
    }

    /**
     * Returns the identifier of this detail pane.
     * 
     * @return detail pane identifier
     */
    @Override
    abstract public String getID();

    /**
     * Returns the human readable name of this detail pane.
     * 
     * @return human readable name of this detail pane
     */
    @Override
    abstract public String getName();

    /**
     * Returns the human readable description of this detail pane.
     * 
     * @return the human readable description of this detail pane
     */
    @Override
    abstract public String getDescription();

    /**
     * Sets the dirty state of the pane, firing a property change if the state
     * changes.
     * 
     * @param dirty
     * whether the pane's content is 'dirty'
     */
    protected void setDirty(boolean dirty)
    {
        // If we are supressing box changes, don't check if someone changed the values.
        if (fSupressChanges)
            return;

        // Listeners fire only on a real transition, so repeated calls with the same value send no
        // second PROP_DIRTY event.
        if (fDirty != dirty)
        {
            fDirty = dirty;
            notifyListeners(IEditorPart.PROP_DIRTY);
        }
    }

    /**
     * Notify all listeners that the property of the given ID has changed.
     * 
     * @param propertyID
     * ID for the property that has changed for all listeners
     */
    private void notifyListeners(int propertyID)
    {
        // getListeners returns an array, so a listener that removes itself during propertyChanged
        // does not disturb this loop.
        Object[] listeners = fListeners.getListeners();
        for (int i = 0; i < listeners.length; i++)
        {
            ((IPropertyListener)listeners[i]).propertyChanged(this, propertyID);
        }
    }

    /**
     * Sets the dirty state of the pane, firing a property change if the state
     * changes.
     * 
     * @param propertyID
     * ID of the property that changed.
     */
    protected void setDirty(int propertyID)
    {
        // If we are supressing box changes, don't check if someone changed the values.
        if (fSupressChanges)
            return;

        // Unlike the boolean overload, this marks dirty and notifies unconditionally, sending the
        // given property ID rather than PROP_DIRTY.
        fDirty = true;
        notifyListeners(propertyID);
    }

    /**
     * Saves the contents of this part.
     * <p>
     * If the save is successful, the part should fire a property changed event,
     * reflecting that and of this [IWorkbenchPart]'s contents (<code>PROP_DIRTY</code>
     * property).
     * </p>
     * 
     * @param monitor
     * the progress monitor
     */
    abstract public void doSave(IProgressMonitor monitor);

    /**
     * Not supported.
     */
    @Override
    public void doSaveAs()
    {
    }

    /**
     * Returns whether the contents of this part have changed since the last
     * save operation. If this value changes the part should fire a property
     * listener event with a value of <code>PROP_DIRTY</code>.
     * 
     * @return <code>true</code> if the contents have been modified and need
     * saving, and <code>false</code> if they have not changed
     */
    @Override
    public boolean isDirty()
    {
        return fDirty;
    }

    /**
     * Returns whether the "save as" operation is supported by this part.
     * 
     * @return Always return <code>false</code> because Flex breakpoints do not
     * support save as.
     */
    @Override
    public boolean isSaveAsAllowed()
    {
        return false;
    }

    /**
     * Returns whether the contents of this part should be saved when the part is
     * closed.
     * 
     * @return <code>true</code> if the contents of the part should be saved
     * on close, and <code>false</code> if the contents are expendable
     */
    @Override
    public boolean isSaveOnCloseNeeded()
    {
        // Tied to the dirty flag, so the pane asks to save on close only while unsaved edits
        // remain.
        return fDirty;
    }

    /**
     * Adds a listener for changes to properties of this part. Has no effect if
     * an identical listener is already registered.
     * <p>
     * To avoid memory leaks, it is strongly recommended that clients explicitly
     * remove listeners using <code>removePropertyListener</code> when they are
     * no longer needed.
     * </p>
     * 
     * @param listener
     * a property listener
     */
    @Override
    public void addPropertyListener(IPropertyListener listener)
    {
        fListeners.add(listener);
    }

    /**
     * Removes the given listener from this part.
     * 
     * @param listener
     * a property listener
     */
    @Override
    public void removePropertyListener(IPropertyListener listener)
    {
        fListeners.remove(listener);
    }
    
    /**
     * Sets whether to supress changes to the breakpoint when setting the dialog value.
     * 
     * @param supress
     */
    public void setSupressChanges(boolean supress)
    {
        // Callers set this true around their own setText or setSelection calls and back to false
        // afterwards; a missed reset leaves every later edit unable to dirty the pane.
        fSupressChanges = supress;
    }
    
    /**
     * Gets whether current changes are supress in the breakpoint when settings the dialog value.
     * 
     * @return whether changes are currently supressed
     */
    public boolean getSupressChanges()
    {
        return fSupressChanges;
    }
    
    /**
     * Gets the status line manager of the view.
     */
    protected IStatusLineManager getStatusLineManager()
    {
        // Returns null for any site that is not a view site or before init, so callers must check
        // for null before showing messages.
        if (fSite instanceof IViewSite)
        {
            IViewSite viewSite = (IViewSite) fSite;
            return viewSite.getActionBars().getStatusLineManager();
        }

        return null;
    }

}
