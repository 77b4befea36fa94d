/*
 * Keeps one mark-occurrences action per text editor and keeps their checked states in step, saving
 * the shared state in the plugin preference store. createAction builds an action seeded with the
 * current shared state and registers this commander as its property listener. When any action's
 * "checked" property changes, the commander records the new value and passes the same event on to
 * every other registered action. destoryAction saves the shared state and disposes the editor's
 * action.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.texteditor.ITextEditor;

public class MarkOccurrencesActionCommander implements IPropertyChangeListener
{
    /**
     * Keyed by editor, so a second createAction for the same editor replaces the earlier entry in
     * the map.
     */
    protected HashMap<ITextEditor, Action> fActions = new HashMap<ITextEditor, Action>();
    protected boolean fChecked = false;
    /**
     * Passing an event on can make another action report its own "checked" change back here; while
     * this is true, those nested events are ignored.
     */
    protected boolean fIsUpdating = false;
    
    public MarkOccurrencesActionCommander() 
    {
        super();
        fChecked = isChecked();
    }
    
    protected boolean isChecked()
    {
        return ActionScriptPlugin.getDefault().getPreferenceStore().getBoolean("markASOccurencesVal");
    }
    
    protected void setPreference()
    {
        ActionScriptPlugin.getDefault().getPreferenceStore().setValue("markASOccurencesVal", fChecked);
    }
    
    public Action createAction(ITextEditor editor)
    {
        Action markOccurences = new MarkOccurencesAction(Messages.getResourceBundle(), "markOccurences", editor, fChecked);
        markOccurences.setActionDefinitionId("com.adobe.flexbuilder.as.editor.mark.references");
        markOccurences.setImageDescriptor(FlexImageDatabase.getDescriptor("markOccurrences"));
        markOccurences.addPropertyChangeListener(this);
        
        fActions.put(editor, markOccurences);
        return markOccurences;
    }
    
    public void destoryAction(ITextEditor editor)
    {
        // Saving before removal keeps the last state even after the final editor closes;
        // instanceof below also skips the null returned for an unknown editor.
        setPreference();
        Action remove = fActions.remove(editor);
        if (remove instanceof MarkOccurencesAction)
            ((MarkOccurencesAction)remove).dispose();
    }
    
    public void propertyChange(PropertyChangeEvent event)
    {
        if (!fIsUpdating && event.getProperty().equals("checked")) //$NON-NLS-1$
        {
            try
            {
                fChecked = (Boolean)event.getNewValue();
                fIsUpdating = true;
                
                Iterator<ITextEditor> it = fActions.keySet().iterator();
                while (it.hasNext())
                {
                    Object next = it.next();
                    // The source action already holds the new value, so it is skipped.
                    if (next != event.getSource())
                        ((IPropertyChangeListener)fActions.get(next)).propertyChange(event);
                }
            }
            finally
            {
                // Reset in finally so one failing listener cannot leave later changes ignored.
                fIsUpdating = false;
            }
        }
    }
}
