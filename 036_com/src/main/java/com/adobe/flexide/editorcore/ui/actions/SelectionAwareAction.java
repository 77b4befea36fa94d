/*
 * Base for editor actions that update themselves from selection changes: install() stores the
 * editor and subscribes to its post-selection events, each event is forwarded to the subclass's
 * handleSelectionChanged, and uninstall() unsubscribes and clears the editor. Only an
 * IPostSelectionProvider is subscribed; any other provider is logged and the action then never
 * receives selection events.
 */
package com.adobe.flexide.editorcore.ui.actions;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

public abstract class SelectionAwareAction extends Action implements ISelectionChangedListener
{
    /**
     * Set by install and reset to null by uninstall; subclasses read it between those calls.
     */
    protected AbstractFlexEditor fEditor;
    
    public SelectionAwareAction()
    {
        
    }
    
    public void install(AbstractFlexEditor editor)
    {
        // Stored before the provider check, so the editor is kept even when subscribing fails.
        fEditor = editor;
        ISelectionProvider selectionProvider = fEditor.getSelectionProvider();
        if (selectionProvider instanceof IPostSelectionProvider)
        {
            ((IPostSelectionProvider)selectionProvider).addPostSelectionChangedListener(this);
        }
        else
        {
            GlobalLog.log("Editor "+ fEditor + " selection provider is not an IPostSelectionProvider", null);
        }
    }
    
    public void uninstall()
    {
        // Guards against uninstall being called without a prior install or called twice.
        if (fEditor != null)
        {
            ISelectionProvider selectionProvider = fEditor.getSelectionProvider();
            if (selectionProvider != null)
            {
                if (selectionProvider instanceof IPostSelectionProvider)
                {
                    ((IPostSelectionProvider)selectionProvider).removePostSelectionChangedListener(this);
                }
                else
                {
                    GlobalLog.log("Editor "+ fEditor + " selection provider is not an IPostSelectionProvider", null);
                }
            }
        }
        // Cleared in every case, including when no listener could be removed.
        fEditor = null;
    }
    
    public void selectionChanged(SelectionChangedEvent event)
    {
        // Post-selection events arrive after the selection settles, so subclasses see the final
        // selection.
        handleSelectionChanged(event.getSelection());
    }

    public abstract void handleSelectionChanged(ISelection selection);
}
