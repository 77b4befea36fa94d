/*
 * A ruler action delegate whose createAction returns an ActionScriptAnnotationSelectionDelegate
 * bound to the given text editor and vertical ruler info.
 */
package com.adobe.flexbuilder.editors.actionscript;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class ActionScriptSelectRulerAction extends AbstractRulerActionDelegate
{
    protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo)
    {
        return new ActionScriptAnnotationSelectionDelegate(editor, rulerInfo);
    }
}
