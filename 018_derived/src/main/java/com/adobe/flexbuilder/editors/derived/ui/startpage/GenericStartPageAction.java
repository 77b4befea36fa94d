package com.adobe.flexbuilder.editors.derived.ui.startpage;

import org.eclipse.jface.action.Action;

/**
 * Base of the actions that start page links run (see StartPageURL.RUN_ACTION): the link names the
 * action class, which is created and run.
 */
public abstract class GenericStartPageAction extends Action
{
	/**
	 * Subclasses must supply run(), since Action's own run does nothing.
	 */
	public abstract void run();
}
