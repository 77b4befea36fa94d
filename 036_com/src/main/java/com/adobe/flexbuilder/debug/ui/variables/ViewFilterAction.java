package com.adobe.flexbuilder.debug.ui.variables;

import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.debug.ui.IDebugView;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * This class is a view filter that filters out variable types.
 * 
 */
public abstract class ViewFilterAction extends ViewerFilter implements IViewActionDelegate, IActionDelegate2,
        IPropertyChangeListener
{
    /**
     * Set by init(IViewPart); until then getStructuredViewer returns null and adding or refreshing
     * does nothing.
     */
    private IViewPart fView;
    /**
     * Set by init(IAction); getValue and propertyChange dereference it, so they need that init to
     * have run first.
     */
    private IAction fAction;
    /**
     * The main key plus any extra keys; a change to any of them refreshes the viewer.
     */
    private Set<String> fKeysToWatch;

    /*
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view)
    {
        fView = view;
        // Adding the filter is harmless if the viewer is not ready, because run adds it again
        // later.
        addFilterToView();
    }

    /*
     * @see org.eclipse.ui.IActionDelegate2#init(org.eclipse.jface.action.IAction)
     */
    public void init(IAction action)
    {
        fAction = action;
        if (getPreferenceKey() != null)
        {
            // A null key means nothing is persisted, so the checked state is left as it is.
            fAction.setChecked(getPreferenceValue());
        }

        buildListOfKeysToWatch();
        
        // Removed again in dispose; without that the store keeps a reference to this action.
        getPreferenceStore().addPropertyChangeListener(this);
    }

    private void buildListOfKeysToWatch()
    {
        fKeysToWatch = new HashSet<String>();

        String mainPrefKey = getPreferenceKey();
        if (mainPrefKey != null)
        {
            fKeysToWatch.add(mainPrefKey);
        }

        String[] otherPrefKeys = getOtherPreferenceKeys();
        if (otherPrefKeys != null)
        {
            for (int i = 0; i < otherPrefKeys.length; i++)
            {
                fKeysToWatch.add(otherPrefKeys[i]);
            }
        }
    }

    /*
     * @see org.eclipse.ui.IActionDelegate2#dispose()
     */
    public void dispose()
    {
        getPreferenceStore().removePropertyChangeListener(this);
    }

    /*
     * @see org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction, org.eclipse.swt.widgets.Event)
     */
    public void runWithEvent(IAction action, Event event)
    {
        run(action);
    }

    /*
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action)
    {
        // Added again here because the viewer may not have existed at init time; a duplicate is
        // skipped.
        addFilterToView();

        IPreferenceStore store = getPreferenceStore();
        // Storing the value fires propertyChange, which refreshes the view; this assumes a
        // non-null key.
        store.setValue(getPreferenceKey(), action.isChecked());
        // Saved at once so the toggle survives a restart.
        FlexDebugUIPlugin.getDefault().savePluginPreferences();
    }

    /*
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    /**
     * Returns the preference store used to access the values for this action.
     * 
     * @return the preference store
     */
    protected IPreferenceStore getPreferenceStore()
    {
        return FlexDebugUIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Returns the persisted value of the preference, associated with the value key.
     * 
     * @return <code>true</code> if the preference is on, false otherwise.
     */
    protected boolean getPreferenceValue()
    {
        IPreferenceStore store = getPreferenceStore();
        return store.getBoolean(getPreferenceKey());
    }

    /**
     * Returns the preference key for the last value this action returned. Return <code>null</code> to indicate that the
     * action should not persist its preferences.
     * 
     * @return the key for this action's preference value. This may return <code>null</code> indicating no value.
     */
    protected abstract String getPreferenceKey();

    /**
     * Returns an array of other preference keys that should result in this filter being refreshed whenever they change.
     * The main key returned by getPreferenceKey() is always added to this list. Override if you need multiple
     * preference keys to be in play whenever this filter appears. Return null if you don't want them.
     * 
     * @return a String[] of the preference keys this filter brings to the party.
     */
    protected String[] getOtherPreferenceKeys()
    {
        return null;
    }

    /**
     * Returns the view this action is working with or <code>null</code> if the view has not been set or has been
     * disposed.
     * 
     * @return the view this action is working with
     */
    protected IViewPart getView()
    {
        return fView;
    }

    /**
     * Returns the StructuredViewer used in the view associated with this action.
     * 
     * @return the StructuredViewer used in the view associated with this action.
     */
    protected StructuredViewer getStructuredViewer()
    {
        IViewPart view = getView();
        // The view is asked for its debug adapter rather than cast, so views without one yield no
        // viewer.
        IDebugView vview = (view == null ? null : view.getAdapter(IDebugView.class));
        if (vview != null)
        {
            Viewer viewer = vview.getViewer();
            if (viewer instanceof StructuredViewer)
            {
                return (StructuredViewer)viewer;
            }
        }
        return null;
    }

    /**
     * Returns the value associated with this action.
     * 
     * @return value
     */
    protected boolean getValue()
    {
        return fAction.isChecked();
    }

    /*
     * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent event)
    {
        // Keeps the check mark in step when the preference is changed from elsewhere, such as
        // another view's copy of this action.
        if (event.getProperty().equals(getPreferenceKey()))
        {
            fAction.setChecked(getPreferenceValue());
        }
        // Refiltering happens only for watched keys, so unrelated preference changes do not redraw
        // the tree.
        if (fKeysToWatch.contains(event.getProperty()))
        {
            refreshView();
        }
    }

    /**
     * Adds this action as a filter to the associated viewer.
     */
    protected void addFilterToView()
    {
        StructuredViewer viewer = getStructuredViewer();
        if (viewer == null)
        {
            return;
        }
        
        ViewerFilter[] filters = viewer.getFilters();
        // Guards against adding the same filter twice, since init and run both call this.
        for (int i = 0; i < filters.length; i++)
            if (filters[i] == this)
                return;
        
        viewer.addFilter(this);
    }

    /**
     * Refreshes the view, if present.
     */
    protected void refreshView()
    {
        StructuredViewer viewer = getStructuredViewer();
        if (viewer != null)
        {
            viewer.refresh();
        }
        
    }
}
