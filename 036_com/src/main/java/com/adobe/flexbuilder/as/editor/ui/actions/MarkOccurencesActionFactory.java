package com.adobe.flexbuilder.as.editor.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The MarkOccurencesActionFactory is a factory used to create an MarkOccurencesAction
 * for ActionScript editors.
 * @see MarkOccurencesAction
 *
 */
public class MarkOccurencesActionFactory
{
    /**
     * @private
     * The global instance of the factory
     */
    protected static MarkOccurencesActionFactory fInstance;
    
    /**
     * Get the global MarkOccurencesActionFactory instance
     * @return MarkOccurencesActionFactory
     */
    public static MarkOccurencesActionFactory getFactory()
    {
        // Lazily created on first use and never reset, so every caller shares one commander and
        // one checked state; the check is not synchronized.
        if (fInstance == null)
            fInstance = new MarkOccurencesActionFactory(); 
        
        return fInstance;
    }
    
    /**
     * The commander is shared by every action this factory creates, which is what keeps their
     * checked states in step.
     */
    private MarkOccurrencesActionCommander fCommander;
    private MarkOccurencesActionFactory()
    {
        fCommander = new MarkOccurrencesActionCommander();
    }

    /**
     * Create an Action for the provided ActionScript editor 
     * @param editor - The ITextEditor to use for the action
     * @return Action - The mark occurences action
     */
    public Action createAction(ITextEditor editor)
    {
        return fCommander.createAction(editor);
    }
    
    /**
     * Destroy the mark occurences action for the provided editor
     * @param editor - The ITextEditor to destory
     */
    public void destoryAction(ITextEditor editor)
    {
        // Drops the factory's hold on the editor's action; it should be called when the editor
        // goes away.
        fCommander.destoryAction(editor);
    }
}
