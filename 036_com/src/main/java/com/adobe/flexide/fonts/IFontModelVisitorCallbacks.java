/*
 * Hooks run before and after each model is visited; FontResolveVisitorCallbacks uses them to open
 * and close an edit batch.
 */
package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

public interface IFontModelVisitorCallbacks
{
	void preModelVisit(IStatefulMXMLModel statefulModel);

	void postModelVisit(IStatefulMXMLModel statefulModel);
}
