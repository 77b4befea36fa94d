package com.adobe.flexbuilder.codemodel.components;

import org.eclipse.core.resources.IProject;

/**
 * Loads the design data of each project and tracks changes to it.
 */
public interface IDesignManager
{
    /**
     * A project can draw design data from several sources, so this returns an array.
     */
    public IDesign[] getDesign(IProject project);
	/**
	 * Provides mapping of component xml tag to actual component name.
	 * Example: namespace.comp may be tagged as comp
	 * @param project
	 */
    public IDesignTagToClassMapping getMapping(
            IDesign design, com.adobe.flexbuilder.codemodel.project.IProject project);

    /**
     * Listeners receive designChanged for each project whose designs change.
     */
    public void addListener(IDesignListener listener);

	public void removeListener(IDesignListener listener);
}
