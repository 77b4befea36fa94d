/*
 * Puts the CSS code editor's toggle-comment, auto-indent and go-to-definition actions into the
 * workbench's global action handlers each time an editor becomes active, so those commands run
 * against the current editor.
 */
package com.adobe.flexbuilder.css.editor;

import com.adobe.flexide.editorcore.editor.FlexActionContributor;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class CSSActionsContributor extends FlexActionContributor
{
   public CSSActionsContributor() { }
   
   @Override
   public void setActiveEditor(IEditorPart targetEditor)
   {      
      // The superclass handles the switch first; the handlers set below then replace the ones
      // bound for the previous editor.
      super.setActiveEditor(targetEditor);
      
      IActionBars actionBars = getActionBars();
      // Anything that is not a text editor is passed on as null.
      ITextEditor activeEditor = targetEditor instanceof ITextEditor ?
         (ITextEditor) targetEditor : null;
      
      // Each id here must match the key that CSSCodeEditor.createActions passes to setAction, or
      // the lookup finds no action for that command.
      actionBars.setGlobalActionHandler("com.adobe.flexbuilder.css.editor.toggle.comment.action",
         getAction(activeEditor, "com.adobe.flexbuilder.css.editor.toggle.comment.action"));

      actionBars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction",
         getAction(activeEditor, "com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction"));
      actionBars.setGlobalActionHandler("com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction",
         getAction(activeEditor, "com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction"));
   }
}
