/*
 * Callback that receives the project whose design data has changed.
 */
package com.adobe.flexbuilder.codemodel.components;

import org.eclipse.core.resources.IProject;

public interface IDesignListener
{
	public void designChanged(IProject p);
}
