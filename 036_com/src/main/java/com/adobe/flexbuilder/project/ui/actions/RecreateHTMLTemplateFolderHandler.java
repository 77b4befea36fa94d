package com.adobe.flexbuilder.project.ui.actions;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.views.markers.MarkerViewHandler;

/**
 * This is a handler frontEnd for recreating the html-template folder as quick
 * fix for html template problems
 */
public class RecreateHTMLTemplateFolderHandler extends MarkerViewHandler {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent
	 * )
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Same adapter pattern as the more-information handler: selectionChanged is called before
		// run so the marker is set.
		RecreateHTMLTemplateFolder actionDelegate = new RecreateHTMLTemplateFolder();
		Action action = new Action() {
		};

		ISelection selection = HandlerUtil.getCurrentSelection(event);
		actionDelegate.selectionChanged(action, selection);
		// run is called even if selectionChanged disabled the action.
		actionDelegate.run(action);

		return null;
	}
}
