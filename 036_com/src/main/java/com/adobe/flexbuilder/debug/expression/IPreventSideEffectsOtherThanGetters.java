package com.adobe.flexbuilder.debug.expression;

import org.eclipse.debug.core.model.IDebugElement;

/**
 * Wraps a debug context to signal that an evaluation in it should
 * prevent all side-effects other than getters.
 */
public interface IPreventSideEffectsOtherThanGetters extends IDebugElement
{
	/**
	 * This returns the wrapped context.
	 */
	public IDebugElement getContext();
}
