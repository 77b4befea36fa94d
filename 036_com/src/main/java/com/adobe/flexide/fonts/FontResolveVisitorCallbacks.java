/*
 * Wraps each model visit in an edit batch: preModelVisit opens it, and postModelVisit coalesces
 * redundant properties on the base root item and then closes it.
 */
package com.adobe.flexide.fonts;

import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IBaseComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;
import com.adobe.flexbuilder.util.logging.GlobalLog;

public class FontResolveVisitorCallbacks implements IFontModelVisitorCallbacks
{
	public FontResolveVisitorCallbacks()
	{
	}

	/**
	 * endEditBatch sits in finally so the batch opened by preModelVisit is closed even when
	 * coalescing throws; a ModelEditException is logged rather than passed on.
	 */
	public void postModelVisit(IStatefulMXMLModel statefulModel)
	{
		IBaseComponentInstance baseRoot = (IBaseComponentInstance) StatefulMXMLModelFactory.getBaseItem(statefulModel.getRoot());

		try
		{
			baseRoot.coalesceRedundantProperties(true);
		}
		catch (ModelEditException e)
		{
			GlobalLog.log(e.getMessage(), e);
		}
		finally
		{
			statefulModel.endEditBatch();
		}

	}

	public void preModelVisit(IStatefulMXMLModel statefulModel)
	{
		statefulModel.beginEditBatch();
	}
}
