package com.adobe.flexbuilder.debug.ui.actions;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.texteditor.AbstractRulerActionDelegate;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 *   Wraps the FlexBreakpointPropertyRulerAction inside something that
 *   Eclipse knows about.
 * 
 */
public class FlexBreakpointPropertiesRulerActionDelegate extends AbstractRulerActionDelegate
{
	/**
	 * Creates an action to edit the properties of the selected breakpoint.
	 * 
	 * @param editor the text editor
	 * @param rulerInfo the editor's vertical ruler information
	 * @return the new action
	 * @see AbstractRulerActionDelegate#createAction(ITextEditor, IVerticalRulerInfo)
	 */
	protected IAction createAction( ITextEditor editor, IVerticalRulerInfo rulerInfo )
	{
		// A new ruler action is made each time for the given editor and ruler, so the delegate
		// keeps no state of its own.
		return new FlexBreakpointPropertiesRulerAction( editor, rulerInfo );
	}

}
