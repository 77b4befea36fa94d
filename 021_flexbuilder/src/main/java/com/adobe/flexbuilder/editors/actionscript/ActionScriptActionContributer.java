/*
 * Binds the editor's ActionScript actions to the workbench's global action handlers each time the
 * active editor changes. The superclass updates first, and then eight action ids are each mapped
 * to the action the editor registered under the same id. The same mapping is redone on every
 * switch, so the handlers always refer to the editor that just became active.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexide.editorcore.editor.FlexActionContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class ActionScriptActionContributer extends FlexActionContributor
{

    public ActionScriptActionContributer()
    {
    }

    public void setActiveEditor(IEditorPart targetEditor)
    {
        super.setActiveEditor(targetEditor);
        IActionBars actionBars = getActionBars();
        // editor stays null for parts that are not text editors, and that null is what each
        // getAction call below receives.
        ITextEditor editor = null;
        if(targetEditor instanceof ITextEditor)
            editor = (ITextEditor)targetEditor;
        // Each global handler id is the same string as the editor action id bound to it, so a new
        // editor action needs a matching line here to get a global handler.
        actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction", getAction(editor, "com.adobe.flexbuilder.editors.actionscript.ui.GotoDefinitionAction"));
        actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.show.help.action", getAction(editor, "com.adobe.flexbuilder.editors.actionscript.show.help.action"));
        actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.quickoutline", getAction(editor, "com.adobe.flexbuilder.editors.actionscript.quickoutline"));
        actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.block.comment.action", getAction(editor, "com.adobe.flexbuilder.editors.actionscript.block.comment.action"));
        actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.create.asdoc.action", getAction(editor, "com.adobe.flexbuilder.editors.actionscript.create.asdoc.action"));
        actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.folding.enable.action", getAction(editor, "com.adobe.flexbuilder.editors.actionscript.folding.enable.action"));
        actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.folding.toggle.asdoc.action", getAction(editor, "com.adobe.flexbuilder.editors.actionscript.folding.toggle.asdoc.action"));
        actionBars.setGlobalActionHandler("com.adobe.flexbuilder.editors.actionscript.organize.imports.action", getAction(editor, "com.adobe.flexbuilder.editors.actionscript.organize.imports.action"));
    }
}
