/*
 * Ruler action delegate that, for each editor and ruler it is given, builds an MXML annotation
 * selection action bound to both of them.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class MXMLSelectRulerAction extends AbstractRulerActionDelegate
{
   /*
	* @see AbstractRulerActionDelegate#createAction(ITextEditor,IVerticalRulerInfo)
	*/
	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo rulerInfo)
	{
		return new MXMLAnnotationSelectionDelegate(editor, rulerInfo);
	}
}
