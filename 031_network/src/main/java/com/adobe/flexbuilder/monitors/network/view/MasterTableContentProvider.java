/*
 * Supplies a JFace table viewer with the records the store holds for the currently selected
 * project, and mirrors later store events onto that viewer. inputChanged must run first: it saves
 * the viewer and moves this listener from the old store to the new one. Each record callback then
 * queues its viewer change with the display's asyncExec, so the store may call it from any thread.
 * Clearing the store or switching project triggers a refresh, which calls getElements again to
 * reload the rows.
 */
package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.NetworkMonitor;
import com.adobe.flexbuilder.monitors.network.store.INetmonStoreListener;
import com.adobe.flexbuilder.monitors.network.store.INetmonStoreOutput;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class MasterTableContentProvider implements IStructuredContentProvider, INetmonStoreListener
{

    /**
     * Last status seen from the store, kept so that repeated reports of the same status are
     * skipped.
     */
    private INetmonStoreOutput.Status storeStatus;

    private TableViewer viewer;

    public Object[] getElements(Object parent)
    {
        assert parent instanceof INetmonStoreOutput;
        assert parent != null;

        // Only the records of the currently selected project are shown

        INetmonStoreOutput store = (INetmonStoreOutput) parent;

        // With no selected project, or no records under its project name, the table gets an empty
        // array.
        IActionScriptProject project = NetworkMonitor.getInstance().getSelectedAsProject();
        if (project != null)
        {
            Collection<INetmonRecord> records = store.getRecords(project.getProject().getName());
            if (records != null)
            {
                return records.toArray(new INetmonRecord[records.size()]);
            }
        }

        return new INetmonRecord[0];
    }

    public void inputChanged(Viewer inputViewer, Object oldInput, Object newInput)
    {
        // Saved before the input type check, so it is set even for rejected input. Every callback
        // below uses it and fails if inputChanged has not yet run.
        viewer = (TableViewer) inputViewer;

        if (((!(oldInput instanceof INetmonStoreOutput)) && (oldInput != null))
                || ((!(newInput instanceof INetmonStoreOutput)) && (newInput != null)))
        {
            assert false;
            return;
        }

        // Removing the listener from the old store stops its events from reaching this viewer
        // after a switch.
        if (oldInput != null)
        {
            ((INetmonStoreOutput) oldInput).removeChangeListener(this);
        }

        if (newInput != null)
        {
            ((INetmonStoreOutput) newInput).addChangeListener(this);
        }
    }

    public void dispose()
    {

    }

    @Override
    public void recordAdded(final INetmonRecord record)
    {
        // Ensure happening on UI thread

        viewer.getTable().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run()
            {
                viewer.add(record);
            }
        });
    }

    @Override
    public void recordUpdated(final INetmonRecord record)
    {
        // Ensure happening on UI thread

        viewer.getTable().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run()
            {
                // A null property list asks the viewer to refresh all of the element's labels.
                viewer.update(record, null);
            }
        });
    }

    @Override
    public void recordUpdated(final INetmonRecord oldRecord, final INetmonRecord newRecord)
    {
        // Ensure happening on UI thread

        viewer.getTable().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run()
            {
                // Removal and addition share one runnable, so the table never shows both records
                // between UI events.
                viewer.remove(oldRecord);
                viewer.add(newRecord);
            }
        });
    }

    @Override
    public void statusUpdated(INetmonStoreOutput.Status status)
    {

        if (status == storeStatus)
        {
            return;
        }

        if (status == INetmonStoreOutput.Status.FULL)
        {

        }

        storeStatus = status;
    }

    @Override
    public void recordsCleared()
    {
        // Ensure happening on UI thread

        viewer.getTable().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run()
            {
                // Refresh calls getElements again, so the rows are rebuilt from the store's
                // current contents.
                viewer.refresh();
            }
        });
    }

    @Override
    public void projectChanged(String projectTarget)
    {
        // Ensure happening on UI thread

        viewer.getTable().getDisplay().asyncExec(new Runnable() {

            @Override
            public void run()
            {
                // The refresh filters by the newly selected project.
                viewer.refresh();
            }
        });
    }
}
