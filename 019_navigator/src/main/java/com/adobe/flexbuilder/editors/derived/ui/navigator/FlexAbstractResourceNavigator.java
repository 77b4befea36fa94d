package com.adobe.flexbuilder.editors.derived.ui.navigator;

import org.eclipse.ui.views.navigator.ResourceNavigator;

/**
 * Base of the Flex navigator views: the resource navigator whose subclasses supply their own
 * action group in makeActions().
 */
public abstract class FlexAbstractResourceNavigator extends ResourceNavigator
{
	/**
	 * Creates and registers the view's actions; subclasses set their action group here.
	 */
	protected abstract void makeActions();
}
