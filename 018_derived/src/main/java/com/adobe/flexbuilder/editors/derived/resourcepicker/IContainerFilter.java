package com.adobe.flexbuilder.editors.derived.resourcepicker;

import org.eclipse.core.resources.IContainer;

/**
 * Decides which containers (projects, folders) a resource picker offers.
 */
public interface IContainerFilter
{
	/**
	 * @return true if the container may be shown and chosen
	 */
	boolean allowContainer(IContainer container);
}
