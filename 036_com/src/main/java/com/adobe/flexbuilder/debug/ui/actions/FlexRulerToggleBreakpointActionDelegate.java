/*
 * Gives the Flex editor's vertical ruler a breakpoint toggle by plugging the platform
 * ToggleBreakpointAction into the inherited ruler delegate, which builds the action through
 * createToggleAction and releases it through disposeAction.
 */
package com.adobe.flexbuilder.debug.ui.actions;

import com.adobe.flexbuilder.editors.derived.ui.debug.actions.RulerToggleBreakpointActionDelegate;

import org.eclipse.debug.ui.actions.ToggleBreakpointAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This delegate is responsible for adding the "Toggle Breakpoint" entry.
 */
public class FlexRulerToggleBreakpointActionDelegate  extends RulerToggleBreakpointActionDelegate
{
	/**
	 * @see RulerToggleBreakpointActionDelegate#disposeAction()
	 */
	protected void disposeAction()
	{
		// Only a ToggleBreakpointAction is disposed here; a null fDelegate or any other action
		// type fails the instanceof test and is left untouched.
		if (fDelegate instanceof ToggleBreakpointAction)
		{
			ToggleBreakpointAction action = (ToggleBreakpointAction) fDelegate;
			action.dispose();
		}
	}

	/**
	 * @see RulerToggleBreakpointActionDelegate#createToggleAction(IWorkbenchPart, IDocument, IVerticalRulerInfo)
	 */
	protected Action createToggleAction(IWorkbenchPart editorPart, IDocument document, IVerticalRulerInfo rulerInfo) 
	{
		// Each call returns a new action bound to the given editor part, document and ruler info.
		return new ToggleBreakpointAction(editorPart, document, rulerInfo);
	}
	
}
