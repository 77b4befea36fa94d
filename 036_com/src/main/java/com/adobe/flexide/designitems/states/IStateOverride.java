/*
 * One state change that writes itself into a DesignCommander.
 */
package com.adobe.flexide.designitems.states;

import com.adobe.flexide.designitems.surface.DesignCommander;

public interface IStateOverride
{
	public void apply(DesignCommander inCommander);
}
