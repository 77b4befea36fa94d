/*
 * Feeds the table viewer with the store's records for the selected project, and keeps the viewer
 * in step by listening to that store. inputChanged must run before any store callback, because it
 * records the viewer that every callback uses, and it moves listener registration from the old
 * input to the new one. Each callback posts its viewer change onto the table's display thread with
 * asyncExec.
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

public class MasterTableContentProvider implements IStructuredContentProvider, INetmonStoreListener {

    private INetmonStoreOutput.Status storeStatus;
    private TableViewer viewer;

    // IContentProvider
    
    public Object[] getElements(Object inInputElement) {
        assert inInputElement instanceof INetmonStoreOutput;
        assert inInputElement != null;
        
        // The project is looked up on every call, so a refresh after projectChanged filters by the
        // newly selected project.
        IActionScriptProject project = NetworkMonitor.getInstance().getSelectedAsProject();

        // only records of the selected project are shown; without a project nothing is shown
        if (project != null) {
            // Records are fetched by the project's name.
            Collection<INetmonRecord> recordSet = ((INetmonStoreOutput)inInputElement).getRecords(project.getProject().getName());
            if (recordSet != null) {
                // Copies into an array sized exactly to the record count.
                return recordSet.toArray(new INetmonRecord[recordSet.size()]);
            }
        }

        // An empty array is returned both when no project is selected and when the store has no
        // records for it.
        return new INetmonRecord[0];
    }
    
    public void inputChanged(Viewer inViewer, Object inOldInput, Object inNewInput) {
        // The viewer is stored before the input check, so it is kept even when the inputs are
        // rejected.
        viewer = (TableViewer)inViewer;
        
        // update reference to store (below we make sure it's the right type or null)
        if (!(inOldInput instanceof INetmonStoreOutput) && inOldInput != null
                || !(inNewInput instanceof INetmonStoreOutput) && inNewInput != null) {
            // With assertions disabled, an input of the wrong type just returns and listener
            // registration stays as it was.
            assert false;
            return;
        }
        // The old store is detached before the new one is attached, so records from the old store
        // stop reaching this viewer.
        if (inOldInput != null) {
            ((INetmonStoreOutput)inOldInput).removeChangeListener(this);
        }
        if (inNewInput != null) {
            ((INetmonStoreOutput)inNewInput).addChangeListener(this);
        }
    }
    public void dispose() { }

    
    // INetmonStoreListener
    
    public void recordAdded(final INetmonRecord inRecord) {
        // SWT widgets may only be touched on their display thread, so the add is queued there and
        // runs later.
        viewer.getTable().getDisplay().asyncExec(new Runnable() { public void run() { viewer.add(inRecord); } });
    }
    
    public void recordUpdated(final INetmonRecord inRecord) {
        viewer.getTable().getDisplay().asyncExec(new Runnable() { public void run() { viewer.update(inRecord, null); } });
    }

    /**
     * Removing the old record and adding its replacement in one runnable keeps the two steps
     * together and in this order.
     */
    public void recordUpdated(final INetmonRecord inOldRecord, final INetmonRecord inNewRecord) {
        viewer.getTable().getDisplay().asyncExec(new Runnable() {
            public void run() {
                viewer.remove(inOldRecord);
                viewer.add(inNewRecord);
            }
        });
    }
    
    public void statusUpdated(INetmonStoreOutput.Status inStatus) {
        if (inStatus != storeStatus) {
            if (inStatus == INetmonStoreOutput.Status.FULL) {
            }
        }
        // The last status is kept so the next update can be compared with it.
        storeStatus = inStatus;
    }

    public void recordsCleared() {
        // A full refresh calls getElements again, so the table shows whatever the store still
        // holds for the selected project.
        viewer.getTable().getDisplay().asyncExec(new Runnable() { public void run() { viewer.refresh(); } });
    }

    public void projectChanged(String inNewProject) {
        // Refreshing makes getElements look up the selected project again, so the table switches
        // to the new project's records.
        viewer.getTable().getDisplay().asyncExec(new Runnable() { public void run() { viewer.refresh(); } });
    }

}
