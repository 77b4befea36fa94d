/*
 * Registers the CSS code editor's block-comment and toggle-comment actions as global action
 * handlers each time a part becomes the active editor. Any exception raised during this is caught
 * and logged instead of being passed on.
 */
package com.adobe.flexbuilder.editors.css;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexide.editorcore.editor.FlexActionContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Contributes actions for the CSS code editor
 */
public class CSSActionsContributer extends FlexActionContributor
{
    public void setActiveEditor(IEditorPart part)
    {
        try 
        {
            // The inherited activation runs first; the handlers set up below are then fetched for
            // this part.
            super.setActiveEditor(part);
            
            IActionBars actionBars = getActionBars();
            
            ITextEditor textEditor = null;
            // A part that is not a text editor leaves textEditor null, and getAction then receives
            // null for both action ids.
            if (part instanceof ITextEditor)
            {
                textEditor= (ITextEditor) part;
            }       
            // register the global actions
            actionBars.setGlobalActionHandler(
                            "com.adobe.flexbuilder.editors.css.block.comment.action", //$NON-NLS-1$
                            getAction(textEditor, "com.adobe.flexbuilder.editors.css.block.comment.action")); //$NON-NLS-1$
            actionBars.setGlobalActionHandler(
                    "com.adobe.flexbuilder.editors.css.toggle.comment.action", //$NON-NLS-1$
                    getAction(textEditor, "com.adobe.flexbuilder.editors.css.toggle.comment.action")); //$NON-NLS-1$
        }
        catch (Exception e)
        {
            // Any exception is logged here and not rethrown, so a failure to register the handlers
            // does not stop the editor activation from completing.
            CommonPlugin.log("Problems creating actions",e); //$NON-NLS-1$
        }
    }
}
