package com.adobe.flexbuilder.project.ui.actions;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.views.markers.MarkerViewHandler;

/**
 * This is a handler frontEnd for showing additional information links as
 * quick fix for actionscript/flex problems
 */
public class MoreInformationURLHandler extends MarkerViewHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
	 * )
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Adapts the command framework to the older action delegate: a throwaway Action receives
		// the enabled state, and the delegate runs with the current selection.
		MoreInformationURLAction actionDelegate = new MoreInformationURLAction();
		Action action = new Action() {
		};

		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// selectionChanged must come first, because it is what the delegate reads its target from
		// before run.
		actionDelegate.selectionChanged(action, selection);
		actionDelegate.run(action);

		return null;
	}
}
