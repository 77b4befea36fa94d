/*
 * Supplies the MXML ruler action: a click on the vertical ruler goes to an annotation selection
 * delegate bound to that editor and ruler.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

public class MXMLSelectRulerAction extends AbstractRulerActionDelegate
{

	protected IAction createAction(ITextEditor editor, IVerticalRulerInfo info)
	{
		return new MXMLAnnotationSelectionDelegate(editor, info);
	}

}
