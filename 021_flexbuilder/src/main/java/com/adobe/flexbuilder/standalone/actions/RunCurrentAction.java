package com.adobe.flexbuilder.standalone.actions;

/**
 * A RunAction that reports itself as the run-current variant.
 * @see RunAction
 */
public class RunCurrentAction extends RunAction {
	
	/**
	 * Marks this as the run-current variant, letting the base class treat it differently from a
	 * plain RunAction.
	 */
	@Override
	protected boolean isRunCurrentAction() {
		return true;
	}
}
