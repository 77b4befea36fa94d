package com.adobe.flexbuilder.mxmlmodel;

/**
 * Wrapper class for component instance in MXML model that are not in a tag that is visual.
 */
class NonVisualComponentInstance extends ComponentInstance
{
	/**
	 * Instances of this class are never visual.
	 */
	public boolean isVisual()
	{
		return false;
	}
}
