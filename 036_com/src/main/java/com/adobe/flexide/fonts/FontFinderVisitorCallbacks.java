package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

/**
 * Callbacks that do nothing, for visits that only collect fonts and need no setup before or after
 * the model.
 */
public class FontFinderVisitorCallbacks implements IFontModelVisitorCallbacks
{
	public FontFinderVisitorCallbacks ( )
	{
	}

	/**
	 * Is called before the model is visited.
	 * @param statefulModel
	 */
	public void preModelVisit ( final IStatefulMXMLModel statefulModel )
	{

	}

	/**
	 * Is called after the model has been visited.
	 * @param statefulModel
	 */
	public void postModelVisit ( final IStatefulMXMLModel statefulModel )
	{

	}
}
